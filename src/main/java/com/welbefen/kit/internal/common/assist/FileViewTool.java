/*
 * Opens local files in another app's activity, choosing the handler from a category, a file type
 * or a MIME type. The public show and showMailAttachment entries send video to showVIDEO, audio to
 * showAUDIO, images (string-category entry only) to ImageDetailsActivity and everything else to
 * showAttachmentFile. On Android N and later, file paths become FileProvider content URIs with a
 * read grant; earlier versions pass file URIs. The video and audio paths start activities with the
 * constructor's context, while the other paths use the context passed to each call.
 */
package com.welbefen.kit.internal.common.assist;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.io.File;
import java.util.ArrayList;

public class FileViewTool {
    /**
     * Used only by showVIDEO and showAUDIO; the other paths take a context argument.
     */
    private Context context;

    public FileViewTool(Context context) {
        this.context = context;
    }

    /**
     * Dispatches on the exact strings "video", "audio" and "image"; any other category, null
     * included, is opened as a generic attachment.
     */
    public void show(String filePath, String catagory, String content_type, int id, String id_name, Context context) {
        Log.d("FileViewTool", "filePath=" + filePath);
        if ("video".equals(catagory)) {
            showVIDEO(filePath, content_type);
        } else if ("audio".equals(catagory)) {
            showAUDIO(filePath, content_type);
        } else if ("image".equals(catagory)) {
            showImageDetail(context, filePath, id);
        } else {
            showAttachmentFile(filePath, content_type, context);
        }
    }

    private void showImageDetail(Context fm, String imagePath, int id) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        if (!imagePath.startsWith("file://") && !imagePath.startsWith("http")) {
            imagePath = "file://" + imagePath;
        }
        // The single path fills all three image sizes, so the viewer opens one image at position
        // 0.
        ArrayList<ImageUrl> imageUrls = new ArrayList<>();
        ImageUrl imageUrl = new ImageUrl();
        imageUrl.setThumbnailUrl(imagePath);
        imageUrl.setOrignalUrl(imagePath);
        imageUrl.setNormalUrl(imagePath);

        imageUrls.add(imageUrl);
        Intent intent = new Intent(fm, ImageDetailsActivity.class);

