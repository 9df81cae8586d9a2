/*
 * Plain stand-in for cn.feng.skin's BaseActivity: with no skins to apply it is a plain Activity.
 */
package cn.feng.skin.manager.base;

import android.app.Activity;

public class BaseActivity extends Activity {
}
