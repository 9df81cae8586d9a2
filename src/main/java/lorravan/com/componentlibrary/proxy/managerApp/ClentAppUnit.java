/*
 * Routes a chosen application to the screen that opens it. Callers take the shared instance from
 * getInstance, can swap its context with setContext, then call a setActivity or getActivity
 * overload with an AppInfo or an ApplicationAllEnum constant. Each overload stores data on the
 * constant and asks BaseApplicationEnum.getActivity, passing this object as the CallBackLeftJC,
 * for an AppReturnClass. A class result is launched, or returned as an Intent, with a parameter
 * map. A "MXOnClick" value launches nothing from here, and a null result falls back to
 * ProxyDealApplicationPlugin. onClickLeft turns left-menu constants into ConcreteLogin actions.
 */
package lorravan.com.componentlibrary.proxy.managerApp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import lorravan.com.componentlibrary.ApplicationCenter.ProxyDealApplicationPlugin;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.entity.AppReturnClass;
import lorravan.com.componentlibrary.entity.AppVersionConfig;
import lorravan.com.componentlibrary.exception.NotApplicationException;
import lorravan.com.componentlibrary.proxy.interfaces.CallBackLeftJC;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;
import lorravan.com.componentlibrary.proxy.myenum.BaseApplicationEnum;
import lorravan.com.componentlibrary.proxy.pop.AdvertPopWindow;
import lorravan.com.componentlibrary.tab.MenuTabItem;
import lorravan.com.componentlibrary.unit.HTActivityUnit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户端当应用的管理者
 * 触发操作
 */
public class ClentAppUnit implements CallBackLeftJC {
    /**
     * Several paths cast this to Activity (switchTo, overridePendingTransition), so it must be an
     * Activity whenever those paths run.
     */
    public Context context;
    private ConcreteLogin mConcreteLogin;
    private static ClentAppUnit mClentAppUnit;
    /**
     * Lazy singleton: the context given on the first call is kept, and later calls ignore their
     * argument, so use setContext to point at the current Activity.
     */
    public static ClentAppUnit getInstance(Context context) {
        if (mClentAppUnit == null) {
            mClentAppUnit = new ClentAppUnit(context);

        }
        return mClentAppUnit;

    }
    /**
     * Returns this for chaining, e.g. getInstance(ctx).setContext(activity).setActivity(e).
     */
    public ClentAppUnit setContext(Context context)
    {
        this.context=context;
        return this;
    }

    private ClentAppUnit(Context context) {
        this.context = context;
        mConcreteLogin=ConcreteLogin.getInstance();
    }

    public void setActivitys(ApplicationAllEnum mApplicationAllEnum, Map<String, Object> map) throws NotApplicationException {

        setActivity(mApplicationAllEnum,map);

    }

    /**
     * A null AppInfo returns silently. Otherwise the AppInfo is attached to the resolved constant
     * so the map overload can copy its fields into the launch parameters.
     */
    public void setActivity(AppInfo mAppInfo,Map<String, Object> map) throws NotApplicationException {
        if(mAppInfo==null)
        {
            return;
        }
        ApplicationAllEnum mApplicationAllEnum=ApplicationAllEnum.getAppIdToEnum(mAppInfo);

        if(mApplicationAllEnum==null)
        {
            throw new NotApplicationException("ApplicationAllEnum为空了");
        }
        mApplicationAllEnum.mAppInfo=mAppInfo;
        setActivity(mApplicationAllEnum,map);

    }

