/*
 * Builds, once per process, a map from six bottom-bar application keys to LeftBar entries styled
 * after the window background colour. The first call to getInstance creates the instance, and its
 * constructor stores the context and runs setButtomListColor. Later calls return that same
 * instance and ignore their context argument. setButtomListColor also writes the resolved colours
 * into the shared StylesEnum constants, so any code reading those constants sees these values.
 */
package lorravan.com.componentlibrary.proxy;

import android.content.Context;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.myEnum.StylesEnum;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;

import java.util.HashMap;
import java.util.Map;

public class ButtomColorFactory {
    public Context context;
    /**
     * This is static, so when the background matches none of the three colours it keeps the style
     * from an earlier run, or null on the first run.
     */
    private static StylesEnum mColorEnum;
    private static ButtomColorFactory mButtomColorFactory;
    public Map<ApplicationAllEnum, LeftBar> buttomMap;

    private ButtomColorFactory(Context context) {
        this.context = context;
        setButtomListColor();
    }

    /**
     * Lazy singleton: only the first caller's context is kept.
     */
    public static ButtomColorFactory getInstance(Context context) {
        if (mButtomColorFactory == null) {
            mButtomColorFactory = new ButtomColorFactory(context);

        }
        return mButtomColorFactory;
    }

    /**
     * This can be called again to rebuild; each call replaces buttomMap with a fresh map rather
     * than updating the old one.
     */
    public void setButtomListColor() {
        int background = context.getResources().getColor(R.color.windowbackgroundcolor);
        int blue = context.getResources().getColor(R.color.ht_hred_title_duibi);
        int red = context.getResources().getColor(R.color.ht_red_dangzheng);
        int general = context.getResources().getColor(R.color.white);
        // These assignments mutate enum constants that are shared across the app.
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

        buttomMap = new HashMap<>();

        // Every entry gets the same style and the same drawable in all three image slots.
        buttomMap.put(ApplicationAllEnum.DB, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        buttomMap.put(ApplicationAllEnum.TXL, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        buttomMap.put(ApplicationAllEnum.GT, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        buttomMap.put(ApplicationAllEnum.GZQ, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        buttomMap.put(ApplicationAllEnum.ZY, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
        buttomMap.put(ApplicationAllEnum.CJ, new LeftBar(mColorEnum, R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no));
    }

    /**
     * This returns the live map, so a change made by one caller shows up for every other caller.
     */
    public Map<ApplicationAllEnum, LeftBar> getButtomColor() {
        return buttomMap;
    }

}
