/*
 * Shows and edits the settings of one conversation: the member grid, the VIP list, name, QR code,
 * announcement, pin, notification and contact-card switches, group management and exit. onCreate
 * first reads the conversation and member lists from the launching intent in handleIntentData,
 * then builds the views in initView, then binds the grid adapter, whose handler sends add, tap and
 * remove events back into this class. Most edits go to the local database and, where a service
 * call exists, to the server, and they set isNeedRefresh. Results from the screens launched here
 * arrive in onActivityResult, which rebuilds the shared member and VIP lists. Back navigation
 * hands the current conversation to the caller.
 */
package com.welbefen.kit.internal.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.ConversationMessageCache;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationSettingGridView;
import com.welbefen.kit.internal.core.MXContext;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.adapter.ConversationSettingPeopleGridAdapter;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps two layers of state. The org* lists and id lists hold the full membership and VIPs.
 * peopleData and vipData are the display lists built from them, with pseudo button entries added,
 * and every rebuild starts again from the full lists.
 */
public class ConversationSettingActivity extends BaseActivity
{

  /**
   * Extra keys shared with ConversationVipSettingActivity. The VIP entry's click handler sends the
   * lists under these keys, and the REQUEST_CODE_SETTING_VIP branch of onActivityResult reads
   * updated copies back under the same keys.
   */
  public static final String CONVERSATION_SETTING_NEEDREFRESH = "setting_refresh";

  /**
   * When true, handleIntentData stops before loading VIPs or adding button cells. initView then
   * shows an enter-conversation button instead of the switches and the editable group sections.
   */
  public static final String CONVERSATION_SETTING_READ_ONLY = "setting_readonly";

  public static final String CONVERSATION_SETTING_ORG_PEOPLES = "setting_org_peoples";

  public static final String CONVERSATION_SETTING_ORG_CONVERSATION = "setting_org_conversation";

  public static final String CONVERSATION_SETTING_VIPDATA = "setting_vipdata";

  public static final String CONVERSATION_SETTING_VIP_PEOPLES = "setting_vip_peoples";

  public static final String CONVERSATION_SETTING_ORG_VIPID = "org_vipid";

  public static final String CONVERSATION_SETTING_ORG_PEOPLEID = "org_peopleid";

  public static final String CONVERSATION_SETTING_ORG_VIPDATA = "setting_org_vipdata";

  /**
   * JSON field names read from the announcement response in the getConversationAnnounce success
   * callback.
   */
  public static final String CONVERSATION_SETTING_NOTICE_ID = "notice_id";

  public static final String CONVERSATION_SETTING_UPDATED_AT = "updated_at";

  public static final String CONVERSATION_SETTING_BODY = "body";

  /**
   * Negative person ids mark the pseudo cells in the grid and VIP lists. refreshGroupMemberOrder
   * keeps only ids above zero, so these cells never reach the stored interlocutor id string.
   */
  public static int CONVERSATION_SETTING_PEOPLE_ADD_BUTTON = -10001;

  public static int CONVERSATION_SETTING_PEOPLE_DEL_BUTTON = -10002;

  public static int CONVERSATION_SETTING_VIP_ADD_BUTTON = -10003;

  public static int CONVERSATION_SETTING_VIP_DEL_BUTTON = -10004;

  /**
   * Request codes for startActivityForResult; onActivityResult switches on them. The invite code
   * is issued from the add-button case of SettingPeopleGridHandler rather than from a click
   * listener.
   */
  private static final int REQUEST_CODE_ADD_VIP = 1008;

  private static final int REQUEST_CODE_SHOW_ALL_USER = 1009;

  private static final int REQUEST_CODE_CHANGE_CONVERSATION_NAME = 1007;

  private static final int REQUEST_CODE_SETTING_VIP = 1011;

  private static final int REQUEST_CODE_CHANGE_CONVERSATION_ANNOUNCE = 1010;

  private static final int REQUEST_CODE_CHANGE_CONVERSATION_MANAGEMENT = 1012;

  private static final int REQUEST_CODE_INVITE_NEW_PEOPLE = 1006;

  private ConversationSettingGridView gridView = null;

  private ImageButton leftbutton = null;

  private TextView system_titleName = null;

  private LinearLayout conversatin_alluser_layout = null;

  private TextView conversatin_alluser_label = null;

  private LinearLayout conversatin_name_change_layout = null;

  private LinearLayout conversatin_vip_setting_layout = null;

  private LinearLayout conversatin_file_image_layout = null;

  private TextView conversatin_name = null;

  private LinearLayout conversatin_qrcode_layout = null;

  private LinearLayout view_conversation_setting_one = null;

  private LinearLayout view_conversation_setting_two = null;

  private MXVariableTextView mTvConversationAnnounce = null;

  private MXVariableTextView mTvConversationAnnounceNone = null;

  private RelativeLayout mRlConversationAnnounce;

  private LinearLayout mRlConversationMangagement;

  private LinearLayout conversatin_top_layout = null;

  private Switch conversatin_top_check = null;

  private LinearLayout conversatin_notify_layout = null;

  private Switch conversatin_notify_check = null;

  private LinearLayout conversatin_add_contact_layout = null;

  private Switch conversatin_add_contact_check = null;

  private LinearLayout exit_btn_layout = null;

  private TextView exit_btn = null;

  private Button enter_group_conversation = null;

  /**
   * The list the grid adapter was built with. It holds at most 40 entries: members first, then the
   * add cell and, for the creator, the delete cell. Rebuilds clear and refill this same object
   * rather than replacing it.
   */
  private List<ContactPeople> peopleData = new LinkedList<ContactPeople>();

  /**
   * The full member list, from the intent or rebuilt from the interlocutor id string. An entry can
   * be null when an id is missing from the person cache (see covertInterlocutorIDs).
   */
  private List<ContactPeople> orgPeopleData = null;

  /**
   * Member ids as strings. Used for membership checks (VIP filtering, dropping already-present
   * invitees, picker preselection) and as the member count in the title.
   */
  private List<String> orgPeopleID = new ArrayList<String>();

  /**
   * The VIP list passed to the VIP setting screen: the kept VIPs, then the VIP add cell, then the
   * VIP delete cell when at least one VIP exists.
   */
  private List<ContactPeople> vipData = new ArrayList<ContactPeople>();

  /**
   * VIPs from the intent, minus any person who is no longer a member.
   */
  private List<ContactPeople> orgVipData = null;

  private List<String> orgVipID = new ArrayList<String>();

  private ConversationSettingPeopleGridAdapter adapter = null;

  private ConversationService service = null;

  private boolean isReadOnly = false;

  private boolean isNeedRefresh = false;

  private Conversation mConversation = null;

  /**
   * Id of the current identity, or -999 when none is available. Compared with the creator id to
   * decide creator-only actions such as the delete cell, group management and restricted renaming.
   */
  private int currentUserID = -999;

  /**
   * Result returned on back by both onKeyDown and the title bar's left button, always RESULT_OK
   * with the conversation under "conversation_object".
   */
  private int resultCode = 0;

  private Intent resultIntent = new Intent();

  /**
   * Updates the switches when a conversation update is broadcast while this screen is open.
   */
  private BroadcastReceiver mReceiver;

  private LinearLayout line_file_img_bellow = null;

  private LinearLayout line_new_message_notice_bellow = null;

