package com.welbefen.kit.runtimepermission;

import java.util.List;

/**
 * Outcome of a runtime-permission request: all granted, or the denied permissions, split into
 * those the system would explain (rationale) and those it would not.
 */
public interface PermissionListener {

    void onGranted();

    void onDenied(List<String> deniedPermission);

    void onShouldShowRationale(List<String> deniedPermission);
}
