/*
 * Builds the normal-mode contact list on top of BaseContactView: it hides the selection area,
 * routes item taps by contact type, and offers long-press dialogs that remove a person from
 * frequent contacts or add a department. It also runs an A–Z side index that jumps the list.
 * refreshCurrentData decides whether the index bar shows. showIndexBar waits until the bar has a
 * measured height, then buildIndexView fills it with one letter per entry of indexData. The touch
 * listener relies on that same per-letter height, indexHeight, to turn a finger position into a
 * letter.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.ContactPublicGridActivity;
import com.welbefen.kit.internal.contact.GroupContactActivity;
import com.welbefen.kit.internal.contact.VipContactActivity;
import com.welbefen.kit.internal.contact.service.ContactsDataHelper;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.List;

/**
 * 联系人页面
 * 
 */
public class NormalContactView extends BaseContactView {

	public static final int INDEXBARTEXTSIZETIMES = 7;

	// <--indexBar---
	private String[] indexData = new String[] { "#", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };
	// indexBar高度
	private int indexHeight = 0;
	// ---indexBar-->

	public NormalContactView(Context context) {
		super(context);
	}

	public NormalContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NormalContactView(Context context, EditText searchWidgetEdit) {
		super(context, searchWidgetEdit);
	}

	/**
	 * 初始化View
	 */
	public void initView() {
		super.initView();
		selectedParent.setVisibility(this.GONE);
		// addListener dereferences contactLitView and indexBar, so it must run after the base
		// setup above.
		addListener();
	}

	@Override
	protected void requestMainData(int departmentId) {
		super.requestMainData(departmentId);
	}

	protected void refreshCurrentData(boolean scrollToFirst) {
		super.refreshCurrentData(scrollToFirst);
		// The index bar appears only in normal mode, at the level whose department ID is -1, and
		// when search is off. Any other combination hides it.
		if (params.getMode() == ContactsParams.CONTACT_NORMAL_MODE
				&& contactStack.peek().getDepartID() == -1
				&& !params.isNeedSearch()) {
			indexBar.setVisibility(this.VISIBLE);
			// Recomputes the letter height and rebuilds the letters each time the data is
			// refreshed.
			showIndexBar();
		} else {
			indexBar.setVisibility(this.GONE);
		}
	}

