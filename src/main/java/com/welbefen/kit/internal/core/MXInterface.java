/*
 * Builds a fixed table of server endpoints as constants, each pairing a path template with a reply
 * class. A constant whose template has %s slots is filled through insertParam, which returns a new
 * object: its formatFace is the filled path, while insType keeps the raw template. A constant
 * without slots has formatFace equal to its template. All three fields are final, and insertParam
 * never changes the object it is called on, so the shared constants stay the same however often
 * they are used.
 */
package com.welbefen.kit.internal.core;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Endpoints of the kit's server. insType is the path template (relative to the server host, or
 * "%s" for a caller-supplied path or URL), clazz the type MXHttpClient parses the reply into, and
 * insertParam fills the template's %s slots in order, giving a new endpoint.
 */
public class MXInterface {
	/**
	 * A template with no %s slot needs no insertParam. The two-argument constructor copies the
	 * template into formatFace, so getFormatFace already returns the path.
	 */
	public static final MXInterface OAUTH2 = new MXInterface("/api/v1/oauth2/token", JSONObject.class);
	public static final MXInterface USER_IDENTIFY = new MXInterface("/api/v1/users/identify", JSONObject.class);
	/**
	 * Object.class names no concrete reply type, unlike the JSONObject, JSONArray, ArrayList and
	 * HashMap classes used elsewhere in the table.
	 */
	public static final MXInterface PING = new MXInterface("/api/v1/ping", Object.class);
	/**
	 * One slot, after devices/. Example: SIGNOUT.insertParam("abc").getFormatFace() is
	 * "/api/v1/devices/abc/signout", while getInsType() still returns the template with %s.
	 */
	public static final MXInterface SIGNOUT = new MXInterface("/api/v1/devices/%s/signout", Object.class);
	public static final MXInterface SAVE_ACCOUNT_INFO = new MXInterface("/api/v1/users/%s/account_info", Object.class);
	/**
	 * The reply class is JSONArray. Each constant fixes its clazz for good, so a change in the
	 * reply shape has to be made here.
	 */
	public static final MXInterface UPLOAD_HEADER = new MXInterface("/api/v1/users/avatar", JSONArray.class);
	public static final MXInterface GET_USER_IDS_BY_LOGINNAMES = new MXInterface("/api/v1/users/ids_by_login_names", JSONObject.class);
	public static final MXInterface RESET_PASSWORD = new MXInterface("/api/v1/users/reset_password", Object.class);
	public static final MXInterface OCU_SSO_TOKEN = new MXInterface("/api/v1/ocus/%s/sso_token", JSONObject.class);
	/**
	 * The slot is the last path segment: insertParam("x") gives "/api/v1/sms/request/x".
	 */
	public static final MXInterface SMS_REQUEST = new MXInterface("/api/v1/sms/request/%s", Object.class);
	public static final MXInterface GRAPHIC_CODE = new MXInterface("/api/v1/sms/graphic_code", Object.class);
	public static final MXInterface SMS_CODE_VERIFY = new MXInterface("/api/v1/sms/code_verify", JSONObject.class);
	public static final MXInterface SYNC_ALL_DATA_FROM_SERVER = new MXInterface("/api/v1/sync/all_data", JSONArray.class);
	public static final MXInterface SYNC_TUNNEL_WHITE_LIST = new MXInterface("/api/v1/sync/tunnel_white_list", JSONObject.class);
	public static final MXInterface REGIST_NOTIFICATION = new MXInterface("/api/v1/notifications/register", Object.class);
	public static final MXInterface GET_UNREAD_COUNT = new MXInterface("/api/v1/notifications/unread_count", Object.class);
	public static final MXInterface CLEAR_UNREAD_MESSAGE = new MXInterface("/api/v1/notifications/clear_unread", Object.class);
	public static final MXInterface APPLY_REQUEST = new MXInterface("/api/v1/requests/%s/apply", Object.class);
	public static final MXInterface REJECT_REQUEST = new MXInterface("/api/v1/requests/%s/reject", Object.class);
	public static final MXInterface MOBILE_LOG_REPORT = new MXInterface("/api/v1/mobile/log_report", Object.class);
	/**
	 * MY_NETWORKS, OUR_NETWORKS and RELATED_NETWORKS are the only constants whose reply class is
	 * ArrayList.
	 */
	public static final MXInterface MY_NETWORKS = new MXInterface("/api/v1/networks/mine", ArrayList.class);
	public static final MXInterface OUR_NETWORKS = new MXInterface("/api/v1/networks/ours", ArrayList.class);
	public static final MXInterface RELATED_NETWORKS = new MXInterface("/api/v1/networks/related", ArrayList.class);
	/**
	 * One slot, after networks/, with a HashMap reply.
	 */
	public static final MXInterface OPERATE_NETWORKS = new MXInterface("/api/v1/networks/%s/membership", HashMap.class);
	public static final MXInterface GET_ALL_GROUPS = new MXInterface("/api/v1/groups", HashMap.class);
	public static final MXInterface NEW_GROUP = new MXInterface("/api/v1/groups/new", JSONArray.class);
	public static final MXInterface OPERATE_GROUPS = new MXInterface("/api/v1/groups/%s", JSONObject.class);
	public static final MXInterface GET_GROUP_MEMBERS = new MXInterface("/api/v1/groups/%s/members", JSONObject.class);
	public static final MXInterface DELETE_GROUP = new MXInterface("/api/v1/groups/%s/delete", Object.class);
	/**
	 * Two slots, filled from left to right. insertParam("g1", "u2") gives
	 * "/api/v1/groups/g1/members/u2". Passing only one value makes String.format throw
	 * MissingFormatArgumentException, and any value beyond the second is ignored.
	 */
	public static final MXInterface DELETE_GROUP_MEMBER = new MXInterface("/api/v1/groups/%s/members/%s", HashMap.class);
	public static final MXInterface CHANGE_GROUP_NAME = new MXInterface("/api/v1/groups/%s/name", Object.class);
	public static final MXInterface CONTACT_LIST = new MXInterface("/api/v1/contacts/list", JSONObject.class);
	public static final MXInterface CONTACT_LIST_CUSTOM = new MXInterface("/api/v1/contacts/list_custom", JSONObject.class);
	public static final MXInterface CONTACT_SEARCH = new MXInterface("/api/v1/contacts/search", JSONObject.class);
	public static final MXInterface CONTACT_AUTOCOMPLETE = new MXInterface("/api/v1/contacts/autocomplete", JSONArray.class);
	public static final MXInterface CONTACT_ALL_USERS = new MXInterface("/api/v1/contacts/all_users", JSONArray.class);
	public static final MXInterface CONTACT_ALL_DEPT = new MXInterface("/api/v1/contacts/all_depts", Object.class);
	public static final MXInterface SQLITE_CONTACTS = new MXInterface("/api/v1/contacts/sqlite", JSONObject.class);
	/**
	 * Two slots: the first follows contacts/, the second follows personal_info/.
	 */
	public static final MXInterface GET_PERSONAL_INFO = new MXInterface("/api/v1/contacts/%s/personal_info/%s", HashMap.class);
	public static final MXInterface REQUEST_DIAL_BACK = new MXInterface("/api/v1/contacts/dial_back", Object.class);
	public static final MXInterface SYNC_PERSONAL_CONTACT_FROM_SERVER = new MXInterface("/api/v1/contacts/personal", JSONObject.class);
	public static final MXInterface SYNC_PERSONAL_CONTACT_ALL_FROM_SERVER = new MXInterface("/api/v1/contacts/personal/all", JSONObject.class);
	/**
	 * Because the slot ends the path, insertParam("all") produces the same path as
	 * SYNC_PERSONAL_CONTACT_ALL_FROM_SERVER. The two constants still differ in reply class.
	 */
	public static final MXInterface SYNC_PERSONAL_CONTACT_TO_SERVER = new MXInterface("/api/v1/contacts/personal/%s", Object.class);
	public static final MXInterface SYNC_PERSONAL_CONTACT_DEPT_TO_SERVER = new MXInterface("/api/v1/contacts/personal/depts/%s", JSONArray.class);
	public static final MXInterface SYNC_VIP_CONTACT_FROM_SERVER = new MXInterface("/api/v1/contacts/vip", JSONObject.class);
	public static final MXInterface SYNC_VIP_CONTACT_TO_SERVER_POST = new MXInterface("/api/v1/contacts/vip/add", Object.class);
	/**
	 * Likewise, insertParam("add") here gives the same path as SYNC_VIP_CONTACT_TO_SERVER_POST.
	 */
	public static final MXInterface SYNC_VIP_CONTACT_TO_SERVER_DELETE = new MXInterface("/api/v1/contacts/vip/%s", Object.class);
	/**
	 * The message endpoints from here on mostly use HashMap as the reply class; LIKE_MESSAGE,
	 * UNLIKE_MESSAGE, DELETE_MESSAGE and MODULES_OPERATOR use Object.
	 */
	public static final MXInterface NEW_MESSAGE = new MXInterface("/api/v1/messages", HashMap.class);
	public static final MXInterface DEFAULT_MESSAGE_LIST = new MXInterface("/api/v1/messages/default", HashMap.class);
	public static final MXInterface ATTENTION_MESSAGE_LIST = new MXInterface("/api/v1/messages/attention", HashMap.class);
	public static final MXInterface MY_MESSAGE_LIST = new MXInterface("/api/v1/messages/mine", HashMap.class);
	public static final MXInterface STORAGED_MESSAGE_LIST = new MXInterface("/api/v1/messages/storaged", HashMap.class);
	public static final MXInterface QUERY_MESSAGE_LIST = new MXInterface("/api/v1/messages/query", HashMap.class);
	/**
	 * Shares the threads/ prefix with LOAD_MESSAGE_THREAD. This one ends in /replies, so the value
	 * fills the middle segment.
	 */
	public static final MXInterface REPLY_MESSAGE_LIST = new MXInterface("/api/v1/messages/threads/%s/replies", HashMap.class);
	public static final MXInterface USER_MESSAGE_LIST = new MXInterface("/api/v1/messages/users/%s", HashMap.class);
	public static final MXInterface GET_PRIVATE_MESSAGE_LIST = new MXInterface("/api/v1/messages/private/%s", HashMap.class);
	public static final MXInterface GROUP_MESSAGE_LIST = new MXInterface("/api/v1/messages/groups/%s", HashMap.class);
	public static final MXInterface GET_TOPICS = new MXInterface("/api/v1/messages/topics/%s", HashMap.class);
	/**
	 * One slot ending the path: insertParam("t9") gives "/api/v1/messages/threads/t9".
	 */
	public static final MXInterface LOAD_MESSAGE_THREAD = new MXInterface("/api/v1/messages/threads/%s", HashMap.class);
	public static final MXInterface LIKE_MESSAGE = new MXInterface("/api/v1/messages/like", Object.class);
	public static final MXInterface UNLIKE_MESSAGE = new MXInterface("/api/v1/messages/%s/unlike", Object.class);
	public static final MXInterface DELETE_MESSAGE = new MXInterface("/api/v1/messages/%s/delete", Object.class);
	public static final MXInterface MODULES_OPERATOR = new MXInterface("/api/v1/messages/%s/modules", Object.class);
	/**
	 * One slot after tasks/. The task list constants that follow have no slot.
	 */
	public static final MXInterface TASK_OPERATION = new MXInterface("/api/v1/tasks/%s", HashMap.class);
	public static final MXInterface GET_ALL_TASK_LIST = new MXInterface("/api/v1/tasks/all", Object.class);
	public static final MXInterface GET_CREATE_BY_ME_TASK_LIST = new MXInterface("/api/v1/tasks/created_by_me", Object.class);
	public static final MXInterface GET_ASSIGNED_BY_ME_TASK_LIST = new MXInterface("/api/v1/tasks/assigned_by_me", Object.class);
	public static final MXInterface GET_GROUP_TASK_LIST = new MXInterface("/api/v1/tasks/group", Object.class);
	/**
	 * For NO_OPERATION, NO_OPERATION_MAP and COMMON_SERVER_REQUEST, the whole template is "%s".
	 * insertParam(path) therefore makes formatFace exactly the string given, and a % inside it is
	 * copied rather than read as a format code. The three differ only in reply class: Object,
	 * HashMap and JSONObject. Without insertParam, getFormatFace returns the literal "%s".
	 */
	public static final MXInterface NO_OPERATION = new MXInterface("%s", Object.class);
	public static final MXInterface NO_OPERATION_MAP = new MXInterface("%s", HashMap.class);
	public static final MXInterface COMMON_SERVER_REQUEST = new MXInterface("%s", JSONObject.class);
	public static final MXInterface ADD_THREAD_TOPIC = new MXInterface("/api/v1/messages/%s/topic", Object.class);
	public static final MXInterface ADD_THREAD_TOPICS = new MXInterface("/api/v1/messages/%s/topics", JSONArray.class);
	/**
	 * Two slots: the first after messages/, the second after topics/. ADD_THREAD_TOPIC and
	 * ADD_THREAD_TOPICS take one each.
	 */
	public static final MXInterface DELETE_THREAD_TOPIC = new MXInterface("/api/v1/messages/%s/topics/%s", Object.class);
	public static final MXInterface CREATE_TOPIC = new MXInterface("/api/v1/topics/create", Object.class);
	public static final MXInterface TOPICS_LIST = new MXInterface("/api/v1/topics", Object.class);
	public static final MXInterface TOPIC_AUTOCOMPLETE = new MXInterface("/api/v1/topics/autocomplete", Object.class);
	public static final MXInterface CIRCLE_ERROR_REASONS = new MXInterface("/api/v1/circle/error_reasons", JSONArray.class);
	public static final MXInterface POST_CIRCLE_ERROR_REASON = new MXInterface("/api/v1/circle/error_reasons/post", Object.class);
	public static final MXInterface UPLOAD_FILE = new MXInterface("/api/v1/files/upload", Object.class);
	/**
	 * The upload paths up to UPLOAD_FILE_UPLOADED take no slots, so they are used as they stand.
	 */
	public static final MXInterface UPLOAD_FILE_BREAK_POINT_CIRCLE = new MXInterface("/api/v1/files/upload/break_point", Object.class);
	public static final MXInterface UPLOAD_FILE_TUS = new MXInterface("/api/v1/files/tus", Object.class);
	public static final MXInterface UPLOAD_FILE_PRE_UPLOAD = new MXInterface("/api/v1/files/pre_upload", Object.class);
	public static final MXInterface UPLOAD_FILE_UPLOADED = new MXInterface("/api/v1/files/uploaded", Object.class);
	/**
	 * The file-list endpoints all reply as HashMap. The user, group and topic variants each take
	 * one slot; uploaded_by_me and followed take none.
	 */
	public static final MXInterface GET_USER_FILE_LIST = new MXInterface("/api/v1/files/users/%s", HashMap.class);
	public static final MXInterface GET_GROUP_FILE_LIST = new MXInterface("/api/v1/files/groups/%s", HashMap.class);
	public static final MXInterface GET_UPLOADED_FILE_LIST = new MXInterface("/api/v1/files/uploaded_by_me", HashMap.class);
	public static final MXInterface GET_FOLLOWED_FILE_LIST = new MXInterface("/api/v1/files/followed", HashMap.class);
	public static final MXInterface GET_TOPIC_FILE_LIST = new MXInterface("/api/v1/files/topics/%s", HashMap.class);
	public static final MXInterface FOLLOW_FILE = new MXInterface("/api/v1/files/%s/follow", Object.class);
	public static final MXInterface DELETE_UPLOAD_FILE = new MXInterface("/api/v1/files/%s", Object.class);
	public static final MXInterface COLLECTION_LIST = new MXInterface("/api/v1/collections", JSONObject.class);
	public static final MXInterface COLLECTION_ADD = new MXInterface("/api/v1/collections/add", Object.class);
	public static final MXInterface COLLECTION_DELETE = new MXInterface("/api/v1/collections/%s", Object.class);
	/**
	 * One slot, after sync/.
	 */
	public static final MXInterface PAN_SYNC = new MXInterface("/api/v1/pan/sync/%s", JSONObject.class);
	public static final MXInterface PAN_GET_DOWNLOAD_URL = new MXInterface("/api/v1/pan/download_url", Object.class);
	public static final MXInterface PAN_DELETE = new MXInterface("/api/v1/pan/files/%s", Object.class);
	public static final MXInterface PAN_MOVE = new MXInterface("/api/v1/pan/move", Object.class);
	public static final MXInterface PAN_CREATE_DIR = new MXInterface("/api/v1/pan/create_dir", Object.class);
	public static final MXInterface PAN_RENAME = new MXInterface("/api/v1/pan/rename", Object.class);
	public static final MXInterface PAN_PREVIEW = new MXInterface("/api/v1/pan/preview", Object.class);
	public static final MXInterface PAN_GROUP = new MXInterface("/api/v1/pan/group", Object.class);
	/**
	 * PAN_MX_UPLOAD and PAN_UPLOAD are the only pan endpoints replying as JSONObject apart from
	 * PAN_SYNC; the rest use Object.
	 */
	public static final MXInterface PAN_MX_UPLOAD = new MXInterface("/api/v1/pan/mx_upload", JSONObject.class);
	public static final MXInterface PAN_UPLOAD = new MXInterface("/api/v1/pan/upload", JSONObject.class);
	public static final MXInterface PAN_FORWARD_TO_SINGLE_CHAT = new MXInterface("/api/v1/pan/forward/single_chat", Object.class);
	public static final MXInterface PAN_FORWARD_TO_MUTIL_CHAT = new MXInterface("/api/v1/pan/forward/multi_chat", Object.class);
	public static final MXInterface APPSTORE_ALL_APPS = new MXInterface("/api/v1/appstore/all_apps", JSONObject.class);
	public static final MXInterface APPSTORE_APPS_MINE = new MXInterface("/api/v1/appstore/apps/mine", JSONArray.class);
	public static final MXInterface APPSTORE_APPS_NOT_INSTALLED = new MXInterface("/api/v1/appstore/apps/not_installed", JSONArray.class);
	/**
	 * One slot after apps/. insertParam("mine") would give the same path as APPSTORE_APPS_MINE,
	 * but with a JSONObject reply instead of a JSONArray.
	 */
	public static final MXInterface APPSTORE_APPS_INFO = new MXInterface("/api/v1/appstore/apps/%s", JSONObject.class);
	public static final MXInterface APPSTORE_APPS_CATEGORY_APPS = new MXInterface("/api/v1/appstore/categories/%s/apps", JSONArray.class);
	public static final MXInterface APPSTORE_APPS_MINE_ADD = new MXInterface("/api/v1/appstore/apps/mine/add", Object.class);
	public static final MXInterface APPSTORE_APPS_MINE_DELETE = new MXInterface("/api/v1/appstore/apps/mine/%s", Object.class);
	public static final MXInterface APPSTORE_UPDATE_INFO_LIST = new MXInterface("/api/v1/appstore/update_info/%s", JSONArray.class);
	/**
	 * Differs from APPSTORE_UPDATE_INFO_LIST only by the noauth segment. Both take one final slot
	 * and reply as JSONArray.
	 */
	public static final MXInterface APPSTORE_NOAUTH_UPDATE_INFO_LIST = new MXInterface("/api/v1/appstore/noauth/update_info/%s", JSONArray.class);
	public static final MXInterface APPCENTER_OCU_BANNER = new MXInterface("/api/v1/appcenter/ocu_banner", JSONObject.class);
	public static final MXInterface APP_SSO_TOKEN = new MXInterface("/api/v1/appstore/sso_token", JSONObject.class);
	/**
	 * Two slots: the first after analysis/, the second after apps/.
	 */
	public static final MXInterface ANALYSIS = new MXInterface("/api/v1/analysis/%s/apps/%s", Object.class);
	public static final MXInterface GET_MINI_APPS = new MXInterface("/api/v1/appstore/mini_apps", JSONArray.class);
	public static final MXInterface DOMAINS_JOINED_DOMAINS = new MXInterface("/api/v1/domains/joined", JSONArray.class);
	public static final MXInterface DOMAINS_JOIN_DOMAIN = new MXInterface("/api/v1/domains/join", Object.class);
	public static final MXInterface DOMAINS_LEAVE_DOMAINS = new MXInterface("/api/v1/domains/leave", Object.class);
	public static final MXInterface DOMAINS_SEARCH = new MXInterface("/api/v1/domains/search", JSONArray.class);
	public static final MXInterface DOMAINS_RECOMMEND = new MXInterface("/api/v1/domains/recommend", JSONArray.class);
	/**
	 * One slot, filling the last path segment.
	 */
	public static final MXInterface MAIL_SERVER_CONFIG = new MXInterface("/api/v1/mail/server_config/%s", JSONObject.class);
	public static final MXInterface EXCHANGE_REGISTER = new MXInterface("/api/v1/mail/exchange/register", JSONObject.class);
	public static final MXInterface EXCHANGE_LOGOUT = new MXInterface("/api/v1/mail/exchange/logout", JSONObject.class);
	/**
	 * Most health endpoints take one final slot. HEALTH_MAIN_PAGE_AVATAR and
	 * HEALTH_GET_SETTING_INFO take none.
	 */
	public static final MXInterface HEALTH_MAIN_PAGE = new MXInterface("/api/v1/health/main_page/%s", JSONObject.class);
	public static final MXInterface HEALTH_MAIN_PAGE_AVATAR = new MXInterface("/api/v1/health/main_page/avatar", Object.class);
	public static final MXInterface HEALTH_GET_SETTING_INFO = new MXInterface("/api/v1/health/settings", JSONObject.class);
	public static final MXInterface HEALTH_JOIN_RANKING = new MXInterface("/api/v1/health/join_ranking/%s", Object.class);
	public static final MXInterface HEALTH_REV_RANKING = new MXInterface("/api/v1/health/rev_ranking/%s", Object.class);
	public static final MXInterface HEALTH_REV_LIKE = new MXInterface("/api/v1/health/rev_like/%s", Object.class);
	public static final MXInterface HEALTH_GET_PRAISE_ME = new MXInterface("/api/v1/health/praise_me/%s", JSONArray.class);
	/**
	 * Two slots: the first after praise/, the second after it.
	 */
	public static final MXInterface HEALTH_POST_PRAISE = new MXInterface("/api/v1/health/praise/%s/%s", Object.class);
	public static final MXInterface HEALTH_GET_RANKING_POLY = new MXInterface("/api/v1/health/ranking/%s", Object.class);
	/**
	 * Needs no slot, while CONVERSATION_INFO below puts one after conversations/.
	 */
	public static final MXInterface CONVERSATION_CREATE = new MXInterface("/api/v1/conversations", JSONObject.class);
	public static final MXInterface CONVERSATION_CREATE_SECRET = new MXInterface("/api/v1/conversations/secret", JSONObject.class);
	public static final MXInterface CONVERSATION_INFO = new MXInterface("/api/v1/conversations/%s", JSONObject.class);
	public static final MXInterface CONVERSATION_QUIT = new MXInterface("/api/v1/conversations/%s/quit", Object.class);
	public static final MXInterface CONVERSATION_USERS = new MXInterface("/api/v1/conversations/%s/users", JSONObject.class);
	/**
	 * Two slots: the first after conversations/, the second after users/.
	 */
	public static final MXInterface CONVERSATION_USER = new MXInterface("/api/v1/conversations/%s/users/%s", Object.class);
	public static final MXInterface CONVERSATION_NAME = new MXInterface("/api/v1/conversations/%s/name", Object.class);
	/**
	 * Two slots: the first after conversations/, the second after close_friends/.
	 */
	public static final MXInterface CONVERSATION_VIP = new MXInterface("/api/v1/conversations/%s/close_friends/%s", Object.class);
	public static final MXInterface CONVERSATION_ADMIN = new MXInterface("/api/v1/conversations/%s/admin", Object.class);
	public static final MXInterface CONVERSATION_ANNOUNCE = new MXInterface("/api/v1/conversations/%s/notice", JSONObject.class);
	public static final MXInterface CONVERSATION_SETTINGS = new MXInterface("/api/v1/conversations/%s/settings", Object.class);
	public static final MXInterface CONVERSATION_CONTACT = new MXInterface("/api/v1/conversations/%s/contact", Object.class);
	public static final MXInterface CONVERSATION_CONTACTS = new MXInterface("/api/v1/conversations/contacts", JSONArray.class);
	public static final MXInterface CONVERSATION_GRAPH = new MXInterface("/api/v1/conversations/graphs/%s", JSONArray.class);
	public static final MXInterface CONVERSATION_MESSAGES = new MXInterface("/api/v1/conversations/%s/messages", JSONObject.class);
	/**
	 * Two slots: insertParam("c1", "m2") gives "/api/v1/conversations/c1/messages/m2/revoke".
	 */
	public static final MXInterface CONVERSATION_MESSAGE_REVOKE = new MXInterface("/api/v1/conversations/%s/messages/%s/revoke", Object.class);
	public static final MXInterface CONVERSATION_MESSAGE_SYNC = new MXInterface("/api/v1/conversations/messages/sync", JSONArray.class);
	public static final MXInterface CONVERSATION_MESSAGE_MARK_READ = new MXInterface("/api/v1/conversations/messages/mark_read", JSONArray.class);
	public static final MXInterface CONVERSATION_MESSAGE_UNREAD = new MXInterface("/api/v1/conversations/messages/unread", JSONObject.class);
	public static final MXInterface CONVERSATION_UPLOAD_FILE = new MXInterface("/api/v1/conversations/files", Object.class);
	public static final MXInterface CONVERSATION_MESSAGE_READ_MARK = new MXInterface("/api/v1/conversations/messages/%s/read_mark", Object.class);
	/**
	 * Two slots: the first after conversations/, the second after ocu_menus/.
	 */
	public static final MXInterface CONVERSATION_OCU_MENU_EVENT = new MXInterface("/api/v1/conversations/%s/ocu_menus/%s/event", Object.class);
	/**
	 * Two slots: the first after conversations/, the second after files/.
	 */
	public static final MXInterface CONVERSATION_DOC_VIEW = new MXInterface("/api/v1/conversations/%s/files/%s/doc_view", JSONObject.class);
	public static final MXInterface DESKTOP_KICK_OFF = new MXInterface("/api/v1/desktop/kick_off", Object.class);
	public static final MXInterface DESKTOP_MUTE = new MXInterface("/api/v1/desktop/mute", Object.class);
	/**
	 * The owner paths take one slot after owners/. OCU_OWNER_BY_OCU_ID instead puts its slot
	 * directly after ocus/.
	 */
	public static final MXInterface OCU_CONVERSATION = new MXInterface("/api/v1/ocus/owners/%s/conversation", JSONObject.class);
	public static final MXInterface OCU_OWNER = new MXInterface("/api/v1/ocus/owners/%s", JSONObject.class);
	public static final MXInterface OCU_OWNER_BY_OCU_ID = new MXInterface("/api/v1/ocus/%s/owner", JSONObject.class);
	public static final MXInterface OCU_OWNERS = new MXInterface("/api/v1/ocus/owners", JSONArray.class);
	/**
	 * Takes no slot and replies as JSONArray, like OCU_OWNERS.
	 */
	public static final MXInterface OCU_UNSUBSCRIBED = new MXInterface("/api/v1/ocus/unsubscribed", JSONArray.class);
	public static final MXInterface OCU_SUBSCRIPTION = new MXInterface("/api/v1/ocus/owners/%s/subscription", Object.class);
	public static final MXInterface PAN_STORE_FILE = new MXInterface("/api/v1/pan/store_file", Object.class);
	/**
	 * Takes no slot, whereas CONVERSATION_GRAPH adds one after graphs/ and replies as JSONArray
	 * instead of JSONObject.
	 */
	public static final MXInterface CONVERSATION_GRAPH_CREATE = new MXInterface("/api/v1/conversations/graphs", JSONObject.class);