    /**
     * Unlike the map overloads, this builds its own map. app_id comes from the constant's appId
     * field rather than from the AppInfo, and exceptions from the plugin fallback are printed, not
     * thrown.
     */
    public void setActivity(AppInfo mAppInfo )
    {
        ApplicationAllEnum mApplicationAllEnum = ApplicationAllEnum.getAppIdToEnum(mAppInfo);
        if (mApplicationAllEnum == null) {
            // Any constant that cannot be resolved is opened as the generic plugin CJ.
            mApplicationAllEnum = ApplicationAllEnum.CJ;
        }
        AppReturnClass mAppReturnClass = BaseApplicationEnum.getActivity(mApplicationAllEnum, this);
        if (mAppReturnClass != null) {
            // A "MXOnClick" result means the target is handled without starting an Activity here.
            if (!mAppReturnClass.value.equals("MXOnClick")) {

                Map<String, Object> map = new HashMap<>();
                map.put("extra_datas", "ClientTabActivity");
                map.put("addressFragmentType", "home");
                map.put("app_id", mApplicationAllEnum.appId);
                HTActivityUnit.switchTo((Activity) context, mAppReturnClass.mClass, map);
            }
        } else {
            // No Activity class is known for this constant, so the AppInfo is handed to the plugin
            // proxy instead.
            ProxyDealApplicationPlugin mProxyDealApplicationPlugin = new ProxyDealApplicationPlugin(context);
            try {
                mProxyDealApplicationPlugin.applicationCenterProxy(mAppInfo);
            } catch (NotApplicationException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Starts with an empty mutable map, because the map overload writes launch keys into it.
     */
    public void setActivity(ApplicationAllEnum mApplicationAllEnum) throws NotApplicationException {
        setActivity(mApplicationAllEnum,new HashMap<String, Object>());

    }

    /**
     * Builds the Intent instead of starting it. The caller's map is stored on the shared enum
     * constant and filled in place. Throws NotApplicationException when no Activity class is
     * resolved.
     */
    public Intent getActivity(ApplicationAllEnum mApplicationAllEnum, Map<String, Object> map) throws NotApplicationException {
        mApplicationAllEnum.map = map;
        AppReturnClass mAppReturnClass = BaseApplicationEnum.getActivity(mApplicationAllEnum, this);
        if (mAppReturnClass != null) {
            if (!mAppReturnClass.value.equals("MXOnClick")) {
                map.put("extra_datas", "ClientTabActivity");
                map.put("addressFragmentType", "home");
                if (mApplicationAllEnum.mAppInfo != null && mApplicationAllEnum.mAppInfo.getmAppVersion() != null && mApplicationAllEnum.mAppInfo.getmAppVersion().getAppVersionConfigArrayList() != null) {
                    map.put("appName", mApplicationAllEnum.mAppInfo.getApp_name());
                    // In IS_DZKF mode the short name comes from DB's AppInfo, when one has been
                    // attached, instead of the target's own.
                    if(Constant.IS_DZKF&&ApplicationAllEnum.DB.mAppInfo!=null)
                    {
                        map.put("appShortName",ApplicationAllEnum.DB.mAppInfo.getApp_shortname());
                    }else
                    {
                        map.put("appShortName",mApplicationAllEnum.mAppInfo.getApp_shortname());
                    }

                    // Concatenating with "" turns numeric ids into strings, e.g. 42 becomes "42".
                    map.put("app_id", mApplicationAllEnum.mAppInfo.getApp_id() + "");
                    map.put("appCode", mApplicationAllEnum.mAppInfo.getApp_code());
                    map.put("app_version_id", mApplicationAllEnum.mAppInfo.getmAppVersion().getApp_version_id() + "");
                    for (AppVersionConfig appvc : mApplicationAllEnum.mAppInfo.getmAppVersion().getAppVersionConfigArrayList()) {
                        // Keys the caller already put win over version config: if the map holds
                        // url=a and the config has url=b, url stays a.
                        if(!map.containsKey(appvc.getConfig_code())) {
                            map.put(appvc.getConfig_code(), appvc.getConfig_value());
                        }
                    }
                }
            }

            return HTActivityUnit.getSwitchActivity(context, mAppReturnClass.mClass,map);
        } else {
            throw new NotApplicationException("没有发现对应的Activity");
        }
    }

    /**
     * Starts the target directly. Unlike getActivity, version config values overwrite caller keys,
     * and the block below then overwrites app_id, Type, appName and appShortName again. So a
     * config entry named appName never survives when an AppInfo is present.
     */
    public void setActivity(ApplicationAllEnum mApplicationAllEnum, Map<String, Object> map) throws NotApplicationException {
        mApplicationAllEnum.map = map;
        AppReturnClass mAppReturnClass = BaseApplicationEnum.getActivity(mApplicationAllEnum, this);
        if (mAppReturnClass != null) {
            if (!mAppReturnClass.value.equals("MXOnClick")) {
                map.put("extra_datas", "ClientTabActivity");
                map.put("addressFragmentType", "home");
                if (mApplicationAllEnum.mAppInfo != null && mApplicationAllEnum.mAppInfo.getmAppVersion() != null && mApplicationAllEnum.mAppInfo.getmAppVersion().getAppVersionConfigArrayList() != null) {
                    map.put("app_version_id", mApplicationAllEnum.mAppInfo.getmAppVersion().getApp_version_id() + "");
                    map.put("url", mApplicationAllEnum.mAppInfo.getmAppVersion().getFile_location());
                    map.put("app_version_id", mApplicationAllEnum.mAppInfo.getmAppVersion().getApp_version_id() + "");
                    map.put("app_id", mApplicationAllEnum.mAppInfo.getApp_id() + "");
                    // Type is stored as a Boolean, not a string.
                    map.put("Type", true);
                    map.put("appCode", mApplicationAllEnum.mAppInfo.getApp_code());
                    for (AppVersionConfig appvc : mApplicationAllEnum.mAppInfo.getmAppVersion().getAppVersionConfigArrayList()) {

                        map.put(appvc.getConfig_code(), appvc.getConfig_value());
                    }

                }
                // Runs even when version info is missing, so the identity keys are set for any
                // attached AppInfo.
                if (mApplicationAllEnum.mAppInfo != null) {
                    map.put("app_id", mApplicationAllEnum.mAppInfo.getApp_id() + "");
                    map.put("Type", true);
                    map.put("appName", mApplicationAllEnum.mAppInfo.getApp_name());
                    map.put("parent_app_id", mApplicationAllEnum.mAppInfo.getParent_app_id() + "");
                    map.put("appShortName", mApplicationAllEnum.mAppInfo.getApp_shortname());
                }
                // The top Activity string is checked by substring, so any component whose name
                // contains ClientTabActivity counts.
                String mTopActivity=getTopActivity(context);
                if(mTopActivity.contains("ClientTabActivity")) {
                    // 目标应用已是底部标签页时直接切换标签
                    List<MenuTabItem> mMenuTabItems=ClientTabActivity.mTabHost.getMenuTabItem();
                    for(MenuTabItem mMenuTabItem:mMenuTabItems)
                    {
                        // A tab matches only if it was built for this same constant and its
                        // AppInfo's app_id, as text, equals the constant's appId. TextUtils.equals
                        // returns false when appId is null.
                        if(mMenuTabItem.getButtomEnum()==mApplicationAllEnum&&TextUtils.equals(""+mMenuTabItem.getmAppInfo().getApp_id(),mApplicationAllEnum.appId))
                        {
                            ClientTabActivity.mTabHost.setCurrentTabByTag(mMenuTabItem.getTag());
                            // After switching tabs the drawer is closed, and the return skips
                            // starting a new Activity.
                            BookInit.getInstance().getmCallbackMX().closeDrawer();
                            return;
                        }
                    }

                }
                // There is no tab match, or another Activity is on top, so a new Activity is
                // started with the filled map.
                HTActivityUnit.switchTo((Activity) context, mAppReturnClass.mClass, map);
            }
        } else {

            ProxyDealApplicationPlugin mProxyDealApplicationPlugin = new ProxyDealApplicationPlugin(context);
            try {
                // ZY with no Activity class ends here without trying the plugin proxy.
                if (mApplicationAllEnum == ApplicationAllEnum.ZY) return;
                if(mApplicationAllEnum==null)
                {
                    throw new NotApplicationException("枚举值没空");
                }
                // The plugin proxy gets whatever AppInfo was last attached to this constant.
                mProxyDealApplicationPlugin.applicationCenterProxy(mApplicationAllEnum.mAppInfo);
            } catch (NotApplicationException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Asks for at most one running task and returns its top Activity's ComponentName as text. On
     * newer Android versions getRunningTasks only reports the caller's own tasks.
     */
    public String getTopActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null)
            return (runningTaskInfos.get(0).topActivity).toString();
        else
            return null;
    }

    @Override
    public void onClickLeft(ApplicationAllEnum mLeftEnum) {

        // Each listed constant opens a ConcreteLogin action; most pass a string resource as the
        // screen title. Unlisted constants do nothing but still get the transition below.
        switch (mLeftEnum) {
            case SYS://扫一扫
                mConcreteLogin.startScan(context,"");
                break;
            case FBXX://发布消息
                mConcreteLogin.startSendText(context,context.getResources().getString(R.string.circle_menu_send_text));
                break;
            case CJQL://创建论坛
                mConcreteLogin.selectUser(context,context.getString(R.string.interface_create_graph));
                break;
            case GZFX://工作分享
                mConcreteLogin.shareToCircle(context,"");
                break;
            case CJRW://创建任务
                mConcreteLogin.createTask(context,context.getResources().getString(R.string.circle_menu_create_task));
                break;
            case ZZHD://组织活动
                mConcreteLogin.setupActivity(context,context.getResources().getString(R.string.circle_menu_activity));
                break;
            case FQTP://发起投票
                mConcreteLogin.poll(context,context.getResources().getString(R.string.circle_menu_poll));
                break;
            case WDSC://我的收藏
                mConcreteLogin.viewFavorite(context);
                break;
            case ADV_PAGE://广告页

                // ADV_PAGE reads its show flag from the map stored on the constant. A missing or
                // empty value becomes "0", and a non-numeric value makes parseInt throw
                // NumberFormatException.
                String com_app_advertise_move_show ="";
                if(mLeftEnum.map.get("com_app_advertise_move_show")!=null)
                {
                    com_app_advertise_move_show=mLeftEnum.map.get("com_app_advertise_move_show").toString();
                }
                int state = Integer.parseInt(TextUtils.isEmpty(com_app_advertise_move_show) ? "0" : com_app_advertise_move_show);
                // Only a flag of 1, e.g. an Integer 1 whose toString is "1", builds the advert
                // popup. It uses the constant's map and the view from its attached AppInfo.
                if(state==1)
                {
                    AdvertPopWindow advertPopWindow=new AdvertPopWindow(context, mLeftEnum.map, mLeftEnum.mAppInfo.getView());
                }
                break;
        }
        ((Activity)context).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }

}
