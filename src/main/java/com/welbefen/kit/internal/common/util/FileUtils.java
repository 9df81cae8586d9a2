/*
 * Gathers static file helpers that share no state. Content-type text is lowercased and mapped to
 * catalogs, drawable icons and type checks. Copy, delete and size helpers recurse through folders.
 * Every byte copy runs through the private write loop, and the zip helpers call each other.
 * installAppPackage chains these steps in a fixed order to replace an installed web app.
 */
package com.welbefen.kit.internal.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.im.util.ConversationCacheUtil;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * File helpers of the kit: content types and catalogs, icons, sizes, copying, deleting and zips.
 */
public class FileUtils {

    /**
     * Binary units, e.g. 1536 gives "1.5 KB".
     */
    public static String bytesToHuman(long size) {
        // Sizes beyond TB stay in TB: 2^50 bytes gives "1024 TB", and a negative size skips the
        // loop and prints as bytes.
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        // Divides until the value drops under 1024. For 1536: 1536 ≥ 1024, so the value becomes
        // 1.5 with unit KB, and the loop stops.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // "#.##" drops trailing zeros, so 1048576 gives "1 MB". 1500000 gives 1.4305 after two
        // divisions, shown as "1.43 MB".
        return new DecimalFormat("#.##").format(value) + " " + units[unit];
    }

    /**
     * Short form for labels, one decimal and no space, e.g. 1572864 gives "1.5M".
     */
    public static String bytesToHuman2(long size) {
        String[] units = {"B", "K", "M", "G", "T"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // For 1572864: 1572864/1024 = 1536, then /1024 = 1.5, giving "1.5M". 1023 stays "1023B".
        return new DecimalFormat("#.#").format(value) + units[unit];
    }

    public static void copyFile(File source, File target) throws IOException {
        // Missing parent folders are created first, because FileOutputStream in write fails when
        // the folder does not exist.
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The source stream is closed in finally even when write throws. In that case the target
        // may be left partly written.
        InputStream in = new FileInputStream(source);
        try {
            write(target, in);
        } finally {
            in.close();
        }
    }

    /**
     * Copies a file, or a folder with everything in it.
     */
    public static void copyFileOrDir(File source, File target) throws IOException {
        if (source.isDirectory()) {
            // The target folder is made before its children are copied, so an empty source folder
            // still produces an empty target folder.
            target.mkdirs();
            File[] children = source.listFiles();
            // listFiles gives null when the folder can't be read; such a folder is copied as an
            // empty one.
            if (children != null) {
                for (File child : children) {
                    copyFileOrDir(child, new File(target, child.getName()));
                }
            }
        } else {
            copyFile(source, target);
        }
    }

    public static void deleteFileOrDirectory(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return;
        }
        // File.delete only removes empty folders, so the content goes first.
        if (fileOrDirectory.isDirectory()) {
            deleteSubFileOrDirectory(fileOrDirectory, false);
        }
        // The result of delete is ignored, so a file that can't be removed stays there silently.
        fileOrDirectory.delete();
    }

