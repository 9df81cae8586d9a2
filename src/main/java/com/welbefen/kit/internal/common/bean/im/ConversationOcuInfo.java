/*
 * Describes a public account tied to a conversation: its id, account level, links, app launch and
 * upgrade details, removability and its menu list. construct fills an instance from a fastjson
 * object, and the getters and setters expose the fields afterwards. getOcuType maps the
 * account_level text onto the OCU_TYPE enum. Menus are built by handing each element of the menus
 * array to ConversationOcuMenu.construct, so the menu type parses its own part of the object.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConversationOcuInfo implements Serializable {

    private static final long serialVersionUID = 1317774797003100911L;

    /**
     * These are the two account_level strings that getOcuType recognises; any other value is
     * treated as basic.
     */
    private static final String OCU_TYPE_ADVANCED = "advanced";

    private static final String OCU_TYPE_BASIC = "basic";

    /**
     * Derived from account_level, not from the integer ocu_type field, which is kept exactly as it
     * arrives.
     */
    public enum OCU_TYPE {
        BASIC, ADVANCED
    }

    private int id;

    private String account_level;

    private String install_url;

    private String android_launcher;

    private String url;

    public int getId() {
        return id;
    }

    public boolean isAuto_subscribed() {
        return auto_subscribed;
    }

    public List<ConversationOcuMenu> getOcuMenus() {
        return ocuMenus;
    }

    public String getUrl() {
        return url;
    }

    public String getAndroid_launcher() {
        return android_launcher;
    }

    public String getInstall_url() {
        return install_url;
    }

    public int getOcu_type() {
        return ocu_type;
    }

    public String getLaunch_app_id() {
        return launch_app_id;
    }

    public void setLaunch_app_id(String launch_app_id) {
        this.launch_app_id = launch_app_id;
    }

    private boolean auto_subscribed;

    /**
     * Stays null until construct sees a menus array or setOcuMenus is called.
     */
    private List<ConversationOcuMenu> ocuMenus;

    private int ocu_type;

    /**
     * Not filled by construct; it only changes through setOcuUserID.
     */
    private int ocuUserID;

    private String open_id;

    private int app_type;

    private String app_name;

    private int version_code;

    private String upgrade_info_url;

    private String package_name;

    private String launch_app_id;

    /**
     * Starts true, so an object lacking conv_can_rm leaves the conversation removable.
     */
    private boolean removable = true;

    private boolean service_ocu;

    /**
     * Copies the fields from the JSON object onto this instance; a null object changes nothing.
     * fastjson's getIntValue and getBooleanValue give 0 and false for missing keys, and getString
     * gives null. Absent keys therefore overwrite earlier values with those defaults, except for
     * the two guarded flags below.
     */
    public void construct(JSONObject object) {
        if (object == null) {
            return;
        }
        id = object.getIntValue("id");
        account_level = object.getString("account_level");
        android_launcher = object.getString("android_launcher");
        auto_subscribed = object.getBooleanValue("auto_subscribed");
        install_url = object.getString("install_url");
        url = object.getString("url");
        // The JSON key ocu_id is stored in open_id and is exposed again through getOcu_id and
        // setOcu_id.
        open_id = object.getString("ocu_id");
        ocu_type = object.getIntValue("ocu_type");

        this.app_type = object.getIntValue("app_type");
        this.app_name = object.getString("app_name");
        this.version_code = object.getIntValue("version_code");
        this.upgrade_info_url = object.getString("upgrade_info_url");
        this.package_name = object.getString("package_name");
        this.launch_app_id = object.getString("launch_app_id");

        // Guarded by containsKey, so a missing key keeps the current value instead of resetting it
        // to false. For a new instance that current value is true.
        if (object.containsKey("conv_can_rm")) {
            this.removable = object.getBooleanValue("conv_can_rm");
        }


        // Same guard: without service_ocu in the object, the flag keeps its current value.
        if (object.containsKey("service_ocu")) {
            this.service_ocu = object.getBooleanValue("service_ocu");
        }

        // A missing menus array leaves ocuMenus as it was. A present one, even an empty one,
        // replaces it with a new list in array order. Each element is cast to JSONObject, so an
        // element of another type throws ClassCastException.
        JSONArray cus_menus = object.getJSONArray("menus");
        if (cus_menus != null) {
            ocuMenus = new ArrayList<>();
            for (int i = 0; i < cus_menus.size(); i++) {
                JSONObject menu = (JSONObject) cus_menus.get(i);
                ConversationOcuMenu conversationOcuMenu = new ConversationOcuMenu();
                conversationOcuMenu.construct(menu);
                ocuMenus.add(conversationOcuMenu);
            }
        }
    }

    /**
     * Example: account_level advanced gives ADVANCED; basic, null or any other text gives BASIC.
     */
    public OCU_TYPE getOcuType() {
        if (OCU_TYPE_BASIC.equals(account_level)) {
            return OCU_TYPE.BASIC;
        }
        if (OCU_TYPE_ADVANCED.equals(account_level)) {
            return OCU_TYPE.ADVANCED;
        }
        return OCU_TYPE.BASIC;
    }

    public String getAccount_level() {
        return account_level;
    }

    public void setAccount_level(String account_level) {
        this.account_level = account_level;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAndroid_launcher(String android_launcher) {
        this.android_launcher = android_launcher;
    }

    public void setInstall_url(String install_url) {
        this.install_url = install_url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAuto_subscribed(boolean auto_subscribed) {
        this.auto_subscribed = auto_subscribed;
    }

    public void setOcu_type(int ocu_type) {
        this.ocu_type = ocu_type;
    }

    public void setOcuMenus(List<ConversationOcuMenu> ocuMenus) {
        this.ocuMenus = ocuMenus;
    }

    /**
     * Returns open_id, which construct fills from the ocu_id key.
     */
    public String getOcu_id() {
        return open_id;
    }

    public void setOcu_id(String ocu_id) {
        this.open_id = ocu_id;
    }

    public int getApp_type() {
        return app_type;
    }

    public void setApp_type(int app_type) {
        this.app_type = app_type;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getUpgrade_info_url() {
        return upgrade_info_url;
    }

    public void setUpgrade_info_url(String upgrade_info_url) {
        this.upgrade_info_url = upgrade_info_url;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public int getOcuUserID() {
        return ocuUserID;
    }

    public void setOcuUserID(int ocuUserID) {
        this.ocuUserID = ocuUserID;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public void setService_ocu(boolean service_ocu) {
        this.service_ocu = service_ocu;
    }

    public boolean isService_ocu() {
        return service_ocu;
    }
}
