/*
 * Stand-in for AndroidSmartUpdates' PatchHelper (binary patching of a package against the installed
 * one): hands on to the served bsdiff implementation (io.sigpipe:jbsdiff), writing the old file
 * patched with a bsdiff patch to the new file.
 */
package com.special.AndroidSmartUpdates.helper;

import android.content.Context;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PatchHelper {

    public PatchHelper(Context context) {
    }

    /** Writes oldFilePath patched with the bsdiff patch at patchPath to newFilePath; returns newFilePath, or null when it can't. */
    public String patch(String patchPath, String newFilePath, String oldFilePath) {
        try (OutputStream out = new FileOutputStream(newFilePath)) {
            Patch.patch(Files.readAllBytes(Paths.get(oldFilePath)), Files.readAllBytes(Paths.get(patchPath)), out);
            return newFilePath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
