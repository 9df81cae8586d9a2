/*
 * Groups string and int constants used across the kit into nested holder classes: broadcast
 * actions, Intent extra keys, app-store folder names, app and plugin type codes, chat types, file
 * origins, share actions, chat plugin keys, preference keys, licensed module names and screen-lock
 * settings. No logic runs here. The values act as agreements between the code that writes and the
 * code that reads them. Changing a string stops it from matching any Intent, broadcast or stored
 * value that already carries the old text. Callers reach them statically, for example
 * MXConstants.ChatType.MXKIT_CHAT_TYPE_SINGLE.
 */
package com.welbefen.kit;

/**
 * Has no fields or methods of its own; every constant sits in a nested class, so the class name
 * serves only as a namespace.
 */
public class MXConstants {

    /**
     * An IntentFilter matches action strings whole, not by prefix, so the refresh action and its
     * longer reload variant are two separate actions; a receiver must register each one it wants.
     */
    public static final class BroadcastAction {
        public static final String MXKIT_APPSTORE_REFRESH = "com.welbefen.appstore.refresh";
        public static final String MXKIT_APPSTORE_REFRESH_ISNEED_RELOAD = "com.welbefen.appstore.refresh.isNeedReoload";
        public static final String MXKIT_AUTO_ENTER_CHAT = "com.welbefen.conversation.autoenter";
        public static final String MXKIT_REVOKE_DISPATCH_UNSEEN = "com.welbefen.kit.dispatch.unread";
        public static final String MXKIT_OUTSIDE_PUSH_MESSAGE = "com.welbefen.kit.outside.push.message";
    }

    /**
     * Bundle and Intent extra keys are case-sensitive strings, so an extra is found only when it
     * is read with the same constant it was written with.
     */
    public static class IntentKey {
        public static final String MX_CONVERSATION_ID = "conversation_id";
        public static final String MX_CONVERSAION_SHOW_DETAIL_MSG = "mx_conversation_show_detail_msg";
        public static final String SHOW_CURRENT_CHAT_ID = "chat_id";
        public static final String SHOW_CURRENT_GROUP_WORK_CIRCLE = "group_id";
        public static final String MXKIT_WEB_LAUNCH_OWA_FLAG = "/mx_owa_url";
        /**
         * These web launch keys hold values equal to their own constant names, so a key seen in a
         * dumped Bundle leads straight back to its constant.
         */
        public static final String MXKIT_WEB_LAUNCH_URL = "MXKIT_WEB_LAUNCH_URL";
        public static final String MXKIT_WEB_LAUNCH_TITLE = "MXKIT_WEB_LAUNCH_TITLE";
        public static final String MXKIT_WEB_APP_LAUNCH_HOME_PATH = "MXKIT_WEB_APP_LAUNCH_HOME_PATH";
        public static final String MXKIT_WEB_APP_LAUNCH_NAME = "MXKIT_WEB_APP_LAUNCH_NAME";
        public static final String MXKIT_WEB_LAUNCH_EXT_PARAMS = "MXKIT_WEB_LAUNCH_EXT_PARAMS";
        public static final String MXKIT_WEB_LAUNCH_LOCAL_H5_PARAMS = "MXKIT_WEB_LAUNCH_LOCAL_H5_PARAMS";
        public static final String MXKIT_WEB_IS_POPUP = "MXKIT_WEB_IS_POPUP";
        public static final String MXKIT_WEB_LAUNCH_PLUGIN_CONFIG = "MXKIT_WEB_LAUNCH_PLUGIN_CONFIG";
        /**
         * Unlike its neighbours, this value is not the constant's own name
         * ("MXKIT_WEB_SHARE_GRAPH"), so searching by the value will not find the constant name.
         */
        public static final String MXKIT_SHARE_GRAPH = "MXKIT_WEB_SHARE_GRAPH";
        public static final String INTENT_TAB_MENU_INFO = "INTENT_TAB_MENU_INFO";
        /**
         * The value reads "MXKIT_WEB_LAUNCH_CUSTOM_TITLE_FLAG", which again differs from the
         * constant name.
         */
        public static final String MXKIT_WEB_VIEW_CUSTOM_TITLE_FLAG = "MXKIT_WEB_LAUNCH_CUSTOM_TITLE_FLAG";

