package com.welbefen.kit.runtimepermission;

public class PermissionFragment {
}
