/*
 * Holds process-wide values shared across the kit. These are broadcast action strings, push
 * message tags, request codes, intent extra keys, bit flags and preset image-loader options. Most
 * members are compile-time constants. Some are plain mutable statics, such as the font sizes,
 * connection status codes, image engine settings, activity count and background flag, and any code
 * can change them for the whole process. MX_PHOTO_EDIT_PATH and the DisplayImageOptions presets
 * are built by method calls when the class first loads. So their values are fixed at first access
 * to Constant and do not change afterwards.
 */
package com.welbefen.kit.internal;

import android.graphics.Bitmap;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.assist.AnimateFirstDisplayListener;
import com.welbefen.kit.internal.im.util.ConversationCacheUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class Constant {

	/**
	 * Broadcast action strings; a sender and its receiver must use the identical string, so
	 * changing a value silently disconnects them.
	 */
	public static final String ACTION_REFRESH_CONTACTS = "com.welbefen.refresh.contact";
	public static final String ACTION_REFRESH_APPINFOS = "com.welbefen.refresh.appinfos";
	public static final String ACTION_REFRESH_OCUINFOS = "com.welbefen.refresh.ocuinfos";

	public static final String ACTION_UPDATE_CONVERSATION = "com.welbefen.action.conversation.update";
	public static final String ACTION_UPDATE_MESSAGE = "com.welbefen.action.message.update";
	public static final String ACTION_REFRESH_MESSAGE = "com.welbefen.action.message.refresh";
	public static final String ACTION_REFRESH_MAIL_THREAD = "com.welbefen.action.mailthread.refresh";
	public static final String ACTION_REFRESH_MAIL_THREAD_LIST = "com.welbefen.action.mailthread.list.refresh";
	public static final String ACTION_REFRESH_NETWORK_STATUS = "com.welbefen.action.network.status";

	public static final int NEW_MESSAGE_REQUEST = 0;// --新建消息

	/**
	 * Incoming statuses are in the 200s and outgoing ones in the 100s, with each timeout one above
	 * its enabled code (200/201, 100/101).
	 */
	public static final int CHAT_VIDEO_STATUS_FROM_NETWORK_ENABLED = 200;
	public static final int CHAT_VIDEO_STATUS_FROM_NETWORK_TIME_OUT = 201;
	public static final int CHAT_VIDEO_STATUS_TO_NETWORK_ENABLED = 100;
	public static final int CHAT_VIDEO_STATUS_TO_NETWORK_TIME_OUT = 101;

	public static final String MAIL_PASSWORD_ENCRYPT_IV = "a6v1vu4nfq3d2ic1";

	public static final String MX_WEAKUP_ALARM = "com.welbefen.kit.weakup.alarm";
	public static final String MXKIT_PUSH_LAUNCH = "com.welbefen.kit.push.service.launch";// 用于启动服务
	public static final String MXKIT_PUSH_LAUNCH_ALARM = "com.welbefen.kit.push.service.launch.alarm";
	public static final int MESSAGE_IF_UPDATE = 1;// --消息更新
	public static final int MESSAGE_REPLY_UPDATE = 2;
	public static final int MESSAGE_SHARE = 3;// --分享

	/**
	 * Literal tags for push data kinds; changing a value changes the string itself, not just the
	 * Java name.
	 */
	public static final String MQTT_PUSH_DATA_OFFLINE_FEEDBACK = "offline";
	public static final String MQTT_PUSH_DATA_ONLINE_FEEDBACK = "online";
	public static final String MQTT_PUSH_DATA_CONVERSATION_MESSAGE = "private_message";
	public static final String MQTT_PUSH_DATA_CONVERSATION_MESSAGE_FEEDBACK = "receipt";
	public static final String MQTT_PUSH_DATA_NOTIFICATION = "notification";
	public static final String MQTT_PUSH_DATA_RESET_TOKEN = "reset_token";
	public static final String MQTT_PUSH_DATA_APPSTORE = "app_store";
	public static final String MQTT_PUSH_DATA_MASTER_CLEAR = "master_clear";
	public static final String MQTT_PUSH_DATA_REVOKE_MESSAGE = "revoke_message";

	public static final String MQTT_PUSH_DATA_OUTSIDE = "push";
	public static final String MQTT_PUSH_DATA_ACTION = "action";
	public static final String MQTT_PUSH_DATA_RESPONSE = "response";

	public static final String MQTT_PUSH_DATA_SYSTEMSYNC = "sync";
	// --System sync
	public static final String MQTT_PUSH_DATA_SYSTEMSYNC_TARGET_USER = "user";
	public static final String MQTT_PUSH_DATA_SYSTEMSYNC_TARGET_CONVERSATION = "conversation";
	public static final String MQTT_PUSH_DATA_SYSTEMSYNC_TARGET_ONLINE_STATUS = "online_status";
	public static final String MQTT_PUSH_DATA_SYSTEMSYNC_TARGET_ADD_FRIEND_SIGNAL = "add_friend_signal";
	public static final String MQTT_PUSH_DATA_SYSTEMSYNC_TARGET_GROUPS = "group";
	public static final String MQTT_PUSH_DATA_SYSTEMSYNC_TARGET_CURRENTUSER = "current_user";
	public static final String MQTT_PUSH_DATA_SYSTEMSYNC_TARGET_MESSAGE = "message";
	public static final String MQTT_PUSH_DATA_SYSTEMSYNC_TARGET_NETWORK_SIGNAL = "network_sync_signal";
	public static final String MQTT_PUSH_DATA_SYSTEMSYNC_TARGET_TUNNEL_WHITE_LIST = "tunnel_white_list_sync_signal";
	public static final String MQTT_PUSH_DATA_SYSTEMSYNC_TARGET_APPINFOS = "app_sync_signal";
	public static final String MQTT_PUSH_DATA_SYSTEMSYNC_TARGET_OCUINFOS = "ocu_sync_signal";

	// --System clear
	public static final String MQTT_PUSH_DATA_SYSTEMCLEAR_TARGET_DEVICE = "device";

	public static final String kTrackingId = "UA-00000000-0";

	// Image gallery control params

	public static final String IS_MULTI_SELECT_VIDEO = "is_multi_select";

	/**
	 * Intent extra keys; sender and receiving activity must use the same key to read the value.
	 */
	public static final String SELECT_VIDEO_ITEM_ID = "select_video_item_id";

	public final static String MX_RECENT_IMAGE = "recent_image";

	public final static String MX_EDIT_IMAGE = "image_edit";

	public final static String MX_EDIT_IMAGE_IMAGEID = "image_edit_id";

	public final static String MX_ISORIGIN = "isorigin";

	public final static String MX_PHOTO_TEMP_EDITPATH = "photoedit_path";

	public final static String MX_PHOTO_ADDTEXT_ITEM = "photo_addtext_item";

	public final static String MX_PHOTO_EDIT_IMAGENAME = "edittemp";

	/**
	 * Not a compile-time constant: the path comes from a method call run once at class load, so
	 * later changes in that helper are not reflected here.
	 */
	public final static String MX_PHOTO_EDIT_PATH = ConversationCacheUtil.getConversationPictureTemp();

	public static final String CALL_RING_OFF = "call_ring_off";

	// 应用间交互分享设置

	/**
	 * 系统启动类型 --用于标明系统启动是内部还是外部调用，扩展使用
	 */
	public static final String SYSTEM_START_TYPE_APP2APP = "is_start_type_app2app";

	/**
	 * app to app data type
	 */
	public static final String SYSTEM_APP2APP_TYPE = "app2app_data_type";

	/**
	 * 文本类型 SYSTEM_APP2APP_TYPE_SHARE_TEXT
	 */
	public static final int SYSTEM_APP2APP_TYPE_SHARE_TEXT = 0;
	/***************************************************************************************
	 * SYSTEM_START_TYPE_APP2APP == true时对应的分享数据类型SYSTEM_APP2APP_TYPE :
	 * 
	 */
	/**
	 * 单图像类型 SYSTEM_APP2APP_TYPE_SHARE_SINGLE_IMAGE
	 */
	public static final int SYSTEM_APP2APP_TYPE_SHARE_SINGLE_IMAGE = 1;
	/**
	 * 多图像类型 SYSTEM_APP2APP_TYPE_SHARE_MULTI_IMAGE
	 */
	public static final int SYSTEM_APP2APP_TYPE_SHARE_MULTI_IMAGE = 2;

	/**
	 * mailto:方式发送邮件
	 */

	public static final int SYSTEM_APP2APP_TYPE_MAILTO = 3;
	/**
	 * 分享图文类型 SYSTEM_APP2APP_TYPE_SHARE_GRAPH
	 */
	public static final int SYSTEM_APP2APP_TYPE_SHARE_GRAPH = 4;
	/**
	 * 转发消息
	 */
	public static final int SYSTEM_APP2APP_TYPE_MESSAGE_FORWARD = 5;
	/**
	 * 插件消息
	 */
	public static final int SYSTEM_APP2APP_TYPE_PLUGIN_MESSAGE = 6;

	/**
	 * 单个文件分享
	 */
	public static final int SYSTEM_APP2APP_TYPE_SHARE_FILE = 7;

	/**
	 * 多个文件分享
	 */
	public static final int SYSTEM_APP2APP_TYPE_SHARE_MULTI_FILE = 8;

	/**
	 * 分享后是否要确认 SYSTEM_APP2APP_CONFIRM_AFTER_SHARE == true则到系统确认界面
	 */
	public static final String SYSTEM_APP2APP_CONFIRM_AFTER_SHARE = "app2app_confirm_after_share";

	// 用于验证真实性的key值
	public static final String VERIFY_REAL_CHK_KEY = "chk_key";

	/**
	 * Request code 10 fills the gap left in the picker and capture codes below (2 to 9 and 11 to
	 * 20), so none of them collide.
	 */
	public static final int REQUEST_CODE_CONTACT = 10;


	// 用于标识DOMAINNAME的静态变量
	public static final int MX_DOMAIN = 1;

	// 应用外部跳入到应用内并选择用户
	public final static int REQUEST_SELECT_USER_FOR_THIRDPART_SINGLE = 18881;
	/**
	 * The selection request codes run consecutively from 18881 to 18886, well above the small
	 * picker codes.
	 */
	public final static int REQUEST_SELECT_USER_FOR_THIRDPART_MULTI = 18882;

	// 应用内部跳入应用内并选择用户
	public final static int REQUEST_SELECT_USER_FOR_NATIVE = 18883;

	// 应用内部跳入到应用内并选择用户，只能选本地用户
	public final static int REQUEST_SELECT_LOCAL_USER = 18884;

	// 应用外部跳入到应用内并选择部门（单选）
	public final static int REQUEST_SELECT_ONLY_DEPARTMENT_SINGLE = 18885;

	// 应用外部跳入到应用内并选择部门（多选）
	public final static int REQUEST_SELECT_ONLY_DEPARTMENT_MULTI = 18886;
	/**
	 * Origin codes 1 to 6 record where a downloaded file came from.
	 */
	public static final int DOWNFILE_ORIGIN_CONVERSATION_MULTI = 1;
	public static final int DOWNFILE_ORIGIN_CONVERSATION_PRIVATE = 2;
	public static final int DOWNFILE_ORIGIN_CONVERSATION_OCU = 3;
	public static final int DOWNFILE_ORIGIN_CIRCLE = 4;
	public static final int DOWNFILE_ORIGIN_LINK = 5;
	public static final int DOWNFILE_ORIGIN_MAIL = 6;
	/**
	 * A path beginning with a slash rather than a full URL.
	 */
	public static final String APP_HELP_URL = "/html/help.html";
	public static final String DOWN_LOAD_FILE_TYPE = "mail";

	// thread id 的常量，当thread id == -9991 代表是邮件组
	public static final int FAKE_MAIL_CONVERSATION_ID = -9991;

	/**
	 * Request codes for pickers and capture; all values from 2 to 20 except 10 are used once each,
	 * which keeps onActivityResult dispatch unambiguous.
	 */
	public static final int IMAGE_CAPTURE = 2;
	public static final int IMAGE_PIC = 3;
	public static final int AUDIO_PIC = 7;
	public static final int AUDIO_PLAY = 13;
	public static final int AUDIO_CAPTURE = 6;
	public static final int VIDEO_PLAY = 12;
	public static final int VIDEO_PIC = 5;
	public static final int VIDEO_CAPTURE = 4;
	public static final int ADD_TOPIC = 14;
	public static final int ADD_AT = 9;
	public static final int File_PICKER = 15;
	public static final int File_PICKER_MEDIA_LIBRARY = 16;
	public static final int File_PICKER_CAMERA = 17;
	public static final int IMG_SCREEN_SHOT = 18;
	public static final int IMAGE_PIC_GALLERY = 11;
	public static final int ATTACH_PIC = 8;
	public static final int ADD_PERSON = 20;
	/**
	 * Permission values are powers of two, so they combine as bit flags: dial plus mail is 1 | 4 =
	 * 5, and (5 & 2) == 0 means no IM.
	 */
	public static final int PERSON_OPERATION_PERMISSION_DIAL = 1;
	public static final int PERSON_OPERATION_PERMISSION_IM = 2;
	public static final int PERSON_OPERATION_PERMISSION_MAIL = 4;
	public static final int File_PICKER_FOR_DOCVIEW = 19;

	/**
	 * Caps attachments at 9.
	 */
	public static final int ATTACHMENTS_MAX_SIZE = 9;

	// 分享APPINFO到的目的地的枚举
	public enum ShareAppInfo_Type {
		SHARETO_FRIENDS, SHARETO_CIRCLE, SHARETO_WX, SHARETO_WXCIRCLE, SHARETO_WB, SHARETO_QQ, SHARETO_QQZONE, COPY_LINK, COLLECTION_LINK, OPEN_IN_BROWSER, ADJUST_FONTSIZE, CUSTOM_TYPE
	}

	/**
	 * Posting with one fixed id updates a single notification instead of adding a new one each
	 * time.
	 */
	public static final int DOWNLOAD_FILE_NOTIFICATION_ID = 998876;

	public static final String CONVERSATION = "conversation";
	public static final String CONTACT_DATA_KEY = "contact_peoples";
	public static final String CONVERSATION_ID = "conversation_id";

	public static final String LOCATION_LATITUDE = "amap_location_latitude";
	public static final String LOCATION_LONGITUDE = "amap_location_longitude";
	public static final String LOCATION_TITLE = "amap_location_title";
	public static final String LOCATION_SMALL_TITLE = "amap_location_small_title";
	public static final String LOCATION_IMAGE = "amap_location_image";

	/**
	 * 1 * 30 * 1000 = 30,000 ms, that is 30 seconds.
	 */
	public static final int SECRET_CONVERSATION_MESSAGE_DESTROY_TIME_DEFAULT = 1 * 30 * 1000;

	public static final class Menu {
		/**
		 * Menu group ids and item ids are separate in Android menus, so group 0 and item 0 do not
		 * clash.
		 */
		public static final int CIRCLE_GROUP_ID_CONTENT = 0;
		public static final int CIRCLE_ITEM_COPY = 0;
		public static final int CIRCLE_ITEM_DELETE = 1;
	}

	public static final class FontSize {
		/**
		 * These fields are not final, so any code can resize text for the whole process; the
		 * defaults step down by 8 from 64 to 40.
		 */
		public static int textSizeBigX = 64;
		public static int textSizeBig = 56;
		public static int textSizeBase = 48;
		public static int textSizeSmall = 40;
	}

	public static final class WebViewControll {
		public static final double COLORWHITEPERCENT = 0.4;// 设置Toolbar字体为黑色的背景颜色百分比，大于此值为白色，小于为黑色
		public static final double COLORDARKPERCENT = 0.8;// 设置导航栏字体为黑色的背景颜色百分比，大于此值为白色，小于此值为黑色
		public static final int WEB_VIEW_SAVE_PASSWORD = 1; // 是否保存密码
		/**
		 * Header, footer and toolbar are bits 1, 2 and 4, so a layout of 3 shows header and
		 * footer, and 7 shows all three.
		 */
		public static final int WEB_VIEW_HEADER = 1; // 显示导航栏
		public static final int WEB_VIEW_FOOTER = 2; // 显示底部栏
		public static final int WEB_VIEW_HEADER_TOOLBAR = 4; // 显示导航栏工具栏
		public static final String WEB_VIEW_CONTROLLER_KEY = "mxControl";
		public static final String WEB_VIEW_AUTO_ORIENTATION = "autoScreenOrientation";
		public static final String WEB_VIEW_LAYOUT_KEY = "mxLayout";
		public static final String WEB_VIEW_INJECTED_KEY = "mxInjected";
		public static final String WEB_VIEW_INJECTED_FOLDER = "injected";
		public static final String WEB_VIEW_NAV_COLOR = "navBarColor";
		public static final String WEB_VIEW_ZOOM = "enableZoom";// 设置缩放
		public static final String WEB_VIEW_POPU_COLOR = "popUpMenuBgColor";
	}

	public static final class LastMqttStatus {
		/**
		 * Not final; status codes 1 to 4 can be reassigned at runtime, which would change every
		 * later comparison against them.
		 */
		public static int CONNECTED = 1;
		public static int LOST = 2;
		public static int PING_SUCCESS = 3;
		public static int PING_FAIL = 4;
	}

	/**
	 * One listener instance is shared by every image load that uses it.
	 */
	public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public static int IMAGE_ENGINE_CORETHREAD = 5;
	public static int IMAGE_ENGINE_COMPRESS_QUALITY = 100;
	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes, a 2 MiB limit.
	 */
	public static int IMAGE_ENGINE_FREQ_LIMITED_MEMECACHE = 2 * 1024 * 1024;

	/**
	 * Shared by every activity in the process; no code in this class changes it.
	 */
	public static int activeActivityCount = 0;

	public static boolean isAppBackground = false;

	/**
	 * Avatars are cached in memory and on disk and show the same default drawable for an empty URI
	 * or a failed load.
	 */
	public static DisplayImageOptions AVATAR_OPTIONS = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.mx_default_icon_avatar)
			.showImageOnFail(R.drawable.mx_default_icon_avatar).build();

	public static DisplayImageOptions AVATAR_SHARE_OPTIONS = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.mx_bg_link_avatar)
			.showImageOnFail(R.drawable.mx_bg_link_avatar).build();

	public static DisplayImageOptions PIC_MESSAGE_OPTIONS = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Disk-only caching keeps decoded bitmaps out of the memory cache for general images.
	 */
	public static DisplayImageOptions DEFAULT_IMAGE_OPTIONS = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build();

	/**
	 * Big and small article presets have the same settings, so each can be tuned later without
	 * affecting the other.
	 */
	public static DisplayImageOptions ARTICLE_BIG_OPTIONS = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
			.build();

	public static DisplayImageOptions ARTICLE_SMALL_OPTIONS = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
			.build();

	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory; EXIF
	 * parameters let the loader apply photo rotation.
	 */
	public static DisplayImageOptions GALLERY_OPTIONS = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

	/**
	 * Group gallery images skip both caches, so each display decodes again from the source.
	 */
	public static DisplayImageOptions GALLERY_GROUP_OPTIONS = new DisplayImageOptions.Builder().cacheOnDisk(false).cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

	public static DisplayImageOptions GRAPH_IMAGE_OPTION = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.mx_image_placeholder).showImageOnFail(R.drawable.mx_image_placeholder).build();

	public static DisplayImageOptions CONVERSATION_IMAGE_OPTION = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.mx_image_placeholder)
			.showImageOnFail(R.drawable.mx_image_placeholder).build();

	/**
	 * File thumbnails fall back to the attachment icon and are cached only on disk.
	 */
	public static DisplayImageOptions THUMBNAIL_FILE = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.mx_default_icon_attach).showImageOnFail(R.drawable.mx_default_icon_attach).build();

	/**
	 * Neither cache is used, so every display reloads the image from its source.
	 */
	public static DisplayImageOptions NO_CACHE_OPTIONS = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();

}
