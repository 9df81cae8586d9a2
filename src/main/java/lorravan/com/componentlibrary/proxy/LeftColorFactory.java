/*
 * Builds, once per process, a map from twenty side-menu application keys to LeftBar entries styled
 * after the window background colour. The first call to getInstance creates the instance. Its
 * constructor stores the context in a static field and runs setLeftBarColor right away, so the map
 * is ready before getInstance returns. Colour resolution works as in ButtomColorFactory and writes
 * the same StylesEnum constants from the same colour resources, so whichever factory runs last
 * sets them.
 */
package lorravan.com.componentlibrary.proxy;

import android.content.Context;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.myEnum.StylesEnum;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;

import java.util.HashMap;
import java.util.Map;

public class LeftColorFactory {
    /**
     * This is static and set only by the constructor, so it stays the first caller's context.
     */
    private static Context context;
    private static LeftColorFactory mLeftColorFactory;
    /**
     * This is separate from the bottom factory's copy, and it keeps its previous value when no
     * colour matches.
     */
    private static StylesEnum mColorEnum;
    private static ApplicationAllEnum mLeftEnums;
    private Map<ApplicationAllEnum, LeftBar> leftMap;

    private LeftColorFactory(Context mContext) {
        LeftColorFactory.context = mContext;
        setLeftBarColor();
    }

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static LeftColorFactory getInstance(Context context) {
        if (mLeftColorFactory == null) {

            mLeftColorFactory = new LeftColorFactory(context);
        }

        return mLeftColorFactory;
    }

    /**
     * The new map is created first, so a rebuild replaces the reference that getLeftColorMap
     * returns rather than clearing the old map.
     */
    public void setLeftBarColor() {
        leftMap = new HashMap<>();
        int background = context.getResources().getColor(R.color.windowbackgroundcolor);

        int blue = context.getResources().getColor(R.color.ht_hred_title_duibi);
        int red = context.getResources().getColor(R.color.ht_red_dangzheng);
        int general = context.getResources().getColor(R.color.white);
        StylesEnum.BLUE.color = blue;
        StylesEnum.GENERAL.color = general;
        StylesEnum.RED.color = red;
        // pick the style whose colour matches the window background
        if (background == blue) {
            mColorEnum = StylesEnum.BLUE;

        } else if (background == red) {
            mColorEnum = StylesEnum.RED;

        } else if (background == general) {

            mColorEnum = StylesEnum.GENERAL;
        }


        // All twenty entries share one style and one drawable for all three image slots; a
        // repeated key would overwrite the earlier entry.
        leftMap.put(ApplicationAllEnum.XXTX, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        leftMap.put(ApplicationAllEnum.MMSZ, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        leftMap.put(ApplicationAllEnum.YYZX, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        leftMap.put(ApplicationAllEnum.BBXX, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        leftMap.put(ApplicationAllEnum.FGSZ, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        leftMap.put(ApplicationAllEnum.CYYJ, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        leftMap.put(ApplicationAllEnum.WDSC, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        leftMap.put(ApplicationAllEnum.PTZN, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        leftMap.put(ApplicationAllEnum.ZTDX, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        leftMap.put(ApplicationAllEnum.ZYYYZX, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        leftMap.put(ApplicationAllEnum.SYS, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        leftMap.put(ApplicationAllEnum.MBSZ, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        leftMap.put(ApplicationAllEnum.GZFX, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        leftMap.put(ApplicationAllEnum.FQTP, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        leftMap.put(ApplicationAllEnum.CJRW, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        leftMap.put(ApplicationAllEnum.ZZHD, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        leftMap.put(ApplicationAllEnum.FBXX, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        leftMap.put(ApplicationAllEnum.CJQL, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        leftMap.put(ApplicationAllEnum.HT, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        leftMap.put(ApplicationAllEnum.MHQH, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));

    }

    /**
     * This returns the map itself, not a copy.
     */
    public Map<ApplicationAllEnum, LeftBar> getLeftColorMap() {
        return leftMap;
    }


}
