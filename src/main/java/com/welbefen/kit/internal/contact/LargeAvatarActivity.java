/*
 * Shows a person's full-size avatar from the URL in the intent, with the small avatar as the
 * placeholder while it loads, and lets the signed-in user replace their own avatar. The more
 * button opens a bottom sheet built by show(), and its two options lead, after a permission check,
 * to the camera (result in takeSuccess) or to GalleryActivity (result in onActivityResult). Either
 * way the image is rotated upright, written to a file and cropped square with Crop, and the crop
 * result is uploaded by selectedImagePath, which then edits the account and returns the new URLs.
 * The path of targetFile is saved in MXContext before picking and read back after the pick and the
 * crop, and isSelectImage decides whether a cancelled crop reopens the gallery.
 */
package com.welbefen.kit.internal.contact;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.soundcloud.android.crop.Crop;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBUserService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.internal.takephoto.model.TResult;
import com.welbefen.kit.internal.upload.HttpFileUploader;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LargeAvatarActivity extends TakePhotoActivity implements View.OnClickListener {
    /**
     * Intent extra key for the full-size image URL shown in the preview; SMALL_AVATAR_URL holds
     * the placeholder URL.
     */
    public static final String LARGE_AVATAR_URL = "large_avatar";
    private static final int REQUEST_CODE_TAKE_PICTURE = 12;
    /**
     * Request code for GalleryActivity; onActivityResult matches it to read the "single_path"
     * extra.
     */
    private static final int REQUEST_CODE_IMAGE_PIC = 14;
    private static final int REQUEST_CODE_CHANGE_ITEM = 15;

    private ImageButton backButton;
    private ImageButton title_right_more;

    private ImageView avatar;
    private String url;
    private String smallAvatarUrl;
    private ProgressBar firstloading;

    public static final String SMALL_AVATAR_URL = "small_avatar";

    private Dialog dialog;
    private View inflate;
    private TextView takephotos;
    private TextView choosetFromAlbum;
    /**
     * Empty JPEG file created by ready() in the kit cache root; its path becomes the target for
     * the gallery copy and the crop output.
     */
    private File targetFile = null;
    /**
     * True in the album flow, false in the camera flow; onActivityResult reopens the gallery on a
     * cancelled crop only when this is true.
     */
    private boolean isSelectImage = false;
    /**
     * Server host joined with the path returned by editAccount; sent back in the result intent.
     */
    private String imageUrl;
    private WBUserService userService = null;
    /**
     * Stays -1 when the caller passes no "person_id"; compared with the current identity's id to
     * decide whether editing is offered.
     */
    private int personId = -1;
    private PermissionRequest permissionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra(LargeAvatarActivity.LARGE_AVATAR_URL);
        smallAvatarUrl = getIntent().getStringExtra(SMALL_AVATAR_URL);
        personId = getIntent().getIntExtra("person_id", -1);
        setContentView(R.layout.mx_common_large_avatar);
        initView();
        userService = new WBUserService();
    }

    private void initView() {
        avatar = findViewById(R.id.image_preview);
        firstloading = findViewById(R.id.firstloading);
        title_right_more = findViewById(R.id.title_right_more);
        backButton = findViewById(R.id.title_left_button);
        backButton.setOnClickListener(this);
        permissionRequest = new PermissionRequest(this);
        // The more button is set visible only when the current identity's id equals personId, and
        // gone otherwise; with no current user or identity its layout default is kept.
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null) {
            if (userAccount.getCurrentIdentity() != null) {
                if (userAccount.getCurrentIdentity().getId() == personId) {
                    title_right_more.setVisibility(View.VISIBLE);
                } else {
                    title_right_more.setVisibility(View.GONE);
                }
            }
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The small avatar is loaded synchronously on the calling thread so it can be the loading
        // placeholder before the full image request starts.
        Bitmap temp = imageLoader.loadImageSync(smallAvatarUrl);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), temp);
        //显示原图时不使用内存缓存
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(bitmapDrawable)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();

        // The spinner shows only while the full image loads; each way the load can end hides it
        // again.
        imageLoader.displayImage(url, avatar, displayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                firstloading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                firstloading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                firstloading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                firstloading.setVisibility(View.GONE);
            }
        });
        title_right_more.setOnClickListener(this);
    }

    /**
     * Builds a new bottom-sheet dialog on each call and stores it in the dialog field, which the
     * permission callbacks in onClick dismiss.
     */
    public void show() {
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局

        inflate = LayoutInflater.from(this).inflate(R.layout.choose_image_layout, null);
        //初始化控件

        takephotos = inflate.findViewById(R.id.take_photos);
        choosetFromAlbum = inflate.findViewById(R.id.choose_from_album);
        //所有tab选项的点击方法

        takephotos.setOnClickListener(this);
        choosetFromAlbum.setOnClickListener(this);
        //将布局设置给Dialog

        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        //获得窗口属性

        layoutParams.y = 20;
        //设置窗口纵向偏移

        window.setAttributes(layoutParams);
        //将属性设置给窗口

        window.setGravity(Gravity.BOTTOM);
        //设置窗口显示在底部

        dialog.show();
        //显示对话框

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_right_more) {
            show();
        } else if (id == R.id.take_photos) {
            // The camera needs both camera and storage permission; the sheet is dismissed whether
            // they are granted, denied or need a rationale, and the rationale case also shows a
            // message built from the denied permissions.
            permissionRequest.requestPermissions(new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionListener() {
                @Override
                public void onGranted() {
                    selectImageFromCamera();
                    dialog.dismiss();
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    dialog.dismiss();
                }

                @Override
                public void onShouldShowRationale(List<String> deniedPermission) {
                    PermissionRequest.showDialog(LargeAvatarActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermission));
                    dialog.dismiss();
                }
            });

        } else if (id == R.id.choose_from_album) {
            // The album needs only storage permission; the outcomes are handled the same way as
            // for the camera.
            permissionRequest.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionListener() {
                @Override
                public void onGranted() {
                    selectImageFromAlbum(true);
                    dialog.dismiss();
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    dialog.dismiss();
                }

                @Override
                public void onShouldShowRationale(List<String> deniedPermission) {
                    PermissionRequest.showDialog(LargeAvatarActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermission));
                    dialog.dismiss();
                }
            });

        } else if (id == R.id.title_left_button) {
            finish();
        }
    }

    /**
     * Returns without touching targetFile when external storage is not mounted; otherwise deletes
     * any earlier target and creates a fresh file named from the current millisecond time with a
     * .jpg suffix, so each pick writes to a new path.
     */
    public void ready() {
        String cameraPath = Environment.getExternalStorageState();
        if (!cameraPath.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        if (targetFile != null) {
            targetFile.delete();
            targetFile = null;
        }
        targetFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(), System.currentTimeMillis() + ".jpg");
        // A failed createNewFile is only printed; the File object is still kept in targetFile.
        try {
            targetFile.createNewFile();
        } catch (
                IOException e) {
            e.printStackTrace();
        }
    }

    private void selectImageFromCamera() {
        // Marks the camera flow, so cancelling the later crop does not open the gallery.
        isSelectImage = false;
        ready();
        // Saved so onActivityResult can read the same path back as cropPicPath after this activity
        // has been away.
        MXContext.getInstance().saveConversationPicPath(targetFile.getAbsolutePath());
        Uri uritempFile = Uri.fromFile(targetFile);
        // The capture result comes back through takeSuccess.
        getTakePhoto().onPickFromCapture(uritempFile);
    }

    public void selectImageFromAlbum(boolean needComp) {
        isSelectImage = true;
        ready();
        MXContext.getInstance().saveConversationPicPath(targetFile.getAbsolutePath());
        // Asks for one image with image editing turned off; the chosen path comes back as
        // "single_path".
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("is_multi_select", false);
        intent.putExtra("MX_NO_IMAGEEDIT", true);
        startActivityForResult(intent, REQUEST_CODE_IMAGE_PIC);
    }

    /**
     * Decodes the cropped file only to check that it is a readable image, uploads it as one image
     * attachment, and then saves the upload id on the account through editAccount. The bitmap is
     * recycled on upload failure and on both outcomes of editAccount.
     */
    public void selectedImagePath(final String path) {
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + path);
        if (bitmap == null) {
            return;
        }
        WBMessageService msgService = new WBMessageService();
        List<UploadFileWrapper> uploadFiles = new ArrayList<UploadFileWrapper>();
        UploadFile file = new UploadFile(new File(path));
        file.setFileType(FileType.IMAGE);
        file.setImageUris("file://" + path);
        file.setImageThumbnailUris("file://" + path);
        uploadFiles.add(new UploadFileWrapper(file));
        // Indeterminate, non-cancelable progress dialog that stays up until the upload or the
        // account edit ends.
        final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress), true, false);
        dialog.show();
        msgService.uploadAttachments(this, uploadFiles, new HttpFileUploader.UploadUiCallback() {
            @Override
            public void onProgress(UploadFileWrapper file, int currentProgress, String message) {
        /* do not display progress message */
            }

            @Override
            public void onFail(UploadFileWrapper uploadFileWrapper, MXError errors) {
                dialog.dismiss();
                bitmap.recycle();
            }

            @Override
            public void onComplete(ArrayList<String> arrayList, List<UploadFileWrapper> list) {
                // Uses only the first uploaded id and sends the part after the first colon to
                // editAccount; for example "a:b" sends "b".
                String idGlobalValue = arrayList.get(0);
                String[] strs = idGlobalValue.split(":");
                userService.editAccount(strs[1], new WBViewCallBack(LargeAvatarActivity.this) {
                    @Override
                    public void success(Object t) {
                        dialog.dismiss();
                        bitmap.recycle();
                        // t is the avatar path from the server; the raw path goes back as
                        // "avatar_url" and the host-prefixed form as "image_url" before the
                        // activity finishes with RESULT_OK.
                        String url = (String) t;
                        imageUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + (String) t;
                        Intent intent = new Intent(LargeAvatarActivity.this, ContactDetailMeActivity.class);
                        intent.putExtra("avatar_url", url);
                        intent.putExtra("image_url", imageUrl);
                        setResult(RESULT_OK, intent);
                        WBSysUtils.toast(LargeAvatarActivity.this, getString(R.string.mx_tip_handle_success), Toast.LENGTH_SHORT);
                        finish();
                    }

                    @Override
                    public void failure(MXError error) {
                        dialog.dismiss();
                        bitmap.recycle();
                        // After closing the dialog and freeing the bitmap, error handling is left
                        // to WBViewCallBack.
                        super.failure(error);
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the activity at once; other keys keep their default handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        ArrayList<TImage> imageList = result.getImages();
        if (imageList == null || imageList.isEmpty()) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(WBSysUtils.prepareSmallBitmap(imageList.get(0).getOriginalPath(), 0, 0));
        if (bitmap == null) {
            return;
        }

        int degree = ImageUtil.getBitmapDegree(imageList.get(0).getOriginalPath());
        Bitmap rotateBitmap = ImageUtil.rotateBitmapByDegree(bitmap, degree);
        compressBmpToFile(rotateBitmap, imageList.get(0).getOriginalPath());

        // Both bitmaps are recycled once the rotated copy is written to disk, because the crop
        // reads the file.
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (rotateBitmap != null) {
            rotateBitmap.recycle();
        }
        // The crop reads and writes the same file, and its result arrives in onActivityResult as
        // Crop.REQUEST_CROP.
        Crop.of(Uri.fromFile(new File(imageList.get(0).getOriginalPath())), Uri.fromFile(new File(imageList.get(0).getOriginalPath()))).asSquare().start(LargeAvatarActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_IMAGE_PIC || requestCode == Crop.REQUEST_CROP) {
                // The targetFile path saved before picking; it receives the rotated gallery copy
                // and later the crop output.
                String cropPicPath = MXContext.getInstance().getConversationPicPath();
                if (requestCode == REQUEST_CODE_IMAGE_PIC) {
                    String singlePath = data.getStringExtra("single_path");
                    if (singlePath != null && !"".equals(singlePath)) {
                        isSelectImage = true;
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + singlePath);
                        if (bitmap == null) {
                            return;
                        }
                        int degree = ImageUtil.getBitmapDegree(singlePath);
                        Bitmap rotateBitmap = ImageUtil.rotateBitmapByDegree(bitmap, degree);
                        // The rotated gallery image is written to cropPicPath rather than over
                        // singlePath, so the file in the gallery is left as it was and the crop
                        // works on the copy.
                        compressBmpToFile(rotateBitmap, cropPicPath);
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        if (rotateBitmap != null) {
                            rotateBitmap.recycle();
                        }
                        Crop.of(Uri.fromFile(new File(cropPicPath)), Uri.fromFile(new File(cropPicPath))).asSquare().start(LargeAvatarActivity.this);
                    }
                }
                // A finished crop has overwritten cropPicPath, so that file is the one uploaded.
                if (requestCode == Crop.REQUEST_CROP) {
                    selectedImagePath(cropPicPath);
                }

            } else if (requestCode == REQUEST_CODE_CHANGE_ITEM) {
                String changeValue = data.getStringExtra("change_value");
                String changeColumn = data.getStringExtra("change_column");
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Cancelling the crop in the album flow reopens the gallery after checking storage
            // permission again; a denial ends silently, and a cancelled crop in the camera flow
            // just returns to the preview.
            if (requestCode == Crop.REQUEST_CROP && isSelectImage) {
                permissionRequest.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        selectImageFromAlbum(true);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {

                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermission) {

                    }
                });
            }
        }
        // Every result is also passed on to TakePhotoActivity.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 into memory, deletes any existing file at imgPath
     * and writes the bytes there; any exception is only printed.
     */
    private void compressBmpToFile(Bitmap bmp, String imgPath) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        try {
            File file = new File(imgPath);
            if (file.exists()) file.delete();
            FileOutputStream fos = new FileOutputStream(imgPath);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
