/*
 * Empty Activity subclass adding nothing to the platform Activity defaults.
 */
package com.welbefen.kit.sinaapi;

import android.app.Activity;

public class WBShareActivity extends Activity {
}
