/*
 * Shows a swipeable full-screen gallery of the images passed in the launching Intent, lets the
 * user fetch an image's original version, and saves the current image to the device album or, in
 * cancelable mode, returns the page index to the caller instead. onCreate reads the extras through
 * handleIntentData, builds the pager, then calls onPageSelected by hand for the starting page.
 * ViewPagerAdapter fills each page from the image loader's disk cache, a DownloaderManager
 * download or a plain loader request, and attaches a PhotoViewAttacher once the bitmap arrives.
 * The adapter and the per-page click handlers share loadedImage, selectedImageUrl, mFileId and
 * savedList.
 */
package com.welbefen.kit.internal.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ImageViewPager;
import com.welbefen.kit.internal.common.view.PhotoViewAttacher;
import com.welbefen.kit.internal.core.downloader.DownloadTask;
import com.welbefen.kit.internal.core.downloader.DownloadTaskListener;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImageDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PhotoViewAttacher.OnViewClickListener {
    /**
     * Set true when any page's full image finishes loading. Nothing in this class resets it, and
     * the save handler requires it before storing a normal image.
     */
    public boolean                   loadedImage;
    /**
     * Image of the page last passed to onPageSelected. The save and load-original click handlers
     * read it when clicked, not when they were created.
     */
    public ImageUrl                  selectedImageUrl;
    /**
     * Passed to every PhotoViewAttacher created for a page. This class never assigns it.
     */
    public View.OnLongClickListener  mLongClickListener;
    /**
     * File id of the current page, taken from imageAttachements when present and otherwise from
     * the ImageUrl. A value of 0 makes the save button store straight to the album with no
     * cloud-disk choice, and makes save2PanEnable false.
     */
    public int                       mFileId;
    /**
     * Read from the "INTENT_KEY_CANCELABLE" extra. When true, the save button returns the page
     * index as IMAGE_REMOVE_POSITION and finishes instead of saving anything.
     */
    public boolean                   cancelable       = false;
    /**
     * Overwritten in onCreate from the kit configuration. When false, onPageSelected disables and
     * hides the save button.
     */
    public Boolean                   isSaveEnable     = true;
    /**
     * Optional list kept parallel to imageUrls. onPageSelected indexes it with the page position,
     * so it needs at least as many entries as there are pages.
     */
    private ArrayList<WBNormalMessageAttachmentPO> imageAttachements;
    private DownloaderManager dlManager;
    public static String TAG = "ImageDetailsActivity";
    public final static String INTENT_KEY_TO_IMAGE_DETAILS = "intent_key_to_image_details";
    /**
     * Extra keys read by handleIntentData: IMAGE_POSITION picks the starting page, IMAGE_URLS
     * carries the list behind the pager, IMAGE_FILE_ID and IMAGE_FILE_ATTACHEMENT supply file ids.
     */
    public final static String IMAGE_POSITION = "image_position";
    public final static String IMAGE_FILE_ID = "image_file_id";
    public final static String IMAGE_FILE_ATTACHEMENT = "image_file_attachement";
    public final static String IMAGE_URLS = "image_urls";
    private ImageViewPager viewPager = null;
    private PagerAdapter    adapter = null;
    public int imagePosition;
    private Button load_org_btn                 = null;
    private ImageView saveButton;
    /**
     * Replaced in handleIntentData by whatever the IMAGE_URLS extra holds. The extra must be
     * present, because getImagesCount calls size() on this field.
     */
    public List<ImageUrl>   imageUrls    = new ArrayList<ImageUrl>();
    /**
     * Images already saved during this visit. A page whose image is listed here opens with the
     * save button disabled. Loading an original removes the entry, so the better version can be
     * saved again.
     */
    public List<ImageUrl> savedList = new ArrayList<ImageUrl>();
    public ConversationMessage cm;
    private ImageLoader loader                  = null;
    /**
     * One spinner shared by every page. Each load shows it on start and hides it on failure,
     * cancel or completion.
     */
    private ProgressBar firstloading  = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_image_details);
        dlManager = DownloaderManager.getInstance(this);
        loader = ImageLoader.getInstance();
        firstloading = (ProgressBar) findViewById(R.id.firstloading);
        load_org_btn = (Button) findViewById(R.id.load_org_btn);
        // Must run before the adapter is attached, because the adapter's page count comes from the
        // imageUrls list that this call fills.
        handleIntentData();
        viewPager = (ImageViewPager) findViewById(R.id.view_pager);
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(imagePosition);
        viewPager.setOnPageChangeListener(this);
        viewPager.setEnabled(false);
        saveButton = (ImageView) findViewById(R.id.save_img_iv);
        // This replaces the field's default, and it must happen before save2AlbumEnable reads the
        // flag just below.
        isSaveEnable = MXKit.getInstance().getKitConfiguration().isSaveCameraPictureEnable();
        if (save2AlbumEnable()) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
        // IMAGE_POSITION must be a valid index here, because onPageSelected passes it straight to
        // getCurrentImage. A missing extra gives -1.
        onPageSelected(imagePosition);
    }

    /**
     * Copies the extras into fields and returns the starting position, which is -1 when absent.
     * mFileId defaults to 0 and cancelable to false.
     */
    protected int handleIntentData() {
        imagePosition = getIntent().getIntExtra(IMAGE_POSITION, -1);
        imageUrls = (List<ImageUrl>) getIntent().getSerializableExtra(IMAGE_URLS);
        mFileId = getIntent().getIntExtra(IMAGE_FILE_ID, 0);
        imageAttachements = (ArrayList<WBNormalMessageAttachmentPO>) getIntent().getSerializableExtra(IMAGE_FILE_ATTACHEMENT);
        cancelable = getIntent().getBooleanExtra("INTENT_KEY_CANCELABLE", false);
        return imagePosition;
    }

    protected PagerAdapter getPagerAdapter() {
        return new ViewPagerAdapter();
    }

    @Override public void onPageScrollStateChanged(int arg0) {
        Log.i(TAG, "[onPageScrollStateChanged]arg0:" + arg0);
    }

    /**
     * Overridable accessors that the adapter and onPageSelected use instead of touching imageUrls
     * directly. getCurrentImage follows List.get, so an index outside 0..size-1 throws.
     */
    protected int getImagesCount() {
        return imageUrls.size();
    }

    protected ImageUrl getCurrentImage(int index) {
        return imageUrls.get(index);
    }

    @Override public void onPageScrolled(int arg0, float arg1, int arg2) {
        Log.i(TAG, "[onPageScrolled]");
    }

    @Override public void onPageSelected(final int currentPage) {
        Log.i(TAG, "[onPageSelected]currentPage:" + currentPage);
        selectedImageUrl = getCurrentImage(currentPage);
        // An attachment's id takes precedence over the id stored in the ImageUrl.
        if (imageAttachements != null) {
            mFileId = imageAttachements.get(currentPage).getId();
        } else {
            mFileId = selectedImageUrl.getMxFileId();
        }

        // If this image was already saved, the button stays disabled until an original load
        // re-enables it. If saving is turned off in the configuration, the button is disabled and
        // hidden.
        if (isSaveEnable) {
            if (savedList.contains(selectedImageUrl)) {
                saveButton.setEnabled(false);
            } else {
                saveButton.setEnabled(true);
            }
        }else{
            saveButton.setEnabled(false);
            saveButton.setVisibility(View.GONE);
        }
        // The listener is replaced on every page selection so that the final currentPage is the
        // page reported in the removal result. The save path reads selectedImageUrl when clicked.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (cancelable) {
                    Intent result = new Intent();
                    result.putExtra("IMAGE_REMOVE_POSITION", currentPage);
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    // Tries the original first, but only when the image is flagged original and
                    // has a URL. storeImage copies only a local or cached file, so an original
                    // that was never fetched fails here and falls through.
                    if (selectedImageUrl.isOriginal_image() && !TextUtils.isEmpty(selectedImageUrl.getOrignalUrl())) {
                        if (storeImage(selectedImageUrl.getOrignalUrl())) {
                            // Only a successful original save disables the button at once. The
                            // normal-image paths below only add to savedList, and the button
                            // reflects that on the next page selection.
                            saveButton.setEnabled(false);
                            savedList.add(selectedImageUrl);
                            return;
                        }
                    }
                    // Falls back to the normal image when the original could not be stored
                    if (loadedImage) {
                        // With no file id there is no cloud copy to offer, so the normal image
                        // goes straight to the album.
                        if (mFileId == 0) {
                            if (storeImage(selectedImageUrl.getNormalUrl())) {
                                savedList.add(selectedImageUrl);
                            } else {
                                WBSysUtils.toast(ImageDetailsActivity.this, getString(R.string.mx_toast_img_download_not_complete_try_later), Toast.LENGTH_SHORT);
                            }
                        } else {
                            // With a file id, the cloud-disk option turned on and a resource that
                            // is not secret, a two-item dialog appears. Item 0 saves to the album,
                            // and item 1 opens the cloud drive app with mFileId.
                            if (WBSysUtils.isDisplaySaveToCloudDiskOption(ImageDetailsActivity.this) && !isSecretResource()) {
                                List<String> list = new ArrayList<String>();
                                list.add(getResources().getString(R.string.mx_save_album));
                                list.add(getResources().getString(R.string.mx_storage_save));
                                CharSequence[] items = list.toArray(new CharSequence[list.size()]);
                                MXDialog.Builder builder = new MXDialog.Builder(ImageDetailsActivity.this);
                                builder.setItems(items, new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {
                                            if (storeImage(selectedImageUrl.getNormalUrl())) {
                                                savedList.add(selectedImageUrl);
                                            } else {
                                                WBSysUtils.toast(ImageDetailsActivity.this, getString(R.string.mx_toast_img_download_not_complete_try_later), Toast.LENGTH_SHORT);
                                            }
                                        } else {
                                            UrlAppLaunchHelper.getInstance().launchCloudDriveApp(ImageDetailsActivity.this, mFileId);
                                        }
                                    }
                                });
                                builder.setCancelable(true).show();
                            } else {
                                if (storeImage(selectedImageUrl.getNormalUrl())) {
                                    savedList.add(selectedImageUrl);
                                } else {
                                    WBSysUtils.toast(ImageDetailsActivity.this, getString(R.string.mx_toast_img_download_not_complete_try_later), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    } else {
                        // No page has finished loading yet, so there is no cached file to copy.
                        WBSysUtils.toast(ImageDetailsActivity.this, getString(R.string.mx_toast_img_download_not_complete_try_later), Toast.LENGTH_SHORT);
                    }
                }
            }
        });

        String orignalUrl = selectedImageUrl.getOrignalUrl();
        if (!isOriginalImageFileExist(selectedImageUrl) && selectedImageUrl.isOriginal_image() && !TextUtils.isEmpty(orignalUrl)) {
            load_org_btn.setVisibility(View.VISIBLE);
            load_org_btn.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    load_org_btn.setVisibility(View.GONE);
                    ImageView imageview;
                    // Finds the page's view by the same tag instantiateItem set: the message id
                    // when it is not -1, otherwise the ImageUrl object itself. The two tag schemes
                    // must stay in step.
                    if (selectedImageUrl.getMessage_id() != -1) {
                        imageview = (ImageView) viewPager.findViewWithTag(selectedImageUrl.getMessage_id());
                    } else {
                        imageview = (ImageView) viewPager.findViewWithTag(selectedImageUrl);
                    }
                    final ImageView image = imageview;
                    final String orgUrl = selectedImageUrl.getOrignalUrl();
                    // Captured so the callbacks act on the image selected at click time, even if
                    // the user swipes before loading ends.
                    final ImageUrl loadingImageUrl = selectedImageUrl;
                    if (orgUrl == null || "".equals(orgUrl)) {
                        return;
                    }
                    String displayUrl = orgUrl;
                    // A relative path gets the server host prefixed, so "/img/a.jpg" becomes host
                    // + "/img/a.jpg". The "http" prefix test also matches https.
                    if (!orgUrl.startsWith("file://") && !orgUrl.startsWith("http")) {
                        displayUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + orgUrl;
                    }
                    loader.displayImage(displayUrl, imageview, Constant.DEFAULT_IMAGE_OPTIONS, new ImageLoadingListener() {

                        @Override public void onLoadingStarted(String arg0, View arg1) {
                            firstloading.setVisibility(View.VISIBLE);
                        }

                        @Override public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                            firstloading.setVisibility(View.GONE);
                            WBSysUtils.toast(ImageDetailsActivity.this, getString(R.string.mx_file_not_exist), Toast.LENGTH_SHORT);
                        }

                        @Override public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                            firstloading.setVisibility(View.GONE);
                            PhotoViewAttacher attacher = new PhotoViewAttacher(image);
                            attacher.setOnViewClickListener(ImageDetailsActivity.this);
                            attacher.setOnLongClickListener(mLongClickListener);
                            // The original is a new file, so saving is re-enabled per the
                            // configuration and the image is dropped from savedList so it can be
                            // stored again.
                            saveButton.setEnabled(isSaveEnable);
                            savedList.remove(loadingImageUrl);
                            ImageUrl.ImageUrlLoadedListener listener = loadingImageUrl.getListener();
                            if (listener != null) {
                                // The listener receives the raw original URL, without the
                                // server-host prefix added for display.
                                listener.onOrgnalUrlLoaded(orgUrl);
                            }
                        }

                        @Override public void onLoadingCancelled(String arg0, View arg1) {
                            firstloading.setVisibility(View.GONE);
                        }
                    });
                }
            });
        } else {
            load_org_btn.setVisibility(View.GONE);
        }
    }

    public boolean storeImage(String url) {
        if (!url.startsWith("file://") && !url.startsWith("http")) {
            url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
        }
        File f = ImageLoader.getInstance().getDiskCache().get(url);
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        fileName = "IMG_" + fileName + ".jpg";
        try {
            String filePath = null;
            if (url.startsWith("file://")) {
                filePath = url.replaceFirst("file://", "");
            }
            if (filePath == null && f != null && f.exists()) {
                filePath = f.getAbsolutePath();
            }
            if (filePath != null) {
                File file = new File(filePath);
                if (file.exists() && file.length() > 0) {
                    File save = new File(MXKit.getInstance().getKitConfiguration().getCameraroot(), fileName);
                    WBSysUtils.copyFile(file, save);
                    // The scan broadcast makes the copied file visible to gallery apps without
                    // waiting for a rescan.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(save);
                    intent.setData(uri);
                    sendBroadcast(intent);
                    WBSysUtils.toast(ImageDetailsActivity.this, getResources().getString(R.string.mx_toast_pic_have_save_to_album), Toast.LENGTH_SHORT);
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("welbefen", e.getMessage());
            WBSysUtils.toast(ImageDetailsActivity.this, getString(R.string.mx_toast_pic_save_fail), Toast.LENGTH_SHORT);
        }
        return false;

    }

    public boolean isOriginalImageFileExist(ImageUrl imageUrl) {
        String orgUrl = imageUrl.getOrignalUrl();
        if (!TextUtils.isEmpty(orgUrl) && orgUrl.startsWith("file://")) {
            return true;
        }
        String uri = null;
        if (!TextUtils.isEmpty(orgUrl)) {
            if (!orgUrl.startsWith("http")) {
                uri = MXKit.getInstance().getKitConfiguration().getServerHost() + orgUrl;
            } else {
                uri = orgUrl;
            }
        }
        boolean result = true;
        if (imageUrl.isOriginal_image() && !TextUtils.isEmpty(uri)) {
            result = loader.getDiskCache().get(uri).exists();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * A tap on a zoomable page closes the gallery.
     */
    @Override public void onViewClick(View view) {
        finish();
    }

    /**
     * Builds one zoomable ImageView per page and tags it so the load-original handler can find it
     * again.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override public Object instantiateItem(ViewGroup container, int position) {
            Log.i(TAG, "[instantiateItem]position:" + position);
            // A null ImageUrl, or one with neither a usable original nor a normal URL, yields null
            // instead of a page.
            ImageUrl imageUrl = getCurrentImage(position);
            ImageView imageview = null;
            if (imageUrl == null) {
                return null;
            }
            String thumbnailUrl = imageUrl.getThumbnailUrl();
            String orgUrl = imageUrl.getOrignalUrl();
            // The original is shown only when it is already local. Otherwise the page starts from
            // the normal URL, and the user can fetch the original through the load-original
            // button.
            if (!isOriginalImageFileExist(imageUrl)) {
                orgUrl = imageUrl.getNormalUrl();
            }
            if (orgUrl == null || "".equals(orgUrl)) {
                return null;
            }
            imageview = (ImageView) LayoutInflater.from(ImageDetailsActivity.this).inflate(R.layout.mx_zoom_image_layout, null);

            if (thumbnailUrl != null && !"".equals(thumbnailUrl)) {
                if (thumbnailUrl.startsWith("file://")) {
                    try {
                        Bitmap bitMap = loader.loadImageSync(thumbnailUrl);
                        imageview.setImageBitmap(bitMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!thumbnailUrl.startsWith("http")) {
                        thumbnailUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + thumbnailUrl;
                    }
                    File f = loader.getDiskCache().get(thumbnailUrl);
                    if (f != null && f.exists()) {
                        try {
                            Bitmap bitMap = loader.loadImageSync("file://" + f.getAbsolutePath());
                            imageview.setImageBitmap(bitMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            String downloadUrl = orgUrl;
            if (!orgUrl.startsWith("file://") && !orgUrl.startsWith("http")) {
                downloadUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + orgUrl;
            }
            final String uri = downloadUrl;
            final ImageView image = imageview;
            File orgFile = loader.getDiskCache().get(downloadUrl);
            if (orgFile != null) {
                if (orgFile.exists() || downloadUrl.startsWith("file://")) {
                    loader.displayImage(uri, imageview, Constant.DEFAULT_IMAGE_OPTIONS, new ImageLoadingListener() {

                        @Override public void onLoadingStarted(String arg0, View arg1) {
                            firstloading.setVisibility(View.VISIBLE);
                        }

                        @Override public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                            firstloading.setVisibility(View.GONE);
                        }

                        @Override public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                            loadedImage = true;
                            PhotoViewAttacher attacher = new PhotoViewAttacher(image);
                            attacher.setOnViewClickListener(ImageDetailsActivity.this);
                            attacher.setOnLongClickListener(mLongClickListener);
                            firstloading.setVisibility(View.GONE);
                        }

                        @Override public void onLoadingCancelled(String arg0, View arg1) {
                            firstloading.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // Download into the disk cache location, then display from there
                    String fileName = orgFile.getAbsolutePath();
                    // Splits the cache path so the download lands where the loader looks, so
                    // "/a/b/c" gives directory "/a/b/" and name "c".
                    String filePath = fileName.substring(0, fileName.lastIndexOf(File.separator) + 1);
                    fileName = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
                    dlManager.startDownload(downloadUrl, fileName, filePath, false, new DownloadTaskListener() {
                        @Override public void updateProcess(DownloadTask task) {
                            Log.i(TAG, "[updateProcess]:" + task.getDownloadPercent());
                        }

                        // The task is registered with the manager when the download starts, and
                        // every end state, whether finished, failed or cancelled, removes it
                        // again.
                        @Override public void preDownload(DownloadTask task) {
                            Log.i(TAG, "[preDownload]" + task.getDownloadPercent());
                            firstloading.setVisibility(View.VISIBLE);
                            dlManager.addTask(task);
                        }

                        @Override public void finishDownload(DownloadTask task) {
                            Log.i(TAG, "[finishDownload]" + task.getDownloadPercent());
                            // Displaying by the same URI now reads the freshly downloaded cache
                            // file.
                            loader.displayImage(uri, image, Constant.DEFAULT_IMAGE_OPTIONS, new ImageLoadingListener() {

                                @Override public void onLoadingStarted(String arg0, View arg1) {
                                }

                                @Override public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                                    firstloading.setVisibility(View.GONE);
                                }

                                @Override public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                                    loadedImage = true;
                                    PhotoViewAttacher attacher = new PhotoViewAttacher(image);
                                    attacher.setOnViewClickListener(ImageDetailsActivity.this);
                                    attacher.setOnLongClickListener(mLongClickListener);
                                    firstloading.setVisibility(View.GONE);
                                }

                                @Override public void onLoadingCancelled(String arg0, View arg1) {
                                    firstloading.setVisibility(View.GONE);
                                }
                            });
                            dlManager.removeTask(task);
                        }

                        @Override public void errorDownload(DownloadTask task, MXError error) {
                            Log.i(TAG, "[errorDownload]" + task.getDownloadPercent());
                            dlManager.removeTask(task);
                        }

                        @Override public void cancelDownload(DownloadTask task) {
                            Log.i(TAG, "[cancelDownload]" + task.getDownloadPercent());
                            dlManager.removeTask(task);
                        }
                    });

                }
            } else {
                loader.displayImage(uri, imageview, Constant.DEFAULT_IMAGE_OPTIONS, new ImageLoadingListener() {

                    @Override public void onLoadingStarted(String arg0, View arg1) {
                        firstloading.setVisibility(View.VISIBLE);
                    }

                    @Override public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        firstloading.setVisibility(View.GONE);
                    }

                    @Override public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                        loadedImage = true;
                        PhotoViewAttacher attacher = new PhotoViewAttacher(image);
                        attacher.setOnViewClickListener(ImageDetailsActivity.this);
                        attacher.setOnLongClickListener(mLongClickListener);
                        firstloading.setVisibility(View.GONE);
                    }

                    @Override public void onLoadingCancelled(String arg0, View arg1) {
                        firstloading.setVisibility(View.GONE);
                    }
                });

            }
            // This tag must match the lookup in the load-original handler in onPageSelected.
            if (imageUrl.getMessage_id() != -1) {
                imageview.setTag(imageUrl.getMessage_id());
            } else {
                imageview.setTag(imageUrl);
            }
            // The view itself is the page key, which is why isViewFromObject compares by identity.
            container.addView(imageview);
            return imageview;
        }

        @Override public int getCount() {
            return getImagesCount();
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * The album save button shows only when the chat manager allows file downloads and the
     * configuration allows saving.
     */
    public boolean save2AlbumEnable() {
        return MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled() && isSaveEnable;
    }


    /**
     * Saving to the cloud disk needs both the cloud-disk option and a non-zero file id for the
     * current page.
     */
    public boolean save2PanEnable() {
        return WBSysUtils.isDisplaySaveToCloudDiskOption(this) && mFileId != 0;
    }

    /**
     * Always false here. A subclass returning true stops the save handler from offering the
     * cloud-disk dialog.
     */
    protected boolean isSecretResource() {
        return false;
    }
}
