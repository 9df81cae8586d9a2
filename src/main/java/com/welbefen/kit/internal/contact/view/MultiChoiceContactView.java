/*
 * Shows a contact picker where the user can tick several people and departments while browsing the
 * department levels kept on contactStack. Each pick is stored twice under the same string key: the
 * contact goes in selectedContactsMap and its avatar chip goes in selectedViewsMap.
 * handleSelectedView is the one place that adds or removes both entries and then refreshes the
 * confirm button. Row taps, chip taps, adapter callbacks and the select-all and cancel-all paths
 * all go through handleSelectedView. Pressing confirm splits the map into people and departments
 * and hands a ContactsResult to stateChangeListener.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.contact.IContact.ContactType;
import com.welbefen.kit.internal.common.cache.cipher.MXCacheEngine;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.service.ContactsDataHelper;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.contacts.MXContactsActivity;
import com.welbefen.kit.utils.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Multi-select variant of the contact view. initView must run before use, because it attaches the
 * row, chip and confirm listeners and shows the selection bar.
 */
public class MultiChoiceContactView extends BaseContactView {

    /**
     * Adapter-facing callback, created in addListener. It is null until then, and
     * refreshCurrentData passes whatever value it holds at that moment to the adapter.
     */
    private OnSelectedItemListener selectedListener;

    /**
     * Holds one avatar chip per selected contact, keyed exactly like selectedContactsMap, so a
     * chip can be found from the contact alone. fillSelectedBottom rebuilds it from scratch.
     */
    private Map<String, View> selectedViewsMap = new HashMap<String, View>();

    /**
     * Keys are "department"+deptId for departments. For people the key is "user"+personId when
     * params.getAtMost() is 0, otherwise "user"+personId+"-"+deptId. So with a limit, person 42
     * picked in departments 3 and 8 gives two entries, user42-3 and user42-8. The map is obtained
     * from the ContactsDataHelper singleton.
     */
    private Map<String, IContact> selectedContactsMap = ContactsDataHelper.getInstance().getSelectedContactsMap();

    /**
     * Lets the list adapter report a tick or an untick. The implementation in addListener updates
     * the selection and then redraws the list.
     */
    public interface OnSelectedItemListener {

        void addItem(IContact contact);

        void reduceItem(IContact contact);
    }

    public MultiChoiceContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiChoiceContactView(Context context) {
        super(context);
    }

    public MultiChoiceContactView(Context context, EditText search) {
        super(context, search);
    }

    @Override
    public void initView() {
        super.initView();
        // The bar is shown first. refreshContactSelectedButton may hide it again when nothing is
        // selected and an empty result is not allowed.
        selectedParent.setVisibility(View.VISIBLE);
        refreshContactSelectedButton();
        // selectedListener, the row click handler and the confirm handler exist only after this
        // call.
        addListener();
    }

    @Override
    protected void refreshCurrentData(boolean setInvisibilitySearchResult) {
        super.refreshCurrentData(setInvisibilitySearchResult);
        // Reattaches the listener after every base refresh. adapter can still be null if no data
        // has loaded yet.
        if (adapter != null) {
            adapter.setListener(selectedListener);
        }
    }

