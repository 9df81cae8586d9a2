package com.welbefen.kit.internal.screenlock;

public class SystemSettingGesturePasswordActivity {
}
