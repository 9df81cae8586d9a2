/*
 * Builds and sends chat messages and keeps the conversation list in step with them: plugin
 * messages, local screenshot notices and resends of a failed screenshot notice all go through
 * here. History sync calls itself again for each round the synchronizer reports, and after each
 * round it repairs each incoming conversation's last message. It also shows a popup for an image
 * added to the gallery within the last minute. List refreshes and notification callbacks pass
 * through two separate throttles. One instance is shared through getInstance, and its
 * currentUserID is read only by createScreenShotMessage.
 */
package com.welbefen.kit.ui.chat.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.App2AppBlankActivity;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.view.pop.ShotScreenPop;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationRecentImagePreviewActivity;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.im.assist.ConversationSynchronizer;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.utils.Throttle;
import com.welbefen.kit.utils.ThrottleTask;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;

public class ChatController {
  private static ChatController instance;
  private static Object lock = new Object();


  /**
   * Starts at -999 and takes the current identity's id in the constructor and in
   * fixCustomConversationUserId; only createScreenShotMessage reads it, while the plugin methods
   * use the id passed to them.
   */
  private int currentUserID = -999;

  /**
   * refreshChatList tasks go through messageThrottle and onChatNotify tasks through
   * notifyThrottle, so list refreshes and notifications are throttled independently of each other.
   */
  Throttle messageThrottle = new Throttle(1, 1 * 1000, 800, true);
  Throttle notifyThrottle = new Throttle(0, 0, 1 * 1000, true);



  private ConversationService conversationService;

  public ChatController() {
    conversationService = new ConversationService();
    if(MXCacheManager.getInstance().getCurrentUser()!=null && MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity()!=null){
      this.currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    }
  }

  /**
   * Creates the shared instance on first use; the constructor captures the identity that is
   * current at that moment, and currentUserID changes afterwards only through
   * fixCustomConversationUserId.
   */
  public static ChatController getInstance() {
    if (instance == null) {
      synchronized (lock) {
        instance = new ChatController();
      }
    }
    return instance;
  }

  public void sendPluginMessage(MXChatPluginMessge mxPluginMessage, Context act, Conversation conversation, int currentUserID,
      ConversationMessageSender.ConversationMessageSendedCallBack sendMessageCallbBack) {
    // The plugin message is serialized to JSON as the body text and then sent through the
    // text-message path of ConversationMessageSender, which reports the result to
    // sendMessageCallbBack.
    ConversationMessage message = createNewPluginMessage(mxPluginMessage.toJsonString(), conversation.getConversation_id(), currentUserID);
    ConversationMessageSender.getInstance().sendTextMessage(act, conversation, message, sendMessageCallbBack);
  }

  /**
   * The currentUserID argument is not used; the plugin message is handed to App2AppBlankActivity
   * as an extra with app2appType 104, so it must be storable in an Intent.
   */
  public void sendPluginMessage(MXChatPluginMessge mxPluginMessage, Context act, int  currentUserID) {
    Intent intent = new Intent(act, App2AppBlankActivity.class);
    intent.putExtra("app2appType", 104);
    intent.putExtra("CUSTOM_MESSAGE", mxPluginMessage);
    act.startActivity(intent);
  }

  public ConversationMessage createNewPluginMessage(String text, int conversationID, int currentUserID) {
    ConversationMessage message = new ConversationMessage();
    message.setMessage_type("plugin_message");
    message.setConversation_id(conversationID);
    message.setBody_text(text);
    message.setCurrent_user_id(currentUserID);
    message.setSender_id(currentUserID);
    message.setCreated_at(String.valueOf(System.currentTimeMillis()));
    // The message starts as MESSAGE_STATE_SENDING. Its id comes from the object's hash code until another
    // id is set.
    message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
    message.setMessage_id(message.hashCode());

    return message;
  }


  public Conversation getConversationByID(Context context, int conversationID, int currentUserId) {
    Conversation conversation=null;
    // Ids of 0 or below skip the database and return null, so callers must handle a null
    // conversation.
    if(conversationID>0){
      conversation = DBStoreHelper.getInstance(context).queryConversationByID(conversationID, currentUserId);
    }
    return conversation;
  }

