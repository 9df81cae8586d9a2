/*
 * Holds the data for one app tile in a grid or list, plus the badge views it is bound to, and
 * compares tiles by the app id of their AppInfo.
 */
package lorravan.com.componentlibrary.homepage;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import lorravan.com.componentlibrary.entity.AppInfo;

/**
 * 首页、应用中心、待办宫格里的一个应用项：图标、名称、应用及其角标(待办数)
 */
public class BinnerBitmapMessage {
    public Bitmap mBitmap;
    public String appid;
    public String Caption;
    public AppInfo appInfo;
    public String compCode;
    /** 待办按模块筛选时的模块名 */
    public String modleName;
    /** 角标文字，如 "5"、"99+" */
    public String number = "";
    /**
     * Badge visibility as a View constant; together with the empty number, each tile starts with
     * its badge hidden.
     */
    public int numberFlag = View.GONE;
    /** 绑定到列表行后显示角标的控件 */
    public TextView angle_nulber;
    public TextView numberText;

    /**
     * @param favDisOrder 收藏排序(未用)
     * @param tabItemId   应用所在页签项或应用的 id(未用)
     */
    public BinnerBitmapMessage(Bitmap mBitmap, String appid, String caption, String favDisOrder, long tabItemId,
                               AppInfo appInfo, String compCode) {
        this.mBitmap = mBitmap;
        this.appid = appid;
        this.Caption = caption;
        this.appInfo = appInfo;
        this.compCode = compCode;
    }

    /**
     * @param todoFlag  待办插件配置的 TodoFlag(未用)
     * @param modleName 待办按模块筛选时的模块名
     */
    public BinnerBitmapMessage(Bitmap mBitmap, String appid, String caption, String favDisOrder, long tabItemId,
                               AppInfo appInfo, String compCode, String todoFlag, String modleName) {
        // Delegates the shared fields to the shorter constructor and adds only modleName.
        this(mBitmap, appid, caption, favDisOrder, tabItemId, appInfo, compCode);
        this.modleName = modleName;
    }

    public String getCaption() {
        return Caption;
    }

    public void setCaption(String caption) {
        this.Caption = caption;
    }

    /**
     * 同一应用(app_id 相同)的两项相等
     */
    @Override
    public boolean equals(Object o) {
        // Objects of other types fall back to Object.equals and so compare unequal; both sides
        // must carry an AppInfo.
        if (o instanceof BinnerBitmapMessage) {
            return this.appInfo.getApp_id() == ((BinnerBitmapMessage) o).appInfo.getApp_id();
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the boxed app id so tiles that are equal under equals share a hash, which keeps
        // sets and maps keyed by tile consistent.
        return Long.valueOf(appInfo.getApp_id()).hashCode();
    }
}
