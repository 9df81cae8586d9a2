/*
 * Shows one gallery image full screen and returns the user's decision to the caller through
 * setResult. onCreate makes the status bar translucent, reads the intent extras and then wires the
 * views, so recentImage must be loaded before initView uses it. Send, back and edit each end in a
 * result: the edit button opens ConversationEditImageActivity, and an OK result from it swaps
 * recentImage for the edited item. Tapping the image toggles the header and footer. The
 * original-size checkbox state travels with the send result.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.view.PhotoViewAttacher;

import java.io.File;

public class ConversationRecentImagePreviewActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the editor's result.
     */
    private static final int REQUEST_FOR_IMAGE_EDIT = 1;

    private Button sendBtn = null;

    private GalleryItem recentImage;

    /**
     * Toggled by taps on checbox_click_area and sent with the send result, under a key that
     * depends on isFromAlbum.
     */
    private Boolean isOrigin = false;

    private CheckBox orignSendBtn;

    private View statusbar_holder;

    /**
     * True while the header and footer are hidden; each tap on the image flips it before
     * showMongolialayer applies it.
     */
    private boolean isHidden;

    private RelativeLayout view_header;

    private RelativeLayout view_footer;

    private ImageView iv_showimg_detail;

    private PhotoViewAttacher photoViewAttacher;

    private ImageButton title_left_back_button;

    private LinearLayout checbox_click_area;

    /**
     * Chooses which result shape the send button builds: path arrays for the album flow, or the
     * GalleryItem itself.
     */
    private boolean isFromAlbum = false;

    private TextView editBtn;

    /**
     * Set only after the editor returns OK; it makes the back button return the edited image
     * instead of cancelling.
     */
    private boolean isPhotoEdited = false;

    // 企业模式下发送按钮显示保存图片的文案
    private boolean isCompanyMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a translucent status bar the layout draws under the status bar, so handleStatusBar
        // sizes a placeholder view to push the header below it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.setContentView(R.layout.mx_recentimage_preview);

        handleStatusBar();
        getIntentData();
        initView();
    }

    private void handleStatusBar() {
        statusbar_holder = findViewById(R.id.statusbar_holder);
        int statusBarHeight = getStatusBarHeight(getWindow().getContext());
        // The placeholder's height is the platform status bar height, or 0 when that dimension
        // cannot be found.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,statusBarHeight);
        statusbar_holder.setLayoutParams(params);
    }

    private void getIntentData(){

        // "recent_image" holds the serialized GalleryItem that every button handler and the image
        // view read.
        recentImage = (GalleryItem) this.getIntent().getSerializableExtra("recent_image");
        isFromAlbum =  this.getIntent().getBooleanExtra("IS_FROM_ALBUM",false);
        isCompanyMode =  this.getIntent().getBooleanExtra("INTENT_KEY_COMPANY_MODE",false);
    }

    private void initView(){

        // Locks the screen to portrait while previewing.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        view_header = (RelativeLayout) this.findViewById(R.id.view_header);
        view_footer = (RelativeLayout) this.findViewById(R.id.view_footer);

        title_left_back_button = (ImageButton) this.findViewById(R.id.title_left_back_button);
        iv_showimg_detail = (ImageView) this.findViewById(R.id.iv_showimg_detail);
        sendBtn = (Button) this.findViewById(R.id.media_send);
        checbox_click_area = (LinearLayout) this.findViewById(R.id.checbox_click_area);
        editBtn = (TextView) this.findViewById(R.id.media_edit);

        if(isCompanyMode){
            sendBtn.setText(getString(R.string.company_save_pic));
        }

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album flow returns one-element path and thumbnail arrays with the flag under
                // "IS_ORIGN_IMAGE_ENABLE". The other flow returns the item under "recent_image"
                // and the flag under "isorigin".
                if(isFromAlbum){
                    String[] pathsArray = new String[1];
                    String[] pathsThumbnailArray = new String[1];
                    pathsArray[0] = recentImage.getSdcardPath();
                    pathsThumbnailArray[0]= recentImage.getSdcardThumbnailPath();

                    Intent original = new Intent();
                    original.putExtra("all_path", pathsArray);
                    original.putExtra("THUMBNAIL_PATH", pathsThumbnailArray);
                    original.putExtra("IS_ORIGN_IMAGE_ENABLE",isOrigin);

                    ConversationRecentImagePreviewActivity.this.setResult(Activity.RESULT_OK,original);
                    ConversationRecentImagePreviewActivity.this.finish();
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("recent_image", recentImage);
                    intent.putExtra("isorigin",isOrigin);
                    ConversationRecentImagePreviewActivity.this.setResult(Activity.RESULT_OK, intent);
                    ConversationRecentImagePreviewActivity.this.finish();
                }
            }
        });


        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConversationRecentImagePreviewActivity.this, ConversationEditImageActivity.class);

                // The editor receives the file path and item id; its reply is handled in
                // onActivityResult under REQUEST_FOR_IMAGE_EDIT.
                intent.putExtra("image_edit", recentImage.getSdcardPath());
                intent.putExtra("image_edit_id", recentImage.getId());
                startActivityForResult(intent, REQUEST_FOR_IMAGE_EDIT);

            }
        });

        title_left_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After an edit, back still reports OK with "EDIT_AND_SCAN" and the new item, so
                // the caller can pick up the edited file; otherwise it reports cancel.
                if(isPhotoEdited) {
                    Intent intent = new Intent();
                    intent.putExtra("EDIT_AND_SCAN", true);
                    intent.putExtra("recent_image", recentImage);
                    ConversationRecentImagePreviewActivity.this.setResult(Activity.RESULT_OK,intent);
                    ConversationRecentImagePreviewActivity.this.finish();
                }else{
                    ConversationRecentImagePreviewActivity.this.setResult(Activity.RESULT_CANCELED);
                    ConversationRecentImagePreviewActivity.this.finish();
                }
            }
        });

        orignSendBtn = (CheckBox) this.findViewById(R.id.orign_send);
        iv_showimg_detail.setImageURI(Uri.fromFile(new File(recentImage.getSdcardPath())));

        checbox_click_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking appends the formatted file size to the label, built from
                // recentImage.getLength() by FileUtils.bytesToHuman2; unchecking restores the
                // plain label.
                isOrigin = !isOrigin;
                orignSendBtn.setChecked(isOrigin);

                if(isOrigin){
                    long length = recentImage.getLength();
                    orignSendBtn.setText(getString(R.string.mx_origin_picture) + "(" + FileUtils.bytesToHuman2(length) + ")");
                }else{
                    orignSendBtn.setText(getString(R.string.mx_origin_picture));
                }
            }
        });

        photoViewAttacher = new PhotoViewAttacher(iv_showimg_detail);
        photoViewAttacher.setOnViewClickListener(new PhotoViewAttacher.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // Taps pass through the PhotoViewAttacher listener rather than the ImageView,
                // because the attacher handles touches for zooming.
                isHidden = !isHidden;
                showMongolialayer();
            }
        });
    }

    private static int getStatusBarHeight(Context context) {
        final Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform resource is absent, so the method falls back
        // to a height of 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    private void showMongolialayer(){
        if (isHidden){
            view_header.setVisibility(View.GONE);
            view_footer.setVisibility(View.GONE);
        }else{
            view_header.setVisibility(View.VISIBLE);
            view_footer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed edit leaves the image, the edited flag and the pending result
        // unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_FOR_IMAGE_EDIT) {
            isPhotoEdited = true;
            // The editor's reply must carry the edited GalleryItem under "recent_image"; the view
            // is reloaded from its new path and a fresh attacher is bound.
            recentImage = (GalleryItem) data.getSerializableExtra("recent_image");
            iv_showimg_detail.setImageURI(Uri.fromFile(new File(recentImage.getSdcardPath())));
            photoViewAttacher = new PhotoViewAttacher(iv_showimg_detail);
            // Stores the editor's intent as the pending result; a later tap on send or back
            // replaces it with its own result.
            setResult(Activity.RESULT_OK, data);
        }
    }
}
