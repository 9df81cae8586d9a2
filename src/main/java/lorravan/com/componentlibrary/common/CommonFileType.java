/*
 * Maps file extensions, written without the dot, to a MIME type through a fixed table and to a
 * drawable resource through a map that is built on first use. MIME_MapTable is a plain array of
 * {extension, type} rows that callers must scan. MIME_icon_MapTable_Instance fills iconMap through
 * put on its first call and returns that same map on every later call. The two lists differ: wps,
 * et, dps and 7z have an icon but no MIME row.
 */
package lorravan.com.componentlibrary.common;

import lorravan.com.componentlibrary.R;

import java.util.HashMap;

/**
 * File types by extension (without the dot): the MIME type to open a file with, and the icon that
 * shows its kind.
 */
public class CommonFileType {

    /**
     * Each row is {extension, MIME type}, and every extension is lowercase. The same type can
     * appear on more than one row, as htm and html both do.
     */
    public static final String[][] MIME_MapTable = {
            {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"pdf", "application/pdf"},
            {"txt", "text/plain"},
            {"htm", "text/html"},
            {"html", "text/html"},
            {"xml", "text/xml"},
            {"jpg", "image/jpeg"},
            {"jpeg", "image/jpeg"},
            {"png", "image/png"},
            {"gif", "image/gif"},
            {"bmp", "image/bmp"},
            {"mp3", "audio/x-mpeg"},
            {"amr", "audio/amr"},
            {"wav", "audio/x-wav"},
            {"m4a", "audio/mp4a-latm"},
            {"mp4", "video/mp4"},
            {"3gp", "video/3gpp"},
            {"avi", "video/x-msvideo"},
            {"mov", "video/quicktime"},
            {"zip", "application/x-zip-compressed"},
            {"rar", "application/x-rar-compressed"},
            {"apk", "application/vnd.android.package-archive"},
    };

    /**
     * Null until the first call to MIME_icon_MapTable_Instance, which is the only place that fills
     * it.
     */
    private static HashMap<String, Integer> iconMap;

    /** Extension → icon of its kind; extensions not listed have no icon here. */
    public static synchronized HashMap<String, Integer> MIME_icon_MapTable_Instance() {
        // The method is synchronized so that two threads can't both build the map. Once it is
        // built, get on an extension that isn't listed, such as "exe", returns null.
        if (iconMap == null) {
            iconMap = new HashMap<>();
            put(R.drawable.file_type_word, "doc", "docx", "wps");
            put(R.drawable.file_type_excel, "xls", "xlsx", "et");
            put(R.drawable.file_type_ppt, "ppt", "pptx", "dps");
            put(R.drawable.file_type_pdf, "pdf");
            put(R.drawable.file_type_text, "txt", "htm", "html", "xml");
            put(R.drawable.file_type_image, "jpg", "jpeg", "png", "gif", "bmp");
            put(R.drawable.file_type_audio, "mp3", "amr", "wav", "m4a");
            put(R.drawable.file_type_video, "mp4", "3gp", "avi", "mov");
            put(R.drawable.file_type_zip, "zip", "rar", "7z");
        }
        return iconMap;
    }

    /**
     * Writes straight into iconMap, so it works only after iconMap has been created. If an
     * extension is passed twice, the later icon replaces the earlier one.
     */
    private static void put(int icon, String... extensions) {
        for (String extension : extensions) {
            iconMap.put(extension, icon);
        }
    }
}
