/*
 * Lists the user's recent non-secret conversations and sends pending content to the one the user
 * picks. A pick can come from the list, from the search screen, or from a contact picker; the
 * contact picker's result resolves to an existing conversation, a new local draft conversation, or
 * a multi-user conversation the server creates. Intent extras, plus content held in MXContext, set
 * shareContentType, and that value selects a branch in sendReplyMessage. Each branch writes its
 * messages to the local database before handing them to ConversationMessageSender.
 * MyConversationMessageSendedCallBack reports the results and counts successes until the share
 * ends. isSendingShare and mProgressDialog are shared state that block a second send and the back
 * key while work is pending.
 */
package com.welbefen.kit.internal.im;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.parser.ConversationParser;
import com.welbefen.kit.internal.common.util.CommonUtils;
import com.welbefen.kit.internal.common.util.FileUtils;
import com.welbefen.kit.internal.common.util.JsonUtils;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.adapter.GroupContactAdapter;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.PanService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.upload.UploadFileWrapper;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.ChatService;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a conversation to share or forward content to.
 */
public class ConversationSelecterActivity extends BaseActivity {

  /**
   * The list has a header view at position 0, so a list position p maps to conversationList index
   * p - 1.
   */
  private ListView list = null;
  private GroupContactAdapter adapter;
  private TextView system_titleName = null;
  private ImageButton leftButton = null;
  private ImageButton searchButton = null;
  /**
   * Backs the adapter and is refilled from the database by loadConversationList on every onResume;
   * secret chats are never added.
   */
  private List<Conversation> conversationList = new ArrayList<Conversation>();
  /**
   * Stays -999 until onCreate reads the current identity. It is used as the owner id when local
   * message rows are written and last-message fields are updated.
   */
  private int currentUserID = -999;

  private ShareLink link = null;
  /**
   * Filled only when the activity is not opened from the document view; it is null unless the
   * intent carries "forward_messages". Its size is the number of successes the forward callbacks
   * wait for, and the confirm dialog shows it to the user.
   */
  private List<ConversationMessage> forwardMessageList = null; //转发消息的list
  /**
   * Set by sendReplyMessage and cleared by completion, failure, cancel or skip paths. While it is
   * true, handleShareContent ignores new picks and handleBackKey does not finish the activity.
   */
  private boolean isSendingShare = false;
  /**
   * The same instance is also registered in onCreate as the sender's upload callback, and
   * handleSendFile registers it again, so attachment uploads report to it too.
   */
  private ConversationMessageSender.ConversationMessageSendedCallBack shareMessageCallbBack = null;
  /**
   * Stays -1 in document-view mode because getIntentData reads it only in the other mode;
   * otherwise it defaults to 0 when the extra is missing.
   */
  private int shareContentType = -1;  //分享的数据类型
  /**
   * The number of messages a share sends; the default callback branches compare it with
   * shareMessageSum to decide when the share is complete.
   */
  private int shareMessageCount = 0;
  /**
   * Counts successful sends for the share types that no named callback branch handles; it restarts
   * at 0 with each sendReplyMessage branch.
   */
  private int shareMessageSum = 0;
  /**
   * The initializer is overwritten in getIntentData, outside document-view mode, with the intent
   * extra, whose default is false.
   */
  private boolean isNeedShareConfirm = true;
  private MXChatPluginMessge pluginMessge;
  /**
   * Text for the "return to app" button in confirmSharedMessageDialog; null is turned into ""
   * before use.
   */
  private String appName;

  private static final int SEARCH_REQUEST_CODE = 10001;
  private View listHeader = null;
  private TextView createConversation = null;
  /**
   * -999 means no chat is open. handleSendMessage pushes a forwarded message into the message
   * cache only when the target matches this id.
   */
  private int currentConversationID = -999;
  /**
   * Read in getIntentData and read again from the same intent in sendReplyMessage.
   */
  private boolean isMutiChoice = false;
  private ProgressDialog mProgressDialog = null;
  /**
   * Counts forwarded messages the server has accepted. Success is declared when it equals
   * forwardMessageList's size; the onNewConversationSuccess path resets it to 0 afterwards.
   */
  private int sucessForwardNum = 0;
  /**
   * Carries a server-created multi-user conversation from the network callback to
   * handleShareContent or panForwardToChat.
   */
  private Handler mHander = null;
  /**
   * The message code mHander checks; no other code is posted to that handler.
   */
  private int CREATE_MUTICONVERSATION = 0x123;

  /**
   * When true, picking a conversation opens ConversationActivity with filePickerParcelObject
   * instead of sending anything from this screen.
   */
  private Boolean isFromDocView = false;
  private FilePickerParcelObject filePickerParcelObject;

  public static final String PAN_FORWARD = "pan_forward";
  /**
   * In pan-forward mode every pick goes to panForwardToChat, which sends the file panFileId via
   * PanService; panFileId is -1 when the intent has no "file_id".
   */
  private boolean isPanForward = false;
  private long panFileId = -1;

