/*
 * Both openFile and openApk end in view, which turns the file into a content URI under the
 * authority "<package>.fileProvider", grants read access and starts a VIEW intent; only the MIME
 * type they pass differs.
 */
package lorravan.com.componentlibrary.unit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens downloaded files in the apps that can show them, through the app's file provider.
 */
public class AppIntentUtil {

    public static void openFile(Context context, String path) {
        File file = new File(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        view(context, file, type == null ? "*/*" : type);
    }

    public static void openApk(Context context, File apk) {
        view(context, apk, "application/vnd.android.package-archive");
    }

    private static void view(Context context, File file, String type) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        // NEW_TASK lets a context that is not an activity start the viewer, and the read grant
        // lets it open a content URI it could not otherwise access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
