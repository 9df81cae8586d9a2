/*
 * Empty Activity subclass adding nothing to the platform Activity defaults.
 */
package com.welbefen.kit.ui;

import android.app.Activity;

public class PlaceholderActivity extends Activity {
}