    /**
     * Empties a folder; with keepSubFolders the folders stay and only files go.
     */
    public static void deleteSubFileOrDirectory(File directory, boolean keepSubFolders) {
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Depth-first: a sub folder is emptied before its own delete, which would fail
                // while anything is left inside it.
                deleteSubFileOrDirectory(child, keepSubFolders);
                if (!keepSubFolders) {
                    child.delete();
                }
            } else {
                child.delete();
            }
        }
    }

    /**
     * Deletes the files of a folder and of its sub folders; the folders stay.
     */
    public static void deleteFloderFile(File folder) {
        // Passing true keeps the whole folder tree and removes only the files.
        deleteSubFileOrDirectory(folder, true);
    }

    /**
     * Size in bytes of a file or of everything in a folder.
     */
    public static double getFloderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        // A double accumulates the sum of file lengths from the recursion; a missing path counts
        // as 0.
        double size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFloderSize(child);
            }
        }
        return size;
    }

    /**
     * Size of the cached voice messages.
     */
    public static double getAudioFileSize(Context context) {
        // Measures the voice-message cache folder returned by ConversationCacheUtil.
        return getFloderSize(new File(ConversationCacheUtil.getConversationVoiceTemp()));
    }

    public static void deleteAudioFiles(Context context) {
        deleteFloderFile(new File(ConversationCacheUtil.getConversationVoiceTemp()));
    }

    /**
     * The last path segment, without a query: ".../files/123?x=1" gives "123".
     */
    public static String getFileNameByUrl(String url) {
        if (url == null) {
            return null;
        }
        // Cutting at '?' first keeps a '/' inside the query from being taken as the last
        // separator.
        int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        // With no '/', lastIndexOf gives -1, so the whole string is returned: "a.txt?v=2" gives
        // "a.txt".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static String getExtension(String name) {
        // A name without a dot, or null, has extension "".
        if (name == null || name.lastIndexOf('.') < 0) {
            return "";
        }
        // Takes only the part after the last dot and lowercases it with a fixed locale, so
        // "Report.TAR.GZ" gives "gz" on any device.
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * The MIME type of a file name by its extension, "application/octet-stream" when unknown.
     */
    public static String guessContentTypeFromName(String fileName) {
        String ext = getExtension(fileName);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // When the platform table has no entry for amr, voice files still get "audio/amr".
        if (type == null && "amr".equals(ext)) {
            type = "audio/amr";
        }
        return type == null ? "application/octet-stream" : type;
    }

    /**
     * The catalog of a content type: "image", "video", "audio", "doc" or "other".
     */
    public static String getCatalogFromContentType(String contentType) {
        if (TextUtils.isEmpty(contentType)) {
            return "other";
        }
        String type = contentType.toLowerCase(Locale.ENGLISH);
        // Prefixes are tested before substrings. "application/vnd.ms-excel" falls to the doc
        // branch through "excel", while "application/zip" ends as "other".
        if (type.startsWith("image/")) {
            return "image";
        } else if (type.startsWith("video/")) {
            return "video";
        } else if (type.startsWith("audio/")) {
            return "audio";
        } else if (type.startsWith("text/") || type.contains("pdf") || type.contains("word")
                || type.contains("excel") || type.contains("spreadsheet") || type.contains("powerpoint")
                || type.contains("presentation") || type.contains("opendocument")) {
            return "doc";
        }
        return "other";
    }

    /**
     * The server path of the default thumbnail of a content type's catalog.
     */
    public static String getDefaultThumbnailFromContentType(String contentType) {
        // For example, "image/png" gives "/images/thumbnails/image.png", and null gives
        // "/images/thumbnails/other.png".
        return "/images/thumbnails/" + getCatalogFromContentType(contentType) + ".png";
    }

    public static int getFileIconByContentType(String contentType) {
        // Null is treated as "", which reaches the default attachment icon.
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ENGLISH);
        if (type.startsWith("image/")) {
            return R.drawable.mx_file_image_90x90;
        } else if (type.startsWith("video/")) {
            return R.drawable.mx_file_video_90x90;
        } else if (type.startsWith("audio/")) {
            return R.drawable.mx_file_audio_90x90;
        } else if (type.contains("pdf")) {
            return R.drawable.mx_file_pdf_90x90;
        } else if (type.contains("word")) {
            return R.drawable.mx_file_doc_90x90;
        } else if (type.contains("excel") || type.contains("spreadsheet")) {
            return R.drawable.mx_file_xls_90x90;
        } else if (type.contains("powerpoint") || type.contains("presentation")) {
            return R.drawable.mx_file_ppt_90x90;
        } else if (type.startsWith("text/")) {
            return R.drawable.mx_file_txt_90x90;
        } else if (type.contains("zip") || type.contains("rar") || type.contains("compressed")) {
            return R.drawable.mx_file_zip_90x90;
        }
        return R.drawable.mx_file_attach_90x90;
    }

    /**
     * The icon of a cloud-drive entry by the "icon" name the server gives it ("folder", "image",
     * "doc", "xls", "ppt", "pdf", "txt", "zip", "video", "audio").
     */
    public static int getFileIconByServerType(String icon) {
        String type = icon == null ? "" : icon.toLowerCase(Locale.ENGLISH);
        // Folders are checked first. Later tests match substrings, so "docx" hits the doc branch
        // and "xlsx" the xls branch.
        if (type.contains("folder") || type.contains("dir")) {
            return R.drawable.mx_file_folder_90x90;
        } else if (type.contains("image")) {
            return R.drawable.mx_file_image_90x90;
        } else if (type.contains("video")) {
            return R.drawable.mx_file_video_90x90;
        } else if (type.contains("audio")) {
            return R.drawable.mx_file_audio_90x90;
        } else if (type.contains("pdf")) {
            return R.drawable.mx_file_pdf_90x90;
        } else if (type.contains("doc") || type.contains("word")) {
            return R.drawable.mx_file_doc_90x90;
        } else if (type.contains("xls") || type.contains("excel")) {
            return R.drawable.mx_file_xls_90x90;
        } else if (type.contains("ppt")) {
            return R.drawable.mx_file_ppt_90x90;
        } else if (type.contains("txt") || type.contains("text")) {
            return R.drawable.mx_file_txt_90x90;
        } else if (type.contains("zip") || type.contains("rar")) {
            return R.drawable.mx_file_zip_90x90;
        }
        return R.drawable.mx_file_attach_90x90;
    }

    public static boolean isPicture(String contentType) {
        return contentType != null && contentType.toLowerCase(Locale.ENGLISH).startsWith("image/");
    }

    public static boolean isVideo(String contentType) {
        return contentType != null && contentType.toLowerCase(Locale.ENGLISH).startsWith("video/");
    }

    public static boolean isAudio(String contentType) {
        return contentType != null && contentType.toLowerCase(Locale.ENGLISH).startsWith("audio/");
    }

    private static boolean isType(String filePath, String contentType, String[] extensions, String[] types) {
        // An exact match on the lowercased extension wins first: "A.DOCX" is Word whatever the
        // content type is.
        String ext = getExtension(filePath);
        for (String e : extensions) {
            if (e.equals(ext)) {
                return true;
            }
        }
        // Without an extension match, the lowercased content type is searched for each fragment,
        // so isPDF(null, "application/pdf") is true.
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ENGLISH);
        for (String t : types) {
            if (type.contains(t)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMsWord(String filePath, String contentType) {
        return isType(filePath, contentType, new String[]{"doc", "docx"}, new String[]{"msword", "wordprocessingml"});
    }

    public static boolean isMsExcel(String filePath, String contentType) {
        return isType(filePath, contentType, new String[]{"xls", "xlsx"}, new String[]{"ms-excel", "spreadsheetml"});
    }

    public static boolean isMsPPT(String filePath, String contentType) {
        return isType(filePath, contentType, new String[]{"ppt", "pptx"}, new String[]{"ms-powerpoint", "presentationml"});
    }

    public static boolean isPDF(String filePath, String contentType) {
        return isType(filePath, contentType, new String[]{"pdf"}, new String[]{"pdf"});
    }

    public static boolean isTxt(String filePath, String contentType) {
        return isType(filePath, contentType, new String[]{"txt"}, new String[]{"text/plain"});
    }

    /**
     * Writes the stream into the file, replacing it; a failure is only logged. The stream is left
     * open.
     */
    public static void writeToLocalFile(File file, InputStream in) {
        try {
            // Used where the caller cannot take an IOException; the caller still owns and closes
            // the stream.
            write(file, in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void write(File file, InputStream in) throws IOException {
        // FileOutputStream truncates an existing file. Only the output is closed here, and the
        // input stays open for the caller.
        OutputStream out = new FileOutputStream(file);
        try {
            // Copies in 8 KB chunks until read returns -1, so memory stays fixed for any size.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Unpacks a zip file into a folder.
     */
    public static void unzipFile(String zipPath, String targetPath) throws IOException {
        File target = new File(targetPath);
        // The separator is appended so that a sibling such as "app2" does not pass the prefix test
        // for the target "app".
        String targetRoot = target.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(target, entry.getName());
                // An entry such as "../x" resolves outside the target and aborts the unpack with
                // an IOException; entries written before it remain.
                if (!file.getCanonicalPath().startsWith(targetRoot)) {
                    throw new IOException("Zip entry outside the target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parents are created for every file, because an archive may list a file
                    // before its folder entry or without one.
                    file.getParentFile().mkdirs();
                    // ZipInputStream returns -1 at the end of the current entry, so write copies
                    // one entry and leaves the stream open for getNextEntry.
                    write(file, in);
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Packs a file, or a folder with everything in it, into a zip file.
     */
    public static void zip(String sourcePath, String zipPath) throws IOException {
        File source = new File(sourcePath);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            // Entry names are rooted at the source's own name: zipping "/a/b" yields entries like
            // "b/x.txt".
            addToZip(out, source, source.getName());
        } finally {
            out.close();
        }
    }

    private static void addToZip(ZipOutputStream out, File file, String name) throws IOException {
        // Folders add no entry of their own, so an empty folder does not appear in the zip.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        // putNextEntry must come before the bytes and closeEntry after them, or the content would
        // land in the wrong entry.
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    /**
     * Installs a downloaded web-app package: unpacks it in place of the app's folder and keeps the
     * package there as "<versionCode>.zip", the base of the next incremental upgrade.
     */
    public static void installAppPackage(String zipPath, String tempPath, String appId, int versionCode)
            throws IOException {
        // Any leftover unzip folder is cleared first, so files from an earlier run can't mix in.
        File unpacked = new File(tempPath, "unzip");
        deleteFileOrDirectory(unpacked);
        // Unpacking comes before the old app folder is deleted, so a bad archive throws while the
        // installed app is still intact.
        unzipFile(zipPath, unpacked.getAbsolutePath());
        File appFolder = new File(AppcenterUtils.getWebAppInstallRoot() + appId);
        deleteFileOrDirectory(appFolder);
        copyFileOrDir(unpacked, appFolder);
        // The package is copied before the temp folder is deleted, so it survives even when it
        // lies under tempPath; version 12 is stored as "12.zip".
        copyFile(new File(zipPath), new File(AppcenterUtils.getAppPath(appId), versionCode + ".zip"));
        deleteFileOrDirectory(new File(tempPath));
    }
}
