package com.welbefen.kit.mail.k9.mail.internet;

import android.webkit.MimeTypeMap;

import com.welbefen.kit.internal.common.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * MIME header helpers.
 */
public class MimeUtility {
    private static final String DEFAULT_ATTACHMENT_MIME_TYPE = "application/octet-stream";

    /**
     * Bytes written so far by the running copyBody, read by the download progress bars.
     */
    private static volatile int sFilledBytes;

    /**
     * Joins folded header lines and decodes RFC 2047 words, e.g. "=?UTF-8?B?5pel5oql?=" gives
     * "日报". Null gives null.
     */
    public static String unfoldAndDecode(String s) {
        if (s == null) {
            return null;
        }
        String unfolded = s.replaceAll("\r?\n(?=[ \t])", "");
        try {
            return javax.mail.internet.MimeUtility.decodeText(unfolded);
        } catch (UnsupportedEncodingException e) {
            return unfolded;
        }
    }

    /**
     * A parameter of a header value such as "attachment; filename=\"a.pdf\"; size=120". A null
     * name gives the value before the first ';' ("attachment"). Names match ignoring case; an
     * absent parameter or a null header gives null.
     */
    public static String getHeaderParameter(String header, String name) {
        if (header == null) {
            return null;
        }
        String[] parts = header.split(";");
        if (name == null) {
            return parts[0].trim();
        }
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i].trim();
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String value = part.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    /**
     * The given type, or for a missing or generic one the type that the file name's extension
     * gives.
     */
    public static String getMimeTypeForViewing(String mimeType, String name) {
        if (mimeType == null || DEFAULT_ATTACHMENT_MIME_TYPE.equalsIgnoreCase(mimeType)) {
            return getMimeTypeByExtension(name);
        }
        return mimeType;
    }

    /**
     * "application/octet-stream" when the extension is unknown.
     */
    public static String getMimeTypeByExtension(String filename) {
        return filename == null ? DEFAULT_ATTACHMENT_MIME_TYPE : FileUtils.guessContentTypeFromName(filename);
    }

    /**
     * The file extension of a type (parameters ignored), e.g. "image/png; name=x" gives "png";
     * null when unknown.
     */
    public static String getExtensionByMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        String type = getHeaderParameter(mimeType, null).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
    }

    public static int getFilledBytes() {
        return sFilledBytes;
    }

    /**
     * Copies a decoded body, counting the bytes for getFilledBytes.
     */
    public static int copyBody(InputStream in, OutputStream out) throws IOException {
        sFilledBytes = 0;
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            sFilledBytes += n;
        }
        return sFilledBytes;
    }
}
