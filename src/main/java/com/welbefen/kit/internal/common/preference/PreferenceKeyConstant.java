/*
 * Collects fixed string keys for stored user, conversation, circle, contact, debug, network and
 * display settings, as the comments beside the keys describe. Each constant is only a key name;
 * the values live wherever callers save them, and the hostconfig comment ties at least one key to
 * shared preferences. Stored data is found only by the exact key string, so a string must stay
 * unchanged once data has been written under it.
 */
package com.welbefen.kit.internal.common.preference;

/**
 * Every member is a public static final String, so the class carries no state and is used only
 * through its constants.
 */
public class PreferenceKeyConstant {

    /**
     * dialog对话框上次选中的position
     */
    public final static String PREFERENCE_DIALOG_LAST_SELECTED_POSITION = "dialog_last_selected_position";
    /**
     * Message id and message seq are kept under two distinct keys, so each is saved and read on
     * its own.
     */
    public final static String PREFERENCE_LAST_MESSAGE_ID = "conversation_last_message_id";
    public final static String PREFERENCE_LAST_MESSAGE_SEQ = "conversation_last_message_seq";
    /**
     * The string is matched exactly, so altering it would lose access to zoom levels saved
     * earlier.
     */
    public final static String PREFERENCE_WEB_ZOOM_LEVEL = "mx_web_zoon_level";

    /**
     * 登录后用户相关的数据
     */
    public final static String PREFERENCE_LICENSE_FEATURE_CODES = "user_license_feature";

    /**
     * Its string carries the preference_ prefix, like the orientation, pan and desktop status
     * keys; the prefix is part of the stored key name.
     */
    public final static String PREFERENCE_USER_TOKEN = "preference_user_token";

    /**
     * 存储群组中第一个的群组id
     */
    public final static String PREFERENCE_SELECED_GROUP = "seleced_group";
    /**
     * 存储用户主群是否提醒
     */
    public final static String PREFERENCE_MAIN_GROUP_ALERT = "main_group_alert";

    /**
     * 用于记录圈子草稿
     */
    public final static String PREFERENCE_CIRCLE_REPLY_DRAFT = "circle_reply_draft";

    /**
     * Share draft and message draft sit beside the reply draft as three separate keys, so each
     * kind of circle draft is stored apart.
     */
    public final static String PREFERENCE_CIRCLE_SHARE_DRAFT = "circle_share_draft";

    public final static String PREFERENCE_CIRCLE_MESSAGE_DRAFT = "circle_message_draft";

    /**
     * 用于标记排序圈子的时候是否排序
     */
    public final static String PREFERENCE_CIRCLE_ORDER = "circle_order";

    /**
     * Stored under "circle_unread", a string unlike the constant's name, so callers must use the
     * constant rather than rebuild the string.
     */
    public final static String PREFERENCE_CIRCLE_TOTAL_UNREAD_MARK = "circle_unread";

    public final static String PREFERENCE_USER_SCREEN_ORIENTATION = "preference_user_screen_orientation";

    /**
     * 是否直接拨号
     */
    public final static String PREFERENCE_DIAL_WAIT_CALL_ENABLE = "dial_wait_call";

    /**
     * 是否打开跨域功能
     */
    public final static String PREFERENCE_CROSS_DOMAIN_ENABLE = "cross_domain_enable";

    /**
     * 上次从lastseen到history切换的时间戳
     */
    public final static String PREFERENCE_FROMLASTSEEN_START_TIMESTAMP = "PREFERENCE_FROMLASTSEEN_START_TIMESTAMP";

    /**
     * 记录fromLastSeen接口的返回值
     */
    public final static String PREFERENCE_LAST_UNREAD_MESSAGE_ID = "PREFERENCE_LAST_UNREAD_MESSAGE_ID";

    /**
     * 记录接口是否返回
     */
    public final static String PREFRENCE_FROMLASTSEEN_FINISHED = "PREFRENCE_FROMLASTSEEN_FINISHED";

    /**
     * 当前选中的域
     */
    public final static String PREFERENCE_DOMAIN_CURRENT = "PREFERENCE_DOMAIN_CURRENT";

