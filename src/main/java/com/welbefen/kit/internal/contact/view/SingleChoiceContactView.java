/*
 * Presents a contact list in which tapping a person returns that person as the result at once,
 * while departments can be browsed into or, in department-only mode, gathered as removable chips
 * and confirmed with the OK button. Chips live in selectedAvatarLayout and are tracked twice under
 * the same string key: views in selectedViewsMap and contacts in the selection map taken from
 * ContactsDataHelper's singleton. The list adapter reports add and remove through
 * selectedListener, which updates the chips and then refreshes the list. Every result is packed
 * into a ContactsResult and handed to stateChangeListener.selectConfirm.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.cache.cipher.MXCacheEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.service.ContactsDataHelper;
import com.welbefen.kit.ui.contacts.MXContactsActivity;
import com.welbefen.kit.utils.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SingleChoiceContactView extends BaseContactView {
	private OnSelectedItemListener selectedListener;

	/**
	 * Chip views keyed exactly like selectedContactsMap, so removing a contact can find and detach
	 * its chip.
	 */
	private Map<String, View> selectedViewsMap = new HashMap<String, View>();
	/**
	 * Set in every constructor from ContactsDataHelper's singleton; the OK count, the chips'
	 * visibility and the department-mode result are all read from it.
	 */
	private Map<String, IContact> selectedContactsMap;

	public SingleChoiceContactView(Context context) {
		super(context);
		selectedContactsMap = ContactsDataHelper.getInstance().getSelectedContactsMap();
	}

	public SingleChoiceContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectedContactsMap = ContactsDataHelper.getInstance().getSelectedContactsMap();
	}

	public SingleChoiceContactView(Context context, EditText searchView) {
		super(context, searchView);
		selectedContactsMap = ContactsDataHelper.getInstance().getSelectedContactsMap();
	}

	@Override
	public void initView() {
		super.initView();
		selectedParent.setVisibility(View.GONE);
		refreshContactSelectedButton();
		addListener();
	}

	@Override
	protected void refreshCurrentData(boolean isFromList) {
		super.refreshCurrentData(isFromList);
		if(adapter!=null){
			adapter.setSingleListener(selectedListener);
		}
	}
	/**
	 * Button text shows the selection count; with zero selected it is enabled only when params
	 * allow confirming an empty selection, otherwise it is always enabled.
	 */
	private void refreshContactSelectedButton() {
		int size = selectedContactsMap.size();
		selectedConfirm.setText(String.format(mContext.getString(R.string.mx_common_ok_number), selectedContactsMap.size()));
		if (size == 0) {
			if (params.isAllowSelectNoPerson())
				selectedConfirm.setEnabled(true);
			else
				selectedConfirm.setEnabled(false);
		} else {
			selectedConfirm.setEnabled(true);
		}
	}

	private void addListener() {
		contactLitView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row is looked up in the list on top of contactStack, which is the
				// level currently shown.
				List<IContact> data = contactStack.peek().getList();
				switch (data.get(position).getContactType()) {
					case PEOPLE:
						// The self check and both permission checks silently return, so the tap
						// does nothing.
						ContactPeople people = (ContactPeople) data.get(position);
						// 第一步先判断是否可以选择自己
						if (params.isAllowSelectSelf() == false) {
							if (people.getPerson_id() == currentUserID) {
								return;
							}

						}

						// 判断希望选择的人是否有IM的权限
						if (params.isJudgeImPermission()) {
							// Bit 0x2 marks IM permission and bit 0x4 mail: permission 6 passes
							// both checks, while 4 fails the IM one.
							if ((people.getPermission() & 0x00000002) != 2) {
								// 没有Im权限
								return;
							}

						}
						// 判断希望选择的人是否有mail的权限
						if (params.isJudgeMailPermission()) {
							if ((people.getPermission() & 0x00000004) != 4) {
								// 没有Mail权限
								return;
							}

						}
						// Single choice ends on the first valid person: the result is sent
						// immediately and no chip is added.
						sendSingleResult(people);
						break;
				case DEPARTMENT:

					ContactDepartment department = (ContactDepartment) data.get(position);
					// In department-only mode, a department that already has a chip (key
					// "department" plus its id) cannot be opened.
					if (params.isOnlySelectDeptments()) {
						//单选部门时候判断不允许进入
						if(selectedContactsMap.keySet().contains("department"+String.valueOf(department.getDept_id()))){
							WBSysUtils.showSystemOnlyOkDialog(mContext, mContext.getString(R.string.mx_contact_select_not_allow_into_dept_title), mContext.getString(R.string.mx_contact_select_not_allow_into_dept_tip), null,false);
							return;
						}
					}
					int deptID = department.getDept_id();
					// 设置数据
					prepareNewData(deptID, department.getFull_name());
					// Ids -1 and 0 leave the title bar unchanged; any other id shows the
					// department's full name.
					if (deptID != -1 && deptID != 0) {
						deptTitle.setVisibility(View.VISIBLE);
						deptTitle.setText(department.getFull_name());
					}
					break;
				case OPTION_COMPANY:// 自定义的选项
					// 通过资源文件动态加载
					String packagePath = ResourceUtil.getConfString(mContext, "mx_contact_activity_custom");
					// If no custom activity is started for the custom department request code, fall
					// back to loading department 0.
					boolean isSingleCustomActivity = isSingleStartCustomActivityForResult(mContext, packagePath, MXContactsActivity.CUSTOM_DEPT_ACTIVITY_REQUEST_CODE);
					if (isSingleCustomActivity == false) {
						prepareNewData(0);
					}
					break;
				}
			}
		});
		// Called by the adapter through refreshCurrentData; both paths update the chips first and
		// then reload the list so the rows reflect the new selection.
		selectedListener = new OnSelectedItemListener(){
			@Override
			public void addItem(IContact itionContact) {
				handleSelectedView(true, itionContact);
				refreshCurrentData(false);
			}
			@Override
			public void reduceItem(IContact itionContact) {
				handleSelectedView(false, itionContact);
				refreshCurrentData(false);
			}
		};
		//当为选择部门的模式时候，确定按钮返回选中结果
		if(params.isOnlySelectDeptments()){
			selectedConfirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sendSingleDeptResult(selectedContactsMap);
				}
			});
		}
	}

	/**
	 * 处理到选中列表里
	 * 
	 * @param isSelected
	 * @param iContact
	 */
	private void handleSelectedView(boolean isSelected, final IContact iContact) {
		// The strip is made visible before any checks, including when the add turns out to be a
		// duplicate.
		selectedParent.setVisibility(View.VISIBLE);
		if (isSelected) {
			LinearLayout childLayout = (LinearLayout) View.inflate(mContext, R.layout.mx_contact_list_selected_item, null);
			ImageView avatarView = (ImageView) childLayout.findViewById(R.id.seleced_avatar);
			TextView nameView = (TextView) childLayout.findViewById(R.id.seleced_name);

			if (iContact instanceof ContactPeople) {
				// 加载头像
				ImageLoader.getInstance().displayImage(((ContactPeople) iContact).getAvatar_url(), avatarView, MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
				// 显示名字;
				nameView.setText(((ContactPeople) iContact).getPerson_name());
				// With getAtMost() equal to 0 a person is keyed by id alone ("user15"); otherwise
				// by id and department ("user15-3" for person 15 in department 3), so the same
				// person can be chosen once per department.
				if (params.getAtMost() == 0) {
					if (selectedViewsMap.keySet().contains("user" + String.valueOf(((ContactPeople) iContact).getPerson_id()))){
						//如果已经选择了则不在添加了
						return;
					}else{
						// Inserting at getChildCount() - 1 places each chip before the layout's
						// last child, keeping that child at the end.
						selectedAvatarLayout.addView(childLayout, selectedAvatarLayout.getChildCount() - 1);
						selectedContactsMap.put("user" + String.valueOf(((ContactPeople) iContact).getPerson_id()), iContact);
						selectedViewsMap.put("user" + String.valueOf(((ContactPeople) iContact).getPerson_id()), childLayout);
					}
				} else {
					if (selectedViewsMap.keySet().contains("user" + String.valueOf(((ContactPeople) iContact).getPerson_id())+"-"+((ContactPeople) iContact).getDept_id()))
						return;
					selectedAvatarLayout.addView(childLayout, selectedAvatarLayout.getChildCount() - 1);
					selectedContactsMap.put("user" + String.valueOf(((ContactPeople) iContact).getPerson_id()+"-"+((ContactPeople) iContact).getDept_id()), iContact);
					selectedViewsMap.put("user" + String.valueOf(((ContactPeople) iContact).getPerson_id()+"-"+((ContactPeople) iContact).getDept_id()), childLayout);
				}
			} else if (iContact instanceof ContactDepartment) {
				// 加载头像
				String imageUri = "drawable://" + String.valueOf(R.drawable.mx_icon_department);
				ImageLoader.getInstance().displayImage(imageUri, avatarView, MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
				// 显示名字;
				nameView.setText(((ContactDepartment) iContact).getShort_name());
				// A duplicate key returns early, dropping the inflated view and skipping the
				// scroll and the button refresh.
				if (selectedViewsMap.keySet().contains("department" + String.valueOf(((ContactDepartment) iContact).getDept_id())))
					return;
				selectedAvatarLayout.addView(childLayout, selectedAvatarLayout.getChildCount() - 1);
				selectedContactsMap.put("department" + String.valueOf(((ContactDepartment) iContact).getDept_id()), iContact);
				selectedViewsMap.put("department" + String.valueOf(((ContactDepartment) iContact).getDept_id()), childLayout);
			}
			// Tapping a chip deselects it through the same path as reduceItem.
			childLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleSelectedView(false, iContact);
					refreshCurrentData(false);
				}
			});
			// Only reached when a new chip was added.
			scrollToEnd();
		} else {
			if (iContact instanceof ContactPeople) {
				// Removal must build the key the same way the add branch did, or the entry and its
				// chip are not found.
				if (params.getAtMost() == 0) {
					selectedContactsMap.remove("user" + String.valueOf(((ContactPeople) iContact).getPerson_id()));
					View reduceView = selectedViewsMap.get("user" + String.valueOf(((ContactPeople) iContact).getPerson_id()));
					// The contact entry is removed even when no chip exists for it; the view is
					// only detached if one was recorded.
					if (reduceView != null) {
						selectedAvatarLayout.removeView(reduceView);
						selectedViewsMap.remove("user" + String.valueOf(((ContactPeople) iContact).getPerson_id()));
					}
				} else {
					selectedContactsMap.remove("user" + String.valueOf(((ContactPeople) iContact).getPerson_id()+"-"+((ContactPeople) iContact).getDept_id()));
					View reduceView = selectedViewsMap.get("user" + String.valueOf(((ContactPeople) iContact).getPerson_id()+"-"+((ContactPeople) iContact).getDept_id()));
					if (reduceView != null) {
						selectedAvatarLayout.removeView(reduceView);
						selectedViewsMap.remove("user" + String.valueOf(((ContactPeople) iContact).getPerson_id()+"-"+((ContactPeople) iContact).getDept_id()));
					}
				}
			} else if (iContact instanceof ContactDepartment) {
				selectedContactsMap.remove("department" + String.valueOf(((ContactDepartment) iContact).getDept_id()));
				View reduceView = selectedViewsMap.get("department" + String.valueOf(((ContactDepartment) iContact).getDept_id()));
				if (reduceView != null) {
					selectedAvatarLayout.removeView(reduceView);
					selectedViewsMap.remove("department" + String.valueOf(((ContactDepartment) iContact).getDept_id()));
				}
			}

			// The strip hides again once the last selection is removed.
			if (selectedContactsMap.isEmpty()) {
				selectedParent.setVisibility(View.GONE);
			}
		}
		refreshContactSelectedButton();
	}

	private void scrollToEnd() {
		// 延迟滚动，等待布局测量完成
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					// Offset is content width minus visible width, clamped at 0, plus 25 extra
					// pixels when positive: 800 content in a 600 viewport scrolls to 225.
					int x = selectedAvatarLayout.getMeasuredWidth() - addresSelectdScroll.getWidth();
					if (x < 0) {
						x = 0;
					} else if (x > 0) {
						// 额外移动一段距离，确保最后一项完整显示
						x += 25;
					}
					addresSelectdScroll.smoothScrollTo(x, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 10);
	}

	/**
	 * 选择其中一个人或部门
	 * 
	 * @param itionConact
	 */
	private void sendSingleResult(IContact itionConact) {
		List<WBPersonPO> persons = new ArrayList<WBPersonPO>();
		List<ContactDepartment> departments = new ArrayList<ContactDepartment>();

		// The user id list always begins with the current user: with currentUserID 7 and person 15
		// selected it reads "7,15".
		StringBuffer idBuilder = new StringBuffer(String.valueOf(currentUserID));
		StringBuffer deptidSB = new StringBuffer();

		if (itionConact instanceof ContactPeople) {
			WBPersonPO selectedItemPO = new WBPersonPO();
			cloneContactToWBPerson((ContactPeople) itionConact, selectedItemPO);

			persons.add(selectedItemPO);
			idBuilder.append(",");
			idBuilder.append(selectedItemPO.getId());

			// The chosen person is also saved to MXCacheEngine before the result is sent.
			MXCacheEngine.getInstance(mContext).saveCachePerson((ContactPeople) itionConact);
		} else if (itionConact instanceof ContactDepartment) {
			ContactDepartment department = (ContactDepartment) itionConact;
			departments.add(department);
			// Department ids each carry a trailing comma, so department 3 yields "3,".
			deptidSB.append(department.getDept_id());
			deptidSB.append(",");
		}
		ContactsResult result = new ContactsResult();
		result.setDepartmentResult(departments);
		result.setPersonResult(persons);
		result.setDeptidSB(deptidSB);
		result.setUseridSB(idBuilder);
		stateChangeListener.selectConfirm(result);
	}
	/**
	 * 单选部门 确定
	 * 
	 * @param map
	 */
	private void sendSingleDeptResult(Map<String, IContact> map) {
		List<WBPersonPO> persons = new ArrayList<WBPersonPO>();
		List<ContactDepartment> departments = new ArrayList<ContactDepartment>();

		// Starts with currentUserID even when the map holds no people, so an empty selection still
		// yields that id and an empty department string.
		StringBuffer idBuilder = new StringBuffer(String.valueOf(currentUserID));
		StringBuffer deptidSB = new StringBuffer();

		
		Iterator<Map.Entry<String, IContact>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, IContact> entry = iter.next();
			IContact itionConact = entry.getValue();
			if (itionConact.getContactType() == IContact.ContactType.PEOPLE) {
				ContactPeople people = (ContactPeople)itionConact;
				WBPersonPO selectedItemPO = new WBPersonPO();
				cloneContactToWBPerson(people, selectedItemPO);
				persons.add(selectedItemPO);
				idBuilder.append(",");
				idBuilder.append(selectedItemPO.getId());
				MXCacheEngine.getInstance(mContext).saveCachePerson(people);
			} else if (itionConact.getContactType() == IContact.ContactType.DEPARTMENT) {
				ContactDepartment department = (ContactDepartment) itionConact;
				departments.add(department);
				deptidSB.append(department.getDept_id());
				deptidSB.append(",");
			} 
		}
		ContactsResult result = new ContactsResult();
		result.setDepartmentResult(departments);
		result.setPersonResult(persons);
		result.setDeptidSB(deptidSB);
		result.setUseridSB(idBuilder);
		stateChangeListener.selectConfirm(result);
	}
	/**
	 * Callback given to the adapter so a row's selection change can add or remove the matching
	 * chip in this view.
	 */
	public interface OnSelectedItemListener{
		public void addItem(IContact itionConact);
		public void reduceItem(IContact itionConact);
	}
}
