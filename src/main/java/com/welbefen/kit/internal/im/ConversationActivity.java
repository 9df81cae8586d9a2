package com.welbefen.kit.internal.im;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.common.view.WrapContentHeightViewPager;
import com.welbefen.kit.internal.common.view.pop.ConversationFileClickPopMenu;
import com.welbefen.kit.internal.common.view.pop.ConversationPopMenu;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.ConversationMessageAdapter;
import com.welbefen.kit.internal.im.adapter.ConversationSmileyAdapter;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.im.assist.ConversationMessageVoiceHelper;
import com.welbefen.kit.internal.im.assist.ConversationSynchronizer;
import com.welbefen.kit.internal.im.util.ScreenShotListenManager;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.OcuMenuView;
import com.welbefen.kit.utils.logutils.MXLog;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 
 * @Description 会话界面.
 */
public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

	/**
	 * Marks the second-to-last loaded message as read on the server, once per message id.
	 */
	private class SyncReadMarkTask extends TimerTask {
		/**
		 * Runs on syncReadMarkTimer's thread, not the UI thread, so it reads messages while other
		 * code may change it.
		 */
		@Override
		public void run() {
			if (messages != null && !messages.isEmpty()) {
				// Uses the second-to-last message, so fewer than two loaded messages means nothing
				// is marked. With 5 messages, index 3 is used.
				int index = messages.size() - 2;
				if (index >= 0) {
					final ConversationMessage message = messages.get(index);
					// Only messages with a positive server id and send state 0 are marked; other
					// messages are skipped.
					if (message != null && message.getMessage_id() > 0 && message.getMessageSendState() == 0) {
						final int messageID = message.getMessage_id();
						// syncLastMessageID makes repeated timer runs skip a message id that was
						// already marked.
						if (syncLastMessageID != messageID) {
							service.markReadedMessage(messageID, new WBViewCallBack(ConversationActivity.this) {
								@Override
								public void success(Object obj) {
									ConversationSynchronizer.getInstance().markReadedMessage(message.getConversation_id());
									// Set only in success, so a failed call is tried again on the
									// next timer run.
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
	 * Intent extra key that holds the Conversation this screen opens.
	 */
	public static final String CONVERSATION_KEY = "conversation_object";
	public static final String CONVERSATION_UNREAD_MESSAGE_COUNT = "conversation_unread";
	public static final String CONVERSATION_BACK_POLICY = "conversation_back";
	/**
	 * Extra key on the refresh broadcast; true makes the receiver clear isInitLoad before
	 * reloading.
	 */
	public static final String ACTION_REFRESH_MESSAGE_FORCE = "com.welbefen.action.message.refresh.force";
	private static final String NATIVE_DOWNLOAD_FILE = "downloadFile://";
	private static final int PAGESIZE = 10;
	private static final int[] res = { R.drawable.mx_amp1, R.drawable.mx_amp2, R.drawable.mx_amp3, R.drawable.mx_amp4, R.drawable.mx_amp5, R.drawable.mx_amp6, R.drawable.mx_amp7 };
	private static final int REQUEST_AT_PEOPLE = 9991;
	private static final int REQUEST_CONVERSATION_SETTING = 9992;
	private static final int REQUEST_CONVERSATION_VIP_MESSAGE = 9993;
	private static final int REQUEST_CONTACTS_FOR_CARD = 9994;
	private static final int REQUEST_AMAP_LOCATION = 9995;
	private static int ShowFootFliper = -1;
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
	private long beforeTime;
	private Timer time;
	private LinearLayout unread_message_btn;
	private OcuMenuView ocuMenuView;
	private Button mRecordButton = null;
	private ImageView volumeImageView = null;
	private String tempRecordFilePath = null;
	private Handler volumeDialogHandler = null;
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
	private FrameLayout message_bottom_panel = null;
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
	private ImageButton modeSwitchButton = null;
	private ImageButton attachementButton = null;
	private boolean attachementButtonState = false;
	private String textContentDraftText = null;
	private ImageButton smileButton = null;
	/**
	 * Header callbacks; showSettingView uses chattingPeoples, so it must be filled before the
	 * header is tapped.
	 */
	private com.welbefen.kit.ui.chat.ChatController mChatHeaderController = new com.welbefen.kit.ui.chat.ChatController() {
		@Override
		public void showSettingView() {
			// Official-account chats open the public contact page of the first chatting person;
			// this relies on chattingPeoples holding at least one entry.
			if (mConversation.isOCUConversation()) {
				Intent intent = new Intent(ConversationActivity.this, ContactDetailPublicActivity.class);
				intent.putExtra("person_id", chattingPeoples.get(0).getPerson_id());
				startActivity(intent);
			} else {
				Intent intent = new Intent(ConversationActivity.this, ConversationSettingActivity.class);
				intent.putExtra("setting_org_peoples", (Serializable) chattingPeoples);
				intent.putExtra("setting_vip_peoples", (Serializable) vipPeoples);
				intent.putExtra("setting_org_conversation", mConversation);
				// The result comes back with REQUEST_CONVERSATION_SETTING.
				startActivityForResult(intent, REQUEST_CONVERSATION_SETTING);
			}
		}

		@Override
		public void setHeaderView(View headerView) {
			// A null header view is ignored and the current header stays in place.
			if (headerView != null) {
				// Clears the container first so only one custom header is ever shown.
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
	private boolean smileButtonState = false;
	private int smileFlag = 0x0001;
	protected ImageButton personDetailButton = null;
	protected ImageButton personMultiDetailButton = null;
	private ImageButton personOcuDetailButton = null;
	private LinearLayout textPanel = null;
	private ConversationEditText textContent = null;
	private Button textSendButton = null;
	private ConversationListView list = null;
	private GestureDetector mGestureDetector = null;
	private ConversationMessageVoiceHelper helper = null;
	private boolean switchModeToVoice = true;
	private boolean ocuSwitchToInput = true;
	private int currentUserID = -999;
	private ConversationService service = null;
	private final Object mLock = new Object();
	private List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
	private List<ConversationMessage> adapterData = new ArrayList<ConversationMessage>();
	private List<ContactPeople> chattingPeoples = null;
	private List<ContactPeople> vipPeoples = new ArrayList<ContactPeople>();
	private ConversationOCUOwner cOcuOwner = null;
	private ConversationOcuInfo cOcuInfo = null;
	private ConversationMessageAdapter adapter;
	private boolean isRecording = false;
	private boolean isResumeByResult = false;
	private LinearLayout message_smiley_panel = null;
	private ViewPager smiley_panel_flipper = null;
	private LinearLayout smiley_panel_dot = null;
	private int currentSmileyPage = 0;
	private List<View> pageViews = new ArrayList<View>();
	private List<ConversationSmileyAdapter> smileyAdapters = null;
	private List<ImageView> pointViews = null;
	private boolean isInitLoad = false;
	private boolean isInitScroll = true;
	private boolean isNeedContinueLoad = true;
	private boolean isGraphConversation = false;
	private Animation mSlideTopDownAnimation;
	private Animation mSlideTopUpAnimation;
	private boolean isGraphVisable;
	private float mMotionY = -1;
	private boolean isIncludeMultiConversation = false;
	private ScreenShotListenManager screenShotListenManager;
	private ConversationMessageSender.ConversationMessageFileUploadCallBack sendMessageCallbBack = null;
	private ChatManager.ChatStatesChangeListener mStatesChangeListener = null;
	private boolean isNeedBackToRoot = false;
	private Timer syncReadMarkTimer = null;
	private int syncLastMessageID = -1;
	private SyncReadMarkTask timeTask = null;
	private boolean isReverseOrder = false;
	private LinearLayout vip_message_btn = null;
	private List<String> mVipList = new ArrayList<String>();
	private int initUnReadMessageCount = 0;
	private int unReadMessageCount = 0;
	private boolean needConversationIDReset = false;
	private boolean isMultiChoice = false;
	private BroadcastReceiver mReceiver;
	private ViewStub mutiChoiceModeLayout;
	private PermissionRequest permissionRequest;
	private Dialog recordIndicator;
	private int unReadFirstMsgID = -9999;
	private int searchResultPosition = -1;
	private boolean isFromDocView;
	private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Resets the record button's look when the recording dialog closes, whether the
			// recording was sent or cancelled.
			mRecordButton.setBackgroundResource(R.drawable.mx_btn_chat_bar_press_to_talk);
			mRecordButton.setText(R.string.mx_conversation_record_btn_normal);
		}
	};

	/**
	 * Any open ConversationActivity picks this up through the receiver registered in onCreate.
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
		// Keeps the keyboard hidden on entry and resizes the window so the input bar stays above
		// the keyboard when it opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Starts in normal mode; the proximity sensor may later change the audio route during
		// voice playback.
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = mKeyguardManager.newKeyguardLock(getClass().getName());
		mProximiny = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		unread_message_btn = (LinearLayout) findViewById(R.id.unread_message_btn);
		conversationMessageHandler = new ConversationMessageHandler();
		service = new ConversationService();
		// Intent data is read first. handleSaveData runs after it, so any field it sets replaces
		// the value taken from the intent.
		handleIntentData();
		if (savedInstanceState != null) {
			MXLog.log("mxdebug", "[ConversationActivity][onCreate]savedInstanceState is not null !!");
			handleSaveData(savedInstanceState);
		}
		// The adapter is built before the null check, so it exists even when onCreate returns
		// early.
		adapter = new ConversationMessageAdapter(this, adapterData);
		adapter.setHandler(conversationMessageHandler);
		// Without a conversation, the rest of setup is skipped: no list adapter, listeners,
		// receiver or screenshot listening.
		if (mConversation == null) {
			MXLog.log("mxdebug", "[ConversationActivity][onCreate]mConversation is null!!");
			return;
		}
		adapter.setMultiUser(mConversation.isMultiUser());
		adapter.setOCUConversation(mConversation.getOcu_id() > 0);
		// In a single chat, interlocutor ids must be one integer. If parsing fails, the exception
		// is only printed and the direct user id is not set.
		if (!mConversation.isMultiUser()) {
			try {
				adapter.setDirect_to_user_id(Integer.parseInt(mConversation.getInterlocutor_user_ids()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		permissionRequest = new PermissionRequest(this);
		// list is null until one of these calls sets it, so they must run before list.setAdapter.
		initData();
		initView();
		chatMessageController = ChatController.getInstance();
		dlManager = DownloaderManager.getInstance(this);
		callbackAdapterInit();
		list.setAdapter(adapter);
		list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only graph conversations react to swipes. A move of more than 20 px downward
				// hides the graph view, and upward shows it.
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
						// -1 marks that no press is being tracked.
						mMotionY = -1;
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					default:
						break;
					}
				}
				// Runs on every touch, graph conversation or not, so touching the list always
				// restores the footer.
				restoreFootView();
				if (mGestureDetector != null) {
					// The list handles the touch itself unless the gesture detector consumes it.
					return mGestureDetector.onTouchEvent(event);
				}
				return false;
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// isInitScroll is cleared at the first scroll state change and never set again
				// here.
				if (isInitScroll) {
					isInitScroll = false;
				}
				// In reverse order, older messages are loaded when the list stops at its last row.
				// Otherwise they load when it stops at the first row. Both need
				// isNeedContinueLoad.
				if (isReverseOrder) {
					int position = list.getFirstVisiblePosition();
					// The unread button hides once the first visible position plus
					// unReadMessageCount is 0 or less. At position 0 with a count of 0, the sum is
					// 0, so it hides.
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

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welbefen.action.message.refresh");
		filter.addAction("call_ring_off");
		filter.addAction("com.welbefen.action.conversation.update");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The action is never null here because the filter only admits the three actions
				// added above.
				if (intent.getAction().equals("com.welbefen.action.message.refresh")) {
					MXLog.i("MessageReadMarker", "[ConversationActivity]refresh!");
					boolean force = intent.getBooleanExtra(ACTION_REFRESH_MESSAGE_FORCE, false);
					if (force) {
						// A forced refresh clears isInitLoad, so loadMessageList treats this as a
						// first load.
						isInitLoad = false;
					}
					loadMessageList();
				} else if (intent.getAction().equals("com.welbefen.action.conversation.update")) {
					// Only non-null conversations from the broadcast are applied.
					Conversation updatedConversation = (Conversation) intent.getSerializableExtra("updatedConversation");
					if (updatedConversation != null) {
						refreshConversation(updatedConversation);
					}
				}
			}
		};
		// Only senders holding the app signature permission can deliver these broadcasts.
		registerReceiver(mReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null);
		// Clears this conversation's cached messages each time the screen opens.
		ConversationMessageCache.getInstance().clearConversationMessages(mConversation.getConversation_id());
		// The file-upload callback is created after the receiver is registered and before
		// screenshot listening starts.
		sendMessageCallbBack = new MyConversationMessageFileUploadCallBack(this);

		startScreenShotListen(this);
		handleShareDoc();
	}
}
