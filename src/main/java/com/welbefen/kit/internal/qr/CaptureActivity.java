package com.welbefen.kit.internal.qr;

public class CaptureActivity {
}
