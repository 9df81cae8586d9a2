package com.welbefen.kit.internal.im;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.internal.contact.GraphGroupConversationActivity;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.plugin.web.model.MXConversation;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.ChatService;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.io.Serializable;
import java.util.List;

public class ConversationActivity extends TakePhotoActivity implements
        SensorEventListener {

    private ChatController chatMessageController;

    protected Conversation mConversation;

    protected TextView conversationTitle;

    protected ImageButton personDetailButton;

    protected ImageButton personMultiDetailButton;

    private ImageButton personOcuDetailButton;

    private List<ContactPeople> vipPeoples;

    // Data for binding to view
    private List<ConversationMessage> adapterData;

    private List<ContactPeople> chattingPeoples;
    private int currentUserID;

    private ConversationService service;
    private boolean isGraphVisable;

    private Animation mSlideTopUpAnimation;

    private Animation mSlideTopDownAnimation;

    private RelativeLayout graph_layout;

    private ImageView graph_image;

    private TextView graph_title;

    private TextView graph_content;

    private ImageView graph_btn;
    private RelativeLayout mx_custom_chat_header_container;

    private ConversationOCUOwner cOcuOwner;

    private ConversationListView list;

    private boolean isGraphConversation;

    private boolean isIncludeMultiConversation;

    private LinearLayout vip_message_btn;

    private List<String> mVipList;

    private int initUnReadMessageCount;

    /**
     * Initialize the title bar content
     */
    protected void initTitleBar() {
        if (mConversation == null) return;
        String ids = mConversation.getInterlocutor_user_ids();
        String wbUids[] = null;
        if (null != ids && !"".equals(ids)) {
            wbUids = ids.split(",");
        }
        String conversationTitle = WBSysUtils.getConversationTitle(this, mConversation, wbUids);
        this.conversationTitle.setText(conversationTitle);
        if (mConversation.isMultiUser()) {
            personMultiDetailButton.setVisibility(View.VISIBLE);
            if (isIncludeMultiConversation) {
                personMultiDetailButton.setVisibility(View.VISIBLE);
            } else {
                personMultiDetailButton.setVisibility(View.GONE);
            }
        } else {
            if (mConversation.isOCUConversation()) {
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
                        ConversationActivity.this.startActivityForResult(intent, 9992);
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
                    ConversationActivity.this.startActivityForResult(intent, 9992);
                }
            });
            personMultiDetailButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ConversationActivity.this, ConversationSettingActivity.class);
                    intent.putExtra("setting_org_peoples", (Serializable) chattingPeoples);
                    intent.putExtra("setting_vip_peoples", (Serializable) vipPeoples);
                    intent.putExtra("setting_org_conversation", mConversation);
                    ConversationActivity.this.startActivityForResult(intent, 9992);
                }
            });
        }
        if (MXUIEngine.getInstance().getChatManager().isHideHeaderRightButton()) {
            personDetailButton.setVisibility(View.GONE);
            personMultiDetailButton.setVisibility(View.GONE);
            personOcuDetailButton.setVisibility(View.GONE);
        } else {
            if (mConversation.isMultiUser() && !TextUtils.isEmpty(mConversation.getInterlocutor_user_ids())) {
                if (mConversation.getInterlocutor_user_ids().contains(String.valueOf(currentUserID))) {
                    personMultiDetailButton.setVisibility(View.VISIBLE);
                } else {
                    personMultiDetailButton.setVisibility(View.GONE);
                }
            }
        }
    }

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
        if (graphInfo.getImage() != null && !"".equals(graphInfo.getImage()) && graphInfo.getImage().startsWith("http")) {
            graph_image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(graphInfo.getImage(), graph_image, Constant.GRAPH_IMAGE_OPTION, Constant.animateFirstListener);
        } else {
            graph_image.setVisibility(View.GONE);
        }
        graph_title.setText(graphInfo.getTitle());
        graph_content.setText(graphInfo.getDescription());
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

        graph_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ConversationActivity.this, GraphGroupConversationActivity.class);
                intent.putExtra("intent_graph_id", graphInfo.getId());
                startActivity(intent);
            }
        });
    }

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

    private void handleVipMessage() {
        vip_message_btn = (LinearLayout) findViewById(R.id.vip_message_btn);
        final ConversationMessage unReadStartFrom = DBStoreHelper.getInstance(this).queryUnreadMessageStartFrom(mConversation.getConversation_id(), currentUserID, initUnReadMessageCount);
        final ConversationMessage unReadEndLast = DBStoreHelper.getInstance(this).queryUnreadMessageEndLast(mConversation.getConversation_id(), currentUserID, initUnReadMessageCount);
        if(mVipList.isEmpty() || unReadStartFrom == null) {
            return;
        }
        final String vipIDString = TextUtils.join(",", mVipList);
        final boolean result = DBStoreHelper.getInstance(this).checkUnreadVipMessage(mConversation.getConversation_id(), currentUserID, unReadStartFrom.getMessage_id(), vipIDString);
        if(result){
            runOnUiThread(new Runnable() {
                public void run() {
                    vip_message_btn.setVisibility(View.VISIBLE);
                    vip_message_btn.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(ConversationActivity.this, ConversationVipMessageListActivity.class);
                            intent.putExtra("vip_message_conversation_id", mConversation.getConversation_id());
                            intent.putExtra("vip_message_search_start_id", unReadStartFrom.getId());
                            intent.putExtra("vip_message_search_end_id", unReadEndLast.getId());
                            intent.putExtra("vip_message_vip_ids", vipIDString);
                            intent.putExtra("conversation_unread", initUnReadMessageCount);
                            startActivityForResult(intent, 9993);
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

    private void hideGraphView() {
        graph_layout.startAnimation(mSlideTopUpAnimation);
        isGraphVisable = false;
    }

    private void showGraphView() {
        graph_layout.setVisibility(View.VISIBLE);
        graph_layout.startAnimation(mSlideTopDownAnimation);
        isGraphVisable = true;
    }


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

    private void listScrollStart(long delay_time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                list.setSelection(0);
            }
        }, delay_time);
    }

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
}
