package lorravan.com.componentlibrary.common;

import android.os.Environment;

import java.io.File;

/**
 * Build switches and the folders on external storage where the app keeps its files.
 */
public class CommonSettings {

    /** Debug build: shows a debug notice, raw error texts and logs. */
    public static final boolean DEBUG = false;

    public static final String extRootFolder = Environment.getExternalStorageDirectory().getPath();

    /** The app's own folder; deleting it on logout removes everything below. */
    public static final String DEFAULT_FOLDER = extRootFolder + File.separator + "lorravan";

    public static final String DEFAULT_CACHE_FOLDER = DEFAULT_FOLDER + File.separator + "cache";

    public static final String DEFAULT_CACHE_IMAGE_FOLDER = DEFAULT_CACHE_FOLDER + File.separator + "image";

    /** Downloaded document texts. */
    public static final String DEFAULT_DOCFILE_CACHE_FOLDER = DEFAULT_CACHE_FOLDER + File.separator + "docfile";

    /** Downloaded files of the document centre. */
    public static final String DEFAULT_DOCUMENT_CACHE_FOLDER = DEFAULT_CACHE_FOLDER + File.separator + "document";

    /** Downloaded attachments of workflow documents. */
    public static final String DEFAULT_ATTACHMENT_CACHE_FOLDER = DEFAULT_CACHE_FOLDER + File.separator + "attachment";
}
