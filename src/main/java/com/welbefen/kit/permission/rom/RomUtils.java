package com.welbefen.kit.permission.rom;

import android.os.Build;

/**
 * Which vendor system the device runs, for the permission settings that differ between them.
 */
public class RomUtils {

    /**
     * True on a device with the MIUI system (made by Xiaomi).
     */
    public static boolean checkIsMiuiRom() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