  private LinearLayout conversation_search_chat_record = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Shared service for the server calls. The two draft-conversation branches in the switch
    // listeners create their own instance instead.
    service = new ConversationService();
    // handleIntentData must run before initView. initView reads mConversation, isReadOnly and
    // orgPeopleID, which handleIntentData fills.
    handleIntentData();
    initView();
    // Built after initView because gridView is looked up there. It wraps peopleData, which
    // handleIntentData has already filled.
    adapter =
        new ConversationSettingPeopleGridAdapter(
            ConversationSettingActivity.this,
            peopleData);
    // Grid add, tap and remove events come back through this handler. Each rebuild later in this
    // class repeats the sortPeople and notifyDataSetChanged pair after refilling peopleData.
    adapter.setHandler(new SettingPeopleGridHandler());
    gridView.setAdapter(adapter);
    adapter.sortPeople(mConversation.getCreator_id());
    adapter.notifyDataSetChanged();
    // reset the conversation refresh mark
    MXContext.getInstance().saveConversationRefreshMark();

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.welbefen.action.conversation.update");
    mReceiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Only the add-contact and notify switches are updated. If a switch's checked state
        // changes, setChecked runs the change listener attached in initView.
        if (intent.getAction().equals("com.welbefen.action.conversation.update")) {
          Conversation updatedConversation =
              (Conversation) intent.getSerializableExtra("updatedConversation");
          if (updatedConversation != null) {
            mConversation = updatedConversation;
            // The add-contact switch exists only for multi-user conversations with the contact
            // option enabled. Neither switch is looked up in read-only mode, so the null checks
            // cover both cases.
            if (conversatin_add_contact_check != null) {
              conversatin_add_contact_check
                  .setChecked(mConversation.getState() > 1);
            }
            if (conversatin_notify_check != null) {
              conversatin_notify_check.setChecked(mConversation.isNotify());
            }
          }
        }
      }
    };
    // Registered with the kit's signature permission, so only broadcasters that hold that
    // permission reach this receiver. onDestroy unregisters it.
    registerReceiver(mReceiver, filter, MXKit
        .getInstance()
        .getAppSignaturePermission(), null);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mReceiver != null) {
      unregisterReceiver(mReceiver);
    }
  }

  private void handleIntentData() {
    // Without a current identity, currentUserID stays at -999 and the creator comparisons below
    // all fail.
    if (MXCacheManager.getInstance().getCurrentUser() != null
        && MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity() != null) {
      currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    }
    orgPeopleData =
        (List<ContactPeople>) getIntent()
            .getSerializableExtra(CONVERSATION_SETTING_ORG_PEOPLES);
    // Without a member list, nothing else is read from the intent.
    if (orgPeopleData == null)
      return;
    // Null entries get no id, but they are still copied into peopleData below.
    for (int i = 0; i < orgPeopleData.size(); i++) {
      ContactPeople people = orgPeopleData.get(i);
      if (people != null) {
        orgPeopleID.add(String.valueOf(people.getPerson_id()));
      }
    }

    // The grid shows at most 40 entries. For example, 55 members put only the first 40 into
    // peopleData.
    if (orgPeopleData.size() >= 40) {
      peopleData.addAll(orgPeopleData.subList(0, 40));
    } else {
      peopleData.addAll(orgPeopleData);
    }

    mConversation =
        (Conversation) getIntent()
            .getSerializableExtra(CONVERSATION_SETTING_ORG_CONVERSATION);
    isReadOnly = getIntent().getBooleanExtra(CONVERSATION_SETTING_READ_ONLY, false);

    // Read-only mode stops here: no VIP data and no add or delete cells.
    if (isReadOnly)
      return;

    List<ContactPeople> delVipData = new ArrayList<ContactPeople>();
    orgVipData =
        (List<ContactPeople>) getIntent()
            .getSerializableExtra(CONVERSATION_SETTING_VIP_PEOPLES);
    if (orgVipData == null)
      return;

    boolean isDelData = false;
    // Keeps only VIPs who are still members. For example, VIPs 4, 7 and 9 with members 4 and 9
    // give orgVipID [4, 9]. VIP 7 moves to delVipData and isDelData is set.
    for (int i = 0; i < orgVipData.size(); i++) {
      ContactPeople people = orgVipData.get(i);
      if (people != null) {
        if (orgPeopleID.contains(String.valueOf(people.getPerson_id()))) {
          orgVipID.add(String.valueOf(people.getPerson_id()));
        } else {
          delVipData.add(people);
          isDelData = true;
        }
      }
    }
    orgVipData.removeAll(delVipData);
    vipData.addAll(orgVipData);
    ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
    people.setPerson_id(CONVERSATION_SETTING_PEOPLE_ADD_BUTTON);

    // A full grid of 40 drops its 40th member so the add cell fits, keeping the total at 40.
    if (peopleData.size() == 40) {
      peopleData.remove(39);
    }
    peopleData.add(people);

    // The delete cell is added only for the creator, and only when the grid holds at least two
    // members besides the add cell. For example, 3 members become 3 plus add plus delete, 5
    // entries in all.
    if (peopleData.size() > 2) {
      if (mConversation.getCreator_id() == currentUserID) {// creator
        // Trace for 50 members with the creator: 40 entries, minus one is 39, plus add is 40,
        // minus index 38 (the 39th member) is 39, plus delete is 40. The grid ends as 38 members
        // plus the two cells.
        if (peopleData.size() == 40) {
          peopleData.remove(38);
        }
        ContactPeople people2 = new ContactPeople(IContact.ContactType.PEOPLE);
        people2.setPerson_id(CONVERSATION_SETTING_PEOPLE_DEL_BUTTON);
        peopleData.add(people2);
      }
    }

    // VIP set
    ContactPeople vipPeople = new ContactPeople(IContact.ContactType.PEOPLE);
    // The VIP list always ends with its add cell. The VIP delete cell follows only when at least
    // one VIP precedes it.
    vipPeople.setPerson_id(CONVERSATION_SETTING_VIP_ADD_BUTTON);
    vipData.add(vipPeople);
    if (vipData.size() > 1) {
      ContactPeople vipDelPeople = new ContactPeople(IContact.ContactType.PEOPLE);
      vipDelPeople.setPerson_id(CONVERSATION_SETTING_VIP_DEL_BUTTON);
      vipData.add(vipDelPeople);
    }
    // When VIPs were dropped, vip_ids is rewritten from orgVipID and saved locally. Passing -1 as
    // the id to drop simply joins the kept ids, so [4, 9] gives "4,9". isNeedRefresh makes back go
    // through startConversationMessage.
    if (isDelData) {
      isNeedRefresh = true;
      String[] vipIDs = new String[orgVipID.size()];
      orgVipID.toArray(vipIDs);
      mConversation.setVip_ids(handleDeleteVip(vipIDs,
          -1));
      DBStoreHelper.getInstance(this).updateConversation(mConversation, false);
    }
  }

  private void initView() {
    setContentView(R.layout.mx_conversation_message_setting);

    mTvConversationAnnounce =
        (MXVariableTextView) findViewById(R.id.ll_mx_group_settings_announce_detail);
    mTvConversationAnnounceNone =
            (MXVariableTextView) findViewById(R.id.ll_mx_group_settings_announce_none);

    gridView = (ConversationSettingGridView) findViewById(R.id.mx_gridview);
    leftbutton = (ImageButton) findViewById(R.id.title_left_button);
    line_file_img_bellow = (LinearLayout) findViewById(R.id.mx_line_file_image_bellow);
    line_new_message_notice_bellow =
        (LinearLayout) findViewById(R.id.mx_line__new_message_notice_bellow);

    leftbutton.setVisibility(View.VISIBLE);
    leftbutton.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v) {
        // Same as the back-key handling in onKeyDown. With pending changes,
        // startConversationMessage also refreshes the chat list; otherwise the result is set
        // directly and the screen finishes.
        if (isNeedRefresh) {
          startConversationMessage(mConversation);
        } else {
          resultCode = RESULT_OK;
          resultIntent.putExtra("conversation_object", mConversation);
          setResult(resultCode, resultIntent);
          finish();
        }
      }
    });
    system_titleName = (TextView) findViewById(R.id.title_name);

    conversatin_alluser_layout = (LinearLayout) findViewById(R.id.conversatin_alluser_layout);

    conversatin_alluser_label = (TextView) findViewById(R.id.conversatin_alluser_label);

    // The VIP entry appears only for multi-user conversations when the kit configuration enables
    // it. All lists and the refresh flag are sent so that the VIP screen can return updated
    // copies.
    if (this.mConversation.isMultiUser() && MXKit.getInstance().getKitConfiguration().isChatSettingsShowContactVip()) {
      conversatin_vip_setting_layout =
          (LinearLayout) findViewById(R.id.conversating_vip_setting_layout);
      conversatin_vip_setting_layout.setVisibility(View.VISIBLE);
      conversatin_vip_setting_layout.setSelected(true);

      conversatin_vip_setting_layout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          Intent intent =
              new Intent(ConversationSettingActivity.this,
                  ConversationVipSettingActivity.class);
          intent.putExtra(CONVERSATION_SETTING_ORG_CONVERSATION, mConversation);
          intent.putExtra(CONVERSATION_SETTING_ORG_PEOPLES,
              (Serializable) orgPeopleData);
          intent.putExtra(CONVERSATION_SETTING_VIPDATA,
              (Serializable) vipData);
          intent.putExtra(CONVERSATION_SETTING_ORG_VIPDATA,
              (Serializable) orgVipData);
          // These casts need both id fields to be ArrayList instances. They start as ArrayList and
          // are replaced only with getStringArrayListExtra results.
          intent.putStringArrayListExtra(CONVERSATION_SETTING_ORG_VIPID,
              (ArrayList<String>) orgVipID);
          intent.putStringArrayListExtra(CONVERSATION_SETTING_ORG_PEOPLEID,
              (ArrayList<String>) orgPeopleID);
          intent.putExtra(CONVERSATION_SETTING_NEEDREFRESH, isNeedRefresh);
          startActivityForResult(intent, REQUEST_CODE_SETTING_VIP);
        }
      });
    }

    conversatin_file_image_layout =
        (LinearLayout) findViewById(R.id.conversatin_file_image_layout);
    // The files/images entry and the chat-record search entry are shown for every conversation
    // type.
    conversatin_file_image_layout.setVisibility(View.VISIBLE);
    conversatin_file_image_layout.setSelected(true);
    conversatin_file_image_layout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        Intent intent =
            new Intent(ConversationSettingActivity.this,
                ConversationFileAndImageActivity.class);
        intent.putExtra("Conversation_id", mConversation.getConversation_id());
        startActivity(intent);
      }
    });

    // search chat records
    conversation_search_chat_record = (LinearLayout) findViewById(R.id.conversation_search_chat_record_layout);
    conversation_search_chat_record.setVisibility(View.VISIBLE);
    conversation_search_chat_record.setSelected(true);
    conversation_search_chat_record.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(ConversationSettingActivity.this, ConversationSearchChatRecordActivity.class);
        intent.putExtra("Conversation_id", mConversation.getConversation_id());
        // The search screen receives the full member list, not the capped grid list.
        intent.putExtra(ConversationSearchByMember.CONVERSATION_ALL_USERS_KEY,
                (Serializable) orgPeopleData);
        startActivity(intent);
      }
    });
    // For a group, the title and the all-members label carry the member count from orgPeopleID.
    // For example, 12 members produce the title text followed by "(12)".
    if (mConversation.isMultiUser()) {
      StringBuffer titlename =
          new StringBuffer(getString(R.string.mx_message_setting_title))
              .append("(").append(orgPeopleID.size()).append(")");
      system_titleName.setText(titlename.toString());
      conversatin_alluser_label
          .setText(String.format(
              getString(R.string.mx_message_setting_alluser_label),
              orgPeopleID.size()));
      conversatin_alluser_layout.setSelected(true);
      conversatin_alluser_layout.setVisibility(View.VISIBLE);
      conversatin_alluser_layout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          Intent intent =
              new Intent(ConversationSettingActivity.this,
                  ConversationSettingAllUserActivity.class);
          intent.putExtra(
              "conversation_users_key",
              (Serializable) orgPeopleData);
          intent.putExtra(
              "conversation_key",
              mConversation);
          intent
              .putExtra(
                  "conversation_is_admin",
                  mConversation.getCreator_id() == currentUserID);

          startActivityForResult(intent, REQUEST_CODE_SHOW_ALL_USER);
        }
      });

      // The announcement is fetched only for groups. Its id, update time and body are stored on
      // mConversation so the announcement screen can be given them later.
      service.getConversationAnnounce(mConversation.getConversation_id(),
          new WBViewCallBack(ConversationSettingActivity.this, false, null, null)
          {
            @Override
            public void success(Object obj) {
              super.success(obj);
              JSONObject jsonObject = (JSONObject) obj;
              String noticeId = jsonObject.getString(CONVERSATION_SETTING_NOTICE_ID);
              if (noticeId != null) {
                // notice_id arrives as a string and is parsed with Integer.parseInt, which throws
                // NumberFormatException if it is not numeric.
                mConversation.setmConversationAnnounceId(Integer.parseInt(noticeId));
              }
              String updated_at = jsonObject.getString(CONVERSATION_SETTING_UPDATED_AT);
              mConversation.setmStrConversationUpdatedAt(updated_at);
              String body = jsonObject.getString(CONVERSATION_SETTING_BODY);
              mConversation.setmStrConversationAnnounce(body);
              // An empty or missing body hides the announcement text and shows the unsettled label
              // instead.
              if (body != null && !"".equals(body)) {
                mTvConversationAnnounce.setVisibility(View.VISIBLE);
                mTvConversationAnnounce.setText(body);
              } else {
                mTvConversationAnnounce.setVisibility(View.GONE);
                mTvConversationAnnounceNone.setText(R.string.mx_conversation_announce_unsettled);
              }
            }

            @Override
            public void failure(MXError error) {
              super.failure(error);
            }
          });
    } else {
      // A private chat gets the private title with no count, and the all-members entry and the two
      // separator lines are hidden.
      system_titleName.setText(R.string.mx_message_setting_title_private);
      conversatin_alluser_layout.setVisibility(View.GONE);
      line_file_img_bellow.setVisibility(View.GONE);
      line_new_message_notice_bellow.setVisibility(View.GONE);
    }

    // Only an editable group gets the name, QR code, announcement, management and exit sections.
    if (mConversation.isMultiUser() && !isReadOnly) {
      conversatin_name_change_layout = (LinearLayout) findViewById(R.id.conversatin_name_change_layout);
      conversatin_name_change_layout.setSelected(true);
      conversatin_name_change_layout.setVisibility(View.VISIBLE);

      conversatin_name = (TextView) findViewById(R.id.conversatin_name);
      if (mConversation.getConversation_name() != null) {
        conversatin_name.setText(mConversation.getConversation_name());
      } else {
        conversatin_name.setText(getString(R.string.mx_work_circle_setting_unname));
      }

      conversatin_name_change_layout.setOnClickListener(new View.OnClickListener()
      {

        @Override
        public void onClick(View v) {
          // When renaming is restricted to the admin, only the creator may open the rename screen
          // and others get a toast. Otherwise any member may. The new name comes back under
          // REQUEST_CODE_CHANGE_CONVERSATION_NAME.
          if (mConversation.isOnlyAdminChangeName()) {
            if (mConversation.getCreator_id() == currentUserID) {
              Intent intent =
                  new Intent(
                      ConversationSettingActivity.this,
                      ConversationSettingChangeNameActivity.class);
              if (mConversation.getConversation_name() != null) {
                intent.putExtra("Conversation_name", mConversation.getConversation_name());
              }
              intent.putExtra("Conversation_id", mConversation.getConversation_id());
              startActivityForResult(intent, REQUEST_CODE_CHANGE_CONVERSATION_NAME);
            } else {
              Toast.makeText(
                  ConversationSettingActivity.this,
                  R.string.mx_label_group_management_conversation_modify_by_admin,
                  Toast.LENGTH_LONG).show();
            }
          } else {
            Intent intent =
                new Intent(ConversationSettingActivity.this,
                    ConversationSettingChangeNameActivity.class);
            if (mConversation.getConversation_name() != null) {
              intent.putExtra("Conversation_name", mConversation.getConversation_name());
            }
            intent.putExtra("Conversation_id", mConversation.getConversation_id());
            startActivityForResult(intent, REQUEST_CODE_CHANGE_CONVERSATION_NAME);
          }
        }
      });

      view_conversation_setting_one = (LinearLayout) findViewById(R.id.mx_view_conversation_setting_one);
      view_conversation_setting_one.setVisibility(View.VISIBLE);
      view_conversation_setting_two = (LinearLayout) findViewById(R.id.mx_view_conversation_setting_two);
      view_conversation_setting_two.setVisibility(View.VISIBLE);

      conversatin_qrcode_layout = (LinearLayout) findViewById(R.id.conversatin_qrcode_layout);
      conversatin_qrcode_layout.setSelected(true);
      conversatin_qrcode_layout.setVisibility(View.VISIBLE);

      conversatin_qrcode_layout.setOnClickListener(new View.OnClickListener()
      {

        @Override
        public void onClick(View v) {
          Intent intent =
              new Intent(ConversationSettingActivity.this,
                  ConversationSettingQRCodeActivity.class);
          intent.putExtra("conversation", mConversation);
          if (mConversation.getConversation_name() != null) {
            intent.putExtra("Conversation_name", mConversation.getConversation_name());
          } else {
            // An unnamed conversation falls back to the interlocutor user name for the QR screen.
            intent.putExtra("Conversation_name", mConversation.getInterlocutor_user_name());
          }
          intent.putExtra("Conversation_avatar", mConversation.getAvatar_url());
          intent.putExtra("Conversation_id", mConversation.getConversation_id());
          startActivity(intent);
        }
      });

      // Conversation announce
      mRlConversationAnnounce =
          (RelativeLayout) findViewById(R.id.rl_mx_conversation_messagae_setting_announce);
      mRlConversationAnnounce.setSelected(true);
      mRlConversationAnnounce.setVisibility(View.VISIBLE);
      mRlConversationAnnounce.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view) {
          // Opens the announcement screen when an announcement text is shown or the user is the
          // creator; otherwise a permission toast is shown. The stored ISO 8601 update time is
          // converted to "yyyy.MM.dd HH:mm", and the current text travels under the
          // "Conversation_name" extra.
          if ((mTvConversationAnnounce.getText() != null && !"".equals(mTvConversationAnnounce.getText())) || mConversation.getCreator_id() == currentUserID) {
            String updated_at = SystemDateUtils.iso8601ToCustomerDate(mConversation.getmStrConversationUpdatedAt(), "yyyy.MM.dd HH:mm");
            Intent intent = new Intent(ConversationSettingActivity.this, ConversationAnnounceActivity.class);
            intent.putExtra("Conversation_id", mConversation.getConversation_id());
            intent.putExtra("Conversation_creator_id", mConversation.getCreator_id());
            intent.putExtra("Conversation_updated_at", updated_at);
            intent.putExtra("Conversation_name", mTvConversationAnnounce.getText());
            startActivityForResult(intent, REQUEST_CODE_CHANGE_CONVERSATION_ANNOUNCE);
          } else {
            Toast.makeText(ConversationSettingActivity.this, R.string.mx_conversation_announce_modify_permission, Toast.LENGTH_LONG).show();
          }
        }
      });

      // group management
      mRlConversationMangagement =
          (LinearLayout) findViewById(R.id.ll_mx_conversation_messagae_setting_group_mangagement);
      mRlConversationMangagement.setSelected(true);
      // Shown only to the creator. The REQUEST_CODE_CHANGE_CONVERSATION_MANAGEMENT result
      // re-evaluates this visibility after the management screen returns.
      if (mConversation.getCreator_id() == currentUserID) {
        mRlConversationMangagement.setVisibility(View.VISIBLE);
      }
      mRlConversationMangagement.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view) {
          Intent intent =
              new Intent(ConversationSettingActivity.this, ConversationManagementActivity.class);
          intent.putExtra("conversation", mConversation);
          intent.putExtra("contact_peoples", (Serializable) orgPeopleData);
          startActivityForResult(intent, REQUEST_CODE_CHANGE_CONVERSATION_MANAGEMENT);
        }
      });

      exit_btn_layout = (LinearLayout) findViewById(R.id.exit_btn_layout);
      // The exit action is hidden when the conversation forbids leaving.
      if (mConversation.isForbid_exit()) {
        exit_btn_layout.setVisibility(View.GONE);
      } else {
        exit_btn_layout.setVisibility(View.VISIBLE);
      }
      exit_btn = (TextView) findViewById(R.id.exit_btn);
      exit_btn.setOnClickListener(new View.OnClickListener()
      {

        @Override
        public void onClick(View v) {
          startMutiConversationExitDialog();
        }
      });

    }

    if (isReadOnly) {
      // Read-only mode offers only an enter button, which opens the conversation through
      // startNewConversationMessage.
      enter_group_conversation = (Button) findViewById(R.id.enter_group_conversation);
      LinearLayout enter_group_conversation_container = (LinearLayout) findViewById(R.id.enter_group_conversation_container);
      enter_group_conversation_container.setVisibility(View.VISIBLE);
      enter_group_conversation.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          startNewConversationMessage(mConversation);
        }
      });
    } else {
      conversatin_top_layout = (LinearLayout) findViewById(R.id.conversatin_top_layout);
      conversatin_notify_layout = (LinearLayout) findViewById(R.id.conversatin_notify_layout);
      conversatin_top_layout.setVisibility(View.VISIBLE);
      conversatin_top_check = (Switch) findViewById(R.id.conversatin_top_check);

      // The initial state is set before the listener is attached, so this setChecked call does not
      // trigger a database write.
      if (mConversation.isTop()) {
        conversatin_top_check.setChecked(true);
      } else {
        conversatin_top_check.setChecked(false);
      }
      conversatin_top_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // A single-user draft is first created on the server without a message. The returned
          // conversation is saved locally and replaces mConversation before its pin time is
          // updated. The draft branch ignores isChecked and works from mConversation alone.
          if (!mConversation.isMultiUser() && mConversation.isDraft()) {
            ConversationService service = new ConversationService();
            service.createNewConversationWithOutMessage(
                mConversation.getInterlocutor_user_ids(),
                new WBViewCallBack(ConversationSettingActivity.this)
                {
                  @Override
                  public void success(Object obj) {
                    super.success(obj);
                    if (obj == null) {
                      return;
                    }
                    Conversation c = (Conversation) obj;
                    DBStoreHelper dbStoreHelper =
                        DBStoreHelper.getInstance(ConversationSettingActivity.this);
                    c.setLast_msg_att_catalog("text_message");
                    c.setLast_msg_text("");// to
                                           // ensure
                                           // that
                                           // plain
                                           // text
                                           // content
                    dbStoreHelper.updateConversation(c, true);
                    mConversation = c;
                    isNeedRefresh = true;
                    DBStoreHelper.getInstance(ConversationSettingActivity.this).updateConversationTopAt(mConversation);

                    ChatController.getInstance().refreshChatList(context);
                  }

                  @Override
                  public void failure(MXError error) {
                    super.failure(error);
                  }
                });
          } else {
            // For other conversations, only the local pin time is updated; no server call is made.
            isNeedRefresh = true;
            DBStoreHelper.getInstance(ConversationSettingActivity.this).updateConversationTopAt(mConversation);
          }
        }
      });

      conversatin_notify_layout.setVisibility(View.VISIBLE);
      conversatin_notify_check = (Switch) findViewById(R.id.conversatin_notify_check);

      // As with the pin switch, the state is set before the listener exists.
      if (mConversation.isNotify()) {
        conversatin_notify_check.setChecked(true);
      } else {
        conversatin_notify_check.setChecked(false);
      }

      conversatin_notify_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(
                                     CompoundButton buttonView,
                                     boolean isChecked)
        {

          // Mirrors the pin switch's draft path. Here the network check comes after the new
          // conversation has been created and stored, so an offline device still keeps the created
          // conversation but not the notify change.
          if (!mConversation.isMultiUser() && mConversation.isDraft()) {
            ConversationService service = new ConversationService();
            service.createNewConversationWithOutMessage(
                mConversation.getInterlocutor_user_ids(),
                new WBViewCallBack(ConversationSettingActivity.this)
                {
                  @Override
                  public void success(Object obj) {
                    super.success(obj);
                    if (obj == null) {
                      return;
                    }
                    Conversation c = (Conversation) obj;
                    DBStoreHelper dbStoreHelper =
                        DBStoreHelper.getInstance(ConversationSettingActivity.this);
                    c.setLast_msg_att_catalog("text_message");
                    c.setLast_msg_text("");// to
                                           // ensure
                                           // that
                                           // plain
                                           // text
                                           // content
                    dbStoreHelper.updateConversation(c, true);
                    mConversation = c;
                    if (!WBSysUtils.isNetworkConnected(ConversationSettingActivity.this)) {
                      WBSysUtils.toast(ConversationSettingActivity.this, R.string.mx_error_no_network,
                          Toast.LENGTH_SHORT);
                      return;
                    }
                    isNeedRefresh = true;
                    // The flag is stored as the string "true" or "false" taken from the switch. It
                    // is saved locally first, then the refresh mark is set, then the server is
                    // synced.
                    String notify =
                        String.valueOf(conversatin_notify_check.isChecked());

                    mConversation.setNotify(notify);
                    DBStoreHelper.getInstance(ConversationSettingActivity.this).updateConversationNotify(mConversation);
                    MXContext.getInstance().saveConversationRefreshMark();
                    ConversationSettingActivity.this.service.syncConversationNotifyToServer(
                        notify,
                        mConversation.getConversation_id(),
                        new WBViewCallBack(ConversationSettingActivity.this));

                    ChatController.getInstance().refreshChatList(context);
                  }

                  @Override
                  public void failure(MXError error) {
                    super.failure(error);
                  }
                });

          } else {

            // When offline, a toast is shown and the method returns before anything is saved or
            // isNeedRefresh is set.
            if (!WBSysUtils.isNetworkConnected(ConversationSettingActivity.this)) {
              WBSysUtils.toast(ConversationSettingActivity.this, R.string.mx_error_no_network,
                  Toast.LENGTH_SHORT);
              return;
            }
            isNeedRefresh = true;
            String notify =
                String.valueOf(conversatin_notify_check.isChecked());

            mConversation.setNotify(notify);
            DBStoreHelper.getInstance(ConversationSettingActivity.this).updateConversationNotify(mConversation);
            MXContext.getInstance().saveConversationRefreshMark();
            service.syncConversationNotifyToServer(notify,
                mConversation.getConversation_id(),
                new WBViewCallBack(ConversationSettingActivity.this));
          }
        }
      });
      // 向通讯录中添加群名片配置
      if (mConversation.isMultiUser() && MXKit.getInstance().getKitConfiguration().isContactMultiChat()) {
        conversatin_add_contact_layout =
            (LinearLayout) findViewById(R.id.conversatin_add_contact_layout);
        conversatin_add_contact_layout.setVisibility(View.VISIBLE);
        conversatin_add_contact_check =
            (Switch) findViewById(R.id.conversatin_add_contact_check);
        // State values above 1 show as checked. Checking writes 3 and unchecking writes 1; for
        // example, a stored state of 3 starts checked. The server is synced before the local state
        // is saved.
        boolean state = mConversation.getState() > 1 ? true : false;
        conversatin_add_contact_check.setChecked(state);
        conversatin_add_contact_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Offline toggles show a toast and save nothing.
            if (!WBSysUtils.isNetworkConnected(ConversationSettingActivity.this)) {
              WBSysUtils.toast(ConversationSettingActivity.this, R.string.mx_error_no_network,
                  Toast.LENGTH_SHORT);
              return;
            }
            isNeedRefresh = true;
            if (isChecked) {
              mConversation.setState(3);
              service.syncMultiConversationToServer(true,
                  mConversation.getConversation_id(),
                  new WBViewCallBack(ConversationSettingActivity.this));
            } else {
              mConversation.setState(1);
              service.syncMultiConversationToServer(false,
                  mConversation.getConversation_id(),
                  new WBViewCallBack(ConversationSettingActivity.this));
            }
            DBStoreHelper.getInstance(ConversationSettingActivity.this)
                .updateConversationState(mConversation);
          }
        });
      }
    }
  }

  private void startMutiConversationExitDialog() {
    // A confirmation dialog. On confirm the conversation is deleted through the service with a
    // progress dialog, and success goes to the main screen rather than back to the chat.
    MXDialog.Builder builder = new MXDialog.Builder(this);
    builder.setMessage(getResources().getString(R.string.mx_conversation_muti_exit));
    builder.setPositiveButton(getResources().getString(R.string.mx_ok),
        new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            service.deleteConversation(
                mConversation,
                new WBViewCallBack(
                    ConversationSettingActivity.this, true,
                    getResources().getString(R.string.mx_warning_dialog_title),
                    getResources().getString(R.string.mx_warning_dialog_in_progress))
                {
                  @Override
                  public void success(Object obj) {
                    MXKit.getInstance().switchToMainScreen(mContext);
                  }

                  @Override
                  public void failure(MXError error) {
                    super.failure(error);
                  }
                });
          }
        });

    builder.setNegativeButton(getResources().getString(R.string.mx_cancel),
        new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });

    builder.show();
  }

  private void loadPersonDetail(int person_id) {
    // Opens the person profile for a tapped member id.
    WBSysUtils.viewPersonInfo(this, person_id);
  }

  /**
   * Rebuilds the title as the matching title text plus the count, for example "(8)" for 8 people,
   * and updates the all-members label. The label is hidden for private chats, so only the title
   * change is visible there.
   */
  private void updateTittle(int personSize) {
    StringBuffer titlename = new StringBuffer();
    if (mConversation.isMultiUser()) {
      titlename.append(getString(R.string.mx_message_setting_title));
    } else {
      titlename.append(getString(R.string.mx_message_setting_title_private));
    }
    titlename.append("(").append(personSize).append(")");
    system_titleName.setText(titlename.toString());
    conversatin_alluser_label
        .setText(String.format(
            getString(R.string.mx_message_setting_alluser_label),
            personSize));
  }

  private String handleDeletePerson(
                                    String[] orgIDs,
                                    int delID) {
    // Removes only the first orgPeopleData entry whose id matches. Null entries are skipped.
    for (int i = 0; i < orgPeopleData.size(); i++) {
      ContactPeople people = orgPeopleData.get(i);
      if (people != null && people.getPerson_id() == delID) {
        orgPeopleData.remove(i);
        break;
      }
    }
    StringBuffer idBuffer = new StringBuffer();
    // Rebuilds the id string without every occurrence of delID. For example, ["3", "7", "9"] with
    // delID 7 builds "3,9," and the trim below returns "3,9". Integer.parseInt throws on any
    // non-numeric id.
    for (int i = 0; i < orgIDs.length; i++) {
      if (delID != Integer.parseInt(orgIDs[i])) {
        idBuffer.append(orgIDs[i]);
        idBuffer.append(",");
      }
    }

    String s = idBuffer.toString();
    // Strips the trailing comma. When no id is kept the buffer is empty and "" is returned.
    if (s.indexOf(",") != -1) {
      s = s.substring(0, s.length() - 1);
    }

    return s;
  }

  private String handleDeleteVip(
                                 String[] orgIDs,
                                 int delID) {
    // Same procedure as handleDeletePerson, applied to orgVipData. Here entries are not
    // null-checked, so a null VIP entry would throw.
    for (int i = 0; i < orgVipData.size(); i++) {
      ContactPeople people = orgVipData.get(i);
      if (people.getPerson_id() == delID) {
        orgVipData.remove(i);
        break;
      }
    }
    StringBuffer idBuffer = new StringBuffer();
    for (int i = 0; i < orgIDs.length; i++) {
      if (delID != Integer.parseInt(orgIDs[i])) {
        idBuffer.append(orgIDs[i]);
        idBuffer.append(",");
      }
    }

    String s = idBuffer.toString();
    if (s.indexOf(",") != -1) {
      s = s.substring(0, s.length() - 1);
    }

    return s;
  }

  @Override
  protected void onActivityResult(
                                  int requestCode,
                                  int resultCode,
                                  final Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // A launched screen that returns no intent changes nothing here.
    if (data == null)
      return;
    switch (requestCode) {
      case ConversationSettingActivity.REQUEST_CODE_CHANGE_CONVERSATION_NAME:
        String name = data.getStringExtra("Conversation_name");
        // An empty or missing name leaves the current name and the refresh flag unchanged.
        if (name != null && !"".equals(name)) {
          conversatin_name.setText(name);
          isNeedRefresh = true;
          mConversation.setConversation_name(name);
        }
        break;
      case ConversationSettingActivity.REQUEST_CODE_INVITE_NEW_PEOPLE: {
        ContactsResult result =
            (ContactsResult) data.getSerializableExtra("result_for_choice");
        // Only picked people who are not already members are kept. For example, a choice of [2, 5,
        // 8] with members [2, 5] leaves [8].
        List<WBPersonPO> personList = result.getPersonResult();
        List<String> personIDlist = new ArrayList<String>();
        for (int i = 0; i < personList.size(); i++) {
          String pID = String.valueOf(personList.get(i).getId());
          if (!orgPeopleID.contains(pID)) {
            personIDlist.add(String.valueOf(personList.get(i).getId()));
          }
        }
        // nothing new was selected
        if (personIDlist.isEmpty()) {
          return;
        }

        // A draft group cannot take invitations, so a new group is created from the current user,
        // the new ids and the existing ids, in that order. For example, user 1, new [8] and
        // members [2, 5] give "1,8,2,5".
        if (mConversation.isDraft()) {
          personIDlist.addAll(orgPeopleID);
          StringBuffer buffer = new StringBuffer(String.valueOf(currentUserID));
          for (String pID : personIDlist) {
            buffer.append(",").append(pID);
          }
          service.createNewMultiConversation(buffer.toString(),
              null,
              new WBViewCallBack(this, true, getString(R.string.mx_warning_dialog_title),
                  getString(R.string.mx_dialog_group_chat_creating))
              {
                @Override
                public void success(Object obj) {
                  if (obj == null) {
                    WBSysUtils.toast(ConversationSettingActivity.this,
                        getString(R.string.mx_dialog_group_chat_creat_fail_warnning), Toast.LENGTH_SHORT);
                    return;
                  }
                  Conversation conversation = (Conversation) obj;
                  // If the server returns the same conversation, nothing further happens.
                  if (conversation.getConversation_id() == mConversation.getConversation_id())
                    return;
                  DBStoreHelper dbStoreHelper =
                      DBStoreHelper.getInstance(mContext);
                  dbStoreHelper.updateConversation(conversation, true);
                  startNewConversationMessage(conversation);
                }

                @Override
                public void failure(MXError error) {
                  super.failure(error);
                }
              });
        } else {
          service.inviteNewPeople(mConversation.getConversation_id(), personIDlist,
              new WBViewCallBack(this, true, getResources()
                  .getString(R.string.mx_warning_dialog_title),
                  getResources().getString(R.string.mx_warning_dialog_in_progress))
              {
                @Override
                public void success(Object obj) {
                  if (obj == null) {
                    return;
                  }
                  Conversation conversation = (Conversation) obj;
                  // When the server answers with a different conversation, that conversation is
                  // stored and opened. Otherwise this screen rebuilds its member state from the
                  // returned conversation.
                  if (conversation.getConversation_id() != mConversation.getConversation_id()) {
                    DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(mContext);
                    dbStoreHelper.updateConversation(conversation, true);
                    startNewConversationMessage(conversation);
                  } else {
                    isNeedRefresh = true;
                    // The returned object takes over the locally held notify, pin and
                    // contact-state values before it replaces mConversation.
                    conversation.setNotify(mConversation.getNotify());
                    conversation.setTop_at(mConversation.getTop_at());
                    conversation.setState(mConversation.getState());

                    mConversation = conversation;
                    List<ContactPeople> newData =
                        covertInterlocutorIDs(mConversation
                            .getInterlocutor_user_ids());

                    orgPeopleData.clear();
                    orgPeopleData.addAll(newData);

                    peopleData.clear();
                    // Rebuilds start from 39 members so the add cell makes 40. For the creator,
                    // index 38 (the 39th member) is then dropped for the delete cell, leaving 38
                    // members plus 2 cells.
                    if (orgPeopleData.size() >= 39) {
                      peopleData.addAll(orgPeopleData.subList(0, 39));
                    } else {
                      peopleData.addAll(orgPeopleData);
                    }
                    ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                    people.setPerson_id(CONVERSATION_SETTING_PEOPLE_ADD_BUTTON);
                    peopleData.add(people);
                    if (mConversation.getCreator_id() == currentUserID) {// creator
                      if (peopleData.size() == 40) {
                        peopleData.remove(38);
                      }
                      ContactPeople people2 = new ContactPeople(IContact.ContactType.PEOPLE);
                      people2.setPerson_id(CONVERSATION_SETTING_PEOPLE_DEL_BUTTON);
                      peopleData.add(people2);
                    }
                    adapter.sortPeople(mConversation.getCreator_id());
                    adapter.notifyDataSetChanged();
                    if (mConversation.isMultiUser()) {
                      updateTittle(newData.size());
                    }

                    // The new ids are appended after the title has already been set from newData's
                    // size.
                    orgPeopleID.addAll(personIDlist);

                    // A non-creator inviting into a conversation with the invite flag on gets a
                    // local pending-audit system message listing the invited names.
                    if (mConversation.isInvite()
                        && mConversation.getCreator_id() != currentUserID) {
                      // insert audit status message when current user invite
                      // others
                      insertInviteMessage(mConversation, personList);
                    }
                  }

                  // 进行群头像缓存更新，清除缓存
                  WBSysUtils.clearImageloaderCache(MXKit.getInstance().getKitConfiguration()
                      .getServerHost() + mConversation.getAvatar_url());

                }

                @Override
                public void failure(MXError error) {
                  super.failure(error);
                }
              });
        }
        break;
      }
      case ConversationSettingActivity.REQUEST_CODE_SHOW_ALL_USER:
        // Only a RESULT_OK return from the all-members screen triggers the rebuild.
        if (resultCode == RESULT_OK) {
          isNeedRefresh = true;
          Serializable conversationObject =
              data.getSerializableExtra("conversation_result_key");
          if (conversationObject != null)
            mConversation = (Conversation) conversationObject;
          List<ContactPeople> tempData = covertInterlocutorIDs(mConversation.getInterlocutor_user_ids());
          orgPeopleData.clear();
          orgPeopleData.addAll(tempData);
          orgPeopleID.clear();
          // orgPeopleID is rebuilt from the same id string as orgPeopleData, so both keep the same
          // order.
          Collections.addAll(orgPeopleID, mConversation.getInterlocutor_user_ids().split(","));
          peopleData.clear();
          if (orgPeopleData.size() >= 39) {
            peopleData.addAll(orgPeopleData.subList(0, 39));
          } else {
            peopleData.addAll(orgPeopleData);
          }
          ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
          people.setPerson_id(CONVERSATION_SETTING_PEOPLE_ADD_BUTTON);
          peopleData.add(people);
          if (mConversation.getCreator_id() == currentUserID) {// creator
            if (peopleData.size() == 40) {
              peopleData.remove(38);
            }
            ContactPeople people2 = new ContactPeople(IContact.ContactType.PEOPLE);
            people2.setPerson_id(CONVERSATION_SETTING_PEOPLE_DEL_BUTTON);
            peopleData.add(people2);
          }
          adapter.sortPeople(mConversation.getCreator_id());
          adapter.notifyDataSetChanged();
          if (mConversation.isMultiUser()) {
            updateTittle(tempData.size());
          }
        }
        break;
      case ConversationSettingActivity.REQUEST_CODE_CHANGE_CONVERSATION_ANNOUNCE:
        String stringExtra = data.getStringExtra("Conversation_announce");
        // A non-empty announcement is shown and a message-refresh broadcast is sent. An empty one
        // hides the text and restores the unsettled label.
        if (stringExtra != null && !"".equals(stringExtra)) {
          mTvConversationAnnounce.setText(stringExtra);
          isNeedRefresh = true;
          mConversation.setmStrConversationAnnounce(stringExtra);
          mTvConversationAnnounce.setVisibility(View.VISIBLE);
          mTvConversationAnnounceNone.setText("");
          Intent intent = new Intent("com.welbefen.action.message.refresh");
          sendBroadcast(intent);
        }else {
          mTvConversationAnnounce.setVisibility(View.GONE);
          mTvConversationAnnounce.setText("");
          mTvConversationAnnounceNone.setText(R.string.mx_conversation_announce_unsettled);
        }
        break;
      case ConversationSettingActivity.REQUEST_CODE_SETTING_VIP:
        // Replaces the conversation, the member lists and the VIP lists with the copies returned
        // by the VIP screen. peopleData and the grid are not rebuilt here.
        mConversation =
            (Conversation) data
                .getSerializableExtra(ConversationSettingActivity.CONVERSATION_SETTING_ORG_CONVERSATION);
        orgVipID =
            (List<String>) data
                .getStringArrayListExtra(ConversationSettingActivity.CONVERSATION_SETTING_ORG_VIPID);
        orgPeopleData =
            (List<ContactPeople>) data
                .getSerializableExtra(CONVERSATION_SETTING_ORG_PEOPLES);
        orgPeopleID =
            (List<String>) data
                .getStringArrayListExtra(ConversationSettingActivity.CONVERSATION_SETTING_ORG_PEOPLEID);
        vipData =
            (List<ContactPeople>) data
                .getSerializableExtra(CONVERSATION_SETTING_VIPDATA);
        orgVipData =
            (List<ContactPeople>) data
                .getSerializableExtra(CONVERSATION_SETTING_ORG_VIPDATA);
        isNeedRefresh =
            data.getBooleanExtra(
                ConversationSettingActivity.CONVERSATION_SETTING_NEEDREFRESH,
                false);
        break;
      case ConversationSettingActivity.REQUEST_CODE_CHANGE_CONVERSATION_MANAGEMENT: {
        // A "dissove_id" of 0 or more means the group was dissolved. Otherwise "conversation_id"
        // names the conversation to reload, and a non-zero "contact_user_id" names the member to
        // move first.
        int disovleID = data.getIntExtra("conversation_id", 0);
        int changedUserID = data.getIntExtra("contact_user_id", 0);
        int result_id = data.getIntExtra("dissove_id", -1);
        if (result_id >= 0) {
          // Conversation has been dissoved
          Intent result_intent = new Intent();
          result_intent.putExtra("dissove_id", result_id);
          // The received intent is passed back unchanged as this screen's result, and the screen
          // closes.
          setResult(RESULT_OK, data);
          finish();
        } else {
          // Reloads the conversation from the database for the current user and toggles the
          // management entry by creator status again.
          mConversation =
              DBStoreHelper.getInstance(this)
                  .queryConversationByID(disovleID, currentUserID);
          if (mConversation.getCreator_id() == currentUserID) {
            mRlConversationMangagement.setVisibility(View.VISIBLE);
          } else {
            mRlConversationMangagement.setVisibility(View.GONE);
          }
          // A zero member id means the member order did not change.
          if (changedUserID == 0)
            return;
          // drop the delete buttons before reordering the members
          for (int i = 0; i < peopleData.size(); i++) {
            // Null member entries, which come from cache misses, are skipped.
            if (peopleData.get(i) == null)
              continue;
            int personID = peopleData.get(i).getPerson_id();
            if (personID == CONVERSATION_SETTING_PEOPLE_DEL_BUTTON
                || personID == CONVERSATION_SETTING_VIP_DEL_BUTTON) {
              peopleData.remove(i);
            }

          }
          // Reorders the grid with the changed member first and persists the new id order.
          refreshGroupMemberOrder(changedUserID);
        }

        break;
      }
    }
  }

  /**
   * This swaps the changed member into grid position 0. It then rewrites the stored interlocutor
   * ids in grid order, skipping the negative button ids, followed by the members beyond the grid.
   */
  private void refreshGroupMemberOrder(int changedUserID) {
    // move the given member to the first position
    for (int i = 0; i < peopleData.size(); ++i) {
      // Finds the first grid entry with the changed id and swaps it with position 0. If no entry
      // matches, the order stays as it is.
      ContactPeople people = peopleData.get(i);

      if (people != null && people.getPerson_id() == changedUserID) {

        Collections.swap(peopleData, 0, i);

        break;
      }

    }

    adapter.setData(peopleData);
    adapter.notifyDataSetChanged();

    List<Integer> list = new ArrayList<Integer>();
    for (ContactPeople pp : peopleData) {
      // Collects positive ids in grid order, which skips the button cells. For example, after the
      // swap the grid [9, 2, 4, add] gives [9, 2, 4].
      if (pp != null && pp.getPerson_id() > 0) {
        list.add(pp.getPerson_id());
      }
    }
    // Members beyond the grid keep their stored order after the grid members.
    String allIDs = mConversation.getInterlocutor_user_ids();
    if (allIDs != null && !"".equals(allIDs)) {
      for (String id : allIDs.split(",")) {
        // Integer.valueOf throws on any non-numeric id. For example, a stored "4,2,9,11" appends
        // only 11, giving "9,2,4,11".
        Integer pid = Integer.valueOf(id);
        if (!list.contains(pid)) {
          list.add(pid);
        }
      }
    }

    // The reordered ids are written back to the conversation and saved, then isNeedRefresh is set.
    this.mConversation.setInterlocutor_user_ids(StringUtils.listToString(list));
    DBStoreHelper.getInstance(this).updateConversationInterlocutorUserId(mConversation);

    isNeedRefresh = true;

  }

  private void insertInviteMessage(
                                   Conversation conversation_,
                                   List<WBPersonPO> invitedPersons)
  {
    // Builds a system message from the wait-audit text formatted with the invited names. It is
    // inserted locally and takes the returned row id. It then becomes the conversation's last
    // message for the current user, is added to the message cache, and the refresh mark is set.
    MXUIEngine appEngine = MXUIEngine.getInstance();
    ConversationMessage conversationMessage =
        appEngine.getChatManager().createSystemMessage(this, conversation_,
            String.format(getString(R.string.mx_label_group_wait_audit),
                getInvitedUserNames(invitedPersons)));
    DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(this);
    int messageID = dbStoreHelper.insertLocalMessage(conversationMessage);
    conversationMessage.setId(messageID);
    dbStoreHelper.updateConversationLastMessage(
        conversationMessage,
        conversationMessage.getConversation_id(), currentUserID);
    ConversationMessageCache.getInstance().addConversationMessage(
        conversationMessage);
    MXContext.getInstance().saveConversationRefreshMark();
  }

  private String getInvitedUserNames(List<WBPersonPO> invitedPersons) {
    String invitedPersonNames = null;
    // A null list returns null. Otherwise the names are joined with StringUtils.listToString in
    // list order.
    if (invitedPersons == null) {
      return null;
    }
    List<String> names = new ArrayList<String>();
    for (WBPersonPO person : invitedPersons) {
      names.add(person.getName());
    }
    invitedPersonNames = StringUtils.listToString(names);
    return invitedPersonNames;
  }

  private void startConversationMessage(Conversation conversation) {
    // Sets the result like the plain back path, then asks ChatController to refresh the chat list
    // before finishing.
    this.resultCode = RESULT_OK;
    resultIntent.putExtra("conversation_object", conversation);
    setResult(resultCode, resultIntent);
    ChatController.getInstance().refreshChatList(this);
    finish();
  }

  private void startNewConversationMessage(Conversation conversation) {
    // Opens the chat screen for the given conversation. The intent passes through
    // WBSysUtils.handleUnreadMessage before the extras are added. FLAG_ACTIVITY_CLEAR_TOP closes
    // the activities above an existing ConversationActivity in the task instead of stacking a new
    // one.
    Intent intent = new Intent(this, ConversationActivity.class);
    WBSysUtils.handleUnreadMessage(this, conversation, intent);
    intent.putExtra("conversation_object", conversation);
    intent.putExtra("conversation_back", true);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  private List<ContactPeople> covertInterlocutorIDs(String ids) {
    List<ContactPeople> result = null;
    // A null or empty string returns null rather than an empty list.
    if (ids != null && !"".equals(ids)) {
      result = new ArrayList<ContactPeople>();
      String[] pList = ids.split(",");
      for (int i = 0; i < pList.length; i++) {
        CachePerson cp =
            MXPersonCacheHolder.getInstance()
                .getCachePersonByID(this, pList[i]);
        ContactPeople people = null;
        // An id missing from the person cache adds a null entry, so the result has one entry per
        // id. For example, "3,7" with 7 uncached gives [person 3, null].
        if (cp != null) {
          people = new ContactPeople(IContact.ContactType.PEOPLE);
          people.setAvatar_url(cp.getAvatarUrlForDB());
          people.setPerson_id(cp.getPersonID());
          people.setPerson_name(cp.getName());
        }
        result.add(people);
      }
    }
    return result;
  }

  private void updateConversationTop() {
    // Marks the screen for refresh, updates the stored pin time, then flips the pin switch. The
    // flip runs the switch's change listener.
    isNeedRefresh = true;
    DBStoreHelper.getInstance(this).updateConversationTopAt(mConversation);
    conversatin_top_check.setChecked(!conversatin_top_check.isChecked());
  }

  @Override
  public boolean onKeyDown(
                           int keyCode,
                           KeyEvent event)
  {
    switch (keyCode) {
      // Back is consumed here and handled like the title bar's left button.
      case KeyEvent.KEYCODE_BACK: {
        if (isNeedRefresh) {
          startConversationMessage(mConversation);
        } else {
          resultCode = RESULT_OK;
          resultIntent.putExtra("conversation_object", mConversation);
          setResult(resultCode, resultIntent);
          finish();
        }
        return true;
      }
      default:
        return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * Created in onCreate, so its messages are handled on the main thread. msg.what 0 is the add
   * cell, 1 is a member tap and 2 is a member removal. For cases 1 and 2, msg.obj carries the
   * person id as a String.
   */
  private class SettingPeopleGridHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          // add button: pick new members

          ContactsParams params =
              new ContactsParams.Builder()
                  .setMode(ContactsParams.CONTACT_MULTI_COHICE_MODE)
                  .setSelectedPersons(orgPeopleID)
                  .setJudgeImPermission(true)
                  .build(ConversationSettingActivity.this);
          // The multi-choice picker opens with the current members preselected. When a launcher is
          // configured, the conversation id and type are appended as query parameters, for example
          // "?conversation_id=12&type=" followed by the type.
          ContactManager contactManager = MXUIEngine.getInstance().getContactManager();
          if (contactManager.getContactAdapterListener() != null) {
            ContactManager.ConfigurationContactListener adapter =
                contactManager.getContactAdapterListener().getAdapter();
            if (adapter != null && !TextUtils.isEmpty(adapter.getMultiContactLauncher(params))) {
              contactManager.setContactLauncher(adapter
                  .getMultiContactLauncher(params)
                  + "?conversation_id="
                  + mConversation.getConversation_id()
                  + "&type=" + mConversation.getType());
            }
          }
          // The picker's choice returns under REQUEST_CODE_INVITE_NEW_PEOPLE in onActivityResult.
          ContactIntentAdapter.getInstance().startContactActivityForResult(
              ConversationSettingActivity.this, params,
              REQUEST_CODE_INVITE_NEW_PEOPLE);

          break;
        case 1:
          // member tapped: show the person's info

          final int userID = Integer.parseInt((String) msg.obj);
          // Integer.parseInt throws if msg.obj is not a numeric string.
          loadPersonDetail(userID);
          break;
        case 2:
          // remove a member

          final int personID = Integer.parseInt((String) msg.obj);
          // Removing yourself is refused with a toast, and no server call is made.
          if (personID == currentUserID) {
            WBSysUtils.toast(ConversationSettingActivity.this,
                getString(R.string.mx_toast_cannot_remove_self), Toast.LENGTH_SHORT);
            break;
          }

          service.deletePeople(
              mConversation.getConversation_id(),
              personID,
              new WBViewCallBack(
                  ConversationSettingActivity.this, true,
                  getString(R.string.mx_warning_dialog_title),
                  getString(R.string.mx_warning_dialog_in_progress))
              {
                @Override
                public void success(Object obj) {

                  isNeedRefresh = true;
                  String org_peopleids =
                      mConversation.getInterlocutor_user_ids();
                  // The id array is split from the current string before the id lists change.
                  // handleDeletePerson then returns the string without the removed id and drops
                  // that person from orgPeopleData.
                  String[] orgIDs = org_peopleids.split(",");
                  orgPeopleID.remove(String.valueOf(personID));
                  mConversation.setInterlocutor_user_ids(handleDeletePerson(
                      orgIDs, personID));
                  mConversation.convertInterlocutor_user_name(mContext);
                  // The title count uses orgPeopleID after the removal.
                  updateTittle(orgPeopleID.size());

                  peopleData.clear();
                  // The same 40-cell rebuild as the invite branch: up to 39 members plus the add
                  // cell, and for the creator index 38 gives way to the delete cell.
                  if (orgPeopleData.size() >= 39) {
                    peopleData.addAll(orgPeopleData.subList(0, 39));
                  } else {
                    peopleData.addAll(orgPeopleData);
                  }
                  ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                  people.setPerson_id(CONVERSATION_SETTING_PEOPLE_ADD_BUTTON);

                  peopleData.add(people);
                  if (mConversation.getCreator_id() == currentUserID) {// creator
                    if (peopleData.size() == 40) {
                      peopleData.remove(38);
                    }
                    ContactPeople people2 =
                        new ContactPeople(IContact.ContactType.PEOPLE);
                    people2.setPerson_id(CONVERSATION_SETTING_PEOPLE_DEL_BUTTON);
                    peopleData.add(people2);
                  }
                  adapter.sortPeople(mConversation.getCreator_id());
                  adapter.notifyDataSetChanged();

                  // 进行群头像缓存更新，清除缓存
                  WBSysUtils.clearImageloaderCache(MXKit.getInstance().getKitConfiguration()
                      .getServerHost() + mConversation.getAvatar_url());

                  // Only when the removed person was a VIP is vip_ids rewritten, the VIP list
                  // rebuilt with its cells, and the conversation saved to the local database.
                  if (orgVipID.contains(String.valueOf(personID))) {
                    orgVipID.remove(String.valueOf(personID));
                    String[] orgVipIDs =
                        new String[orgVipID.size()];
                    orgVipID.toArray(orgVipIDs);
                    // orgVipID no longer holds the person, so the joined string has only the kept
                    // ids, for example [4, 9] gives "4,9". Passing personID also drops that entry
                    // from orgVipData.
                    mConversation.setVip_ids(handleDeleteVip(orgVipIDs,
                        personID));
                    ContactPeople people2 =
                        new ContactPeople(IContact.ContactType.PEOPLE);
                    people2.setPerson_id(personID);
                    orgVipData.remove(people2);
                    vipData.clear();
                    vipData.addAll(orgVipData);
                    ContactPeople people3 = new ContactPeople(IContact.ContactType.PEOPLE);
                    people3.setPerson_id(CONVERSATION_SETTING_VIP_ADD_BUTTON);
                    vipData.add(people3);
                    if (vipData.size() > 1) {
                      ContactPeople delVipPeople = new ContactPeople(IContact.ContactType.PEOPLE);
                      delVipPeople.setPerson_id(CONVERSATION_SETTING_VIP_DEL_BUTTON);
                      vipData.add(delVipPeople);
                    }
                    DBStoreHelper.getInstance(mContext)
                        .updateConversation(
                            mConversation,
                            false);
                  }
                }

                @Override
                public void failure(MXError error) {
                  super.failure(error);

                }
              });

          break;
        default:
          break;
      }
    }
  }

}
