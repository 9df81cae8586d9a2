package com.welbefen.kit.runtimepermission;

public interface PermissionListener {
}
