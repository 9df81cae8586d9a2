/*
 * Collects the settings that configure the contact picker: display mode, which person detail to
 * show, the starting department, selection rules and limits, preselected people, a title and a
 * list of ContactOption entries. Instances come only from Builder, whose build(Context) fills a
 * missing option list and title before the private constructor copies every builder field across.
 * ContactsParams itself has getters only. Mode and startDeptID together decide which options load
 * by default, so set both before calling build. The static selectDeptContainChildTip flag is
 * shared by all instances and is not set through the builder.
 */
package com.welbefen.kit.internal.common.bean.contact;

import android.content.Context;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.contact.service.ContactsDataHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 組織架構所需參數類
 * 擴展字段：專屬部門id，個人信息 ，是否可以選擇部門即包含子部門 ，事先選擇的聯系人等
 */
public class ContactsParams implements Serializable {
	/**
	 * 联系人样式：部门+联系人
	 */
	public static final int CONTACT_NORMAL_MODE = 100;
	/**
	 * 聯系人样式：多選
	 */
	public static final int CONTACT_MULTI_COHICE_MODE = 101;
	/**
	 * 聯系人样式：單選具體的人
	 */
	public static final int CONTACT_SINGLE_CHOICE_MODE = 102;
	/**
	 * 聯系人信息:電話
	 */
	public static final int CONTACT_PERSON_PHONE = 200;
	/**
	 * 聯系人信息:部門
	 */
	public static final int CONTACT_PERSON_DEPART = 201;
	/**
	 * 聯系人信息:電話+部門
	 */
	public static final int CONTACT_PERSON_MALL = 202;

	/**
	 * 自定義起始部門
	 */
	public static final int CUSTOM_START_DEPT_ID = -2;
	/**
	 * 不加载任何数据（因为没有0部门）
	 */
	public static final int COMPANY_START_DEPT_ID = 0;

	/**
	 * 默认加载逻辑：
	 * 当mode=ContactsParams.CONTACT_NORMAL_MODE时，默认加载init option所有的部门
	 * 否则默认只加载公司选项
	 */
	public static final int DEFLAUT_START_DEPT_ID = -1;

	// 用于是否展示 选择部门时所选部门联系人的子部门内容
	public static boolean selectDeptContainChildTip = true; // 默认展示

	/**
	 * These initializers never take effect, because the only constructor overwrites every field
	 * from the Builder; defaults must be changed in Builder instead.
	 */
	private int mode = CONTACT_NORMAL_MODE;
	private int personInfo = CONTACT_PERSON_PHONE;
	private int startDeptID = DEFLAUT_START_DEPT_ID;
	private boolean isAllDept;
	private boolean deptSelectAble;
	private boolean customDept;
	private boolean needSearch;
	/**
	 * Through the Builder this defaults to true, while judgeMailPermission defaults to false.
	 */
	private boolean judgeImPermission;
	private boolean judgeMailPermission;
	private boolean customPersonalContactEnable;
	private boolean allowSelectSelf = true;
	private boolean allowSelectNoPerson = false;
	private int atMost = 0;
	/**
	 * Null unless the caller sets it, because build does not fill it in.
	 */
	private List<String> selectedPersons;
	private String headTitle;
	private String customDeptIDs;
	private List<ContactOption> optionList;
	private String callbackIndex;
	private boolean hiddenPhone;
	private String outCustomParam = null;
	private boolean selectDeptContainChild = false;
	private boolean onlySelectDeptments = false;

	/**
	 * Copies references, so the lists handed to the Builder are shared by this object and by the
	 * Builder itself.
	 */
	private ContactsParams(Builder builder) {
		mode = builder.mode;
		needSearch = builder.needSearch;
		startDeptID = builder.startDeptID;
		customDept = builder.customDept;
		customPersonalContactEnable = builder.customPersonalContactEnable;
		isAllDept = builder.isAllDept;
		personInfo = builder.personInfo;
		deptSelectAble = builder.deptSelectAble;
		selectedPersons = builder.selectedPersons;
		judgeImPermission = builder.judgeImPermission;
		judgeMailPermission = builder.judgeMailPermission;
		headTitle = builder.headTitle;
		customDeptIDs = builder.customDeptIDs;
		optionList = builder.optionList;
		callbackIndex = builder.callbackIndex;
		hiddenPhone = builder.isHiddenPhone;
		allowSelectSelf = builder.allowSelectSelf;
		allowSelectNoPerson = builder.allowSelectNoPerson;
		atMost = builder.atMost;
		selectDeptContainChild = builder.selectDeptContainChild;
		outCustomParam = builder.outCustomParam;
		onlySelectDeptments = builder.onlySelectDeptments;
	}

