/*
 * Provides the directories used to cache conversation voice, video, video thumbnail and image
 * files, and resolves and displays image-message thumbnails. Voice paths depend on the context set
 * by init. The other directories sit under the kit's cache root and are created on demand.
 * showImageMessageView takes the URL from getImageMessageCacheUrl and sizes the ImageView and its
 * sibling progress view to fit a fixed square. It shows a local file synchronously, or otherwise
 * loads through ImageLoader and afterwards writes the bitmap to the local path named by the
 * thumbnail URL.
 */
package com.welbefen.kit.internal.im.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;

public class ConversationCacheUtil {
    /**
     * Set by init. Until then it is null and getConversationVoiceTemp returns null.
     */
    private static Context mContext = null;

    public static void init(Context context) {
        mContext = context;
    }

    public static String getConversationVoiceTemp() {
        String result = null;
        if (mContext != null) {
            // getDir returns the app-private "voice" directory, creating it if needed.
            result = mContext.getDir("voice", Context.MODE_PRIVATE).getAbsolutePath();
        }
        return result;
    }

    public static boolean reNameVoiceFile(String fileName, String newFileName) {
        // Both names resolve inside the voice directory. If init has not run, the parent is null
        // and the names resolve relative to the working directory. The result is renameTo's, so
        // false on failure.
        File oldfile = new File(getConversationVoiceTemp(), fileName);
        File newfile = new File(getConversationVoiceTemp(), newFileName);
        return oldfile.renameTo(newfile);
    }

    public static String getConversationVideoTemp() {
        // Each of these getters builds a folder under the cache root and creates it when missing,
        // ignoring whether mkdirs succeeded.
        File cacheDir = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "videoCache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }

    public static String getConversationVideoThumbailTemp() {
        File cacheDir = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "videoThumbail");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }

    public static String getConversationPictureTemp() {
        File cacheDir = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "imageCache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }


    public static String getImageMessageCacheUrl(final ConversationMessage message) {
        String imageUrl;
        imageUrl = message.getThumbnail_url();
        File file = null;
        String rootPath = null;
        if (imageUrl.startsWith("file://")) {
            rootPath = Uri.decode(imageUrl).substring(7);
            file = new File(rootPath);
        }
        if (file == null) {
            imageUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + message.getThumbnail_url();
        } else if (file.exists() && file.length() > 0) {
            imageUrl = message.getThumbnail_url();
        } else {
            if (message.getMessageMode().equals(ConversationMessage.Mode.RECEIVE_IMAGE) || message.getMessageMode() == ConversationMessage.Mode.RECEIVE_VIDEO) {
                String url = message.getOpen_preview_url();
                imageUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + url.substring(0, url.lastIndexOf("/"));
            } else {
                String previewUrl = message.getDownload_url();
                if (previewUrl != null && !previewUrl.equals("")) {
                    // the path segment before the file name is used as the entity id
                    String tmpUrl = previewUrl.substring(0, previewUrl.lastIndexOf("/"));
                    String entityId = tmpUrl.substring(tmpUrl.lastIndexOf("/") + 1, tmpUrl.length());
                    imageUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + File.separator + "uploaded_file_versions" + File.separator + entityId + File.separator + "thumbnail";
                } else {
                    Log.e("ConversationCacheUtil", "previewUrl = " + previewUrl);
                }
            }
        }
        return imageUrl;
    }

    //图片加载完毕之后会生成一个缓存文件，以文件url为名
    public static void showImageMessageView(Context context, final ConversationMessage message, final ImageView image_content, final SimpleImageLoadingListener listener) {
        // The image's parent must be a FrameLayout whose child at index 1 is the progress
        // ImageView, because both get the same computed size.
        String imageUrl = getImageMessageCacheUrl(message);
        File file = null;
        String rootPath = null;
        Bitmap bitmap = null;
        if (imageUrl.startsWith("file://")) {
            rootPath = Uri.decode(imageUrl).substring(7);
            file = new File(rootPath);
        }
        if (file != null && file.exists()) {
            bitmap = ImageLoader.getInstance().loadImageSync(imageUrl);
            int[] size = getImageSizeByDefault(bitmap, context.getResources().getDimensionPixelSize(R.dimen.mx_conversation_message_pic_size));//取得显示出来的图片大小
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size[0], size[1]);
            image_content.setLayoutParams(lp);//把原始ImageView的大小设置成图片大小
            ImageView progressView = (ImageView) ((FrameLayout) image_content.getParent()).getChildAt(1);
            progressView.setLayoutParams(lp);
        }

        // bitmap stays null when the URL is remote, the file is missing or decoding failed, and
        // then the image loads asynchronously.
        if (bitmap != null && (bitmap.isRecycled() == false)) {
            image_content.setImageBitmap(bitmap);
            image_content.setVisibility(View.VISIBLE);
        } else {
            image_content.setBackgroundResource(R.drawable.mx_transparent);
            ImageLoader.getInstance().displayImage(imageUrl, image_content, Constant.CONVERSATION_IMAGE_OPTION, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // After loading, the view is resized and the caller's listener, if any, is
                    // notified. The bitmap is then written to the local cache path so the next
                    // display can use the file.
                    int[] size = ConversationCacheUtil.getImageSizeByDefault(loadedImage, view.getContext().getResources().getDimensionPixelSize(R.dimen.mx_conversation_message_pic_size));
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size[0], size[1]);
                    view.setLayoutParams(lp);
                    ImageView progressView = (ImageView) ((FrameLayout) view.getParent()).getChildAt(1);
                    progressView.setLayoutParams(lp);
                    if (listener != null) {
                        listener.onLoadingComplete(imageUri, view, loadedImage);
                    }
                    ConversationCacheUtil.createImageMessageCacheFile(message, loadedImage, ConversationCacheUtil.getConversationPictureTemp());
                }
            });
        }

    }

    /**
     * Scales the bitmap so its longer side equals icon_size, keeping the aspect ratio. Example:
     * 400x200 with icon_size 120 gives scale 0.3 and 120x60. A null bitmap divides by zero and
     * yields NaN sizes that cast to 0x0.
     */
    private static int[] getImageSizeByDefault(Bitmap loadedImage, int icon_size) {
        int height = 0;
        int width = 0;
        if (loadedImage != null) {
            width = loadedImage.getWidth();
            height = loadedImage.getHeight();
        }
        //原始值
        float oldValue = 0;
        float newValue = icon_size;
        if (width >= height) {
            oldValue = width;
        } else {
            oldValue = height;
        }
        float scale = newValue / oldValue;
        int new_w = (int) (width * scale);
        int new_h = (int) (height * scale);
        return new int[]{new_w, new_h};
    }

    public static void createImageMessageCacheFile(ConversationMessage message, Bitmap loadedImage, String rootPath) {
        File rootFile = new File(rootPath);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        String path = message.getThumbnail_url();
        if (!path.startsWith("file://")) {
            return;
        }
        String file_name = Uri.decode(path).substring(7);
        java.io.File myCaptureFile = new java.io.File(file_name);
        if (!myCaptureFile.exists()) {
            try {
                myCaptureFile.createNewFile();
                java.io.FileOutputStream out = new java.io.FileOutputStream(myCaptureFile);
                loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (java.io.FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