  /**
   * Intent data has to be read before the title is chosen, because the title depends on
   * shareContentType. The handler and the sender callback are set up here, before any pick or
   * result can use them.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mx_select_conversation);
    // Takes the current identity from the cache; a logged-in user is assumed.
    currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    currentConversationID = MXContext.getInstance().getCurrentConversationID();
    getIntentData();
    // Created with no Looper argument, so the handler is bound to the thread running onCreate, the
    // main thread. Network results are therefore handled on the UI thread.
    mHander = new Handler() {
      @Override public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == CREATE_MUTICONVERSATION) {
          Conversation conversation = (Conversation) msg.obj;
          if (isPanForward) {
            panForwardToChat(conversation, false);
          } else {
            handleShareContent(conversation);
          }
        }
      }
    };
    // The title shows "forward" for message forwarding and "share" for link graphs; every other
    // type, including document-view mode where the type stays -1, gets the choose-conversation
    // text.
    system_titleName = (TextView) findViewById(R.id.title_name);

    /**
     * 转发界面头部标题文字更改
     */
    if (shareContentType == Constant.SYSTEM_APP2APP_TYPE_MESSAGE_FORWARD) {
      system_titleName.setText(R.string.mx_forward);
    } else if (shareContentType == Constant.SYSTEM_APP2APP_TYPE_SHARE_GRAPH) {
      system_titleName.setText(R.string.mx_share);
    } else {
      system_titleName.setText(R.string.mx_red_packet_choose_conversation);
    }
    leftButton = (ImageButton) findViewById(R.id.title_left_button);
    leftButton.setVisibility(View.VISIBLE);
    // The title's back button goes through the same handleBackKey rule as the hardware key, so it
    // does nothing while a share is sending.
    leftButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        handleBackKey();
      }
    });
    searchButton = (ImageButton) findViewById(R.id.mx_search_btn);
    searchButton.setVisibility(View.VISIBLE);
    // The search screen returns its choice as "search_result" under SEARCH_REQUEST_CODE, which
    // onActivityResult handles.
    searchButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(ConversationSelecterActivity.this, ConversationSelecterSearchActivity.class);
        startActivityForResult(intent, SEARCH_REQUEST_CODE);
      }
    });
    list = (ListView) findViewById(R.id.list);

    // The header is added before setAdapter so that the ListView wraps the adapter and shows the
    // header as row 0.
    listHeader = LayoutInflater.from(this).inflate(R.layout.mx_select_conversation_header, null);
    createConversation = (TextView) listHeader.findViewById(R.id.more_contact);
    adapter = new GroupContactAdapter(this, conversationList);
    list.addHeaderView(listHeader);
    list.setAdapter(adapter);
    createConversation.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Opens the contact picker in multi-choice mode with whole departments selectable, child
        // departments included and IM permission checked. The result arrives in onActivityResult
        // under REQUEST_SELECT_USER_FOR_NATIVE.
        ContactsParams mContactsParams =
            new ContactsParams.Builder().setMode(ContactsParams.CONTACT_MULTI_COHICE_MODE).setDeptSelectAble(true)
                .setJudgeImPermission(true).setSelectDeptContainChild(true).build(ConversationSelecterActivity.this);
        ContactIntentAdapter.getInstance()
            .startContactActivityForResult(ConversationSelecterActivity.this, mContactsParams, Constant.REQUEST_SELECT_USER_FOR_NATIVE);
      }
    });
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Row 0 is the "more contacts" header, which has its own click listener.
        if (position == 0) {
          return;
        }

        Conversation conversation = conversationList.get(position - 1);
        if (isPanForward) {
          panForwardToChat(conversation, false);
        } else {
          handleShareContent(conversation);
        }
      }
    });

    // The callback holds the activity through a weak reference. It is registered as the sender's
    // upload callback so that image and file uploads report their results here.
    shareMessageCallbBack = new MyConversationMessageSendedCallBack(this);
    com.welbefen.kit.internal.im.assist.ConversationMessageSender.getInstance().setUploadCallBack(
        (ConversationMessageSender.ConversationMessageFileUploadCallBack) shareMessageCallbBack);
  }

  /**
   * Reads one of two launch modes. Document-view mode needs only the picked file object. The other
   * mode reads the forward list, share link, plugin message, content type, confirm flag and source
   * app name. Both modes read the pan-forward flag and file id.
   */
  private void getIntentData() {
    Intent intent = getIntent();
    isFromDocView = intent.getBooleanExtra("from_docview", false);
    if (!isFromDocView) {
      isMutiChoice = intent.getBooleanExtra("ismultichoice", false);
      // "forward_messages" is present only when messages are being forwarded; in every other case
      // forwardMessageList stays null.
      forwardMessageList = (ArrayList<ConversationMessage>) getIntent().getExtras().getSerializable("forward_messages");
      link = (ShareLink) getIntent().getSerializableExtra("MXKIT_WEB_SHARE_GRAPH");
      pluginMessge = (MXChatPluginMessge) getIntent().getSerializableExtra("MXKIT_PLUGIN_MESSAGE");
      shareContentType = getIntent().getIntExtra("app2app_data_type", 0);
      isNeedShareConfirm = getIntent().getBooleanExtra("is_need_share_confirm", false);
      appName = getIntent().getStringExtra("com.welbefen.intent.share.APP_NAME");
    } else {
      filePickerParcelObject = (FilePickerParcelObject) getIntent().getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
    }
    // Read in both modes, so pan-forward mode can be combined with either branch above.
    isPanForward = intent.getBooleanExtra(PAN_FORWARD, false);
    panFileId = intent.getLongExtra("file_id", -1);
  }

  /**
   * The single entry point for non-pan picks. A null conversation does nothing. Otherwise a
   * progress dialog is shown and the content is either sent now or, in document-view mode, handed
   * to ConversationActivity.
   */
  private void handleShareContent(final Conversation conversation) {
    // A second pick during a send is ignored, so the same content is not sent twice.
    if (isSendingShare) {
      return;
    }
    if (conversation != null) {
      mProgressDialog =
          ProgressDialog.show(ConversationSelecterActivity.this, getResources().getString(R.string.mx_warning_dialog_title),
              getResources().getString(R.string.mx_dialog_sending), true);
      if (isFromDocView) {
        // After a 500 ms delay the dialog is dismissed, the chat is opened with the file object
        // and "from_docview", and this screen finishes.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override public void run() {
            mProgressDialog.dismiss();
            Intent intent = new Intent(ConversationSelecterActivity.this, ConversationActivity.class);
            intent.putExtra("conversation_object", conversation);
            intent.putExtra(FilePickerParcelObject.class.getCanonicalName(), filePickerParcelObject);
            intent.putExtra("from_docview", true);
            ConversationSelecterActivity.this.startActivity(intent);
            ConversationSelecterActivity.this.finish();
          }
        }, 500);
      } else {
        sendReplyMessage(conversation);
      }
    }
  }

  /**
   * Inserts the message as a local row, stores the new row id on the message, and makes the
   * message the conversation's last message for the current user. A conversation in state 2 is
   * moved to state 3 and saved.
   */
  private void handleLocalMessage(ConversationMessage forwardMessage, Conversation conversation) {
    DBStoreHelper store = DBStoreHelper.getInstance(this);
    int messageID = store.insertLocalMessage(forwardMessage);
    forwardMessage.setId(messageID);

    store.updateConversationLastMessage(forwardMessage, conversation.getConversation_id(), currentUserID);
    if (conversation.getState() == 2) {
      conversation.setState(3);
      store.updateConversationState(conversation);
    }
  }

  /**
   * Runs one branch per content type. Most branches store each message locally through
   * handleSendMessage or handleSendFile before ConversationMessageSender sends it.
   * shareMessageCount and shareMessageSum are reset here for the callbacks that count completions.
   */
  private void sendReplyMessage(Conversation newConversation) {
    isSendingShare = true;
    Intent intent = getIntent();
    // Re-reads the multi-choice flag from the launching intent, so the message-forward case asks
    // for confirmation only when the intent requested it.
    isMutiChoice = intent.getBooleanExtra("ismultichoice", false);
    switch (shareContentType) {
      // Plain text from another app is wrapped in a share-link card and sent as a graph message,
      // counted as one message.
      case Constant.SYSTEM_APP2APP_TYPE_SHARE_TEXT: {
        String textContent = (String) MXContext.getInstance().getHoldedShareContent();
        shareMessageCount = 1;
        shareMessageSum = 0;
        ConversationMessage forwardMessage = handleSharedTextFromOuterApp(textContent);
        handleSendMessage(forwardMessage, newConversation);
        com.welbefen.kit.internal.im.assist.ConversationMessageSender.getInstance().sendGraphMessage(this, newConversation, forwardMessage, shareMessageCallbBack);
        break;
      }
      // The held content is one Uri; if it cannot be resolved, sendShareImageContent itself clears
      // the sending state.
      case Constant.SYSTEM_APP2APP_TYPE_SHARE_SINGLE_IMAGE: {
        Uri imageUri = (Uri) MXContext.getInstance().getHoldedShareContent();
        shareMessageCount = 1;
        shareMessageSum = 0;
        sendShareImageContent(imageUri, newConversation);
        break;
      }
      // Expects one callback per image; for example, three URIs set shareMessageCount to 3, and
      // the share completes when shareMessageSum reaches 3.
      case Constant.SYSTEM_APP2APP_TYPE_SHARE_MULTI_IMAGE: {
        List<Uri> uris = (List<Uri>) MXContext.getInstance().getHoldedShareContent();
        shareMessageCount = uris.size();
        shareMessageSum = 0;
        for (int i = 0; i < uris.size(); i++) {
          sendShareImageContent(uris.get(i), newConversation);
        }
        break;
      }
      case Constant.SYSTEM_APP2APP_TYPE_SHARE_MULTI_FILE: {
        List<Uri> uris = (List<Uri>) MXContext.getInstance().getHoldedShareContent();
        shareMessageCount = uris.size();
        shareMessageSum = 0;
        for (Uri fileUri : uris) {
          if (fileUri.toString().startsWith("file://")) {
            String sharedPath = Uri.decode(fileUri.toString().replaceAll("file://", ""));
            // Files under the app's own data directory are never sent, so a share request cannot
            // make the app upload its private files. Skipped files are not counted in
            // shareMessageCount.
            if (!isInAppDataDir(sharedPath)) {
              handleSendFile(newConversation, sharedPath);
            } else {
              shareMessageCount--;
            }
          } else {
            shareMessageCount--;
          }
        }
        // When every URI was skipped, no callback will arrive, so the sending state and dialog are
        // cleared here.
        if (shareMessageCount == 0) {
          isSendingShare = false;
          if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
          }
        }
        break;
      }
      // The held content here is already an absolute path string, not a Uri, and no data-directory
      // check is made on this branch.
      case Constant.SYSTEM_APP2APP_TYPE_SHARE_FILE: {
        String file = (String) MXContext.getInstance().getHoldedShareContent();
        shareMessageCount = 1;
        shareMessageSum = 0;
        handleSendFile(newConversation, file);
        break;
      }
      // The link comes from the "MXKIT_WEB_SHARE_GRAPH" extra; convertShareGraphJson must run
      // after setShareLink so that the JSON body reflects the link.
      case Constant.SYSTEM_APP2APP_TYPE_SHARE_GRAPH: {
        ConversationMessage forwardMessage = new ConversationMessage();
        forwardMessage.setShareLink(link);
        forwardMessage.convertShareGraphJson();
        forwardMessage.setMessage_type("share_link");
        handleSendMessage(forwardMessage, newConversation);
        com.welbefen.kit.internal.im.assist.ConversationMessageSender.getInstance().sendGraphMessage(this, newConversation, forwardMessage, shareMessageCallbBack);
        break;
      }
      // With multi-choice the user confirms the count first; a single forward is sent at once.
      case Constant.SYSTEM_APP2APP_TYPE_MESSAGE_FORWARD: {
        if (isMutiChoice) {
          //显示确认dialog
          comfirmForwardDialog(newConversation);
        } else {
          startForwardMessagesAction(newConversation);
        }
        break;
      }
      // ChatController builds the plugin message from the plugin's JSON. This branch does not call
      // handleSendMessage, and the message goes out as a text message.
      case Constant.SYSTEM_APP2APP_TYPE_PLUGIN_MESSAGE: {
        ConversationMessage sendMessage = null;
        ChatController controller = ChatController.getInstance();
        String content = pluginMessge.toJsonString();
        sendMessage = controller.createNewPluginMessage(content, newConversation.getConversation_id(), currentUserID);
        //发给服务端
        com.welbefen.kit.internal.im.assist.ConversationMessageSender.getInstance()
            .sendTextMessage(this, newConversation, sendMessage, shareMessageCallbBack);
        break;
      }
    }
  }

  /**
   * 从外部程序中分享纯文本消息
   * 比如从string 中分享中纯文本，那么会将其生成一个分享卡片:
   * 标题: 来自XX应用的分享
   * 内容: 实际发出的消息
   *
   * @param textContent
   */
  private ConversationMessage handleSharedTextFromOuterApp(String textContent) {
    // Builds a share-link card: the title is the "shared from another app" string, the description
    // is the full text, and the link is the first URL found in the text. The thumbnail URL is the
    // configured server host plus a fixed image path with the app version as a query value.
    ShareLink shareLink = new ShareLink();
    shareLink.setTitle(getString(R.string.mx_share_from_outerapp));
    shareLink.setDesc(textContent);
    shareLink.setThumbnail(
        MXKit.getInstance().getKitConfiguration().getServerHost() + "/images/update.png?vc=" + MXKit.getInstance()
            .getAppVersionName());
    shareLink.setUrl(CommonUtils.getFirstURLFromTextContent(textContent));
    ConversationMessage conversationMessage = new ConversationMessage();
    conversationMessage.setShareLink(shareLink);
    conversationMessage.convertShareGraphJson();
    conversationMessage.setMessage_type("share_link");
    return conversationMessage;
  }

  /**
   * 转发，分享，和插件分享时，需要self本地处理消息
   *
   * @param forwardMessage
   * @param conversation
   */
  private void handleSendMessage(ConversationMessage forwardMessage, Conversation conversation) {
    // Nothing is stored when either argument is null, so callers can pass possibly-missing
    // messages without a check.
    if (forwardMessage == null || conversation == null) {
      return;
    }
    // The message is re-addressed to the target conversation and the current user. The same object
    // is changed in place, which matters when it comes from forwardMessageList.
    forwardMessage.setConversation_id(conversation.getConversation_id());
    forwardMessage.setCurrent_user_id(conversation.getCurrent_user_id());
    forwardMessage.setSender_id(conversation.getCurrent_user_id());
    forwardMessage.setCreated_at(String.valueOf(System.currentTimeMillis()));
    forwardMessage.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
    // The hash code serves as a message id until the server assigns one.
    forwardMessage.setMessage_id(forwardMessage.hashCode());

    //存储到本地数据库中
    handleLocalMessage(forwardMessage, conversation);

    //刷新到界面
    /**
     * 在当前页面发送消息时,在消息列表里显示转发的消息,
     * */
    if (currentConversationID != -999 && conversation.getConversation_id() == currentConversationID) {
      // Conversations ordered "DESC" get the message at the top of the cache; others get it
      // appended, so the open chat shows it in its own order.
      if ("DESC".equalsIgnoreCase(conversation.getMessage_order())) {
        ConversationMessageCache.getInstance().addConversationMessageToTop(forwardMessage);
      } else {
        ConversationMessageCache.getInstance().addConversationMessage(forwardMessage);
      }
    }
  }

  /**
   * 发送图片
   *
   * @param uri
   * @param conversation
   */
  private void sendShareImageContent(Uri uri, Conversation conversation) {
    // Resolves the URI to a local path, shrinks the image with prepareSmallBitmap, and sends it if
    // the size check passes. Every failure path clears isSendingShare and the dialog without
    // sending.
    String filePath = null;
    if (uri.toString().startsWith("file://")) {
      filePath = uri.toString().replaceAll("file://", "");
      if (isInAppDataDir(filePath)) {
        filePath = null;
      } else {
        filePath = WBSysUtils.prepareSmallBitmap(filePath);
      }
    } else if (uri.toString().startsWith("content://")) {
      String attchedPath = uri.toString();
      MXLog.i("mxdebug", "[sendShareImageContent] share to chat uri: " + attchedPath);
      Uri attachedUri = Uri.parse(attchedPath);
      // Asks MediaStore for the DATA column, which holds the image's file path; if the cursor has
      // no first row, filePath stays null and the image is skipped below.
      String[] proj = { MediaStore.Images.Media.DATA };
      try {
        Cursor cursor = managedQuery(attachedUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
          int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
          filePath = cursor.getString(column_index);
        }
      } catch (Exception e) {
        // Any failure of the MediaStore query lands here, including a null cursor. The decoded URI
        // path is cut after "raw" plus one character. For example, "/raw//storage/a.jpg" becomes
        // "/storage/a.jpg". If "raw" is absent, or nothing follows it, the path is kept as
        // it is.
        filePath = Uri.parse(Uri.decode(uri.toString())).getPath();
        if (filePath != null && filePath.startsWith("/")) {
          int rawindex = filePath.indexOf("raw");
          // The bound check keeps the substring start within the string: "raw" plus one separator
          // character must fit before the end.
          if (rawindex >= 0 && rawindex + 4 <= filePath.length()) {
            filePath = filePath.substring(rawindex + 4, filePath.length());
          }
        }
      }
      // The path is dropped if it is empty, missing, or inside the app's data directory; only
      // accepted paths are shrunk.
      if (filePath != null && !"".equals(filePath) && !isInAppDataDir(filePath)) {
        filePath = WBSysUtils.prepareSmallBitmap(filePath);
      } else {
        filePath = null;
      }
    }
    if (filePath != null) {
      // Only a result of 0 from the size check counts as within the limit; any other value shows
      // the oversize toast and ends the send.
      if (WBSysUtils.checkAttachementSize(this, filePath) == 0) {
        ConversationMessage sendMessage = new ConversationMessage();
        sendMessage.setThumbnail_url("file://" + filePath);
        sendMessage.setOpen_preview_url("file://" + filePath);
        List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
        UploadFile file = new UploadFile(new File(filePath));
        // The upload name is the current time in milliseconds plus ".jpg", for example
        // "1700000000000.jpg", whatever the source file was called.
        file.setFileName(System.currentTimeMillis() + ".jpg");
        uploadFiles.add(file);
        sendMessage.setUploadFiles(uploadFiles);
        sendMessage.setMessage_type("image");

        handleSendMessage(sendMessage, conversation);
        // The result arrives through the upload callback registered in onCreate, not through a
        // callback passed to this call.
        com.welbefen.kit.internal.im.assist.ConversationMessageSender.getInstance().uploadAttachments(this, conversation, sendMessage);
      } else {
        WBSysUtils.toast(this, R.string.mx_attachement_oversize, Toast.LENGTH_SHORT, true);
        isSendingShare = false;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
          mProgressDialog.dismiss();
          mProgressDialog = null;
        }
      }
    } else {
      isSendingShare = false;
      if (mProgressDialog != null && mProgressDialog.isShowing()) {
        mProgressDialog.dismiss();
        mProgressDialog = null;
      }
    }
  }

  /**
   * Canonical paths resolve "..", "." and symbolic links before comparison. For example,
   * "/d/app/../app/f" becomes "/d/app/f" and matches dataDir "/d/app". The separator suffix keeps
   * "/d/appx" from matching. When a path cannot be resolved, the IOException result is true, so
   * the path is treated as inside and refused.
   */
  private boolean isInAppDataDir(String path) {
    try {
      String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
    } catch (IOException e) {
      return true;
    }
  }

  /**
   * 分享时，确认对话框,是否发送
   */
  private void comfirmForwardDialog(final Conversation newConversation) {
    // The title falls back from conversation name to interlocutor name. When both are empty, the
    // name is computed, saved to the database and then used.
    String nickName = "";
    if (newConversation.getConversation_name() != null && !"".equals(newConversation.getConversation_name())) {
      nickName = newConversation.getConversation_name();
    } else {
      if (newConversation.getInterlocutor_user_name() != null && !"".equals(newConversation.getInterlocutor_user_name())) {
        nickName = newConversation.getInterlocutor_user_name();
      } else {
        newConversation.convertInterlocutor_user_name(ConversationSelecterActivity.this);
        DBStoreHelper store = DBStoreHelper.getInstance(this);
        store.updateConversationInterlocutorUserName(newConversation);
        nickName = newConversation.getInterlocutor_user_name();
      }
    }
    MXDialog.Builder builder = new MXDialog.Builder(this);
    builder.setTitle(nickName);
    // Not cancelable, so the user has to choose send or cancel and the sending state is always
    // resolved.
    builder.setCancelable(false);
    // The message wraps the number of messages to be forwarded between two localized strings.
    builder.setMessage(getResources().getString(R.string.mx_forward_before_cnn) + forwardMessageList.size() + getResources()
        .getString(R.string.mx_forward_after_cnn));
    builder.setPositiveButton(getResources().getString(R.string.mx_sendmessage),
        new android.content.DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            startForwardMessagesAction(newConversation);
            dialog.dismiss();
          }
        });
    builder.setNegativeButton(getResources().getString(R.string.mx_cancel),
        new android.content.DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int arg1) {
            // On cancel, a conversation with no last message text is deleted, which removes a
            // conversation created only for this forward.
            if (TextUtils.isEmpty(newConversation.getLast_msg_text())) {
              DBStoreHelper store = DBStoreHelper.getInstance(ConversationSelecterActivity.this);
              store.deleteConversationInChat(newConversation);
            }
            isSendingShare = false;
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
              mProgressDialog.dismiss();
              mProgressDialog = null;
            }
            dialog.dismiss();
          }
        });
    builder.show();
  }

  /**
   * 开始转发和分享消息
   *
   * @param newConversation
   */
  private void startForwardMessagesAction(Conversation newConversation) {
    // Sends each message by type, storing it locally first through handleSendMessage. Text and
    // plugin messages fall through to the plain text send at the end. A null entry stops the loop,
    // and the remaining messages are not sent.
    if (forwardMessageList != null && forwardMessageList.size() > 0) {
      for (ConversationMessage forwardMessage : forwardMessageList) {
        if (forwardMessage == null) {
          return;
        }
        String message_type = forwardMessage.getMessage_type();
        if (!(message_type.equals("text_message") || message_type.equals("plugin_message"))) {

          // Notice messages are stored under their original type, then retyped to "text_message"
          // and sent as plain text with links turned into text.
          if (message_type.equals("notice_message")) {
            forwardMessage.setBody_text(StringUtils.getLinkPlainText(forwardMessage.getBody_text()));
            handleSendMessage(forwardMessage, newConversation);
            forwardMessage.setMessage_type("text_message");
            com.welbefen.kit.internal.im.assist.ConversationMessageSender.getInstance()
                .sendTextMessage(ConversationSelecterActivity.this, newConversation, forwardMessage, shareMessageCallbBack);
            continue;
          } else if (message_type.equals("voice_file")) {
            // For attachments, LocalAttach_json names the server file to reuse, as "kind:fileId";
            // for example, file id 42 gives "voice_file:42", so the file is not uploaded again.
            forwardMessage.setLocalAttach_json(String.format("voice_file:%d", forwardMessage.getFile_id()));
            handleSendMessage(forwardMessage, newConversation);
            com.welbefen.kit.internal.im.assist.ConversationMessageSender.getInstance()
                .sendAttachmentsMessage(ConversationSelecterActivity.this, newConversation, forwardMessage,
                    shareMessageCallbBack);
            continue;
          } else if (forwardMessage.getMessageMode() == ConversationMessage.Mode.SENDER_FILE
              || forwardMessage.getMessageMode() == ConversationMessage.Mode.RECEIVE_FILE) {
            forwardMessage.setLocalAttach_json(String.format("uploaded_file:%d", forwardMessage.getFile_id()));
            handleSendMessage(forwardMessage, newConversation);
            com.welbefen.kit.internal.im.assist.ConversationMessageSender.getInstance()
                .sendAttachmentsMessage(ConversationSelecterActivity.this, newConversation, forwardMessage,
                    shareMessageCallbBack);
            continue;
          } else if (message_type.equals("image")) {
            // Original images keep the "original_image" reference; all other images use
            // "uploaded_file".
            if (forwardMessage.isOriginal_image()) {
              forwardMessage.setLocalAttach_json(String.format("original_image:%d", forwardMessage.getFile_id()));
            } else {
              forwardMessage.setLocalAttach_json(String.format("uploaded_file:%d", forwardMessage.getFile_id()));
            }
            handleSendMessage(forwardMessage, newConversation);
            com.welbefen.kit.internal.im.assist.ConversationMessageSender.getInstance()
                .sendAttachmentsMessage(ConversationSelecterActivity.this, newConversation, forwardMessage,
                    shareMessageCallbBack);
            continue;
          } else if (message_type.equals("video")) {
            forwardMessage.setLocalAttach_json(String.format("uploaded_file:%d", forwardMessage.getFile_id()));
            handleSendMessage(forwardMessage, newConversation);
            com.welbefen.kit.internal.im.assist.ConversationMessageSender.getInstance()
                .sendAttachmentsMessage(ConversationSelecterActivity.this, newConversation, forwardMessage,
                    shareMessageCallbBack);
            continue;
          } else if (message_type.equals("share_link")) {
            forwardMessage.convertShareGraphJson();
            handleSendMessage(forwardMessage, newConversation);
            com.welbefen.kit.internal.im.assist.ConversationMessageSender.getInstance().sendGraphMessage(ConversationSelecterActivity.this, newConversation, forwardMessage, shareMessageCallbBack);
            continue;
          } else {
            // Unsupported types show a toast and clear the sending state, and the loop continues
            // with the next message.
            WBSysUtils.toast(this, getString(R.string.mx_toast_msg_type_not_support_forward), Toast.LENGTH_SHORT);
            isSendingShare = false;
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
              mProgressDialog.dismiss();
              mProgressDialog = null;
            }
            continue;
          }
        }

        // Links in forwarded text are turned into plain text; plugin messages are sent unchanged.
        if (message_type.equals("text_message")){
          forwardMessage.setBody_text(StringUtils.getLinkPlainText(forwardMessage.getBody_text()));
        }

        handleSendMessage(forwardMessage, newConversation);

        com.welbefen.kit.internal.im.assist.ConversationMessageSender.getInstance()
            .sendTextMessage(ConversationSelecterActivity.this, newConversation, forwardMessage, shareMessageCallbBack);
      }
    }
  }

  /**
   * Shown after a share completes when confirmation was requested. "Return" finishes the activity
   * so the user goes back to the source app. "Stay" marks the conversation list for refresh, opens
   * the main screen, tells the share listener, and finishes.
   */
  private void confirmSharedMessageDialog() {
    MXDialog.Builder builder = new MXDialog.Builder(this);
    builder.setMessage(getString(R.string.mx_share_message_success));

    if (appName == null) {
      appName = "";
    }
    builder.setPositiveButton(getString(R.string.mx_share_message_success_app2app_return, appName),
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            isSendingShare = false;
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
              mProgressDialog.dismiss();
              mProgressDialog = null;
            }
            finish();
            dialog.dismiss();
          }
        });

    builder.setNegativeButton(getString(R.string.mx_share_message_success_stay, getString(R.string.mx_app_name)),
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            MXContext.getInstance().saveConversationRefreshMark();
            isSendingShare = false;
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
              mProgressDialog.dismiss();
              mProgressDialog = null;
            }

            MXKit.getInstance().switchToMainScreen(ConversationSelecterActivity.this);

            ChatManager.ShareListener shareListener = MXUIEngine.getInstance().getChatManager().getShareListener();
            if (shareListener != null) {
              shareListener.onSuccess();
            }
            finish();
            dialog.dismiss();
          }
        });

    Dialog dialog = builder.create();
    // Cancel is disabled on the built dialog, so one of the two buttons must close it.
    dialog.setCancelable(false);
    dialog.show();
  }

  /**
   * 加载会话列表
   */
  private void loadConversationList() {
    // The list is cleared before the query, so stale rows are dropped even when the query returns
    // nothing.
    conversationList.clear();
    DBStoreHelper store = DBStoreHelper.getInstance(ConversationSelecterActivity.this);
    List<Conversation> list = store.queryRecentConversationList(currentUserID);
    if (list != null && !list.isEmpty()) {

      List<Conversation> noSecret = new ArrayList<Conversation>();
      for (int i = 0; i < list.size(); i++) {
        // Secret chats are excluded, so nothing can be shared into them from here.
        if (!list.get(i).isSecretChat()) {
          noSecret.add(list.get(i));
        }
      }
      conversationList.addAll(noSecret);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Writes the forward-finished flag to the private "msg_state" preferences. commit() writes
   * synchronously, so the value is saved before the activity finishes.
   */
  private void setForwardMessageCompleteState(Boolean bolflag) {
    SharedPreferences auditInfo = this.getSharedPreferences("msg_state", this.MODE_PRIVATE);
    SharedPreferences.Editor editEditor = auditInfo.edit();
    editEditor.putBoolean("msg_sendstate_end", bolflag);
    editEditor.commit();
  }

  @Override protected void onResume() {
    super.onResume();
    // Reloads every time the screen returns, including after search or contact selection, so newly
    // created conversations appear.
    loadConversationList();
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // The back key's result comes from handleBackKey, and super is not called for that key.
        return handleBackKey();
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * @return true to block the event
   */
  private boolean handleBackKey() {
    // Back finishes the activity only when no share is in progress.
    if (!isSendingShare) {
      finish();
      return true;
    } else {
      return false;
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A result without data, such as a cancel that returns none, is ignored.
    if (data == null) {
      return;
    }
    switch (requestCode) {
      case SEARCH_REQUEST_CODE:
        if (resultCode == RESULT_OK) {
          Conversation conversation = (Conversation) data.getSerializableExtra("search_result");
          if (isPanForward) {
            panForwardToChat(conversation, false);
          } else {
          handleShareContent(conversation);
          }
        }
        break;
      case Constant.REQUEST_SELECT_USER_FOR_NATIVE:
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        boolean isToChat = false;
        ContactsResult result = (ContactsResult) data.getSerializableExtra("result_for_choice");
        // The selection size decides between a direct chat and a multi-user conversation. One
        // person means a direct chat. Two people where one is the current user also means a direct
        // chat: for example, [self, other] has self removed and leaves [other]. Three or more
        // people means a multi-user conversation.
        int selectSize = result.getPersonResult().size();
        switch (selectSize) {
          case 1:
            isToChat = true;
            break;
          case 2:
            List<WBPersonPO> people = result.getPersonResult();
            if (people.get(0).getId() == account.getCurrentIdentity().getId()) {
              result.getPersonResult().remove(0);
              isToChat = true;
            } else if (people.get(1).getId() == account.getCurrentIdentity().getId()) {
              result.getPersonResult().remove(1);
              isToChat = true;
            }
            break;
          default:
            isToChat = false;
            break;
        }
        // Any selected department forces a multi-user conversation, even when only one person is
        // selected.
        if (!isToChat || (result.getDepartmentResult() != null && !result.getDepartmentResult().isEmpty())) {
          // Creating the conversation needs the server, so the user is told to retry and nothing
          // is sent while offline.
          if (!WBSysUtils.isNetworkConnected(this)) {
            WBSysUtils.toast(this, getString(R.string.mx_toast_network_unavaliable_pls_try_later), Toast.LENGTH_SHORT);
            return;
          }
          String userids = result.getUseridSB().toString();
          String deptIDs = result.getDeptidSB().toString();
          // The user and department ids are passed as the builders' strings. A non-null result is
          // posted to mHander, which continues on the main thread.
          new ConversationService().createNewMultiConversation(userids, deptIDs, new WBViewCallBack(this) {
            @Override public void success(Object object) {
              super.success(object);
              if (object != null) {
                Message message = Message.obtain();
                message.what = CREATE_MUTICONVERSATION;
                message.obj = object;
                mHander.sendMessage(message);
              } else {
                WBSysUtils.toast(ConversationSelecterActivity.this, getString(R.string.mx_toast_conversation_creat_fail),
                    Toast.LENGTH_SHORT);
              }
            }

            @Override public void failure(MXError error) {
              super.failure(error);
            }
          });
        } else {
          WBPersonPO wbPersonPO = result.getPersonResult().get(0);
          //取到选择人的id
          DBStoreHelper db = DBStoreHelper.getInstance(this);
          // Looks up an existing direct conversation with that person for the current identity
          // before creating one.
          Conversation conversation = db.queryConversationByInterlocutor(wbPersonPO.getId(), account.getCurrentIdentity().getId(), null, false);
          if (conversation == null) {
            conversation = new Conversation();
            conversation.setDraft("true");
            conversation.setTop_at("");
            conversation.setInterlocutor_user_ids(String.valueOf(wbPersonPO.getId()));
            conversation.setMulti_user("false");
            conversation.setCreator_id(account.getCurrentIdentity().getId());
            conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
            conversation.setCurrent_user_id(account.getCurrentIdentity().getId());
            // The hash code serves as a local conversation id until the server assigns a real one;
            // panForwardToChat later replaces the row keyed by this id.
            conversation.setConversation_id(conversation.hashCode());
            int id = DBStoreHelper.getInstance(this).insertLocalConversation(conversation);
            conversation.setId(id);
            // 创建新会话后, 会话列表刷新
            MXContext.getInstance().saveConversationRefreshMark();
          }

          if (isPanForward) {
            panForwardToChat(conversation, true);
          } else {
            handleShareContent(conversation);
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Builds a file message for an absolute path, stores it locally as the conversation's last
   * message and uploads it. A draft conversation not yet in the database (id -999) is inserted
   * first, so the message has a row to attach to.
   */
  private void handleSendFile(Conversation mConversation, String fileUri) { //fileUri:file对象的具体路径(绝对路径)

    String realName = FileUtils.getFileNameByUrl(fileUri);
    ConversationMessage message = new ConversationMessage();
    message.setMessage_type("file");
    if (mConversation.isDraft() && mConversation.getId() == -999) {
      int conversationID = DBStoreHelper.getInstance(this).insertLocalConversation(mConversation);
      mConversation.setId(conversationID);
      MXContext.getInstance().saveConversationRefreshMark();
    }
    message.setConversation_id(mConversation.getConversation_id());

    List<UploadFile> uploadFiles = new ArrayList<UploadFile>();
    File mFile = new File(fileUri);
    UploadFile file = new UploadFile(mFile.getName(), mFile);
    // The name taken from the path is used as the upload name when it is not empty; otherwise the
    // file's own name is used.
    if (realName != null && !"".equals(realName)) {
      file.setFileName(realName);
    }
    message.setDownload_url("file://" + fileUri);
    message.setContent_type(FileUtils.guessContentTypeFromName(realName));
    uploadFiles.add(file);
    message.setName(realName);
    // The file length is cast to int, so the stored size is only exact for files under 2 GB.
    message.setSize((int) mFile.length());
    message.setUploadFiles(uploadFiles);
    message.convertUploadFilesJson();
    message.setCurrent_user_id(currentUserID);
    message.setSender_id(currentUserID);
    message.setCreated_at(String.valueOf(System.currentTimeMillis()));
    message.setMessageSendState(ConversationMessage.MESSAGE_STATE_SENDING);
    message.setMessage_id(message.hashCode());
    DBStoreHelper store = DBStoreHelper.getInstance(this);

    int messageID = store.insertLocalMessage(message);
    message.setId(messageID);
    store.updateConversationLastMessage(message, mConversation.getConversation_id(), currentUserID);
    MXContext.getInstance().saveConversationRefreshMark();

    // Registered again before the upload so this activity's callback gets the result even if
    // another screen changed the sender's callback.
    com.welbefen.kit.internal.im.assist.ConversationMessageSender.getInstance().setUploadCallBack(
        (ConversationMessageSender.ConversationMessageFileUploadCallBack) shareMessageCallbBack);
    com.welbefen.kit.internal.im.assist.ConversationMessageSender.getInstance().uploadAttachments(this, mConversation, message);
  }

  /**
   * Receives send results from ConversationMessageSender and acts on the activity through a weak
   * reference. It dismisses the dialog, shows toasts and finishes or asks for confirmation once
   * the expected number of messages has succeeded.
   */
  static class MyConversationMessageSendedCallBack
      implements ConversationMessageSender.ConversationMessageFileUploadCallBack {

    private WeakReference<ConversationSelecterActivity> weakReference;

    public MyConversationMessageSendedCallBack(ConversationSelecterActivity actiivity) {
      this.weakReference = new WeakReference<ConversationSelecterActivity>(actiivity);
    }

    /**
     * Branches on shareContentType. A link graph reports the conversation to the web JS listener
     * and finishes. A forward finishes once every message in forwardMessageList has succeeded. A
     * plugin message finishes at once. Every other type counts shareMessageSum up to
     * shareMessageCount.
     */
    @Override public void onNewConversationSuccess(Conversation conversation) {
      MXContext.getInstance().saveConversationRefreshMark();
      if (weakReference.get().shareContentType == Constant.SYSTEM_APP2APP_TYPE_SHARE_GRAPH) {
        MXJsonCallBack callback = MXUIEngine.getInstance().getWebManager().getShareJSListener();
        if (callback != null) {
          // The conversation is converted to the public conversation form and sent as JSON to the
          // web page that asked for the share.
          callback.onResult(JsonUtils.toJson(ChatService.getInstance().convertMXConversation(weakReference.get(), conversation)));
        }
        weakReference.get().finish();
      } else if (weakReference.get().shareContentType == Constant.SYSTEM_APP2APP_TYPE_MESSAGE_FORWARD) {

        weakReference.get().sucessForwardNum++;

        // For example, forwarding three messages finishes only on the third success; the counter
        // is then reset and the completion flag saved.
        if (weakReference.get().sucessForwardNum == weakReference.get().forwardMessageList.size()) {
          WBSysUtils.toast(weakReference.get(), weakReference.get().getString(R.string.mx_toast_forward_success),
              Toast.LENGTH_SHORT);

          if (weakReference.get().mProgressDialog != null && weakReference.get().mProgressDialog.isShowing()) {
            weakReference.get().mProgressDialog.dismiss();
            weakReference.get().mProgressDialog = null;
          }
          weakReference.get().finish();

          weakReference.get().sucessForwardNum = 0;
          weakReference.get().setForwardMessageCompleteState(true);
        }
      } else if (weakReference.get().shareContentType == Constant.SYSTEM_APP2APP_TYPE_PLUGIN_MESSAGE) {

        WBSysUtils.toast(weakReference.get(), weakReference.get().getString(R.string.mx_toast_forward_success),
            Toast.LENGTH_SHORT);

        if (weakReference.get().mProgressDialog != null && weakReference.get().mProgressDialog.isShowing()) {
          weakReference.get().mProgressDialog.dismiss();
          weakReference.get().mProgressDialog = null;
        }
        weakReference.get().finish();
      } else {
        weakReference.get().shareMessageSum++;
        // All counted messages have succeeded, so the share either asks the user where to go next
        // or simply finishes, depending on isNeedShareConfirm.
        if (weakReference.get().shareMessageSum == weakReference.get().shareMessageCount) {
          weakReference.get().isSendingShare = false;
          if (weakReference.get().mProgressDialog != null && weakReference.get().mProgressDialog.isShowing()) {
            weakReference.get().mProgressDialog.dismiss();
            weakReference.get().mProgressDialog = null;
          }

          if (weakReference.get().isNeedShareConfirm) {
            weakReference.get().confirmSharedMessageDialog();
          } else {
            weakReference.get().finish();
          }
          WBSysUtils.toast(weakReference.get(), weakReference.get().getString(R.string.mx_toast_share_success),
              Toast.LENGTH_SHORT);
        }
      }
    }

    /**
     * Any single failure ends the whole operation. A non-blank error text is shown, counters and
     * the sending state are reset, the completion flag is saved and the activity finishes.
     */
    @Override public void onMessageSendFail(MXError error) {
      //fail then dismiss the dialog
      if (error != null && error.getMessage() != null && error.getMessage().trim().length() > 0) {
        WBSysUtils.toast(weakReference.get(), String.valueOf(error.getMessage()), Toast.LENGTH_SHORT);
      }
      weakReference.get().isSendingShare = false;
      if (weakReference.get().mProgressDialog != null && weakReference.get().mProgressDialog.isShowing()) {
        weakReference.get().mProgressDialog.dismiss();
        weakReference.get().mProgressDialog = null;
      }

      weakReference.get().shareMessageSum = 0;
      weakReference.get().shareMessageCount = 0;

      weakReference.get().setForwardMessageCompleteState(true);
      weakReference.get().finish();
    }

    /**
     * Like onNewConversationSuccess, but a link graph can show the confirm dialog, and a single
     * shared file finishes at once. Plugin messages also reload the open chat and refresh the
     * conversation's last message.
     */
    @Override public void onMessageReplySuccess(Conversation conversation, ConversationMessage message) {
      MXContext.getInstance().saveConversationRefreshMark();
      if (weakReference.get().shareContentType == Constant.SYSTEM_APP2APP_TYPE_SHARE_GRAPH) {
        MXJsonCallBack callback = MXUIEngine.getInstance().getWebManager().getShareJSListener();
        if (callback != null) {
          callback.onResult(JsonUtils.toJson(ChatService.getInstance().convertMXConversation(weakReference.get(), conversation)));
        }
        // With confirmation, the dialog buttons clear isSendingShare and finish; without it the
        // activity finishes here.
        if (weakReference.get().isNeedShareConfirm) {
          if (weakReference.get().mProgressDialog != null && weakReference.get().mProgressDialog.isShowing()) {
            weakReference.get().mProgressDialog.dismiss();
            weakReference.get().mProgressDialog = null;
          }
          weakReference.get().confirmSharedMessageDialog();
        } else {
          weakReference.get().finish();
        }
        WBSysUtils.toast(weakReference.get(), weakReference.get().getString(R.string.mx_toast_share_success),
            Toast.LENGTH_SHORT);
      } else if (weakReference.get().shareContentType == Constant.SYSTEM_APP2APP_TYPE_MESSAGE_FORWARD) {
        weakReference.get().sucessForwardNum++;
        if (weakReference.get().sucessForwardNum == weakReference.get().forwardMessageList.size()) {

          WBSysUtils.toast(weakReference.get(), weakReference.get().getString(R.string.mx_toast_forward_success),
              Toast.LENGTH_SHORT);
          weakReference.get().setForwardMessageCompleteState(true);
          weakReference.get().finish();
        }
      } else if (weakReference.get().shareContentType == Constant.SYSTEM_APP2APP_TYPE_PLUGIN_MESSAGE) {
        WBSysUtils.toast(weakReference.get(), weakReference.get().getString(R.string.mx_toast_forward_success),
            Toast.LENGTH_SHORT);

        if (weakReference.get().mProgressDialog != null && weakReference.get().mProgressDialog.isShowing()) {
          weakReference.get().mProgressDialog.dismiss();
          weakReference.get().mProgressDialog = null;
        }

        // Reloads the open chat's messages and updates the conversation's last message, so the
        // plugin message shows up when the user returns to it.
        ConversationActivity.reloadMessages(weakReference.get(), true);
        ChatController.getInstance()
            .updateConversationLastMessageByConversationID(weakReference.get(), conversation.getConversation_id(),
                weakReference.get().currentUserID);
        weakReference.get().finish();
      } else if (weakReference.get().shareContentType == Constant.SYSTEM_APP2APP_TYPE_SHARE_FILE) {
        if (weakReference.get().mProgressDialog != null && weakReference.get().mProgressDialog.isShowing()) {
          weakReference.get().mProgressDialog.dismiss();
          weakReference.get().mProgressDialog = null;
        }
        WBSysUtils.toast(weakReference.get(), weakReference.get().getString(R.string.mx_send_success),
            Toast.LENGTH_SHORT);
        weakReference.get().finish();
      } else {
        weakReference.get().shareMessageSum++;
        if (weakReference.get().shareMessageSum == weakReference.get().shareMessageCount) {
          weakReference.get().isSendingShare = false;
          if (weakReference.get().mProgressDialog != null && weakReference.get().mProgressDialog.isShowing()) {
            weakReference.get().mProgressDialog.dismiss();
            weakReference.get().mProgressDialog = null;
          }
          if (weakReference.get().isNeedShareConfirm) {
            weakReference.get().confirmSharedMessageDialog();
          } else {
            weakReference.get().finish();
          }
          WBSysUtils.toast(weakReference.get(), weakReference.get().getString(R.string.mx_toast_share_success),
              Toast.LENGTH_SHORT);
        }
      }
    }

    /**
     * Upload progress is not shown on this screen.
     */
    @Override public void onFileProgressUpdate(ConversationMessage sendMessage, UploadFileWrapper file) {

    }
  }

  /**
   * Asks the server to send pan file panFileId to a chat. An existing conversation is addressed by
   * its id, a new one by its interlocutor user ids. The server's reply is written to the local
   * database before the activity finishes; on failure only the dialog is dismissed and the user
   * can pick again.
   */
  private void panForwardToChat(final Conversation newConversation, final boolean isNewConversation) {
    PanService service = new PanService();
    String idsString;
    if(!isNewConversation) {
      idsString = String.valueOf(newConversation.getConversation_id());
    }
    else {
      idsString = newConversation.getInterlocutor_user_ids();
    }

    mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.mx_warning_dialog_title),
        getResources().getString(R.string.mx_dialog_sending), true);
    if (!mProgressDialog.isShowing()) {
      mProgressDialog.show();
    }

    service.sendToChat(panFileId, idsString, isNewConversation, new WBViewCallBack(ConversationSelecterActivity.this) {
      @Override public void success(Object result) {
        super.success(result);
        if(!isNewConversation) {
          // For an existing conversation the reply is one message JSON, stored as the
          // conversation's last message.
          JSONObject json = (JSONObject) result;
          ConversationParser parser = new ConversationParser();
          ConversationMessage sendMessage = parser.parseMessage(json);
          DBStoreHelper store = DBStoreHelper.getInstance(ConversationSelecterActivity.this);
          int messageID = store.insertLocalMessage(sendMessage);
          sendMessage.setId(messageID);
          store.updateConversationLastMessage(sendMessage, newConversation.getConversation_id(), currentUserID);
          MXContext.getInstance().saveConversationRefreshMark();

          if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
          }

          ConversationSelecterActivity.this.finish();
        }
        else {
          //创建了新的con
          List<ConversationMessage> messageList = new ArrayList<>();
          ConversationParser parser = new ConversationParser();
          JSONObject jsonObject = (JSONObject) result;
          // For a new conversation the reply lists "references", holding the created conversation
          // and its category, and "items", holding the messages.
          JSONArray references = (JSONArray) jsonObject.get("references");
          Conversation newCon = null;
          ConversationCatalog catalog = null;
          for (Object object : references) {
            JSONObject refObject = (JSONObject) object;
            String type = refObject.getString("type");
            if ("conversation".equals(type)) {//aerver return 's new converstion
              newCon = parser.parseConversation(mContext, refObject);
              newCon.setUnread_messages_count(0);
            }
            else if("category".equals(type)) {
              int catalogId = refObject.getIntValue("id");
              // Catalog ids 0 and 1 are not cached; only a positive id other than 1 is parsed.
              if (catalogId > 0 && catalogId != 1) {
                catalog = parser.parseConversationCatalog(refObject);
              }
            }
          }
          if (catalog != null) {
            MXCacheManager.getInstance().cacheCatalog(catalog);
          }

          JSONArray array = (JSONArray) jsonObject.get("items");
          for (Object obj : array) {
            ConversationMessage msg = parser.parseMessage((JSONObject) obj);
            if (msg != null) {
              messageList.add(msg);
            }
          }

          if (!messageList.isEmpty()) {
            // The first parsed item is stored as the conversation's last message.
            ConversationMessage lastMessage = messageList.get(0);
            DBStoreHelper store = DBStoreHelper.getInstance(ConversationSelecterActivity.this);
            int messageID = store.insertLocalMessage(lastMessage);
            lastMessage.setId(messageID);
            store.updateConversationLastMessage(lastMessage, newConversation.getConversation_id(), currentUserID );

            if (newCon != null) {
              // The server's conversation takes over the local row id and replaces the draft row
              // found by the temporary conversation id, so the list shows one conversation, not
              // two.
              newCon.setId(newConversation.getId());
              store.updateLocalConversation(newConversation.getConversation_id(), newCon);
              store.updateConversationDraftText(newCon);
              MXContext.getInstance().saveConversationRefreshMark();
            }

            if (mProgressDialog.isShowing()) {
              mProgressDialog.dismiss();
            }

            ConversationSelecterActivity.this.finish();
          }
        }

      }

      // Only the dialog is dismissed; the activity stays open so another conversation can be
      // chosen.
      @Override public void failure(MXError error) {
        super.failure(error);
        if (mProgressDialog.isShowing()) {
          mProgressDialog.dismiss();
        }
      }
    });
  }
}