	/**
	 * Each setter only stores its value and returns this for chaining; nothing is validated, so a
	 * negative atMost or an unknown mode passes through unchanged.
	 */
	public static class Builder {
		private int mode = CONTACT_NORMAL_MODE;
		private boolean needSearch;
		private int startDeptID = DEFLAUT_START_DEPT_ID;
		private boolean customDept;
		private boolean customPersonalContactEnable;
		private boolean isAllDept;
		private boolean deptSelectAble;
		private boolean allowSelectNoPerson = false;
		private int personInfo = CONTACT_PERSON_PHONE;
		private boolean judgeImPermission = true;
		private boolean judgeMailPermission = false;
		private List<String> selectedPersons;
		private String headTitle;
		private String customDeptIDs;
		private List<ContactOption> optionList;
		private String callbackIndex;
		private boolean isHiddenPhone = false;
		private boolean allowSelectSelf = true;
		private int atMost = 0;
		private String outCustomParam;
		private boolean selectDeptContainChild = false;
		private boolean onlySelectDeptments = false;

		public Builder setMode(int mode) {
			this.mode = mode;
			return this;
		}

		public Builder setNeedSearch(boolean needSearch) {
			this.needSearch = needSearch;
			return this;
		}

		/**
		 * 设置起始部门即第一个呈现出来的部门
		 * @param startDeptID
		 *            公司id或者部门id
		 */
		public Builder setStartDeptID(int startDeptID) {
			// Besides real ids, the constants DEFLAUT_START_DEPT_ID (-1), CUSTOM_START_DEPT_ID
			// (-2) and COMPANY_START_DEPT_ID (0) can be passed; this class checks only -1, when
			// build chooses the default options.
			this.startDeptID = startDeptID;
			return this;

		}

		/**
		 * 设置是否自定义部门
		 * @param customDept
		 *            是否自定义部门
		 */
		public Builder setCustomDept(boolean customDept) {
			this.customDept = customDept;
			return this;
		}

		/**
		 * 设置可以是所部门列表
		 * @param allDept
		 *            公司下的所有部门
		 */
		public Builder setAllDept(boolean allDept) {
			isAllDept = allDept;
			return this;
		}

		/**
		 * 设置否是做电话号码限制
		 * @param isHidden
		 *            true 过滤进行做 电话的显示 过滤没有电话号码的 false做全部显示
		 */
		public Builder setHiddenPhone(boolean isHidden) {
			isHiddenPhone = isHidden;
			return this;
		}

		/**
		 * 设置个人是否支持自定义
		 */
		public Builder setCustomPersonalContactEnable(boolean customPersonalContactEnable) {
			this.customPersonalContactEnable = customPersonalContactEnable;
			return this;
		}

		/**
		 * 設置部門是否可以選擇
		 * @param deptSelectAble
		 *            true 可以選擇
		 */
		public Builder setDeptSelectAble(boolean deptSelectAble) {
			this.deptSelectAble = deptSelectAble;
			return this;
		}

		/**
		 * 設置標題最上角顯示的title如果沒有按照預設的邏輯進行判斷顯示
		 */
		public Builder setHeadTitle(String headTitle) {
			this.headTitle = headTitle;
			return this;
		}

		public Builder setJudgeImPermission(boolean judgeImPermission) {
			this.judgeImPermission = judgeImPermission;
			return this;
		}

		public Builder setJudgeMailPermission(boolean judgeMailPermission) {
			this.judgeMailPermission = judgeMailPermission;
			return this;
		}

		/**
		 * 公司人员信息显示
		 */
		public Builder setPersonInfo(int personInfo) {
			this.personInfo = personInfo;
			return this;
		}

		/**
		 * 选中的人员；单选模式下只会选中该人员
		 */
		public Builder setSelectedPersons(List<String> persons) {
			this.selectedPersons = persons;
			return this;
		}

		/**
		 * 自定义部门的id以逗号分隔
		 */
		public Builder setCustomDeptIDs(String ids) {
			this.customDeptIDs = ids;
			return this;
		}

		/**
		 * 多集团下的配置如果为空根据默认逻辑实现
		 */
		public Builder setOptionList(List<ContactOption> list) {
			this.optionList = list;
			return this;
		}

		/**
		 * 設置回掉時index值
		 */
		public Builder setCallbackIndex(String index) {
			this.callbackIndex = index;
			return this;
		}

		/**
		 * 設置返回結果是否包含本人
		 */
		public Builder setAllowSelectSelf(boolean allowSelectSelf) {
			this.allowSelectSelf = allowSelectSelf;
			return this;
		}

		/**
		 * @param allowSelectNoPerson
		 *            是否可以勾选人员下面的部门
		 */
		public Builder setAllowSelectNoPerson(boolean allowSelectNoPerson) {
			this.allowSelectNoPerson = allowSelectNoPerson;
			return this;
		}

