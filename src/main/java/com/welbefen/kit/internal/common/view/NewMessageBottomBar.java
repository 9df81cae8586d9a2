/*
 * Bottom toolbar of the new-message screen. Taps on its photo, video, @-mention and topic buttons
 * become activity launches whose results come back to the hosting activity under request codes
 * from Constant. The host context must be an Activity, and for camera capture a TakePhotoActivity,
 * because the constructor and the handlers cast it. The host supplies state through setSendGroup,
 * setSelectTopics and updateAttachmentsSize. The attachment count both disables the media buttons
 * at the limit and is passed to the gallery and video pickers.
 */
package com.welbefen.kit.internal.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.CircleAtPersonActivity;
import com.welbefen.kit.internal.circle.MessageTopicChangeActivity;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewMessageBottomBar extends LinearLayout {
  private View contentView = null;
  private ImageView add_at = null;
  private Context mContext;
  private PermissionRequest permissionRequest;
  private ImageView add_camera;
  private ImageView add_video; // 拍摄视频
  private LinearLayout add_topic_layout;
  private ImageView add_topic; //增加选择话题
  private String IMAGE_CAPTURE_NAME;
  /**
   * Capture file of the latest camera request, or null when external storage was not mounted. Each
   * call to ready replaces it.
   */
  public File targetFile;
  /**
   * Number of attachments already on the draft, kept current through updateAttachmentsSize.
   */
  private int attachmentsSize = 0;
  /**
   * Null until setSendGroup is called, and null sends @-mentions to the system contact picker.
   */
  private GroupPO sendGroup = null;
  private List<TopicAttachmentPO> selectTopics = new ArrayList<TopicAttachmentPO>();

  public NewMessageBottomBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    contentView = LayoutInflater.from(context).inflate(R.layout.mx_new_message_bottombar, null);
    this.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    // Runtime permissions are requested through the hosting activity, so the context must be an
    // Activity here.
    permissionRequest = new PermissionRequest((Activity) context);

    add_camera = (ImageView) contentView.findViewById(R.id.add_camera);
    // 拍摄视频
    add_video = (ImageView) contentView.findViewById(R.id.add_video);
    add_topic_layout = (LinearLayout) contentView.findViewById(R.id.add_topic_layout);
    add_topic = (ImageView) contentView.findViewById(R.id.add_topic);
    add_at = (ImageView) contentView.findViewById(R.id.add_at);
    add_camera.setOnClickListener(onClickListener);
    add_video.setOnClickListener(onClickListener);
    add_topic.setOnClickListener(onClickListener);
    add_at.setOnClickListener(onClickListener);
  }

  /**
   * Returns the live list rather than a copy, so the caller's changes are what the topic picker
   * receives.
   */
  public List<TopicAttachmentPO> getSelectTopics() {
    return selectTopics;
  }

  public void setSelectTopics(List<TopicAttachmentPO> selectTopics) {
    this.selectTopics = selectTopics;
  }

  public void hideAtButton() {
    if (add_at != null) {
      add_at.setVisibility(View.GONE);
    }
  }

  public void hideTopicButton() {
    if (add_topic_layout != null) {
      add_topic_layout.setVisibility(View.GONE);
    }
  }

  public void setSendGroup(GroupPO group) {
    this.sendGroup = group;
  }

  /**
   * The name is the current time in milliseconds plus the extension, for example "1234.jpg". If
   * storage is not mounted, targetFile is cleared to null. A failed createNewFile is only logged,
   * and the path stays set.
   */
  private void ready(String name) {
    IMAGE_CAPTURE_NAME = System.currentTimeMillis() + "" + "." + name;
    String state = Environment.getExternalStorageState();
    if (!state.equals(Environment.MEDIA_MOUNTED)) {
      targetFile = null;
      return;
    }
    // The file goes under the image engine path from the kit configuration. The empty file exists
    // before its URI is passed to the capture step.
    targetFile = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath(), IMAGE_CAPTURE_NAME);
    try {
      targetFile.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void selectImageFromAlbum() {
    Intent albumIntent = new Intent(mContext, GalleryActivity.class);
    // Passes the current attachment count under INTENT_KEY_CURRENT_ATTACHMENTS_SIZE. The result
    // comes back to the host with request code IMAGE_PIC.
    albumIntent.putExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", attachmentsSize);
    ((Activity) mContext).startActivityForResult(albumIntent, Constant.IMAGE_PIC);
  }

  private void selectImageFromCamera() {
    ready("jpg");
    if (targetFile == null) {
      return;
    }
    // The authority is the package name plus ".fileProvider" and must match a FileProvider
    // declared by the app. The capture step receives a content URI, not a file path.
    Uri imageUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", targetFile);
    ((TakePhotoActivity) mContext).getTakePhoto().onPickFromCapture(imageUri);
  }

  /**
   * Switches camera and video together, and swaps each icon for its disabled drawable when they
   * are turned off.
   */
  private void enableMediaChoose(boolean enable){
    if(add_camera != null){
      add_camera.setEnabled(enable);
      if(enable){
        add_camera.setImageResource(R.drawable.mx_new_message_bottom_camera);
      }else{
        add_camera.setImageResource(R.drawable.mx_icon_sns_photo_disable);
      }
    }

    if(add_video != null){
      add_video.setEnabled(enable);
      if(enable){
        add_video.setImageResource(R.drawable.mx_new_message_bottom_video);
      }else{
        add_video.setImageResource(R.drawable.mx_icon_sns_video_disable);
      }
    }
  }

  /**
   * One listener serves all four bound buttons and dispatches on view id.
   */
  private View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int viewId = v.getId();
      if (viewId == R.id.add_camera) {
        MXDialog.Builder builder = new MXDialog.Builder(mContext);
        builder.setTitle(R.string.mx_dialog_title_send_photo).setItems(
          new String[] { mContext.getResources().getString(R.string.mx_dialog_content_send_photo_take),
            mContext.getResources().getString(R.string.mx_dialog_content_send_photo_gallery) },
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Item 0 is take photo, which needs camera and storage; any other item is the
              // gallery, which needs storage only. A denial does nothing, while the rationale case
              // shows a dialog listing the denied permissions.
              if (which == 0) {
                permissionRequest.requestPermissions(new String[] { "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE" },
                  new PermissionListener() {
                    @Override
                    public void onGranted() {
                      selectImageFromCamera();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {

                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermission) {
                      PermissionRequest.showDialog(mContext, PermissionRequest.deniedPermissionToMsg(deniedPermission));
                    }
                  });

              } else {
                permissionRequest.requestPermissions(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, new PermissionListener() {
                  @Override
                  public void onGranted() {
                    selectImageFromAlbum();
                  }

                  @Override
                  public void onDenied(List<String> deniedPermission) {

                  }

                  @Override
                  public void onShouldShowRationale(List<String> deniedPermission) {
                    PermissionRequest.showDialog(mContext, PermissionRequest.deniedPermissionToMsg(deniedPermission));
                  }
                });
              }
            }
          }).show();
      } else if (viewId == R.id.add_video) {// 拍摄视频
        WBSysUtils.addVideo(mContext, attachmentsSize);
      } else if (viewId == R.id.add_audio) {
        WBSysUtils.addAudio(mContext);
      } else if (viewId == R.id.add_at) {
        /// 如果当前选择的是讨论组的话，则 调用 讨论组中添加 需要@的人，否则是系统联系人
        if (sendGroup != null && !sendGroup.isMain() && !sendGroup.isPublic_group()) {
          Intent intent = new Intent(mContext, CircleAtPersonActivity.class);
          intent.putExtra("group_object", sendGroup);
          ((Activity) mContext).startActivityForResult(intent, Constant.ADD_AT);
        } else {
          ContactsParams contactsParams = new ContactsParams.Builder().setMode(ContactsParams.CONTACT_MULTI_COHICE_MODE).build(mContext);
          ContactIntentAdapter.getInstance().startContactActivityForResult((Activity) mContext, contactsParams,
            Constant.ADD_AT);
        }
      } else if (viewId == R.id.add_topic) {
        Intent messageTopicListActivity = new Intent(mContext, MessageTopicChangeActivity.class);
        // This cast needs the list set through setSelectTopics to be Serializable; the default
        // ArrayList is.
        messageTopicListActivity.putExtra("topics", (Serializable) getSelectTopics());
        messageTopicListActivity.putExtra("current_page_type", MessageTopicChangeActivity.PAGE_TYPE_ADD_TOPIC);
        ((Activity) mContext).startActivityForResult(messageTopicListActivity, Constant.ADD_TOPIC);
      }
    }
  };

  public void updateAttachmentsSize(int attachmentsSize) {
    this.attachmentsSize = attachmentsSize;
    // At 8 attachments camera and video stay enabled; at 9 or more both are disabled.
    if(this.attachmentsSize >= 9){
      enableMediaChoose(false);
    }else{
      enableMediaChoose(true);
    }
  }
}
