/*
 * Popup window that shows a column of app shortcuts (icon plus short title) for one tab, where a
 * tap hands the app to the application-center proxy. The constructor inflates the popup layout,
 * sets up touch and focus behaviour, and fetches the shared color map, the client app unit and a
 * new proxy plugin. setView must then be called to query the DAO by tab id, show or hide the
 * caller's function button, and append one inflated row per app to btn_container. Each row's
 * OnclickListener closes the popup and may switch the client activity, depending on the proxy
 * result.
 */
package lorravan.com.componentlibrary.proxy.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import lorravan.com.componentlibrary.ApplicationCenter.ProxyDealApplicationPlugin;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.entity.PortalRightTopMenu;
import lorravan.com.componentlibrary.exception.NotApplicationException;
import lorravan.com.componentlibrary.proxy.LeftBar;
import lorravan.com.componentlibrary.proxy.LeftColorFactory;
import lorravan.com.componentlibrary.proxy.managerApp.ClentAppUnit;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;

import java.util.ArrayList;
import java.util.Map;

/**
 * 右边显示的PopWindow,主要包含了需要显示在上面的应用程序的图标
 */
public class ToRightPopMenum extends PopupWindow {
    private Context mContext;
    private View contentView;
    private LinearLayout btn_container;
    /**
     * Maps an app enum to a LeftBar; getColor() on it is used as a local image resource when the
     * app has no normal-picture URL.
     */
    private Map<ApplicationAllEnum, LeftBar> rightMap;
    /**
     * Shared client unit whose current activity is switched to ZYYYZX after a DOWNLOAD or UPGRADE
     * result.
     */
    private ClentAppUnit mClentAppUnit;

    public ToRightPopMenum(Context context) {
        super(context);
        this.contentView = null;
        this.mContext = context;

        // 导入布局
        LayoutInflater inflater = LayoutInflater.from(this.mContext);
        contentView = inflater.inflate(R.layout.app_system_top_right_menu, null);
        // 设置布局
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus lets the popup receive key events, and outside-touchable dismisses it when the
        // user taps elsewhere.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);

        // 必须设置BackgroundDrawable后setOutsideTouchable(true)才会有效
        this.setBackgroundDrawable(new BitmapDrawable());
        // Container that setView appends the app rows to; setView adds rows and never removes
        // existing ones.
        btn_container = (LinearLayout) contentView.findViewById(R.id.btn_container);

        //三方应用的颜色
        rightMap = LeftColorFactory.getInstance(mContext).getLeftColorMap();

        //应用的代理类
        mClentAppUnit = ClentAppUnit.getInstance(mContext);
        mProxyDealApplication = new ProxyDealApplicationPlugin(mContext);
    }

    /**
     * Assigned in the constructor; it has no initializer, so declaring it after the constructor
     * does not reset it.
     */
    private ProxyDealApplicationPlugin mProxyDealApplication;

    /**
     * 处理onClick事件
     */
    public class OnclickListener implements View.OnClickListener {

        /**
         * The app bound to one row, passed to the proxy on click.
         */
        private AppInfo appInfo;

        public OnclickListener(AppInfo appInfo) {
            this.appInfo = appInfo;
        }


        @Override
        public void onClick(View v) {

            try {
                // Dismiss first so the popup closes even if the proxy call throws.
                ToRightPopMenum.this.dismiss();

                int i = mProxyDealApplication.applicationCenterProxy(appInfo);
                // Only DOWNLOAD and UPGRADE switch the client to ZYYYZX. Any other result, or a
                // NotApplicationException, leaves the current activity unchanged.
                if (i == ProxyDealApplicationPlugin.DOWNLOAD || i == ProxyDealApplicationPlugin.UPGRADE) {
                    mClentAppUnit.setActivity(ApplicationAllEnum.ZYYYZX);
                }

            } catch (NotApplicationException e) {
                // The failure is only printed, and the popup stays dismissed.
                e.printStackTrace();
            }

        }

    }