		/**
		 * @param atMost
		 *            最多选择人员的个数
		 */
		public Builder setAtMost(int atMost) {
			this.atMost = atMost;
			return this;
		}

		/**
		 * 外部定制参数
		 * @param outCustomParam
		 *            外部定制参数
		 */
		public Builder setOutCustomParam(String outCustomParam) {
			this.outCustomParam = outCustomParam;
			return this;
		}

		/**
		 * 设置是否进行子部门的处理
		 * @param selectDeptContainChild
		 *            是否进行子部门的处理
		 */
		public Builder setSelectDeptContainChild(boolean selectDeptContainChild) {
			this.selectDeptContainChild = selectDeptContainChild;
			return this;
		}

		/**
		 * 配置在组织架构中仅显示部门
		 */
		public Builder setOnlySelectDeptments(boolean onlySelectDeptments) {
			this.onlySelectDeptments = onlySelectDeptments;
			return this;
		}

		/**
		 * Defaults are written into the Builder's own fields before construction. A second build
		 * from the same Builder therefore reuses the option list and title chosen the first time,
		 * even if mode has changed since.
		 */
		public ContactsParams build(Context context) {
			initEmptyFieldsWithDefaultValues(context);
			return new ContactsParams(this);

		}

		/**
		 * Fills only fields that are still null, so an option list or title set explicitly, even
		 * an empty list, is kept as given.
		 */
		private void initEmptyFieldsWithDefaultValues(Context context) {
			// 参数未配置option 情况下
			if (this.optionList == null) {
				// 初始化
				optionList = new ArrayList<ContactOption>();
				// 开始部门未配置且为普通样式
				if (this.startDeptID == ContactsParams.DEFLAUT_START_DEPT_ID && mode == CONTACT_NORMAL_MODE) {
					// 取所有默认选项
					optionList = ContactsDataHelper.getInstance().getOptions(context);
				} else { // 否则只添加公司选项
					// Reached, for example, with CONTACT_MULTI_COHICE_MODE and the default start
					// id -1, or with normal mode and any start id other than -1. The list then
					// holds at most the company option.
					ContactOption temp = ContactsDataHelper.getInstance().getCompanyOption(context);
					// When the helper returns no company option, the list stays empty rather than
					// null.
					if (temp != null) {
						optionList.add(temp);
					}
				}
			}
			// 头部没有进行头部标题设置
			if (this.headTitle == null) {
				// The title depends only on mode: the department header string for normal mode and
				// the choice string for every other mode.
				if (mode == CONTACT_NORMAL_MODE) {
					headTitle = context.getString(R.string.mx_contact_dept_header);
				} else {
					headTitle = context.getString(R.string.mx_contact_choice);
				}
			}
		}
	}

	/**
	 * 获得显示样式
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * @return the needSearch
	 */
	public boolean isNeedSearch() {
		return needSearch;
	}

	/**
	 * @return the startDeptID
	 */
	public int getStartDeptID() {
		return startDeptID;
	}

	/**
	 * @return the customDept
	 */
	public boolean isCustomDept() {
		return customDept;
	}

	public boolean isCustomPersonalContactEnable() {
		return customPersonalContactEnable;
	}

	public boolean isAllDept() {
		return isAllDept;
	}

	public int getPersonInfo() {
		return personInfo;
	}

	/**
	 * @return the deptSelectAble
	 */
	public boolean isDeptSelectAble() {
		return deptSelectAble;
	}

	/**
	 * Returns the list given to the Builder, or null if none was set.
	 */
	public List<String> getSelectedPersons() {
		return selectedPersons;
	}

	/**
	 * @return the judgeImPermission
	 */
	public boolean isJudgeImPermission() {
		return judgeImPermission;
	}

	/**
	 * @return the judgeMailPermission
	 */
	public boolean isJudgeMailPermission() {
		return judgeMailPermission;
	}

	/**
	 * @return the headTitle
	 */
	public String getHeadTitle() {
		return headTitle;
	}

	public String getCustomDeptIDs() {
		return customDeptIDs;
	}

	public List<ContactOption> getOptionList() {
		return optionList;
	}

	public String getCallbackIndex() {
		return callbackIndex;
	}

	/**
	 * Returns the primitive field boxed, so the result is never null.
	 */
	public Boolean getStateHiddenPhone() {
		return hiddenPhone;
	}

	public boolean isAllowSelectSelf() {
		return allowSelectSelf;
	}

	public boolean isAllowSelectNoPerson() {
		return allowSelectNoPerson;
	}

	public int getAtMost() {
		return atMost;
	}

	public String getOutCustomParam() {
		return outCustomParam;
	}

	public boolean isSelectDeptContainChild() {
		return selectDeptContainChild;
	}

	public boolean isOnlySelectDeptments() {
		return onlySelectDeptments;
	}
}