        /**
         * Contact-selection keys use lowercase values, unlike the uppercase web keys above; the
         * exact casing must be kept, since a lookup with other casing returns nothing.
         */
        public static final String SELECT_USER_TITLE = "select_user_title";
        public static final String MXKIT_CONTACT_MODEL = "mxkit_contact_model";
        public static final String MXKIT_CONTACT_DEPART_ID = "mxkit_contact_depart_id";
        public static final String MXKIT_CONTACT_PARAMS = "mxkit_contact_params";
        public static final String MXKIT_CONTACT_PERSON_INFO = "mxkit_contact_person_info";


        //judge permission
        public static final String MXKIT_CONTACT_JUDGE_PERMISSION = "mxkit_contact_judge_permission";
        // department selectable
        public static final String MXKIT_CONTACT_DEPART_SELECTABLE = "mxkit_contact_depart_selectable";

        // department custom
        public static final String MXKIT_CONTACT_CUSTOM_DEPART_ID = "mxkit_contact_custom_depart_id";
        public static final String MXKIT_CONTACT_CUSTOM_DEPAET = "mxkit_contact_custom_depart";
        /**
         * Pass this extra only through the constant; its string value does not spell out the name
         * it sits under, so a hand-typed key would miss it.
         */
        public static final String MXKIT_CONTACT_CUSTOM_CONTAIN_COMMON = "mxkit_contact_custom_cotain_common";
        /**
         * The value keeps the mixed case "isAllDept"; "mxkit_contact_isalldept" would not find the
         * entry.
         */
        public static final String MXKIT_CONTACT_ISALLDEPT = "mxkit_contact_isAllDept";


        // had selected
        public static final String MXKIT_CONTACT_HAD_SELECTED = "mxkit_contact_had_selected";
        //need search builder
        public static final String MXKIT_CONTACT_NEED_SEARCH = "mxkit_contact_need_search";

        /**
         * The save-to-pan entry is named like an action but holds a short bare value, not a
         * namespaced one like the broadcast actions, so it cannot clash with those but can clash
         * with any other key spelled "save_to_pan".
         */
        public static final String MX_INTENT_ACTION_SAVE_TO_PAN = "save_to_pan";
        public static final String MX_CONVERSATION_FROM_DOCVIEW = "from_docview";
        public static final String MX_PAN_CONVERSATION_FILE_ID = "pan_file_id";
        public static final String MX_CONVERSATION_ID_START_PAN = "conversation_id_to_start_pan";

        // outside push message
        public static final String MXKIT_OUTSIDE_PUSH_MESSAGE_KEY = "outside_push_message_key";

        //pc login status
        public static final String MXKIT_PC_LOGIN_STATUS = "mxkit_pc_login_status";
        //plugin message
        public static final String MXKIT_PLUGIN_MESSAGE = "MXKIT_PLUGIN_MESSAGE";

        //from secret chat
        public static final String MXKIT_FROM_SECRET_CHAT = "mxkit_from_secret_chat";
    }


    /**
     * Bare folder names with no separators; any code building a path must add the separators and
     * parent directory itself.
     */
    public static final class APP {
        //appstore 文件夹名字
        public static final String MXKIT_APPCENTER_FOLDER_NAME = "appstore";
        public static final String MXKIT_APPCENTER_PLUGIN_FOLDER_NAME = "plugin";
        public static final String MXKIT_APPCENTER_DOWNLOAD_TEMP_FOLDER_NAME = "tmp";
    }

    /**
     * The codes are 1, 2 and 3, and 0 is left unassigned, so an int field that was never set
     * (default 0) matches none of the three types.
     */
    public static final class APPType {
        public static final int MXKIT_APP_TYPE_ANDROID = 1;
        public static final int MXKIT_APP_TYPE_REMOTE_WEB = 2;
        public static final int MXKIT_APP_TYPE_PLUGIN = 3;


    }


    /**
     * String comparison is case-sensitive, so "APICloud" must keep its capitals while the other
     * three types are lowercase. PluginFolder holds a constant with the matching name suffix for
     * each of these four types.
     */
    public static final class PluginType {
        public static final String MXKIT_APPSTORE_PLUGIN_TYPE_WEEX = "weex";
        public static final String MXKIT_APPSTORE_PLUGIN_TYPE_LOCAL_WEB = "html5";
        public static final String MXKIT_APPSTORE_PLUGIN_TYPE_APICLOUD = "APICloud";
        public static final String MXKIT_APPSTORE_PLUGIN_TYPE_NATIVE = "native";
    }


