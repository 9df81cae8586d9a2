/*
 * Host callbacks for chat and messaging, built-in app features, navigation, personal settings,
 * gesture-password queries and circle membership changes. DefaultCallBackMX implements every
 * method as a no-op. Its three boolean queries all return false, which means the customized
 * gesture page is not used, no gesture password is set, and the gesture-password feature is
 * reported as not turned off.
 */
package lorravan.com.componentlibrary.listener;

import android.content.Context;
import android.widget.EditText;

import lorravan.com.componentlibrary.entity.OrgUser;
import lorravan.com.componentlibrary.entity.T_UserRelationship;

/**
 * 美信回调和具备图标的内置应用
 */
public interface CallbackMX {

    /**
     * 我的--发群聊
     */
    void callBackMain();
    /**
     * 发送信息
     */
    void callbackSendMessage(String IDValue, String IDName, String fileNamePeople);
    /**
     * 美信内置应用
     */
    void callbackFunction();
    /**
     * 更换皮肤、更换字体、选择主页风格
     */
    void updatePortalSizeStyle( String using_home_style, String using_color_style, String using_font_style);

    /**
     * 关闭侧滑
     */
    void closeDrawer();

    /**
     * 美信
     */
    void callUserMeesageMain();

    /**
     * 微信
     */
    void setIntent(Context context,int type);
    /**
     * 功能
     */
    void callFunction();
    /**
     * 数据更新
     */
    void settingData(Context context, EditText edit);
    /**
     * 性别
     */
    void settingGender(Context context, EditText edit);
    /**
     * 检查升级
     */
    void upgrade();

    /**
     * 添加联系人
     */
    void callAddBook();
    /**
     * 是否走定制的人机圈页面，否则返回false走原有的聊天人机圈
     * */
    boolean isZWGensturePswd();

    /**
     * 获取是否已经设置了手势密码
     */
    boolean isInitGesturePwd();
    /**
     * 返回为假代表当前没有关闭手势密码功能；返回为真代表已经关闭手势密码功能。
     */
    boolean isGesturePwdEnable();

    /**
     * 功能(我的进团队圈)
     */
    void callbackGroups();

    /**
     * 功能(我的特别关注)
     */
    void callbackSpecialFocus();

    /**
     * 功能(我的添加好友按钮)
     */
    void callbackSpecialFocusButton();

    /**
     * 个性化设置
     */
    void callSavePeopleMessage(OrgUser sysPeopleMessage, int flag, String fileNamePeople);

    /**
     * 他的圈子移除组织
     */
    void callRemoveCUser(T_UserRelationship response, String createUserName);


    /**
     * 组织加入他的圈子
     */
    void callAddCUser(T_UserRelationship response, String createUserName);
   
    /**
     * 默认实现
     */
    class DefaultCallBackMX implements CallbackMX{

        @Override
        public void callBackMain() {

        }

        /**
         * Ignores the target id, name and file name, so nothing is sent.
         */
        @Override
        public void callbackSendMessage(String IDValue, String IDName, String fileNamePeople) {

        }

        @Override
        public void callbackFunction() {

        }

        /**
         * Ignores the requested home, color and font styles.
         */
        @Override
        public void updatePortalSizeStyle(String using_home_style, String using_color_style, String using_font_style) {

        }

        @Override
        public void callbackSpecialFocus() {

        }

        @Override
        public void closeDrawer() {

        }

        @Override
        public void callUserMeesageMain() {

        }

        @Override
        public void setIntent(Context context, int type) {

        }

        @Override
        public void callFunction() {

        }

        @Override
        public void settingData(Context context, EditText edit) {

        }

        @Override
        public void settingGender(Context context, EditText edit) {

        }

        @Override
        public void upgrade() {

        }

        @Override
        public void callAddBook() {

        }


        /**
         * Returning false selects the original chat circle page rather than the customized one.
         */
        @Override
        public boolean isZWGensturePswd() {
            return false;
        }

        /**
         * False reports that no gesture password has been set.
         */
        @Override
        public boolean isInitGesturePwd() {
            return false;
        }

        /**
         * False means the gesture-password feature has not been turned off.
         */
        @Override
        public boolean isGesturePwdEnable() {
            return false;
        }

        @Override
        public void callbackGroups() {

        }

        @Override
        public void callbackSpecialFocusButton() {

        }

        /**
         * Ignores the user, flag and file name, so no personal settings are saved.
         */
        @Override
        public void callSavePeopleMessage(OrgUser sysPeopleMessage, int flag, String fileNamePeople) {

        }

        /**
         * Ignores the relationship and creator name, so no member is removed from the circle.
         */
        @Override
        public void callRemoveCUser(T_UserRelationship response, String createUserName) {

        }

        @Override
        public void callAddCUser(T_UserRelationship response, String createUserName) {

        }

        /**
         * No-op implementation of sysUserSuccess, which the interface declares after this nested
         * class.
         */
        @Override
        public void sysUserSuccess(boolean success) {

        }
    }

    /**
     * Declared after the nested class but part of the contract like the other methods; every
     * implementor, DefaultCallBackMX included, must provide it.
     */
    void sysUserSuccess(boolean success);
}
