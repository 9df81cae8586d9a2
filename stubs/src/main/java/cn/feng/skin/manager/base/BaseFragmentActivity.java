/*
 * Plain stand-in for cn.feng.skin's BaseFragmentActivity: with no skins to apply it is a plain
 * FragmentActivity.
 */
package cn.feng.skin.manager.base;

import androidx.fragment.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
