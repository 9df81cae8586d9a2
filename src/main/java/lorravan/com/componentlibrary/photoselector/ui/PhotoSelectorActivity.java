/*
 * Lets the user tick device photos for a form field, up to a limit, and hands the ticked list to
 * the callback held by ComponentInit. Photos and albums arrive through PhotoSelectorDomain via the
 * two listener interfaces. Picking an album in the spinner reloads the grid through the same photo
 * listener. The selected list alone decides which cells show a tick: each cell looks itself up by
 * path. Done stamps the field item onto every selected photo, calls the callback if one is set,
 * and closes the screen.
 */
package lorravan.com.componentlibrary.photoselector.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.PhotoModel;
import lorravan.com.componentlibrary.htcommonformplugin.entity.Fielditems;
import lorravan.com.componentlibrary.photo.ImageLoader;
import lorravan.com.componentlibrary.photoselector.domain.PhotoSelectorDomain;
import lorravan.com.componentlibrary.photoselector.model.AlbumModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures of the device for a form field. Extras: "workflow_item" (FieldItem) or
 * "common_item" (Fielditems), "album_select" (the pictures ticked before) and "photo_number"
 * (pictures the field already holds). Done hands the ticked pictures to the form's
 * CallBackImageSelectImpJava.
 */
public class PhotoSelectorActivity extends Activity {

    /** Pictures a field may hold. */
    public static final int MAX_PHOTOS = 9;

    /** Receives the photos of an album. */
    public interface OnLocalReccentListener {
        /**
         * The activity's implementation replaces the whole grid content with the list it receives.
         */
        void onPhotoLoaded(List<PhotoModel> photos);
    }

    /** Receives the albums. */
    public interface OnLocalAlbumListener {
        /**
         * The order of the list becomes the spinner order, and a spinner position indexes straight
         * back into it.
         */
        void onAlbumLoaded(List<AlbumModel> albums);
    }

    private final List<PhotoModel> photos = new ArrayList<>();
    /**
     * Ticked photos, matched to grid cells by original path rather than by object. This lets ticks
     * restored from "album_select", or made in another album, still show.
     */
    private final ArrayList<PhotoModel> selected = new ArrayList<>();
    private FieldItem workflowItem;
    private Fielditems commonItem;
    /**
     * Number of photos that may still be ticked: MAX_PHOTOS minus "photo_number". For example, 4
     * already held gives 5. More than 9 held gives a negative limit, so toggle refuses every new
     * tick.
     */
    private int maxCount;
    private Button done;
    private BaseAdapter gridAdapter;
    private PhotoSelectorDomain domain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        workflowItem = (FieldItem) getIntent().getSerializableExtra("workflow_item");
        commonItem = (Fielditems) getIntent().getSerializableExtra("common_item");
        maxCount = MAX_PHOTOS - getIntent().getIntExtra("photo_number", 0);
        // Restores the earlier selection. Each element must be a PhotoModel or the cast throws.
        List<?> before = (List<?>) getIntent().getSerializableExtra("album_select");
        if (before != null) {
            for (Object photo : before) {
                selected.add((PhotoModel) photo);
            }
        }
        domain = new PhotoSelectorDomain(this);

        final Spinner albums = new Spinner(this);
        done = new Button(this);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(albums, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(done);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        gridAdapter = new PhotoAdapter();
        grid.setAdapter(gridAdapter);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(bar);
        content.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(content);
        // Must follow the creation of done, since updateDone writes its label. The label shows the
        // restored count against maxCount.
        updateDone();

        final OnLocalReccentListener photoListener = new OnLocalReccentListener() {
            @Override
            public void onPhotoLoaded(List<PhotoModel> loaded) {
                photos.clear();
                photos.addAll(loaded);
                gridAdapter.notifyDataSetChanged();
            }
        };
        // One listener instance is shared by the first load and every album change, so each result
        // replaces the previous grid content.
        domain.getReccent(photoListener);
        domain.updateAlbum(new OnLocalAlbumListener() {
            @Override
            public void onAlbumLoaded(final List<AlbumModel> list) {
                albums.setAdapter(new ArrayAdapter<>(PhotoSelectorActivity.this, android.R.layout.simple_spinner_dropdown_item, list));
                albums.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Uses the name of the chosen AlbumModel; the all-photos entry's name
                        // makes AlbumController return every photo.
                        domain.getAlbum(list.get(position).getName(), photoListener);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });
    }

    /**
     * Linear scan by path that returns the index in selected, or -1. A null path never matches.
     */
    private int indexOfSelected(String path) {
        for (int i = 0; i < selected.size(); i++) {
            if (path != null && path.equals(selected.get(i).getOriginalPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unticks the photo if its path is already selected. Otherwise it refuses with a toast once
     * the limit is reached, or else marks and adds it. For example, with maxCount 5 and 5 ticked,
     * tapping a sixth only shows the toast, while tapping a ticked one removes it.
     */
    private void toggle(PhotoModel photo) {
        int index = indexOfSelected(photo.getOriginalPath());
        if (index >= 0) {
            selected.remove(index);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            photo.setChecked(true);
            selected.add(photo);
        }
        // Refreshes both the label and the grid so the count and the checkboxes match the new
        // selection.
        updateDone();
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Shows selected count over the limit; for example, 2 of 5 reads 完成(2/5).
     */
    private void updateDone() {
        done.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    /**
     * Marks each selected photo and attaches whichever field item the intent supplied. The
     * callback runs only when registered, but the screen finishes either way.
     */
    private void finishWithSelection() {
        for (PhotoModel photo : selected) {
            photo.setChecked(true);
            if (workflowItem != null) {
                photo.setItem_workflow(workflowItem);
            }
            if (commonItem != null) {
                photo.setItem_common(commonItem);
            }
        }
        if (ComponentInit.getInstance().getmCallBackImageSelectImpJava() != null) {
            ComponentInit.getInstance().getmCallBackImageSelectImpJava().checkImageSelect(selected, commonItem, workflowItem);
        }
        finish();
    }

    private class PhotoAdapter extends BaseAdapter {
        /**
         * Cell side is a third of the screen width. It is computed once, when the adapter is built
         * in onCreate.
         */
        private final int cell = getResources().getDisplayMetrics().widthPixels / 3;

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
            // A recycled frame keeps its children in this order: child 0 is the image and child 1
            // is the checkbox. The binding code below reads them by these indexes.
            FrameLayout frame = (FrameLayout) convertView;
            if (frame == null) {
                frame = new FrameLayout(PhotoSelectorActivity.this);
                frame.setLayoutParams(new GridView.LayoutParams(cell, cell));
                ImageView image = new ImageView(PhotoSelectorActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                frame.addView(image, new FrameLayout.LayoutParams(cell, cell));
                CheckBox box = new CheckBox(PhotoSelectorActivity.this);
                // The checkbox ignores taps so they reach the frame's listener and go through
                // toggle, where the limit is checked.
                box.setClickable(false);
                frame.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            final PhotoModel photo = photos.get(position);
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(photo.getOriginalPath(), (ImageView) frame.getChildAt(0));
            ((CheckBox) frame.getChildAt(1)).setChecked(indexOfSelected(photo.getOriginalPath()) >= 0);
            // Set again on every bind because a recycled frame may last have shown a different
            // photo.
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(photo);
                }
            });
            return frame;
        }
    }
}
