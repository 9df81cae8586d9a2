/*
 * Shows one person's contact details and the actions on them: chat, adding to or removing from
 * personal contacts, a special-attention (VIP) switch, and links to their files and circle.
 * onCreate reads the person id, resolves the current identity and decides whether the viewer sees
 * an add-friend request instead of the usual actions. loadPersonDetail then fetches the details
 * asynchronously, and only its success callback fills the membership flags and calls initScreen.
 * initScreen sets the visibility of the send, attention and add/delete containers in several
 * passes, and later passes override earlier ones, so the order of those checks decides what the
 * user finally sees.
 */
package com.welbefen.kit.internal.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserDetailShow;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.cipher.MXCacheEngine;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.DetailFileListScreen;
import com.welbefen.kit.internal.common.view.DetailMessageScreen;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.service.ContactService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailActivity extends BaseActivity {

    /**
     * Intent extra key holding the id of the person to show; the same key passes the id on to the
     * avatar, file and circle screens.
     */
    public static final String CONTACT_PERSON_ID = "person_id";

    public static final String PERSONAL_CONTACT_ADD_SEARCH = "searched_person_detail";

    private ContactDetailAccountScreen detailScreen = null;

    private DetailMessageScreen messageFlow = null;

    private DetailFileListScreen fileList = null;

    /**
     * -999 marks "no id" and is also the default when the intent lacks the extra.
     */
    private int personID = -999;

    /**
     * Null until the detail request succeeds; initScreen and every click listener it installs read
     * it.
     */
    private WBPersonExtension personExtension = null;

    /**
     * Both flags are set only in the success callback and only when a current identity exists, so
     * they stay false otherwise; isInVip is flipped after each successful VIP sync.
     */
    private boolean isInPersonal = false;

    private boolean isInVip = false;

    private LinearLayout root = null;

    private ImageButton titleLeftButton = null;

    private TextView titleName = null;

    private Switch mx_swith_attention;

    private ContactService service = null;

    /**
     * Stays -999 when there is no logged-in user or identity, which skips the membership lookups.
     */
    private int currentUserID = -999;

    private TextView person_name;
    private TextView person_add_btn;

    private ImageView avatar;

    private ProgressBar firstloading;

    private RelativeLayout person_detail_contianer;

    private LinearLayout person_circle;

    private LinearLayout person_file;

    private Button btn_send;

    private LinearLayout send_layout;

    private LinearLayout add_or_delete_layout;

    private RelativeLayout mx_spacial_attention;

    /**
     * True only when adding new friends is enabled and the person is neither a personal contact
     * nor the viewer; it turns the send button into a friend request and hides the file, circle
     * and attention rows.
     */
    private boolean noAddFriendType = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_contact_switch_detail);
        root = (LinearLayout) findViewById(R.id.contact_detail_content);
        // Example: an intent without the extra gives -999, which is then passed as-is to the
        // detail request.
        personID = getIntent().getIntExtra(CONTACT_PERSON_ID, -999);
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        // The current identity may be absent, so both the user and the identity are checked before
        // reading the id.
        if (userAccount != null && userAccount.getCurrentIdentity() != null) currentUserID = userAccount.getCurrentIdentity().getId();
        // Example: feature enabled, person not in the personal contacts and ids 5 and 8 differ, so
        // noAddFriendType becomes true; viewing yourself keeps it false.
        if(MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(this)){
            boolean isPersonalFriend = DBStoreHelper.getInstance(this).checkPersonalConact(currentUserID, personID);
            if(!isPersonalFriend && currentUserID!=personID){
                noAddFriendType = true;
            }else{
                noAddFriendType = false;
            }
        }else{
            noAddFriendType = false;
        }
        // The service must exist before loadPersonDetail, and initView must bind the views that
        // loadPersonDetail toggles.
        service = new ContactService();
        initView();
        loadPersonDetail();
    }

    /**
     * Binds the views once; firstloading, person_detail_contianer and send_layout must be bound
     * before loadPersonDetail runs.
     */
    private void initView() {
        titleName = (TextView) findViewById(R.id.title_name);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactDetailActivity.this.finish();
            }
        });
        person_name = (TextView) findViewById(R.id.person_name);
        person_add_btn = (TextView) findViewById(R.id.confirm_add_delete);
        avatar = (ImageView) findViewById(R.id.avatar);
        person_circle = (LinearLayout) findViewById(R.id.mx_person_circle);
        person_file = (LinearLayout) findViewById(R.id.mx_person_files);
        btn_send = (Button) findViewById(R.id.send_sms);
        firstloading = (ProgressBar) findViewById(R.id.firstloading);
        person_detail_contianer = (RelativeLayout) findViewById(R.id.person_detail_contianer);
        mx_swith_attention = (Switch)findViewById(R.id.mx_swith_attention);
        send_layout = (LinearLayout)findViewById(R.id.send_layout);
        add_or_delete_layout = (LinearLayout)findViewById(R.id.add_or_delete_layout);
        mx_spacial_attention = (RelativeLayout)findViewById(R.id.mx_spacial_attention);
        // The watermark behind the details is scaled by the screen density.
        WBSysUtils.showWatermarkBackground(person_detail_contianer, WindowUtils.getDisplayMetrics(this).density);
    }

    /**
     * Shows the spinner and hides the content and send bar while the request runs, so the user
     * never sees half-filled views.
     */
    private void loadPersonDetail() {
        firstloading.setVisibility(View.VISIBLE);
        person_detail_contianer.setVisibility(View.GONE);
        send_layout.setVisibility(View.GONE);
        WBViewCallBack callback = new WBViewCallBack(this) {
            @Override
            public void success(Object t) {
                super.success(t);
                personExtension = (WBPersonExtension) t;
                // Membership is looked up only with a known identity; otherwise both flags keep
                // their false defaults.
                if (currentUserID != -999) {
                    isInPersonal = service.checkPersonalContact(ContactDetailActivity.this, currentUserID, personID);
                    isInVip = service.checkVipContact(ContactDetailActivity.this,currentUserID,personID);
                }
                firstloading.setVisibility(View.GONE);
                person_detail_contianer.setVisibility(View.VISIBLE);
                send_layout.setVisibility(View.VISIBLE);
                // initScreen runs only after personExtension and both flags are set, because it
                // reads all of them.
                initScreen();
            }

            @Override
            public void failure(MXError error) {
                firstloading.setVisibility(View.GONE);
                // The spinner is hidden before the base failure handling, and the activity then
                // closes because there are no details to show.
                super.failure(error);
                ContactDetailActivity.this.finish();
            }
        };
        service.loadPersonDetail(personID, currentUserID, callback);
    }


    /**
     * 将联络人详情信息转换成联络人列表中信息
     * <p>
     * Merge Person Information
     * </p>
     *
     * @param personInfo The personInfo is full information
     * @return The full merged information
     */
    private ContactPeople mergePersonInfo(WBPersonExtension personInfo) {
        ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
        people.setPerson_id(personInfo.getId());
        people.setPerson_name(personInfo.getName());
        people.setPreferred_mobile(personInfo.getPreferred_mobile());
        people.setMobile_number(personInfo.getCellvoice1());
        people.setPinyin(personInfo.getPinyin());
        people.setShort_pinyin(personInfo.getShort_pinyin());
        people.setRole_code(personInfo.getRole_code());
        people.setDept_name(personInfo.getDepartment());
        // The stored contact takes the database form of the avatar URL, while the screen displays
        // getAvatar_url.
        people.setAvatar_url(personInfo.getAvatar_urlForDB());
        people.setEmail(personInfo.getEmail());
        people.setWork_number(personInfo.getWorkvoice());
        people.setCall_phones(personInfo.getCall_phones());
        people.setLogin_name(personInfo.getLogin_name());
        people.setEmail_exts(personInfo.getEmail_exts());
       people.setPermission(personInfo.getPermission());
        people.setTitle(personInfo.getTitle());
        return people;

    }

    /**
     * Loads the avatar asynchronously with the kit's avatar display options and the shared
     * first-display animation listener.
     */
    private void fillAvatar(String imageUrl, ImageView imageView) {

        ImageLoader
                .getInstance()
                .displayImage(imageUrl, imageView,
                        MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);

    }

    /**
     * Final pass over the action containers. A deactivated person gets the deleted label, all
     * three containers hidden and an early return, which also skips the circle check at the end.
     * Otherwise, if any container is still visible, the person's user-show entries can hide
     * add/delete and attention while the send bar stays.
     */
    private void checkAndChangeBtnContainerVisibility(WBPersonExtension person){
        boolean sendLayoutVisible = send_layout.getVisibility() == View.VISIBLE ? true : false;
        boolean attentionVisible = mx_spacial_attention.getVisibility() == View.VISIBLE ? true : false;
        boolean addDeleteVisible = add_or_delete_layout.getVisibility() == View.VISIBLE ? true : false;
        boolean hiddenAccount = false;
        if(person != null && !person.isActived()){
            person_name.setText(R.string.mx_person_deleted);
            send_layout.setVisibility(View.GONE);
            mx_spacial_attention.setVisibility(View.GONE);
            add_or_delete_layout.setVisibility(View.GONE);
            return;
        }
        // When none of the three is visible, add/delete and attention are forced to stay hidden.
        if(!sendLayoutVisible && !attentionVisible && !addDeleteVisible){
            add_or_delete_layout.setVisibility(View.GONE);
            mx_spacial_attention.setVisibility(View.GONE);
        }else{
            // Only the first entry whose value equals the person's name decides; when there is no
            // such entry hiddenAccount stays false and nothing is hidden.
            List<UserDetailShow> userShows = person.getUserShow();
            if(userShows != null && !userShows.isEmpty()){
                // only the first entry matching the person's name decides
                for(UserDetailShow userDetailShow : userShows){
                    if(person.getName() != null && person.getName().equals(userDetailShow.getValue())){
                        hiddenAccount = userDetailShow.isDeleted();
                        break;
                    }
                }
            }
            if(hiddenAccount) {
                add_or_delete_layout.setVisibility(View.GONE);
                mx_spacial_attention.setVisibility(View.GONE);
            }
        }
        // The circle row is hidden whenever the circle feature is off, whichever branch ran above.
        if(!MXFeatureEngine.getInstance(this).isCircleEnable()){
            person_circle.setVisibility(View.GONE);
        }
    }



    /**
     * Builds the detail view from personExtension and wires every action. The viewer's own profile
     * gets a fixed title and no add/delete button.
     */
    private void initScreen() {
        if (personID == currentUserID) {
            titleName.setText(R.string.mx_more_current_account_info);
        } else {
            titleName.setText(personExtension.getName());
        }
        // Config flag, false by default, that shows the nickname instead of the real name.
        boolean display_nick_name = ResourceUtil.getConfBoolean(this,
                "mx_person_use_nick_name", false);
        if (display_nick_name) {
            person_name.setText(personExtension.getNickname());
        } else {
            person_name.setText(personExtension.getName());
        }
        fillAvatar(personExtension.getAvatar_url(), avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactDetailActivity.this, LargeAvatarActivity.class);
                // Both avatar URLs are passed so the large-avatar screen can show the small one
                // first.
                intent.putExtra("small_avatar", personExtension.getAvatar_url());
                intent.putExtra("large_avatar", personExtension.getLargeAvatar_url());
                intent.putExtra(CONTACT_PERSON_ID, personID);
                startActivity(intent);
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // The account screen is created only once, but addView runs on every call to initScreen.
        if (detailScreen == null) {
            detailScreen = new ContactDetailAccountScreen(this, personExtension, isInPersonal, isInVip);
        }
        root.addView(detailScreen, layoutParams);
        // The switch is set before its listener is attached further down, so this initial state
        // does not send a sync request.
        mx_swith_attention.setChecked(isInVip);
        // Hides all three containers for a deactivated person; the next block can still show
        // add/delete again, and the final check at the end hides it once more when actions are
        // enabled.
        if(!personExtension.isActived()){
            add_or_delete_layout.setVisibility(View.GONE);
            mx_spacial_attention.setVisibility(View.GONE);
            send_layout.setVisibility(View.GONE);
        }
        // Add/delete is shown only when the disable-add flag is off, the viewer is not in the
        // add-friend case and the person is not the viewer.
        if (!MXUIEngine.getInstance().getContactManager().isDisableUserContactAddActionEnabled() && !noAddFriendType) {
            if (personID != currentUserID) {
                add_or_delete_layout.setVisibility(View.VISIBLE);
            } else {
                add_or_delete_layout.setVisibility(View.GONE);
            }
        }else{
            add_or_delete_layout.setVisibility(View.GONE);
        }
        // Add-friend case: the send button is relabelled and opens the verification screen with
        // the person's id.
        if(noAddFriendType){
            btn_send.setText(R.string.mx_search_add_new_friend_btn_text);
            btn_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ContactDetailActivity.this, ContactVerificationActivity.class);
                    intent.putExtra("personal_id", personExtension.getId());
                    startActivity(intent);
                }
            });
        }else {
            // With IM enabled, the send button opens the existing one-to-one conversation with
            // this person or a new draft.
            if (MXFeatureEngine.getInstance(this).isIMEnable()) {
                btn_send.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DBStoreHelper db = DBStoreHelper.getInstance(ContactDetailActivity.this);
                        Conversation conversation = db.queryConversationByInterlocutor(personExtension.getId(), currentUserID, null, false);
                        Intent intent = null;
                        if (conversation != null) {
                            intent = new Intent(ContactDetailActivity.this, ConversationActivity.class);
                            intent.putExtra("conversation_object", conversation);
                            // An existing conversation also has its unread messages handled before
                            // the screen opens.
                            WBSysUtils.handleUnreadMessage(ContactDetailActivity.this, conversation, intent);
                        } else {
                            intent = new Intent(ContactDetailActivity.this, ConversationActivity.class);
                            // The person is cached before opening a conversation that has no
                            // stored record yet.
                            MXCacheEngine.getInstance(ContactDetailActivity.this).saveCachePerson(personExtension);
                            // The draft is not stored here; it has no server id yet, so it takes
                            // the object's hashCode as a temporary conversation id.
                            Conversation newConv = new Conversation();
                            newConv.setMulti_user("false");
                            newConv.setInterlocutor_user_ids(String.valueOf(personExtension.getId()));
                            newConv.setCreator_id(currentUserID);
                            newConv.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                            newConv.setDraft("true");
                            newConv.setTop_at("");
                            newConv.setCurrent_user_id(currentUserID);
                            newConv.setConversation_id(newConv.hashCode());
                            intent.putExtra("conversation_object", newConv);
                        }
                        intent.putExtra("conversation_back", true);
                        // CLEAR_TOP reuses a ConversationActivity already in the back stack and
                        // removes the activities above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }
                });
               // The attention switch is wired only when VIP contacts are configured; otherwise
               // its row is hidden and the containers are checked again.
               if(MXKit.getInstance().getKitConfiguration().isContactVip()){
                    mx_swith_attention.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // Keeps a reference to this listener so the failure path can detach it
                            // and attach it again.
                            final CompoundButton.OnCheckedChangeListener listener = this;
                            // Sends the target state, the opposite of isInVip, and shows a
                            // progress dialog while the request runs.
                            service.syncVipContactToServer(!isInVip,personExtension.getId(), new WBViewCallBack(ContactDetailActivity.this,true,getResources().getString(R.string.mx_warning_dialog_title)
                                    ,getResources().getString(R.string.mx_warning_dialog_in_progress)){
                                @Override
                                public void success(Object t) {
                                    // isInVip still holds the old state here, so it decides
                                    // between removing from and adding to the local VIP store, and
                                    // only then is it flipped.
                                    if(isInVip){
                                        service.removeVipContactInfo(ContactDetailActivity.this, currentUserID, personExtension.getId());
                                    }else{
                                        List<ContactPeople> contacts = new ArrayList<ContactPeople>();
                                        contacts.add(mergePersonInfo(personExtension));
                                        service.addVipContact(ContactDetailActivity.this, currentUserID, contacts);
                                    }
                                    isInVip = !isInVip;
                                }

                                @Override
                                public void failure(MXError error) {
                                    super.failure(error);
                                    // Reverts the switch without firing the listener: detach,
                                    // restore, reattach. Example: isInVip false, the user checks,
                                    // the sync fails, and the switch goes back to unchecked
                                    // without sending a second request.
                                    mx_swith_attention.setOnCheckedChangeListener(null);
                                    mx_swith_attention.setChecked(isInVip);
                                    mx_swith_attention.setOnCheckedChangeListener(listener);
                                }
                            });
                        }
                    });
                }else{
                    mx_spacial_attention.setVisibility(View.GONE);
                    checkAndChangeBtnContainerVisibility(personExtension);
                }
            } else {
                // With IM off there is no chat, so the send bar and attention row are hidden.
                send_layout.setVisibility(View.GONE);
                mx_spacial_attention.setVisibility(View.GONE);
                checkAndChangeBtnContainerVisibility(personExtension);
            }
        }

        // Not yet a personal contact: the button sends an add request, and on success the contact
        // is stored locally, the contact list is marked for refresh and the screen closes.
        if (!isInPersonal) {
            person_add_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    service.syncPersonalContactToServer(true, personExtension.getId(),
                            new WBViewCallBack(ContactDetailActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title)
                                    , getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                                @Override
                                public void success(Object t) {
                                    List<ContactPeople> contacts = new ArrayList<ContactPeople>();
                                    contacts.add(mergePersonInfo(personExtension));
                                    service.addPersonalContact(ContactDetailActivity.this, currentUserID, contacts);
                                    MXPreferenceEngine.getInstance(ContactDetailActivity.this).saveContactRefreshMark(currentUserID);
                                    ContactDetailActivity.this.finish();
                                }

                                @Override
                                public void failure(MXError error) {
                                    super.failure(error);
                                }
                            });
                }
            });
        } else {
            // Already a personal contact: the button becomes a delete action in the warning colour
            // and asks for confirmation first.
            person_add_btn.setText(R.string.mx_delete_person_to_personal_contact);
            person_add_btn.setTextColor(getResources().getColor(R.color.mx_viewfinder_laser));
            person_add_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MXDialog.Builder(ContactDetailActivity.this)
                            .setMessage(R.string.mx_ask_delete_person)
                            .setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    service.syncPersonalContactToServer(false, personExtension.getId(),
                                            new WBViewCallBack(ContactDetailActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title),
                                                    getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                                                @Override
                                                public void success(Object t) {
                                                    // The local entry is removed only after the server
                                                    // confirms the delete, and the refresh mark makes
                                                    // the contact list reload.
                                                    service.removePersonalContactInfo(ContactDetailActivity.this, currentUserID, personExtension.getId());
                                                    MXPreferenceEngine.getInstance(ContactDetailActivity.this).saveContactRefreshMark(currentUserID);
                                                    ContactDetailActivity.this.finish();
                                                }

                                                @Override
                                                public void failure(MXError error) {
                                                    super.failure(error);
                                                }
                                            });
                                    // The dialog closes as soon as the request starts; its result
                                    // is handled by the callback.
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
            // For a personal contact with IM off, the attention and send rows are hidden.
            if(!MXFeatureEngine.getInstance(this).isIMEnable()) {
                mx_spacial_attention.setVisibility(View.GONE);
                send_layout.setVisibility(View.GONE);
            }
        }
        // When the person allows no actions, all three containers are hidden; otherwise the
        // visibility check refines them.
        if(personExtension.isEnable_actions()){
            checkAndChangeBtnContainerVisibility(personExtension);
        }else{
            add_or_delete_layout.setVisibility(View.GONE);
            mx_spacial_attention.setVisibility(View.GONE);
            send_layout.setVisibility(View.GONE);
        }
        person_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactDetailActivity.this, ContactPersonalFileActivity.class);
                intent.putExtra(CONTACT_PERSON_ID, personID);
                startActivity(intent);
            }
        });

        person_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactDetailActivity.this, ContactPersonalCircleActivity.class);
                intent.putExtra(CONTACT_PERSON_ID, personID);
                startActivity(intent);
            }
        });


        // Permission is a bitmask: the send bar is hidden unless every bit of the IM flag is set.
        if ((personExtension.getPermission() & Constant.PERSON_OPERATION_PERMISSION_IM) != Constant.PERSON_OPERATION_PERMISSION_IM) {
            send_layout.setVisibility(View.GONE);
        }

        // Config flag, true by default, that allows the file row; the add-friend case hides it
        // anyway.
        boolean isShowFileEnabled = ResourceUtil.getConfBoolean(this,
                "mx_show_file_enabled", true);
        if(noAddFriendType || isShowFileEnabled == false){
            person_file.setVisibility(View.GONE);
        }
        if(noAddFriendType){
            mx_spacial_attention.setVisibility(View.GONE);
        }
        // The circle row and its divider are hidden together when circles are off or in the
        // add-friend case.
        if(!MXFeatureEngine.getInstance(this).isCircleEnable() || noAddFriendType){
            if (person_circle != null) {
                person_circle.setVisibility(View.GONE);
                ImageView item_divider = (ImageView)findViewById(R.id.item_divider);
                item_divider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;

            default:
                return super.onKeyDown(keyCode, event);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (messageFlow != null) {
            WBSysUtils.messageChange(this, messageFlow.getMessages(), messageFlow.getAdapter(),
                    requestCode, resultCode, data, messageFlow.getGroupID());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }
}