	private void addListener() {
		contactLitView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						try {
							// The tapped entry is read from the list at the top of contactStack,
							// so taps always refer to the level currently shown.
							List<IContact> list = contactStack.peek()
									.getList();
							IContact contact = list.get(position);
							Intent intent = null;
							ContactManager.CustomOptionClickListener clickListener = null;
							switch (contact.getContactType()) {
							case PEOPLE:
								ContactPeople people = (ContactPeople) list
										.get(position);
								WBSysUtils.viewPersonInfo(mContext,
										people.getPerson_id());
								InputMethodManager imm = (InputMethodManager) mContext
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								// Closes the soft keyboard once the person's info page has been
								// opened.
								imm.hideSoftInputFromWindow(
										NormalContactView.this
												.getWindowToken(), 0);
								break;
							case DEPARTMENT:
								ContactDepartment contactDepartment = (ContactDepartment) list
										.get(position);
								int departId = contactDepartment
										.getDept_id();
								prepareNewData(departId,
										contactDepartment.getFull_name());
								// The department title is set only for real departments. IDs -1
								// and 0 leave the title unchanged.
								if (departId != -1 && departId != 0) {
									deptTitle.setVisibility(VISIBLE);
									deptTitle.setText(contactDepartment
											.getFull_name());
								}
								break;
							case OPTION_MULTICHAT:
								intent = new Intent(mContext,
										GroupContactActivity.class);
								mContext.startActivity(intent);
								break;
							case OPTION_SERVICE:
								intent = new Intent(mContext,
										ContactPublicGridActivity.class);
								mContext.startActivity(intent);
								break;
							case OPTION_VIP:
								intent = new Intent(mContext,
										VipContactActivity.class);
								mContext.startActivity(intent);
								break;
							case OPTION_COMPANY:
								String customData = ResourceUtil
										.getConfString(mContext,
												"mx_contact_activity_custom");
								// If the configured custom activity is not started, it falls back
								// to loading department 0.
								if (!isStartCustomActivity(mContext,
										customData))
									prepareNewData(0);

								break;
							case OPTION_CUSTOM:
								// This branch indexes the list by the row id, where the other
								// branches use the position.
								ContactOption contactOption = (ContactOption) list
										.get((int) id);

								clickListener = contactManager
										.getCustomOptionClickListener();

								// With no custom listener registered, tapping a custom option does
								// nothing.
								if (clickListener != null) {
									clickListener.onClick(mContext,
											contactOption.getCustomKey());
								}

								break;
							}
						} catch (Exception e) {
							// Any failure, such as a bad index or an unexpected subtype in a cast,
							// is printed and the tap is ignored.
							e.printStackTrace();
						}
					}
				});

		contactLitView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, final long id) {
						// Both values come from the current top of the stack, and the dialog
						// callbacks below capture them.
						final List<IContact> list = contactStack.peek()
								.getList();
						final int departId = contactStack.peek()
								.getDepartID();
						MXDialog.Builder alertBuilder = new MXDialog.Builder(
								mContext);
						switch (list.get((int) id).getContactType()) {
						case PEOPLE:

							// When deleting is disabled, the break falls through to return false,
							// so the long press is not consumed.
							if (MXUIEngine
									.getInstance()
									.getContactManager()
									.isDisableUserContactDeleteActionEnabled()) {
								break;
							}
							// Deletion is offered only on the department -1 level. On any other
							// level a person long press is not consumed.
							if (departId == -1) {
								// 从常用联系人中删除
								final ContactPeople people = (ContactPeople) list
										.get((int) id);
								alertBuilder
										.setMessage(R.string.mx_ask_delete_person);
								alertBuilder
										.setPositiveButton(
												R.string.mx_ok,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// The local row is removed and the list reloaded
														// only after the server call succeeds. The dialog
														// closes at once without waiting for it.
														ContactsDataHelper
																.getInstance()
																.syncPersonalContactToServer(
																		false,
																		people.getPerson_id(),
																		new WBViewCallBack(
																				mContext) {
																			@Override
																			public void success(
																					Object obj) {
																				super.success(obj);
																				ContactsDataHelper
																						.getInstance()
																						.deletePersonFromDB(
																								mContext,
																								currentUserID,
																								people.getPerson_id());
																				prepareCurrentData();
																			}
																		});
														dialog.dismiss();
													}
												});
								alertBuilder
										.setNegativeButton(
												R.string.mx_cancel,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
								alertBuilder.create().show();
								return true;
							}
							break;
						case DEPARTMENT:

							// When adding is disabled, a department long press falls through to
							// return false.
							if (MXUIEngine
									.getInstance()
									.getContactManager()
									.isDisableUserContactAddActionEnabled()) {
								break;
							}
							// 添加进常用联系人
							final ContactDepartment department = (ContactDepartment) list
									.get((int) id);
							alertBuilder
									.setTitle(R.string.mx_ask_add_department_title);
							alertBuilder
									.setMessage(R.string.mx_ask_add_department_message);
							alertBuilder
									.setPositiveButton(
											R.string.mx_ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// On success the only effect is a toast; the shown
													// list is not reloaded.
													ContactsDataHelper
															.getInstance()
															.syncPersonalContactToServer(
																	currentUserID,
																	department
																			.getDept_id(),
																	new WBViewCallBack(
																			mContext) {
																		@Override
																		public void success(
																				Object obj) {
																			WBSysUtils
																					.toast(mContext,
																							mContext.getString(R.string.mx_toast_add_success),
																							Toast.LENGTH_SHORT);
																		}
																	});
													dialog.dismiss();
												}
											});
							alertBuilder
									.setNegativeButton(
											R.string.mx_cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
							alertBuilder.create().show();
							// Returning true consumes the long press, so a normal item click does
							// not also fire.
							return true;
						}
						return false;
					}
				});
		indexBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String SIDE_INDEX_FIRST_STRING = "";
				// Maps the touch Y to a letter row. For example, with indexHeight 20, y = 45 gives
				// 2, which is "B". The cast truncates toward zero, so a Y slightly above the bar
				// still gives 0.
				int index = (int) (event.getY() / indexHeight);
				// Touches outside the bar's rows skip the jump and the overlay but still reach the
				// action handling below.
				if (index > -1 && index < indexData.length) {// 防止越界
					SIDE_INDEX_FIRST_STRING = indexData[index];
					if (indexSelector
							.containsKey(SIDE_INDEX_FIRST_STRING)) {
						// indexSelector maps a letter to a position in the data. Header views are
						// added because setSelectionFromTop counts them too.
						int listIndex = indexSelector
								.get(SIDE_INDEX_FIRST_STRING);
						if (contactLitView.getHeaderViewsCount() > 0) {
							contactLitView.setSelectionFromTop(listIndex
									+ contactLitView.getHeaderViewsCount(),
									0);
						} else {
							contactLitView.setSelectionFromTop(listIndex, 0);
						}
					} else {
						// "#" with no entry in indexSelector still scrolls to the top. Other
						// missing letters leave the list where it is.
						if (SIDE_INDEX_FIRST_STRING.equals("#"))
							contactLitView.setSelectionFromTop(0, 0);
					}

					indexContainer.setVisibility(VISIBLE);
					// The overlay shows the letter under the finger for every in-range event,
					// including moves.
					show_head_toast_text.setText(indexData[index]);
				}

				switch (event.getAction()) {
				// On down the sidebar background is highlighted. On up the background is cleared
				// and the overlay hidden, while move events keep both.
				case MotionEvent.ACTION_DOWN:
					indexBar.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.mx_contact_sidebar));
					break;
				case MotionEvent.ACTION_UP:
					indexBar.setBackgroundResource(0);
					indexContainer.setVisibility(GONE);
					break;
				default:
					break;
				}
				// Consuming every event keeps the move and up events for this gesture coming to
				// the listener.
				return true;
			}
		});

	}

	/**
	 * 显示indexBar
	 */
	public void showIndexBar() {
		// INVISIBLE, unlike GONE, keeps the bar's space in the layout, so its height can be
		// measured.
		indexBar.setVisibility(INVISIBLE);
		// Divides the bar height evenly among the 27 letters. For example, 540 px gives 20 px per
		// letter, and integer division drops any remainder.
		indexHeight = indexBar.getHeight() / indexData.length;
		if (indexHeight > 0) {
			indexBar.setVisibility(VISIBLE);
			buildIndexView();
		} else {
			// Before layout the height is 0, so this method re-runs itself every second until a
			// positive letter height is found.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					showIndexBar();
				}
			}, 1000);
		}
	}

	private void buildIndexView() {
		if (indexData == null) {
			return;
		}
		// Clearing first keeps repeated calls, one per data refresh, from stacking duplicate
		// letters.
		indexBar.removeAllViews();
		// Every letter row gets the same height, indexHeight, so together the rows fill the bar
		// from top to bottom, matching the touch mapping.
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, indexHeight);
		for (int i = 0; i < indexData.length; i++) {
			TextView toolbar = new TextView(mContext);
			toolbar.setLayoutParams(textViewParams);
			toolbar.setPadding(0, 0, 0, 0);
			toolbar.setTextColor(getResources()
					.getColor(R.color.mx_contact_index));
			// The text size is three quarters of the row height in pixels. For example, 20 px rows
			// give 15 px text.
			toolbar.setTextSize(TypedValue.COMPLEX_UNIT_PX, indexHeight * 3 / 4);
			toolbar.setText(indexData[i]);
			indexBar.addView(toolbar);
		}
	}
}
