/*
 * Holds one portal's settings: ids, styles, name, logo, display order, network data and an
 * attached ApcUserdefinePortal. Several getters normalise values when read. getDefault_view_tab_no
 * turns the stored number into a zero-based index without changing the field. getPortal_name
 * supplies a default name and getFont_style maps -2 to -1, and both of these write the result back
 * into the field. equals compares portal_id only, so two portals with the same id but different
 * styles count as equal. The class is not Serializable.
 */
package lorravan.com.componentlibrary.entity;

import android.text.TextUtils;

public class EmpPortal {
    public long   group_corp_id;// 企业群ID
    public String corp_id;// 门户用户ID
    public String portal_id;// 门户ID
    public int    home_style;// 门户首页风格
    public int    color_style;// 门户模板风格
    public String portal_name;//门户名字
    /**
     * The setter stores this number as given, and getDefault_view_tab_no shifts it down by one.
     */
    public int default_view_tab_no;
    public String portal_logo="";//门户logo
    public boolean isCheck;//选中标识
    public int apc_style;
    public int font_style;

    public int display_order;//门户排序id
    public int title_display_style;
    public long emi_network_id;// 机构id
    public String   network_code;// 机构代码
    public long mx_appid;// 门户对应APP ID
    public ApcUserdefinePortal mApcUserdefinePortal;//APC门户的桌面





    public int getDisplay_order() {
        return display_order;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    /**
     * For example, a stored 3 returns 2 and a stored 1 returns 0, while a stored 0 also returns 0
     * instead of -1. A negative stored value comes back one lower, so -1 returns -2.
     */
    public int getDefault_view_tab_no() {

            if(default_view_tab_no==0)return 0;
         return    default_view_tab_no-1;

    }

    public void setDefault_view_tab_no(int default_view_tab_no) {
        this.default_view_tab_no = default_view_tab_no;
    }

    public int getTitle_display_style() {
        return title_display_style;
    }

    public void setTitle_display_style(int title_display_style) {
        this.title_display_style = title_display_style;
    }

    public long getGroup_corp_id() {
        return group_corp_id;
    }

    public void setGroup_corp_id(long group_corp_id) {
        this.group_corp_id = group_corp_id;
    }

    public String getCorp_id() {
        return corp_id;
    }

    public void setCorp_id(String corp_id) {
        this.corp_id = corp_id;
    }

    public String getPortal_id() {
        return portal_id;
    }

    public void setPortal_id(String portal_id) {
        this.portal_id = portal_id;
    }

    public int getHome_style() {
        return home_style;
    }

    public void setHome_style(int home_style) {
        this.home_style = home_style;
    }

    public int getColor_style() {
        return color_style;
    }

    public void setColor_style(int color_style) {
        this.color_style = color_style;
    }

    public String getPortal_name() {
        // TextUtils.isEmpty treats both null and "" as empty. The field itself is set to "首页", so
        // later direct reads of portal_name also see the default.
        if(TextUtils.isEmpty(portal_name)){
            portal_name="首页";
        }
        return portal_name;
    }

    public void setPortal_name(String portal_name) {
        this.portal_name = portal_name;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean check) {
        isCheck = check;
    }

    public String getPortal_logo() {
        return portal_logo;
    }

    public void setPortal_logo(String portal_logo) {
        this.portal_logo = portal_logo;
    }

    public int getApc_style() {
        return apc_style;
    }

    public void setApc_style(int apc_style) {
        this.apc_style = apc_style;
    }

    public int getFont_style() {
        // A stored -2 is rewritten to -1 and stays -1 in the field; every other value, including
        // 0, is returned as is.
        if(font_style==-2)font_style=-1;
         return font_style;
    }

    public void setFont_style(int font_style) {
        this.font_style = font_style;
    }


    public long getEmi_network_id() {
        return emi_network_id;
    }

    public void setEmi_network_id(long emi_network_id) {
        this.emi_network_id = emi_network_id;
    }

    public String getNetwork_code() {
        return network_code;
    }

    public void setNetwork_code(String network_code) {
        this.network_code = network_code;
    }

    public long getMx_appid() {
        return mx_appid;
    }

    public void setMx_appid(long mx_appid) {
        this.mx_appid = mx_appid;
    }

    public ApcUserdefinePortal getmApcUserdefinePortal() {
        return mApcUserdefinePortal;
    }

    public void setmApcUserdefinePortal(ApcUserdefinePortal mApcUserdefinePortal) {
        this.mApcUserdefinePortal = mApcUserdefinePortal;
    }

    /**
     * For an EmpPortal argument, only portal_id decides the result. For null or any other type,
     * the call falls back to Object.equals identity, which gives false.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof  EmpPortal) {
            // If the other portal's portal_id is null, this call throws NullPointerException. If
            // only this portal's id is null, the result is false.
            String oth = ((EmpPortal) other).getPortal_id();
            return  oth.equals(portal_id);
        } else {
            return super.equals(other);
        }
    }
}