    /**
     * Following the matching suffixes, "weex" pairs with "bundlejs", "native" with "android",
     * "html5" with "www" and "APICloud" with "widget".
     */
    public static final class PluginFolder {
        public static final String MXKIT_APPSTORE_PLUGIN_FOLDER_WEEX = "bundlejs";
        public static final String MXKIT_APPSTORE_PLUGIN_FOLDER_NATIVE = "android";
        public static final String MXKIT_APPSTORE_PLUGIN_FOLDER_LOCAL_WEB = "www";
        public static final String MXKIT_APPSTORE_PLUGIN_FOLDER_APICLOUD = "widget";
    }


    public static final class ChatType {
        public static final String MXKIT_CHAT_TYPE_SINGLE = "single"; // 1 to 1 chat
        public static final String MXKIT_CHAT_TYPE_MUTI = "multi"; // 1 to n chat
        public static final String MXKIT_CHAT_TYPE_CUSTOM = "custom"; // 1 to n chat,but it belongs to a department
        public static final String MXKIT_CHAT_TYPE_EMAIL = "email"; // email chat type
        public static final String MXKIT_CHAT_TYPE_APP = "app"; // 1 to n chat app chat type
        public static final String MXKIT_CHAT_TYPE_OCU = "ocu"; // 1 to 1 chat
        public static final String MXKIT_CHAT_TYPE_NOTIFICATION = "notification"; // 1 to 1 chat
    }


    /**
     * "email" is also the value of ChatType.MXKIT_CHAT_TYPE_EMAIL, so a bare "email" string does
     * not show by itself which group it came from.
     */
    public static final class FileOrigin {
        public static final String MXKIT_FILE_ORIGIN_CONVERSATION = "conversation";
        public static final String MXKIT_FILE_ORIGIN_CIRCLE = "circle";
        public static final String MXKIT_FILE_ORIGIN_EMAIL = "email";
    }


    /**
     * Actions and extra keys for sharing into a chat or circle. Actions sit under
     * "com.welbefen.intent.action.share", ID and name extras under "com.welbefen.intent.share", and
     * content extras under "com.welbefen.intent.action.data.share". A new key should follow the
     * prefix of its group.
     */
    public static final class Share {
        /**
         * This value ends in "action.SHARE" and does not sit under "action.share." like the two
         * actions below. Action matching is exact and case-sensitive, so it is a separate action
         * from both.
         */
        public static final String MXKIT_INTENT_ACTION_SHARE = "com.welbefen.intent.action.SHARE";

        //Activity Action: Start the conversation screen to share data(image/video/text) to specific conversation
        public static final String MXKIT_INTENT_ACTION_SHARE_CHAT = "com.welbefen.intent.action.share.CHAT";

        //Activity Action: Start the conversation screen to share data(image/video/text) to share circle
        public static final String MXKIT_INTENT_ACTION_SHARE_CIRCLE = "com.welbefen.intent.action.share.CIRCLE";

        /**
         * The file, conversation and app IDs and the app name share the
         * "com.welbefen.intent.share." prefix, so these keys stay apart from the data keys further
         * down.
         */
        public static final String MXKIT_INTENT_SHARE_FILE_ID = "com.welbefen.intent.share.FILE_ID";

        public static final String MXKIT_INTENT_SHARE_CONVERSATION_ID = "com.welbefen.intent.share.CONVERSATION_ID";

        public static final String MXKIT_INTENT_SHARE_APP_ID = "com.welbefen.intent.share.APP_ID";

        public static final String MXKIT_INTENT_SHARE_APP_NAME = "com.welbefen.intent.share.APP_NAME";

        /**
         * Title, description, thumbnail URL and URL carry the content being shared and are read as
         * separate extras, so a sender can fill some and leave others out.
         */
        public static final String MXKIT_INTENT_ACTION_DATA_SHARE_TITLE = "com.welbefen.intent.action.data.share.TITLE";

        public static final String MXKIT_INTENT_ACTION_DATA_SHARE_DESCRIPTION = "com.welbefen.intent.action.data.share.DESCRIPTION";

        public static final String MXKIT_INTENT_ACTION_DATA_SHARE_THUMBNAIL_URL = "com.welbefen.intent.action.data.share.THUMBNAIL_URL";

        public static final String MXKIT_INTENT_ACTION_DATA_SHARE_URL = "com.welbefen.intent.action.data.share.URL";

    }

    /**
     * Plugin keys are matched as exact strings. Their values share no common prefix: some start
     * with "mx_", while others such as "red_packet" and "walking" do not. A prefix check therefore
     * cannot pick them out.
     */
    public static final class MXChatPluginKey {
        public static final String MXKIT_CHAT_PLUGIN_KEY_LOCATION = "mx_location";

        public static final String MXKIT_CHAT_PLUGIN_KEY_RED_PACKET = "red_packet";

