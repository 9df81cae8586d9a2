/*
 * A lazily created singleton that sits between the contacts screens and their data sources.
 * getOptions builds the sorted list of entry options from the kit configuration and the order
 * values held by ContactManager. The getServer, load, search and sync methods pass their arguments
 * on to one shared ContactService, and the WBViewCallBack they receive gets the results. The DB
 * methods go to DBStoreHelper for the local personal contact list. The helper also keeps the
 * selection map used across screens, and param2String turns ContactsParams into a JSON string,
 * adding the selected user IDs from that map in multi-choice mode.
 */
package com.welbefen.kit.internal.contact.service;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.CustomContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.service.ContactService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.contacts.ContactManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsDataHelper {

	// you can store your data in these map.
	private Map<String, IContact> selectedContactsMap = new LinkedHashMap<String, IContact>();

	private static ContactsDataHelper instance;

	/**
	 * Static and shared by every caller of the forwarding methods; it is created in getInstance,
	 * and the private constructor means callers only reach the helper through there.
	 */
	private static ContactService service;

	private ContactsDataHelper() {

	}

	/**
	 * The first call creates both the helper and the service; later calls return the same objects.
	 */
	public static ContactsDataHelper getInstance() {
		if (instance == null) {
			instance = new ContactsDataHelper();
		}
		if (service == null) {
			service = new ContactService();
		}
		return instance;
	}

	public List<ContactOption> getOptions(Context context) {
		List<ContactOption> options = new ArrayList<ContactOption>();
		ContactManager contactManager = MXUIEngine.getInstance().getContactManager();
		boolean isOCUOpen = MXKit.getInstance().getKitConfiguration().isContactOcu();
		boolean isCompanyOpen = MXKit.getInstance().getKitConfiguration().isContactCompany();
		// This writes to the shared ContactManager, so with both OCU and company off the VIP
		// option gets order 1 and multi-chat gets 3. Those values stay set for later calls and for
		// anything else reading the manager.
		if (!isOCUOpen && !isCompanyOpen) {
			contactManager.setVipOptionOrder(1);
			contactManager.setMultiChatOptionOrder(3);
		}

		// Custom options keep the order their provider gave them and carry their unique key so a
		// tap can be matched back to them.
		List<CustomContactOption> customContactOptions = contactManager.getCustomOptions();
		if (customContactOptions != null && !customContactOptions.isEmpty()) {
			for (CustomContactOption customContactOption : customContactOptions) {
				ContactOption option = new ContactOption(IContact.ContactType.OPTION_CUSTOM);
				option.setName(customContactOption.getName());
				option.setAvatarUrl(customContactOption.getAvatar());
				option.setCustomKey(customContactOption.getUniqueKey());
				option.setOrder(customContactOption.getOrder());
				options.add(option);
			}
		}

		if (MXKit.getInstance().getKitConfiguration().isContactMultiChat()) {
			// Multi-chat needs both the configuration flag and the IM feature enabled; either one
			// off drops the option.
			if (MXFeatureEngine.getInstance(context).isIMEnable()) {
				ContactOption option = new ContactOption(IContact.ContactType.OPTION_MULTICHAT);
				option.setName(context.getResources().getString(R.string.mx_multi_chat));
				option.setOrder(contactManager.getMultiChatOptionOrder());
				options.add(option);
			}

		}

		// The service option depends on the configuration flag alone, without the IM check.
		if (MXKit.getInstance().getKitConfiguration().isContactOcu()) {
			ContactOption option = new ContactOption(IContact.ContactType.OPTION_SERVICE);
			option.setName(context.getResources().getString(R.string.mx_service_contact));
			option.setOrder(contactManager.getOcuOptionOrder());
			options.add(option);

		}

		if (MXKit.getInstance().getKitConfiguration().isContactVip()) {

			if (MXFeatureEngine.getInstance(context).isIMEnable()) {
				ContactOption option = new ContactOption(IContact.ContactType.OPTION_VIP);
				option.setName(context.getResources().getString(R.string.mx_vip_contact));
				option.setOrder(contactManager.getVipOptionOrder());
				options.add(option);
			}

		}

		// 这个功能是动态的
		boolean isContactshow = contactManager.isShowContactsEnabled();

		// The company option also needs the runtime show-contacts switch from ContactManager, so
		// it can come and go between calls with the same configuration.
		if (MXKit.getInstance().getKitConfiguration().isContactCompany() && isContactshow) {
			ContactOption option = new ContactOption(IContact.ContactType.OPTION_COMPANY);
			option.setName(context.getResources().getString(R.string.mx_all_person_contact));
			option.setOrder(contactManager.getCompanyOptionOrder());
			options.add(option);
		}
		// Sorts in ascending order. Collections.sort is stable, so options with equal order keep
		// the order in which they were added: custom, multi-chat, service, VIP, company. Example:
		// VIP at 1 and multi-chat at 3 put VIP first.
		Collections.sort(options, new Comparator<ContactOption>() {
			@Override
			public int compare(ContactOption arg0, ContactOption arg1) {
				return arg0.getOrder()-arg1.getOrder();
			}
		});
		return options;
	}

	/**
	 * Unlike getOptions, this ignores the show-contacts switch and sets no order. It returns null
	 * when the company contact is disabled, so callers must check for null.
	 */
	public ContactOption getCompanyOption(Context context) {
		if (MXKit.getInstance().getKitConfiguration().isContactCompany()) {
			ContactOption option = new ContactOption(IContact.ContactType.OPTION_COMPANY);
			option.setName(context.getResources().getString(R.string.mx_all_person_contact));
			return option;
		}
		return null;
	}

	public List<ContactPeople> getDBPersonList(Context context, int currentUseID) {
		return DBStoreHelper.getInstance(context).queryPersonalPeopleConactList(currentUseID);
	}

	/**
	 * 从服务器获得通讯录交互数据
	 *
	 * @param parent_id
	 * @param isAllDept
	 * @param isOnlyDept
	 * @param callBack
	 */
	public void getServerDepartData(int parent_id, boolean isAllDept, boolean isOnlyDept, WBViewCallBack callBack) {
		// Passes -1 for both last-ID arguments, which the paging overload below takes from the
		// caller instead.
		service.loadPersonAndDeptList(-1, -1, parent_id, isAllDept,
				isOnlyDept, callBack);

	}

	/***
	 * 从服务器获得通讯录交互数据
	 *
	 * @param last_dept_id
	 * @param last_user_id
	 * @param parent_id
	 * @param isAllDept
	 * @param isOnlyDept
	 */
	public void getServerDepartData(int last_dept_id, int last_user_id, final int parent_id, boolean isAllDept,
			boolean isOnlyDept, WBViewCallBack viewCallBack) {
		service.loadPersonAndDeptList(last_dept_id, last_user_id, parent_id, isAllDept, isOnlyDept, viewCallBack);
	}

	public void getServerDepartData(int parent_id, boolean isAllDept, boolean isOnlyDept, String limit,
			WBViewCallBack callBack) {
		// Same as the first overload but also forwards the limit string.
		service.loadPersonAndDeptList(-1, -1, parent_id, isAllDept,
				isOnlyDept, limit, callBack);

	}

	public void getServerDepartData(int last_dept_id, int last_user_id, final int parent_id, boolean isAllDept,
			boolean isOnlyDept, String limit, boolean noParse, WBViewCallBack viewCallBack) {
		service.loadPersonAndDeptList(last_dept_id, last_user_id, parent_id, isAllDept, isOnlyDept, limit, noParse,
				viewCallBack);
	}

	/***
	 * 从服务器同步人员与部门以及他们的关系数据
	 *
	 * @param currentUserID
	 * @param localPersonals
	 * @param isShowAllPersonalContact
	 * @param viewCallBack
	 */
	public void syncDBPersonDataFromServer(int currentUserID, List<String> localPersonals,
			boolean isShowAllPersonalContact, WBViewCallBack viewCallBack) {
		// The local personal IDs are handed to the service with the user ID and the show-all flag;
		// results arrive through the callback, not a return value.
		service.syncPersonalContactFromServer(currentUserID, localPersonals, isShowAllPersonalContact, viewCallBack);
	}

	/**
	 * Overloaded by argument meaning: this one sends an add/remove flag for one person, and the
	 * next one sends a user ID and a department ID.
	 */
	public void syncPersonalContactToServer(boolean isAdd, int personID, WBViewCallBack callBack) {
		service.syncPersonalContactToServer(isAdd, personID, callBack);
	}

	public void syncPersonalContactToServer(int currentUserID, int deptID, WBViewCallBack viewCallBack) {
		service.syncPersonalContactToServer(currentUserID, deptID, viewCallBack);
	}

	public int deletePersonFromDB(Context context, int currentUserID, int personID) {
		// Returns whatever count DBStoreHelper reports for the removal.
		return DBStoreHelper.getInstance(context).removePersonalContactInfo(currentUserID, personID);
	}

	public void loadCustomDepPeopleData(int last_dept_id, int last_user_id, final int parent_id,
			final String customDepReferncesIDs, boolean isAllDept, boolean personalContactEnable,
			final WBViewCallBack viewCallBack) {
		service.loadCustomDepPeopleData(last_dept_id, last_user_id, parent_id, customDepReferncesIDs, isAllDept,
				personalContactEnable, viewCallBack);
	}

	public void loadCustomDeptPeopleData(int parent_id, String limit, boolean isAllDept, boolean personalContactEnable,
			WBViewCallBack viewCallBack) {
		// Starts from -1 for both last IDs. Note the limit is placed in the fourth argument and
		// null in the fifth, unlike the paging overload, which passes the custom department IDs
		// fourth.
		service.loadCustomDepPeopleData(-1, -1, parent_id, limit, null,
				isAllDept, personalContactEnable, viewCallBack);
	}

	public void searchContact(String condition, int parent_id, boolean noParse, boolean include_departments,
			final WBViewCallBack viewCallBack) {
		service.searchContact(condition, parent_id, noParse, include_departments, viewCallBack);
	}

	public void searchContact(String condition, int parent_id, boolean include_departments,
			final WBViewCallBack viewCallBack) {
		// Same search with noParse fixed to false.
		service.searchContact(condition, parent_id, false, include_departments, viewCallBack);
	}

	/***
	 * 用户自定义的通讯录过滤
	 *
	 * @param condition
	 * @param parent_id
	 * @param customDepReferncesIDs
	 * @param viewCallBack
	 */
	public void searchContactConstum(String condition, int parent_id, String customDepReferncesIDs,
			final WBViewCallBack viewCallBack) {
		// Goes to the service's blur-search call for custom departments rather than the general
		// search.
		service.blurSearchLoadCustomDepPeopleData(condition, parent_id, customDepReferncesIDs, viewCallBack);
	}

	public void loadPersonInfoByDeptID(int deptId, boolean include_subdivision, boolean include_detail, boolean noParse,
			WBViewCallBack viewCallBack) {
		service.loadAllUserByDeptID(deptId, include_subdivision, include_detail, noParse, viewCallBack);
	}

	public void loadAllDept(WBViewCallBack viewCallBack) {
		service.loadAllDept(viewCallBack);
	}

	public Map<String, IContact> getSelectedContactsMap() {
		// Returns the live map, not a copy, so selections added or removed by callers are what
		// param2String later reads.
		return selectedContactsMap;
	}

	public List<IContact> searchLocalContact(Context context, int currentUserID, String condition) {
		return DBStoreHelper.getInstance(context).searchPersonalContactList(currentUserID, condition);
	}

	/****
	 * 单向好友关系响应
	 * 
	 * @param personId
	 * @param confirmInfo
	 * @param viewCallBack
	 */
	public void sendVerificationInfo(int personId, String confirmInfo, final WBViewCallBack viewCallBack) {
		service.sendVerificationInfo(personId, confirmInfo, viewCallBack);
	}
	public String param2String(ContactsParams params) {
		JSONObject paramObject = new JSONObject();
		// Any exception from the puts is caught and printed, so the string returned may hold only
		// the keys added before the failure.
		try {
			paramObject.put("mode",params.getMode());
			paramObject.put("startDeptID",params.getStartDeptID());
			paramObject.put("customDept",params.isCustomDept());
			paramObject.put("customPersonalContactEnable",params.isCustomPersonalContactEnable());
			paramObject.put("customDeptIDs",params.getCustomDeptIDs());
			paramObject.put("isAllDept",params.isAllDept());
			paramObject.put("personInfo",params.getPersonInfo());
			paramObject.put("deptSelectAble",params.isDeptSelectAble());
			paramObject.put("judgeImPermission",params.isJudgeImPermission());
			paramObject.put("judgeMailPermission",params.isJudgeMailPermission());
			paramObject.put("headTitle",params.getHeadTitle());
			paramObject.put("hiddenPhone",params.getStateHiddenPhone());
			paramObject.put("callbackIndex",params.getCallbackIndex());
			paramObject.put("allowSelectSelf",params.isAllowSelectSelf());
			paramObject.put("allowSelectNoPerson",params.isAllowSelectNoPerson());
			List<String> selectedPersons = params.getSelectedPersons();
			paramObject.put("selectedPersons",new JSONArray(selectedPersons));

			// multi-select mode
			if(params.getMode() == ContactsParams.CONTACT_MULTI_COHICE_MODE){
				List<String> newSelectedPersons = new ArrayList<String>();
				for(String id : selectedContactsMap.keySet()){
					// Strips the four-character "user" prefix, e.g. "user1024" becomes "1024". A
					// bare "user" key yields an empty ID and is skipped.
					if(id.startsWith("user")){
						String uid = id.substring(4);
						if(!TextUtils.isEmpty(uid)){
							newSelectedPersons.add(uid);
						}
					}
				}
				paramObject.put("newSelectedPersons",new JSONArray(newSelectedPersons));
			}

		}catch (Exception ex){
			ex.printStackTrace();
		}
		// Always returns a JSON object string, even when building it failed partway.
		return paramObject.toString();
	}

}
