/*
 * Data object for a self-registered portal's settings: corp and user ids, portal id and name, and
 * the style numbers for home page, colour, layout, icons, font and default view. Most getters
 * return the field as it is, but three adjust it. The default view number is shifted down by one,
 * an empty portal id comes back as an empty string, and a font value of -2 is replaced by -1. The
 * fields are also public, so reading them directly skips those adjustments.
 */
package lorravan.com.componentlibrary.entity;

import android.text.TextUtils;

//自注册的门户
public class ApcUserdefinePortal {
    public String corp_id; //企业ID
    public int mx_app_id; //应用类型1.移动门户,3.轻应用,5.手机banner
    public String user_id; //用户id || 轻应用ida
    public String portal_id;//门户id
    public String portal_name;
    public int is_using = 1; //是否使用0:否,1:是
    public int using_home_style;//使用哪个首页编号
    public int using_color_style;//使用哪个颜色编号
    public int using_layout_style;//使用那个布局
    public int using_apc_style;//使用哪个协同图标样式
    public int using_font_style;//使用哪个字号
    public long group_corp_id;
    public int default_view_tab_no; //默认视图方式 0:类别 ,1: tab,2:导航视图
    public int status_flag = 1; //默认未删除

    public int getDefault_view_tab_no() {
        // A stored 0 or 1 both read as 0, and larger values drop by one, so a stored 3 reads as 2.
        if(default_view_tab_no==0){
            return 0;
        }
        return default_view_tab_no - 1;
    }

    public void setDefault_view_tab_no(int default_view_tab_no) {
        this.default_view_tab_no = default_view_tab_no;
    }

    public String getCorp_id() {
        return corp_id;
    }

    public void setCorp_id(String corp_id) {
        this.corp_id = corp_id;
    }

    public int getMx_app_id() {
        return mx_app_id;
    }

    public void setMx_app_id(int mx_app_id) {
        this.mx_app_id = mx_app_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPortal_id() {
        // TextUtils.isEmpty treats null and "" alike, so this getter never returns null.
        return TextUtils.isEmpty(portal_id)?"":portal_id;
    }

    public void setPortal_id(String portal_id) {
        this.portal_id = portal_id;
    }

    public int getIs_using() {
        return is_using;
    }

    public void setIs_using(int is_using) {
        this.is_using = is_using;
    }

    public int getUsing_home_style() {
        return using_home_style;
    }

    public void setUsing_home_style(int using_home_style) {
        this.using_home_style = using_home_style;
    }

    public int getUsing_color_style() {
        return using_color_style;
    }

    public void setUsing_color_style(int using_color_style) {
        this.using_color_style = using_color_style;
    }

    public int getUsing_layout_style() {
        return using_layout_style;
    }

    public void setUsing_layout_style(int using_layout_style) {
        this.using_layout_style = using_layout_style;
    }

    public int getUsing_apc_style() {
        return using_apc_style;
    }

    public void setUsing_apc_style(int using_apc_style) {
        this.using_apc_style = using_apc_style;
    }

    //字体
    public int getUsing_font_style() {
        //如果为-2就读取－1
        if(using_font_style==-2){
            // This write changes the field itself, so after one call the object keeps -1 and the
            // -2 is gone.
            using_font_style = -1;
        }
        return using_font_style;
    }

    public void setUsing_font_style(int using_font_style) {
        this.using_font_style = using_font_style;
    }

    public long getGroup_corp_id() {
        return group_corp_id;
    }

    public void setGroup_corp_id(long group_corp_id) {
        this.group_corp_id = group_corp_id;
    }

    public int getStatus_flag() {
        return status_flag;
    }

    public void setStatus_flag(int status_flag) {
        this.status_flag = status_flag;
    }

    @Override
    public String toString() {
        // Reads portal_id directly, so an unset id prints as null here rather than the empty
        // string the getter gives.
        return "首页："+using_home_style+" 门户："+portal_id+"  门户名称："+portal_name;
    }
}