  public void launchPluginByUrl(Context context, String urlString) {
    NativeOperation operation = new NativeOperation();
    operation.construct(urlString);
    UrlAppLaunchHelper.getInstance().launch(context, operation, null);
  }

  public boolean launchCustomSetting(Context context, String appID, int conversationID) {
    UserAccount account = MXCacheManager.getInstance().getCurrentUser();
    // Returns false when there is no logged-in identity or the app is not stored for that user;
    // otherwise AppCenterController decides the result.
    if (account != null && account.getCurrentIdentity() != null) {
      int currentUserID = account.getCurrentIdentity().getId();

      AppInfo appInfo = DBStoreHelper.getInstance(context).queryAppById(currentUserID, appID);
      if (appInfo == null) {
        return false;
      }
      return AppCenterController.getInstance().handleSettingLauncher(context, appInfo, conversationID);
    }
    return false;
  }

  public void updateConversationLastMessageByConversationID(Context context, int conversationID, int userID) {
    DBStoreHelper helper = DBStoreHelper.getInstance(context);
    ConversationMessage lastMessage = helper.queryLastMessageByConversation(conversationID, userID);
    // A conversation with no stored messages leaves its last message unchanged.
    if (lastMessage != null) {
      helper.updateConversationLastMessage(lastMessage, conversationID, userID);
    }
  }

  public void syncHistoryMessage(int since_seq_number,final int since_msg_id, final Context context, final WBViewCallBack wbViewCallBack,
      boolean isRefresh, final boolean isDirection) {
    final UserAccount currentUserInfo = MXCacheManager.getInstance().getCurrentUser();
    // Without a current user the sync is not started and the caller gets a failure with a message
    // set.
    if (currentUserInfo == null) {
      MXError mxError = new MXError();
      mxError.setMessage("当前用户不存在");
      wbViewCallBack.failure(mxError);
      return;
    }
    DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(context);
    // Missing sequence numbers for the account are passed along so the synchronizer can request
    // those gaps as well as the range after since_seq_number.
    List<Integer> missingSeqList = dbStoreHelper.queryMissingMessageSeqs(currentUserInfo.getAccount_id());
    ConversationSynchronizer.getInstance().startSync(context,since_msg_id, since_seq_number, missingSeqList, isRefresh, isDirection,
        new ConversationSynchronizer.ConversationSyncListener() {
          @Override
          public void onResult(boolean result, ConversationMessage conversationMessageFromRemote) {
            if (currentUserInfo == null || currentUserInfo.getCurrentIdentity() == null) {
              return;
            }
            HashSet<Conversation> allConversations = ConversationSynchronizer.getInstance().getAllIncomeConversations();

            for (Conversation conversation : allConversations) {
              if (conversation == null) {
                continue;
              }
              ConversationMessage dbLastMsg = DBStoreHelper.getInstance(context).queryLastMessageByConversation(
                  conversation.getConversation_id(), currentUserInfo.getCurrentIdentity().getId());
              // The stored conversation is rewritten only when its newest message in the database
              // differs from last_msg_id; for example, recorded 40 and newest 42 updates both the
              // database row and the in-memory conversation to 42.
              if (dbLastMsg != null && dbLastMsg.getMessage_id() != conversation.getLast_msg_id()) {
                DBStoreHelper.getInstance(context).updateConversationLastMessage(dbLastMsg, conversation.getConversation_id(),
                    currentUserInfo.getCurrentIdentity().getId());
                conversation.updateLastMessage(dbLastMsg);
              }
            }
            // The refresh runs through messageThrottle, so several quick sync rounds do not each
            // send a broadcast.
            ChatController.getInstance().refreshChatList(context);
            // The set is cleared only after reconciliation and the refresh request have used it.
            allConversations.clear();
            // A true result starts another round with isRefresh false. It resumes from the remote
            // message's seq and id, or from the seq and id saved in preferences when none came
            // back. A false result ends the chain with success(null).
            if (result) {
              if (conversationMessageFromRemote != null) {// 有新消息
                syncHistoryMessage(conversationMessageFromRemote.getSeq(), conversationMessageFromRemote.getMessage_id(), context,
                    wbViewCallBack, false, isDirection);
              } else {
                int lastSeq = MXPreferenceEngine.getInstance(context).getConversationLastMessageSeq(currentUserInfo.getAccount_id());
                int lastMessageId = MXPreferenceEngine.getInstance(context)
                    .getConversationLastMessageID(currentUserInfo.getAccount_id());
                syncHistoryMessage(lastSeq, lastMessageId, context, wbViewCallBack, false, isDirection);
              }

            } else {
              wbViewCallBack.success(null);
            }
          }

          @Override
          public void onFail() {
            wbViewCallBack.failure(null);
          }
        }, new WBViewCallBack(context) {
          @Override
          public void success(Object obj) {
            wbViewCallBack.success(obj);
            MXLog.log("mxpush", "[MXKit][syncConversationMessage success setFromLastSeenFinished true");
          }

          @Override
          public void failure(MXError error) {
            super.failure(error);
            MXLog.log("mxpush", "[MXKit][syncConversationMessage error code  is {} ", error.getErrorCode());
            MXLog.log("mxpush", "[MXKit][syncConversationMessage error msg is {} ", error.getMessage());
            wbViewCallBack.failure(error);

          }
        });
  }