        // NEW_TASK allows starting the viewer from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("image_position", 0);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("intent_key_to_image_details", true);
        fm.startActivity(intent);
    }

    public void show(String filePath, WBNormalMessageAttachmentPO attachement, Context context) {
        Log.d("FileViewTool", "filePath=" + filePath);
        // Only AUDIO and VIDEO get players; every other file type, images included, goes to
        // showAttachmentFile.
        switch (attachement.getFileType()) {
            case AUDIO:
                showAUDIO(filePath, attachement.getContent_type());
                break;
            case VIDEO:
                showVIDEO(filePath, attachement.getContent_type());
                break;
            default:
                showAttachmentFile(filePath, attachement.getContent_type(), context);
        }
    }

    /**
     * Opens the given URI as it is, with no FileProvider conversion; a missing viewer gives a
     * toast instead of an exception.
     */
    public void showMailAttachment(Uri uri, String contentType, Context context) {
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, contentType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            WBSysUtils.toast(context, context.getResources().getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
        }
    }

    public void showMailAttachment(File file, String contentType, Context context) {
        // Chooses the handler from the MIME type alone, not from the file name.
        if (FileUtils.isVideo(contentType)) {
            showVIDEO(file.getPath(), contentType);
        } else if (FileUtils.isAudio(contentType)) {
            showAUDIO(file.getPath(), contentType);
        } else {
            showAttachmentFile(file, contentType, context);
        }
    }

    public void show(String filePath, ConversationMessage attachement, Context fm) {
        Log.d("FileViewTool", "filePath=" + filePath);
        // The type guessed from the name only decides whether to play video. The attachment's own
        // content type is what the generic viewer receives, and audio also goes to that viewer.
        String content_type = FileUtils.guessContentTypeFromName(filePath);
        if (FileUtils.isVideo(content_type)) {
            showVIDEO(filePath, content_type);
        } else {
            showAttachmentFile(filePath, attachement.getContent_type(), fm);
        }
    }

    public void show(String filePath, FilePO file, Context push_topic_detail_fragment) {
        Log.d("FileViewTool", "filePath=" + filePath);
        showAttachmentFile(filePath, file.getContent_type(), push_topic_detail_fragment);
    }

    public void show(String filePath, String content_type, Context push_topic_detail_fragment) {
        Log.d("FileViewTool", "filePath=" + filePath);
        showAttachmentFile(filePath, content_type, push_topic_detail_fragment);
    }

    @SuppressLint("InlinedApi")
    private void showVIDEO(String filePath, String content_type) {
        Log.e("FileViewTool", "[showVIDEO]");
        Intent it = new Intent(android.content.Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri resultUri;
        // From Android N a file URI given to another app throws, so a FileProvider URI with a read
        // grant is used; getUriForFile throws IllegalArgumentException for a path the provider
        // does not cover.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.e("FileViewTool", "[showVIDEO]Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
            // The host app uses the bare authority, embedding apps prefix it with their package name
            String authorities = "com.welbefen.client".equals(context.getPackageName()) ? "" : context.getPackageName() + ".";
            resultUri = FileProvider.getUriForFile(context, authorities + "fileProvider", new File(filePath));
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            resultUri = Uri.parse("file://" + filePath);
        }
        it.setDataAndType(resultUri, "video/*");
        context.startActivity(it);
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    private void showAUDIO(String filePath, String content_type) {
        Log.e("FileViewTool", "[showAUDIO]");
        Intent it = new Intent(android.content.Intent.ACTION_VIEW);

        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("oneshot", 0);
        it.putExtra("configchange", 0);

        Uri resultUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.e("FileViewTool", "[showAUDIO]Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
            String authorities = "com.welbefen.client".equals(context.getPackageName()) ? "" : context.getPackageName() + ".";
            resultUri = FileProvider.getUriForFile(context, authorities + "fileProvider", new File(filePath));
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            resultUri = Uri.fromFile(new File(filePath));
        }
        it.setDataAndType(resultUri, "audio/*");
        context.startActivity(it);
    }

    private void showAttachmentFile(String filePath, String content_type, Context context) {
        // Wraps the path in a File and delegates, so both overloads share one intent path.
        showAttachmentFile(new File(filePath), content_type, context);
    }

    private void showAttachmentFile(File file, String content_type, Context context) {
        Log.e("FileViewTool", "[showAttachmentFile]");
        // When the office library is present, text, Word, Excel, PowerPoint and PDF files go to
        // the mx.intent.action.VIEW action with the path in the FILE extra; each check is given
        // both the path and the MIME type.
        boolean isOfficeAppEnable = MXKit.getInstance().isOfficeLibraryExits();
        Log.e("FileViewTool", "[showAttachmentFile]isOfficeAppEnable:" + isOfficeAppEnable);
        String filePath = file.getPath();
        Log.e("FileViewTool", "[showAttachmentFile]filePath:" + filePath);
        Intent it = null;
        if (isOfficeAppEnable && (FileUtils.isTxt(filePath, content_type) || FileUtils.isMsWord(filePath, content_type) ||
                FileUtils.isMsExcel(filePath, content_type) || FileUtils.isMsPPT(filePath, content_type) ||
                FileUtils.isPDF(filePath, content_type))) {
            Log.e("FileViewTool", "[showAttachmentFile]append OfficeApp param");
            it = new Intent("mx.intent.action.VIEW");
            it.putExtra("FILE", filePath);
        } else {
            it = new Intent(android.content.Intent.ACTION_VIEW);
        }

        // Category, NEW_TASK and the data URI below are set on both intent kinds, so the office
        // viewer receives the URI as well as the FILE extra.
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri fileURI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.e("FileViewTool", "[showAttachmentFile]Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
            // Same authority rule as the media paths: bare "fileProvider" for the host package,
            // "<package>.fileProvider" otherwise.
            String authorities = "com.welbefen.client".equals(context.getPackageName()) ? "" : context.getPackageName() + ".";
            fileURI = FileProvider.getUriForFile(context, authorities + "fileProvider", file);
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileURI = Uri.fromFile(file);
        }
        Log.e("FileViewTool", "[showAttachmentFile]fileURI:" + fileURI.toString());
        it.setDataAndType(fileURI, content_type);

        // If no activity handles this action and type, a short toast appears instead of a crash.
        try {
            context.startActivity(it);
        } catch (ActivityNotFoundException e) {
            Log.e("FileViewTool", "[showAttachmentFile]ActivityNotFoundException!!");
            WBSysUtils.toast(context, context.getResources().getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
        }
    }
}