    /**
     * Builds one row per app configured for the given tab; tab_item_id is turned into text for the
     * DAO query, for example 42 becomes "42".
     */
    public void setView(long tab_item_id, final ImageView functionButton) {

        ArrayList<PortalRightTopMenu> mLeftMenus = new ArrayList<PortalRightTopMenu>();
        AppliationCenterDao dao = new AppliationCenterDao(mContext);

        ArrayList<AppInfo> toRightInfo = dao.getToRightInfo(tab_item_id + "");

        // With no apps the trigger button is hidden, so there is nothing to open.
        if (toRightInfo == null || toRightInfo.size() == 0)
            functionButton.setVisibility(View.GONE);
        else
            functionButton.setVisibility(View.VISIBLE);

        for (AppInfo appInfo : toRightInfo) {
            // Copies display fields from AppInfo and keeps the AppInfo itself for the enum lookup
            // and the click listener.
            PortalRightTopMenu menuItem = new PortalRightTopMenu();
            menuItem.setAppCode(appInfo.getApp_code());
            menuItem.setComp_code(appInfo.getComp_code());
            menuItem.setDisplay_title(appInfo.getApp_shortname());
            menuItem.setPicture_disabled(appInfo.getPicture_disabled());
            menuItem.setPicture_selected(appInfo.getPicture_selected());
            menuItem.setPicture_normal(appInfo.getPicture_normal());
            menuItem.setApp_loge(appInfo.getApp_logo());
            menuItem.setApp_id(appInfo.getApp_id());
            menuItem.setmAppInfo(appInfo);
            mLeftMenus.add(menuItem);
        }


        // 0 only for the first row, so its divider line is hidden; with three apps the dividers
        // are hidden, shown, shown.
        int flag = 0;
        for (PortalRightTopMenu menuItem : mLeftMenus) {
            View view = View.inflate(mContext, R.layout.app_system_top_right_menu_child, null);
            ImageView iv_line_create_task = (ImageView) view.findViewById(R.id.line_create_task);
            ImageView iv_app_center = (ImageView) view.findViewById(R.id.iv_app_center);
            LinearLayout ll_popbtn_create_task = (LinearLayout) view.findViewById(R.id.popbtn_create_task);
            TextView tv_app_center = (TextView) view.findViewById(R.id.tv_app_center);
            if (flag == 0)
                iv_line_create_task.setVisibility(View.GONE);
            else
                iv_line_create_task.setVisibility(View.VISIBLE);
            //图片

            ApplicationAllEnum applicationAllEnum = ApplicationAllEnum.getAppIdToEnum(menuItem.getmAppInfo());
            //首先判断是不是应用中心的应用
            if (applicationAllEnum == ApplicationAllEnum.YYZX)
                applicationAllEnum = ApplicationAllEnum.ZYYYZX;//把原来判断成三方应用
            // Writes to the shared enum constant, so a later row mapped to the same constant
            // overwrites this value.
            applicationAllEnum.mAppInfo = menuItem.getmAppInfo();//把应用复制给枚举值
            LeftBar resource = rightMap.get(applicationAllEnum);
            // With a mapping, an empty or null normal picture falls back to the local resource,
            // otherwise Glide loads the URL with pictures_no as placeholder and error image.
            // Without a mapping, the item's own enum URL is used if present, else the layout's
            // default image stays.
            if (resource != null) {
                if (menuItem.getPicture_normal() == null || menuItem.getPicture_normal().equals("")) {
                    iv_app_center.setImageResource(resource.getColor());
                } else {
                    Glide.with(mContext).load(menuItem.getPicture_normal()).placeholder(R.drawable.pictures_no).
                            error(R.drawable.pictures_no).into(iv_app_center);
                }
            } else if (menuItem.getmApplicationAllEnum() != null)
                Glide.with(mContext).load(menuItem.getmApplicationAllEnum().url).placeholder(R.drawable.pictures_no).
                        error(R.drawable.pictures_no).into(iv_app_center);

            view.setOnClickListener(new OnclickListener(menuItem.getmAppInfo()));
            tv_app_center.setText(menuItem.getDisplay_title());
            flag = 1;
            // Rows keep the order the DAO returned.
            btn_container.addView(view);
        }

    }


}
