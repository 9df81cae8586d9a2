/*
 * Shows every device photo in a three-column grid and opens TailoringActivity with the tapped
 * photo's path in the "imagePath" extra. The photo list is read by AlbumController.getCurrent on a
 * worker thread, then appended on the UI thread, and the adapter is told to redraw. The static
 * instance field lets another activity close this screen. onDestroy clears it only while it still
 * points at this object.
 */
package lorravan.com.componentlibrary.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import lorravan.com.componentlibrary.entity.PhotoModel;
import lorravan.com.componentlibrary.photoselector.controller.AlbumController;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the device's photos; the one tapped goes to TailoringActivity to be cropped as the
 * user's head picture. TailoringActivity closes this screen (instance) once the upload is done.
 */
public class SelectPhotoActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy. A later screen overwrites it, so it always refers
     * to the most recently created one.
     */
    public static SelectPhotoActivity instance;

    private final List<PhotoModel> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Side of each square cell is a third of the screen width to match the three columns; for
        // example, 1080 px gives 360 px cells.
        final int cell = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only a new view gets its scale type and size. The image is loaded again on every
                // call because a recycled view still shows the picture of its previous position.
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(SelectPhotoActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setLayoutParams(new GridView.LayoutParams(cell, cell));
                }
                ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(photos.get(position).getOriginalPath(), image);
                return image;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectPhotoActivity.this, TailoringActivity.class);
                intent.putExtra("imagePath", photos.get(position).getOriginalPath());
                startActivity(intent);
            }
        });
        setContentView(grid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The media store query runs off the UI thread. The result is handed back through
                // runOnUiThread because photos and the adapter are read by the grid on the UI
                // thread.
                final List<PhotoModel> found = new AlbumController(SelectPhotoActivity.this).getCurrent();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        photos.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Checks identity so that an older screen being destroyed does not clear the reference to
        // a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
