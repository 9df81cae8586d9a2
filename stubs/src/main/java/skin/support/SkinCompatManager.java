/*
 * Plain stand-in for skin-support's SkinCompatManager (skin.support): the app ships no skin packages,
 * so there is no skin to load and the app keeps its default look; the calls are accepted and change
 * nothing.
 */
package skin.support;

import android.app.Application;

import skin.support.app.SkinAppCompatViewInflater;

public class SkinCompatManager {
    private static final SkinCompatManager INSTANCE = new SkinCompatManager();

    public static SkinCompatManager withoutActivity(Application application) {
        return INSTANCE;
    }

    public static SkinCompatManager getInstance() {
        return INSTANCE;
    }

    public SkinCompatManager addInflater(SkinAppCompatViewInflater inflater) {
        return this;
    }

    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        return this;
    }

    public SkinCompatManager setSkinWindowBackgroundEnable(boolean enable) {
        return this;
    }

    /** Loads the saved skin: there is none, so the default look stays. */
    public void loadSkin() {
    }

    /** No skin of that name is shipped, so the default look stays. */
    public void loadSkin(String skinName, int strategy) {
    }

    public void restoreDefaultTheme() {
    }
}
