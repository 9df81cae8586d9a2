/*
 * Empty Android activity with no behaviour of its own.
 */
package com.welbefen.kit.wxapi;

import android.app.Activity;

public class WXEntryActivity extends Activity {
}
