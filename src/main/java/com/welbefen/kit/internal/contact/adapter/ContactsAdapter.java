/*
 * Renders a mixed contact list for a ListView: people, departments and fixed option entries
 * (company, recent, group chat, service, VIP, custom), each shown with one of three row layouts
 * chosen by contact type. getView inflates a layout only when no recycled view is given, keeps its
 * child views in a ViewHolder stored in the shared holder field, then binds the row according to
 * mode, personInfo, departSelectable and the ContactsParams passed to setParams. Person rows read
 * the shared selection map from ContactsDataHelper for checkbox state, wire quick buttons to call,
 * sms, eMail or a conversation screen, and finish with fillIndexBar and showOnlineStatus. Both of
 * those rely on holder having just been set for the same row. Department checkboxes report toggles
 * to the listener passed to setListener or setSingleListener, so setParams and the matching
 * listener must be set before rows are bound in a selection mode.
 */
package com.welbefen.kit.internal.contact.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.cipher.MXCacheEngine;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.pop.ContactCallPopMenu;
import com.welbefen.kit.internal.common.view.pop.ContactEmailPopMenu;
import com.welbefen.kit.internal.common.view.pop.ContactSMSPopMenu;
import com.welbefen.kit.internal.contact.service.ContactsDataHelper;
import com.welbefen.kit.internal.contact.view.MultiChoiceContactView;
import com.welbefen.kit.internal.contact.view.SingleChoiceContactView;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.utils.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactsAdapter extends BaseAdapter {

    /**
     * Rows in display order. It may be null, in which case getCount reports an empty list.
     * setContactList only swaps this reference, so the ListView shows new rows after
     * notifyDataSetChanged.
     */
    private List<IContact>                                 contactList;

    private Context                                        mContext;

    /**
     * Not set by the constructor; it arrives through setParams. It is dereferenced for
     * multi-choice person rows, for department checkbox clicks and for the online-status check, so
     * it must be set before those paths run.
     */
    private ContactsParams params;

    /**
     * Receives addItem and reduceItem calls when a department checkbox is toggled in multi-choice
     * mode.
     */
    private MultiChoiceContactView.OnSelectedItemListener  listener;

    /**
     * Receives addItem and reduceItem calls when a department checkbox is toggled in single-choice
     * mode.
     */
    private SingleChoiceContactView.OnSelectedItemListener singleSelectedListener;

    /**
     * Overwritten at the start of every getView call and read by fillIndexBar. It is only
     * meaningful for the row currently being bound, not as per-row state.
     */
    private ViewHolder                        holder;

    /**
     * Compared against CONTACT_MULTI_COHICE_MODE, CONTACT_SINGLE_CHOICE_MODE and
     * CONTACT_NORMAL_MODE to decide whether checkboxes or quick-action buttons appear.
     */
    private int                                            mode;

    /**
     * Selects the secondary line of a person row: phone, mail address or department name. Any
     * other value leaves those three views as the layout or a recycled row had them.
     */
    private int                                            personInfo;

    /**
     * When true and the mode is a choice mode, department rows show a checkbox instead of the
     * arrow.
     */
    private boolean                                        departSelectable;

    /**
     * Captured once at construction. It is used to disable the checkbox on the user's own row
     * (unless params allow selecting self) and to hide all quick buttons on that row.
     */
    private int                                            currentUserID;

    /**
     * Quick-action buttons are only bound when this equals ContactsParams.DEFLAUT_START_DEPT_ID.
     */
    private int                                            startDeptId;

    /**
     * Person ids, as strings, that were chosen before this list opened. A matching row gets the
     * disabled checkbox drawable through allowSelected.
     */
    private List<String>                                   hadSelectdPersonID;

    public ContactsAdapter(List<IContact> contactList, Context mContext, int mode, int personInfo,
            boolean departSelectable, int startDeptId, List<String> hadSelectdPersonID) {
        // Requires a logged-in user in MXCacheManager, because currentUserID is read from the
        // current identity without a null check.
        this.mContext = mContext;
        this.contactList = contactList;
        this.mode = mode;
        this.personInfo = personInfo;
        this.departSelectable = departSelectable;
        this.startDeptId = startDeptId;
        this.hadSelectdPersonID = hadSelectdPersonID;
        currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        // drop any cached copy of the department icon
        String drawable = Scheme.DRAWABLE.wrap(R.drawable.mx_icon_department + "");
        // The same drawable URI is displayed on every department row, so clearing it here means
        // those rows load from the drawable rather than from an old disk-cache entry.
        DiskCacheUtils.removeFromCache(drawable, ImageLoader.getInstance().getDiskCache());
    }

    @Override
    public int getViewTypeCount() {
        // Must be at least one more than the largest value getItemViewType returns (0 to 7).
        // ListView hands a recycled view only to rows of the same type, which keeps a reused
        // convertView's tag a holder for the right layout.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        // PEOPLE and any unknown type both map to 0, so they share recycled views with the person
        // layout.
        IContact contact = contactList.get(position);
        switch (contact.getContactType()) {
        case DEPARTMENT:
            return 1;
        case OPTION_COMPANY:
            return 2;
        case OPTION_RECENT:
            return 3;
        case OPTION_MULTICHAT:
            return 4;
        case OPTION_SERVICE:
            return 5;
        case OPTION_VIP:
            return 6;
        case OPTION_CUSTOM:
            return 7;
        case PEOPLE:
        default:
            return 0;
        }
    }

    @Override
    public int getCount() {
        // A null list is treated as empty so the ListView can be attached before data arrives.
        if (contactList == null) {
            return 0;
        }
        return contactList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setContactList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        IContact contact;
        View viewt = convertView;
        // Any exception or OutOfMemoryError below is caught. The method then returns viewt, which
        // is either the recycled view or whatever was inflated before the failure, possibly only
        // partly bound.
        try {
            contact = contactList.get(position);
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Reusing the tag depends on getItemViewType. A recycled view always comes from a row
            // of the same type, so its ViewHolder has the fields this contact type needs.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
                viewt = convertView;
            } else {
                holder = new ViewHolder();
                switch (contact.getContactType()) {
                case PEOPLE:
                    // Person layout: only this branch fills the phone, mail, department, index,
                    // quick-button and online-status views.
                    viewt = LayoutInflater.from(mContext).inflate(R.layout.mx_cmcontact_person_item, null);
                    holder.avatar = (ImageView) viewt.findViewById(R.id.avatar);
                    holder.selectIcon = (ImageView) viewt.findViewById(R.id.selectIcon);
                    holder.email = (ImageView) viewt.findViewById(R.id.email_icon);
                    holder.sms = (ImageView) viewt.findViewById(R.id.sms_icon);
                    holder.call = (ImageView) viewt.findViewById(R.id.call_icon);
                    holder.chat = (ImageView) viewt.findViewById(R.id.chat_icon);
                    holder.cell_num = (TextView) viewt.findViewById(R.id.cell_num);
                    holder.name = (TextView) viewt.findViewById(R.id.name);
                    holder.index = (TextView) viewt.findViewById(R.id.index_label);
                    holder.dept = (TextView) viewt.findViewById(R.id.department);
                    holder.mail_address = (TextView) viewt.findViewById(R.id.mail_address);

                    holder.mx_contacts_avatar_cover = viewt.findViewById(R.id.mx_contacts_avatar_cover);
                    holder.mx_contacts_status_icon = (ImageView) viewt.findViewById(R.id.mx_contacts_status_icon);
                    viewt.setTag(holder);
                    break;
                case DEPARTMENT:
                    // Department layout: fills name, avatar, arrow and both select icons. The
                    // email, sms, call and chat fields stay null for these rows.
                    viewt = LayoutInflater.from(mContext).inflate(R.layout.mx_cmcontact_dept_item, null);
                    holder.name = (TextView) viewt.findViewById(R.id.name);
                    holder.avatar = (ImageView) viewt.findViewById(R.id.avatar);
                    holder.arrowRight = (ImageView) viewt.findViewById(R.id.arrow_right);
                    holder.selectIcon = (ImageView) viewt.findViewById(R.id.selectIcon);
                    holder.selectIcon.setTag(R.drawable.mx_icon_checkbox_normal);
                    holder.selectIconSingle = (ImageView) viewt.findViewById(R.id.selectIconSingle);
                    holder.selectIconSingle.setTag(R.drawable.mx_radio_button_unchecked);
                    viewt.setTag(holder);
                    break;
                case OPTION_COMPANY:
                case OPTION_RECENT:
                case OPTION_MULTICHAT:
                case OPTION_SERVICE:
                case OPTION_VIP:
                case OPTION_CUSTOM:
                    // All option types share one layout with only a name and an icon, so option
                    // rows leave every other holder field null.
                    viewt = LayoutInflater.from(mContext).inflate(R.layout.mx_cmcontact_option_item, null);
                    holder.name = (TextView) viewt.findViewById(R.id.option_name);
                    holder.avatar = (ImageView) viewt.findViewById(R.id.option_icon);
                    viewt.setTag(holder);
                    break;
                default:
                    viewt = convertView;
                    break;
                }
            }

            // Binding runs on every call, recycled or not, so each branch must reset any
            // visibility or text it depends on, or an earlier row's state shows through.
            switch (contact.getContactType()) {
            case PEOPLE:
                final ContactPeople normalPeople = (ContactPeople) contact;
                // Controlled by a resource configuration flag. With a title T the name N is shown
                // as "N | T"; an empty title falls back to the plain name.
                if (ResourceUtil.getConfBoolean(mContext, "mx_contact_person_name_show_title", false)) {
                    if (TextUtils.isEmpty(normalPeople.getTitle()))
                        holder.name.setText(normalPeople.getPerson_name());
                    else
                        holder.name.setText(normalPeople.getPerson_name() + " | " + normalPeople.getTitle());
                } else {
                    holder.name.setText(normalPeople.getPerson_name());
                }

                // A null avatar URL skips the loader entirely rather than passing null to it.
                if (normalPeople.getAvatar_url() != null) {
                    imageLoader.displayImage(normalPeople.getAvatar_url(), holder.avatar,
                            MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
                }

                String call_phones = normalPeople.getCall_phones();
                String email = normalPeople.getEmail();
                String email_exts = normalPeople.getEmail_exts();

                // Hiding happens first, and the phone branch below also requires the flag to be
                // off, so a hidden-phone configuration keeps cell_num hidden in every personInfo
                // mode.
                if (MXKit.getInstance().getKitConfiguration().isHiddenPhoneState()) {
                    holder.cell_num.setVisibility(View.GONE);
                }
                if (personInfo == ContactsParams.CONTACT_PERSON_PHONE && !MXKit.getInstance().getKitConfiguration().isHiddenPhoneState()) {
                    holder.cell_num.setVisibility(View.VISIBLE);
                    holder.dept.setVisibility(View.GONE);
                    holder.mail_address.setVisibility(View.GONE);
                    // Falls back to the first entry of call_phones, split on ';' or '|'. For
                    // example "0101|0202" gives "0101", while ";0202" gives an empty first entry,
                    // so the cell_num line is hidden.
                    String mobile_number = normalPeople.getMobile_number();
                    if (mobile_number == null || "".equals(mobile_number.trim())) {
                        if (call_phones != null && !"".equals(call_phones)) {
                            String[] phones = call_phones.split("[;|]");
                            if (phones.length > 0) {
                                mobile_number = phones[0];
                            } else {
                                mobile_number = "";
                            }
                        } else {
                            mobile_number = "";
                        }
                    }

                    if (!TextUtils.isEmpty(mobile_number)) {
                        // The text shown is the output of WBSysUtils.getEncryptCellPhone, not the
                        // raw number.
                        String encryPhone = WBSysUtils.getEncryptCellPhone(mobile_number);
                        holder.cell_num.setText(encryPhone);
                    } else {
                        holder.cell_num.setVisibility(View.GONE);
                    }

                } else if (personInfo == ContactsParams.CONTACT_PERSON_MALL) {
                    // Mail mode shows the primary email only; email_exts is not consulted for this
                    // line.
                    holder.cell_num.setVisibility(View.GONE);
                    holder.dept.setVisibility(View.GONE);
                    holder.mail_address.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(normalPeople.getEmail())) {
                        holder.mail_address.setVisibility(View.GONE);
                    } else {
                        holder.mail_address.setText(normalPeople.getEmail());
                    }

                } else if (personInfo == ContactsParams.CONTACT_PERSON_DEPART) {
                    // Department mode shows the person's dept_name and hides both phone and mail
                    // lines.
                    holder.cell_num.setVisibility(View.GONE);
                    holder.dept.setVisibility(View.VISIBLE);
                    holder.mail_address.setVisibility(View.GONE);
                    holder.dept.setText(normalPeople.getDept_name());
                }

                if (mode == ContactsParams.CONTACT_MULTI_COHICE_MODE) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    // Selection keys depend on atMost. When it is 0 the key is "user" plus the
                    // person id, for example "user42". Otherwise the department is appended, for
                    // example "user42-7", so the same person listed under two departments is
                    // tracked separately.
                    Map<String, IContact> selectedPeople = ContactsDataHelper.getInstance().getSelectedContactsMap();
                    if (params.getAtMost() == 0) {
                        if (selectedPeople.keySet().contains("user" + String.valueOf(normalPeople.getPerson_id()))) {
                            holder.selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_selected);
                        } else {
                            holder.selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);
                        }
                    } else {
                        if (selectedPeople.keySet().contains("user" + String.valueOf(normalPeople.getPerson_id()) + "-" + normalPeople.getDept_id())) {
                            holder.selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_selected);
                        } else {
                            holder.selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);
                        }
                    }
                    // A permission check is applied only when params ask for it. If the person's
                    // permission bitmask lacks the IM or mail bit, the checkbox is hidden
                    // entirely, even though its background was set above.
                    if (this.params.isJudgeImPermission() && (normalPeople.getPermission() & Constant.PERSON_OPERATION_PERMISSION_IM) != Constant.PERSON_OPERATION_PERMISSION_IM) {
                        holder.selectIcon.setVisibility(View.GONE);
                    }
                    if (this.params.isJudgeMailPermission() && (normalPeople.getPermission() & Constant.PERSON_OPERATION_PERMISSION_MAIL) != Constant.PERSON_OPERATION_PERMISSION_MAIL) {
                        holder.selectIcon.setVisibility(View.GONE);
                    }
                    // These later setBackgroundResource calls override the selected or normal
                    // drawable, so an already-chosen person or the user's own row shows as
                    // disabled even if present in the selection map.
                    if (hadSelectdPersonID != null && !hadSelectdPersonID.isEmpty()) {
                        if (!allowSelected(normalPeople)) {
                            holder.selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_disable);
                        }
                    }
                    if (params.isAllowSelectSelf() == false && normalPeople.getPerson_id() == currentUserID) {
                        holder.selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_disable);
                    }
                } else {
                    // Outside multi-choice mode the checkbox is hidden on every person row,
                    // including single-choice mode.
                    holder.selectIcon.setVisibility(View.GONE);
                }
                // The email/sms/call/chat buttons are only shown in mode 100
                // when the list starts from the root (startDeptId is -1).
                if (mode == ContactsParams.CONTACT_NORMAL_MODE && startDeptId == ContactsParams.DEFLAUT_START_DEPT_ID) {

                    // The user's own row gets no button visibility or listeners in this block; the
                    // check after the permission code hides all four buttons for that row.
                    UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                    final int user_id = currentUser.getCurrentIdentity().getId();
                    if (normalPeople.getPerson_id() != user_id) {
                        // The mail button needs both the ContactManager quick-button switch and
                        // the mail feature enabled in MXFeatureEngine.
                        if (MXUIEngine.getInstance().getContactManager().isQuickBtnMailEnable() && MXFeatureEngine.getInstance(mContext).isMailEnable()) {
                            holder.email.setVisibility(View.VISIBLE);
                            holder.email.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // parent is passed so that any chooser popup is anchored to
                                    // the list view.
                                    eMail(normalPeople, parent);
                                }
                            });
                        } else {
                            holder.email.setVisibility(View.GONE);
                        }
                        if (MXUIEngine.getInstance().getContactManager().isQuickBtnSMSEnable()) {
                            holder.sms.setVisibility(View.VISIBLE);
                            holder.sms.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sms(normalPeople, parent);
                                }
                            });
                        } else {
                            holder.sms.setVisibility(View.GONE);
                        }
                        if (MXUIEngine.getInstance().getContactManager().isQuickBtnCallEnable()) {
                            holder.call.setVisibility(View.VISIBLE);
                            holder.call.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    call(normalPeople, parent);
                                }
                            });
                        } else {
                            holder.call.setVisibility(View.GONE);
                        }
                        // The chat button needs the quick-button switch and the IM feature
                        // enabled.
                        if (MXUIEngine.getInstance().getContactManager().isQuickBtnChatEnable() && MXFeatureEngine.getInstance(mContext).isIMEnable()) {
                            holder.chat.setVisibility(View.VISIBLE);
                            holder.chat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent newWbIM = new Intent(mContext, ConversationActivity.class);
                                    // An existing one-to-one conversation with this person is
                                    // looked up first. When found, its unread state is handled
                                    // before the screen opens.
                                    Conversation conversation = DBStoreHelper.getInstance(mContext).queryConversationByInterlocutor(
                                            normalPeople.getPerson_id(), user_id, null, false);
                                    if (conversation != null) {
                                        newWbIM.putExtra("conversation_object", conversation);
                                        WBSysUtils.handleUnreadMessage(mContext, conversation, newWbIM);
                                    } else {
                                        // When no conversation exists yet, the person is stored in
                                        // MXCacheEngine and a draft Conversation is built in
                                        // memory. Its id comes from hashCode() rather than from
                                        // the database.
                                        MXCacheEngine.getInstance(mContext).saveCachePerson(normalPeople);
                                        conversation = new Conversation();
                                        conversation.setMulti_user("false");
                                        conversation.setInterlocutor_user_ids(String.valueOf(normalPeople.getPerson_id()));
                                        conversation.setCreator_id(user_id);
                                        conversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                                        conversation.setDraft("true");
                                        conversation.setTop_at("");
                                        conversation.setCurrent_user_id(user_id);
                                        int id = conversation.hashCode();
                                        conversation.setConversation_id(id);
                                        newWbIM.putExtra("conversation_object", conversation);
                                    }
                                    // The extra is set on both paths, whether the conversation was
                                    // found or newly built.
                                    newWbIM.putExtra("conversation_back", true);
                                    mContext.startActivity(newWbIM);
                                }
                            });
                        } else {
                            holder.chat.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.email.setVisibility(View.GONE);
                    holder.sms.setVisibility(View.GONE);
                    holder.call.setVisibility(View.GONE);
                    holder.chat.setVisibility(View.GONE);
                }

                // Enabled state is computed apart from visibility. Email is enabled only with the
                // mail permission bit and at least one address passing StringUtils.checkEmail.
                // When email_exts is non-empty the plain email field is ignored, matching the
                // address choice in eMail.
                holder.email.setEnabled(false);
                if ((normalPeople.getPermission() & Constant.PERSON_OPERATION_PERMISSION_MAIL) == Constant.PERSON_OPERATION_PERMISSION_MAIL) {
                    if (TextUtils.isEmpty(email_exts)) {
                        if (!TextUtils.isEmpty(email) && StringUtils.checkEmail(email)) {
                            holder.email.setEnabled(true);
                        }
                    } else {
                        // For example "x;y" enables the button if either x or y passes checkEmail;
                        // if neither passes, it stays disabled.
                        String[] emailexts = email_exts.split("[;|]");
                        if (emailexts.length > 0) {
                            for (int i = 0; i < emailexts.length; i++) {
                                if (StringUtils.checkEmail(emailexts[i])) {
                                    holder.email.setEnabled(true);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    holder.email.setEnabled(false);
                    // Without mail permission the mail line is cleared and hidden, overriding what
                    // the personInfo branch set.
                    holder.mail_address.setText("");
                    holder.mail_address.setVisibility(View.GONE);
                }
                // With the dial permission, sms and call are enabled whenever call_phones is
                // non-empty. Without it both are disabled and the phone line is cleared,
                // overriding the personInfo branch.
                if ((normalPeople.getPermission() & Constant.PERSON_OPERATION_PERMISSION_DIAL) == Constant.PERSON_OPERATION_PERMISSION_DIAL) {
                    if (TextUtils.isEmpty(call_phones)) {
                        holder.sms.setEnabled(false);
                        holder.call.setEnabled(false);
                    } else {
                        holder.sms.setEnabled(true);
                        holder.call.setEnabled(true);
                    }
                } else {
                    holder.sms.setEnabled(false);
                    holder.call.setEnabled(false);
                    holder.cell_num.setText("");
                    holder.cell_num.setVisibility(View.GONE);
                }
                // Chat is enabled purely from the IM permission bit, regardless of whether the
                // chat button is visible.
                if ((normalPeople.getPermission() & Constant.PERSON_OPERATION_PERMISSION_IM) == Constant.PERSON_OPERATION_PERMISSION_IM) {
                    holder.chat.setEnabled(true);
                } else {
                    holder.chat.setEnabled(false);
                }

                // Must run while holder still refers to this row, because fillIndexBar writes to
                // holder.index.
                fillIndexBar(normalPeople, position);

                // 联系人列表显示在线状态
                showOnlineStatus(holder.mx_contacts_avatar_cover, holder.mx_contacts_status_icon, normalPeople);

                // Runs after all the bindings above, so the user's own row never shows quick
                // buttons, whatever mode or permissions apply.
                if (currentUserID == normalPeople.getPerson_id()) {
                    holder.email.setVisibility(View.GONE);
                    holder.sms.setVisibility(View.GONE);
                    holder.call.setVisibility(View.GONE);
                    holder.chat.setVisibility(View.GONE);
                }

                break;
            case DEPARTMENT:
                final ContactDepartment dept = (ContactDepartment) contact;
                // Department rows use the short name and the generic department icon cleared from
                // the disk cache in the constructor.
                holder.name.setText(dept.getShort_name());

                imageLoader.displayImage(Scheme.DRAWABLE.wrap(R.drawable.mx_icon_department + ""), holder.avatar,
                        MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
                // Department keys in the selection map are "department" plus the id, for example
                // "department7". The click handler checks the map object fetched here and flips
                // the checkbox drawable directly, without rebinding the row.
                if (mode == ContactsParams.CONTACT_MULTI_COHICE_MODE && departSelectable) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    holder.arrowRight.setVisibility(View.GONE);
                    final Map<String, IContact> selected = ContactsDataHelper.getInstance().getSelectedContactsMap();
                    if (selected.keySet().contains("department" + String.valueOf(dept.getDept_id()))) {
                        holder.selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_selected);
                    } else {
                        holder.selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);
                    }
                    holder.selectIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selected.keySet().contains("department" + dept.getDept_id())) {
                                v.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);
                                // listener must have been set through setListener, or this click
                                // throws.
                                listener.reduceItem(dept);
                            } else {
                                v.setBackgroundResource(R.drawable.mx_icon_checkbox_selected);
                                listener.addItem(dept);
                                // The "includes child departments" tip is shown only if all of
                                // these hold: a current user exists, params select child
                                // departments, the per-login preference is still true, the static
                                // flag ContactsParams.selectDeptContainChildTip is true, and
                                // selection is not limited to departments.
                                UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                                if (currentUser != null && params.isSelectDeptContainChild()) {
                                    boolean dialogTip = MXSharePreferenceEngine.getContactSelectDeptContainChildTip(mContext, currentUser.getLogin_name());
                                    if (dialogTip) {
                                        if (ContactsParams.selectDeptContainChildTip) {
                                            if (!params.isOnlySelectDeptments()) {
                                                showSelectDeptContainChildDialog();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });

                } else if (mode == ContactsParams.CONTACT_SINGLE_CHOICE_MODE && departSelectable) {
                    // Same key scheme as multi-choice, but the toggles go to
                    // singleSelectedListener.
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    holder.arrowRight.setVisibility(View.GONE);
                    final Map<String, IContact> selected = ContactsDataHelper.getInstance().getSelectedContactsMap();
                    if (selected.keySet().contains("department" + String.valueOf(dept.getDept_id()))) {
                        holder.selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_selected);
                    } else {
                        holder.selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);
                    }
                    holder.selectIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (selected.keySet().contains("department" + dept.getDept_id())) {
                                v.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);
                                singleSelectedListener.reduceItem(dept);
                            } else {
                                // When only departments may be chosen and anything is already
                                // selected, a second department is refused with a toast and the
                                // checkbox is left unchanged.
                                if (params.isOnlySelectDeptments() && selected != null && !selected.isEmpty()) {
                                    WBSysUtils.toast(mContext, mContext.getString(R.string.mx_contact_single_select_toast), Toast.LENGTH_SHORT);
                                    return;
                                }
                                v.setBackgroundResource(R.drawable.mx_icon_checkbox_selected);
                                singleSelectedListener.addItem(dept);

                                UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                                if (currentUser != null && params.isSelectDeptContainChild()) {
                                    boolean dialogTip = MXSharePreferenceEngine.getContactSelectDeptContainChildTip(mContext, currentUser.getLogin_name());
                                    if (dialogTip) {
                                        if (ContactsParams.selectDeptContainChildTip) {
                                            if (!params.isOnlySelectDeptments()) {
                                                showSelectDeptContainChildDialog();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // Outside the two selection cases the row shows neither a checkbox nor the
                    // arrow.
                    holder.selectIcon.setVisibility(View.GONE);
                    holder.arrowRight.setVisibility(View.GONE);
                }
                break;
            case OPTION_COMPANY:
                // Each fixed option row shows its name and a bundled drawable. The icon's
                // disk-cache entry is removed on every bind before display.
                ContactOption company = (ContactOption) contact;
                holder.name.setText(company.getName());
                String uri = Scheme.DRAWABLE.wrap(R.drawable.mx_icon_colleague_directory + "");
                // drop any cached copy of the icon before displaying it
                DiskCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getDiskCache());
                imageLoader.displayImage(uri, holder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions(),
                        Constant.animateFirstListener);
                break;
            case OPTION_RECENT:
                ContactOption recent = (ContactOption) contact;
                holder.name.setText(recent.getName());
                String uri_recent = Scheme.DRAWABLE.wrap(R.drawable.mx_contact_recent_icon + "");
                DiskCacheUtils.removeFromCache(uri_recent, ImageLoader.getInstance().getDiskCache());
                imageLoader.displayImage(uri_recent, holder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions(),
                        Constant.animateFirstListener);
                break;
            case OPTION_MULTICHAT:
                ContactOption multichat = (ContactOption) contact;
                holder.name.setText(multichat.getName());
                String uri_multichat = Scheme.DRAWABLE.wrap(R.drawable.mx_icon_group_chat + "");
                DiskCacheUtils.removeFromCache(uri_multichat, ImageLoader.getInstance().getDiskCache());
                imageLoader.displayImage(uri_multichat, holder.avatar, MXKit.getInstance()
                        .getAvatarDisplayImageOptions(), Constant.animateFirstListener);
                break;
            case OPTION_SERVICE:
                ContactOption service = (ContactOption) contact;
                holder.name.setText(service.getName());
                String uri_service = "drawable://" + String.valueOf(R.drawable.mx_icon_contact_public_accounts);
                DiskCacheUtils.removeFromCache(uri_service, ImageLoader.getInstance().getDiskCache());
                imageLoader.displayImage(uri_service, holder.avatar, MXKit.getInstance()
                        .getAvatarDisplayImageOptions(), Constant.animateFirstListener);
                break;
            case OPTION_VIP:
                ContactOption vip = (ContactOption) contact;
                holder.name.setText(vip.getName());
                String uri_vip = Scheme.DRAWABLE.wrap(R.drawable.mx_icon_vip_contact + "");
                DiskCacheUtils.removeFromCache(uri_vip, ImageLoader.getInstance().getDiskCache());
                imageLoader.displayImage(uri_vip, holder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions(),
                        Constant.animateFirstListener);
                break;
            case OPTION_CUSTOM:
                final ContactOption custom = (ContactOption) contact;
                holder.name.setText(custom.getName());
                String uri_custom;
                // A null or empty avatar URL falls back to the default avatar drawable. Unlike the
                // other options, no cache entry is removed here.
                if (custom.getAvatarUrl() == null || "".equals(custom.getAvatarUrl())) {
                    uri_custom = Scheme.DRAWABLE.wrap(R.drawable.mx_default_icon_avatar + "");
                } else {
                    uri_custom = custom.getAvatarUrl();
                }
                imageLoader.displayImage(uri_custom, holder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions(),
                        Constant.animateFirstListener);

                break;
            default:
                break;
            }

            return viewt;
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError while binding is absorbed after requesting garbage collection,
            // and the list keeps scrolling with the returned view.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewt;
    }

    /**
     * Which fields are non-null depends on the layout the row was inflated from: person rows fill
     * most, department rows fill name, avatar, arrow and both select icons, and option rows fill
     * only name and avatar.
     */
    private class ViewHolder {

        ImageView avatar;

        ImageView selectIcon;

        ImageView selectIconSingle;

        ImageView email;

        ImageView sms;

        ImageView call;

        ImageView chat;

        TextView cell_num;

        TextView name;

        TextView index;

        TextView dept;

        TextView mail_address;
        // 在线状态显示
        View mx_contacts_avatar_cover;

        ImageView mx_contacts_status_icon;

        ImageView arrowRight;
    }

    /**
     * Shows a letter header when this row's first letter differs from the previous row's. prev
     * starts as " ", so the first row, or one after a non-person row, gets a header. For example,
     * two adjacent people whose short pinyin yields the same string from getFirstLetterForContact
     * show a header only on the first of them. An empty short pinyin hides the header.
     */
    private void fillIndexBar(ContactPeople person, int position) {

        String current = StringUtils.getFirstLetterForContact(person.getShort_pinyin());
        if (person.getShort_pinyin() != null && !"".equals(person.getShort_pinyin())) {
            String prev = " ";
            IContact contact;
            if (position - 1 >= 0) {
                contact = contactList.get(position - 1);
                if (contact instanceof ContactPeople) {
                    ContactPeople p = (ContactPeople) contact;
                    if (p.getContactType() == IContact.ContactType.PEOPLE) {
                        prev = StringUtils.getFirstLetterForContact(p.getShort_pinyin());
                    } else {
                        prev = null;
                    }
                }
            }
            if (prev != null && prev.equals(current)) {
                holder.index.setVisibility(View.GONE);
            } else {
                holder.index.setVisibility(View.VISIBLE);
                holder.index.setText(current);
            }
        } else {
            holder.index.setVisibility(View.GONE);
        }

    }

    /**
     * Linear scan comparing the person id as a string. For example, with hadSelectdPersonID
     * ["5","9"], person 9 returns false and person 4 returns true.
     */
    private boolean allowSelected(ContactPeople person) {
        for (String personId : hadSelectdPersonID) {
            if (TextUtils.equals(personId, String.valueOf(person.getPerson_id()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Numbers come from call_phones split on ';' or '|'. A value made only of separators, such as
     * ";", splits to no entries, so nothing happens. Popups are placed with
     * getSoftButtonsBarSizePort on mContext cast to Activity, so this adapter needs an Activity
     * context.
     */
    private void call(final ContactPeople cp, final View parent) {

        String call_phones = cp.getCall_phones();
        if (call_phones == null || "".equals(call_phones)) {
            return;
        }
        final String[] phones = call_phones.split("[;|]");

        if (phones.length == 1) {
            // config
            String dialPlus = mContext.getString(R.string.mx_config_dial_plus);

            // A single number is dialled directly when the dial-plus string resource is empty or
            // the number fails checkMobileNumber. A registered ContactManager dial listener takes
            // precedence over the system dialer. Otherwise a popup offers the choices for that
            // number.
            if (dialPlus == null || "".equals(dialPlus) || !StringUtils.checkMobileNumber(phones[0])) {
                ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
                if (dialListener != null) {
                    dialListener.onDial(mContext, cp.getPerson_name(), cp.getAvatar_url(), phones[0]);
                } else {
                    WBSysUtils.dialSystem(mContext, phones[0]);
                }
            } else {
                ContactCallPopMenu callPopMenu = new ContactCallPopMenu(mContext, cp.getPerson_name(), cp.getAvatar_url(),
                        phones);
                if (!callPopMenu.isShowing()) {
                    callPopMenu.showAtLocation(parent, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort((Activity) mContext));
                }
            }

        } else if (phones.length > 1) {
            // Several numbers always go through the popup so the user can pick one.
            ContactCallPopMenu callPopMenu = new ContactCallPopMenu(mContext, cp.getPerson_name(), cp.getAvatar_url(), phones);
            if (!callPopMenu.isShowing()) {
                callPopMenu.showAtLocation(parent, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort((Activity) mContext));
            }
        }

    }

    /**
     * Collects valid addresses, taking email_exts over the plain email field when present. Nothing
     * happens if no address passes checkEmail. One address opens a mailto compose screen directly;
     * several open a chooser popup anchored to parent.
     */
    private void eMail(ContactPeople cp, final View parent) {

        String email = cp.getEmail();
        String email_exts = cp.getEmail_exts();
        List<String> emailList = new ArrayList<String>();
        if (email_exts == null || "".equals(email_exts)) {
            if (email != null && !"".equals(email)) {
                if (StringUtils.checkEmail(email)) {
                    emailList.add(email);
                }
            } else {
                return;
            }
        } else {
            String[] emails = email_exts.split("[;|]");
            if (emails.length > 0) {
                for (int i = 0; i < emails.length; i++) {
                    if (StringUtils.checkEmail(emails[i])) {
                        emailList.add(emails[i]);
                    }
                }
            } else {
                return;
            }
        }

        if (emailList.isEmpty())
            return;

        if (emailList.size() == 1) {
            Uri uri = Uri.parse("mailto:" + emailList.get(0));
            PackageManager packageManager = mContext.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("com.android.browser.application_id", mContext.getPackageName());

            // The resolveActivity check runs on the implicit mailto intent before setClass, so it
            // needs some installed app that handles mailto. When the mail feature and MXMail are
            // enabled, the intent is then redirected to the built-in MessageCompose screen.
            if (packageManager.resolveActivity(intent, 0) == null) {
                WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_please_install_mail_app), Toast.LENGTH_SHORT);
                return;
            }
            if (MXFeatureEngine.getInstance(this.mContext).isMailEnable()) {
                if (MXMail.isMailAppEnable(this.mContext)) {
                    intent.setClass(mContext, MessageCompose.class);
                }
            }
            mContext.startActivity(intent);
        } else if (emailList.size() > 1) {
            ContactEmailPopMenu emailPopMenu = new ContactEmailPopMenu(mContext, emailList);
            if (!emailPopMenu.isShowing()) {
                emailPopMenu.showAtLocation(parent, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort((Activity) mContext));
            }
        }

    }

    /**
     * Uses the same split as call. A single number, trimmed, opens an smsto intent; several
     * numbers open a ContactSMSPopMenu so the user can pick one.
     */
    private void sms(ContactPeople cp, final View parent) {

        String call_phones = cp.getCall_phones();
        if (call_phones == null || "".equals(call_phones)) {
            return;
        }
        final String[] phones = call_phones.split("[;|]");

        if (phones.length == 1) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phones[0].trim()));
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No application can send SMS.
            }
        } else if (phones.length > 1) {
            ContactSMSPopMenu smsPopMenu = new ContactSMSPopMenu(mContext, phones);
            if (!smsPopMenu.isShowing()) {
                smsPopMenu.showAtLocation(parent, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort((Activity) mContext));
            }
        }

    }

    public void setContactList(List<IContact> list) {
        // Only replaces the reference; call notifyDataSetChanged for the list to redraw.
        this.contactList = list;
    }

    public void setListener(MultiChoiceContactView.OnSelectedItemListener listener) {
        this.listener = listener;
    }

    public void setSingleListener(SingleChoiceContactView.OnSelectedItemListener listener) {
        this.singleSelectedListener = listener;
    }

    public void setParams(ContactsParams params) {
        // Must be called before rows are bound in multi-choice mode or with selectable
        // departments, and before online status is checked.
        this.params = params;
    }

    private void showOnlineStatus(View mx_contacts_avatar_cover, ImageView mx_contacts_status_icon, ContactPeople normalPeople) {
        // 当在线状态配置为true，联系人role_code不为1，而且不是查询结果的展示时，才显示在线状态
        if (ResourceUtil.getConfBoolean(mContext, "mx_contacts_online_status_display", false) && normalPeople.getRole_code() != 1
                && !params.isNeedSearch()) {
            // "mobile" and "web" hide the cover and show the matching status icon. An empty value
            // or "offline" shows the cover and hides the icon. Any other value leaves both views
            // as a recycled row had them.
            if (!TextUtils.isEmpty(normalPeople.getOnline()) && !"offline".equals(normalPeople.getOnline())) {
                if ("mobile".equals(normalPeople.getOnline())) {
                    mx_contacts_avatar_cover.setVisibility(View.GONE);
                    mx_contacts_status_icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_contacts_online_mobile));
                    mx_contacts_status_icon.setVisibility(View.VISIBLE);
                } else if ("web".equals(normalPeople.getOnline())) {
                    mx_contacts_avatar_cover.setVisibility(View.GONE);
                    mx_contacts_status_icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_contacts_online_web));
                    mx_contacts_status_icon.setVisibility(View.VISIBLE);
                }
            } else {
                mx_contacts_avatar_cover.setVisibility(View.VISIBLE);
                mx_contacts_status_icon.setVisibility(View.GONE);
            }
        } else {
            mx_contacts_avatar_cover.setVisibility(View.GONE);
            mx_contacts_status_icon.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the child-department tip with two listeners. The first clears the static
     * ContactsParams flag, which suppresses the tip for the rest of the process. The second stores
     * false in the per-login preference, so the tip stays off across restarts for that login name.
     */
    private void showSelectDeptContainChildDialog() {
        WBSysUtils.showSystemDialog2(mContext, mContext.getString(R.string.mx_contact_select_dept_contain_child_title),
                mContext.getString(R.string.mx_contact_select_dept_contain_child_tip), mContext.getString(R.string.mx_ok),
                mContext.getString(R.string.mx_label_not_alert), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContactsParams.selectDeptContainChildTip = false;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                        if (currentUser != null) {
                            MXSharePreferenceEngine.setContactSelectDeptContainChildTip(mContext, currentUser.getLogin_name(), false);
                        }
                    }
                }, false).show();
    }

}
