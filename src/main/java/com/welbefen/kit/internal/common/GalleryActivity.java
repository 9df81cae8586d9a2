/*
 * Shows the device's images from the MediaStore in a grid, either every image or one bucket, and
 * hands the user's choice back to the caller as a result intent. Launch extras are read into
 * fields by handleIntentData before init wires up the views, the adapter and the listeners; the
 * first load is then posted to the main-thread handler. Choosing a folder in the title popup
 * replaces the bucket ID and reloads the grid. A picture tap either returns its path at once or
 * opens a preview whose result updates that item or closes this screen. In multi-select mode the
 * send button returns every selected path together with the original-image flag.
 */
package com.welbefen.kit.internal.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.adapter.GalleryAdapter;
import com.welbefen.kit.internal.common.bean.GalleryGroupItem;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.pop.GalleryTopPhotoPopMenu;
import com.welbefen.kit.internal.im.ConversationRecentImagePreviewActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的相册预览界面 <br />
 * 通过该类可以获取相册中的所有图片列表的视图,点击任意图片可返回图片答路径 <br />
 */
public class GalleryActivity extends BaseActivity {

  private GridView media_in_folder_gv = null;
  private Handler mHandler = null;
  private GalleryAdapter adapter = null;
  private TextView titleTv = null;
  private LinearLayout titleLl = null;
  private ImageButton sendBtn = null;
  private TextView sendText = null;

  /**
   * Current bucket filter, shared by handleIntentData, the popup dismiss listener and
   * getGalleryPhotos; the gallery title string here means no filter.
   */
  private String CAMERA_IMAGE_BUCKET_ID = null;

  public static final String INTENT_KEY_CURRENT_ATTACHMENTS_SIZE = "INTENT_KEY_CURRENT_ATTACHMENTS_SIZE";
  public static final String INTENT_KEY_IMAGE_MAX_SIZE = "INTENT_KEY_IMAGE_MAX_SIZE";
  public static final String INTENT_KEY_COMPANY_MODE = "INTENT_KEY_COMPANY_MODE";

  private ContentResolver cr = null;
  private GalleryTopPhotoPopMenu galleryTopPhotoPopMenu = null;

  public static final String ALL_PATH = "all_path";

  public static final String THUMBNAIL_PATH = "THUMBNAIL_PATH";

  public static final String IS_ORIGN_IMAGE_ENABLE = "IS_ORIGN_IMAGE_ENABLE";

  public static final String IS_MULTI_SELECT_PICTURE = "is_multi_select";

  public static final String IS_MAX_SIZE_ENABLE = "IS_MAX_SIZE_ENABLE";

  public static final String IS_FROM_ALBUM = "IS_FROM_ALBUM";

  // 表示不需要用户再进行编辑图片
  public static final String NO_IMAGEEDIT = "MX_NO_IMAGEEDIT";

  private boolean isMultiSelect = true;
  private boolean isMaxSizeEnable = true;
  private int attachmentsSize;
  private int imageMaxSize;
  private boolean noImageEdit = false;

  /**
   * Set from the preview's result and tells onActivityResult whether to update an item in place or
   * pass the result on.
   */
  private boolean editedAndScan = false;
  public static final String EDIT_AND_SCAN = "EDIT_AND_SCAN";
  private boolean isCompanyMode = false;
  private RelativeLayout footerView;