  public void showRecentImagePopView(Context context, View anchorView) {
    // The popup appears only when the newest image was taken within the last minute and its path
    // differs from the one stored by the previous popup, so each image is offered once.
    String[] recentMsg = getRecentImage(context);

    if (recentMsg != null && recentMsg.length >= 2) {
      GalleryItem gi = new GalleryItem();
      gi.setSdcardPath(recentMsg[0]);
      gi.setLength(Long.parseLong(recentMsg[1]));
      if (recentMsg != null && !gi.getSdcardPath().equals(MXSharePreferenceEngine.getRecentImage(context))) {
        showRecentImagePop(context, anchorView, gi);
      }
    }
  }

  private String[] getRecentImage(Context context) {
    String[] result = null;
    String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.SIZE,
      MediaStore.Images.ImageColumns.DATA, };
    // Sorted by date added, newest first, so only the first row is examined.
    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "", null,
        MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
    if (cursor != null && cursor.getCount() > 0) {
      cursor.moveToFirst();
      String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
      Long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
      String size = String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE)));

      // DATE_TAKEN is in milliseconds; an image taken 45 seconds ago (45000) gives a result, one
      // taken 90 seconds ago (90000) gives null.
      if ((Long.valueOf(System.currentTimeMillis()) - dateTaken) <= 60000) {
        result = new String[] { path, size };
      }
    }
    // The cursor is closed whether or not a row was read.
    if (cursor != null) {
      cursor.close();
    }
    return result;
  }


  // 创建最近图片弹出层
  private void showRecentImagePop(final Context context, View showV, final GalleryItem gi) {
    View contentView = LayoutInflater.from(context).inflate(R.layout.mx_pop_screen_shot, null);
    ImageView iv = (ImageView) contentView.findViewById(R.id.iv_pic_screen);
    // 最近截屏的图片
    iv.setImageURI(Uri.fromFile(new File(gi.getSdcardPath())));

    // Width and height come from dimension resources; the content is measured unconstrained before
    // the popup is shown below the anchor at the configured offsets.
    final ShotScreenPop shotScreenPop = new ShotScreenPop(contentView,
        (int) context.getResources().getDimension(R.dimen.mx_available_imagepop_width), (int) context.getResources()
            .getDimension(R.dimen.mx_available_imagepop_height));
    contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
        View.MeasureSpec.UNSPECIFIED));
    int[] location = new int[2];
    showV.getLocationOnScreen(location);
    shotScreenPop.showAsDropDown(showV, (int) context.getResources().getDimension(R.dimen.mx_available_imagepop_xoffset),
        (int) context.getResources().getDimension(R.dimen.mx_available_imagepop_yoffset));
    shotScreenPop.update();
    // The path is saved as soon as the popup shows, before the user reacts, which suppresses a
    // second popup for the same image.
    MXSharePreferenceEngine.setRecentImage(context, gi.getSdcardPath());

    // 使用Handler delay关闭shotScreenPop
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

      @Override
      public void run() {
        // Runs 20 seconds after showing; the check avoids dismissing a popup the touch handler
        // already closed.
        if (shotScreenPop != null && shotScreenPop.isShowing()) {
          shotScreenPop.dismiss();
        }
      }
    }, 20000);
    // Any touch closes the popup and opens the preview with the gallery item, expecting a result
    // under IMG_SCREEN_SHOT; context must be an Activity for the cast to work. Returning false
    // leaves the event unconsumed.
    shotScreenPop.getContentView().setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            shotScreenPop.dismiss();
            Intent intent = new Intent(context, ConversationRecentImagePreviewActivity.class);
            intent.putExtra("recent_image", gi);
            ((Activity) context).startActivityForResult(intent, Constant.IMG_SCREEN_SHOT);
            return false;
          }
        });
  }

  // 发送截屏消息
  public void sendScreenShotMessage(Context activity, Conversation conversation, final ConversationMessage message,
      final WBViewCallBack viewCallBack) {
    UserAccount account = MXCacheManager.getInstance().getCurrentUser();
    // Requires a logged-in identity; nothing is sent for a null conversation, a draft, an OCU
    // conversation or a null message.
    int current_uid = account.getCurrentIdentity().getId();
    if (conversation != null) {
      if (!conversation.isDraft() && !conversation.isOCUConversation()) {
        // For users "12,34" and uid 34, ",12,34," contains ",34,", so sending proceeds; uid 3
        // looks for ",3," and fails unless the chat is not multi-user.
        String users = conversation.getInterlocutor_user_ids();
        // 判断用户是否存在于当前会话中，防止被踢后还可以发送截屏消息
        if ((users != null && ("," + users + ",").contains("," + current_uid + ",")) || !conversation.isMultiUser()) {// 单聊或多聊中用户存在
          if (message != null) {
            // The message was already stored locally by createScreenShotMessage; the secret-chat
            // flag of the conversation is passed through with it.
            conversationService.sendReplyMessage(false, conversation.isSecretChat(), true, message, viewCallBack);
          }
        }
      }
    }
  }

  public ConversationMessage createScreenShotMessage(Context context, Conversation conversation) {
    ConversationMessage message = new ConversationMessage();
    // The date pattern and the notice text both come from string resources, with the sender's name
    // and the formatted time filled into the notice.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_m_d_h_m));
    message.setBody_text(String.format(context.getResources().getString(R.string.mx_start_shotscreen), MXCacheManager.getInstance()
        .getCurrentUser().getCurrentIdentity().getName(), simpleDateFormat.format(System.currentTimeMillis())));
    message.setConversation_id(conversation.getConversation_id());
    message.setCurrent_user_id(currentUserID);
    message.setSender_id(currentUserID);
    message.setCreated_at(String.valueOf(System.currentTimeMillis()));
    message.setSystem("true");
    message.setMessage_type("system_message");
    message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
    message.setMessage_id(message.hashCode());
    DBStoreHelper helper = DBStoreHelper.getInstance(context);
    // The database row id is kept in id, separate from the hash-based message_id.
    int messageID = helper.insertLocalMessage(message);
    message.setId(messageID);
    // DESC-ordered conversations keep newest messages at the top of the cache, so the new notice
    // is added there; otherwise it is appended.
    if ("DESC".equalsIgnoreCase(conversation.getMessage_order())) {
      ConversationMessageCache.getInstance().addConversationMessageToTop(message);
    } else {
      ConversationMessageCache.getInstance().addConversationMessage(message);
    }
    // The notice becomes the conversation's last message, the state is updated, and the refresh
    // mark tells the conversation list to reload.
    helper.updateConversationLastMessage(message, conversation.getConversation_id(), currentUserID);
    updateCurrentConversationState(helper, conversation);
    MXContext.getInstance().saveConversationRefreshMark();
    return message;
  }



  // 会话状态为2时改为3并写入数据库
  public void updateCurrentConversationState(DBStoreHelper helper, Conversation conversation) {
    if (conversation.getState() == 2) {
      conversation.setState(3);
      helper.updateConversationState(conversation);
    }
  }

  public void checkAndReSendFailScreenShotMessage(Context context) {
    String msgInfo = MXSharePreferenceEngine.getFailScreenShotMsg(context);
    if (msgInfo != null) {
      // The stored value is read as "conversationId&messageId", for example "15&88" gives
      // conversation 15 and message id "88"; a non-numeric first part makes Integer.valueOf throw.
      String[] conversationAndId = msgInfo.split("&");
      int conversationId = Integer.valueOf(conversationAndId[0]);
      String messageId = conversationAndId[1];
      int userId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
      DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(context);
      Conversation con = dbStoreHelper.queryConversationByID(conversationId, userId);
      ConversationMessage conversationShotMessage = dbStoreHelper.queryMessageByID(messageId, userId);
      // The stored entry is cleared only on success, so after a failed resend it remains and the
      // next call tries again.
      ChatController.getInstance().sendScreenShotMessage(context, con, conversationShotMessage, new WBViewCallBack(context) {
        @Override
        public void success(Object obj) {
          super.success(obj);
          MXSharePreferenceEngine.setFailScreenShotMsg(this.context, null);
          MXContext.getInstance().saveConversationRefreshMark();// 告诉会话列表，有新消息进来了
        }
      });
    }
  }

  // 删除包含指定用户的会话
  public void deleteAppointConversation(Context context, int personId) {
    int conversationOwnerId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    // Every conversation of the current owner that contains personId is deleted, then the refresh
    // mark is set once for all of them.
    List<Conversation> conversations = DBStoreHelper.getInstance(context).queryContainUserConversation(conversationOwnerId,
        personId);
    for (Conversation conversation : conversations) {
      DBStoreHelper.getInstance(context).deleteConversation(conversation);
    }
    MXContext.getInstance().saveConversationRefreshMark();
  }

  public void refreshChatList(final Context context) {
    ThrottleTask runTask = new ThrottleTask("message", context) {
      @Override
      public void run() {
        try {
          // When a conversation is open (its id differs from -999), its unread count is set to 0
          // before the list is told to refresh.
          int currentConversationId = MXContext.getInstance().getCurrentConversationID();
          if (currentConversationId != -999) {
            UserAccount currentAccount = MXCacheManager.getInstance().getCurrentUser();
            if (currentAccount == null || currentAccount.getCurrentIdentity() == null) {
              return;
            }
            int currentUserId = currentAccount.getCurrentIdentity().getId();
            Conversation conversation = DBStoreHelper.getInstance(context).queryConversationByID(currentConversationId,
                currentUserId);
            if (conversation != null) {
              DBStoreHelper.getInstance(context).updateConversationUnread(conversation, 0);
            }
          }
          Intent intent = new Intent("com.welbefen.action.conversationList.refresh");
          // Sent with the app signature permission, so only receivers holding that permission get
          // the refresh.
          getContext().sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    };
    messageThrottle.execute(runTask);
  }


  public void onChatNotify(final Context context, final ChatMessage notifyMessage, final boolean conversationIsExist) {
    // Runs through notifyThrottle and calls the app's notification listener, if one is registered,
    // on the throttle's schedule.
    NotifyThrottleTask task = new NotifyThrottleTask("notify", context) {
      @Override
      public void run() {
        try {
          MXKit.MXChatNotificationListener listener = MXKit.getInstance().getChatNotifyListener();
          if (listener != null) {
            listener.onChatNotify(getContext(), getNotifyMessage(), isConversationIsExist());
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };

    // The message and existence flag are set on the task before execute, so they are in place when
    // run reads them.
    task.setNotifyMessage(notifyMessage);
    task.setConversationIsExist(conversationIsExist);
    notifyThrottle.execute(task);

  }

  public void fixCustomConversationUserId(Context context) {
    // Nothing happens without a current identity; otherwise currentUserID is refreshed and the
    // database's custom conversations are given the same id.
    if(MXCacheManager.getInstance().getCurrentUser()!=null && MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity()!=null){
      this.currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
      DBStoreHelper.getInstance(context).fixCustomConversationUserId(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
    }

  }


}