    /**
     * The pan sort type and pan sync time keys share the preference_pan_ prefix but are
     * independent entries.
     */
    public final static String PREFERENCE_PAN_SORT_TYPE = "preference_pan_sort_type";
    public final static String PREFERENCE_PAN_SYNC_TIME = "preference_pan_sync_time";


    /**
     * 当前联系人数据的版本
     */
    public final static String PREFERENCE_CONTACTS_DATA_VERSION = "contacts_data_version";

    /**
     * 当前是否显示小红点
     */
    public final static String PREFERENCE_CONTACT_REFRESH_MARK = "contact_refresh";


    public final static String PREFERENCE_APP_HIDE = "app_hide";

    /**
     * 联系人数据的大小
     */
    public final static String PREFERENCE_CONTACTS_DATA_SIZE = "contacts_data_size";
    /**
     * 联系人数据的日期
     */
    public final static String PREFERENCE_CONTACTS_DATA_DATE = "contacts_data_date";


    /**
     * The key string writes displayorder as one word, unlike the constant's name, so lookups must
     * go through the constant.
     */
    public final static String PREFERENCE_CUSTOM_CONVERSATION_DISPLAY_ORDER = "custom_conversation_displayorder";

    /**
     * cache DB加密
     */
    public final static String PREFERENCE_CIPHER_DB_INIT_CACHE = "cache_db_cipher";

    /**
     * preference DB加密
     */
    public final static String PREFERENCE_CIPHER_DB_INIT_PREFERENCE = "preference_db_cipher";

    /**
     * webview调试开关、服务器地址
     */
    public final static String PREFERENCE_DEBUG_WEB_DEBUG_FLAG = "debug_web_debug_flag";
    /**
     * Pairs with the web debug flag key above under the same comment: that key holds the switch,
     * this one the output address.
     */
    public final static String PREFERENCE_DEBUG_WEB_DEBUG_OUTPUT_ADDRESS = "debug_web_debug_output_address";

    /**
     * 是否开启Log输出
     */
    public final static String PREFERENCE_LOG_ENABLE = "debug_log_enable";

    /**
     * 是否启用WEB缓存加速功能
     */
    public final static String PREFERENCE_WEB_CACHE_ENABLE = "web_cache_enable";

    /**
     * 上次appinfo头像evaluate的结果：URL
     */
    public final static String PREFERENCE_APPINFO_AVATAR = "app_info_avatar";

    /**
     * 静态application的未读消息数量
     */
    public final static String PREFERENCE_APP_UNREAD_COUNT = "app_unread_count";

    /**
     * conversation DB加密
     */
    public final static String PREFERENCE_CIPHER_DB_INIT_CONVERSATION = "conversation_db_cipher";
    /**
     * hostconfig请求结果保存在sharepreference
     */
    public final static String PREFERENCE_HTTP_HOST_CONFIG = "http_host_config";

    /**
     * The push host config is kept under its own key, apart from the HTTP host config above.
     */
    public final static String PREFERENCE_PUSH_HOST_CONFIG = "push_host_config";

    /**
     * push service上次检查时间
     */
    public final static String PREFERENCE_PUSH_SERVICE_CHECK_TIMESTAMP = "push_service_check_timestamp";

    /**
     * Its string begins with push_ like the service check key above, though the constant's name
     * says MQTT.
     */
    public final static String PREFERENCE_MQTT_PING_CHECK_TIMESTAMP = "push_mqtt_ping_timestamp";

    public final static String PREFERENCE_UI_FONT_SIZE = "ui_font_size";

    /**
     * PC端是否处于在线
     */
    public final static String PREFERENCE_DESKTOP_LOGIN_STATUS = "preference_desktop_login_status";

    /**
     * VPN 服务器主机地址
     */
    public final static String PREFERENCE_VPN_SERVER_HOST_CONFIG = "vpn_server_host_config";

    /**
     * VPN 是否启用
     */
    public final static String PREFERENCE_VPN_ENABLE_CONFIG = "vpn_enable_config";

    /**
     * 是否开启来电提示音
     */
    public final static String PREFERENCE_CALL_REMIND_ENABLE = "call_remind_enable";

    /**
     * WebView内容调试是否开启
     */
    public final static String PREFERENCE_WEB_CONTENT_DEBUG_ENABLE = "web_content_debug_enable";

}
