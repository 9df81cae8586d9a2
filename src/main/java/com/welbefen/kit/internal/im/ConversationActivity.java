package com.welbefen.kit.internal.im;

import android.Manifest;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ChatConversation;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.MessageOperator;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.VideoActivity;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuMenu;
import com.welbefen.kit.internal.common.bean.im.ConversationSmiley;
import com.welbefen.kit.internal.common.bean.im.DocShareMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.common.view.NoScrollGridView;
import com.welbefen.kit.internal.common.view.WrapContentHeightViewPager;
import com.welbefen.kit.internal.common.view.pop.ConversationFileClickPopMenu;
import com.welbefen.kit.internal.common.view.pop.ConversationPopMenu;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.internal.contact.GraphGroupConversationActivity;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.downloader.DownloadTask;
import com.welbefen.kit.internal.core.downloader.DownloadTaskListener;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.adapter.CmSendToAdapter;
import com.welbefen.kit.internal.im.adapter.ConversationAppPanelGridAdapter;
import com.welbefen.kit.internal.im.adapter.ConversationMessageAdapter;
import com.welbefen.kit.internal.im.adapter.ConversationSmileyAdapter;
import com.welbefen.kit.internal.im.adapter.ConversationSmileyViewPagerAdapter;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.im.assist.ConversationMessageVoiceHelper;
import com.welbefen.kit.internal.im.assist.ConversationSynchronizer;
import com.welbefen.kit.internal.im.util.ConversationCacheUtil;
import com.welbefen.kit.internal.im.util.ConversationMessageHistoryUtil;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.welbefen.kit.internal.im.util.ScreenShotListenManager;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.internal.takephoto.model.TResult;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.plugin.web.model.MXConversation;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.ChatService;
import com.welbefen.kit.ui.chat.LocationActivity;
import com.welbefen.kit.ui.chat.MXChatMessageInterceptor;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.MXChatPluginMessageSender;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.chat.ShareDocViewPlugin;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.OcuMenuView;
import com.welbefen.kit.ui.widget.gallery.ConversationImageDetailActivity;
import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.kit.utils.logutils.MXLog;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Chat screen for one conversation. It keeps the message list, title bar and header callbacks in
 * step with the current Conversation, which can be swapped from a draft to a real conversation
 * while the screen is open.
 *
 * 消息面板
 *
 * Chat screen for one conversation. Message lists, the input bar state and the results of the
 * pickers it launches are handled here.
 *
 * Chat screen for one conversation. Taps in the message list, the input panels and the plugin menu
 * arrive as handler messages.
 *
 * 
 * 
 * @Description 会话界面.
 */