    private void addListener() {
        contactLitView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // The tapped row is read from the list of the level on top of contactStack, so
                // position must index that list.
                ContactsPO po = contactStack.peek();
                List<IContact> data = po.getList();
                ContactType type = data.get(position).getContactType();
                switch (type) {
                    case DEPARTMENT:
                        /*** 部门 */
                        final ContactDepartment dept = (ContactDepartment) data.get(position);
                        /*** 判断目前已经选择的列表中，是否存在要进入的部门 */
                        if (params.isSelectDeptContainChild()) {
                            // When picking a department also covers its children, a department
                            // that is already selected cannot be entered. A dialog explains this
                            // and nothing else changes.
                            if (selectedContactsMap.keySet().contains("department" + String.valueOf(dept.getDept_id()))) {
                                WBSysUtils.showSystemOnlyOkDialog(mContext,
                                        mContext.getString(R.string.mx_contact_select_not_allow_into_dept_title),
                                        mContext.getString(R.string.mx_contact_select_not_allow_into_dept_tip),
                                        null, false);
                                return;
                            }
                        }
                        // prepareNewData loads the child level. The title bar shows the department
                        // name except for ids -1 and 0; level 0 is also what the company row
                        // opens.
                        int id = dept.getDept_id();
                        prepareNewData(id, dept.getFull_name());
                        if (id != -1 && id != 0) {
                            deptTitle.setVisibility(View.VISIBLE);
                            deptTitle.setText(dept.getFull_name());
                        }
                        break;
                    case PEOPLE:
                        /*** 人 */
                        ContactPeople contactPeople = (ContactPeople) data.get(position);
                        // Gates run in this order: person passed in as already selected, IM flag,
                        // mail flag, valid email, then self when self-selection is off. Only the
                        // email gate shows a message; the others ignore the tap silently.
                        if (!allowPeopleSelected(contactPeople)) {
                            return;
                        }
                        if (params.isJudgeImPermission()) {
                            // The permission value is a bit set. The masked result must equal the
                            // whole flag, so every bit of the flag has to be set for the tap to go
                            // on.
                            if ((contactPeople.getPermission() & Constant.PERSON_OPERATION_PERMISSION_IM) != Constant.PERSON_OPERATION_PERMISSION_IM) {
                                return;
                            }
                        }
                        if (params.isJudgeMailPermission()) {
                            if ((contactPeople.getPermission() & Constant.PERSON_OPERATION_PERMISSION_MAIL) != Constant.PERSON_OPERATION_PERMISSION_MAIL) {
                                return;
                            }
                        }
                        if (params.isJudgeMailPermission()) {
                            // Runs under the same mail flag as the check above. A null, empty or
                            // malformed address gets a toast asking for one to be set.
                            if (contactPeople.getEmail() == null || "".equals(contactPeople.getEmail())
                                    || !StringUtils.checkEmail(contactPeople.getEmail())) {
                                WBSysUtils.toast(mContext,
                                        mContext.getString(R.string.mx_toast_contact_selected_not_set_mail_address_pls_set),
                                        Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                        if (!params.isAllowSelectSelf() && contactPeople.getPerson_id() == currentUserID) {
                            return;
                        }
                        // The checkbox icon is flipped on the tapped row view itself, because this
                        // path does not redraw the list afterwards.
                        ImageView imageView = (ImageView) view.findViewById(R.id.selectIcon);
                        // The two branches differ only in the key. With no per-department limit a
                        // person is keyed by id alone; with a limit, by id and department.
                        if (params.getAtMost() == 0) {
                            if (selectedContactsMap.keySet().contains("user" + String.valueOf(contactPeople.getPerson_id()))) {
                                imageView.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);
                                handleSelectedView(false, contactPeople);
                            } else {
                                if (filterAtMost(contactPeople)) {
                                    String tip = mContext.getString(R.string.mx_contact_dept_at_most_limit_tip,
                                            params.getAtMost());
                                    WBSysUtils.toast(mContext, tip, Toast.LENGTH_SHORT);
                                    return;
                                }
                                imageView.setBackgroundResource(R.drawable.mx_icon_checkbox_selected);
                                handleSelectedView(true, contactPeople);
                            }
                        } else {
                            // With a limit, the same person listed under another department has a
                            // different key and is toggled independently.
                            if (selectedContactsMap.keySet().contains("user" + String.valueOf(contactPeople.getPerson_id())
                                    + "-" + String.valueOf(contactPeople.getDept_id()))) {
                                imageView.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);
                                handleSelectedView(false, contactPeople);
                            } else {
                                // filterAtMost refuses a new pick once this department already
                                // holds atMost selected people. The toast fills the limit into its
                                // message.
                                if (filterAtMost(contactPeople)) {
                                    String tip = mContext.getString(R.string.mx_contact_dept_at_most_limit_tip,
                                            params.getAtMost());
                                    WBSysUtils.toast(mContext, tip, Toast.LENGTH_SHORT);
                                    return;
                                }
                                imageView.setBackgroundResource(R.drawable.mx_icon_checkbox_selected);
                                handleSelectedView(true, contactPeople);
                            }
                        }
                        break;
                    case OPTION_COMPANY:
                        // The company row may open an activity named in the kit's configuration.
                        // Only when the helper reports no launch does it fall back to loading
                        // level 0.
                        final String customActivity = ResourceUtil.getConfString(mContext, "mx_contact_activity_custom");
                        /*** 自定义按钮点击事件 */
                        if (!isMultiStartCustomActivityForResult(mContext, customActivity, MXContactsActivity.CUSTOM_DEPT_ACTIVITY_REQUEST_CODE)) {
                            /*** 取公司 */
                            prepareNewData(0);
                        }
                        break;
                }
            }
        });
        // Used by the adapter. Unlike row taps, these paths redraw the whole list after changing
        // the selection.
        selectedListener = new OnSelectedItemListener() {
            @Override
            public void addItem(IContact contact) {
                handleSelectedView(true, contact);
                refreshCurrentData(false);
            }

            @Override
            public void reduceItem(IContact contact) {
                handleSelectedView(false, contact);
                refreshCurrentData(false);
            }
        };
        /**
         * 确定执行监听
         */
        selectedConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the whole current map, including entries picked on other levels.
                sendMultiResult(selectedContactsMap); // 多选结果返回
            }
        });

    }

    /**
     * Counts selected people whose dept id equals the candidate's and returns true as soon as the
     * count reaches atMost; departments are not counted. With atMost 2 and two people already
     * picked in dept 4, the count hits 2 on the second match, so a third pick in dept 4 is refused
     * while a pick in dept 6 passes. An atMost of 0 means no limit.
     */
    private boolean filterAtMost(ContactPeople contact) {
        int atMost = params.getAtMost();
        if (atMost == 0) {
            return false;
        }
        int selectedAtMostCount = 0;
        int deptID = contact.getDept_id();
        for (IContact c : selectedContactsMap.values()) {
            if (c instanceof ContactPeople && ((ContactPeople) c).getDept_id() == deptID
                    && ++selectedAtMostCount >= atMost) {
                return true;
            }
        }
        return false;

    }

    /**
     * 填充已选区域
     */
    public void fillSelectedBottom() {
        // Rebuilds the chip row from selectedContactsMap. Every chip is removed, one empty
        // selected item is added back as the last child, and each entry gets a fresh chip through
        // handleSelectedView. Its duplicate checks pass because selectedViewsMap was just cleared.
        if (selectedContactsMap.isEmpty()) {
            selectedAvatarLayout.removeAllViews();
            selectedViewsMap.clear();
            // This trailing item stays last, because chips are always inserted at childCount - 1,
            // just before it.
            LinearLayout item = (LinearLayout) View.inflate(mContext, R.layout.mx_contact_list_selected_item, null);
            selectedAvatarLayout.addView(item);
            // This hide may be undone at once by refreshContactSelectedButton when an empty result
            // is allowed.
            selectedParent.setVisibility(View.GONE);
            refreshContactSelectedButton();
        } else {
            selectedParent.setVisibility(View.VISIBLE);
            selectedViewsMap.clear();
            selectedAvatarLayout.removeAllViews();
            LinearLayout item = (LinearLayout) View.inflate(mContext, R.layout.mx_contact_list_selected_item, null);
            selectedAvatarLayout.addView(item);
            for (Map.Entry<String, IContact> entrySet : selectedContactsMap.entrySet()) {
                handleSelectedView(true, entrySet.getValue());
            }
        }
    }

    /**
     * 处理 已选择的view 的增加与移除
     * 且要处理 部分数据监听
     *
     * @param isAdd   true 增加  false 删除
     * @param contact 已选择 的数据
     */
    private void handleSelectedView(boolean isAdd, final IContact contact) {
        // The bar is shown on every call. The remove branch hides it again only when the map ends
        // up empty, and the button refresh at the end may override either.
        selectedParent.setVisibility(View.VISIBLE);
        if (isAdd) {
            // The chip is inflated and filled before the duplicate check. A duplicate therefore
            // returns early without adding the chip, setting its click listener, scrolling or
            // refreshing the button.
            LinearLayout item = (LinearLayout) View.inflate(mContext, R.layout.mx_contact_list_selected_item, null);
            ImageView avatarView = (ImageView) item.findViewById(R.id.seleced_avatar);
            TextView nameView = (TextView) item.findViewById(R.id.seleced_name);
            if (contact instanceof ContactPeople) {
                ImageLoader.getInstance().displayImage(((ContactPeople) contact).getAvatar_url(), avatarView,
                        MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
                nameView.setText(((ContactPeople) contact).getPerson_name());
                if (params.getAtMost() == 0) {
                    if (selectedViewsMap.keySet().contains("user" + String.valueOf(((ContactPeople) contact).getPerson_id()))) {
                        return;
                    }
                    // Inserting at childCount - 1 keeps the trailing item last. On an empty layout
                    // the index is -1, which ViewGroup.addView treats as append.
                    selectedAvatarLayout.addView(item, selectedAvatarLayout.getChildCount() - 1);
                    selectedContactsMap.put("user" + String.valueOf(((ContactPeople) contact).getPerson_id()), contact);
                    selectedViewsMap.put("user" + String.valueOf(((ContactPeople) contact).getPerson_id()), item);
                } else {
                    if (selectedViewsMap.keySet().contains("user" + String.valueOf(((ContactPeople) contact).getPerson_id())
                            + "-" + ((ContactPeople) contact).getDept_id())) {
                        return;
                    }
                    selectedAvatarLayout.addView(item, selectedAvatarLayout.getChildCount() - 1);
                    // String.valueOf wraps the whole id + "-" + deptId expression, which gives the
                    // same text as the key checked above, e.g. user42-3.
                    selectedContactsMap.put("user" + String.valueOf(((ContactPeople) contact).getPerson_id() + "-" + ((ContactPeople) contact).getDept_id()), contact);
                    selectedViewsMap.put("user" + String.valueOf(((ContactPeople) contact).getPerson_id() + "-" + ((ContactPeople) contact).getDept_id()), item);
                }
            } else if (contact instanceof ContactDepartment) {
                String deptHead = "drawable://" + String.valueOf(R.drawable.mx_icon_department);
                ImageLoader.getInstance().displayImage(deptHead, avatarView,
                        MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
                nameView.setText(((ContactDepartment) contact).getShort_name());
                if (selectedViewsMap.keySet().contains("department" + String.valueOf(((ContactDepartment) contact).getDept_id()))) {
                    return;
                }
                selectedAvatarLayout.addView(item, selectedAvatarLayout.getChildCount() - 1);

                selectedContactsMap.put("department" + String.valueOf(((ContactDepartment) contact).getDept_id()), contact);
                selectedViewsMap.put("department" + String.valueOf(((ContactDepartment) contact).getDept_id()), item);
            }
            // Tapping a chip removes that contact and redraws the list, so the row's checkbox
            // clears too.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleSelectedView(false, contact);
                    refreshCurrentData(false);
                }
            });
            // The scroll is deferred so the new chip has been measured before the offset is
            // computed.
            scrollToEnd();
        } else {
            if (contact instanceof ContactPeople) {
                if (params.getAtMost() == 0) {
                    // The map entry and the chip are removed under the same key, and the chip only
                    // if one exists. Removing an absent key changes nothing, so unselecting a
                    // contact that was never picked leaves both maps as they were.
                    selectedContactsMap.remove("user" + String.valueOf(((ContactPeople) contact).getPerson_id()));
                    View item = selectedViewsMap.get("user" + String.valueOf(((ContactPeople) contact).getPerson_id()));
                    if (item != null) {
                        selectedAvatarLayout.removeView(item);
                        selectedViewsMap.remove("user" + ((ContactPeople) contact).getPerson_id());
                    }
                } else {
                    selectedContactsMap.remove("user" + String.valueOf(((ContactPeople) contact).getPerson_id())
                            + "-" + ((ContactPeople) contact).getDept_id());
                    View item = selectedViewsMap.get("user"
                            + String.valueOf(((ContactPeople) contact).getPerson_id() + "-" + ((ContactPeople) contact).getDept_id())
                    );
                    if (item != null) {
                        selectedAvatarLayout.removeView(item);
                        selectedViewsMap.remove("user" + ((ContactPeople) contact).getPerson_id() + "-" + ((ContactPeople) contact).getDept_id());
                    }
                }
            } else if (contact instanceof ContactDepartment) {
                selectedContactsMap.remove("department" + String.valueOf(((ContactDepartment) contact).getDept_id()));
                View item = selectedViewsMap.get("department" + String.valueOf(((ContactDepartment) contact).getDept_id()));
                if (item != null) {
                    selectedAvatarLayout.removeView(item);
                    selectedViewsMap.remove("department" + String.valueOf(((ContactDepartment) contact).getDept_id()));
                }
            }
            if (selectedContactsMap.isEmpty()) {
                selectedParent.setVisibility(View.GONE);
            }
        }
        refreshContactSelectedButton();
    }

    private void refreshContactSelectedButton() {
        // The confirm label shows the count through the mx_common_ok_number format string. With
        // zero picks, the bar and button are shown and enabled only if params allow an empty
        // result; otherwise the bar is hidden and the button disabled.
        int selectedNumber = selectedContactsMap.size();
        selectedConfirm.setText(String.format(mContext.getString(R.string.mx_common_ok_number), selectedContactsMap.size()));
        if (selectedNumber == 0) {
            if (params.isAllowSelectNoPerson()) {
                selectedParent.setVisibility(View.VISIBLE);
                selectedConfirm.setEnabled(true);
            } else {
                selectedParent.setVisibility(View.GONE);
                selectedConfirm.setEnabled(false);
            }
        } else {
            selectedConfirm.setEnabled(true);
        }
    }

    /**
     * 滚动到最右边
     */
    private void scrollToEnd() {
        // The 10 ms delay lets layout measure the new chip first. new Handler() binds to the
        // calling thread's Looper, so this must be called on a thread that has one, such as the UI
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // offset is how far the chip row overhangs the scroll viewport. Content 800 px
                    // wide in a 600 px viewport gives 200, padded to 225; content narrower than
                    // the viewport scrolls to 0.
                    int offset = selectedAvatarLayout.getMeasuredWidth() - addresSelectdScroll.getWidth();
                    if (offset < 0) {
                        offset = 0;
                    } else if (offset > 0) {
                        offset = offset + 25;
                    }
                    addresSelectdScroll.smoothScrollTo(offset, 0);
                } catch (Exception e) {
                    // Any exception during the scroll is printed and the scroll is skipped.
                    e.printStackTrace();
                }
            }
        }, 10);
    }

    /**
     * 发送多选结果
     */
    private void sendMultiResult(Map<String, IContact> multiReturnDatas) {
        // Splits the selection by contact type. Each person is copied into a WBPersonPO and saved
        // through MXCacheEngine; each department is kept as it is; contacts of other types are
        // left out.
        List<WBPersonPO> people = new ArrayList<WBPersonPO>();
        List<ContactDepartment> depts = new ArrayList<>();
        // The user id list starts with the current user, and each person appends ",id". For user 7
        // with picks 12 and 30 this gives 7,12,30, in the map's iteration order. The department
        // list instead ends every id with a comma, e.g. 4,9,.
        StringBuffer sb = new StringBuffer(String.valueOf(currentUserID));
        StringBuffer deptSb = new StringBuffer();
        for (Map.Entry<String, IContact> entrySet : multiReturnDatas.entrySet()) {
            IContact contact = entrySet.getValue();
            ContactType type = contact.getContactType();
            if (type == ContactType.PEOPLE) {
                ContactPeople contactPeople = (ContactPeople) contact;
                WBPersonPO po = new WBPersonPO();
                cloneContactToWBPerson(contactPeople, po);
                people.add(po);
                sb.append(",").append(po.getId());
                /*** 添加最近联系人本地缓存 */
                MXCacheEngine.getInstance(mContext).saveCachePerson(contactPeople);
            } else if (type == ContactType.DEPARTMENT) {
                ContactDepartment contactDepartment = (ContactDepartment) contact;
                depts.add(contactDepartment);
                deptSb.append(contactDepartment.getDept_id()).append(",");
            }
        }
        ContactsResult result = new ContactsResult();
        result.setDepartmentResult(depts);
        result.setPersonResult(people);
        result.setDeptidSB(deptSb);
        result.setUseridSB(sb);
        // The result goes to the listener held by the base class. Nothing here clears the
        // selection.
        stateChangeListener.selectConfirm(result);
    }

    /**
     * @param contact 待判断的人
     * @return 不在传入的已选人员列表中时为true
     */
    private boolean allowPeopleSelected(ContactPeople contact) {
        // Compares ids as strings. TextUtils.equals treats two nulls as equal and a single null as
        // different, and a null list lets everyone through.
        if (params.getSelectedPersons() != null) {
            for (String id : params.getSelectedPersons()) {
                if (TextUtils.equals(id, String.valueOf(contact.getPerson_id()))) {
                    return false;
                }
            }
        }
        return true;
    }

    /*** 全选点击事件 */
    public void selectAll() {
        // The current level is only read here. handleSelectAllData replaces it with a level holding
        // the fetched list and the same id; a failed request or a null result leaves it in place.
        ContactsPO po = contactStack.peek();
        int parentID = po.getDepartID();
        // Integer.MAX_VALUE as text, so a single fetch can return every member of the level.
        String limit = String.valueOf(Integer.MAX_VALUE);
        // Ids -2 (custom tree) and -1 (default tree) mark top levels whose list is already held.
        // Those lists are used directly, with no request.
        if (params.isCustomDept()) {
            /*** 自定义顶层
             *  请求自定义接口获取数据
             * */
            if (parentID == -2) {
                handleSelectAllData(po.getList(), parentID);
            } else {
                customGetAllDeptData(parentID, limit, false);
            }
        } else {
            /*** 默认顶层 */
            if (parentID == -1) {
                handleSelectAllData(po.getList(), parentID);
            } else {
                defalutGetAllDeptData(parentID, limit, false);
            }

        }

    }

    public void cancelAll() {
        // Reads the current level the same way selectAll does; the handler replaces it.
        ContactsPO po = contactStack.peek();
        int parentID = po.getDepartID();
        String limit = String.valueOf(Integer.MAX_VALUE);
        // Mirrors selectAll, but passes isCancel true, so the fetched list goes to
        // handleCancelAllData.
        if (params.isCustomDept()) {
            /*** 自定义顶层
             *  请求自定义接口获取数据
             * */
            if (parentID == -2) {
                handleCancelAllData(po.getList(), parentID);
            } else {
                customGetAllDeptData(parentID, limit, true);
            }
        } else {
            /*** 默认顶层 */
            if (parentID == -1) {
                handleCancelAllData(po.getList(), parentID);
            } else {
                defalutGetAllDeptData(parentID, limit, true);
            }

        }

    }

    /*** 请求自定义接口全选或全部移除 */
    private void customGetAllDeptData(final int parentID, String limit,
                                      final boolean isCancel) {
        // The loading view is hidden on both success and failure. A null result or a failure
        // leaves the stack and the selection unchanged.
        firstLoading.setVisibility(View.VISIBLE);
        ContactsDataHelper.getInstance().loadCustomDeptPeopleData(parentID, limit, params.isAllDept(), false, new WBViewCallBack(mContext) {
            @Override
            public void success(Object obj) {
                super.success(obj);
                firstLoading.setVisibility(View.GONE);
                if (obj == null) {
                    return;
                }
                List<IContact> result = (List<IContact>) obj;
                // isCancel, fixed by the caller, chooses which handler applies the fetched list.
                if (isCancel) {
                    handleCancelAllData(result, parentID);
                } else {
                    handleSelectAllData(result, parentID);
                }
            }

            @Override
            public void failure(MXError apiError) {
                super.failure(apiError);
                firstLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 默认部门的全选与全部移除
     *
     * @param parentID
     * @param limit
     */
    private void defalutGetAllDeptData(final int parentID, String limit,
                                       final boolean isCancel) {
        firstLoading.setVisibility(View.VISIBLE);
        // Same flow as customGetAllDeptData, but through the default department request, which
        // also takes the only-departments flag.
        ContactsDataHelper.getInstance().getServerDepartData(parentID, params.isAllDept(),
                params.isOnlySelectDeptments(), limit,
                new WBViewCallBack(mContext) {
                    @Override
                    public void success(Object obj) {
                        super.success(obj);
                        firstLoading.setVisibility(View.GONE);
                        if (obj == null) {
                            return;
                        }
                        List<IContact> result = (List<IContact>) obj;
                        if (isCancel) {
                            handleCancelAllData(result, parentID);
                        } else {
                            handleSelectAllData(result, parentID);
                        }
                    }

                    @Override
                    public void failure(MXError apiError) {
                        super.failure(apiError);
                        firstLoading.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 具体处理逻辑
     * * @param result
     *
     * @param parentID
     */
    private void handleSelectAllData(List<IContact> result, int parentID) {
        // The top level is replaced by one built from the fetched list and flagged all-selected,
        // which the final redraw then shows. The stack must hold a level, since pop runs before
        // push.
        ContactsPO newPO = new ContactsPO(parentID, result);
        newPO.setAllSelected(true);
        contactStack.pop();
        contactStack.push(newPO);

        // Each person passes the same gates as a row tap but is skipped without any message when
        // one fails: already selected under the current key scheme, self, IM and mail flags, valid
        // email, and preset selected persons. A department is added only when department selection
        // is enabled and it is not already picked.
        for (IContact contact : result) {
            if (contact instanceof ContactPeople) {
                if (params.getAtMost() == 0) {
                    if (selectedContactsMap.keySet().contains("user" + String.valueOf(((ContactPeople) contact).getPerson_id()))) {
                        continue;
                    }
                } else {
                    if (selectedContactsMap.keySet().contains("user" + String.valueOf(((ContactPeople) contact).getPerson_id())
                            + "-" + String.valueOf(((ContactPeople) contact).getDept_id()))) {
                        continue;
                    }
                }
                if (!params.isAllowSelectSelf() && ((ContactPeople) contact).getPerson_id() == currentUserID) {
                    continue;
                }
                if (params.isJudgeImPermission()) {
                    if ((((ContactPeople) contact).getPermission() & Constant.PERSON_OPERATION_PERMISSION_IM) != Constant.PERSON_OPERATION_PERMISSION_IM) {
                        continue;
                    }
                }
                if (params.isJudgeMailPermission()) {
                    if ((((ContactPeople) contact).getPermission() & Constant.PERSON_OPERATION_PERMISSION_MAIL) != Constant.PERSON_OPERATION_PERMISSION_MAIL) {
                        continue;
                    }
                }
                if (params.isJudgeMailPermission()) {
                    ContactPeople contactPeople = (ContactPeople) contact;
                    if (contactPeople.getEmail() == null || "".equals(contactPeople.getEmail())
                            || !StringUtils.checkEmail(contactPeople.getEmail())) {
                        continue;
                    }
                }
                if (params.getSelectedPersons() != null) {
                    if (params.getSelectedPersons().contains(String.valueOf(((ContactPeople) contact)
                            .getPerson_id()))) {
                        continue;
                    }
                }
            } else if (contact instanceof ContactDepartment) {
                if (!params.isDeptSelectAble() || selectedContactsMap.keySet()
                        .contains("department" + String.valueOf(((ContactDepartment) contact).getDept_id()))) {
                    continue;
                }
            }
            handleSelectedView(true, contact);
        }
        // The list is redrawn once after the whole batch instead of once per contact.
        refreshCurrentData(false);
    }

    /**
     * 取消所选数据
     *
     * @param result
     * @param parentID
     */
    private void handleCancelAllData(List<IContact> result, int parentID) {
        // Every listed contact is removed. Its map entry is dropped here, then
        // handleSelectedView(false) removes its chip, and that method's own map removal finds
        // nothing left. For contacts that were never selected, only the bar visibility and the
        // button refresh take effect.
        ContactsPO newPO = new ContactsPO(parentID, result);
        newPO.setAllSelected(false);
        contactStack.pop();
        contactStack.push(newPO);
        for (IContact contact : result) {
            if (contact instanceof ContactPeople) {
                if (params.getAtMost() == 0) {
                    if (selectedContactsMap.keySet().contains("user" + String.valueOf(((ContactPeople) contact).getPerson_id()))) {
                        selectedContactsMap.remove("user" + String.valueOf(((ContactPeople) contact).getPerson_id()));
                    }
                } else {
                    if (selectedContactsMap.keySet().contains("user" + String.valueOf(((ContactPeople) contact).getPerson_id())
                            + "-" + String.valueOf(((ContactPeople) contact).getDept_id()))) {
                        selectedContactsMap.remove("user" + String.valueOf(((ContactPeople) contact).getPerson_id())
                                + "-" + String.valueOf(((ContactPeople) contact).getDept_id()));
                    }

                }
            } else if (contact instanceof ContactDepartment) {
                if (selectedContactsMap.keySet().contains("department" + String.valueOf(((ContactDepartment) contact).getDept_id()))) {
                    selectedContactsMap.remove("department" + String.valueOf(((ContactDepartment) contact).getDept_id()));
                }

            }
            handleSelectedView(false, contact);
        }
        // Redraws the list so the rows lose their checkmarks and the all-selected flag on the new
        // top level is applied.
        refreshCurrentData(false);
    }
}