        public static final String MXKIT_CHAT_PLUGIN_KEY_TRANSFER = "mx_finance_transfer";

        public static final String MXKIT_CHAT_PLUGIN_KEY_HEALTH_WALK = "walking";

        public static final String MXKIT_CHAT_PLUGIN_KEY_CONTACT_CARD = "contact_card";

        public static final String MXKIT_CHAT_PLUGIN_KEY_VIDEO_STATUS = "chat_video_status";

        public static final String MXKIT_CHAT_PLUGIN_KEY_SHARE_DOCS = "mx_doc_view";

        public static final String MXKIT_CHAT_SECRET = "mx_chat_secret";
    }

    /**
     * Reading UNIQUE_IDENTIFIER with the _DEFAULT constant as the fallback returns
     * "NO_UNIQUE_IDENTIFIER" when the key was never written, and that string can be compared
     * against to detect absence.
     */
    public static final class MXSharePreferenceKey {

        public static final String MXKIT_SHARE_PREFERENCE_NAME = "MX_SHARE_PREFERENCE_COMMON";

        public static final String MXKIT_SHARE_PREFERENCE_UNIQUE_IDENTIFIER_KEY = "UNIQUE_IDENTIFIER";

        public static final String MXKIT_SHARE_PREFERENCE_UNIQUE_IDENTIFIER_DEFAULT = "NO_UNIQUE_IDENTIFIER";
    }

    /**
     * Fourteen module names in lowercase snake_case; "appstore" is the same string as
     * APP.MXKIT_APPCENTER_FOLDER_NAME, though the two belong to different groups.
     */
    public static final class MXLicensedModules {

        public static final String MX_LICENSED_MODULES_IM = "im";

        public static final String MX_LICENSED_MODULES_RED_ENVELOPE = "red_envelope";

        public static final String MX_LICENSED_MODULES_MXPP = "mxpp";

        public static final String MX_LICENSED_MODULES_RUNNING_MAN = "running_man";

        public static final String MX_LICENSED_MODULES_CLOUD_DRIVE = "cloud_drive";

        public static final String MX_LICENSED_MODULES_WORK_CIRCLE = "work_circle";

        public static final String MX_LICENSED_MODULES_FILE_PREVIEW = "file_preview";

        public static final String MX_LICENSED_MODULES_TUNNEL = "tunnel";

        public static final String MX_LICENSED_MODULES_MDM = "mdm";

        public static final String MX_LICENSED_MODULES_CAFE = "cafe";

        public static final String MX_LICENSED_MODULES_VIDEO_CHAT = "video_chat";

        public static final String MX_LICENSED_MODULES_APPSTORE = "appstore";

        public static final String MX_LICENSED_MODULES_MAIL = "mail";

        public static final String MX_LICENSED_MODULES_FILE_SHARE = "file_share";


    }

    /**
     * These keys are camelCase, unlike the snake_case module names above, so the casing must be
     * copied exactly.
     */
    public static final class MXLicensedMeta {

        public static final String MX_LICENSED_META_THRESHOLD = "countAlertThreshold";

        public static final String MX_LICENSED_META_PREFIX = "countAlertRoomPrefix";

        public static final String MX_LICENSED_META_MESSAGE = "countAlertMessage";

    }

    /**
     * One value marks how an app was started and the other is the key naming the type of data
     * exchanged between apps.
     */
    public static final class MXAPP2APP {
        //系统app启动的type
        public static final String SYSTEM_START_TYPE_APP2APP = "start_type_app2app";

        //系统app数据交互的数据类型
        public static final String SYSTEM_APP2APP_TYPE = "app2app_data_type";
    }

    /**
     * The four mode codes are consecutive ints from 0 to 3. FREE takes 0, so an int that was never
     * assigned reads as FREE.
     */
    public static final class MXScreenlock {

        //一键隐藏群组
        public static String SHOW_CHAT_LIST_FLAG = "show_chat_list";
        //自动进入聊天组
        public static String AUTO_ENTER_CHAT_ID = "auto_chat_id";
        //隐藏模式
        public static String PWD_SCREEN_MODE_KEY = "PWD_SCREEN_MODE_KEY";
        //九官格自由模式
        public static int PWD_SCREEN_MODE_FREE = 0;
        //九官格强制模式
        public static int PWD_SCREEN_MODE_FORCE = 1;
        //九官格后台密码
        public static int PWD_SCREEN_MODE_BACKGROUND = 2;
        //退出登录
        public static int PWD_SCREEN_MODE_CANCEL_ONLY = 3;


    }
}
