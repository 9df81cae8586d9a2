/*
 * Applies the stored portal's appearance settings to the running app. It reads the EmpPortal
 * record and chooses a skin from color_style. It scales fonts from font_style and pushes the new
 * configuration into the context's resources. It then lets an optional callback close the
 * switching screen. Outside the login view it posts a "portalSwitch" ClassEvent on the default
 * EventBus so subscribers can refresh.
 */
package lorravan.com.componentlibrary.client.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.feng.skin.manager.loader.SkinManager;

import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.ClassEvent;
import lorravan.com.componentlibrary.entity.EmpPortal;

import org.greenrobot.eventbus.EventBus;

import skin.support.SkinCompatManager;

public class ConfigStyleUtil {

    /**
     * 更改字体
     */
    public static void changeTextSize(Context activity, boolean isLoginView, FinishPortalSwitch mFinishPortalSwitch) {
        AppliationCenterDao mPortalPushDao = new AppliationCenterDao(activity);
        EmpPortal empPortal = mPortalPushDao.getPortalId();
        if (empPortal == null)
            empPortal = mPortalPushDao.getPortalId();
        Configuration configuration = activity.getResources().getConfiguration();
        // color_style 0 and 2 reset through SkinCompatManager, which loads the named skins of 1
        // and 3; any unlisted value resets through SkinManager.
        BookInit.getInstance().setColor_style(empPortal.color_style);
        switch (empPortal.color_style) {
            case 0:
                SkinCompatManager.getInstance().restoreDefaultTheme();
                break;
            case 1:
                SkinCompatManager.getInstance().loadSkin("whitestyle", 1);
                break;
            case 2:
                SkinCompatManager.getInstance().restoreDefaultTheme();
                break;
            case 3:
                SkinCompatManager.getInstance().loadSkin("redstyle", 1);
                break;
            default:
                SkinManager.getInstance().restoreDefaultTheme();
                break;
        }
        // 每级字号增加 0.1 倍缩放
        configuration.fontScale = 1 + 0.1f * empPortal.getFont_style();

        // 获取屏幕密度
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        // scaledDensity is recomputed so sp-sized text follows the new fontScale, e.g. font_style
        // 2 gives fontScale 1.2 and, at density 3.0, scaledDensity 3.6.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // updateConfiguration applies both the font scale and the adjusted metrics to this
        // context's Resources in one call.
        activity.getResources().updateConfiguration(configuration, metrics);
        // The callback is optional; passing null skips closing the switching screen.
        if (mFinishPortalSwitch != null)
            mFinishPortalSwitch.finishPortalSwitchActivity();
        // From the login view no event is posted, so only in-app switches notify "portalSwitch"
        // subscribers.
        if (!isLoginView) {
            ClassEvent portalSwitchEvent = new ClassEvent();
            portalSwitchEvent.msg = "portalSwitch";
            EventBus.getDefault().post(portalSwitchEvent);
        }
    }


    /**
     * Implemented by the caller to close the screen that triggered the portal switch once the new
     * style is applied.
     */
    public interface FinishPortalSwitch {
        void finishPortalSwitchActivity();
    }
}
