/*
 * Plain stand-in for cn.feng.skin's SkinManager: the app ships no skin packages, so there is nothing
 * to load and the default look stays; the calls are accepted and change nothing.
 */
package cn.feng.skin.manager.loader;

import android.content.Context;

public class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    /** Loads the saved skin: there is none. */
    public void load() {
    }

    public void restoreDefaultTheme() {
    }
}
