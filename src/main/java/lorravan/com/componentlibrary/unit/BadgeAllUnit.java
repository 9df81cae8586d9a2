/*
 * Keeps badge counts per app id in one process-wide instance. The map is replaced wholesale by
 * addALlBadgeBean and read back as per-app strings, a summed total, or a category sum. Counts are
 * stored as strings and parsed to int only when summed, with empty strings counting as zero.
 */
package lorravan.com.componentlibrary.unit;

import android.text.TextUtils;

import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.entity.BadgeResult;

import java.util.ArrayList;
import java.util.HashMap;

public class BadgeAllUnit {
    private static BadgeAllUnit instance;
    private HashMap<String, BadgeResult> hashMap = new HashMap<>();//key应用id

    private BadgeAllUnit() {

    }

    public static BadgeAllUnit get() {
        if (instance == null) {
            instance = new BadgeAllUnit();
        }
        return instance;
    }

    /**
     * Example: stored badges "3", "" and "5" give 3 + 0 + 5 = 8; a non-numeric string makes
     * parseInt throw.
     */
    public int getAllNumber() {
        if (hashMap.size() == 0)
            return 0;
        int num = 0;
        for (String key : hashMap.keySet()) {
            BadgeResult badgeBean = hashMap.get(key);
            String appNum = badgeBean.getAppBadge();
            if (!TextUtils.isEmpty(appNum)) {
                num += Integer.parseInt(appNum);
            }
        }
        return num;
    }

    public BadgeResult getBadgeBean(String appID) {
        return hashMap.get(appID);
    }

    public String getBadge(String appID) {
        // An unknown id yields "" rather than null, so callers and the sums treat it as no badge.
        return hashMap.get(appID) == null ? "" : hashMap.get(appID).getAppBadge();
    }

    public String getBadge(AppInfo appInfo) {
        // Type 7 entries have no stored badge of their own; their badge is the sum over their
        // child apps.
        if (appInfo.getApp_type() == 7) {//如果是类别
            return classifyBadge(appInfo.getClassifyAppInfo());
        }
        // The numeric id is appended to "" so it matches the String keys of the map.
        return hashMap.get(appInfo.getApp_id() + "") == null ? "" : hashMap.get(appInfo.getApp_id() + "").getAppBadge();
    }

    public String classifyBadge(ArrayList<AppInfo> appInfos) {
        int num = 0;
        for (AppInfo appInfo : appInfos) {
            // Children are looked up by their own id only, so a nested category is not expanded.
            String classifyNum = getBadge(appInfo.getApp_id() + "");
            if (!TextUtils.isEmpty(classifyNum)) {
                num += Integer.parseInt(classifyNum);
            }
        }
        // Returns "0", not "", when no child has a badge.
        return num + "";
    }

    public void addALlBadgeBean(ArrayList<BadgeResult> badgeResult) {
        // Clearing first makes each call a full replacement; with duplicate app ids the later
        // entry wins.
        hashMap.clear();
        for (BadgeResult bean : badgeResult) {
            hashMap.put(bean.getAppId(), bean);
        }
    }

    public void clearBadgeUnit() {
        hashMap.clear();
    }

    public int getBadgeSize() {
        return hashMap.size();
    }
}