public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

	/**
	 * Marks the second-to-last loaded message as read on the server, once per message id.
	 */
	private class SyncReadMarkTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's own thread once a minute. Index size - 2 skips the last row; in
			// ascending order that row is the placeholder loadMessageList appends, so the newest
			// real message is chosen. For example messages [m1, m2, placeholder] has size 3, which
			// gives index 1 and message m2. With fewer than two rows nothing is marked, and in
			// DESC order the same index falls near the oldest loaded message instead.
			if (messages != null && !messages.isEmpty()) {
				int index = messages.size() - 2;
				if (index >= 0) {
					final ConversationMessage message = messages.get(index);
					// Only messages with a positive server id and the normal send state are marked; other
					// messages are skipped.
					if (message != null && message.getMessage_id() > 0 && message.getMessageSendState() == ConversationMessage.MESSAGE_STATE_NORMAL) {
						final int messageID = message.getMessage_id();
						// syncLastMessageID starts as the conversation's last_msg_id in initData
						// and changes only inside the success callback, so a request the server
						// rejects is tried again on the next tick, while an id already accepted is
						// not sent a second time.
						if (syncLastMessageID != messageID) {
							service.markReadedMessage(messageID, new WBViewCallBack(ConversationActivity.this) {
								@Override
								public void success(Object obj) {
									// The local ConversationSynchronizer is updated only after the
									// server call succeeds, and the id is remembered in the same
									// callback.
									ConversationSynchronizer.getInstance().markReadedMessage(message.getConversation_id());
									syncLastMessageID = messageID;
								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * Intent extra holding the serialized Conversation; handleIntentData reads the same key by its
	 * literal value, and onSaveInstanceState stores it again under a package-prefixed key.
	 */
	public static final String CONVERSATION_KEY = "conversation_object";
	/**
	 * Intent extra with the unread count at entry; it seeds both initUnReadMessageCount and
	 * unReadMessageCount, which drive the new-message marker and the jump-to-unread button.
	 */
	public static final String CONVERSATION_UNREAD_MESSAGE_COUNT = "conversation_unread";
	/**
	 * Intent extra read into isNeedBackToRoot; when true and a chat-finish listener exists,
	 * finishSelf hands control to onBackToChatRoot instead of finishing.
	 */
	public static final String CONVERSATION_BACK_POLICY = "conversation_back";
	/**
	 * Boolean extra on the refresh broadcast; true clears isInitLoad so the next loadMessageList
	 * queries the database again instead of rebuilding from the cache.
	 */
	public static final String ACTION_REFRESH_MESSAGE_FORCE = "com.welbefen.action.message.refresh.force";
	private static final String NATIVE_DOWNLOAD_FILE = "downloadFile://";
	/**
	 * Rows per database page for the first load and for every appended page; a page that comes
	 * back shorter than this turns isNeedContinueLoad off, so scrolling stops asking for more.
	 */
	private static final int PAGESIZE = 10;
	/**
	 * Seven microphone level drawables indexed directly by VolumeDialogHandler's MESSAGE_KEY_MIC_1
	 * to MESSAGE_KEY_MIC_7, whose values run 0 to 6, so the array length and those constants must
	 * stay in step.
	 */
	private static final int[] res = { R.drawable.mx_amp1, R.drawable.mx_amp2, R.drawable.mx_amp3, R.drawable.mx_amp4, R.drawable.mx_amp5, R.drawable.mx_amp6, R.drawable.mx_amp7 };
	/**
	 * Request codes for screens started for a result; onActivityResult switches on the same
	 * values, so a new picker needs both a code here and a case there.
	 */
	private static final int REQUEST_AT_PEOPLE = 9991;
	private static final int REQUEST_CONVERSATION_SETTING = 9992;
	private static final int REQUEST_CONVERSATION_VIP_MESSAGE = 9993;
	private static final int REQUEST_CONTACTS_FOR_CARD = 9994;
	private static final int REQUEST_AMAP_LOCATION = 9995;
	/**
	 * Display mask chosen in handleNormalFooter: 4 for OCU conversations, 1 for groups, 2 for
	 * single chats. It is static, so every instance shares it and the screen built last sets the
	 * value.
	 */
	private static int ShowFootFliper = -1;
	//当前会话
	protected Conversation mConversation;
	private final String TAG = "ConversationActivity";
	private ConversationFileClickPopMenu fileClickPopMenu;
	private ConversationPopMenu popMenu;
	private ChatController chatMessageController;
	private DownloaderManager dlManager;
	private SensorManager mSensorManager;
	private Sensor mProximiny;
	private KeyguardManager mKeyguardManager;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	private AudioManager mAudioManager;
	/**
	 * Timestamp taken when the send button is pressed; the upload callback subtracts it from the
	 * reply time to report the mx_im_send duration event.
	 */
	private long beforeTime;
	/**
	 * Timer scheduled in onPause to stop the screenshot listener after 1500 ms; onResume cancels
	 * it, so a quick return keeps the listener running.
	 */
	private Timer time;
	private LinearLayout unread_message_btn;
	private OcuMenuView ocuMenuView;
	//按住录音，松开发送语音消息
	private Button mRecordButton = null;
	private ImageView volumeImageView = null;
	//录音临时文件目录
	private String tempRecordFilePath = null;
	/**
	 * Receives microphone level, countdown and max-duration messages from
	 * ConversationMessageVoiceHelper; it is created in handleNormalFooter before the helper that
	 * posts to it.
	 */
	private Handler volumeDialogHandler = null;
	/**
	 * Handler given to the message adapter and to each app-panel grid adapter; their taps arrive
	 * here as message codes handled by ConversationMessageHandler.
	 */
	private Handler conversationMessageHandler = null;
	private LinearLayout request_loading = null;
	private ViewStub normalFooterLayout = null;
	private ViewStub ocuFooterLayout = null;
	private RelativeLayout graph_layout = null;
	private RelativeLayout mx_custom_chat_header_container = null;
	private ImageView graph_image = null;
	private TextView graph_title = null;
	private TextView graph_content = null;
	private ImageView graph_btn = null;
	//录音时显示声音动画的布局
	private RelativeLayout voice_rcd_hint_anim_area = null;
	private RelativeLayout voice_rcd_hint_cancel_area = null;
	private RelativeLayout voice_rcd_hint_short_area = null;
	private TextView voice_rcd_hint_text = null;
	private View black_place_holder = null;
	private LinearLayout textToListSwitchLayout = null;
	private ImageView textToListSwitch = null;
	private ImageView listToTextSwitch = null;
	private LinearLayout menuContainer = null;
	private LinearLayout subMenuContainer = null;
	//底部面板，包含应用面板和表情面板
	private FrameLayout message_bottom_panel = null;
	//更多功能布局（应用面板）
	private RelativeLayout app_panel = null;
	private WrapContentHeightViewPager app_panel_flipper = null;
	private LinearLayout app_panel_dot = null;
	private List<View> appPageViews = new ArrayList<View>();
	private List<ImageView> appPointViews = null;
	private LinearLayout headerContainer = null;
	protected TextView conversationTitle = null;
	protected MXVariableTextView conversationSecret = null;
	private ImageButton backButton = null;
	private MXButton cancleLeftButton = null;
	private MXButton saveTitleRigntButton = null;
	//语音和键盘模式切换按钮
	private ImageButton modeSwitchButton = null;
	//更多功能按钮
	private ImageButton attachementButton = null;
	//更多功能按钮的状态
	private boolean attachementButtonState = false;
	private String textContentDraftText = null;
	//表情按钮
	private ImageButton smileButton = null;
	/**
	 * Handed to the host's ChatStatesChangeListener through callbackHeaderInit, so a custom header
	 * can open the settings screen, replace the header view or close the chat through these three
	 * calls.
	 */
	private com.welbefen.kit.ui.chat.ChatController mChatHeaderController = new com.welbefen.kit.ui.chat.ChatController() {
		@Override
		public void showSettingView() {
			// OCU chats open the public account profile of the first interlocutor, the same person
			// the OCU detail button uses; other chats open the settings screen for a result, so
			// changes come back through REQUEST_CONVERSATION_SETTING.
			if (mConversation.isOCUConversation()) {
				Intent intent = new Intent(ConversationActivity.this, ContactDetailPublicActivity.class);
				intent.putExtra("person_id", chattingPeoples.get(0).getPerson_id());
				startActivity(intent);
			} else {
				Intent intent = new Intent(ConversationActivity.this, ConversationSettingActivity.class);
				intent.putExtra("setting_org_peoples", (Serializable) chattingPeoples);
				intent.putExtra("setting_vip_peoples", (Serializable) vipPeoples);
				intent.putExtra("setting_org_conversation", mConversation);
				startActivityForResult(intent, REQUEST_CONVERSATION_SETTING);
			}
		}

		@Override
		public void setHeaderView(View headerView) {
			// A null view is ignored and keeps whatever header is already shown; otherwise the
			// container holds exactly one header view at full width.
			if (headerView != null) {
				headerContainer.removeAllViews();
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				headerContainer.addView(headerView, params);
			}
		}

		@Override
		public void finishChat() {
			finishSelf();
		}
	};
	//表情按钮的状态
	//判断键盘是否打开
	private boolean smileButtonState = false;
	//表情按钮点击切换的标识，1 表示下次点击打开表情面板
	// 加号面板和表情面板标志位，0表情面板，非0加号面板
	//区分键盘状态
	private int smileFlag = 0x0001;
	protected ImageButton personDetailButton = null;
	protected ImageButton personMultiDetailButton = null;
	private ImageButton personOcuDetailButton = null;
	//输入框所在的布局
	private LinearLayout textPanel = null;
	//消息编辑框
	private ConversationEditText textContent = null;
	//发送文本消息的按钮
	private Button textSendButton = null;
	private ConversationListView list = null;
	private GestureDetector mGestureDetector = null;
	//录音帮助类
	private ConversationMessageVoiceHelper helper = null;
	/**
	 * True while the text field is shown and the mode button shows the voice icon, false while the
	 * hold-to-talk button is shown. The smile and attach buttons set it back to true, and
	 * onResumeFooterEdie reads it to restore the matching layout.
	 */
	private boolean switchModeToVoice = true;
	/**
	 * True shows the OCU menu footer and hides the normal input footer; both footer switch buttons
	 * flip it, and MenuClickImpl flips it through listToTextSwitch when a preset text menu is
	 * chosen.
	 */
	private boolean ocuSwitchToInput = true;
	// 当前用户的id
	private int currentUserID = -999;
	private ConversationService service = null;
	/**
	 * Guards rebuilding of messages when jumping to an important message.
	 * Guards structural changes to messages made while sending and resending.
	 */
	//messages 的同步锁
	// 锁对象
	private final Object mLock = new Object();
	//聊天信息对象
	private List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
	/**
	 * Copy of messages given to the adapter. It is only changed on the UI thread, followed by
	 * notifyDataSetChanged.
	 * The copy handed to the adapter, rebuilt from messages on the UI thread before each
	 * notifyDataSetChanged.
	 */
	// Data for binding to view
	//聊天适配器使用的数据
	private List<ConversationMessage> adapterData = new ArrayList<ConversationMessage>();
	//聊天参与者
	private List<ContactPeople> chattingPeoples = null;
	/**
	 * Rebuilt from vip_ids by prepareConversationUsers each time the conversation is set, and
	 * passed to the settings screen together with chattingPeoples.
	 */
	private List<ContactPeople> vipPeoples = new ArrayList<ContactPeople>();
	/**
	 * Both are filled by initData only for OCU conversations. cOcuInfo decides the footer: BASIC
	 * accounts get no input footer, ADVANCED accounts with menus also get the OCU menu footer;
	 * cOcuOwner supplies the title and extras for web pages opened from menus, articles and the
	 * graph bar.
	 */
	private ConversationOCUOwner cOcuOwner = null;
	private ConversationOcuInfo cOcuInfo = null;
	private ConversationMessageAdapter adapter;
	/**
	 * Set when initDialogAndStartRecord starts recording and cleared wherever recording is
	 * stopped, so a second ACTION_DOWN while recording opens no second dialog, and onPause can
	 * cancel an unfinished recording.
	 */
	private boolean isRecording = false;
	/**
	 * Set by result handlers that already added rows to messages; onResume then rebinds
	 * adapterData from messages instead of calling loadMessageList, and clears the flag again.
	 */
	private boolean isResumeByResult = false;
	//表情面板布局
	private LinearLayout message_smiley_panel = null;
	private ViewPager smiley_panel_flipper = null;
	private LinearLayout smiley_panel_dot = null;
	/**
	 * Zero-based index of the visible emoji page; it is the pager position minus 1, because pager
	 * position 0 is a blank bounce page.
	 */
	private int currentSmileyPage = 0;
	private List<View> pageViews = new ArrayList<View>();
	private List<ConversationSmileyAdapter> smileyAdapters = null;
	private List<ImageView> pointViews = null;
	// 是否是初始化加载数据
	private boolean isInitLoad = false;
	// 是否执行初始滚动操作
	private boolean isInitScroll = true;
	// 是否需要继续向下加载
	private boolean isNeedContinueLoad = true;
	/**
	 * Set by handleGraphView when the graph bar is shown; while true, vertical drags on the list
	 * show or hide that bar.
	 */
	private boolean isGraphConversation = false;
	private Animation mSlideTopDownAnimation;
	private Animation mSlideTopUpAnimation;
	private boolean isGraphVisable;
	/**
	 * Y of the last ACTION_DOWN on the list, or -1 after ACTION_UP; ACTION_MOVE measures the drag
	 * distance from it.
	 */
	private float mMotionY = -1;
	/**
	 * True when the current user is among the resolved members of a group; set by
	 * prepareConversationUsers and read by initTitleBar for the group detail button.
	 */
	private boolean isIncludeMultiConversation = false;
	private ScreenShotListenManager screenShotListenManager;
	//消息发送的回调
	private ConversationMessageSender.ConversationMessageFileUploadCallBack sendMessageCallbBack = null;
	private ChatManager.ChatStatesChangeListener mStatesChangeListener = null;
	/**
	 * 页面是否需要返回到根Activity
	 */
	private boolean isNeedBackToRoot = false;
	/**
	 * Timer for SyncReadMarkTask; created in onResume and cancelled in onPause, so read marks are
	 * sent only while the screen is in front.
	 */
	private Timer syncReadMarkTimer = null;
	/**
	 * 最大读取id，防止消息相同滚动屏幕时重复发送
	 */
	private int syncLastMessageID = -1;
	private SyncReadMarkTask timeTask = null;
	/**
	 * When true, the newest message is at index 0 of the cache and the list, and no placeholder
	 * row is appended.
	 */
	//是否倒序显示消息（最新消息在顶部）
	// 是否使用倒序排列
	private boolean isReverseOrder = false;
	private LinearLayout vip_message_btn = null;
	/**
	 * Union of the user's VIP contact ids and this conversation's VIP ids, without duplicates;
	 * handleVipMessage joins it with commas for the unread VIP query.
	 */
	private List<String> mVipList = new ArrayList<String>();
	/** 初始加载时,未读消息数量. */
	private int initUnReadMessageCount = 0;
	/**
	 * Unread messages not yet loaded: it starts at the entry count and each loaded page subtracts
	 * its size, so it can go below zero. For example 25 unread with a first page of 10 leaves 15
	 * for the unread button to fetch.
	 */
	private int unReadMessageCount = 0;
	/**
	 * Set by finishSelf so onStop also clears the current conversation id; a screen that is only
	 * covered keeps it.
	 */
	private boolean needConversationIDReset = false;
	private boolean isMultiChoice = false;
	private BroadcastReceiver mReceiver;
	private ViewStub mutiChoiceModeLayout;
	private PermissionRequest permissionRequest;
	private Dialog recordIndicator;
	/**
	 * Message id of the row that shows the new-message marker after a jump to unread; -9999
	 * matches no row until the unread button sets it.
	 */
	private int unReadFirstMsgID = -9999;
	/**
	 * Index of the search hit in a search-result load, selected once by loadMessageList and reset
	 * to -1; -1 leaves scrolling to the normal rules.
	 */
	private int searchResultPosition = -1;
	/**
	 * True when files came from the document browser; onMessageReplySuccess then starts an online
	 * document share for the sent file, and that share's success clears it.
	 */
	private boolean isFromDocView;
	/**
	 * Restores the hold-to-talk button's idle look whenever the recording dialog closes, whether
	 * the voice was sent, cancelled or too short.
	 */
	private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			mRecordButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_press_to_talk);
			mRecordButton.setText(R.string.mx_conversation_record_btn_normal);
		}
	};

	/**
	 * Broadcasts a refresh to each open chat screen that registered the receiver in onCreate; with
	 * force true the receiver clears isInitLoad first, so rows are read again from the database
	 * rather than from the cache.
	 */
	public static void reloadMessages(Context context, boolean force) {
		Intent intent = new Intent("com.welbefen.action.message.refresh");
		intent.putExtra(ACTION_REFRESH_MESSAGE_FORCE, force);
		context.sendBroadcast(intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MXLog.i("injectHeader", "[onCreate]");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_conversation_message_list);
		// The keyboard starts hidden, and adjustResize shrinks the window when the keyboard opens
		// so the footer stays above it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Playback starts in normal mode on the speaker; onSensorChanged later switches between
		// the music and voice-call streams.
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// The keyguard lock lets showBlackScreen disable the keyguard while the proximity sensor
		// is covered during playback, and hideBlackScreen re-enables it.
		mKeyguardLock = mKeyguardManager.newKeyguardLock(getClass().getName());
		mProximiny = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		unread_message_btn = (LinearLayout) findViewById(R.id.unread_message_btn);
		conversationMessageHandler = new ConversationMessageHandler();
		service = new ConversationService();
		// Intent data is read first and saved state second, so after the activity is recreated the
		// saved conversation wins over the original intent.
		handleIntentData();
		if (savedInstanceState != null) {
			MXLog.log("mxdebug", "[ConversationActivity][onCreate]savedInstanceState is not null !!");
			handleSaveData(savedInstanceState);
		}
		// The adapter is built before the null check, so it exists even when the method returns
		// early; it reads adapterData, never messages directly.
		adapter = new ConversationMessageAdapter(this, adapterData);
		adapter.setHandler(conversationMessageHandler);
		// Without a conversation the method returns before permissions, views, list listeners, the
		// receiver and the screenshot listener are set up.
		if (mConversation == null) {
			MXLog.log("mxdebug", "[ConversationActivity][onCreate]mConversation is null!!");
			return;
		}
		adapter.setMultiUser(mConversation.isMultiUser());
		adapter.setOCUConversation(mConversation.getOcu_id() > 0);
		if (!mConversation.isMultiUser()) {
			// In a single chat the interlocutor ids hold one numeric id; a value that does not
			// parse, such as a comma-separated list, is only logged and the adapter gets no direct
			// user id.
			try {
				adapter.setDirect_to_user_id(Integer.parseInt(mConversation.getInterlocutor_user_ids()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// initData must run before initView: initView's footer reads cOcuInfo and its title bar
		// reads isIncludeMultiConversation, both set in initData. The interceptor is installed by
		// callbackAdapterInit before the adapter is attached to the list.
		permissionRequest = new PermissionRequest(this);
		initData();
		initView();
		chatMessageController = ChatController.getInstance();
		dlManager = DownloaderManager.getInstance(this);
		callbackAdapterInit();
		list.setAdapter(adapter);
		// Every touch on the list closes the bottom panels and the keyboard through
		// restoreFootView, and the gesture detector turns a right swipe into finishSelf. In graph
		// chats a vertical move over 20 px also toggles the graph bar: a finger going down from y
		// 100 to y 125 gives +25 and hides it, moving up shows it again.
		list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isGraphConversation) {
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						mMotionY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						float y = event.getY() - mMotionY;
						if (Math.abs(y) > 20) {
							if (y > 0) {
								if (isGraphVisable) {
									hideGraphView();
								}
							} else {
								if (!isGraphVisable) {
									showGraphView();
								}
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						mMotionY = -1;
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					default:
						break;
					}
				}
				restoreFootView();
				if (mGestureDetector != null) {
					return mGestureDetector.onTouchEvent(event);
				}
				return false;
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first scroll by the user ends the initial scroll phase, after which
				// loadMessageList stops jumping to the bottom unless isBottom() holds.
				if (isInitScroll) {
					isInitScroll = false;
				}
				// In DESC order older rows are appended at the end, so more are loaded when the
				// last row is visible; in ascending order they are prepended, so more are loaded
				// when the first row is visible. Either way only once scrolling has stopped and
				// isNeedContinueLoad is still true.
				if (isReverseOrder) {
					int position = list.getFirstVisiblePosition();
					// Since the position is never negative, the unread button hides only when the
					// first row is visible and the remaining unread count has reached zero or
					// below; position 0 with a count of -3 hides it, position 2 with a count of 0
					// does not.
					if (position + unReadMessageCount <= 0) {
						unread_message_btn.setVisibility(View.GONE);
						unread_message_btn.invalidate();
					}
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && list.getLastVisiblePosition() == list.getCount() - 1 && isNeedContinueLoad) {
						appendConversationMessageList();
					}
				} else {
					int position = list.getFirstVisiblePosition();
					if (position + unReadMessageCount <= 0) {
						unread_message_btn.setVisibility(View.GONE);
						unread_message_btn.invalidate();
					}
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && list.getFirstVisiblePosition() == 0 && isNeedContinueLoad) {
						appendConversationMessageList();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// The refresh action is the one reloadMessages sends and the update action carries a
		// replacement Conversation; onReceive has no branch for call_ring_off, so that broadcast
		// arrives and is ignored.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welbefen.action.message.refresh");
		filter.addAction("call_ring_off");
		filter.addAction("com.welbefen.action.conversation.update");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.welbefen.action.message.refresh")) {
					MXLog.i("MessageReadMarker", "[ConversationActivity]refresh!");
					boolean force = intent.getBooleanExtra(ACTION_REFRESH_MESSAGE_FORCE, false);
					if (force) {
						isInitLoad = false;
					}
					loadMessageList();
				} else if (intent.getAction().equals("com.welbefen.action.conversation.update")) {
					Conversation updatedConversation = (Conversation) intent.getSerializableExtra("updatedConversation");
					if (updatedConversation != null) {
						refreshConversation(updatedConversation);
					}
				}
			}
		};
		// Passing a broadcast permission means only senders holding the app's signature permission
		// are delivered to this receiver.
		registerReceiver(mReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null);
		// The cache may still hold rows for this conversation from an earlier visit; clearing it
		// makes the first load start from the database.
		ConversationMessageCache.getInstance().clearConversationMessages(mConversation.getConversation_id());
		// The callback reaches the activity through a weak reference and is registered with the
		// shared sender again in each onResume.
		sendMessageCallbBack = new MyConversationMessageFileUploadCallBack(this);

		// The screenshot listener starts here and is started again by onResume if onPause's
		// delayed stop has already run.
		startScreenShotListen(this);
		// Files passed in from the document browser are sent last, once the adapter, list and
		// upload callback exist.
		handleShareDoc();
	}


    private void startScreenShotListen(final Context context) {
        screenShotListenManager = ScreenShotListenManager.newInstance(context);
        screenShotListenManager.setTagActivtiy(getClass().getSimpleName());
        screenShotListenManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
            @Override
            public void onShot(String imagePath) {
                // A notice is posted only when the client settings allow screenshots for the
                // current account; otherwise the shot is ignored. Drafts and OCU chats never get a
                // notice.
                if (!MXCacheManager.getInstance()
                        .getClientSettings(MXCacheManager.getInstance().getCurrentUser().getAccount_id())
                        .isAllow_screenshot()) {
                    return;
                }

                if (mConversation != null && !mConversation.isDraft() && !mConversation.isOCUConversation()) {
                    // The notice is added to the cache on the side matching the list order and
                    // shown before the request goes out; refreshConversationMessage is given false
                    // so it is not sent as text, and refreshConversation reruns users, title and
                    // header for the same conversation.
                    final ConversationMessage cm = chatMessageController.createScreenShotMessage(context, mConversation);
                    if (isReverseOrder) {
                        ConversationMessageCache.getInstance().addConversationMessageToTop(cm);
                    } else {
                        ConversationMessageCache.getInstance().addConversationMessage(cm);
                    }
                    refreshConversationMessage(cm, false);
                    refreshConversation(mConversation);

                    chatMessageController.sendScreenShotMessage(context, mConversation, cm, new WBViewCallBack(context) {

                        @Override
                        public void success(Object obj) {
                            super.success(obj);
                            if (obj == null) {
                                // A success callback with no result object marks the message as
                                // failed.
                                cm.setMessageSendState(ConversationMessage.MESSAGE_STATE_FAIL);
                            }
                        }
                    });
                }
            }
        });

        screenShotListenManager.startListen();
    }

    /**
     * Called when a send fails with error code 10001 and adding friends is enabled. It stores a
     * local system message made of the server's error text plus a verification link built from the
     * interlocutor ids, then lists it like any new row.
     */
    private void createReVerificationFriendSystemMsg(String errorMsg) {
        ConversationMessage message = new ConversationMessage();
        message.setConversation_id(mConversation.getConversation_id());
        message.setCurrent_user_id(currentUserID);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setSystem("true");
        message.setMessage_type("system_message");
        message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
        // The object's hash code fills message_id so the local row carries a non-default id; every
        // message factory in this class does the same.
        message.setMessage_id(message.hashCode());
        String s = "<br/><a href=\"#verification://" + mConversation.getInterlocutor_user_ids() + "\">" + getString(R.string.mx_send_add_new_friend_text) + "</a>";
        message.setBody_text(errorMsg + s);

        DBStoreHelper instance = DBStoreHelper.getInstance(this);
        message.setId(instance.insertLocalMessage(message));
        instance.updateConversationLastMessage(message, mConversation.getConversation_id(),
                currentUserID);
        // Moves the conversation state from 2 to 3 when needed, as the other local inserts here do
        // before marking conversations for refresh.
        updateCurrentConversationState(instance);
        MXContext.getInstance().saveConversationRefreshMark();
        if (isReverseOrder) {
            ConversationMessageCache.getInstance().addConversationMessageToTop(message);
        } else {
            ConversationMessageCache.getInstance().addConversationMessage(message);
        }
        refreshConversationMessage(message, false);
        refreshConversation(mConversation);
    }

    /**
     * Swaps in a replacement Conversation, called from the update broadcast, the settings result
     * and after local notices. Only when the old one was a draft is the list reloaded: the draft's
     * cached rows are dropped, isInitLoad is cleared and rows are read under the new id. Otherwise
     * only users, VIP ids, title and header are refreshed.
     */
    private void refreshConversation(Conversation c) {
        if (c == null) {
            return;
        }

        boolean onlyLoadMessage = false;
        if (mConversation != null) {
            if (mConversation.isDraft()) {
                onlyLoadMessage = true;
                isInitLoad = false; // 释放数据加载标识符
                ConversationMessageCache.getInstance().clearConversationMessages(mConversation.getConversation_id());
            }
        }

        // Assigned before prepareConversationUsers and initTitleBar because both read
        // mConversation.
        mConversation = c;
        prepareConversationUsers();
        // Same VIP merge as in initData, so a group's VIP list follows the new conversation's ids.
        if (mConversation.isMultiUser()) {
            mVipList.clear();
            List<String> vList = DBStoreHelper.getInstance(this).queryVipConactIDList(currentUserID);
            List<String> idList = mConversation.getVipIDList();
            if (vList != null && !vList.isEmpty()) {
                mVipList.addAll(vList);
            }

            if (idList != null && !idList.isEmpty()) {
                for (String s : idList) {
                    if (!mVipList.contains(s)) {
                        mVipList.add(s);
                    }
                }
            }
        }
        initTitleBar();
        callbackHeaderInit();

        // MXContext stops tracking the draft and now reports this conversation's id as the one on
        // screen.
        MXContext.getInstance().resetCurrentDraftConversationID();
        MXContext.getInstance().setCurrentConversationID(mConversation.getConversation_id());

        if (onlyLoadMessage) {
            // The first clear used the draft's id; this one clears any rows cached under the new
            // id before the reload.
            ConversationMessageCache.getInstance().clearConversationMessages(mConversation.getConversation_id());
            loadMessageList();
        }
    }

    /**
     * Adds cm to messages and rebinds the list scrolled to the newest end. In ascending order the
     * placeholder must stay last: [] becomes [cm, placeholder]; [m1, placeholder] loses index 1
     * and becomes [m1, cm, placeholder]; [m1, m2, placeholder] gets cm at index 2. In DESC order
     * cm goes to index 0. With isTextMessage true the input is cleared and cm is sent as text,
     * which is also how plugin messages are sent.
     */
    private void refreshConversationMessage(ConversationMessage cm, boolean isTextMessage) {
        synchronized (mLock) {
            if (isReverseOrder) {
                messages.add(0, cm);
            } else if (messages.size() == 0) {
                messages.add(cm);
                messages.add(createPlaceHolderMessage());
            } else if (messages.size() == 2) {
                // replace the trailing place holder so it stays last
                messages.remove(1);
                messages.add(cm);
                messages.add(createPlaceHolderMessage());
            } else {
                // insert before the trailing place holder
                messages.add(messages.size() - 1, cm);
            }
            // adapterData is rebuilt from messages on the UI thread, so the adapter only sees
            // changes after a full copy. setSelection to the size, one past the last index, is how
            // this class reaches the end of the list.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapterData.clear();
                        adapterData.addAll(messages);
                        adapter.notifyDataSetChanged();
                        if (isReverseOrder) {
                            listScrollStart(0L);
                            list.setSelection(0);
                        } else {
                            listScrollEnd(0L);
                            list.setSelection(adapterData.size());
                        }
                    }
                }
            });
            // The input is cleared before the send starts, and the send is issued while mLock is
            // still held.
            if (isTextMessage) {
                textContent.setText("");
                ConversationMessageSender.getInstance().sendTextMessage(this, mConversation, cm, sendMessageCallbBack);
            }
        }
    }

    /**
     * Reads the conversation, back-to-root flag and unread count from the starting intent;
     * unReadMessageCount begins equal to the entry count and shrinks as pages load.
     */
    protected void handleIntentData() {
        Intent i = getIntent();
        mConversation = (Conversation) i.getSerializableExtra("conversation_object");
        MXLog.log("mxdebug", "[ConversationActivity][handleIntentData]mConversation is {}", mConversation);
        isNeedBackToRoot = i.getBooleanExtra("conversation_back", false);
        initUnReadMessageCount = i.getIntExtra("conversation_unread", 0);
        unReadMessageCount = initUnReadMessageCount;
    }

    /**
     * Keys carry the package name as prefix, the same ones onSaveInstanceState writes. With no
     * saved conversation the intent values stay; unReadMessageCount is not part of the saved state
     * and keeps what handleIntentData set.
     */
    private void handleSaveData(Bundle bundle) {
        Conversation saveC = (Conversation) bundle.getSerializable(getPackageName() + ".conversation_object");
        if (saveC == null) {
            return;
        } else {
            mConversation = saveC;
        }
        isNeedBackToRoot = bundle.getBoolean(getPackageName() + ".conversation_back");
        initUnReadMessageCount = bundle.getInt(getPackageName() + ".conversation_unread", 0);
    }

    /**
     * Needs a logged-in user with a current identity; without one nothing here runs and
     * currentUserID stays -999. For a draft MXContext records the interlocutor ids as the draft
     * id; for a real conversation it records the conversation id, and syncLastMessageID starts at
     * the last message id so that message is not marked again.
     */
    private void initData() {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
            if (mConversation != null) {
                prepareConversationUsers();
                if (mConversation.isDraft()) {
                    MXContext.getInstance().saveCurrentDraftConversationID(
                            mConversation.getInterlocutor_user_ids());
                } else {
                    MXContext.getInstance().setCurrentConversationID(mConversation.getConversation_id());
                    syncLastMessageID = mConversation.getLast_msg_id();
                }

                if (mConversation.isOCUConversation()) {
                    // An OCU chat without a resolved interlocutor returns here, which also skips
                    // the DESC check, the chat state listener and the VIP merge below, so such a
                    // chat stays in ascending order with no host header callbacks.
                    if (chattingPeoples == null || chattingPeoples.isEmpty()) {
                        return;
                    }

                    if (chattingPeoples != null && !chattingPeoples.isEmpty()) {
                        ContactPeople cp = chattingPeoples.get(0);
                        if (cp != null) {
                            DBStoreHelper helper = DBStoreHelper.getInstance(this);
                            // The owner row is looked up by the interlocutor's person id and the
                            // current user; its OCU id then selects the cached OCU info that
                            // decides footer type and menus.
                            cOcuOwner = helper.queryConversationOCUOwner(cp.getPerson_id(), currentUserID);
                        }
                    }

                    if (cOcuOwner != null) {
                        cOcuInfo = MXCacheManager.getInstance().cachedOcu(String.valueOf(currentUserID),
                                cOcuOwner.getOcuID());
                    }
                }

                // Only the value DESC, in any letter case, turns on reverse order; any other or
                // null value keeps the ascending layout with its trailing placeholder.
                if ("DESC".equalsIgnoreCase(mConversation.getMessage_order())) {
                    isReverseOrder = true;
                }
                // May be null; callbackHeaderInit and callbackAdapterInit both check for that
                // before calling it.
                mStatesChangeListener = MXUIEngine.getInstance().getChatManager().getChatStatesChangeListener();
                if (mConversation.isMultiUser()) {
                    mVipList.clear();
                    // Global VIP contacts come first, then this conversation's VIP ids not already
                    // present; global [3, 9] and conversation [9, 12] give [3, 9, 12].
                    List<String> vList = DBStoreHelper.getInstance(this).queryVipConactIDList(currentUserID);
                    List<String> idList = mConversation.getVipIDList();
                    if (vList != null && !vList.isEmpty()) {
                        mVipList.addAll(vList);
                    }

                    if (idList != null && !idList.isEmpty()) {
                        for (String s : idList) {
                            if (!mVipList.contains(s)) {
                                mVipList.add(s);
                            }
                        }
                    }
                }
            }
        }
    }

    // 头部视图初始化回调
    private void callbackHeaderInit() {
        // Runs from initView and again from refreshConversation, so a host header is rebuilt
        // whenever the conversation is swapped.
        if (mStatesChangeListener != null) {
            mStatesChangeListener.onInitHeaderView(ConversationActivity.this, convertChatInstance(),
                    mChatHeaderController);
        }
    }

    // 消息适配器初始化回调
    private void callbackAdapterInit() {
        // The adapter always gets an interceptor: the host's when it returns one, otherwise a
        // default MXChatMessageInterceptor.
        if (mStatesChangeListener != null) {
            MXChatMessageInterceptor interceptor = mStatesChangeListener.onInitMessageAdapter(ConversationActivity.this,
                    convertChatInstance());
            if (interceptor != null) {
                adapter.setInterceptor(interceptor);
            } else {
                adapter.setInterceptor(new MXChatMessageInterceptor());
            }
        } else {
            adapter.setInterceptor(new MXChatMessageInterceptor());
        }
    }

    /**
     * Builds the public ChatConversation passed to host callbacks. The OCU id is set only when
     * cOcuInfo was loaded, and the name falls back to the interlocutor's name when the
     * conversation name is null or empty. Returns null without a conversation.
     */
    private ChatConversation convertChatInstance() {
        if (mConversation != null) {
            ChatConversation c = new ChatConversation();
            c.setId(mConversation.getId());
            c.setChatID(mConversation.getConversation_id());
            c.setMultiUser(mConversation.isMultiUser());
            c.setDraft(mConversation.isDraft());

            if (mConversation.isOCUConversation()) {
                if (cOcuInfo != null) {
                    c.setOcuID(cOcuInfo.getOcu_id());
                }
            }

            if (mConversation.getConversation_name() != null && !"".equals(mConversation.getConversation_name())) {
                c.setName(mConversation.getConversation_name());
            } else {
                c.setName(mConversation.getInterlocutor_user_name());
            }
            return c;
        } else {
            return null;
        }
    }

    /**
     * Rebuilds chattingPeoples and vipPeoples from the comma-separated ids on mConversation. Ids
     * the person cache cannot resolve are skipped, so ids 12,34,56 with no cache entry for 56 give
     * two people. chattingPeoples becomes null when the id string is null or empty. In a group,
     * isIncludeMultiConversation turns true when a resolved id equals currentUserID.
     */
    private void prepareConversationUsers() {
        isIncludeMultiConversation = false;
        // The old list is cleared and dropped rather than reused, and a new list is created only
        // when ids exist.
        if (chattingPeoples != null) {
            chattingPeoples.clear();
            chattingPeoples = null;
        }

        String ids = mConversation.getInterlocutor_user_ids();
        if (ids != null && !"".equals(ids)) {
            chattingPeoples = new ArrayList<ContactPeople>();
            String[] param = ids.split(",");
            for (int i = 0; i < param.length; i++) {

                CachePerson cp = MXPersonCacheHolder.getInstance().getCachePersonByID(this, param[i]);
                if (cp != null) {
                    ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                    int personID = cp.getPersonID();
                    if (mConversation.isMultiUser() && personID == currentUserID) {
                        isIncludeMultiConversation = true;
                    }
                    people.setPerson_id(personID);
                    people.setPerson_name(cp.getName());
                    people.setLogin_name(cp.getLogin_name());
                    people.setAvatar_url(cp.getAvatarUrlForDB());
                    people.setPinyin(cp.getPinyin());
                    people.setShort_pinyin(cp.getShort_pinyin());
                    chattingPeoples.add(people);
                }
            }
        }

        if (vipPeoples != null) {
            vipPeoples.clear();
        }
        ids = mConversation.getVip_ids();
        if (ids != null && !"".equals(ids)) {
            String[] param = ids.split(",");
            for (int i = 0; i < param.length; i++) {
                CachePerson cp = MXPersonCacheHolder.getInstance().getCachePersonByID(this, param[i]);
                if (cp != null) {
                    ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                    people.setAvatar_url(cp.getAvatarUrlForDB());
                    people.setPerson_id(cp.getPersonID());
                    people.setPerson_name(cp.getName());
                    people.setPinyin(cp.getPinyin());
                    people.setShort_pinyin(cp.getShort_pinyin());
                    people.setLogin_name(cp.getLogin_name());
                    vipPeoples.add(people);
                }
            }
        }
    }

    /**
     * Finds the list and title views, installs the swipe-back gesture, then sets up title, host
     * header, graph bar, custom header and footer in that order; the footer step needs cOcuInfo
     * from initData.
     */
    private void initView() {
        black_place_holder = findViewById(R.id.black_place_holder);
        list = (ConversationListView) findViewById(R.id.listview);
        // Secret chats show no watermark behind the list; others scale it by the screen density.
        if (!mConversation.isSecretChat()) {
            WBSysUtils.showWatermarkBackground(list, WindowUtils.getDisplayMetrics(this).density);
        }
        mGestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts as swipe-back when it moves right by over 100 px, runs faster
                // than 200 px/s horizontally and drifts less than 50 px vertically; dx 150,
                // velocity 300 and dy 20 finishes the chat. Every path returns false, so the list
                // still scrolls.
                if (e1 == null || e2 == null)
                    return false;
                // left to right with little vertical movement
                if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200
                        && e2.getY() - e1.getY() < 50 && e2.getY() - e1.getY() > -50) {
                    finishSelf();
                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }
        });

        headerContainer = (LinearLayout) findViewById(R.id.view_header);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        saveTitleRigntButton = (MXButton) findViewById(R.id.title_right_save_button);
        cancleLeftButton = (MXButton) findViewById(R.id.btn_mx_system_title_cancel);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelf();
            }
        });

        conversationTitle = (TextView) findViewById(R.id.title_name);
        conversationSecret = (MXVariableTextView) findViewById(R.id.title_secret);
        personDetailButton = (ImageButton) findViewById(R.id.right_btn_check_person_detail);
        personMultiDetailButton = (ImageButton) findViewById(R.id.right_btn_check_person_multi_detail);
        personOcuDetailButton = (ImageButton) findViewById(R.id.right_btn_check_person_ocu_detail);
        // initTitleBar runs after the title buttons are found because it sets their visibility and
        // click listeners.
        initTitleBar();
        callbackHeaderInit();
        handleGraphView();
        handleCustomHeaderView();
        handleFooterView();
    }

    /**
     * When started from the document browser the picked files are sent right away; isFromDocView
     * stays true so the first reply success also starts the online document share.
     */
    private void handleShareDoc() {
        Intent intent = getIntent();
        isFromDocView = intent.getBooleanExtra("from_docview", false);
        if (isFromDocView) {
            FilePickerParcelObject parcelObject = intent
                    .getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
            handlePickerFiles(parcelObject);
        }
    }

    /**
     * Initialize the title bar content
     */
    protected void initTitleBar() {
        // A null conversation leaves the title bar untouched.
        if (mConversation == null) return;
        String ids = mConversation.getInterlocutor_user_ids();
        String wbUids[] = null;
        if (null != ids && !"".equals(ids)) {
            wbUids = ids.split(",");
        }
        String conversationTitle = WBSysUtils.getConversationTitle(this, mConversation, wbUids);
        this.conversationTitle.setText(conversationTitle);
        // In a group the detail button shows only when the current user is among the resolved
        // members; the raw id check further down may change that again.
        if (mConversation.isMultiUser()) {
            personMultiDetailButton.setVisibility(View.VISIBLE);
            if (isIncludeMultiConversation) {
                personMultiDetailButton.setVisibility(View.VISIBLE);
            } else {
                personMultiDetailButton.setVisibility(View.GONE);
            }
        } else {
            if (mConversation.isOCUConversation()) {
                // An OCU conversation shows the OCU detail button only when an owner row exists
                // for its OCU id; otherwise it shows the plain person button.
                if (DBStoreHelper.getInstance(this).queryConversationOCUOwner(mConversation.getOcu_id(), currentUserID) != null) {
                    personOcuDetailButton.setVisibility(View.VISIBLE);
                } else {
                    personDetailButton.setVisibility(View.VISIBLE);
                }
            } else {
                personDetailButton.setVisibility(View.VISIBLE);
            }
        }

        // Handle top right corner button, for calling system preset UI interface, go to the interface used to view conversation details
        if (this.mConversation.isOCUConversation()) {

            personOcuDetailButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The OCU's own settings screen is tried first through launchCustomSetting;
                    // only when that reports nothing launched does the first interlocutor's public
                    // profile open for a result.
                    int ocus_id = mConversation.getOcu_id();
                    ConversationOcuInfo ocu = service.getOcuInfoByOcuId(ConversationActivity.this, ocus_id, currentUserID);
                    boolean isOcuCustomBCUI = false;
                    if (ocu != null && !TextUtils.isEmpty(ocu.getOcu_id())) {
                        isOcuCustomBCUI = chatMessageController.launchCustomSetting(ConversationActivity.this, ocu.getOcu_id(), mConversation.getConversation_id());
                    }
                    if (!isOcuCustomBCUI) {
                        Intent intent = new Intent(ConversationActivity.this, ContactDetailPublicActivity.class);
                        intent.putExtra("person_id", chattingPeoples.get(0).getPerson_id());
                        intent.putExtra("setting_org_conversation", mConversation);
                        ConversationActivity.this.startActivityForResult(intent, REQUEST_CONVERSATION_SETTING);
                    }
                }
            });
        } else {
            personDetailButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConversationActivity.this, ConversationSettingActivity.class);
                    intent.putExtra("setting_org_peoples", (Serializable) chattingPeoples);
                    intent.putExtra("setting_vip_peoples", (Serializable) vipPeoples);
                    intent.putExtra("setting_org_conversation", mConversation);
                    ConversationActivity.this.startActivityForResult(intent, REQUEST_CONVERSATION_SETTING);
                }
            });
            personMultiDetailButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConversationActivity.this, ConversationSettingActivity.class);
                    intent.putExtra("setting_org_peoples", (Serializable) chattingPeoples);
                    intent.putExtra("setting_vip_peoples", (Serializable) vipPeoples);
                    intent.putExtra("setting_org_conversation", mConversation);
                    ConversationActivity.this.startActivityForResult(intent, REQUEST_CONVERSATION_SETTING);
                }
            });
        }
        // The host can hide every right-hand button. Otherwise a group's button follows raw
        // membership: wrapping both sides in commas matches whole ids, so for ids 5,17 and user 7
        // the string ,5,17, does not contain ,7, and the button is hidden.
        if (MXUIEngine.getInstance().getChatManager().isHideHeaderRightButton()) {
            personDetailButton.setVisibility(View.GONE);
            personMultiDetailButton.setVisibility(View.GONE);
            personOcuDetailButton.setVisibility(View.GONE);
        } else {
            if (mConversation.isMultiUser() && !TextUtils.isEmpty(mConversation.getInterlocutor_user_ids())) {
                if (("," + mConversation.getInterlocutor_user_ids() + ",").contains("," + currentUserID + ",")) {
                    personMultiDetailButton.setVisibility(View.VISIBLE);
                } else {
                    personMultiDetailButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Does nothing unless the conversation has a graph id and graph info. Otherwise it shows the
     * graph bar with image, title and description, and turns on the drag gestures in onCreate's
     * touch listener.
     */
    private void handleGraphView() {
        if (mConversation.getGraph_id() == null || "".equals(mConversation.getGraph_id())) {
            return;
        }
        final ConversationGraph graphInfo = mConversation.getGraphInfo();
        if (graphInfo == null) {
            return;
        }
        graph_layout = (RelativeLayout) findViewById(R.id.graph_layout);

        graph_layout.setVisibility(View.VISIBLE);
        isGraphVisable = true;
        isGraphConversation = true;
        initAnimations();
        graph_image = (ImageView) findViewById(R.id.graph_image);
        graph_title = (TextView) findViewById(R.id.graph_title);
        graph_content = (TextView) findViewById(R.id.graph_content);
        graph_btn = (ImageView) findViewById(R.id.graph_btn);
        // Only a non-empty image string starting with http is loaded; anything else hides the
        // image view.
        if (graphInfo.getImage() != null && !"".equals(graphInfo.getImage()) && graphInfo.getImage().startsWith("http")) {
            graph_image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(graphInfo.getImage(), graph_image, Constant.GRAPH_IMAGE_OPTION, Constant.animateFirstListener);
        } else {
            graph_image.setVisibility(View.GONE);
        }
        graph_title.setText(graphInfo.getTitle());
        graph_content.setText(graphInfo.getDescription());
        // The bar is clickable only when the graph has a URL. A registered graph listener may
        // handle the click by returning true; otherwise the URL opens in the web activity, with
        // the OCU owner attached for OCU chats.
        if (graphInfo.getUrl() != null && !"".equals(graphInfo.getUrl())) {
            graph_layout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    boolean isPlugin = false;
                    MXDataPlugin.MXGraphClickListener graphListener = MXDataPlugin.getInstance().getGraphListener();
                    if (graphListener != null) {
                        isPlugin = graphListener.onGraphClicked(ConversationActivity.this, graphInfo);
                    }
                    if (!isPlugin) {
                        Intent intent = new Intent(ConversationActivity.this, MXWebActivity.class);
                        intent.putExtra("MXKIT_WEB_LAUNCH_URL", graphInfo.getUrl());
                        intent.putExtra("conversation_webview_title", graphInfo.getTitle());
                        if (mConversation.isOCUConversation() && cOcuOwner != null) {
                            intent.putExtra("conversation_ocu", cOcuOwner);
                        }
                        startActivity(intent);
                    }
                }
            });
        }

        // The side button opens the list of conversations that share this graph id.
        graph_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ConversationActivity.this, GraphGroupConversationActivity.class);
                intent.putExtra("intent_graph_id", graphInfo.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Asks the host for an extra header view built from this conversation; a missing listener or a
     * null view leaves the container hidden.
     */
    private void handleCustomHeaderView() {

        MXConversation conversation = ChatService.getInstance().convertMXConversation(this, mConversation);
        mx_custom_chat_header_container = (RelativeLayout) findViewById(R.id.mx_custom_chat_header_container);
        ChatManager.OnHeaderDisplayListener onHeaderDisplayListener = MXUIEngine.getInstance().getChatManager().getOnHeaderDisplayListener();
        if (onHeaderDisplayListener != null) {
            View view = onHeaderDisplayListener.getView(conversation);
            if (view == null) {
                return;
            }
            mx_custom_chat_header_container.addView(view);
            mx_custom_chat_header_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from loadMessageList's timer thread, so view changes are posted with runOnUiThread.
     * It finds the first and last unread rows for the entry unread count and asks the database
     * whether an unread message from a VIP id exists from the first unread row on. With no VIP ids
     * or no unread start row nothing is shown or hidden.
     */
    private void handleVipMessage() {
        vip_message_btn = (LinearLayout) findViewById(R.id.vip_message_btn);
        final ConversationMessage unReadStartFrom = DBStoreHelper.getInstance(this).queryUnreadMessageStartFrom(mConversation.getConversation_id(), currentUserID, initUnReadMessageCount);
        final ConversationMessage unReadEndLast = DBStoreHelper.getInstance(this).queryUnreadMessageEndLast(mConversation.getConversation_id(), currentUserID, initUnReadMessageCount);
        if(mVipList.isEmpty() || unReadStartFrom == null) {
            return;
        }
        // VIP ids are joined with commas, so [3, 9] becomes 3,9, the form checkUnreadVipMessage
        // and the VIP list screen receive.
        final String vipIDString = TextUtils.join(",", mVipList);
        final boolean result = DBStoreHelper.getInstance(this).checkUnreadVipMessage(mConversation.getConversation_id(), currentUserID, unReadStartFrom.getMessage_id(), vipIDString);
        if(result){
            runOnUiThread(new Runnable() {
                public void run() {
                    vip_message_btn.setVisibility(View.VISIBLE);
                    vip_message_btn.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // The VIP list screen gets the row id range of the unread block and
                            // returns a chosen message through REQUEST_CONVERSATION_VIP_MESSAGE.
                            Intent intent = new Intent(ConversationActivity.this, ConversationVipMessageListActivity.class);
                            intent.putExtra("vip_message_conversation_id", mConversation.getConversation_id());
                            intent.putExtra("vip_message_search_start_id", unReadStartFrom.getId());
                            intent.putExtra("vip_message_search_end_id", unReadEndLast.getId());
                            intent.putExtra("vip_message_vip_ids", vipIDString);
                            intent.putExtra("conversation_unread", initUnReadMessageCount);
                            startActivityForResult(intent, REQUEST_CONVERSATION_VIP_MESSAGE);
                        }
                    });
                }
            });
        }else{
            runOnUiThread(new Runnable() {
                public void run() {
                    vip_message_btn.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The up animation hides the bar when it ends; the down animation needs no end action because
     * showGraphView makes the bar visible before starting it.
     */
    private void initAnimations() {
        AnimationListener mAnimationListener = new AnimationListener() {
            public void onAnimationStart(
                    Animation animation) {
            }

            public void onAnimationRepeat(
                    Animation animation) {
            }

            public void onAnimationEnd(
                    Animation animation) {
                graph_layout.setVisibility(View.GONE);
            }
        };
        AnimationListener mAnimationListener2 = new AnimationListener() {
            public void onAnimationStart(
                    Animation animation) {
            }

            public void onAnimationRepeat(
                    Animation animation) {
            }

            public void onAnimationEnd(
                    Animation animation) {
            }
        };
        mSlideTopUpAnimation = AnimationUtils.loadAnimation(this, R.anim.mx_slide_top_up);
        mSlideTopUpAnimation.setAnimationListener(mAnimationListener);
        mSlideTopDownAnimation = AnimationUtils.loadAnimation(this, R.anim.mx_slide_top_down);
        mSlideTopDownAnimation.setAnimationListener(mAnimationListener2);
    }

    /**
     * The flag changes at once, before the animation ends, so further moves in the same drag do
     * not start the animation again.
     */
    private void hideGraphView() {
        graph_layout.startAnimation(mSlideTopUpAnimation);
        isGraphVisable = false;
    }

    private void showGraphView() {
        graph_layout.setVisibility(View.VISIBLE);
        graph_layout.startAnimation(mSlideTopDownAnimation);
        isGraphVisable = true;
    }


    /**
     * new Handler() binds to the calling thread's looper, so these scroll helpers are meant for
     * the UI thread. After delay_time ms it issues a smooth scroll and then a plain selection,
     * both at the size.
     */
    private void listScrollEnd(long delay_time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MXLog.i("ConversationActivity", "[listScrollEnd]adapterData.size:" + adapterData.size());
                list.smoothScrollToPosition(adapterData.size());
                list.setSelection(adapterData.size());
            }
        }, delay_time);
    }

    /**
     * Selects the first row after delay_time ms; used in DESC order, where the newest message is
     * at the top.
     */
    private void listScrollStart(long delay_time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                list.setSelection(0);
            }
        }, delay_time);
    }

    /**
     * Smooth variant used after the unread button prepends older rows, so the list glides up to
     * the first unread row.
     */
    private void listSmoothScrollStart(long delay_time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                list.smoothScrollToPosition(0);
            }
        }, delay_time);
    }

    private void listScrollToPosition(long delay_time, final int x) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                list.setSelection(x);
            }
        }, delay_time);
    }

	//初始化底部输入区域及其点击事件
	private void handleNormalFooter() {
		// The mode button shows the voice icon while text mode is on and the keyboard icon while
		// voice mode is on.
		modeSwitchButton = (ImageButton) findViewById(R.id.message_mode_switch_btn);
		if (switchModeToVoice) {
			modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
		} else {
			modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_keyboard_btn);
		}
		textPanel = (LinearLayout) findViewById(R.id.text_panel);
		textContent = (ConversationEditText) findViewById(R.id.message_content_et);

		// A saved draft is appended with its emoji codes turned into image spans, so it shows as
		// it was typed.
		if (mConversation.getDraftText() != null && !"".equals(mConversation.getDraftText())) {
			// 将草稿（含表情）追加到输入框
			Editable edit = textContent.getEditableText();
			edit.append(ConversationSmileyConversionUtil.getInstace(this).getExpressionStringByBuilder(this, new SpannableStringBuilder(mConversation.getDraftText())));
		}
		textSendButton = (Button) findViewById(R.id.message_send_btn);
		modeSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching modes closes the emoji state: grey icon and smileFlag 1, so the next
				// smile press opens the panel again.
				attachementButtonState = false;
				smileButtonState = false;
				smileButton.setBackgroundResource(R.drawable.mx_input_smile_grey);
				smileFlag = 1;

				textPanel.setBackgroundResource(R.drawable.mx_conversation_edit_bg_selected);

				// Trimmed empty text shows the attach button; any other text shows the send button
				// and keeps text mode visible.
				if (textContent.getText().toString().trim().equals("") || textContent.getText().toString().trim() == "") {
					//按钮设置隐藏
					textSendButton.setVisibility(View.GONE);
					//按钮设置显示
					attachementButton.setVisibility(View.VISIBLE);
				} else {
					//按钮设置显示
					textSendButton.setVisibility(View.VISIBLE);
					//按钮设置隐藏
					attachementButton.setVisibility(View.GONE);
					modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
					//设置编辑栏显示
					textPanel.setVisibility(View.VISIBLE);
					//录音按钮隐藏
					mRecordButton.setVisibility(View.GONE);

				}
				// An open bottom panel is closed, with app_panel left visible inside the hidden
				// container and the emoji grid hidden.
				if (message_bottom_panel.getVisibility() == View.VISIBLE) {
					//底部面板隐藏
					message_bottom_panel.setVisibility(View.GONE);
					//设置显示
					app_panel.setVisibility(View.VISIBLE);
					//表情布局隐藏
					message_smiley_panel.setVisibility(View.GONE);

				}
				// After the flip, true means text mode with the keyboard forced open, false means
				// hold-to-talk with the keyboard hidden.
				switchModeToVoice = !switchModeToVoice;
				if (switchModeToVoice) {
					//设置获取焦点
					textContent.requestFocus();
					//键盘协助类
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					//显示键盘
					imm.showSoftInput(textContent, InputMethodManager.SHOW_FORCED);
					//设置显示
					modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
					//设置显示
					textPanel.setVisibility(View.VISIBLE);
					//录音控件隐藏
					mRecordButton.setVisibility(View.GONE);


				} else {
					//设置显示
					modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_keyboard_btn);
					//设置隐藏
					textPanel.setVisibility(View.GONE);
					//设置显示
					attachementButton.setVisibility(View.VISIBLE);
					//按钮设置隐藏
					textSendButton.setVisibility(View.GONE);
					//录音按钮显示
					mRecordButton.setVisibility(View.VISIBLE);
					//键盘协助类
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					//隐藏键盘
					imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0);
				}
				//倒序时滚动到顶部，否则滚动到底部
				if (isReverseOrder) {
					// The 300 ms delay lets the keyboard or panel change the list height before
					// scrolling to the newest end.
					listScrollStart(300);
				} else {
					listScrollEnd(300);
				}
			}
		});


		attachementButton = (ImageButton) findViewById(R.id.message_attach_btn);
		attachementButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The attach panel opens only after storage permission is granted; a denial does
				// nothing and a rationale request shows the permission dialog.
				permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
					@Override
					public void onGranted() {

						attachementButtonState = true;
						smileButton.setBackgroundResource(R.drawable.mx_input_smile_grey);
						smileButtonState = false;
						smileFlag = 1;
						//隐藏键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0);

						// The recent-image popup is offered only when the container was closed;
						// when it was already open, the emoji grid is just swapped for the app
						// grid.
						if (message_bottom_panel.getVisibility() == View.GONE) {
							message_bottom_panel.setVisibility(View.VISIBLE);
							//应用面板显示
							app_panel.setVisibility(View.VISIBLE);
							//表情面板隐藏
							message_smiley_panel.setVisibility(View.GONE);
							chatMessageController.showRecentImagePopView(com.welbefen.kit.internal.im.ConversationActivity.this, v);

						} else {
							app_panel.setVisibility(View.VISIBLE);
							message_smiley_panel.setVisibility(View.GONE);
						}

						// Opening the app grid from voice mode switches back to text mode, so the
						// text field is visible above the panel.
						if (!switchModeToVoice) {
							switchModeToVoice = !switchModeToVoice;

							modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
							textPanel.setVisibility(View.VISIBLE);
							mRecordButton.setVisibility(View.GONE);

						}

						//倒序时滚动到顶部，否则滚动到底部
						if (isReverseOrder) {
							listScrollStart(300);
						} else {
							listScrollEnd(300);
						}

					}

					@Override
					public void onDenied(List<String> deniedPermission) {

					}

					@Override
					public void onShouldShowRationale(List<String> deniedPermission) {
						PermissionRequest.showDialog(ConversationActivity.this,
								PermissionRequest.deniedPermissionToMsg(deniedPermission));

					}
				});
			}
		});

		smileButton = (ImageButton) findViewById(R.id.message_smile_btn);
		smileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attachementButtonState = false;
				// With smileFlag 1 the emoji panel opens and the keyboard hides; with 0 both
				// panels close and the keyboard shows. The flag then flips, so presses alternate:
				// 1 opens and leaves 0, the next press closes and leaves 1.
				if (smileFlag == 1) {
					textContent.requestFocus();
					textPanel.setBackgroundResource(R.drawable.mx_conversation_edit_bg_selected);
					//设置显示
					textPanel.setVisibility(View.VISIBLE);
					//设置隐藏
					mRecordButton.setVisibility(View.GONE);
					modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
					switchModeToVoice = true;
					smileButtonState = true;
					smileButton.setBackgroundResource(R.drawable.mx_input_smile_blue);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0);

					if (message_bottom_panel.getVisibility() == View.GONE) {
						message_bottom_panel.setVisibility(View.VISIBLE);
						//应用面板不显示
						app_panel.setVisibility(View.GONE);
						//设置表情页面显示
						message_smiley_panel.setVisibility(View.VISIBLE);

					} else {
						app_panel.setVisibility(View.GONE);
						//表情页面显示
						message_smiley_panel.setVisibility(View.VISIBLE);
					}

					//倒序时滚动到顶部，否则滚动到底部
					if (isReverseOrder) {
						listScrollStart(300);
					} else {
						listScrollEnd(300);
					}

				} else {
					// This branch closes the emoji panel and hands input back to the keyboard.
					textContent.requestFocus();
					textPanel.setBackgroundResource(R.drawable.mx_conversation_edit_bg_selected);
					smileButtonState = false;
					smileButton.setBackgroundResource(R.drawable.mx_input_smile_grey);
					if (message_bottom_panel.getVisibility() == View.VISIBLE) {
						message_bottom_panel.setVisibility(View.GONE);
						app_panel.setVisibility(View.GONE);
						message_smiley_panel.setVisibility(View.GONE);
					} else {
						app_panel.setVisibility(View.GONE);
						message_smiley_panel.setVisibility(View.GONE);
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					//弹出软键盘
					imm.showSoftInput(textContent, InputMethodManager.SHOW_FORCED);

					//倒序时滚动到顶部，否则滚动到底部
					if (isReverseOrder) {
						listScrollStart(300);
					} else {
						listScrollEnd(300);
					}
				}
				//在 0 和 1 之间切换
				smileFlag = (smileFlag + 1) % 2;
			}
		});

		// Any touch on the text field resets the emoji state and updates the send or attach
		// button; only ACTION_DOWN closes the bottom panel and scrolls. Returning false lets the
		// field still place the cursor and open the keyboard.
		textContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				textPanel.setBackgroundResource(R.drawable.mx_conversation_edit_bg_selected);

				smileButton.setBackgroundResource(R.drawable.mx_input_smile_grey);
				smileButtonState = false;
				smileFlag = 1;

				if (textContent.getText().toString().trim().equals("") || textContent.getText().toString().trim() == "") {
					//按钮设置隐藏
					textSendButton.setVisibility(View.GONE);
					//按钮设置显示
					attachementButton.setVisibility(View.VISIBLE);
				} else {
					//按钮设置显示
					textSendButton.setVisibility(View.VISIBLE);
					//按钮设置隐藏
					attachementButton.setVisibility(View.GONE);
					modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
					//设置编辑栏显示
					textPanel.setVisibility(View.VISIBLE);
					//录音按钮隐藏
					mRecordButton.setVisibility(View.GONE);

				}
				//按下事件
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (message_bottom_panel != null && message_bottom_panel.getVisibility() == View.VISIBLE) {
						//底部面板隐藏
						message_bottom_panel.setVisibility(View.GONE);
						//设置显示
						app_panel.setVisibility(View.VISIBLE);
						//表情布局隐藏
						message_smiley_panel.setVisibility(View.GONE);

					}
					//倒序时滚动到顶部，否则滚动到底部
					if (isReverseOrder) {
						listScrollStart(300);
					} else {
						MXLog.i("ConversationActivity","[ACTION_DOWN]adapterData.size:"+adapterData.size());
						listScrollEnd(300);
					}
				}
				return false;
			}
		});
		// Every change resets the emoji state and picks send or attach from the trimmed text. In a
		// group it also opens the member picker when an @ is typed.
		textContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				smileButton.setBackgroundResource(R.drawable.mx_input_smile_grey);
				smileButtonState = false;
				smileFlag = 1;
				if (textContent.getText().toString().trim().equals("") || textContent.getText().toString().trim() == "") {
					//按钮设置隐藏
					textSendButton.setVisibility(View.GONE);
					//按钮设置显示
					attachementButton.setVisibility(View.VISIBLE);
				} else {
					//按钮设置显示
					textSendButton.setVisibility(View.VISIBLE);
					//按钮设置隐藏
					attachementButton.setVisibility(View.GONE);
					modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
					//设置编辑栏显示
					textPanel.setVisibility(View.VISIBLE);
					//录音按钮隐藏
					mRecordButton.setVisibility(View.GONE);
					textPanel.setBackgroundResource(R.drawable.mx_conversation_edit_bg_selected);
				}

				try {
					if (mConversation != null && mConversation.isMultiUser()) {
						// before <= 0 and count == 1 limit this to one inserted character, so
						// deletes and multi-character pastes never open the picker.
						if (before <= 0) {
							if (s.toString().trim().length() != 0 && count == 1) {
								String getSequence = s.toString().trim();
								// When the trimmed text is just @, the picker opens without an
								// index and the chosen name is later appended. Secret chats skip
								// the picker in this case.
								if (getSequence.length() == 1) {
									if ("@".equals(getSequence)) {
										//密聊中不弹出@功能界面
										if (!mConversation.isSecretChat()) {
											Intent intent = new Intent(ConversationActivity.this, ConversationAtPersonActivity.class);
											intent.putExtra("contact_peoples", (Serializable) chattingPeoples);
											startActivityForResult(intent, REQUEST_AT_PEOPLE);
											InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0);
										}
									}
								} else if (start < getSequence.length() && "@".equals(new String(new char[]{getSequence.charAt(start)}))) {
									if (StringUtils.checkPreAt(getSequence.substring(start - 1, start))) {
										Intent intent = new Intent(ConversationActivity.this, ConversationAtPersonActivity.class);
										intent.putExtra("contact_peoples", (Serializable) chattingPeoples);
										intent.putExtra("contact_at_index", start);
										startActivityForResult(intent, REQUEST_AT_PEOPLE);
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Runs on the text as it was before the change, so the button state follows the
				// previous content until onTextChanged updates it.
				if (textContent.getText().toString().trim().equals("") || textContent.getText().toString().trim() == "") {
					//按钮设置隐藏
					textSendButton.setVisibility(View.GONE);
					//按钮设置显示
					attachementButton.setVisibility(View.VISIBLE);
					textPanel.setBackgroundResource(R.drawable.mx_conversation_edit_bg_normal);
				} else {
					textContent.requestFocus();
					textPanel.setBackgroundResource(R.drawable.mx_conversation_edit_bg_selected);
					//按钮设置显示
					textSendButton.setVisibility(View.VISIBLE);
					//按钮设置隐藏
					attachementButton.setVisibility(View.GONE);
					modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
					//设置编辑栏显示
					textPanel.setVisibility(View.VISIBLE);
					//录音按钮隐藏
					mRecordButton.setVisibility(View.GONE);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		// Builds, stores and sends a text message. Whitespace-only input shows a toast and sends
		// nothing.
		textSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				MXLog.log("mxdebug", "[mesage_send]textSendButton click");
				beforeTime = System.currentTimeMillis();
				attachementButtonState = false;
				//输入框内容
				String t = textContent.getText().toString();

				if (t.trim().length() == 0) {
					WBSysUtils.toast(ConversationActivity.this, R.string.mx_send_empty_alert, Toast.LENGTH_SHORT);
					return;
				}
				//创建文本消息并保存到数据库
				final ConversationMessage conversationMessage = createNewTextMessage(textContent.getText().toString());
				// createNewTextMessage has already stored a draft conversation locally when it had
				// no local id yet, so the message gets a valid conversation.
				final DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(ConversationActivity.this);
				// The row id from the insert is set on the message before it is cached and listed.
				int id = dbStoreHelper.insertLocalMessage(conversationMessage);
				conversationMessage.setId(id);

				//更新会话的最后一条消息
				dbStoreHelper.updateConversationLastMessage(conversationMessage, mConversation.getConversation_id(), currentUserID);

				updateCurrentConversationState(dbStoreHelper);
				MXContext.getInstance().saveConversationRefreshMark();
				//加入消息缓存
				if (isReverseOrder) {
					ConversationMessageCache.getInstance().addConversationMessageToTop(conversationMessage);
				} else {
					ConversationMessageCache.getInstance().addConversationMessage(conversationMessage);
				}

				// Same placeholder rule as refreshConversationMessage: in ascending order the new
				// row goes just before the trailing placeholder, and with sizes 0 or 2 the
				// placeholder is recreated after it.
				synchronized (mLock) {

					if (isReverseOrder) {
						messages.add(0, conversationMessage);
					} else {
						//列表末尾保留一条占位消息
						if (messages.size() == 0) {
							messages.add(conversationMessage);
							messages.add(createPlaceHolderMessage());
						} else if (messages.size() == 2) {
							messages.remove(1);
							messages.add(conversationMessage);
							messages.add(createPlaceHolderMessage());
						} else {
							messages.add(messages.size() - 1, conversationMessage);
						}
					}

					//刷新列表
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (adapter != null) {
								adapterData.clear();
								adapterData.addAll(messages);
								adapter.notifyDataSetChanged();
								if (isReverseOrder) {
									listScrollStart(0);
									list.setSelection(0);
								} else {
									listScrollEnd(0);
									list.setSelection(adapterData.size());
								}
							}
						}
					});

					// The input is cleared before sending, inside the lock; the TextWatcher runs
					// on that change and switches the footer back to the attach button.
					textContent.setText("");
					ConversationMessageSender messageSender = ConversationMessageSender.getInstance();
					//发送文本消息
					messageSender.sendTextMessage(ConversationActivity.this, mConversation, conversationMessage, sendMessageCallbBack);
				}


			}
		});

		//录音临时文件目录
		tempRecordFilePath = ConversationCacheUtil.getConversationVoiceTemp() + File.separator;
		// volumeDialogHandler must exist before the voice helper below, which is given it for
		// level and countdown updates; the temp path above ends with a separator so a file name
		// can follow it.
		volumeDialogHandler = new VolumeDialogHandler();

		//录音帮助对象，录音完成后保存并发送语音消息
		helper = new ConversationMessageVoiceHelper(this, new ConversationMessageVoiceHelper.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath) {

				// When the helper reports a finished file, the voice message follows the same
				// store, cache, list and send steps as a text message, but the audio goes out
				// through uploadVoiceFile.
				final ConversationMessage localVoiceMessage = createNewVoiceMessage(audioPath);
				final DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(ConversationActivity.this);
				//插入新的消息到数据库并获取主键id
				int id = dbStoreHelper.insertLocalMessage(localVoiceMessage);

				localVoiceMessage.setId(id);
				//更新会话的最后一条消息
				dbStoreHelper.updateConversationLastMessage(localVoiceMessage, mConversation.getConversation_id(), currentUserID);

				//更改conversation中的内容
				updateCurrentConversationState(dbStoreHelper);

				MXContext.getInstance().saveConversationRefreshMark();
				if (isReverseOrder) {
					ConversationMessageCache.getInstance().addConversationMessageToTop(localVoiceMessage);
				} else {
					ConversationMessageCache.getInstance().addConversationMessage(localVoiceMessage);
				}
				synchronized (mLock) {

					if (isReverseOrder) {
						messages.add(0, localVoiceMessage);
					} else {
						if (messages.size() == 0) {
							messages.add(localVoiceMessage);
							messages.add(createPlaceHolderMessage());
						} else if (messages.size() == 2) {
							messages.remove(1);
							messages.add(localVoiceMessage);
							messages.add(createPlaceHolderMessage());
						} else {
							messages.add(messages.size() - 1, localVoiceMessage);
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapterData.clear();
							adapterData.addAll(messages);
							adapter.notifyDataSetChanged();
							if (isReverseOrder) {
								listScrollStart(0);
								list.setSelection(0);
							} else {
								listScrollEnd(0);
								list.setSelection(adapterData.size());
							}
						}
					});

					ConversationMessageSender messageSender = ConversationMessageSender.getInstance();
					messageSender.uploadVoiceFile(ConversationActivity.this, mConversation, localVoiceMessage, sendMessageCallbBack);
				}

			}
		}, volumeDialogHandler);
		//按下录制语音，松开发送，移出按钮区域松开则取消
		mRecordButton = (Button) findViewById(R.id.voice_record_bt);
		// Hold to record, release inside the button to send, release outside or cancel to discard.
		// Returning true for every event keeps MOVE and UP coming to this button.
		mRecordButton.setOnTouchListener(new View.OnTouchListener() {
			private Rect rect;

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				//将更多取消
				if (message_bottom_panel != null && message_bottom_panel.getVisibility() == View.VISIBLE) {
					message_bottom_panel.setVisibility(View.GONE);
					app_panel.setVisibility(View.VISIBLE);
					message_smiley_panel.setVisibility(View.GONE);
					attachementButtonState = false;
				}
				// Without a temp folder the button ignores the touch and returns false.
				if (tempRecordFilePath == null) {
					return false;
				}

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// The permission request is asynchronous and its onGranted does nothing;
						// recording is started right after the request, in this same event.
						permissionRequest.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionListener() {
							@Override
							public void onGranted() {

							}

							@Override
							public void onDenied(List<String> deniedPermission) {

							}

							@Override
							public void onShouldShowRationale(List<String> deniedPermission) {
								PermissionRequest.showDialog(ConversationActivity.this,
										PermissionRequest.deniedPermissionToMsg(deniedPermission));

							}
						});
						// The orientation is locked while the finger is down; the UP branch calls
						// setScreenOrientation once it is done.
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);// 锁定当前屏幕方向
						// The rect uses the button's frame in its parent's coordinates, so MOVE
						// and UP add the view's left and top to the touch point. For a button
						// spanning left 40 to 680 and top 900 to 1000, a touch at x 50, y -30 maps
						// to 90, 870, outside, which shows the cancel hint.
						rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
						initDialogAndStartRecord();

						//倒序时滚动到顶部，否则滚动到底部
						if (isReverseOrder) {
							listScrollStart(300);
						} else {
							listScrollEnd(300);
						}

						break;
					case MotionEvent.ACTION_MOVE:
						if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
							if (voice_rcd_hint_anim_area != null) {
								voice_rcd_hint_anim_area.setVisibility(View.GONE);
							}
							if (voice_rcd_hint_cancel_area != null) {
								voice_rcd_hint_cancel_area.setVisibility(View.VISIBLE);
							}
						} else {
							if (voice_rcd_hint_anim_area != null) {
								voice_rcd_hint_anim_area.setVisibility(View.VISIBLE);
							}
							if (voice_rcd_hint_cancel_area != null) {
								voice_rcd_hint_cancel_area.setVisibility(View.GONE);
							}
						}
						break;
					// A cancelled gesture discards any recording and closes the dialog.
					case MotionEvent.ACTION_CANCEL:
						if (isRecording) {
							helper.stopRecording();
							helper.cancelRecord(false);
							isRecording = false;
						}
						if (recordIndicator != null) {
							recordIndicator.dismiss();
						}
						break;
					// Release outside the button discards the recording. Release inside finishes
					// it; finishRecord returning false means too short, which shows the short hint
					// for 1000 ms before the dialog closes.
					case MotionEvent.ACTION_UP:
						if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
							if (isRecording) {
								helper.stopRecording();
								helper.cancelRecord(false);
								isRecording = false;
							}
							if (recordIndicator != null) {
								recordIndicator.dismiss();
							}
						} else {
							boolean tooShort = false;
							if (isRecording) {
								helper.stopRecording();
								tooShort = !helper.finishRecord();
								isRecording = false;
							}
							if (tooShort) {
								if (voice_rcd_hint_cancel_area != null) {
									voice_rcd_hint_cancel_area.setVisibility(View.GONE);
								}
								if (voice_rcd_hint_anim_area != null) {
									voice_rcd_hint_anim_area.setVisibility(View.GONE);
								}
								if (voice_rcd_hint_short_area != null) {
									voice_rcd_hint_short_area.setVisibility(View.VISIBLE);
								}
								new Handler(getMainLooper()).postDelayed(new Runnable() {
									@Override
									public void run() {
										if (recordIndicator != null) {
											recordIndicator.dismiss();
										}
									}
								}, 1000);

							} else {
								if (recordIndicator != null) {
									recordIndicator.dismiss();
								}
							}
						}
						setScreenOrientation();
						break;
				}
				return true;
			}
		});

		// The app panel is built in three passes: chat plugins registered with ChatManager,
		// built-in entries added by generatePanelFlipper, then OCU app menus filtered by the
		// display mask.
		List<ConversationMenuInfo> appInfoList = new ArrayList<>();
		//SDK 扩展的聊天插件
		Map<String, MXChatPlugin> map = new HashMap<>();

		// Self-chats and secret chats get no plugins; the same test below also keeps OCU menus out
		// of them.
		if (!isBaseConversation() && !mConversation.isSecretChat()) {
			map = MXUIEngine.getInstance().getChatManager().getChatPlugins();
		}

		// SDK扩展图标显示
		if (map != null && !map.isEmpty()) {
			for (Map.Entry<String, MXChatPlugin> entry : map.entrySet()) {
				MXChatPlugin chatPlugin = entry.getValue();
				if (!chatPlugin.isShowInIMFooter()) {
					continue;
				}

				ConversationMenuInfo menuInfo = new ConversationMenuInfo();
				String name = chatPlugin.getName();
				// A plugin without a name string uses its name resource when one is set.
				if ((name == null || "".equals(name)) && chatPlugin.getNameResStringID() != 0) {
					name = getString(chatPlugin.getNameResStringID());
				}
				menuInfo.setName(name);
				menuInfo.setResId(chatPlugin.getDrawableResID());
				menuInfo.setType(chatPlugin.getKey());

				// The condition reduces to: show unless the plugin is single-chat only and this is
				// a group or OCU chat. A single-only plugin therefore appears in one-to-one chats
				// only; other plugins appear everywhere.
				if (!(chatPlugin.isShowOnlySingleChat() && (!chatPlugin.isShowOnlySingleChat() || mConversation.isMultiUser() || mConversation.isOCUConversation()))) {

					appInfoList.add(menuInfo);

				}

			}
		}
		generatePanelFlipper(appInfoList);

		// OCU 扩展应用显示添加
		List<ConversationMenuInfo> ocuMenus = new ArrayList<>();
		if (!isBaseConversation() && !mConversation.isSecretChat()) {
			ocuMenus = MXUIEngine.getInstance().getChatManager().getConversationMenuInfoList(this);
		}
		//按会话类型取显示掩码：4 公众号，1 群聊，2 单聊
		if (mConversation.isOCUConversation()) {
			ShowFootFliper = 4;
		} else {

			if (mConversation.isMultiUser()) {
				ShowFootFliper = 1;
			} else {
				ShowFootFliper = 2;
			}
		}
		// An app is shown when its show_in_flipper bits contain the mask; 3, bits 1 and 2, shows
		// in groups (3 & 1 = 1) and single chats (3 & 2 = 2) but not in OCU chats (3 & 4 = 0).
		for (ConversationMenuInfo info : ocuMenus) {
			if (ShowFootFliper == (info.getAppInfo().getShow_in_flipper() & ShowFootFliper) && !mConversation.isSecretChat()) {
				appInfoList.add(info);
			}
		}
		// handleAppViewFlipper also finds message_bottom_panel and app_panel, which the footer
		// handlers above use at click time.
		handleAppViewFlipper(appInfoList);
		handleSmileyViewFlipper();
	}

    /**
     * Splits the menus into pages of at most eight, each a four-column grid, framed by blank pages
     * at both ends.
     */
    @SuppressWarnings("deprecation")
    private void handleAppViewFlipper(List<ConversationMenuInfo> menus) {
        message_bottom_panel = (FrameLayout) findViewById(R.id.message_bottom_panel);
        app_panel = (RelativeLayout) findViewById(R.id.app_panel);
        app_panel_flipper = (WrapContentHeightViewPager) findViewById(R.id.app_panel_flipper);
        app_panel_dot = (LinearLayout) findViewById(R.id.app_panel_dot);
        // Split the menus into pages of at most 8 entries
        List<ConversationMenuInfo> widgetPage = null;
        List<List<ConversationMenuInfo>> pages = new ArrayList<List<ConversationMenuInfo>>();
        int index = 0;
        // index counts entries on the current page. A page is closed at eight entries or at the
        // last menu, so 10 menus give pages of 8 and 2, and exactly 8 give one page; an empty list
        // gives no pages and only the two blank views.
        for (int i = 0; i < menus.size(); i++) {
            if (index == 0) {
                widgetPage = new ArrayList<ConversationMenuInfo>();
            }
            if (index < 8 && null != widgetPage) {
                widgetPage.add(menus.get(i));
                index++;
            }
            if (index == 8 || i == menus.size() - 1
                    && !widgetPage.isEmpty()) {
                pages.add(widgetPage);
                index = 0;
            }
        }
        // Blank page before and after the real pages, used to bounce back at the ends
        View view = new View(this);
        view.setBackgroundColor(Color.TRANSPARENT);
        appPageViews.add(view);
        for (int a = 0; a < pages.size(); a++) {
            NoScrollGridView gridView = new NoScrollGridView(this);
            ConversationAppPanelGridAdapter adapter = new ConversationAppPanelGridAdapter(
                    this, pages.get(a), mConversation.isMultiUser());
            adapter.setHandler(conversationMessageHandler);
            gridView.setAdapter(adapter);
            gridView.setNumColumns(4);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(1);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setPadding(0, 30, 0, 0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));
            gridView.setGravity(Gravity.CENTER);
            appPageViews.add(gridView);
        }

        View view1 = new View(this);
        view1.setBackgroundColor(Color.TRANSPARENT);
        appPageViews.add(view1);
        // One dot per view: dots for the two blanks are hidden, and the dot at index 1, the first
        // real page, starts highlighted.
        appPointViews = new ArrayList<ImageView>();
        for (int b = 0; b < appPageViews.size(); b++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.drawable.mx_d1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 10;
            params.rightMargin = 10;
            app_panel_dot.addView(imageView, params);
            if (b == 0 || b == appPageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            if (b == 1) {
                imageView.setBackgroundResource(R.drawable.mx_d2);
            }
            appPointViews.add(imageView);

        }
        app_panel_flipper.setAdapter(new ConversationSmileyViewPagerAdapter(
                appPageViews));
        // Starts on position 1, the first real page.
        app_panel_flipper.setCurrentItem(1);
        app_panel_flipper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                drawAppPoint(position);
                if (null == appPageViews || appPageViews.size() == 0)
                    return;
                // Landing on a blank page jumps back to the nearest real one. With two real pages
                // the views are [blank, p1, p2, blank]; selecting 0 moves to 1 and selecting 3
                // moves to 2.
                if (position == appPointViews.size() - 1 || position == 0) {
                    if (position == 0) {
                        app_panel_flipper.setCurrentItem(position + 1);
                        appPointViews.get(1).setBackgroundResource(
                                R.drawable.mx_d2);
                    } else {
                        int number = position - 1;
                        app_panel_flipper.setCurrentItem(number);
                        appPointViews.get(number).setBackgroundResource(
                                R.drawable.mx_d2);
                    }
                }
            }

        });
    }

    /**
     * Same blank-framed pager as the app panel, built from the emoji lists of
     * ConversationSmileyConversionUtil as seven-column grids.
     */
    @SuppressWarnings("deprecation")
    private void handleSmileyViewFlipper() {
        message_smiley_panel = (LinearLayout) findViewById(R.id.message_smiley_panel);
        smiley_panel_flipper = (ViewPager) findViewById(R.id.smiley_panel_flipper);
        smiley_panel_dot = (LinearLayout) findViewById(R.id.smiley_panel_dot);
        View view = new View(this);
        view.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(view);
        List<List<ConversationSmiley>> emojiLists = ConversationSmileyConversionUtil
                .getInstace(this).emojiLists;
        smileyAdapters = new ArrayList<>();
        for (int a = 0; a < emojiLists.size(); a++) {
            GridView gridView = new GridView(this);
            ConversationSmileyAdapter adapter = new ConversationSmileyAdapter(
                    this, emojiLists.get(a));
            gridView.setAdapter(adapter);
            smileyAdapters.add(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The adapter is taken by currentSmileyPage, not from the clicked grid, so
                    // that index must match the visible page.
                    ConversationSmileyAdapter tempAdapter = smileyAdapters
                            .get(currentSmileyPage);
                    ConversationSmiley bean = (ConversationSmiley) tempAdapter
                            .getItem(position);
                    int selectionStart = textContent.getSelectionStart();
                    // For the delete key, when deleteLastSmiley returns a start index other than
                    // -1 the text from there to the cursor is removed, otherwise one character;
                    // with the cursor at 0 nothing is removed.
                    if (bean.getImageID() == R.drawable.mx_del_btn) {
                        String text = textContent.getText().toString();
                        if (selectionStart > 0) {
                            int indexofSmiley = ConversationSmileyConversionUtil
                                    .getInstace(ConversationActivity.this)
                                    .deleteLastSmiley(text.substring(0, selectionStart));
                            if (indexofSmiley != -1) {
                                textContent.getText().delete(indexofSmiley,
                                        selectionStart);
                                smileButtonState = true;
                                smileButton
                                        .setBackgroundResource(R.drawable.mx_input_smile_blue);
                                smileFlag = 0;
                            } else {
                                textContent.getText().delete(
                                        selectionStart - 1, selectionStart);
                            }
                        }

                    } else {
                        // Other keys insert the emoji span at the cursor; a key with an empty code
                        // is ignored.
                        if (!TextUtils.isEmpty(bean.getKey())) {
                            SpannableString smileyString = ConversationSmileyConversionUtil
                                    .getInstace(ConversationActivity.this)
                                    .addFace(ConversationActivity.this,
                                            bean.getImageID(), bean.getKey());
                            textContent.getText().insert(selectionStart,
                                    smileyString);
                            smileButtonState = true;
                            smileButton
                                    .setBackgroundResource(R.drawable.mx_input_smile_blue);
                            smileFlag = 0;
                        }
                    }
                }
            });
            gridView.setNumColumns(7);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(1);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setPadding(5, 50, 5, 0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));
            gridView.setGravity(Gravity.CENTER);
            pageViews.add(gridView);
        }

        View view1 = new View(this);
        view1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(view1);
        pointViews = new ArrayList<ImageView>();
        for (int b = 0; b < pageViews.size(); b++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.drawable.mx_d1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 10;
            params.rightMargin = 10;
            smiley_panel_dot.addView(imageView, params);
            if (b == 0 || b == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            if (b == 1) {
                imageView.setBackgroundResource(R.drawable.mx_d2);
            }
            pointViews.add(imageView);

        }
        smiley_panel_flipper.setAdapter(new ConversationSmileyViewPagerAdapter(
                pageViews));
        smiley_panel_flipper.setCurrentItem(1);
        currentSmileyPage = 0;
        smiley_panel_flipper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 gives -1 briefly; setCurrentItem(1) then fires this listener again
                // with 1, setting it back to 0.
                currentSmileyPage = position - 1;
                draw_Point(position);
                if (position == pointViews.size() - 1 || position == 0) {
                    if (position == 0) {
                        smiley_panel_flipper.setCurrentItem(position + 1);
                        pointViews.get(1).setBackgroundResource(
                                R.drawable.mx_d2);
                    } else {
                        int number = position - 1;
                        smiley_panel_flipper.setCurrentItem(number);
                        pointViews.get(number).setBackgroundResource(
                                R.drawable.mx_d2);
                    }
                }
            }
        });
    }

    /**
     * Highlights the dot for the selected pager position; index 0 is skipped because that dot
     * belongs to the hidden blank page.
     */
    private void draw_Point(int index) {
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.mx_d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.mx_d1);
            }
        }

    }

    private void drawAppPoint(int index) {
        for (int i = 1; i < appPointViews.size(); i++) {
            if (index == i) {
                appPointViews.get(i).setBackgroundResource(R.drawable.mx_d2);
            } else {
                appPointViews.get(i).setBackgroundResource(R.drawable.mx_d1);
            }
        }
    }

    /**
     * BASIC OCU accounts get no input footer at all. Others inflate the normal footer, and
     * ADVANCED accounts with menus also get the OCU menu footer. The multi-choice stub is only
     * looked up here; its first setVisibility(VISIBLE) inflates it.
     */
    private void handleFooterView() {

        if (cOcuInfo == null
                || cOcuInfo.getOcuType() != ConversationOcuInfo.OCU_TYPE.BASIC) {
            normalFooterLayout = (ViewStub) findViewById(R.id.conversation_footer_normal);
            normalFooterLayout.inflate();
            handleNormalFooter();
            if (cOcuInfo != null && cOcuInfo.getOcuType() == ConversationOcuInfo.OCU_TYPE.ADVANCED
                    && cOcuInfo.getOcuMenus() != null
                    && cOcuInfo.getOcuMenus().size() > 0) {
                ocuFooterLayout = (ViewStub) findViewById(R.id.conversation_footer_ocu);
                handleOcuFooter();
            }
        }

        mutiChoiceModeLayout = (ViewStub) findViewById(R.id.conversation_pop_multichoice);

    }

    private void handleOcuFooter() {
        textToListSwitchLayout = (LinearLayout) findViewById(R.id.footer_texttolist_container);
        textToListSwitchLayout.setVisibility(View.VISIBLE);
        textToListSwitch = (ImageView) findViewById(R.id.footer_texttolist_switcher);
        ocuFooterLayout = (ViewStub) findViewById(R.id.conversation_footer_ocu);
        // After inflate(), setVisibility on the ViewStub is forwarded to the inflated view, which
        // is why the stubs themselves are toggled below.
        ocuFooterLayout.inflate();
        if (ocuSwitchToInput) {
            ocuFooterLayout.setVisibility(View.VISIBLE);
            normalFooterLayout.setVisibility(View.GONE);
        } else {
            ocuFooterLayout.setVisibility(View.GONE);
            normalFooterLayout.setVisibility(View.VISIBLE);
        }
        // Going to the menus also hides the keyboard; going back to input does not open it.
        textToListSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ocuSwitchToInput = !ocuSwitchToInput;
                if (ocuSwitchToInput) {
                    ocuFooterLayout.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) ConversationActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0);
                    normalFooterLayout.setVisibility(View.GONE);
                } else {
                    ocuFooterLayout.setVisibility(View.GONE);
                    normalFooterLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        listToTextSwitch = (ImageView) findViewById(R.id.conversation_footer_switch2input);

        listToTextSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ocuSwitchToInput = !ocuSwitchToInput;
                if (ocuSwitchToInput) {
                    ocuFooterLayout.setVisibility(View.VISIBLE);
                    normalFooterLayout.setVisibility(View.GONE);
                } else {
                    ocuFooterLayout.setVisibility(View.GONE);
                    normalFooterLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        menuContainer = (LinearLayout) findViewById(R.id.conversation_footer_menu_container);
        request_loading = (LinearLayout) findViewById(R.id.request_loading);

        // Without an owner row the menu bar stays empty.
        if (cOcuOwner == null)
            return;

        // At most 3 menus are shown
        int ocuMenuNum = cOcuInfo.getOcuMenus().size();
        // Two menus give weightSum 2; five menus give weightSum 3 and only the first three are
        // built.
        if (cOcuInfo.getOcuMenus().size() <= 2) {
            menuContainer.setWeightSum(cOcuInfo.getOcuMenus().size());
        } else {
            ocuMenuNum = 3;
            menuContainer.setWeightSum(3);
        }
        menuContainer.removeAllViews();
        subMenuContainer = (LinearLayout) findViewById(R.id.ocu_submenu_container);
        subMenuContainer.removeAllViews();
        for (int i = 0; i < ocuMenuNum; i++) {
            ConversationOcuMenu menuItem = cOcuInfo.getOcuMenus().get(i);
            // ocuMenuView keeps only the last menu view created, and that one is what
            // onConfigurationChanged asks to hide its sub menu.
            ocuMenuView = new OcuMenuView(this, menuItem, i);
            ocuMenuView.setOnClickListener(new MenuClickImpl(menuItem));
            ocuMenuView.setOnSubMenuClickListener(new SubMenuClickListener(menuItem, ocuMenuView));
            menuContainer.addView(ocuMenuView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

    }

    private void handleWEBMenu(ConversationOcuMenu ocuMenu) {
        String url = ocuMenu.getContent();
        handleWEBUrl(url, null);
    }

    /**
     * Left margin that centres a popup of mx_footer_tab_pop_width under tab index of total tabs,
     * after the switcher's width, clamped to stay 2 px inside the screen. With a 1080 px screen,
     * 120 px switcher, 400 px popup and 3 tabs, each tab is 320 px; tab 2 gives 120 + 640 + 160 -
     * 200 = 720, and 720 + 400 exceeds 1080, so 678 is returned.
     */
    public int getLeftMargin(int total, int index) {

        int footer_sw_width = getResources().getDimensionPixelSize(R.dimen.mx_footer_texttolist_switcher_width);
        int popupWidth = getResources().getDimensionPixelSize(R.dimen.mx_footer_tab_pop_width);
        int screenWidth = WindowUtils.getScreenWidth(this);
        int everyWidth = (screenWidth - footer_sw_width) / total;
        int leftmargin = footer_sw_width + index * everyWidth + everyWidth / 2 - popupWidth / 2;
        if (leftmargin + popupWidth > screenWidth) {
            leftmargin = screenWidth - popupWidth - 2;
        }


        return leftmargin;
    }

    /**
     * The loading bar is shown for the request and hidden again in both success and failure.
     */
    private void handleAPIMenu(ConversationOcuMenu ocuMenu) {
        request_loading.setVisibility(View.VISIBLE);
        service.handleConversationAPIEvent(
                mConversation.getConversation_id(),
                ocuMenu.getId(), new WBViewCallBack(
                        this) {

                    @Override
                    public void success(Object result) {
                        request_loading.setVisibility(View.GONE);
                        super.success(result);
                    }

                    @Override
                    public void failure(MXError error) {
                        request_loading.setVisibility(View.GONE);
                        super.failure(error);
                    }

                }
        );

    }

    /**
     * 点击卡片消息，处理点击事件
     */
    private void handleArticle(ConversationMessageArticle cma) {
        // A host listener may consume the click; otherwise articles without an app URL open as web
        // pages with conversation_id appended, such as conversation_id=42, and articles with one
        // are launched as native apps.
        ChatManager.OnArticleMessageClickLstener lstener = MXUIEngine.getInstance().getChatManager().getOnArticleMessageClickLstener();
        boolean isConsumedEvent = false;
        if (lstener != null) {
            isConsumedEvent = lstener.onClick(cma.getUrl(), cma.getApp_url(), String.valueOf(mConversation.getConversation_id()));
        }
        if (isConsumedEvent) {
            return;
        }

        if (cma.getApp_url() == null || "".equals(cma.getApp_url())) {
            String extParam = "conversation_id" + "=" + mConversation.getConversation_id();
            handleWEBUrl(cma.getUrl(), extParam);

        } else {
            // conversation_id is passed only for non-draft chats. If the launcher does not start
            // the app, handleAppUrl tries a native operation instead; if it does,
            // handleFileDownload is called with the article.
            NativeOperation operation = new NativeOperation();
            if (!mConversation.isDraft()) {
                operation.getExtParamMap().put("conversation_id", String.valueOf(mConversation.getConversation_id()));
            }
            operation.construct(cma.getApp_url());
            boolean isLaunched = UrlAppLaunchHelper.getInstance().launch(this, operation, null);
            if (!isLaunched) {
                handleAppUrl(cma);
            } else {
                handleFileDownload(cma);
            }
        }

    }

    /**
     * Returns false only for an empty URL or no logged-in user. launchApp URLs go to the plugin
     * launcher; others open in the web activity, behind the app password screen when the OCU's app
     * has auth enabled, in which case true is returned before the user answers.
     */
    private boolean handleWEBUrl(final String url, final String extParams) {
        if (url == null || "".equals(url))
            return false;
        if (url.startsWith("launchApp://")) {
            chatMessageController.launchPluginByUrl(this, url);
        } else {
            final UserAccount login_user = MXCacheManager.getInstance().getCurrentUser();
            if (login_user == null) {
                return false;
            }

            AppInfo appInfo = null;
            if (mConversation.getOcu_id() > 0) {
                ConversationOcuInfo ocuInfo = service.getOcuInfoByOcuId(this, mConversation.getOcu_id(), currentUserID);
                if (ocuInfo != null) {
                    appInfo = MXUIEngine.getInstance().getAppCenterManager().getAppInfoByAppId(ConversationActivity.this, ocuInfo.getOcu_id());
                }
            }
            if (appInfo != null && appInfo.isAuth_enable()) {
                PasswordEntryHelper.getInstance().showAppAuthPasswordEntry(this, login_user.getLogin_name(), MXConstants.MXScreenlock.PWD_SCREEN_MODE_FORCE, -1,
                        new AppCenterManager.AppAuthRequestListener() {
                            @Override
                            public void onSuccess() {
                                launchWebBuUrl(url, extParams);
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
            } else {
                launchWebBuUrl(url, extParams);
            }
        }
        return true;
    }

    /**
     * Title, OCU owner and extra parameters are attached only when cOcuOwner is known; without it
     * extParams is not passed on.
     */
    private void launchWebBuUrl(String url, String extParams) {
        Intent intentJump = new Intent(this, MXWebActivity.class);
        intentJump.putExtra("MXKIT_WEB_LAUNCH_URL", url);


        if (cOcuOwner != null) {

            intentJump.putExtra("conversation_webview_title", cOcuOwner.getPerson_name());
            intentJump.putExtra("conversation_ocu", cOcuOwner);
            intentJump.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", extParams);
        }

        startActivity(intentJump);
    }

    /**
     * Runs an app URL as a native operation tied to the article's message. When the operation
     * reports it ran, the conversation's last message is recomputed: if messages remain the latest
     * one is stored, otherwise an empty system message stands as the last message, and the list
     * reloads from the database.
     */
    private boolean handleAppUrl(final ConversationMessageArticle article) {
        NativeOperation operation = new NativeOperation();
        operation.construct(article.getApp_url());
        operation.setMessageId(article.getMessageID());
        boolean _result = NativeOperationInvoker.getInstance().handleNativeInvoke(ConversationActivity.this, operation, new NativeOperationInvoker.NativeOperationInvokerListener() {

            @Override
            public void onNativeViewPlugin(View bindView) {

            }

            @Override
            public void onNativeOperationCallBack(Object result) {
            }

            @Override
            public void onNativeOperationInvoked() {
                // The 10-row query only tests whether the conversation still has messages.
                List<ConversationMessage> datas = DBStoreHelper.getInstance(ConversationActivity.this)
                        .queryMessageList(mConversation.getConversation_id(), currentUserID, 10);
                if (datas != null && datas.size() > 0) {
                    ConversationMessage _msg = DBStoreHelper.getInstance(ConversationActivity.this).
                            queryLastMessageByConversation(article.getConversationID(), currentUserID);
                    if (_msg != null) {
                        DBStoreHelper.getInstance(ConversationActivity.this).updateConversationLastMessage(_msg, article.getConversationID(), currentUserID);
                    }
                } else {
                    ConversationMessage ghostMsg = new ConversationMessage();
                    ghostMsg.setBody_text("");
                    ghostMsg.setArticles_json(null);
                    ghostMsg.setConversation_id(article.getConversationID());
                    ghostMsg.setMessage_type("system_message");
                    DBStoreHelper.getInstance(ConversationActivity.this).
                            updateConversationLastMessage(ghostMsg, article.getConversationID(), currentUserID);
                }
                isInitLoad = false;
                loadMessageList();
                MXContext.getInstance().saveConversationRefreshMark();
            }
        });
        return _result;
    }


    private boolean handleFileDownload(ConversationMessageArticle article) {
        String app_url = article.getApp_url();
        if (TextUtils.isEmpty(app_url)) {
            return false;
        }
        if (!app_url.startsWith("downloadFile://")) {
            return false;
        }
        app_url.replace("downloadFile://", "");

        return false;
    }

    /**
     * Placeholder rows carry no content; the ascending list keeps one at the end, and the big
     * variant is used when only one real message is shown.
     */
    private ConversationMessage createPlaceHolderMessage() {
        ConversationMessage placeHolder = new ConversationMessage();
        placeHolder.setPlaceHolder(true);
        return placeHolder;
    }

    private ConversationMessage createBigPlaceHolderMessage() {
        ConversationMessage placeHolder = new ConversationMessage();
        placeHolder.setBigPlaceHolder(true);
        return placeHolder;
    }

    private ConversationMessage createNewTextMessage(String msgText) {
        ConversationMessage message = new ConversationMessage();
        message.setMessage_type("text_message");
        // A draft whose id is still -999 is inserted locally first and gets its row id, so later
        // messages in the same draft skip this; the conversation list is marked for refresh
        // because a new entry now exists.
        if (mConversation.isDraft() && mConversation.getId() == -999) {
            int conversationID = DBStoreHelper.getInstance(this).insertLocalConversation(mConversation);
            mConversation.setId(conversationID);
            MXContext.getInstance().saveConversationRefreshMark();
        }
        message.setConversation_id(mConversation.getConversation_id());
        message.setBody_text(msgText);
        message.setCurrent_user_id(currentUserID);
        message.setSender_id(currentUserID);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        // New rows start in the sending state and are marked unread; is_secret_chat is written as
        // true or false here, while the other factories set it only for secret chats.
        message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
        message.setMessage_id(message.hashCode());
        message.setUnread(true);
        if(mConversation.isSecretChat())
            message.setIs_secret_chat("true");
        else
            message.setIs_secret_chat("false");
        return message;
    }


    private ConversationMessage createNewPluginMessage(String msgText) {
        ConversationMessage message = new ConversationMessage();
        message.setMessage_type("plugin_message");
        if (mConversation.isDraft() && mConversation.getId() == -999) {
            int conversationID = DBStoreHelper.getInstance(this).insertLocalConversation(mConversation);
            mConversation.setId(conversationID);
            MXContext.getInstance().saveConversationRefreshMark();
        }
        message.setConversation_id(mConversation.getConversation_id());
        message.setBody_text(msgText);
        message.setCurrent_user_id(currentUserID);
        message.setSender_id(currentUserID);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
        message.setMessage_id(message.hashCode());
        message.setUnread(true);
        if(mConversation.isSecretChat())
            message.setIs_secret_chat("true");
        return message;
    }


    /**
     * Wraps the recorded file as the single upload file; convertUploadFilesJson runs after
     * setUploadFiles so it sees that list.
     */
    private ConversationMessage createNewVoiceMessage(String filePath) {
        ConversationMessage message = new ConversationMessage();
        message.setMessage_type("voice_file");
        if (mConversation.isDraft() && mConversation.getId() == -999) {
            int conversationID = DBStoreHelper.getInstance(this).insertLocalConversation(mConversation);
            mConversation.setId(conversationID);
            MXContext.getInstance().saveConversationRefreshMark();
        }
        message.setConversation_id(mConversation.getConversation_id());
        List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
        File newfile = new File(filePath);
        uploadFiles.add(new UploadFile(newfile.getName(), newfile));
        message.setUploadFiles(uploadFiles);
        message.convertUploadFilesJson();
        message.setCurrent_user_id(currentUserID);
        message.setSender_id(currentUserID);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
        message.setMessage_id(message.hashCode());
        message.setUnread(true);
        if(mConversation.isSecretChat())
            message.setIs_secret_chat("true");
        return message;
    }

    /**
     * Like the voice factory but with a chosen message type and an optional display name
     * overriding the file name, such as a captured image named by a timestamp plus .jpg.
     */
    private ConversationMessage createNewAttachMessage(String messageType, String filePath, String fileName) {
        ConversationMessage message = new ConversationMessage();
        message.setMessage_type(messageType);
        if (mConversation.isDraft() && mConversation.getId() == -999) {
            int conversationID = DBStoreHelper.getInstance(this).insertLocalConversation(mConversation);
            mConversation.setId(conversationID);
            MXContext.getInstance().saveConversationRefreshMark();
        }
        message.setConversation_id(mConversation.getConversation_id());
        List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
        File newfile = new File(filePath);
        UploadFile newUploadFile = new UploadFile(newfile.getName(), newfile);
        if (fileName != null && !"".equals(fileName)) {
            newUploadFile.setFileName(fileName);
        }
        uploadFiles.add(newUploadFile);
        message.setUploadFiles(uploadFiles);
        message.convertUploadFilesJson();
        message.setCurrent_user_id(currentUserID);
        message.setSender_id(currentUserID);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
        message.setMessage_id(message.hashCode());
        message.setUnread(true);
        if(mConversation.isSecretChat())
            message.setIs_secret_chat("true");
        return message;
    }


    private ConversationMessage createFileMessage(String messageType, String filePath, String fileName) {
        ConversationMessage message = new ConversationMessage();
        message.setMessage_type(messageType);
        if (mConversation.isDraft() && mConversation.getId() == -999) {
            int conversationID = DBStoreHelper.getInstance(this).insertLocalConversation(mConversation);
            mConversation.setId(conversationID);
            MXContext.getInstance().saveConversationRefreshMark();
        }
        message.setConversation_id(mConversation.getConversation_id());
        List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
        File newfile = new File(filePath);
        UploadFile newUploadFile = new UploadFile(newfile.getName(), newfile);
        if (fileName != null && !"".equals(fileName)) {
            newUploadFile.setFileName(fileName);
        }
        message.setDownload_url("file://" + filePath);
        message.setContent_type(FileUtils.guessContentTypeFromName(fileName));
        uploadFiles.add(newUploadFile);
        message.setName(fileName);
        message.setSize((int) newfile.length());
        message.setUploadFiles(uploadFiles);
        message.convertUploadFilesJson();
        message.setCurrent_user_id(currentUserID);
        message.setSender_id(currentUserID);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
        message.setMessage_id(message.hashCode());
        message.setUnread(true);
        if(mConversation.isSecretChat())
            message.setIs_secret_chat("true");
        return message;
    }

    /**
     * Unlike the other factories this one also inserts the row, updates the conversation's last
     * message and state, and marks the list for refresh before returning. The body is the
     * screenshot string formatted with the user's name and the current time.
     */
    private ConversationMessage createScreenShotMessage() {
        ConversationMessage message = new ConversationMessage();
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.mx_date_format_m_d_h_m));
        message.setBody_text(
                String.format(getResources().getString(R.string.mx_start_shotscreen), MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getName()
                        ,
                        format.format(System.currentTimeMillis())));
        message.setConversation_id(mConversation.getConversation_id());
        message.setCurrent_user_id(currentUserID);
        message.setSender_id(currentUserID);
        message.setCreated_at(String.valueOf(System.currentTimeMillis()));
        message.setSystem("true");
        message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
        message.setMessage_id(message.hashCode());
        DBStoreHelper helper = DBStoreHelper.getInstance(this);
        int message_id = helper.insertLocalMessage(message);
        message.setId(message_id);
        helper.updateConversationLastMessage(message, mConversation.getConversation_id(), currentUserID);
        updateCurrentConversationState(helper);
        MXContext.getInstance().saveConversationRefreshMark();
        if(mConversation.isSecretChat())
            message.setIs_secret_chat("true");


        return message;
    }

    /**
     * Starts one recording per press: the isRecording guard returns on a repeated call. The dialog
     * views are kept in fields so the touch listener and VolumeDialogHandler can switch hints and
     * update the level image.
     */
    private void initDialogAndStartRecord() {
        if (isRecording) {
            return;
        }
        isRecording = true;

        recordIndicator = new Dialog(this, R.style.mx_like_toast_dialog_style);
        LayoutInflater inflater = LayoutInflater.from(this);
        View recordView = inflater.inflate(R.layout.mx_voice_rcd_hint_window, null);
        volumeImageView = ((ImageView) recordView.findViewById(R.id.voice_rcd_hint_anim));
        voice_rcd_hint_anim_area = (RelativeLayout) recordView.findViewById(R.id.voice_rcd_hint_anim_area);
        voice_rcd_hint_cancel_area = (RelativeLayout) recordView.findViewById(R.id.voice_rcd_hint_cancel_area);
        voice_rcd_hint_short_area = (RelativeLayout) recordView.findViewById(R.id.voice_rcd_hint_short_area);

        voice_rcd_hint_text = (TextView) recordView.findViewById(R.id.voice_rcd_hint_text);


        recordIndicator.setContentView(recordView, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        recordIndicator.setOnDismissListener(onDismiss);
        recordIndicator.getWindow().getAttributes().gravity = Gravity.CENTER;


        mRecordButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_press_to_talk_selected);
        mRecordButton.setText(R.string.mx_conversation_record_btn_pressed);
        // The pattern 0, 80 vibrates once for 80 ms with no delay, and -1 means no repeat.
        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(new long[]{0,
                80}, -1);


        // Recording starts before the dialog is shown, into the temp folder set up in
        // handleNormalFooter.
        helper.startRecording(tempRecordFilePath);
        recordIndicator.show();

    }

    /**
     * On API 23 and above returns false and requests storage and audio together, with request code
     * 123, when either is missing; below API 23 it returns true.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasRecordAudioPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED ||
                    hasRecordAudioPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO
                        }, 123);
                return false;
            }

        }
        return true;
    }

    /**
     * Opens the secret chat with the same interlocutors: an existing one is opened through MXAPI,
     * otherwise the server provides it and ConversationSecretActivity starts with CLEAR_TOP. This
     * screen finishes in both cases, in the second only when the server call succeeds.
     */
    private void openSecretConverstion() {
        if (checkExitConversation() != -1) {
            MXAPI.getInstance(this).openConversation(checkExitConversation());
            finish();
        } else {
            ConversationService service = new ConversationService();
            service.getSecretConversationInfo(this, mConversation.getInterlocutor_user_ids(), new WBViewCallBack(this) {
                @Override
                public void success(Object obj) {
                    super.success(obj);
                    Conversation newConversation = (Conversation) obj;
                    Intent intent = new Intent(ConversationActivity.this,
                            ConversationSecretActivity.class);
                    WBSysUtils.handleUnreadMessage(ConversationActivity.this, newConversation, intent);
                    intent.putExtra("conversation_object",
                            newConversation);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ConversationActivity.this.startActivity(intent);
                    ConversationActivity.this.finish();

                }

                @Override
                public void failure(final MXError error) {
                    super.failure(error);
                }
            });
        }
    }

    /**
     * Returns the first matching secret conversation's id, or -1 if none matches. A match uses
     * contains() on whole comma-separated entries, not equality, so a secret chat whose
     * interlocutor ids include this conversation's ids counts.
     */
    private int checkExitConversation() {
        List<Conversation> list = MXUIEngine.getInstance().getChatManager().queryConversationList(this);
        for (Conversation c : list) {
            // A secret chat with ids 3,8 matches this chat's id 8, since ,3,8, contains ,8,.
            if (c.isSecretChat() &&
                    (("," + c.getInterlocutor_user_ids() + ",").contains("," + mConversation.getInterlocutor_user_ids() + ","))) {
                return c.getConversation_id();
            }
        }
        return -1;
    }

    /**
     * Stops only an active playback and tells the adapter, so the playing animation stops too.
     */
    private void stopPlayingVoice() {
        if (AudioMediaManager.getInstance().isPlaying()) {
            AudioMediaManager.getInstance().stopAudio();
            adapter.setPlaying(false);
        }
    }

    /**
     * OCU senders open the public account page, others the personal profile.
     */
    private void loadPersonDetail(int person_id, boolean isOcu) {
        if (isOcu) {
            WBSysUtils.viewPublicInfo(this, person_id);
        } else {
            WBSysUtils.viewPersonInfo(this, person_id);
        }
    }

    /**
     * Needs mounted external storage, otherwise nothing happens. The photo file is named by the
     * current time without extension, and the URI comes from the FileProvider whose authority is
     * the package name plus .fileProvider, which must match the provider declared for the app. The
     * capture result comes back through takeSuccess.
     */
    private void selectImageFromCamera() {
        String filename = "" + System.currentTimeMillis();
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        File pictureFile = new File(ConversationCacheUtil.getConversationPictureTemp(), filename);
        Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", pictureFile);
        getTakePhoto().onPickFromCapture(imageUri);
    }

    /**
     * The gallery returns its selection under Constant.IMAGE_PIC, handled in onActivityResult.
     */
    private void selectImageFromAlbum() {
        Intent albumsIntent = new Intent(this, GalleryActivity.class);
        startActivityForResult(albumsIntent, Constant.IMAGE_PIC);
    }

    /**
     * A tap while any voice is playing only stops it, even when another message was tapped.
     * Otherwise the cached file is played, or downloaded first and then played from
     * startDownloadVoiceFile.
     */
    private void playVoiceMessage(ConversationMessage message) {
        if (AudioMediaManager.getInstance().isPlaying()) {
            AudioMediaManager.getInstance().stopAudio();
            adapter.setPlaying(false);
            refreshVoicePlayingStaus();
            return;
        }
        // Cached voice files are stored as <file_id> plus the name's suffix, e.g. ".amr", in the
        // conversation voice temp folder, the name startDownloadVoiceFile saves them under.
        String name = message.getName();
        File file = new File(ConversationCacheUtil
                .getConversationVoiceTemp() + File.separator + message.getFile_id()
                + (name != null && name.lastIndexOf(".") >= 0 ? name.substring(name.lastIndexOf(".")) : ".amr"));
        // Download the voice file unless it is cached locally or the message failed to send
        if (!file.exists() && message.getMessageSendState() != ConversationMessage.MESSAGE_STATE_FAIL) {
            startDownloadVoiceFile(message);
        } else {
            // A failed message whose cached copy is missing plays its local upload file instead.
            if (!file.exists()) {
                file = message.getUploadFiles().get(0).getFile();
            }
            AudioMediaManager.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    adapter.setPlaying(false);
                    refreshVoicePlayingStaus();
                    adapter.onPlayingCompletion();
                }
            });
            AudioMediaManager.getInstance().setAudioFile(file);
            // Playing a received voice message marks it read.
            if (message.getMessageMode() == ConversationMessage.Mode.RECEIVE_VOICE) {

                MessageReadMarker.getInstance().markRead(this, message, mConversation.isMultiUser(), mConversation.isSecretChat(), mConversation.getOcu_id() > 0);
            }

            adapter.setPlaying(true);
            // Playback starts from position 0 on the music stream; the proximity sensor may move
            // it to the voice-call stream.
            AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, 0);

        }
        refreshVoicePlayingStaus();
    }

  /**
   * Downloads the voice file into the temp folder under file_id plus suffix, the name
   * playVoiceMessage checks. On finish it calls playVoiceMessage again, which now finds the file;
   * if another voice started playing meanwhile, that call stops it instead, since a call during
   * playback means stop. Download errors are ignored and leave the message unplayed.
   */
  private void startDownloadVoiceFile(
    final ConversationMessage message) {
    String name = message.getName();
    // A name without an extension is stored as .amr, the name playVoiceMessage looks for.
    int dotIndex = name.lastIndexOf(".");
    final String fileSuffix =
      dotIndex >= 0 ? name.substring(dotIndex, name.length()) : ".amr";
    dlManager.startDownload(message.getDownload_url(), message.getFile_id()
        + fileSuffix, ConversationCacheUtil.getConversationVoiceTemp()
      + File.separator, true, new DownloadTaskListener() {

      @Override
      public void updateProcess(DownloadTask task) {

      }

      @Override
      public void finishDownload(DownloadTask task) {
        AudioMediaManager.getInstance().setAudioFile(new File(ConversationCacheUtil.getConversationVoiceTemp() + File.separator + message.getFile_id()
          + fileSuffix));
        playVoiceMessage(message);
      }

      @Override
      public void errorDownload(DownloadTask task, MXError error) {

      }

      @Override
      public void preDownload(DownloadTask task) {
      }

      @Override
      public void cancelDownload(DownloadTask task) {
      }
    });
  }

  private List<ConversationMessage> initConversationMessageList() {
    // A search result loads rows after the hit and, when fewer than 5 follow, up to 5 rows before
    // it, sorted by natural order, in front. searchResultPosition is then the number of rows
    // before, so with 5 before and 3 after, index 5, the first after-row, is selected.
    if(mConversation.isSearchResult()){
      isInitScroll = false ;
      List<ConversationMessage> result = new ArrayList<ConversationMessage>();
      List<ConversationMessage> rs = DBStoreHelper.getInstance(this).queryMessageListAfter(mConversation.getConversation_id(), currentUserID, mConversation.getLast_msg_row_id());
      if(rs != null && rs.size() < 5){
        List<ConversationMessage> aResult =  DBStoreHelper.getInstance(this).queryMessageListBefore(mConversation.getConversation_id(), currentUserID,mConversation.getLast_msg_row_id() , 5);
        if(aResult != null){
          Collections.sort(aResult);
          result.addAll(aResult);
          searchResultPosition=aResult.size();
        }
      }

      if(rs!=null && rs.size()>0){
        result.addAll(rs);
      }

      return result;
    }
    // Otherwise the newest PAGESIZE rows are read and their count is taken off the unread rest; 25
    // unread minus 10 rows leaves 15.
    List<ConversationMessage> result =
      DBStoreHelper.getInstance(ConversationActivity.this)
        .queryMessageList(mConversation.getConversation_id(), currentUserID,
          PAGESIZE);
    filterSecretTimeOutMessage(result);
    if (result != null) {
      if (unReadMessageCount > 0) {
        unReadMessageCount -= result.size();
      }
    }
    return result;
  }

  /**
   * 获取增量消息.
   */
  private void appendConversationMessageList() {
    // The offset is the number of real rows already listed: in DESC order all of messages, in
    // ascending order one less for the placeholder. With 10 messages and a placeholder the next
    // page starts at offset 10.
    final List<ConversationMessage> result =
      DBStoreHelper.getInstance(ConversationActivity.this)
        .queryMessageList(mConversation.getConversation_id(), currentUserID,
          isReverseOrder ? messages.size() : messages.size() - 1, PAGESIZE);
    filterSecretTimeOutMessage(result);
    if (result != null && !result.isEmpty()) {
      // A page shorter than PAGESIZE was the last one, so scrolling stops asking for more.
      if (result.size() < PAGESIZE) {
        isNeedContinueLoad = false;
      }
      if (unReadMessageCount > 0) {
        unReadMessageCount -= result.size();
      }
      // DESC pages are sorted by local id descending and appended after the rows already shown,
      // both in the cache and in messages.
      if (isReverseOrder) {
        // 逆序需要调整数据,结果为倒序.
        Collections.sort(result, new Comparator<ConversationMessage>() {

          @Override
          public int compare(ConversationMessage lhs,
                             ConversationMessage rhs) {
            return rhs.getId() - lhs.getId();
          }
        });
        ConversationMessageCache.getInstance().addConversationMessage(
          result);
        synchronized (mLock) {
          int oldSize = messages.size();
          messages.addAll(result);
          int newSize = messages.size();
          runOnUiThread(new Runnable() {

            @Override
            public void run() {
              adapterData.clear();
              adapterData.addAll(messages);
              adapter.notifyDataSetChanged();
            }
          });
        }
      } else {
        // Ascending pages are prepended in the cache, and messages is rebuilt from the whole
        // cached list plus a new placeholder. The row whose message id matches unReadFirstMsgID
        // keeps its new-message marker.
        ConversationMessageCache.getInstance()
          .addConversationMessageToTop(result);

        List<ConversationMessage> conversationMessage =
          ConversationMessageCache.getInstance()
            .getConversationMessage(
              mConversation.getConversation_id());
        for (int i=0;i<conversationMessage.size();i++){
          if(conversationMessage.get(i).getMessage_id()==unReadFirstMsgID){
            conversationMessage.get(i).setNewMessageIconShown(true);
          }
        }
        synchronized (mLock) {
          if (conversationMessage != null
            && !conversationMessage.isEmpty()) {
            if(!messages.isEmpty()){
              // The old first row is asked to show its time, since an older row now sits above it;
              // that object is the same one the cache holds.
              messages.get(0).setNeedTime(true);
            }
            messages.clear();
            messages.addAll(conversationMessage);
            // 添加占位消息
            messages.add(createPlaceHolderMessage());
            runOnUiThread(new Runnable() {

              @Override
              public void run() {
                // Keeps the same row on screen after rows are prepended: the first visible index
                // moves by the number added and the top offset stays. First visible 0 at top -12
                // with 10 new rows gives setSelectionFromTop(10, -12). Layout is blocked while the
                // data is swapped and released before the selection is set.
                int offset = list.getFirstVisiblePosition();
                View v = list.getChildAt(0);
                int y = v != null ? v.getTop() : 0;
                list.setBlockLayoutChildren(true);
                int offsetSize = result.size();
                adapterData.clear();
                adapterData.addAll(messages);
                adapter.notifyDataSetChanged();
                list.setBlockLayoutChildren(false);
                list.setSelectionFromTop(offset + offsetSize, y);
              }
            });

          }
        }
      }
    }
  }

  /**
   * Rebuilds the list 300 ms later on a new Timer thread. While isInitLoad is false it reads the
   * first page from the database, resets the cache to it, sets the unread marker and starts the
   * VIP and unread-button checks; afterwards it only rebuilds messages from the cache. Callers
   * clear isInitLoad when they need fresh database rows.
   */
  private void loadMessageList() {
    MXLog.i("injectHeader", "[loadMessageList]");
    new Timer().schedule(new TimerTask() {

      @Override
      public void run() {
        MXLog.i("injectHeader", "[loadMessageList]isInitLoad:"
          + isInitLoad);
        if (!isInitLoad) {
          List<ConversationMessage> result =
            initConversationMessageList();
          // Database pages come ascending; DESC order sorts by local id descending, newest first.
          if (isReverseOrder) {
            // 逆序需要调整数据,结果为倒序.
            Collections.sort(result, new Comparator<ConversationMessage>() {

              @Override
              public int compare(ConversationMessage lhs,
                                 ConversationMessage rhs) {
                return rhs.getId() - lhs.getId();
              }
            });
          }
          ConversationMessageCache.getInstance()
            .clearConversationMessages(
              mConversation.getConversation_id());
          ConversationMessageCache.getInstance().addConversationMessage(
            result);
          // The marker row depends on order: with 10 rows and 3 unread, ascending marks result[7],
          // the oldest of the newest three, and DESC marks result[3]. Ascending needs a
          // non-negative position, DESC needs more rows than unread messages.
          if (initUnReadMessageCount > 0){
            if(!result.isEmpty()){
              if(isReverseOrder){
                if(result.size()>initUnReadMessageCount)
                  adapter.setNewMarkMessageID(result.get(initUnReadMessageCount).getMessage_id());
              }else{
                int position=result.size()-initUnReadMessageCount;
                if(position>-1)
                  adapter.setNewMarkMessageID(result.get(position).getMessage_id());
              }
            }
            handleVipMessage();
            handleUnreadMessages();
          }
          // Later calls skip the database and reuse the cache until something sets isInitLoad
          // false again.
          isInitLoad = true;
        }
        List<ConversationMessage> conversationMessage =
          ConversationMessageCache.getInstance()
            .getConversationMessage(
              mConversation.getConversation_id());
        filterSecretTimeOutMessage(conversationMessage);
        synchronized (mLock) {
          int size = messages.size();
          messages.clear();
          if (conversationMessage != null
            && !conversationMessage.isEmpty()) {
            for (int i = 0; i < conversationMessage.size(); i++) {
              // Plugin details are parsed on each row before it is listed.
              conversationMessage.get(i).convertPluginInfo();
              messages.add(conversationMessage.get(i));
            }
            // Only a non-empty ascending list gets the trailing placeholder; an empty list stays
            // empty.
            if (!isReverseOrder) {
              // 添加占位消息
              messages.add(createPlaceHolderMessage());
            }
          }
          runOnUiThread(new Runnable() {

            @Override
            public void run() {
              adapterData.clear();
              adapterData.addAll(messages);
              adapter.notifyDataSetChanged();
              // A pending search hit wins once. Otherwise ascending lists jump to the end only
              // while still at the bottom or during the initial scroll, so a user reading older
              // rows is not moved; DESC lists go to the top.
              if (searchResultPosition > 0) {
                list.setSelection(searchResultPosition);
                searchResultPosition = -1;
              } else {
                if (!isReverseOrder) {
                  if (isBottom() || isInitScroll) {
                    list.setSelection(adapterData.size());
                  }
                } else {
                  listScrollStart(0);
                }
              }
              MXLog.i("injectHeader", "[loadMessageList]finish");
            }
          });
        }
      }
    }, 300);
  }

  /**
   * Shows the unread button when more than 10 messages were unread at entry. Its click loads the
   * rest of the unread block in one query, prepends it, marks the first row as the new-message
   * start and scrolls up to it.
   */
  protected void handleUnreadMessages() {

    new Handler(this.getMainLooper()).post(new Runnable() {

      @Override
      public void run() {

        if (initUnReadMessageCount > 10) {
          unread_message_btn.setVisibility(View.VISIBLE);
          ((MXVariableTextView) findViewById(R.id.unread_message_btn_descript)).setText(getString(R.string.mx_btn_chat_unread,initUnReadMessageCount)
          );
        } else {
          unread_message_btn.setVisibility(View.GONE);

        }

        unread_message_btn.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {

            Log.i("unread", "unReadMessageCount:"
              + unReadMessageCount);
            // The remaining count is the size of that query: 25 unread with 10 already loaded asks
            // for 15 more rows past the 10 listed.
            int offset = unReadMessageCount;
            Log.i("unread", "offset:" + offset);
            if (offset > 0) {
              List<ConversationMessage> result =
                DBStoreHelper.getInstance(
                  ConversationActivity.this)
                  .queryMessageList(
                    mConversation.getConversation_id(),
                    currentUserID,
                    isReverseOrder ? messages.size()
                      : messages.size() - 1, offset);
              Log.i("unread",
                "result.size():" + result.size());

              ConversationMessageCache.getInstance()
                .addConversationMessageToTop(result);
              synchronized (mLock) {
                messages.clear();
                List<ConversationMessage> conversationMessage =
                  ConversationMessageCache
                    .getInstance()
                    .getConversationMessage(
                      mConversation
                        .getConversation_id());

                if (conversationMessage != null
                  && !conversationMessage.isEmpty()) {
                  messages.addAll(conversationMessage);
                  if (!isReverseOrder) {
                    // A single real row gets the big placeholder, more rows the normal one.
                    if (messages.size() == 1) {
                      messages.add(createBigPlaceHolderMessage());
                    } else {
                      // 添加占位消息
                      messages.add(createPlaceHolderMessage());
                    }
                  }
                }
                runOnUiThread(new Runnable() {

                  @Override
                  public void run() {
                    if (messages != null && !messages.isEmpty()) {
                      // The counters reset afterwards, so the button stays hidden and later
                      // scrolls do not show it again.
                      messages.get(0).setNewMessageIconShown(true);
                      unReadFirstMsgID = messages.get(0).getMessage_id();
                    }

                    adapterData.clear();
                    adapterData.addAll(messages);
                    adapter.notifyDataSetChanged();
                    isResumeByResult = false;
                    listSmoothScrollStart(300);
                    unread_message_btn.setVisibility(View.GONE);
                    initUnReadMessageCount=0;
                    unReadMessageCount=0;
                  }
                });
              }
            } else if (offset <= 0 && adapterData != null && !adapterData.isEmpty()) {

              // When every unread row is already listed, the first listed row is marked instead
              // and no query is made.
              adapterData.get(0).setNewMessageIconShown(true);
              unReadFirstMsgID = messages.get(0).getMessage_id();
              adapter.notifyDataSetChanged();
              unread_message_btn.setVisibility(View.GONE);
            }
          }
        });
      }
    });
  }

  /**
   * At the bottom when the last visible index is size minus 3; with 12 rows in adapterData, 11
   * messages and a placeholder, that is index 9.
   */
  private boolean isBottom() {
    return list.getLastVisiblePosition() == adapterData.size() - 3;
  }

  /**
   * Builds the long-press menu: copy when allowed, forward, delete, collect, revoke and more, then
   * removes what does not apply. Items are matched by their displayed text, and
   * onDialogItemClickListener dispatches on the same strings.
   */
  private CharSequence[] createDialogItems(
    ConversationMessage cm, String[] disAllowCollection) {
    List<String> items = new ArrayList<String>();
    List<String> unAllowedCollected = new ArrayList<String>();
    if (disAllowCollection != null) {
      unAllowedCollected.addAll(Arrays.asList(disAllowCollection));
    }

    if (MXUIEngine.getInstance().getChatManager()
      .isAllowCopyMessageEnabled()) {
      items.add(getResources().getString(
        R.string.mx_ask_copy_conversation_message));
    }
    items.add(getResources().getString(
      R.string.mx_ask_forward_conversation_message));
    items.add(getResources().getString(
      R.string.mx_ask_delete_conversation_message));
    items.add(getResources().getString(
      R.string.mx_ask_collection_conversation_message));
    items.add(getResources().getString(
      R.string.mx_ask_cancel_conversation_message));
    items.add(getResources().getString(
      R.string.mx_ask_more_conversation_message));

    // For plugin messages collect is kept only for mx_location. red_packet, mx_finance_transfer
    // and walking also lose forward, revoke and more, and chat_video_status additionally loses
    // copy.
    if(cm.getMessage_type().equals("plugin_message")){
    	cm.convertPluginInfo();
		for(String string: items){
			if(!cm.getPluginKey().equals("mx_doc_view")&&
					!cm.getPluginKey().equals("mx_location")){
				if(string.equals(getResources().getString(
				R.string.mx_ask_collection_conversation_message))){
					if(!unAllowedCollected.contains(string)){
						unAllowedCollected.add(string);
					}
				}
			}
			if(!cm.getPluginKey().equals("mx_location")&&
					!cm.getPluginKey().equals("mx_location")){
				if(string.equals(getResources().getString(
						R.string.mx_ask_collection_conversation_message))){
					if(!unAllowedCollected.contains(string)){
						unAllowedCollected.add(string);
					}
				}
			}
			if((cm.getPluginKey().equals("red_packet")||
				   cm.getPluginKey().equals("mx_finance_transfer"))) {
				if(string.equals(getResources().getString(R.string.mx_ask_forward_conversation_message))||
							string.equals(getResources().getString(R.string.mx_ask_cancel_conversation_message))||
							string.equals(getResources().getString(R.string.mx_ask_more_conversation_message))||
							string.equals(getResources().getString(R.string.mx_ask_collection_conversation_message))){
					if(!unAllowedCollected.contains(string)){
						unAllowedCollected.add(string);
					}
				}
			}
			if((cm.getPluginKey().equals("walking"))){
				if(string.equals(getResources().getString(R.string.mx_ask_forward_conversation_message))||
						string.equals(getResources().getString(R.string.mx_ask_cancel_conversation_message))||
						string.equals(getResources().getString(R.string.mx_ask_more_conversation_message))||
						string.equals(getResources().getString(R.string.mx_ask_collection_conversation_message))){
					if(!unAllowedCollected.contains(string)){
						unAllowedCollected.add(string);
					}
				}
			}

			if((cm.getPluginKey().equals("chat_video_status"))){
				if(string.equals(getResources().getString(R.string.mx_ask_forward_conversation_message))||
						string.equals(getResources().getString(R.string.mx_ask_cancel_conversation_message))||
						string.equals(getResources().getString(R.string.mx_ask_more_conversation_message))||
						string.equals(getResources().getString(R.string.mx_ask_collection_conversation_message))||
						string.equals(getResources().getString(R.string.mx_ask_copy_conversation_message))){
					if(!unAllowedCollected.contains(string)){
						unAllowedCollected.add(string);
					}
				}
			}
		}
   	  }
	

  	// Only normally sent messages can be collected, and failed ones cannot be revoked. A failed
  	// text message with copy enabled keeps copy, forward, delete and more.
  	if(cm.getMessageSendState() != ConversationMessage.MESSAGE_STATE_NORMAL){
  		for(String string: items){
  			if(string.equals(getResources().getString(
				R.string.mx_ask_collection_conversation_message))){
  					if(!unAllowedCollected.contains(string)){
  						unAllowedCollected.add(string);
  					}
  				}
  		}
	}
    if(cm.getMessageSendState() == ConversationMessage.MESSAGE_STATE_FAIL){
    	for(String string: items){
    		if(string.equals(getResources().getString(
    			R.string.mx_ask_cancel_conversation_message))){
    					if(!unAllowedCollected.contains(string)){
    						unAllowedCollected.add(string);
    					}
    				}
    		}
	}
    items.removeAll(unAllowedCollected);
    CharSequence[] result = new CharSequence[items.size()];
    for (int i = 0; i < items.size(); i++) {
      result[i] = items.get(i);
    }
    return result;
  }

  /**
   * Dispatches by the displayed text; anything not matched, which is the more item, starts
   * multi-choice with the pressed row preselected.
   */
  private void onDialogItemClickListener(DialogInterface dialog,
                                         CharSequence text, ConversationMessage cm, int position) {
    if (text.equals(getResources().getString(
      R.string.mx_ask_delete_conversation_message))) {
      deleteMessage(cm, currentUserID);
    } else if (text.equals(getResources().getString(
      R.string.mx_ask_copy_conversation_message))) {
      copyMessage(cm);
    } else if (text.equals(getResources().getString(
      R.string.mx_ask_forward_conversation_message))) {
      forwardSigleMessage(cm);
    } else if (text.equals(getResources().getString(
      R.string.mx_ask_collection_conversation_message))) {
      collectMessage(cm);
    } else if (text.equals(getResources().getString(
      R.string.mx_ask_cancel_conversation_message))) {
      revokeMessage(cm);
    } else {
      initMultiChoiceMode(position);
    }

    dialog.dismiss();
  }

  /**
   * 删除消息.
   *
   * @param cm 消息
   * @param clientId 当前用户id
   */
  private void deleteMessage(ConversationMessage cm, int clientId) {
    // Deletes the row in the database, stores the new last message, drops it from the cache,
    // cancels any pending upload and rebuilds the list from the cache.
    DBStoreHelper dbStoreHelper =
      DBStoreHelper.getInstance(ConversationActivity.this);
    List<ConversationMessage> deleteList =
      new ArrayList<ConversationMessage>();
    deleteList.add(cm);
    dbStoreHelper.deleteMessages(deleteList, clientId);
    ConversationMessage conversationMsg =
      dbStoreHelper.queryLastMessageByConversation(
        cm.getConversation_id(), clientId);
    if (conversationMsg != null) {
      dbStoreHelper.updateConversationLastMessage(conversationMsg,
        cm.getConversation_id(), clientId);
    }
    ConversationMessageCache.getInstance().removeConversationMessage(cm);
    // 取消上传文件.
    ConversationMessageSender.getInstance().removeUploadFile(cm);
    loadMessageList();
    MXContext.getInstance().saveConversationRefreshMark();
  }

	/**
	 * 
	 * 删除会话消息 (禁止刷新UI)
	 * 
	 * @param cm
	 * 
	 */
	private void deleteMessageNotRefresh(ConversationMessage cm, int currentUserID) {
		// Same as deleteMessage but without the reload, because resendMessage rebuilds the list
		// itself after inserting the copy.
		DBStoreHelper helper = DBStoreHelper.getInstance(this);
		List<ConversationMessage> temp = new ArrayList<ConversationMessage>();
		temp.add(cm);
		helper.deleteMessagesForth(temp, currentUserID);
		ConversationMessage lastmessage = helper.queryLastMessageByConversation(cm.getConversation_id(), currentUserID);
		if (lastmessage != null) {
			helper.updateConversationLastMessage(lastmessage, cm.getConversation_id(), currentUserID);
		}
		ConversationMessageCache.getInstance().removeConversationMessage(cm);

		ConversationMessageSender.getInstance().removeUploadFile(cm);
	}

	/**
	 * 
	 * 复制会话消息
	 * 
	 * @param cm
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void copyMessage(ConversationMessage cm) {
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Link markup in the body is reduced to plain text before copying.
		cmb.setText(StringUtils.getLinkPlainText(cm.getBody_text()));
		WBSysUtils.toast(this, getString(R.string.mx_toast_have_copy_to_clipboard), Toast.LENGTH_SHORT);
	}

	/**
	 * 
	 * 转发单条消息
	 * 
	 * @param cm
	 * 
	 */
	private void forwardSigleMessage(ConversationMessage cm) {
		// Clearing isMultiChoice first makes forwardMessage report a single forward.
		isMultiChoice = false;
		List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
		messages.add(cm);
		forwardMessage(messages);
	}

	/**
	 * 初始化多选模式
	 */
	private void initMultiChoiceMode(final int index) {
		// The cancel button gets its listener here, so it leaves multi-choice mode again.
		isMultiChoice = true;
		setMutiChoiceView(true, index);

		// 多选模式下，点击左上角取消按钮退出多选模式
		cancleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isMultiChoice = false;
				setMutiChoiceView(isMultiChoice, index);
			}
		});

	}

	/**
	 * 转发消息
	 * 
	 * @param messages
	 */
	private void forwardMessage(List<ConversationMessage> messages) {
		// The selector screen receives the messages as one serialized list plus the multi-choice
		// flag.
		Intent intent = new Intent(this, ConversationSelecterActivity.class);
		intent.putExtra("app2app_data_type", Constant.SYSTEM_APP2APP_TYPE_MESSAGE_FORWARD);
		intent.putExtra("ismultichoice", isMultiChoice);
		Bundle bundle = new Bundle();
		bundle.putSerializable("forward_messages", (Serializable) messages);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 
	 * 收藏单条消息
	 * 
	 * @param cm
	 * 
	 */
	private void collectMessage(final ConversationMessage cm) {

		CollectionService collectionService = new CollectionService();
		WBViewCallBack viewCallBack = new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {

			@Override
			public void success(Object obj) {
				WBSysUtils.toast(mContext, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
			}
		};
		// Collects by server message id; createDialogItems hides collect for messages not sent
		// normally.
		collectionService.addCollectionForConversation(cm.getMessage_id(), viewCallBack);
	}

	/**
	 * 
	 * 撤回单条消息
	 * 
	 * @param cm
	 * 
	 */
	private void revokeMessage(final ConversationMessage cm) {

		// Success turns the row into a revoked message in the database and cache, recomputes the
		// conversation's last message and records the revoke in history. The list reload is
		// scheduled as soon as the request is issued, not from the success callback.
		ConversationService service = new ConversationService();
		WBViewCallBack viewCallBack = new WBViewCallBack(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {

			@Override
			public void success(Object obj) {
				DBStoreHelper helper = DBStoreHelper.getInstance(mContext);
				cm.setMessage_type("revoked_message");
				cm.setBody_text(context.getString(R.string.mx_conversation_message_revoke_label_by_me) + context.getString(R.string.mx_conversation_message_revoke_label));
				helper.updateMessageToRevoke(cm);
				ConversationMessageCache.getInstance().replaceConversationMessage(cm, cm);
				helper.fixConversationLastMessage(mConversation, cm, currentUserID);
				// 存储撤回的消息指令
				ConversationMessageHistoryUtil.getInstace().addRevokedSignalHistory(cm.getMessage_id(), cm.getCurrent_user_id());
			}
		};
		service.revokeConversationMessage(cm.getConversation_id(), cm.getMessage_id(), viewCallBack);
		loadMessageList();

		// 设置标记
		MXContext.getInstance().saveConversationRefreshMark();
	}

	/**
	 * 设置多选模式界面显隐
	 * 
	 * @param isMutiChoiceState
	 */
	private void setMutiChoiceView(Boolean isMutiChoiceState, int index) {
		// On: back and detail buttons hide, the cancel button shows, checkboxes appear, the
		// pressed row is preselected, footers hide and the multi-choice bar shows. Off: selections
		// clear and the previous buttons and footer come back. An index of -1 preselects nothing.
		if (isMutiChoiceState) {
			// 隐藏返回及详情按钮，显示左侧取消按钮
			backButton.setVisibility(View.GONE);
			cancleLeftButton.setVisibility(View.VISIBLE);
			personDetailButton.setVisibility(View.GONE);
			personMultiDetailButton.setVisibility(View.GONE);
			personOcuDetailButton.setVisibility(View.GONE);
			// 设置显示checkbox
			adapter.setSelectedShow(true);

			if (adapterData != null) {
				ConversationMessage msg = null;
				for (int i = 0; i < adapterData.size(); i++) {
					if (i == index) {
						msg = adapterData.get(i);
						msg.setForward(true);
					}
					
				}
			}
			// 设置隐藏选择图片上传View
			if (normalFooterLayout != null) {
				normalFooterLayout.setVisibility(View.GONE);
			}
			if (ocuFooterLayout != null) {
				ocuFooterLayout.setVisibility(View.GONE);
			}

			mutiChoiceModeLayout.setVisibility(View.VISIBLE);

			// 根据应用列表控制“更多”按钮显隐
			final List<AppInfo> appInfos = ConversationController.getInstance().getAppsInMore(this, mConversation);
			makeMutiChoiceView(appInfos);
			// The forward flag is cleared on entry; onResume leaves multi-choice when it reads
			// true.
			setForwardMessageSendState(false);

		} else {
			// 设置checkbox取消显示
			adapter.setSelectedShow(false);

			if (adapterData != null) {
				for (int i = 0; i < adapterData.size(); i++) {
					adapterData.get(i).setForward(false);
				}
			}
			adapter.notifyDataSetChanged();

			// 恢复返回及详情按钮，隐藏取消和保存按钮
			backButton.setVisibility(View.VISIBLE);
			if (mConversation.isMultiUser()) {
				personMultiDetailButton.setVisibility(View.VISIBLE);
			} else if (mConversation.isOCUConversation()) {
				personOcuDetailButton.setVisibility(View.VISIBLE);
			} else {
				personDetailButton.setVisibility(View.VISIBLE);
			}
			cancleLeftButton.setVisibility(View.GONE);
			saveTitleRigntButton.setVisibility(View.GONE);
			// 设置显示选择图片上传View
			if (ocuFooterLayout != null) {
				// With an OCU footer the menus come back rather than the input footer.
				ocuFooterLayout.setVisibility(View.VISIBLE);
				normalFooterLayout.setVisibility(View.GONE);
			} else if (normalFooterLayout != null) {
				normalFooterLayout.setVisibility(View.VISIBLE);
			}

			mutiChoiceModeLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 初始化多选模式布局
	 * 
	 * @param appInfos
	 */
	private void makeMutiChoiceView(final List<AppInfo> appInfos) {
		// Styles the three bar buttons, hides more when no apps are offered, and wires forward,
		// delete and more to the adapter's current selection.
		final TextView multiForward = (TextView) findViewById(R.id.tv_multi_forward);
		final TextView multiDelete = (TextView) findViewById(R.id.tv_multi_delete);
		final TextView multiMore = (TextView) findViewById(R.id.tv_multi_more);
		ColorStateList csl = this.getResources().getColorStateList(R.color.mx_chat_pop_muti_textcolor);
		multiForward.setTextColor(csl);
		multiDelete.setTextColor(csl);
		multiMore.setTextColor(csl);
		Drawable mFDrawable = this.getResources().getDrawable(R.drawable.mx_chat_muti_forward_icon);
		// 必须调用setBounds,否则不显示图片
		mFDrawable.setBounds(0, 0, mFDrawable.getMinimumWidth(), mFDrawable.getMinimumHeight());
		multiForward.setCompoundDrawables(null, mFDrawable, null, null);

		Drawable mDDrawable = this.getResources().getDrawable(R.drawable.mx_chat_muti_delete_icon);
		mDDrawable.setBounds(0, 0, mDDrawable.getMinimumWidth(), mDDrawable.getMinimumHeight());
		multiDelete.setCompoundDrawables(null, mDDrawable, null, null);

		Drawable mMDrawable = this.getResources().getDrawable(R.drawable.mx_chat_muti_more_icon);
		mMDrawable.setBounds(0, 0, mMDrawable.getMinimumWidth(), mMDrawable.getMinimumHeight());
		multiMore.setCompoundDrawables(null, mMDrawable, null, null);

		if (appInfos == null || appInfos.size() == 0) {
			multiMore.setVisibility(View.GONE);
		} else {
			multiMore.setVisibility(View.VISIBLE);
		}

		// 动态改变选择数据后，三个按钮的图片切换响应事件的变换
		adapter.setOnValueSelectListener(new ConversationMessageAdapter.OnValueSelectListener() {

			@Override
			public void isValueSelected(Boolean haveValue) {
				// The buttons are enabled and coloured only while something is selected; each
				// compound drawable needs bounds set before it shows.
				multiForward.setClickable(haveValue);
				multiDelete.setClickable(haveValue);
				multiMore.setClickable(haveValue);
				if (haveValue) {
					ColorStateList csl = getResources().getColorStateList(R.color.mx_chat_pop_muti_textcolor);
					multiForward.setTextColor(csl);
					multiDelete.setTextColor(csl);
					multiMore.setTextColor(csl);

					Drawable mFDrawable = getResources().getDrawable(R.drawable.mx_chat_muti_forward_icon);
					// 必须调用setBounds,否则不显示图片
					mFDrawable.setBounds(0, 0, mFDrawable.getMinimumWidth(), mFDrawable.getMinimumHeight());
					multiForward.setCompoundDrawables(null, mFDrawable, null, null);

					Drawable mDDrawable = getResources().getDrawable(R.drawable.mx_chat_muti_delete_icon);
					mDDrawable.setBounds(0, 0, mDDrawable.getMinimumWidth(), mDDrawable.getMinimumHeight());
					multiDelete.setCompoundDrawables(null, mDDrawable, null, null);

					Drawable mMDrawable = getResources().getDrawable(R.drawable.mx_chat_muti_more_icon);
					mMDrawable.setBounds(0, 0, mMDrawable.getMinimumWidth(), mMDrawable.getMinimumHeight());
					multiMore.setCompoundDrawables(null, mMDrawable, null, null);
				} else {
					multiForward.setTextColor(getResources().getColor(R.color.mx_text_common_dark_grey));
					multiDelete.setTextColor(getResources().getColor(R.color.mx_text_common_dark_grey));
					multiMore.setTextColor(getResources().getColor(R.color.mx_text_common_dark_grey));

					Drawable mFDrawable = getResources().getDrawable(R.drawable.mx_muti_forward_normal);
					// 必须调用setBounds,否则不显示图片
					mFDrawable.setBounds(0, 0, mFDrawable.getMinimumWidth(), mFDrawable.getMinimumHeight());
					multiForward.setCompoundDrawables(null, mFDrawable, null, null);

					Drawable mDDrawable = getResources().getDrawable(R.drawable.mx_muti_delete_normal);
					mDDrawable.setBounds(0, 0, mDDrawable.getMinimumWidth(), mDDrawable.getMinimumHeight());
					multiDelete.setCompoundDrawables(null, mDDrawable, null, null);

					Drawable mMDrawable = getResources().getDrawable(R.drawable.mx_muti_more_normal);
					mMDrawable.setBounds(0, 0, mMDrawable.getMinimumWidth(), mMDrawable.getMinimumHeight());
					multiMore.setCompoundDrawables(null, mMDrawable, null, null);
				}
			}

		});

		multiForward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<ConversationMessage> selectedMsg = adapter.getSelectedMessage();
				if (selectedMsg != null && selectedMsg.size() > 0) {
					forwardMessage(selectedMsg);
				}
			}
		});

		multiDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MXDialog.Builder builder = new MXDialog.Builder(ConversationActivity.this);
				builder.setMessage(getResources().getString(R.string.mx_sure_delete));
				builder.setPositiveButton(getResources().getString(R.string.mx_delete), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each selected row goes through deleteMessage, so each schedules its own
						// reload.
						Iterator<ConversationMessage> it = adapter.getSelectedMessage().iterator();
						while (it.hasNext()) {
							ConversationMessage next = it.next();
							deleteMessage(next, currentUserID);
						}
						isMultiChoice = false;
						setMutiChoiceView(isMultiChoice, -1);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.mx_cancel_topic), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});

		multiMore.setOnClickListener(new View.OnClickListener() {
			StringBuilder cmParamsBuilder = null;

			@Override
			public void onClick(View v) {
				// 拼接被选消息id的字段
				List<ConversationMessage> selectedMsg = adapter.getSelectedMessage();
				cmParamsBuilder = new StringBuilder();
				// Selected ids are joined with commas, such as 101,102,103, and passed as
				// mx_msg_ids.
				for (int i = 0; i < selectedMsg.size(); i++) {
					if (i < selectedMsg.size() - 1) {
						cmParamsBuilder.append(selectedMsg.get(i).getMessage_id());
						cmParamsBuilder.append(",");
					} else {
						cmParamsBuilder.append(selectedMsg.get(i).getMessage_id());
					}
				}
				final Dialog dialog = new Dialog(ConversationActivity.this);
				final View view = LayoutInflater.from(ConversationActivity.this).inflate(R.layout.mx_dialog_cm_saveto, null);
				final ListView lv = (ListView) view.findViewById(R.id.lv_dialog_saveto);
				lv.setAdapter(new CmSendToAdapter(ConversationActivity.this, appInfos));
				// 设置Dialog默认无标题
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(view);
				// 设置高度
				Display display = getWindowManager().getDefaultDisplay();
				WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
				// The dialog is capped at 60% of the display height; with a 2000 px display a 1500
				// px height becomes 1200, a smaller one is kept.
				params.height = params.height > (int) (display.getHeight() * 0.6) ? (int) (display.getHeight() * 0.6) : params.height;
				dialog.getWindow().setAttributes(params);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// 拼写协议内容
						AppInfo app = appInfos.get(position);
						NativeOperation operation = new NativeOperation();
						// The chosen app is launched by a launchApp URL, with conversation and
						// message ids only for non-draft chats, and multi-choice ends.
						operation.construct("launchApp://" + app.getApp_id());
						if (!mConversation.isDraft()) {
							operation.getExtParamMap().put("conversation_id", String.valueOf(mConversation.getConversation_id()));
							operation.getExtParamMap().put("mx_msg_ids", cmParamsBuilder.toString());
						}
						UrlAppLaunchHelper.getInstance().launch(ConversationActivity.this, operation, null);
						dialog.dismiss();
						isMultiChoice = false;
						setMutiChoiceView(isMultiChoice, -1);
					}
				});
				dialog.show();
			}
		});

	}

	/**
	 * 设置是否点击转发发送后的再次发送标记
	 * 
	 * @param isSend
	 */
	private void setForwardMessageSendState(Boolean isSend) {
		// Kept in the msg_state preferences file rather than a field; commit writes it
		// synchronously.
		SharedPreferences sharedPreferences = getSharedPreferences("msg_state", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean("msg_sendstate_end", isSend);
		edit.commit();
	}

	/** 获取是否需要重新发送标记 */
	private Boolean getForwardMessageSendState() {
		SharedPreferences sharedPreferences = getSharedPreferences("msg_state", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("msg_sendstate_end", false);
	}

	/**
	 * Moves state 2 to 3 and persists it; other states are left alone.
	 */
	private void updateCurrentConversationState(DBStoreHelper helper) {
		if (mConversation.getState() == 2) {
			mConversation.setState(3);
			helper.updateConversationState(mConversation);
		}
	}

	@Override
	protected void onDestroy() {
		if (screenShotListenManager != null) {
			screenShotListenManager.stopListen();
			screenShotListenManager = null;
		}
		// If the receiver was never registered the call throws; the exception is caught and
		// logged.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open bottom panel; only a second press leaves the chat.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (message_bottom_panel != null && message_bottom_panel.getVisibility() == View.VISIBLE) {
				message_bottom_panel.setVisibility(View.GONE);
				app_panel.setVisibility(View.VISIBLE);
				message_smiley_panel.setVisibility(View.GONE);
				return true;
			}
			finishSelf();
			return true;
		} else {
			// Volume keys always change the music stream here, even while playback runs on the
			// voice-call stream, and the matching key-up events are consumed too.
			if(event.getAction() == KeyEvent.ACTION_DOWN) {
				if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					return true ;
				}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					return true ;
				}
			} else {
				if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					return true ;
				}
			}
		}
		return false;
	}

	/**
	 * Leaves the chat: MXContext stops treating it as current and onStop clears the id again. With
	 * the back-to-root flag and a listener the host decides where to go; otherwise the last
	 * message is recomputed on a background thread and the screen finishes.
	 */
	protected void finishSelf() {
		this.needConversationIDReset = true;
		MXContext.getInstance().resetCurrentConversationID();
		MXContext.getInstance().resetCurrentDraftConversationID();

		ChatManager.OnChatFinishListener listener = MXUIEngine.getInstance().getChatManager().getOnChatFinishListener();
		if (isNeedBackToRoot && listener != null) {
			listener.onBackToChatRoot(this);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					DBStoreHelper.getInstance(ConversationActivity.this).fixConversationLastMessage(mConversation, null, currentUserID);
				}
			}).start();
			finish();
		}
	}

	/**
	 * Every finish path clears the current and draft conversation ids, including direct finish()
	 * calls.
	 */
	@Override
	public void finish() {
		MXContext.getInstance().resetCurrentConversationID();
		MXContext.getInstance().resetCurrentDraftConversationID();

		super.finish();
	}
	
	@Override
	public void takeSuccess(TResult result) {
		super.takeSuccess(result);
		// Only the first captured image is sent.
		ArrayList<TImage> images = result.getImages();
		if (images != null && !images.isEmpty()) {
			handleCapture(images.get(0).getOriginalPath());
		}
	}

    /**
     * Scales the photo down, rejects it when checkAttachementSize is non-zero, then stores, caches
     * and uploads it as an image message named by the current time plus .jpg.
     */
    private void handleCapture(String imagePath) {
        String filePath = WBSysUtils.prepareSmallBitmap(imagePath, 0, 0);
        if (filePath != null) {
            if (WBSysUtils.checkAttachementSize(this, filePath) != 0) {
                WBSysUtils.toast(this, R.string.mx_attachement_oversize,
                        Toast.LENGTH_SHORT, true);
                return;
            }
            ConversationMessage cm = createNewAttachMessage("image", filePath,
                    System.currentTimeMillis() + ".jpg");
            cm.setThumbnail_url("file://" + filePath);
            cm.setOpen_preview_url("file://" + filePath);
            DBStoreHelper dbHelper = DBStoreHelper.getInstance(this);
            cm.setId(dbHelper.insertLocalMessage(cm));
            dbHelper.updateConversationLastMessage(cm,
                    mConversation.getConversation_id(), currentUserID);
            updateCurrentConversationState(dbHelper);
            MXContext.getInstance().saveConversationRefreshMark();
            if (isReverseOrder) {
                ConversationMessageCache.getInstance()
                        .addConversationMessageToTop(cm);
            } else {
                ConversationMessageCache.getInstance()
                        .addConversationMessage(cm);
            }
            sendAttachMessage(cm);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with RESULT_OK and data reach the switch; the recent-image result is
        // handled before it.
        super.onActivityResult(requestCode, resultCode, data);
        MXContext.getInstance().getConversationPicPath();

        // 选择图片之后返回
        if (requestCode == Constant.IMG_SCREEN_SHOT && resultCode == RESULT_OK) {
            this.isResumeByResult = true;
            handleEditImage(data, null, null);
        }

        if (data != null) {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 1:
                        // Request code 1 carries a circle operator; it only marks the circle for
                        // refresh and updates its unread mark.
                        MessageOperator operator = (MessageOperator) data
                                .getSerializableExtra("operator");
                        if (operator == null) {
                            return;
                        }

                        MXContext.getInstance().saveCircleRefreshMark();
                        MXPreferenceEngine.getInstance(
                                ConversationActivity.this)
                                .saveCircleTotalUnreadMark(
                                        String.valueOf(MXCacheManager
                                                .getInstance().getCurrentUser()
                                                .getCurrentIdentity().getId()));

                        break;
                    case Constant.VIDEO_PIC: // pick video (Android 4.4 and later)

                        // Each picked path is resolved to a file path, checked for size, given a
                        // thumbnail and sent as a video message.
                        String[] videoPaths = data
                                .getStringArrayExtra("all_path");
                        String realVideoPath = null;
                        for (String path : videoPaths) {
                            Uri uri = Uri.fromFile(new File(path));
                            if (uri != null) {
                                this.isResumeByResult = true;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                                        && DocumentsContract.isDocumentUri(
                                                this, uri)) {
                                    // For document URIs the id is split at the colon:
                                    // primary:DCIM/a.mp4 becomes the SD card folder plus
                                    // /DCIM/a.mp4, a downloads id becomes a public downloads
                                    // content URI, and video:123 queries the media store for _ID
                                    // 123.
                                    if ("com.android.externalstorage.documents"
                                            .equals(uri.getAuthority())) {

                                        String docId = DocumentsContract
                                                .getDocumentId(uri);
                                        String[] split = docId.split(":");
                                        String type = split[0];

                                        if ("primary"
                                                .equalsIgnoreCase(type)) {
                                            realVideoPath = MXKit
                                                    .getInstance()
                                                    .getKitConfiguration()
                                                    .getSdCardFolder()
                                                    + "/"
                                                    + split[1];
                                        }

                                    } else if ("com.android.providers.downloads.documents"
                                            .equals(uri.getAuthority())) {
                                        String id = DocumentsContract
                                                .getDocumentId(uri);
                                        Uri contentUri = ContentUris
                                                .withAppendedId(
                                                        Uri.parse("content://downloads/public_downloads"),
                                                        Long.valueOf(id));
                                        realVideoPath = getDataColumn(this,
                                                contentUri, null, null);

                                    } else if ("com.android.providers.media.documents"
                                            .equals(uri.getAuthority())) {
                                        String docId = DocumentsContract
                                                .getDocumentId(uri);
                                        String[] split = docId.split(":");
                                        String selection = android.provider.MediaStore.Video.Media._ID
                                                + "=?";
                                        String[] selectionArgs = new String[] { split[1] };
                                        realVideoPath = getDataColumn(
                                                this,
                                                android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                selection,
                                                selectionArgs);

                                    }
                                } else if ("content"
                                        .equalsIgnoreCase(uri.getScheme())) {
                                    realVideoPath = getDataColumn(this, uri,
                                            null, null);

                                } else if ("file".equalsIgnoreCase(uri
                                        .getScheme())) {
                                    realVideoPath = uri.getPath();
                                }

                                Bitmap bitmap = null;
                                if (realVideoPath != null
                                        && !"".equals(realVideoPath)) {
                                    if (WBSysUtils.checkAttachementSize(this,
                                            realVideoPath) != 0) {
                                        WBSysUtils
                                                .toast(
                                                        this,
                                                        R.string.mx_attachement_oversize,
                                                        Toast.LENGTH_SHORT, true);
                                        // An oversized video returns from the whole result
                                        // handler, so remaining paths in all_path are not sent. An
                                        // oversized image in the IMAGE_PIC case only skips that image.
                                        return;
                                    }
                                    bitmap = ThumbnailUtils
                                            .createVideoThumbnail(
                                                    realVideoPath,
                                                    android.provider.MediaStore.Video.Thumbnails.MINI_KIND);
                                }

                                // A video without a readable thumbnail stops the whole result,
                                // like the oversize case.
                                if (bitmap == null) {
                                    WBSysUtils
                                            .toast(
                                                    this,
                                                    getString(R.string.mx_toast_video_read_fail_can_not_send),
                                                    Toast.LENGTH_SHORT);
                                    return;
                                }

                                String thumbfile = storeBitmap(bitmap);
                                final ConversationMessage cm = createNewAttachMessage(
                                        "video", realVideoPath, null);
                                cm.setThumbnail_url("file://" + thumbfile);
                                cm.setPreview_url(realVideoPath);
                                dialogSendConversationMessage(cm);
                            }
                        }

                        break;
                    case Constant.File_PICKER_FOR_DOCVIEW: // pick file from the document browser
                        // Same handling as File_PICKER, except isFromDocView records that the file
                        // came from the document browser.
                        isFromDocView = true;
                        FilePickerParcelObject object = data
                                .getParcelableExtra(FilePickerParcelObject.class
                                        .getCanonicalName());
                        handlePickerFiles(object);
                        break;
                    case Constant.File_PICKER: // pick file
                        FilePickerParcelObject pickedFiles = data
                                .getParcelableExtra(FilePickerParcelObject.class
                                        .getCanonicalName());
                        handlePickerFiles(pickedFiles);

                        break;
                    case Constant.IMAGE_PIC: // pick images
                        this.isResumeByResult = true;
                        String[] imagePaths = data
                                .getStringArrayExtra("all_path");
                        boolean isOriginImage = data.getBooleanExtra(
                                "IS_ORIGN_IMAGE_ENABLE", false);
                        // Unless originals were requested each image is scaled down first.
                        // Oversized images are skipped with a toast and the rest still go out;
                        // each sent image gets its own row, cache entry and upload.
                        for (String imagePath : imagePaths) {
                            if (!isOriginImage) {
                                imagePath = WBSysUtils.prepareSmallBitmap(
                                        imagePath, 0, 0);
                            }
                            if (imagePath != null) {
                                if (WBSysUtils.checkAttachementSize(this,
                                        imagePath) != 0) {
                                    WBSysUtils.toast(this,
                                            R.string.mx_attachement_oversize,
                                            Toast.LENGTH_SHORT, true);
                                } else {
                                    ConversationMessage imageMessage = createNewAttachMessage(
                                            "image", imagePath,
                                            System.currentTimeMillis() + ".jpg");
                                    imageMessage.setThumbnail_url("file://" + imagePath);
                                    imageMessage.setOpen_preview_url("file://" + imagePath);
                                    if (isOriginImage) {
                                        imageMessage.setDownload_url("file://" + imagePath);
                                    }
                                    imageMessage.setOriginal_image(isOriginImage);
                                    DBStoreHelper imageDbHelper = DBStoreHelper
                                            .getInstance(this);
                                    imageMessage.setId(imageDbHelper
                                            .insertLocalMessage(imageMessage));
                                    imageDbHelper.updateConversationLastMessage(
                                            imageMessage,
                                            mConversation.getConversation_id(),
                                            currentUserID);
                                    updateCurrentConversationState(imageDbHelper);
                                    MXContext.getInstance()
                                            .saveConversationRefreshMark();
                                    if (isReverseOrder) {
                                        ConversationMessageCache.getInstance()
                                                .addConversationMessageToTop(imageMessage);
                                    } else {
                                        ConversationMessageCache.getInstance()
                                                .addConversationMessage(imageMessage);
                                    }
                                    sendAttachMessage(imageMessage);
                                }
                            }
                        }
                        break;
                    case REQUEST_CONTACTS_FOR_CARD: // contacts chosen to send as business cards
                        MXChatPluginMessageSender cardSender = new MXChatPluginMessageSenderImpl();
                        // Each chosen person becomes one business card plugin message;
                        // callbackIndex is the plugin key given to the contact picker and becomes
                        // the message's second constructor argument.
                        ContactsResult contactsResult = (ContactsResult) data
                                .getSerializableExtra("result_for_choice");
                        String callbackIndex = data
                                .getStringExtra("callbackIndex");
                        List<WBPersonPO> users = contactsResult
                                .getPersonResult();
                        List<MXChatPluginMessge> multiMessages = new ArrayList<MXChatPluginMessge>();
                        for (WBPersonPO personPO : users) {
                            JSONObject userData = new JSONObject();
                            userData.put("businessCardType",
                                    "businessCardTypeCompany");
                            userData.put("name", personPO.getName());
                            userData.put("mobile", personPO.getCellvoice1());
                            userData.put("avatar", personPO.getAvatar_url());
                            userData.put("personID", personPO.getId());
                            MXChatPluginMessge message = new MXChatPluginMessge(
                                    userData.toJSONString(), callbackIndex);
                            multiMessages.add(message);
                        }
                        cardSender.sendMultiMessage(multiMessages);
                        break;
                    case REQUEST_AMAP_LOCATION: // location chosen to send
                        String MXLocationImage = data
                                .getStringExtra("amap_location_image");
                        String MXLocationName = data
                                .getStringExtra("amap_location_title");
                        String MXLocationAddress = data
                                .getStringExtra("amap_location_small_title");
                        // Missing coordinates default to 0; the map data is sent as an mx_location
                        // plugin message.
                        double MXLatitude = data.getDoubleExtra(
                                "amap_location_latitude", 0);
                        double MXLongitude = data.getDoubleExtra(
                                "amap_location_longitude", 0);
                        MXChatPluginMessageSender locationSender = new MXChatPluginMessageSenderImpl();
                        JSONObject message = new JSONObject();
                        message.put("MXLocationImage", MXLocationImage);
                        message.put("MXLocationName", MXLocationName);
                        message.put("MXLocationAddress", MXLocationAddress);
                        message.put("MXLatitude", MXLatitude);
                        message.put("MXLongitude", MXLongitude);
                        MXChatPluginMessge chatPluginMessge = new MXChatPluginMessge(
                                message.toString(), "mx_location");
                        locationSender.sendSingleMessage(chatPluginMessge);
                        break;
                    case REQUEST_AT_PEOPLE: // member chosen for @ mention
                        // The chosen name plus a space goes to handler code 7 with the @ position.
                        // For hi @ with @ at 3 the name is inserted at 4, right after it; an index
                        // of -1 or 0 appends at the end.
                        String resultAt = data
                                .getStringExtra("conversation_at_result");
                        int index = data.getIntExtra("contact_at_index", -1);
                        if (resultAt == null || "".equals(resultAt)) {
                            return;
                        }
                        Message msg = conversationMessageHandler
                                .obtainMessage(
                                        7,
                                        resultAt + " ");

                        msg.arg1 = index;
                        conversationMessageHandler.sendMessage(msg);
                        break;
                    case REQUEST_CONVERSATION_SETTING:
                        // The settings screen may return a new conversation and a dissove_id;
                        // clearing isInitLoad makes the next load read the database. A dissove_id
                        // of 0 or more is passed back to the caller and the chat closes through
                        // the back-to-root path.
                        this.isInitLoad = false;
                        int dissoveID = data.getIntExtra("dissove_id", -1);
                        Conversation conversation = (Conversation) data
                                .getSerializableExtra("conversation_object");
                        if (conversation != null) {
                            refreshConversation(conversation);

                        }
                        if (dissoveID >= 0) {
                            this.isNeedBackToRoot = true;
                            Intent result = new Intent();
                            result.putExtra("dissove_id", dissoveID);
                            setResult(RESULT_OK, result);
                            finishSelf();
                        }
                        break;
                    case REQUEST_CONVERSATION_VIP_MESSAGE: // jump to a selected important message
                        // Rebuilds the list from the chosen VIP message onward: the cache is reset
                        // to those rows, unReadMessageCount becomes the entry unread count minus
                        // the rows loaded, and the list scrolls to the top.
                        ConversationMessage vipMessage = (ConversationMessage) data.getSerializableExtra("selectedVipMessageResult");
                        if (vipMessage != null) {
                            this.isResumeByResult = true;
                            this.isInitScroll = false;
                            this.isNeedContinueLoad = true;
                            DBStoreHelper dbStoreHelper = DBStoreHelper
                                    .getInstance(this);
                            List<ConversationMessage> afterMesList = dbStoreHelper
                                    .queryMessageListAfter(mConversation
                                                    .getConversation_id(), currentUserID,
                                            vipMessage.getId());
                            if (isReverseOrder) {
                                Collections.sort(afterMesList,
                                        new Comparator<ConversationMessage>() {

                                            @Override
                                            public int compare(
                                                    ConversationMessage lhs,
                                                    ConversationMessage rhs) {
                                                return rhs.getId()
                                                        - lhs.getId();
                                            }
                                        });
                            }
                            ConversationMessageCache
                                    .getInstance()
                                    .clearConversationMessages(
                                            mConversation.getConversation_id());
                            ConversationMessageCache.getInstance()
                                    .addConversationMessage(afterMesList);
                            List<ConversationMessage> vipMesList = ConversationMessageCache
                                    .getInstance().getConversationMessage(
                                            mConversation.getConversation_id());

                            synchronized (mLock) {
                                startScreenShotListen(this);
                                messages.clear();
                                if (vipMesList != null && !vipMesList.isEmpty()) {
                                    messages.addAll(vipMesList);
                                    unReadMessageCount = this.initUnReadMessageCount
                                            - vipMesList.size();
                                    if (!this.isReverseOrder) {
                                        if (messages.size() == 1) {
                                            messages.add(
                                                    createBigPlaceHolderMessage()
                                            );
                                        } else {
                                            messages.add(createPlaceHolderMessage());
                                        }
                                    }
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapterData.clear();
                                        adapterData.addAll(messages);
                                        adapter.notifyDataSetChanged();
                                        isResumeByResult = false;
                                        listScrollStart(0);
                                        list.setSelection(0);
                                    }
                                });
                            }
                        }
                        break;
                    case Constant.VIDEO_CAPTURE: // recorded video
                        // The camera screen returns the video path and its thumbnail; oversize
                        // stops here with a toast.
                        String cameraPicPath = data
                                .getStringExtra("send_file_path");
                        if (cameraPicPath != null) {
                            if (WBSysUtils.checkAttachementSize(this,
                                    cameraPicPath) != 0) {
                                WBSysUtils.toast(this,
                                        R.string.mx_attachement_oversize,
                                        Toast.LENGTH_SHORT, true);
                                return;
                            }
                            this.isResumeByResult = true;
                            String thumbfilePic = data
                                    .getStringExtra("thumbail_path");

                            final ConversationMessage cm = createNewAttachMessage(
                                    "video", cameraPicPath, null);
                            cm.setThumbnail_url("file://" + thumbfilePic);
                            cm.setPreview_url(cameraPicPath);
                            dialogSendConversationMessage(cm);
                        }

                        break;
                }
            }
        }
    }

    /**
     * Sends the image chosen in the recent-image popup, scaled down unless isorigin is set; an
     * oversized file shows a toast and is not sent.
     */
    private void handleEditImage(Intent data, String conversationPicPath,
                                 ConversationMessage cm) {
        GalleryItem galleryItem = (GalleryItem) data
                .getSerializableExtra("recent_image");
        String filePath = null;
        boolean isOrgin = data.getBooleanExtra("isorigin", false);
        if (!isOrgin) {
            filePath = WBSysUtils.prepareSmallBitmap(
                    galleryItem.getSdcardPath(), 0, 0);
        } else {
            filePath = galleryItem.getSdcardPath();
        }
        if (filePath != null) {
            if (WBSysUtils.checkAttachementSize(this, filePath) != 0) {
                WBSysUtils.toast(this,
                        R.string.mx_attachement_oversize,
                        Toast.LENGTH_SHORT, true);
                return;
            }

            cm = createNewAttachMessage("image", filePath, System.currentTimeMillis()
                    + ".jpg");
            cm.setThumbnail_url("file://" + filePath);
            cm.setOpen_preview_url("file://" + filePath);
            if (isOrgin) {
                cm.setDownload_url("file://" + filePath);
            }
            cm.setOriginal_image(isOrgin);
            DBStoreHelper dbHelper = DBStoreHelper.getInstance(this);
            cm.setId(dbHelper.insertLocalMessage(cm));
            dbHelper.updateConversationLastMessage(cm,
                    mConversation.getConversation_id(), currentUserID);
            updateCurrentConversationState(dbHelper);
            MXContext.getInstance().saveConversationRefreshMark();
            if (isReverseOrder) {
                ConversationMessageCache.getInstance()
                        .addConversationMessageToTop(cm);
            } else {
                ConversationMessageCache.getInstance()
                        .addConversationMessage(cm);
            }
            sendAttachMessage(cm);
        }
    }

    /**
     * Returns the _data column of the first row, or null when the query finds nothing; the cursor
     * is closed in every case.
     */
    private String getDataColumn(Context context, Uri uri, String selection,
                                 String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Video.Media.DATA;
        String[] projection = { column };
        try {
            cursor = context.getContentResolver().query(uri, projection,
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
    /**
     * Restores the footer on resume. In text mode with a saved draft the send button shows and the
     * keyboard opens 300 ms later; without a draft an emoji panel that was open is opened again
     * and the keyboard stays hidden. In voice mode the record button shows.
     */
    public void onResumeFooterEdie() {

        if (switchModeToVoice) {
            modeSwitchButton
                    .setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
            textPanel.setVisibility(View.VISIBLE);
            mRecordButton.setVisibility(View.GONE);
            textContentDraftText = mConversation.getDraftText();
            if (textContentDraftText == null || "".equals(textContentDraftText)) {
                if (smileButtonState) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textContent.getWindowToken(),
                            0); // 强制隐藏键盘

                    Log.i("ConversationActivity", "smile");
                    smileButtonState = true;
                    smileButton
                            .setBackgroundResource(R.drawable.mx_input_smile_blue);
                    smileFlag = 0; // 打开表情面板
                    if (message_bottom_panel.getVisibility() == View.GONE) {
                        message_bottom_panel.setVisibility(View.VISIBLE);
                        app_panel.setVisibility(View.GONE);
                        message_smiley_panel.setVisibility(View.VISIBLE);
                    } else {
                        app_panel.setVisibility(View.GONE);
                        message_smiley_panel.setVisibility(View.VISIBLE);
                    }
                }
                modeSwitchButton
                        .setImageResource(R.drawable.mx_chatting_setmode_voice_btn);
                textPanel.setVisibility(View.VISIBLE);
                mRecordButton.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0); // 强制隐藏键盘
            } else {

                mConversation.setDraftText(textContentDraftText);
                textPanel
                        .setBackgroundResource(R.drawable.mx_conversation_edit_bg_selected);
                textSendButton.setVisibility(View.VISIBLE);

                attachementButton.setVisibility(View.GONE);
                smileButtonState = false;
                smileButton
                        .setBackgroundResource(R.drawable.mx_input_smile_grey);
                smileFlag = 1;
                message_bottom_panel.setVisibility(View.GONE);
                app_panel.setVisibility(View.GONE);
                message_smiley_panel.setVisibility(View.GONE);

                textContent.requestFocus();

                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) textContent
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(textContent, 0);
                    }
                }, 300);
                Log.i("ConversationActivity", "textContent");
            }
        } else {
            modeSwitchButton
                    .setImageResource(R.drawable.mx_chatting_setmode_keyboard_btn);
            textPanel.setVisibility(View.GONE);
            attachementButton.setVisibility(View.VISIBLE);
            textSendButton.setVisibility(View.GONE);
            mRecordButton.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0); // 强制隐藏键盘
        }

    }

    /**
     * 处理公共号恢复草稿的方法
     */
    public void resumePublicAccount() {
        // For ADVANCED OCU chats: a saved draft switches from the menu footer to the input footer
        // and opens the keyboard; otherwise the text layout is restored as in onResumeFooterEdie.
        textContentDraftText = mConversation.getDraftText();
        if (textContentDraftText != null && !"".equals(textContentDraftText)) {
            switchModeToVoice = true;
        }
        if (switchModeToVoice) {
            modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);// 设置按钮的样式
            textPanel.setVisibility(View.VISIBLE);
            mRecordButton.setVisibility(View.GONE);
            if (textContentDraftText != null && !"".equals(textContentDraftText)) {
                mConversation.setDraftText(textContentDraftText);
                ocuFooterLayout.setVisibility(View.GONE);
                normalFooterLayout.setVisibility(View.VISIBLE);
                textPanel.setBackgroundResource(R.drawable.mx_conversation_edit_bg_selected);
                textSendButton.setVisibility(View.VISIBLE);
                attachementButton.setVisibility(View.GONE);
                smileButtonState = false;
                smileButton.setBackgroundResource(R.drawable.mx_input_smile_grey);
                smileFlag = 1;
                message_bottom_panel.setVisibility(View.GONE);
                app_panel.setVisibility(View.GONE);
                message_smiley_panel.setVisibility(View.GONE);
                // 调用系统软件盘
                textContent.requestFocus();
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) textContent.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(textContent, 0);
                    }

                }, 300);
                Log.i(ConversationActivity.class.getSimpleName(), "textContent");
            } else {
                if (smileButtonState) {// 表情键盘状态打开
                    // 隐藏系统软件盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0);
                    Log.i(ConversationActivity.class.getSimpleName(), "smile");
                    // 改变状态
                    smileButtonState = true;
                    smileButton.setBackgroundResource(R.drawable.mx_input_smile_blue);
                    // 改变按钮标志
                    smileFlag = 0;
                    if(message_bottom_panel.getVisibility() == View.GONE){
                        message_bottom_panel.setVisibility(View.VISIBLE);
                        app_panel.setVisibility(View.GONE);
                        message_smiley_panel.setVisibility(View.VISIBLE);
                    } else {
                        app_panel.setVisibility(View.GONE);
                        message_smiley_panel.setVisibility(View.VISIBLE);

                    }


                }

                modeSwitchButton.setImageResource(R.drawable.mx_chatting_setmode_voice_btn);// 设置按钮的样式
                textPanel.setVisibility(View.VISIBLE);
                mRecordButton.setVisibility(View.GONE);
                // 隐藏系统软件盘
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textContent.getWindowToken(), 0);
            }

        }
    }

    @Override
    protected void onResume() {
        MXLog.i("injectHeader", "[onResume]");
        // super.onResume must still be called before finishing, since Android requires every
        // onResume to call through to its super class.
        if (mConversation == null) {
            super.onResume();
            finish();
            return;
        }

        // The sender is shared, so each resumed screen registers its own callback again.
        ConversationMessageSender.getInstance().setUploadCallBack(sendMessageCallbBack);

        MXKit.MXChatNotificationListener listener = MXKit.getInstance().getChatNotifyListener();

        // Footer restore and notification dismissal run only for non-draft chats and only when the
        // host set a notification listener.
        if ((listener != null) && !mConversation.isDraft()) {
            listener.dismissNotification(this, mConversation.getConversation_id());
            if (cOcuInfo == null || cOcuInfo.getOcuType() != ConversationOcuInfo.OCU_TYPE.BASIC) {
                onResumeFooterEdie();
            }

            if (cOcuInfo != null && cOcuInfo.getOcuType() == ConversationOcuInfo.OCU_TYPE.ADVANCED
                    && cOcuInfo.getOcuMenus() != null && cOcuInfo.getOcuMenus().size() > 0) {
                resumePublicAccount();
            }
        }

        // Result handlers already added rows to messages, so the list is rebound without a
        // database read; otherwise the list is reloaded.
        if (isResumeByResult) {
            runOnUiThread(new Runnable() {
                public void run() {
                    isInitScroll = true;
                    adapterData.clear();
                    adapterData.addAll(messages);
                    adapter.notifyDataSetChanged();
                    if (isReverseOrder) {
                        listScrollStart(0);// 滚动到顶部
                        list.setSelection(0);
                    } else {
                        listScrollEnd(0);
                        list.setSelection(adapterData.size());
                    }
                }
            });
            isResumeByResult = false;
        } else {
            loadMessageList();
        }

        // The proximity sensor is registered only while in front, paired with the unregister in
        // onPause.
        mSensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
        startSyncReadMarkTimer();
        Boolean sendState = getForwardMessageSendState();
        isMultiChoice = false;
        // When the stored forward flag is true, multi-choice ends and the flag is cleared.
        if (sendState) {
            setMutiChoiceView(false, -1);
            setForwardMessageSendState(false);
        }

        // Cancels the delayed screenshot stop from onPause, and starts the listener again if that
        // stop already ran.
        if (time != null) {
            time.cancel();
        }
        if (screenShotListenManager == null) {
            startScreenShotListen(this);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
        stopPlayingVoice();
        if (black_place_holder != null) {
            hideBlackScreen();
        }
        if (isRecording) {
            helper.stopRecording();
            helper.cancelRecord(false);
            isRecording = false;
        }
        if (recordIndicator != null)
            recordIndicator.dismiss();
        // The draft is saved only when it changed. Trimmed text is compared with the stored draft:
        // stored hi and empty text saves an empty draft; no stored draft and empty text writes
        // nothing.
        if (mConversation != null && textContent != null) {
            String draftText = "";
            if (!TextUtils.isEmpty(textContent.getText()))
                draftText = textContent.getText().toString().trim();
            String tmpText = mConversation.getDraftText();
            if (!TextUtils.isEmpty(tmpText)) {
                if (!tmpText.equals(draftText)) {
                    mConversation.setDraftText(draftText);
                    mConversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                    DBStoreHelper.getInstance(this).updateConversationDraftText(mConversation);
                    MXContext.getInstance().saveConversationRefreshMark();
                }
            } else {
                if (draftText.length() > 0) {
                    mConversation.setDraftText(draftText);
                    mConversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                    DBStoreHelper.getInstance(this).updateConversationDraftText(mConversation);
                    MXContext.getInstance().saveConversationRefreshMark();
                }
            }

            //如果暂停时键盘在跳转页面时不隐藏
            try {
                // Hiding is tried once more when the first call reports it did nothing.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean result = imm.hideSoftInputFromWindow(this.textContent.getWindowToken(), 0);
                if (!result) {
                    imm.hideSoftInputFromWindow(this.textContent.getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stopSyncReadMarkTimer();
        DownloaderManager.getInstance(getApplicationContext());


        // Screenshot listening stops 1500 ms after pausing, unless onResume cancels this timer
        // first.
        time = new Timer();
        time.schedule(new TimerTask() {
            public void run() {
                if (screenShotListenManager != null) {
                    screenShotListenManager.stopListen();
                    screenShotListenManager = null;
                }
            }
        }, 1500);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Storage permission is requested on every start; a denial only shows the explanation
        // dialog.
        permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionListener() {
                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {

                        PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermission));
                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermission) {
                        PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermission));
                    }
                });
        if (mConversation != null)
            MXContext.getInstance().setCurrentConversationID(mConversation.getConversation_id());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a screen closed through finishSelf clears the id here; a screen covered by another
        // keeps it.
        if (needConversationIDReset)
            MXContext.getInstance().resetCurrentConversationID();
    }

    /**
     * Writes the thumbnail as JPEG at quality 30 into the video thumbnail temp folder, recycles
     * the bitmap and returns the file path.
     */
    private String storeBitmap(Bitmap bitmap) {
        File tFile = new File(ConversationCacheUtil.getConversationVideoThumbailTemp(), "thumbail_" + System.currentTimeMillis());
        FileOutputStream fos = null;
        try {
            tFile.createNewFile();
            fos = new FileOutputStream(tFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        bitmap.recycle();
        return tFile.getAbsolutePath();
    }

    /**
     * While the sensor is covered during playback the keyguard is held off, the keyboard hides and
     * a black view covers the screen.
     */
    private void showBlackScreen() {
        mKeyguardLock.disableKeyguard();
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        black_place_holder.setVisibility(View.VISIBLE);
    }

    private void hideBlackScreen() {
        // Any throwable from re-enabling the keyguard is ignored, so the black view is always
        // hidden.
        try {
            mKeyguardLock.reenableKeyguard();
        } catch (Throwable ignored) {

        }
        black_place_holder.setVisibility(View.GONE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];

        // Without playback the screen is always uncovered. A reading at or above the sensor's
        // maximum range means far: playback continues on the music stream from the current
        // position. A lower reading, such as 0 on a sensor with range 5, means near: the screen
        // goes black and playback moves to the voice-call stream at the same position.
        if (!AudioMediaManager.getInstance().isPlaying()) {
            hideBlackScreen();
            return;
        }
        if (distance >= mProximiny.getMaximumRange()) {
            // set Screen on
            AudioMediaManager.getInstance().setBackgroundPlayFlag(false);
            AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, AudioMediaManager.getInstance().getCurrentAudioPosition());
            hideBlackScreen();
        } else {
            try {
                showBlackScreen();
                AudioMediaManager.getInstance().setBackgroundPlayFlag(true);
                AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_VOICE_CALL, AudioMediaManager.getInstance().getCurrentAudioPosition());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys are prefixed with the package name and read back by handleSaveData.
        outState.putSerializable(getPackageName() + ".conversation_object", mConversation);
        outState.putBoolean(getPackageName() + ".conversation_back", isNeedBackToRoot);
        outState.putInt(getPackageName() + ".conversation_unread", initUnReadMessageCount);
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebinds adapterData so the voice rows redraw their playing state.
     */
    private void refreshVoicePlayingStaus() {
        runOnUiThread(new Runnable() {
            public void run() {
                adapterData.clear();
                adapterData.addAll(messages);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Replaces a failed message with a fresh copy. The original is deleted locally and removed
     * from messages without a reload; the copy keeps the message id, gets id 0 until the insert
     * gives it a row, and starts in the sending state. The original's message id is changed so it
     * no longer matches the copy.
     */
    private void resendMessage(final ConversationMessage cm) {
        deleteMessageNotRefresh(cm, currentUserID);
        messages.remove(cm);
        // 对这个message 做一个clone ，对它的state修改成sending，用于界面显示和重新发送
        ConversationMessage messageClone = (ConversationMessage) cm.clone();
        messageClone.setId(0);
        messageClone.setMessage_id(cm.getMessage_id());
        // The sending state is shown while the resend is in flight.
        messageClone.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
        messageClone.setConversation_id(mConversation.getConversation_id());

        // 更新原消息的 message_id，使其与重发的消息区分开
        cm.setMessage_id(cm.hashCode());

        DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(this);
        int messageId = dbStoreHelper.insertLocalMessage(messageClone);
        messageClone.setId(messageId);
        dbStoreHelper.updateConversationLastMessage(messageClone, mConversation.getConversation_id(), currentUserID);
        updateCurrentConversationState(dbStoreHelper);
        MXContext.getInstance().saveConversationRefreshMark();
        if (isReverseOrder) {
            ConversationMessageCache.getInstance().addConversationMessageToTop(messageClone);
        } else {
            ConversationMessageCache.getInstance().addConversationMessage(messageClone);
        }


        // Same placeholder rule as a new message, then a rebind scrolled to the newest end.
        synchronized (mLock) {
            if (isReverseOrder) {
                messages.add(0, messageClone);
            } else {
                if (messages.size() == 0) {
                    messages.add(messageClone);
                    messages.add(createPlaceHolderMessage());
                } else if (messages.size() == 2) {
                    messages.remove(1);
                    messages.add(messageClone);
                    messages.add(createPlaceHolderMessage());
                } else {
                    messages.add(messages.size() - 1, messageClone);
                }
            }

            runOnUiThread(new Runnable() {
                public void run() {

                    if (adapter != null) {
                        adapterData.clear();
                        adapterData.addAll(messages);
                        adapter.notifyDataSetChanged();
                        if (isReverseOrder) {
                            listScrollStart(0);// 滚动到顶部
                            list.setSelection(0);
                        } else {
                            listScrollEnd(0);
                            list.setSelection(adapterData.size());
                        }
                    }
                }
            });
        }

        // Text and plugin messages are sent as text, share links as graph messages; attachments
        // already uploaded, with file_id above 0, are resent by id, voice files upload again with
        // the callback, and other files upload again through uploadAttachments.
        if (messageClone.getMessage_type().equals("text_message") || messageClone.getMessage_type().equals("plugin_message")) {
            ConversationMessageSender.getInstance().sendTextMessage(this, mConversation, messageClone, sendMessageCallbBack);
        } else {
            if (messageClone.getMessage_type().equals("share_link"))
                ConversationMessageSender.getInstance().sendGraphMessage(this, mConversation, messageClone, sendMessageCallbBack);
            else {
                // 已有文件id的消息直接重发附件消息
                if (messageClone.getFile_id() > 0)
                    ConversationMessageSender.getInstance().resendAttachmentsMessage(this, mConversation, messageClone, sendMessageCallbBack);
                else {
                    if (messageClone.getMessage_type().equals("voice_file"))
                        ConversationMessageSender.getInstance().uploadVoiceFile(this, mConversation, messageClone, sendMessageCallbBack);
                    else
                        ConversationMessageSender.getInstance().uploadAttachments(this, mConversation, messageClone);
                }
            }
        }
    }

    /**
     * Adds cm to messages with the placeholder rule and starts its upload while mLock is held; it
     * does not rebind the adapter itself.
     */
    private void sendAttachMessage(final ConversationMessage cm) {
        synchronized (mLock) {
            if (isReverseOrder) {
                messages.add(0, cm);
            } else {
                if (messages.size() == 0) {
                    messages.add(cm);
                    messages.add(createPlaceHolderMessage());
                } else if (messages.size() == 2) {
                    messages.remove(1);
                    messages.add(cm);
                    messages.add(createPlaceHolderMessage());
                } else {
                    messages.add(messages.size() - 1, cm);
                }
            }
            ConversationMessageSender.getInstance().uploadAttachments(this, mConversation, cm);
        }
    }

    /**
     * 如果文件总大小超出限制，并且此时不是在WiFi下，弹出一个对话框确认是否发送，否则直接发送该消息
     */
    private void dialogSendConversationMessage(final ConversationMessage cm) {
        // Off Wi-Fi, uploads larger than the configured limit ask for confirmation, and cancelling
        // leaves the message unstored and unsent. The limit from mx_down_file_size_limit is
        // compared directly with byte counts; when it is missing it is 0, so any non-empty file
        // prompts off Wi-Fi.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifi = networkInfo.isAvailable();
        boolean isWifiConnected = isWifi && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
        int mobileSendLimit = 0;
        String mobileSendLimitStr = ResourceUtil.getConfString(this, "mx_down_file_size_limit");
        if (!TextUtils.isEmpty(mobileSendLimitStr))
            mobileSendLimit = Integer.parseInt(mobileSendLimitStr);
        long fileSizeCount = 0;
        for (UploadFile uploadFile : cm.getUploadFiles()) {
            if (uploadFile.getFile().exists()) {
                fileSizeCount += uploadFile.getFile().length();
            }
        }
        // 非wifi情况下，文件总大小超出限制提示用户
        if (!isWifiConnected && fileSizeCount > mobileSendLimit) {
            WBSysUtils.showSystemDialog(ConversationActivity.this, this.getString(R.string.mx_system_tip), this.getString(R.string.mx_file_to_server_no_wifi_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    insertAndSendCm(cm);
                }
            }, null, true);
        } else {
            insertAndSendCm(cm);
        }
    }

    /**
     * Stores, caches and uploads a message that passed the network check.
     */
    private void insertAndSendCm(ConversationMessage cm) {
        DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(this);
        int messageId = dbStoreHelper.insertLocalMessage(cm);
        cm.setId(messageId);
        dbStoreHelper.updateConversationLastMessage(cm, mConversation.getConversation_id(), currentUserID);
        updateCurrentConversationState(dbStoreHelper);
        MXContext.getInstance().saveConversationRefreshMark();
        if (isReverseOrder) {
            ConversationMessageCache.getInstance().addConversationMessageToTop(cm);
        } else {
            ConversationMessageCache.getInstance().addConversationMessage(cm);
        }

        sendAttachMessage(cm);
    }

    /**
     * Replaces any running timer and task: a cancelled TimerTask cannot be scheduled again, so
     * each start creates a new one. The first run comes 60 s after resume, then every 60 s.
     */
    private void startSyncReadMarkTimer() {
        if (syncReadMarkTimer != null) {
            syncReadMarkTimer.cancel();
            syncReadMarkTimer.purge();
            syncReadMarkTimer = null;
        }

        if (timeTask != null) {
            timeTask.cancel();
            timeTask = null;
        }

        this.timeTask = new SyncReadMarkTask();
        this.syncReadMarkTimer = new Timer();
        // 每1分钟上传一下阅读标记
        this.syncReadMarkTimer.schedule(timeTask, 60 * 1000, 60 * 1000);
    }

    private void stopSyncReadMarkTimer() {
        if (syncReadMarkTimer != null) {
            syncReadMarkTimer.cancel();
            syncReadMarkTimer.purge();
            syncReadMarkTimer = null;
        }

        if (timeTask != null) {
            timeTask.cancel();
            timeTask = null;
        }
    }

    /**
     * Closes the bottom panel, leaving app_panel visible inside it, and hides the keyboard.
     */
    private void restoreFootView() {
        if (message_bottom_panel != null && message_bottom_panel.getVisibility() == View.VISIBLE) {
            message_bottom_panel.setVisibility(View.GONE);
            app_panel.setVisibility(View.VISIBLE);
            message_smiley_panel.setVisibility(View.GONE);
        }
        if (textContent != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(textContent.getWindowToken(), 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change closes the panels, the keyboard and the last OCU menu's sub menu.
        restoreFootView();
        if(ocuMenuView != null) {
            ocuMenuView.hideSubMenu();
        }
    }

    /**
     * Given to chat plugins so they can post messages into this chat; each message is stored,
     * cached, then listed and sent as text through refreshConversationMessage.
     */
    public class MXChatPluginMessageSenderImpl implements MXChatPluginMessageSender {

        @Override
        public void sendSingleMessage(MXChatPluginMessge msg) {
            ConversationMessage pluginMsg = createNewPluginMessage(msg.toJsonString());
            DBStoreHelper dbStore = DBStoreHelper.getInstance(ConversationActivity.this);
            pluginMsg.setId(dbStore.insertLocalMessage(pluginMsg));
            dbStore.updateConversationLastMessage(pluginMsg, mConversation.getConversation_id(), currentUserID);
            updateCurrentConversationState(dbStore);
            MXContext.getInstance().saveConversationRefreshMark();
            if (isReverseOrder) {
                ConversationMessageCache.getInstance().addConversationMessageToTop(pluginMsg);
            } else {
                ConversationMessageCache.getInstance().addConversationMessage(pluginMsg);
            }
            refreshConversationMessage(pluginMsg, true);
        }

        @Override
        public void sendMultiMessage(List<MXChatPluginMessge> msgList) {
            // Messages are sent one after another in list order; null entries are skipped.
            for (MXChatPluginMessge msg : msgList) {
                if (msg != null) {
                    sendSingleMessage(msg);
                }
            }
        }
    }

    /**
     * 发送选择的图片、视频和文件
     *
     * @param fpo
     */
    private void handlePickerFiles(FilePickerParcelObject fpo) {
        // Sends each picked file by its flags: images as original images, videos with a thumbnail,
        // everything else as file messages. The arrays and lists share one index per file. Each
        // message goes through dialogSendConversationMessage, so a large file on mobile data
        // prompts on its own, and isResumeByResult makes onResume keep the rows just added.
        if (fpo == null || fpo.count <= 0) return;
        boolean[] image = fpo.image;
        boolean[] video = fpo.video;
        List<String> filepaths = fpo.filePaths;
        List<String> filenames = fpo.fileNames;
        List<String> mimeTypes = fpo.fileOriginalTypes;
        List<String> downloadUrls = fpo.fileDownLoadUrls;
        for (int i = 0; i < filepaths.size(); i++) {

            if (image[i] == true) {

                isResumeByResult = true;


                String attach_path = filepaths.get(i);
                if (attach_path != null) {

                    if (WBSysUtils.checkAttachementSize(this, attach_path) != 0) {
                        WBSysUtils.toast(ConversationActivity.this, R.string.mx_attachement_oversize, Toast.LENGTH_SHORT, true);
                        continue;
                    }

                    ConversationMessage cm = createNewAttachMessage("image", attach_path, System.currentTimeMillis() + ".jpg");
                    cm.setThumbnail_url("file://" + attach_path);
                    cm.setOpen_preview_url("file://" + attach_path);
                    cm.setDownload_url("file://" + attach_path);
                    cm.setOriginal_image(true);
                    dialogSendConversationMessage(cm);

                }


            } else if (video[i]) {
                isResumeByResult = true;
                String url = filepaths.get(i);
                Bitmap bitmap = null;
                String vframe = null;
                if (url != null && !"".equals(url)) {
                    if (WBSysUtils.checkAttachementSize(this, url) != 0) {
                        WBSysUtils.toast(ConversationActivity.this, R.string.mx_attachement_oversize, Toast.LENGTH_SHORT, true);
                        continue;
                    }
                    bitmap = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.MINI_KIND);
                }
                if (bitmap == null) {
                    WBSysUtils.toast(this, getString(R.string.mx_toast_video_read_fail_can_not_send), Toast.LENGTH_SHORT);
                } else {
                    vframe = storeBitmap(bitmap);
                    ConversationMessage cm = createNewAttachMessage("video", url, null);
                    cm.setThumbnail_url("file://" + vframe);
                    cm.setPreview_url(url);
                    dialogSendConversationMessage(cm);
                }
            } else {
                isResumeByResult = true;

                String filepath = filepaths.get(i);
                // A positive result means oversized and skips the file; a negative or zero result
                // still sends it as a file message.
                int fileResult = WBSysUtils.checkAttachementSize(this, filepath);
                if (fileResult > 0) {
                    WBSysUtils.toast(ConversationActivity.this, R.string.mx_attachement_oversize, Toast.LENGTH_SHORT, true);
                    continue;
                } else if (fileResult < 0) {
                    String mimeType = mimeTypes.get(i);
                    String downloadUrl = downloadUrls.get(i);
                }
                String filename = filenames.get(i);
                ConversationMessage cm = createFileMessage("file", filepath, filename);
                dialogSendConversationMessage(cm);
            }

        }
    }

    /**
     * Adds the built-in panel entries for this kind of chat from resources. Each name in the
     * chosen string array names a typed array of four items: name, type, a visible flag and a
     * drawable name. Entries whose array is not four long or whose flag is false are skipped, and
     * added entries come after the plugins already listed.
     */
    protected void generatePanelFlipper(List<ConversationMenuInfo> panelInfos) {
        if (panelInfos == null)
            return;

        String[] comments;
        if (!isBaseConversation()) {
            if (mConversation.isSecretChat()) {
                comments = getResources().getStringArray(R.array.chat_panel_comment_secret_chat_visible);
            } else {
                if (mConversation.isOCUConversation())
                    comments = getResources().getStringArray(R.array.chat_panel_comment_ocu_visible);
                else
                    comments = getResources().getStringArray(R.array.chat_panel_comment_visible);
            }
        } else {
            comments = getResources().getStringArray(R.array.chat_panel_comment_base_visible);
        }

        if (comments == null) {
            return;
        }

        for (int i = 0; i < comments.length; ++i) {
            String comment = comments[i];
            int id = getResources().getIdentifier(comment, "array", getPackageName());
            TypedArray array = getResources().obtainTypedArray(id);
            if (array.length() != 4) {
                continue;
            }
            if (array.getBoolean(2, false)) {
                ConversationMenuInfo onePanelInfo = new ConversationMenuInfo();
                String sname = array.getString(0);
                String stype = array.getString(1);
                String sResId = array.getString(3);
                // getIdentifier returns 0 for an unknown name, and a drawable name of 0 leaves the
                // menu's resource unset.
                int resId = getResources().getIdentifier(sResId, "drawable", getPackageName());

                onePanelInfo.setName(sname);
                onePanelInfo.setType(stype);
                if (!TextUtils.equals(sResId, "0")) {
                    onePanelInfo.setResId(resId);
                }

                // The first entry already listed with the same drawable id, such as a plugin using
                // the same icon, is removed, so the built-in entry takes its place at the end.
                for (int k = 0; k < panelInfos.size(); ++k) {
                    int existId = panelInfos.get(k).getResId();
                    if (existId == resId) {
                        panelInfos.remove(k);
                        break;
                    }
                }
                boolean isDisplay = MXUIEngine.getInstance().getChatManager().isSecretChatEnabled();
                // 密聊入口只在开启密聊且非群聊时显示
                if ((stype == null || !"flipper_secret".equals(stype) || isDisplay)
                        && (stype == null || !"flipper_secret".equals(stype) || !isDisplay || !mConversation.isMultiUser())) {
                    panelInfos.add(onePanelInfo);
                }

            }
        }
    }


    /**
     * True only for a one-to-one chat with oneself: the single interlocutor id must be non-zero
     * and equal to the current identity id. Groups and chats without a logged-in identity return
     * false.
     */
    private boolean isBaseConversation() {
        if (mConversation == null) {
            return false;
        }
        //群不是基础消息
        if (mConversation.isMultiUser()) {

            return false;
        }
        //与自己的对话是基础消息
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            if (Integer.parseInt(mConversation.getInterlocutor_user_ids()) != 0 && Integer.parseInt(mConversation.getInterlocutor_user_ids()) == MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hook called on each page and on the cached list before it is shown; it does nothing here and
     * is protected so a subclass can drop rows in place.
     */
    protected void filterSecretTimeOutMessage(List<ConversationMessage> resultMessage) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

	/**
	 * 分发消息列表项、面板和插件菜单发来的事件
	 */
	class ConversationMessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Most codes carry a list position as a string in obj, which indexes messages, the
			// same rows as adapterData after the last rebind. Code 0 plays a voice message already
			// heard; code 1 first clears its new flag in the database and on the object.
			if (msg.what == 0) { // 获取已读的语音
				int position = Integer.parseInt((String) msg.obj);
				final ConversationMessage cm = messages.get(position);
				playVoiceMessage(cm);
			} else if (msg.what == 1) { // 获取未读的语音
				int position = Integer.parseInt((String) msg.obj);
				final ConversationMessage cm = messages.get(position);
				DBStoreHelper.getInstance(ConversationActivity.this).updateMessageNewFlag(cm);
				cm.setNew_flag("false");

				playVoiceMessage(cm);
			} else if (msg.what == 2) { // 获取文章类型
				ConversationMessageArticle article = (ConversationMessageArticle) msg.obj;
				handleArticle(article);
			} else if (msg.what == 3) { // 图片预览
				final Intent intent = new Intent(ConversationActivity.this, ConversationImageDetailActivity.class);
				intent.putExtra("intent_key_to_image_details", true);
				final ConversationMessage cm = (ConversationMessage) msg.obj;
				intent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION_MESSAGE, cm);
				startActivity(intent);
			} else if (msg.what == 4) { // 视频预览
				// Opens the video preview: a local preview file that exists is passed by path;
				// otherwise the download URL, size and thumbnail are passed, with file_id plus
				// extension as the file name, so 88 and clip.mp4 give 88.mp4. Without either
				// nothing opens.
				stopPlayingVoice();
				int position = Integer.parseInt((String) msg.obj);
				final ConversationMessage message = messages.get(position);
				Intent intent = new Intent(ConversationActivity.this, ConversationMessageRecordPreviewActivity.class);
				intent.putExtra("fileId", message.getFile_id());
				if (message.getPreview_url() != null && !"".equals(message.getPreview_url())) {
					String previewFilePath = message.getPreview_url();
					if (new File(previewFilePath).exists()) {
						intent.putExtra("previewFilePath", message.getPreview_url());
						intent.putExtra("is_preview", false);
						intent.putExtra("is_secret_conversation", message.isSecretChat());
					} else {
						if (message.getDownload_url() != null && !"".equals(message.getDownload_url())) {
							String name = message.getName();
							name = name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf("."),name.length());
							intent.putExtra("fileName", message.getFile_id() + name);
							intent.putExtra("is_preview", false);
							intent.putExtra("message_id", message.getMessage_id());
							intent.putExtra("conversation_id", mConversation.getConversation_id());
							intent.putExtra("video_donwload_url", message.getDownload_url());
							intent.putExtra("video_length", (double) message.getSize());
							intent.putExtra("thumbnail_url", message.getThumbnail_url());
						} else {
							return;
						}
					}
				} else {
					if (message.getDownload_url() != null && !"".equals(message.getDownload_url())) {
						String name = message.getName();
						name = name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf("."),name.length());
						intent.putExtra("fileName", message.getFile_id() + name);
						intent.putExtra("is_preview", false);
						intent.putExtra("message_id", message.getMessage_id());
						intent.putExtra("conversation_id", mConversation.getConversation_id());
						intent.putExtra("video_donwload_url", message.getDownload_url());
						intent.putExtra("video_length", (double) message.getSize());
						intent.putExtra("thumbnail_url", message.getThumbnail_url());
					} else {
						return;
					}
				}
				startActivity(intent);
			} else if (msg.what == 5) { // 消息操作菜单
				// Long-press menus are off in secret chats; the sender may pass disableItems to
				// remove entries.
				if (mConversation.isSecretChat()) {
					return;
				}
				final int current = Integer.parseInt((String) msg.obj);
				String[] extContent = null;
				Bundle data = msg.getData();
				if (data != null) {
					extContent = (String[]) data.get("disableItems");
				}

				final ConversationMessage cm = messages.get(current);
				final CharSequence[] items = createDialogItems(cm, extContent);
				new MXDialog.Builder(ConversationActivity.this)
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDialogItemClickListener(dialog, items[which], cm, current);
						}
					}).setCancelable(true).show();
			} else if (msg.what == 6) {// 点击头像事件

				// Avatar taps open the sender's page for received rows and the user's own page for
				// sent rows; other modes do nothing.
				int position = Integer.parseInt((String) msg.obj);
				final ConversationMessage message = messages.get(position);
				switch (message.getMessageMode()) {
					case RECEIVE_TEXT:
					case RECEIVE_VOICE:
					case RECEIVE_IMAGE:
					case RECEIVE_VIDEO:
					case RECEIVE_FILE:
					case RECEIVE_GRAPH:
					case RECEIVE_PLUGIN:
						int sender_id = message.getSender_id();
						if (mConversation.isOCUConversation()) {
							loadPersonDetail(sender_id, true);
						} else {
							loadPersonDetail(sender_id, false);
						}
						break;
					case SENDER_TEXT:
					case SENDER_VOICE:
					case SENDER_IMAGE:
					case SENDER_VIDEO:
					case SENDER_FILE:
					case SENDER_GRAPH:
					case SENDER_PLUGIN:
						loadPersonDetail(currentUserID, false);
						break;
					default:
						break;
				}
			} else if (msg.what == 7) {// 复制消息
				// Inserts @ mention text from REQUEST_AT_PEOPLE. Voice mode is switched to text
				// first with a simulated tap. A positive arg1 inserts right after the @ at that
				// index and moves the cursor past the insert; otherwise the text is appended. The
				// keyboard opens 200 ms later.
				if (ConversationActivity.this.message_bottom_panel != null) {
					ConversationActivity.this.message_bottom_panel.setVisibility(View.GONE);
					ConversationActivity.this.app_panel.setVisibility(View.VISIBLE);
					message_smiley_panel.setVisibility(View.GONE);
				}

				if (!switchModeToVoice) {
					modeSwitchButton.performClick();
				}

				if (ConversationActivity.this.textContent != null) {
					if (msg.arg1 > 0) {
						// 插入文本
						ConversationActivity.this.textContent.getText().insert(msg.arg1 + 1, (String) msg.obj);
						// 设置光标位置
						ConversationActivity.this.textContent.requestFocus();
						ConversationActivity.this.textContent.setSelection(msg.arg1 + 1 + ((String) msg.obj).length());
					} else {
						// 插入文本
						ConversationActivity.this.textContent.append((String) msg.obj);

						// 设置光标位置
						ConversationActivity.this.textContent.requestFocus();
						ConversationActivity.this.textContent.setSelection(ConversationActivity.this.textContent.getText().length());
					}

					Handler handler = new Handler(getMainLooper());
					handler.postDelayed(new Runnable() {
						public void run() {
							// 弹出软键盘
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							inputMethodManager.showSoftInput(ConversationActivity.this.textContent, InputMethodManager.SHOW_FORCED);
						}
					}, 200);
				}
			} else if (msg.what == 8) {// 重发消息
				int position = Integer.parseInt((String) msg.obj);
				final ConversationMessage message = messages.get(position);
				resendMessage(message);
			} else if (msg.what == 9) {// 点击链接
				// Link taps: a host listener may handle the link. Otherwise conversation_id is
				// attached unless the chat is a draft or the URL is on the parameter white list.
				// Links without an app URL open in the web activity; app URLs try the app
				// launcher, then a native operation, then the web URL.
				int position = Integer.parseInt((String) msg.obj);
				ShareLink link = messages.get(position).getShareLink();
				if (link != null) {
					MXDataPlugin.MXShareLinkListener listener = MXDataPlugin.getInstance().getMXShareLinkListener();
					if (listener == null || !listener.onLinkClicked(ConversationActivity.this, link)) {
						//优选运行在本地应用
						NativeOperation operation = new NativeOperation();
						if (!mConversation.isDraft() && !WBSysUtils.isInParamWhiteList(ConversationActivity.this,link.getUrl())) {
							operation.getExtParamMap().put("conversation_id", String.valueOf(mConversation.getConversation_id()));
						}
						if (link.getAppUrl() == null || "".equals(link.getAppUrl())) {
							if (link.getUrl() != null && !"".equals(link.getUrl())) {
								final Intent intent = new Intent(ConversationActivity.this, MXWebActivity.class);
								intent.putExtra("MXKIT_WEB_LAUNCH_URL", link.getUrl());
								intent.putExtra("MXKIT_WEB_SHARE_GRAPH", link);
								intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", operation.getExtParamForUrl());
								startActivity(intent);
							}
						} else {
							operation.construct(link.getAppUrl());
							String fileId = String.valueOf(WBSysUtils.getValueByName(link.getAppUrl(), "file_id"));
							if (!TextUtils.isEmpty(fileId)) {
								operation.getExtParamMap().put("file_id", fileId);
							}
							if (!UrlAppLaunchHelper.getInstance().launch(ConversationActivity.this, operation, null)) {
								if (!NativeOperationInvoker.getInstance().handleNativeInvoke(ConversationActivity.this, operation, null)) {
									if (link.getUrl() != null && !"".equals(link.getUrl())) {
										final Intent intent = new Intent(ConversationActivity.this, MXWebActivity.class);
										intent.putExtra("MXKIT_WEB_LAUNCH_URL", link.getUrl());
										intent.putExtra("MXKIT_WEB_SHARE_GRAPH", link);
										intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", operation.getExtParamForUrl());
										startActivity(intent);
									}
								}
							}
						}
					}
				}

			} else if (msg.what == 10) {// 点击菜单事件
				// Menu apps need a conversation on the server: when none exists locally one is
				// created without a message, stored and made current, and the app is launched with
				// its id in the URL; otherwise the app is launched with conversation_id unless the
				// chat is a draft.
				final ConversationMenuInfo menuInfo = (ConversationMenuInfo) msg.obj;
				if (menuInfo.getAppInfo() != null) {
					final AppInfo appInfo = menuInfo.getAppInfo();
					if (!DBStoreHelper.getInstance(ConversationActivity.this).checkConversationExist(mConversation.getConversation_id(),
						currentUserID)) {
						service.createNewConversationWithOutMessage(mConversation.getInterlocutor_user_ids(), new WBViewCallBack(ConversationActivity.this) {
							@Override
							public void success(Object result) {
								super.success(result);
								if (result == null) {
									return;
								}
								Conversation conversation = (Conversation) result;
								DBStoreHelper.getInstance(context).updateConversation(conversation, true);
								mConversation = conversation;
								String uri = "launchApp://" + appInfo.getApp_id() + "?conversation_id="
										+ String.valueOf(mConversation.getConversation_id());
								chatMessageController.launchPluginByUrl(ConversationActivity.this, uri);
							}

							@Override
							public void failure(MXError error) {
								super.failure(error);
							}
						});
					} else {
						NativeOperation operation = new NativeOperation();
						String uri = "launchApp://" + appInfo.getApp_id();
						operation.construct(uri);

						if (!mConversation.isDraft()) {
							operation.getExtParamMap().put("conversation_id", String.valueOf(mConversation.getConversation_id()));
						}

						UrlAppLaunchHelper.getInstance().launch(ConversationActivity.this, operation, null);

					}
				}

			} else if (msg.what == 11) {// 显示表情事件
				// Swaps the app grid for the emoji grid inside the already open container.
				app_panel.setVisibility(View.GONE);
				message_smiley_panel.setVisibility(View.VISIBLE);
			} else if (msg.what == 12) { // 发送图片

				selectImageFromAlbum();

			} else if (msg.what == 122) { // 照相获取

				// The init timestamp is refreshed before leaving for the camera; the photo comes
				// back through takeSuccess once the camera permission is granted.
				MXKit.getInstance().refreshInitTimestamp();
				permissionRequest.requestPermissions(new String[] { Manifest.permission.CAMERA }, new PermissionListener() {
					@Override
					public void onGranted() {
						selectImageFromCamera();
					}

					@Override
					public void onDenied(List<String> deniedPermissions) {

					}

					@Override
					public void onShouldShowRationale(List<String> deniedPermissions) {
						PermissionRequest.showDialog(ConversationActivity.this,
							PermissionRequest.deniedPermissionToMsg(deniedPermissions));
					}
				});

			} else if (msg.what == 13) { // 录制视频
				Intent intent = new Intent(ConversationActivity.this, VideoActivity.class);
				// Request codes used here: VIDEO_PIC video picker, VIDEO_CAPTURE camera capture,
				// File_PICKER file picker, REQUEST_CONTACTS_FOR_CARD contact picker,
				// REQUEST_AMAP_LOCATION location. Result handling must use the same codes.
				startActivityForResult(intent, Constant.VIDEO_PIC);
			} else if (msg.what == 133) { // 录制视频

				permissionRequest.requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, new PermissionListener() {
					@Override
					public void onGranted() {
						final Intent intent = new Intent(ConversationActivity.this, ConversationMessageCameraActivity.class);
						startActivityForResult(intent, Constant.VIDEO_CAPTURE);
					}

					@Override
					public void onDenied(List<String> deniedPermissions) {

					}

					@Override
					public void onShouldShowRationale(List<String> deniedPermissions) {
						PermissionRequest.showDialog(ConversationActivity.this,
							PermissionRequest.deniedPermissionToMsg(deniedPermissions));
					}
				});

			} else if (msg.what == 14) { // 添加文件

				FilePickerActivity.startFilePickActivityForResult(ConversationActivity.this, true,
						Constant.File_PICKER);

			} else if (msg.what == 15) {// 显示文件弹出菜单
				// The pop menu is built for the tapped file row at the touch position arg1, arg2
				// and shown at the bottom, lifted by the soft button bar height.
				int current = Integer.parseInt((String) msg.obj);

				int x = msg.arg1;
				int y = msg.arg2;

				ConversationMessage cm = messages.get(current);

				fileClickPopMenu = new ConversationFileClickPopMenu(ConversationActivity.this, cm, currentUserID, x, y);

				fileClickPopMenu.setMultiUser(mConversation.isMultiUser());
				fileClickPopMenu.setOCUConversation(mConversation.getOcu_id() > 0);

				if (!fileClickPopMenu.isShowing()) {
					fileClickPopMenu.showAtLocation((View) ConversationActivity.this.findViewById(R.id.chatting_content), Gravity.BOTTOM, 0,
							WBSysUtils.getSoftButtonsBarSizePort(ConversationActivity.this));
				}
			} else if (msg.what == 99) {// 滚动到列表底部

				// Code 99 scrolls to the end only during the initial scroll phase.
				if (!isInitScroll) {
					return;
				}

				list.setSelection(adapterData.size());
			} else if (msg.what == 100) {// 点击聊天插件菜单项
				// Plugin menu taps: contact_card offers the in-app picker or the device contacts,
				// red_packet builds its message at once, mx_location opens the map after the
				// location permission, and any other plugin is reported to the host's flipper
				// listener, when one is set, with a conversation id, creating the conversation on
				// the server first when the local list does not contain it.
				final String key = (String) msg.obj;
				final MXChatPlugin plugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(key);
				if (plugin != null) {
					if (plugin.getKey().equals("contact_card")) {
						final CharSequence[] items = { getString(R.string.mx_contact_card_mx_contacts),
								getString(R.string.mx_contact_card_address) };
						new MXDialog.Builder(ConversationActivity.this).setItems(items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 0 opens the in-app contact picker (multi-choice mode, callback index set
								// to the plugin key). 1 asks for READ_CONTACTS and then lets the
								// plugin build its message.
								switch (which) {
									case 0:
										ContactsParams contactsParams = new ContactsParams.Builder()
												.setHeadTitle(getString(R.string.mx_title_send_business_card)).setMode(ContactsParams.CONTACT_MULTI_COHICE_MODE)
												.setCallbackIndex(key).build(ConversationActivity.this);
										ContactIntentAdapter.getInstance().startContactActivityForResult(ConversationActivity.this, contactsParams,
												REQUEST_CONTACTS_FOR_CARD);
										break;
									case 1:
										permissionRequest.requestPermissions(new String[] { Manifest.permission.READ_CONTACTS },
												new PermissionListener() {
													@Override
													public void onGranted() {
														MXChatPluginMessageSenderImpl sender = new MXChatPluginMessageSenderImpl();
														plugin.createPluginMessage(ConversationActivity.this, sender);
													}

													@Override
													public void onDenied(List<String> deniedPermissions) {

													}

													@Override
													public void onShouldShowRationale(List<String> deniedPermissions) {
														PermissionRequest.showDialog(ConversationActivity.this,
																PermissionRequest.deniedPermissionToMsg(deniedPermissions));
													}
												});
										break;
								}

							}
						}).setCancelable(true).show();
					} else if (plugin.getKey().equals("red_packet")) {
						MXChatPluginMessageSenderImpl sender = new MXChatPluginMessageSenderImpl();
						plugin.createPluginMessage(ConversationActivity.this, sender);
					} else if(plugin.getKey().equals("mx_location")) {
						permissionRequest.requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
								new PermissionListener() {
									@Override
									public void onGranted() {
										final Intent intent = new Intent(ConversationActivity.this, LocationActivity.class);
										startActivityForResult(intent, REQUEST_AMAP_LOCATION);
									}

									@Override
									public void onDenied(List<String> deniedPermissions) {
									}

									@Override
									public void onShouldShowRationale(List<String> deniedPermissions) {
										PermissionRequest.showDialog(ConversationActivity.this,
												PermissionRequest.deniedPermissionToMsg(deniedPermissions));
									}
								});
					} else {
						List<Conversation> conversations = DBStoreHelper.getInstance(ConversationActivity.this).queryConversationList(currentUserID);

						//如果conversation对象已存在
						if (conversations.contains(mConversation)) {
							if (MXKit.getInstance().getChatFlipperOnClickListener() != null) {
								MXKit.getInstance().getChatFlipperOnClickListener().onPanelFlipperOnClick(mConversation.getConversation_id());
							}
							return;
						}

						service.createNewConversationWithOutMessage(mConversation.getInterlocutor_user_ids(),
								new WBViewCallBack(ConversationActivity.this) {
									@Override
									public void success(Object result) {
										super.success(result);
										if (result == null) {
											return;
										}
										Conversation conversation = (Conversation) result;
										DBStoreHelper.getInstance(context).updateConversation(conversation, true);
										mConversation = conversation;
										if (MXKit.getInstance().getChatFlipperOnClickListener() != null) {
											MXKit.getInstance().getChatFlipperOnClickListener().onPanelFlipperOnClick(mConversation.getConversation_id());
										}
									}

									@Override
									public void failure(MXError error) {
										super.failure(error);
									}
								});
					}
				}
			} else if (msg.what == 101) {// 重新加载消息列表
				// Code 101 forces a database reload and marks the conversation list for refresh.
				isInitLoad = false;
				loadMessageList();
				MXContext.getInstance().saveConversationRefreshMark();
			} else if (msg.what == 123) {// 打开密聊，需要时先校验密码
				// Code 123 opens the secret chat, behind the secret password screen when the user
				// turned that protection on.
				MXCurrentUser user = MXAPI.getInstance(ConversationActivity.this).currentUser();
				String loginName = user != null ? user.getLoginName() : null;
				if (MXSharePreferenceEngine.isOpenSecretPasswordProtection(ConversationActivity.this, loginName)) {
					PasswordEntryHelper.getInstance().showSecretChatAuthPasswordEntry(ConversationActivity.this, loginName, MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY, -1, FingerIdentifyDialog.DialogType.OPEN_SECRET_CHAT,
							new AppCenterManager.AppAuthRequestListener() {
								@Override
								public void onSuccess() {
									openSecretConverstion();
								}

								@Override
								public void onFailure() {
								}
							});
				} else {
					openSecretConverstion();
				}
			}
		}

	}

    /**
     * Created in handleNormalFooter during onCreate, so it runs on the UI thread and may touch the
     * recording dialog views.
     */
    public class VolumeDialogHandler extends Handler {

        public static final int MEDIA_RECORD_MAX_DURATION_REACHED = 99;

        public static final int MEDIA_RECORD_MAX_DURATION_COUNT = 98;

        public static final int MESSAGE_KEY_MIC_1 = 0;
        public static final int MESSAGE_KEY_MIC_2 = 1;
        public static final int MESSAGE_KEY_MIC_3 = 2;
        public static final int MESSAGE_KEY_MIC_4 = 3;
        public static final int MESSAGE_KEY_MIC_5 = 4;
        public static final int MESSAGE_KEY_MIC_6 = 5;
        public static final int MESSAGE_KEY_MIC_7 = 6;


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_KEY_MIC_1:
                case MESSAGE_KEY_MIC_2:
                case MESSAGE_KEY_MIC_3:
                case MESSAGE_KEY_MIC_4:
                case MESSAGE_KEY_MIC_5:
                case MESSAGE_KEY_MIC_6:
                case MESSAGE_KEY_MIC_7:
                    // Codes 0 to 6 pick the level image directly from res.
                    volumeImageView.setImageResource(ConversationActivity.res[msg.what]);
                    break;
                case MEDIA_RECORD_MAX_DURATION_REACHED:
                    // At the maximum length the recording is finished through finishRecord,
                    // whatever it returns, and the dialog closes.
                    if (isRecording) {
                        helper.stopRecording();
                        helper.finishRecord();
                        isRecording = false;
                    }

                    if (recordIndicator != null)
                        recordIndicator.dismiss();

                    break;
                case MEDIA_RECORD_MAX_DURATION_COUNT:
                    // The countdown arrives as a numeric string in obj.
                    if (voice_rcd_hint_text != null) {
                        voice_rcd_hint_text.setText(getString(R.string.mx_chatfooter_rcd_count,
                                Integer.parseInt((String) msg.obj)));
                    }
                    break;
            }
        }
    }

    private class MenuClickImpl implements View.OnClickListener {

        private ConversationOcuMenu menu;

        MenuClickImpl(ConversationOcuMenu menu) {
            this.menu = menu;
        }

        @Override
        public void onClick(View v) {

            // Type 1 opens the menu's URL, 2 calls the server, 3 puts preset text into the input,
            // 0 opens the sub menu.
            switch (menu.getMenu_type()) {

                // web menu
                case 1:
                    handleWEBMenu(this.menu);
                    break;
                // api menu
                case 2:
                    handleAPIMenu(this.menu);
                    break;
                // preset text message menu
                case 3:

                    if (this.menu.getContent() != null) {
                        // The tap on listToTextSwitch flips the footer from menus to input before
                        // the text is set, with the cursor placed at its end.
                        if (listToTextSwitch != null)
                            listToTextSwitch.performClick();
                        if (textContent != null) {
                            textContent.setText("");
                            textContent.setText(this.menu.getContent());
                            textContent.setSelection(this.menu.getContent().length());
                        }
                    }
                    break;
                // menu with sub menus
                case 0:
                    OcuMenuView ocuView = (OcuMenuView) v;
                    ocuView.showSubMenu();
                    break;
            }
        }
    }

    private class SubMenuClickListener implements AdapterView.OnItemClickListener {

        private ConversationOcuMenu menu;
        private OcuMenuView ocuMenuView;

        public SubMenuClickListener(ConversationOcuMenu menu, OcuMenuView ocuView) {
            this.menu = menu;
            this.ocuMenuView = ocuView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Sub menus use the same types except 0, and the sub menu closes after any choice.
            ConversationOcuMenu subMenu = this.menu.getSubMenus().get(position);
            switch (subMenu.getMenu_type()) {

                case 1:
                    handleWEBMenu(subMenu);
                    break;
                case 2:
                    handleAPIMenu(subMenu);
                    break;
                case 3:

                    if (subMenu.getContent() != null) {
                        if (listToTextSwitch != null)
                            listToTextSwitch.performClick();
                        if (textContent != null) {
                            textContent.setText("");
                            textContent.setText(subMenu.getContent());
                            textContent.setSelection(subMenu.getContent().length());
                        }
                    }
                    break;
            }

            this.ocuMenuView.hideSubMenu();
        }
    }

    /**
     * Server callbacks for sends and uploads, reaching the activity through a weak reference.
     */
    class MyConversationMessageFileUploadCallBack
            implements ConversationMessageSender.ConversationMessageFileUploadCallBack {

        private WeakReference<ConversationActivity> weakReference;

        public MyConversationMessageFileUploadCallBack(ConversationActivity activity) {
            weakReference = new WeakReference<ConversationActivity>(activity);
        }

        @Override
        public void onNewConversationSuccess(final Conversation c) {
            // Reports the send duration, then swaps in the server's conversation directly, leaving
            // the draft, and reloads from the database under the new id.
            long afterTime = System.currentTimeMillis();
            HashMap<String, String> eventAttributes = new HashMap<String, String>();

            MXKit.getInstance().callBackCountDurationEvent(weakReference.get(), "mx_im_send", eventAttributes,
                    SystemDateUtils.msecDiffer(afterTime, weakReference.get().beforeTime));
            weakReference.get().mConversation = c;
            weakReference.get().isInitLoad = false;
            MXContext.getInstance().resetCurrentDraftConversationID();
            MXContext.getInstance().setCurrentConversationID(weakReference.get().mConversation.getConversation_id());
            weakReference.get().loadMessageList();
            MXContext.getInstance().saveConversationRefreshMark();

        }

        @Override
        public void onMessageSendFail(final MXError error) {
            // Error code 10001 with friend adding enabled becomes a local system message with a
            // verification link; other errors show their message unless silent. The list reloads
            // either way.
            weakReference.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // adding new friends is enabled and the friend needs to be verified again
                    if (MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(ConversationActivity.this)
                            && error.getErrorCode() == 10001) {
                        weakReference.get().createReVerificationFriendSystemMsg(error.getMessage());
                    } else {
                        if (error != null && error.getMessage() != null && !"".equals(error.getMessage())
                                && error.isSilent() == false) {
                            WBSysUtils.toast(weakReference.get(), error.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                    weakReference.get().loadMessageList();
                }
            });
        }

        @Override
        public void onMessageReplySuccess(Conversation c, ConversationMessage message) {

            // Reports the send duration and reloads; after a document browser upload the online
            // share also starts.
            long afterTime = System.currentTimeMillis();
            HashMap<String, String> eventAttributes = new HashMap<String, String>();
            MXKit.getInstance().callBackCountDurationEvent(weakReference.get(), "mx_im_send", eventAttributes,
                    SystemDateUtils.msecDiffer(afterTime, weakReference.get().beforeTime));
            weakReference.get().loadMessageList();

            MXContext.getInstance().saveConversationRefreshMark();

            if (isFromDocView) {
                this.handleDocViewMessage(message);
            }

        }

        private void handleDocViewMessage(final ConversationMessage message) {
            // Asks the server to start an online document for the uploaded file. Code 0 builds the
            // document URL from the server host and the returned uri, posts a mx_doc_view plugin
            // message titled with the user's and file's names, and opens the URL with
            // &type=speaker appended. isFromDocView is cleared on any success.
            service.startSendOnlineDoc(String.valueOf(message.getConversation_id()), String.valueOf(message
                    .getFile_id()), new WBViewCallBack(ConversationActivity.this) {

                @Override
                public void success(Object retValue) {
                    super.success(retValue);

                    isFromDocView = false;

                    JSONObject docViewDataObject = (JSONObject) retValue;

                    if (docViewDataObject.getIntValue("code") == 0) {
                        String docURL = MXKit.getInstance().getKitConfiguration().getServerHost()
                                + docViewDataObject.getString("uri");

                        DocShareMessage docShareMessage = new DocShareMessage();

                        UserAccount ua = MXCacheManager.getInstance().getCurrentUser();

                        String title = String.format(ConversationActivity.this.getString(R.string.mx_conversaitonmessage_docview), ua
                                        .getCurrentIdentity().getName(),
                                message.getUploadFiles().get(0).getFileName());

                        docShareMessage.setCreator_id(String.valueOf(currentUserID));
                        docShareMessage.setMessage_string(title);
                        docShareMessage.setDoc_URL(docURL);

                        ShareDocViewPlugin shareDocViewPlugin = (ShareDocViewPlugin) MXUIEngine.getInstance()
                                .getChatManager().getChatPlugin("mx_doc_view");
                        shareDocViewPlugin.setDocShareMessage(docShareMessage);

                        MXChatPluginMessageSenderImpl messageSender = new MXChatPluginMessageSenderImpl();

                        shareDocViewPlugin.createPluginMessage(ConversationActivity.this, messageSender);

                        docURL = docShareMessage.getDoc_URL() + "&type=speaker";

                        MXWebActivity.loadUrl(context, docURL);
                    }

                }

            });
        }

        @Override
        public void onFileProgressUpdate(final ConversationMessage message, UploadFileWrapper fileInfo) {
            // Upload progress goes straight to the adapter for the matching row.
            weakReference.get().adapter.updateUploadProgress(message, fileInfo);
        }

    }
}
