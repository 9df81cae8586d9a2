/*
 * Plain stand-in for AndroidSmartUpdates' PatchHelper (binary patching of a package against the
 * installed one): no patch engine is available, so patch writes no file and returns null; the
 * callers then find no patched file and treat that upgrade as failed.
 */
package com.special.AndroidSmartUpdates.helper;

import android.content.Context;

public class PatchHelper {

    public PatchHelper(Context context) {
    }

    /** Would write oldFilePath patched with patchPath to newFilePath; returns null, no file written. */
    public String patch(String patchPath, String newFilePath, String oldFilePath) {
        return null;
    }
}
