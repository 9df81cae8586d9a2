/*
 * Entry point for the health module, kept as a single instance that is created on first use.
 * startActivity turns an optional key=value&key=value string into a map and picks the settings,
 * ranking or main page screen by its health_open_path value. startSensorService and unInstallApp
 * set or clear a per-user health_install flag in SpUtils and then start or stop SensorService.
 * Both use user id 0 when there is no current user.
 */
package com.welbefen.kit.health;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.health.service.SensorService;
import com.welbefen.kit.health.setting.HealthSettingActivity;
import com.welbefen.kit.health.utils.SpUtils;

import java.util.HashMap;
import java.util.Map;

public class MXHealth {
    public static final String SETTING_PARAM = "setting_param";
    public static final String RANKING_PARAM = "ranking_param";
    public static final String MAIN_PAGE_PARAM = "main_page_param";
    public static final String RANKING_MAIN_PAGE_USER_ID = "health_main_page_user_id";
    public static final String RANKING_MAIN_PAGE_USER_NAME = "health_main_page_user_name";
    public static final String RANKING_MAIN_PAGE_IS_FIRST_PLACE = "health_main_page_is_first_place";

    public static final String RANKING_MX_APP_INFO = "health_mx_app_info";

    /**
     * Key whose value in the ext params picks the target screen; the three OPEN_* values below are
     * the only targets it recognises.
     */
    public static final String OPEN_PATH = "health_open_path";

    public static final String OPEN_SETTING = "health_setting";

    public static final String OPEN_RANKING = "health_ranking";

    public static final String OPEN_MAIN_PAGE = "health_main_page";

    private static MXHealth mxHealth;

    private MXHealth() {
    }

    public static MXHealth getInstance() {
        if (mxHealth == null) {
            mxHealth = new MXHealth();
        }
        return mxHealth;
    }

    public void startActivity(Context context, MXAppInfo appInfo, String extParams) {
        // With no ext params, the rankings screen opens with no ranking argument.
        if (TextUtils.isEmpty(extParams)) {
            RankingsActivity.startRankingsActivity(context, null, appInfo);
        } else {
            Map<String, String> params = parseExtParams(extParams);
            String path = params.get(OPEN_PATH);
            if (TextUtils.equals(path, OPEN_SETTING)) {
                HealthSettingActivity.startHealthSettingActivity(context, appInfo, params.get(SETTING_PARAM));
            } else if (TextUtils.equals(path, OPEN_RANKING)) {
                RankingsActivity.startRankingsActivity(context, params.get(RANKING_PARAM), appInfo);
            } else if (TextUtils.equals(path, OPEN_MAIN_PAGE)) {
                // The value must be a decimal integer: a missing or non-numeric main_page_param
                // makes Integer.valueOf throw NumberFormatException. A path matching none of the
                // three values launches nothing.
                MainPageActivity.startMainPageActivity(context, Integer.valueOf(params.get(MAIN_PAGE_PARAM)), null, false);
            }
        }

    }

    public void startSensorService(Context context) {
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        // Defaults to 0 when there is no current user, so the flag key becomes health_install0.
        int uid = 0;
        if (null != currentUser) {
            uid = currentUser.getId();
        }
        SpUtils spUtils = new SpUtils(context);
        spUtils.saveBoolean("health_install" + uid, true);
        // The proxy port from MXKit reaches SensorService as the proxy_port extra.
        int port = MXKit.getInstance().getProxyPort();
        Intent intent = new Intent(context, SensorService.class);
        intent.putExtra("proxy_port", port);
        context.startService(intent);
    }

    public void unInstallApp(Context context, MXAppInfo appInfo) {
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        int uid = 0;
        if (null != currentUser) {
            uid = currentUser.getId();
        }
        SpUtils spUtils = new SpUtils(context);
        // Clears the same per-user key that startSensorService sets, then stops the service;
        // appInfo is not read.
        spUtils.saveBoolean("health_install" + uid, false);
        Intent intent = new Intent(context, SensorService.class);
        context.stopService(intent);
    }

    /**
     * Example: "a=1&b=2" gives {a=1, b=2}. A piece that does not split into exactly two parts is
     * skipped, so "a=", "a" and "a=1=2" are dropped. A repeated key keeps its last value.
     */
    private Map<String, String> parseExtParams(String params) {
        Map<String, String> parseParams = new HashMap<String, String>();
        String[] split = params.split("&");
        for (String str : split) {
            String[] split1 = str.split("=");
            if (split1.length == 2) {
                parseParams.put(split1[0], split1[1]);
            }
        }
        return parseParams;
    }

}
