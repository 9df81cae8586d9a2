package com.welbefen.kit.mail.k9.helper;

import android.database.Cursor;
import android.widget.TextView;

import java.io.File;
import java.util.regex.Pattern;

public class Utility {
    private static final Pattern DOMAIN = Pattern.compile("^[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*$");
    private static final Pattern REPLY_PREFIX = Pattern.compile("^\\s*((re|fwd?|aw|回复|转发)\\s*(\\[\\d+\\])?\\s*[:：]\\s*)+",
            Pattern.CASE_INSENSITIVE);

    /**
     * True when the field holds something other than blanks.
     */
    public static boolean requiredFieldValid(TextView view) {
        return view.getText() != null && view.getText().toString().trim().length() > 0;
    }

    /**
     * True when the field holds a host name or an IPv4 address, e.g. "imap.office.test".
     */
    public static boolean domainFieldValid(TextView view) {
        return view.getText() != null && DOMAIN.matcher(view.getText().toString().trim()).matches();
    }

    /**
     * Strips reply and forward prefixes: "Re: Fwd: 周报" gives "周报".
     */
    public static String stripSubject(String subject) {
        return REPLY_PREFIX.matcher(subject).replaceFirst("");
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Replaces the characters that file systems refuse with '_'.
     */
    public static String sanitizeFilename(String filename) {
        return filename.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
    }

    /**
     * A file in the directory that does not exist yet: "a.pdf", then "a-1.pdf", "a-2.pdf"...
     */
    public static File createUniqueFile(File directory, String filename) {
        File file = new File(directory, filename);
        int dot = filename.lastIndexOf('.');
        String base = dot > 0 ? filename.substring(0, dot) : filename;
        String extension = dot > 0 ? filename.substring(dot) : "";
        for (int i = 1; file.exists(); i++) {
            file = new File(directory, base + "-" + i + extension);
        }
        return file;
    }
}