  private CheckBox orignSendBtn;
  /**
   * List last given to the adapter; it is replaced on each reload and, after a preview returns,
   * pointed at the adapter's own data so edits apply in place.
   */
  private List<GalleryItem> photos = new ArrayList<GalleryItem>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.mx_sd_card_media_folder_preview);

    handleIntentData();

    // With no bucket ID there is nothing to query, so the screen is asked to close; init still
    // runs below because finish does not return.
    if (CAMERA_IMAGE_BUCKET_ID == null || "".equals(CAMERA_IMAGE_BUCKET_ID)) {
      finish();
    }

    init();
  }

  private void handleIntentData() {
    // The bucket ID starts as the localized gallery title, which doubles as the "all images"
    // marker. getGalleryPhotos compares against this same string to drop the bucket filter. A
    // folder chosen in GalleryGroupActivity replaces it.
    CAMERA_IMAGE_BUCKET_ID = getResources().getString(R.string.mx_gallery_title);
    if (getIntent().getStringExtra("SELECTED_GALLERY_ID") != null) {
      CAMERA_IMAGE_BUCKET_ID = getIntent().getStringExtra("SELECTED_GALLERY_ID");
    }
    isMultiSelect = this.getIntent().getBooleanExtra(IS_MULTI_SELECT_PICTURE, true);
    isMaxSizeEnable = this.getIntent().getBooleanExtra(IS_MAX_SIZE_ENABLE, true);

    attachmentsSize = this.getIntent().getIntExtra(INTENT_KEY_CURRENT_ATTACHMENTS_SIZE, 0);
    // When the caller gives no limit, Constant.ATTACHMENTS_MAX_SIZE is used.
    imageMaxSize = this.getIntent().getIntExtra(INTENT_KEY_IMAGE_MAX_SIZE, Constant.ATTACHMENTS_MAX_SIZE);
    noImageEdit = this.getIntent().getBooleanExtra(NO_IMAGEEDIT, false);
    isCompanyMode = this.getIntent().getBooleanExtra(INTENT_KEY_COMPANY_MODE, false);
  }

  private void init() {
    cr = getContentResolver();
    mHandler = new Handler();
    media_in_folder_gv = (GridView) findViewById(R.id.media_in_folder_gv);
    footerView = (RelativeLayout) findViewById(R.id.album_footer_bar);

    // The adapter gets the size limits and the caller's current attachment count before it is
    // bound to the grid.
    adapter = new GalleryAdapter(this);
    adapter.setMaxSizeEnable(isMaxSizeEnable);
    adapter.setImageMaxSize(imageMaxSize);
    adapter.setCurrentAttachmentsSize(attachmentsSize);

    ImageButton ibLeft = (ImageButton) findViewById(R.id.title_left_button);
    ibLeft.setVisibility(View.VISIBLE);
    ibLeft.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });
    titleTv = (TextView) findViewById(R.id.title_name);
    titleTv.setVisibility(View.VISIBLE);
    titleTv.setText(R.string.mx_gallery_title);
    titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_btn_arrow_down, 0);

    galleryTopPhotoPopMenu = new GalleryTopPhotoPopMenu(this);
    galleryTopPhotoPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        // Puts back the down arrow that the title click swapped to up.
        titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_btn_arrow_down, 0);
        GalleryGroupItem gralleryGroupItem = galleryTopPhotoPopMenu.getGralleryGroupItem();
        // The grid reloads only when the chosen group has an ID that differs from the current
        // bucket, so picking the same folder again or closing without a choice (null ID) leaves
        // the grid as it is.
        if (!CAMERA_IMAGE_BUCKET_ID.equals(gralleryGroupItem.getGroupID())
            && gralleryGroupItem.getGroupID() != null) {
          media_in_folder_gv.smoothScrollToPosition(0);
          CAMERA_IMAGE_BUCKET_ID = gralleryGroupItem.getGroupID();
          titleTv.setText(gralleryGroupItem.getName());
          // This query runs on the UI thread before the adapter gets the new list.
          photos = getGalleryPhotos();
          adapter.addAll(photos);
        }
      }
    });

    titleLl = (LinearLayout) findViewById(R.id.middle_title);
    titleLl.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!galleryTopPhotoPopMenu.isShowing()) {
          titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_btn_arrow_up, 0);
          // On Android 7.0 and later the popup is placed by screen position, with location[1] plus
          // the view height putting its top just under the title. On 7.1 its height is also set to
          // the space left below, e.g. a 1920-pixel display with the title at y=50 and 150 tall
          // gives 1720. Android 8.0 and pre-7.0 devices use showAsDropDown.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[]location = new int[2];
            v.getLocationOnScreen(location);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
              WindowManager windowManager = (WindowManager) (galleryTopPhotoPopMenu.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE));
              int height = windowManager.getDefaultDisplay().getHeight();
              galleryTopPhotoPopMenu.setHeight(height - location[1] - v.getHeight());
            }
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
              galleryTopPhotoPopMenu.showAsDropDown(v);
            } else {
              galleryTopPhotoPopMenu.showAtLocation(v, Gravity.NO_GRAVITY, 0,
                      location[1] + v.getHeight());
            }
          } else {
            galleryTopPhotoPopMenu.showAsDropDown(v);
          }

        }
      }
    });

    sendBtn = (ImageButton) findViewById(R.id.media_send);
    sendText = (TextView) findViewById(R.id.media_ok);
    orignSendBtn = (CheckBox) findViewById(R.id.orign_send);

    // In no-edit mode a tap returns the single picture straight away, so the footer bar is hidden.
    if (noImageEdit) {
      footerView.setVisibility(View.GONE);
    }

    // Keeps the size total in the label in step with the toggle.
    orignSendBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateSelectFileSizeText();
      }
    });

    sendBtn.setOnClickListener(mOkClickListener);

    adapter.setOnPictureClickListener(new GalleryAdapter.OnPictureClickListener() {
      @Override
      public void onPictureClick(GalleryItem gmItem) {
        // No-edit mode returns the path under "single_path" and closes; otherwise the preview
        // opens with request code 3, which onActivityResult matches.
        if (noImageEdit) {
          orignSendBtn.setVisibility(View.GONE);
          Intent intent = new Intent().putExtra("single_path", gmItem.getSdcardPath());
          setResult(RESULT_OK, intent);
          finish();
        } else {
          Intent intent = new Intent(GalleryActivity.this, ConversationRecentImagePreviewActivity.class);
          intent.putExtra("recent_image", gmItem);
          intent.putExtra(IS_FROM_ALBUM, true);
          intent.putExtra(INTENT_KEY_COMPANY_MODE, isCompanyMode);
          startActivityForResult(intent, 3);
        }
      }
    });
    // The checkbox listener is attached only in multi-select mode; in single-select mode there is
    // no send button, so results come only from picture taps.
    if (isMultiSelect) {
      adapter.setOnCheckBoxClickListener(onCheckBoxMulClickListener);
      sendBtn.setVisibility(View.VISIBLE);
    }
    else sendBtn.setVisibility(View.GONE);

    adapter.setMultiplePick(isMultiSelect);
    media_in_folder_gv.setAdapter(adapter);
    // 获取相册照片的线程
    mThread = new MyThread(GalleryActivity.this);
    mThread.start();
  }

  /**
   * The label shows the total size only while the box is checked and something is selected, e.g. 1
   * MB plus 500 KB selected gives the label plus the bytesToHuman form of 1.5 MB. Checked with
   * nothing selected unchecks the box, which calls this method again once and ends in this same
   * branch without a size.
   */
  protected void updateSelectFileSizeText() {
    boolean btnChecked = orignSendBtn.isChecked();
    int selectItemSize = adapter.getSelected().size();

    if (btnChecked && selectItemSize > 0) {
      String fileSizeForHuman = FileUtils.bytesToHuman(getAllSelectFileLength());

      orignSendBtn
              .setText(getString(R.string.mx_button_send_original_pic) + "(" + fileSizeForHuman + ")");
    } else {
      orignSendBtn.setText(getString(R.string.mx_button_send_original_pic));

      if (btnChecked && selectItemSize <= 0) {
        orignSendBtn.setChecked(false);
      }
    }
  }

  /**
   * Sums each selected item's length, which comes from the MediaStore SIZE column or from a
   * preview's edit result.
   */
  private long getAllSelectFileLength() {
    long length = 0;

    for (GalleryItem item : adapter.getSelected()) {
      length += item.getLength();
    }

    return length;
  }

  /**
   * An empty selection shows a toast and keeps the screen open. The two result arrays are
   * parallel, so THUMBNAIL_PATH[i] belongs to ALL_PATH[i]; an item without a thumbnail falls back
   * to its full path, so no entry is null.
   */
  OnClickListener mOkClickListener = new OnClickListener() {
    public void onClick(View v) {
      List<GalleryItem> selectedList = adapter.getSelected();

      if (selectedList.size() == 0) {
        WBSysUtils.toast(GalleryActivity.this,
                getString(R.string.mx_toast_select_pic_you_want_send), Toast.LENGTH_SHORT);
        return;
      }

      String[] all_path = new String[selectedList.size()];
      String[] thumails_path = new String[selectedList.size()];
      for (int i = 0, len = all_path.length; i < len; i++) {
        all_path[i] = selectedList.get(i).getSdcardPath();
        thumails_path[i] = selectedList.get(i).getSdcardThumbnailPath();

        if (thumails_path[i] == null) {
          thumails_path[i] = all_path[i];
        }
      }
      Intent data = new Intent();
      data.putExtra(ALL_PATH, all_path);
      data.putExtra(THUMBNAIL_PATH, thumails_path);
      // The flag is written in both cases, so the receiver gets an explicit true or false.
      if (orignSendBtn.isChecked()) {
        data.putExtra(IS_ORIGN_IMAGE_ENABLE, true);
      } else {
        data.putExtra(IS_ORIGN_IMAGE_ENABLE, false);
      }
      setResult(RESULT_OK, data);
      finish();
    }
  };

  /**
   * Toggles the item, then shows the count on the send text, e.g. 3 selected gives the OK text
   * plus "(3)" on the normal background; at zero it returns to the plain text and the disabled
   * background. The size label is refreshed last because the selected total changed.
   */
  GalleryAdapter.OnCheckBoxClickListener onCheckBoxMulClickListener = new GalleryAdapter.OnCheckBoxClickListener() {
    @Override
    public void onCheckBoxClick(int position) {
      adapter.changeSelection(position);
      int selectedLength = adapter.getSelected().size();

      if (selectedLength > 0) {
        sendText.setText(getResources().getString(R.string.mx_ok) + "(" + String.valueOf(selectedLength) + ")");
        sendBtn.setBackground(getResources().getDrawable(R.drawable.mx_bg_button_normal));
      } else {
        sendText.setText(getResources().getString(R.string.mx_ok));
        sendBtn.setBackground(getResources().getDrawable(R.drawable.mx_bg_button_disabled));
      }

      updateSelectFileSizeText();
    }
  };

  /**
   * Keeps only a weak reference to the activity. The work is posted to mHandler, which init
   * created on the main thread, so the query and the adapter update run on the UI thread and not
   * on this thread.
   */
  static class MyThread extends Thread {
    private WeakReference<GalleryActivity> weakReference;

    public MyThread(GalleryActivity w) {
      weakReference = new WeakReference<GalleryActivity>(w);
    }

    @Override
    public void run() {
      Looper.prepare();
      weakReference.get().mHandler.post(new Runnable() {
        public void run() {
          weakReference.get().photos = weakReference.get().getGalleryPhotos();
          weakReference.get().adapter.addAll(weakReference.get().photos);
          weakReference.get().checkImageStatus();
        }
      });
      Looper.myLooper().quit();
      Looper.loop();
    }
  }

  private MyThread mThread;

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back finishes the screen directly, then the event still goes to the base class.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  private void checkImageStatus() {
    if (adapter.isEmpty()) {
    }
  }

  /**
   * Queries external images newest first (ID descending), reading path, ID and size. When the
   * bucket equals the gallery title every image is returned; otherwise the rows are limited to
   * bucket_id = ? with the current ID. Rows with size zero are left out. Any exception is printed
   * and the rows collected so far are returned, so callers get a list that may be partial or empty
   * but is never null.
   */
  private ArrayList<GalleryItem> getGalleryPhotos() {
    ArrayList<GalleryItem> galleryList = new ArrayList<GalleryItem>();
    try {
      final String[] columns = {Media.DATA, Media._ID, Media.SIZE};
      final String orderBy = Media._ID + " DESC";

      Cursor imagecursor = null;

      // 如果图片类型是所有
      if (CAMERA_IMAGE_BUCKET_ID.equals(getResources().getString(R.string.mx_gallery_title))) {
        imagecursor = cr.query(Media.EXTERNAL_CONTENT_URI, columns, "", null, orderBy);
      } else {
        imagecursor = cr.query(Media.EXTERNAL_CONTENT_URI, columns, "bucket_id = ?", new String[]{CAMERA_IMAGE_BUCKET_ID}, orderBy);
      }

      if (imagecursor != null && imagecursor.getCount() > 0) {
        while (imagecursor.moveToNext()) {
          GalleryItem item = new GalleryItem();

          item.setId(imagecursor.getString(imagecursor.getColumnIndex(Media._ID)));
          item.setSdcardPath(imagecursor.getString(imagecursor.getColumnIndex(Media.DATA)));

          long length = imagecursor.getLong(imagecursor.getColumnIndex(Media.SIZE));
          item.setLength(length);

          // skip zero-length files
          if (item.getLength() != 0) {
            galleryList.add(item);
          }
        }
      }
      if (imagecursor != null) {
        imagecursor.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return galleryList;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Frees the adapter's bitmaps and drops pending posts, so a load runnable still queued by
    // MyThread does not run after the screen is destroyed.
    if (null != adapter)
      adapter.clearBitMap();
    if (null != mHandler)
      mHandler.removeCallbacksAndMessages(null);

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 3 is the preview. EDIT_AND_SCAN true means the image was edited and browsing goes
    // on: the item in the adapter data with the same ID takes the new thumbnail, length and path,
    // and the grid redraws. Any other OK result from the preview becomes this screen's result, and
    // the screen closes.
    if (resultCode == RESULT_OK && requestCode == 3) {
      editedAndScan = data.getBooleanExtra(EDIT_AND_SCAN, false);
      if (editedAndScan) {
        GalleryItem item = (GalleryItem) data.getSerializableExtra("recent_image");
        photos = adapter.getData();
        for (GalleryItem galleryItem : photos) {
          if (galleryItem.getId().equals(item.getId())) {
            galleryItem.setSdcardThumbnailPath(item.getSdcardThumbnailPath());
            galleryItem.setLength(item.getLength());
            galleryItem.setSdcardPath(item.getSdcardPath());
            galleryItem.setId(item.getId());
          }
        }
        adapter.notifyDataSetChanged();
      } else {
        setResult(RESULT_OK, data);
        finish();
      }
    }
  }
}
