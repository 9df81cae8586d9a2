package com.welbefen.kit.internal.im;

import android.content.DialogInterface;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.downloader.DownloadTask;
import com.welbefen.kit.internal.core.downloader.DownloadTaskListener;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.im.adapter.ConversationMessageAdapter;
import com.welbefen.kit.internal.im.assist.ConversationMessageSender;
import com.welbefen.kit.internal.im.util.ConversationCacheUtil;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConversationActivity extends TakePhotoActivity implements SensorEventListener {

  private final Object mLock = new Object(); // 锁对象

  private ConversationMessageAdapter adapter;

  protected Conversation mConversation;

  private ConversationListView list;

  private int currentUserID;

  private List<ConversationMessage> messages;

  private List<ConversationMessage> adapterData;

  private boolean isResumeByResult;

  private boolean isInitLoad; // 是否是初始化加载数据

  private boolean isInitScroll; // 是否执行初始滚动操作

  private boolean isNeedContinueLoad = true; // 是否需要继续向下加载

  private boolean isReverseOrder; // 是否使用倒序排列

  /** 初始加载时,未读消息数量. */
  private int initUnReadMessageCount;

  private int unReadFirstMsgID;

  private int searchResultPosition = -1;

  private void startDownloadVoiceFile(
    final ConversationMessage message) {
    String name = message.getName();
    final String fileSuffix =
      name.substring(name.lastIndexOf("."), name.length());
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

  private LinearLayout unread_message_btn;

  private int unReadMessageCount;

  private DownloaderManager dlManager;

  private List<ConversationMessage> initConversationMessageList() {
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
    List<ConversationMessage> result =
      DBStoreHelper.getInstance(ConversationActivity.this)
        .queryMessageList(mConversation.getConversation_id(), currentUserID,
          10);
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
    final List<ConversationMessage> result =
      DBStoreHelper.getInstance(ConversationActivity.this)
        .queryMessageList(mConversation.getConversation_id(), currentUserID,
          isReverseOrder ? messages.size() : messages.size() - 1, 10);
    filterSecretTimeOutMessage(result);
    if (result != null && !result.isEmpty()) {
      if (result.size() < 10) {
        isNeedContinueLoad = false;
      }
      if (unReadMessageCount > 0) {
        unReadMessageCount -= result.size();
      }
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
              messages.get(0).setNeedTime(true);
            }
            messages.clear();
            messages.addAll(conversationMessage);
            // 添加占位消息
            messages.add(createPlaceHolderMessage());
            runOnUiThread(new Runnable() {

              @Override
              public void run() {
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
              conversationMessage.get(i).convertPluginInfo();
              messages.add(conversationMessage.get(i));
            }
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

  private boolean isBottom() {
    return list.getLastVisiblePosition() == adapterData.size() - 3;
  }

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
	

  	if(cm.getMessageSendState() != 0){
  		for(String string: items){
  			if(string.equals(getResources().getString(
				R.string.mx_ask_collection_conversation_message))){
  					if(!unAllowedCollected.contains(string)){
  						unAllowedCollected.add(string);
  					}
  				}
  		}
	}
    if(cm.getMessageSendState() == 2){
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

}
