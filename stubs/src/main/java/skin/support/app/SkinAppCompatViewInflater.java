/*
 * Plain stand-in for skin-support's AppCompat view inflater (skin.support.app): with no skins to
 * apply, it adds nothing to inflation.
 */
package skin.support.app;

public class SkinAppCompatViewInflater {
}