	/**
	 * The raw template. It is never formatted, so calling insertParam on an endpoint that is
	 * already filled formats this template again, not the filled path. Example:
	 * SIGNOUT.insertParam("a").insertParam("b") gives "/api/v1/devices/b/signout".
	 */
	private final String insType;

	/**
	 * Copied unchanged into every endpoint insertParam derives from this one.
	 */
	private final Class<?> clazz;

	/**
	 * The path that is actually requested. It equals insType until insertParam fills the slots.
	 */
	private final String formatFace;

	/**
	 * Both constructors are private, so the constants and insertParam are the only places
	 * instances are made.
	 */
	private MXInterface(String insType, Class<?> clazz) {
		this(insType, clazz, insType);
	}

	private MXInterface(String insType, Class<?> clazz, String formatFace) {
		this.insType = insType;
		this.clazz = clazz;
		this.formatFace = formatFace;
	}

	/**
	 * Fills the %s slots with String.format in the default locale. Each value is rendered by its
	 * toString, and null becomes "null". Example: GET_GROUP_MEMBERS.insertParam(42) gives
	 * "/api/v1/groups/42/members". Too few values throw MissingFormatArgumentException, and
	 * surplus values are ignored.
	 */
	public MXInterface insertParam(Object... params) {
		return new MXInterface(insType, clazz, String.format(insType, params));
	}

	/**
	 * Still contains the %s slots for a constant that needs insertParam and has not been filled.
	 */
	public String getFormatFace() {
		return formatFace;
	}

	/**
	 * The same class for the constant and for every endpoint derived from it.
	 */
	public Class<?> getClazz() {
		return clazz;
	}

	/**
	 * Always the unfilled template, even on an endpoint returned by insertParam.
	 */
	public String getInsType() {
		return insType;
	}
}
