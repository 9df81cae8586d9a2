/*
 * Renders the task attachment of a circle message inside the message detail layout and lets the
 * user tick its check items. injectPlugin inflates the task layout, caches its views and adds it
 * to the given layout. initPlugin must run afterwards, because it fills those cached views from
 * the message's task: the title, the due-date status, the progress bar, one cell per check item
 * and a collapsible list of completed items. Ticking a cell goes through a confirmation dialog,
 * unticking does not, and both end in completeTask. completeTask sends the change through
 * WBMessageService and, on success, updates the item and reports the message to the
 * MessageChangeListener.
 */
package com.welbefen.kit.internal.circle.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.UpdateMessageTaskActivity;
import com.welbefen.kit.internal.circle.adapter.MessageChangeListener;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskItemPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBMessageService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.MXDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * 插件
 */
public class PluginTask extends Plugin {

	private Context mContext;
	private MessageChangeListener changeListener;
	private WBMessageService service;
	private View sub;

	private RelativeLayout task_status_director_progress;
	private TextView task_name;
	private ProgressBar task_progress_bar;
	private TextView task_progress_value1;
	private LinearLayout uncompleted_cells;
	private LinearLayout completed_cells;
	/**
	 * Completed cells built in initPlugin. They stay detached and are only added to
	 * completed_cells when the user expands the completed section.
	 */
	private ArrayList<View> completedCells;
	/**
	 * Whether the completed section is currently expanded. It is reset to false on every
	 * initPlugin, because the section is rebuilt showing only its header.
	 */
	private boolean completedItemsExpand;
	private TextView task_expiration_date;
	private TextView task_status_will_expire;
	private TextView task_status_expired;
	private LinearLayout task_status;
	private TextView task_progress;
	private TextView circle_btn_modify;

	private Resources resources;

	/**
	 * Message bound by the last initPlugin call; completeTask hands it to the change listener
	 * after a successful update.
	 */
	private MessagePO message;
	private WBTaskAttachmentPO taskAttachment;

	/**
	 * The fullscreen flag is not stored; only the context, the listener and a new WBMessageService
	 * are kept.
	 */
	public PluginTask(Context context, boolean fullscreen,
			MessageChangeListener changeListener) {
		mContext = context;
		this.changeListener = changeListener;
		this.service = new WBMessageService();
	}

	@Override
	public void injectPlugin(View view, RelativeLayout messageDetailLayout) {
		// Inflated without a parent and added to messageDetailLayout at the end; every view field
		// set here must exist before initPlugin uses it.
		sub = LayoutInflater.from(mContext).inflate(
				R.layout.mx_message_type_task_item, null);
		task_status_director_progress = (RelativeLayout) sub
				.findViewById(R.id.task_status_director_progress);
		task_name = (TextView) sub.findViewById(R.id.task_name);
		task_progress_bar = (ProgressBar) sub
				.findViewById(R.id.task_progress_bar);
		task_progress_value1 = (TextView) sub
				.findViewById(R.id.task_progress_value1);
		uncompleted_cells = (LinearLayout) sub
				.findViewById(R.id.uncompleted_cells);
		completed_cells = (LinearLayout) sub.findViewById(R.id.completed_cells);
		task_expiration_date = (TextView) sub
				.findViewById(R.id.task_expiration_date);
		task_status_will_expire = (TextView) sub
				.findViewById(R.id.task_status_will_expire);
		task_status_expired = (TextView) sub.findViewById(R.id.task_status_expired);
		task_status = (LinearLayout) sub.findViewById(R.id.task_status);
		task_progress = (TextView) sub.findViewById(R.id.task_progress);
		// The modify button is looked up in the outer message view, not in the inflated task
		// layout.
		circle_btn_modify = (TextView) view.findViewById(R.id.circle_btn_modify);
		resources = mContext.getResources();
		messageDetailLayout.addView(sub);
	}

	@Override
	public void initPlugin(final MessagePO message, boolean fullscreen) {
		this.message = message;
		completedItemsExpand = false;
		// Without a task attachment or its check items, initPlugin returns early and leaves the
		// views as an earlier bind set them.
		taskAttachment = message.getMessageItemPO().getTaskVO();
		if (null == taskAttachment) {
			return;
		}

		ArrayList<WBTaskItemPO> check_items = taskAttachment.getCheck_items();
		if (null == check_items)
			return;

		String due_date = taskAttachment.getDue_date();

		// Hidden by default. It only becomes VISIBLE, or INVISIBLE so that it keeps its space,
		// when the task can be modified and the message's group is found in the cached groups.
		circle_btn_modify.setVisibility(View.GONE);
		circle_btn_modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext,
						UpdateMessageTaskActivity.class);
				intent.putExtra("message_key", message);
				((Activity) mContext).startActivityForResult(intent, Constant.MESSAGE_IF_UPDATE);
			}
		});

		if (taskAttachment.isCan_modify() && null != message.getGroupPO()) {
			Map<String, GroupPO> groupPOMap = MXCacheManager.getInstance()
					.cachedGroups();
			GroupPO groupPO = groupPOMap.get(String.valueOf(message
					.getGroupPO().getId()));
			if (null != groupPO) {
				// In a group with limited posting, only a user whose current identity id, as a
				// string, is in can_post_user_ids sees the button. For example, id 42 shows it
				// only if the list holds "42"; other users get INVISIBLE.
				if (groupPO.isLimit_post_reply()) {
					String currentUserId = Integer.toString(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
					if (groupPO.getCan_post_user_ids().contains(currentUserId)) {
						circle_btn_modify.setVisibility(View.VISIBLE);
					} else {
						circle_btn_modify.setVisibility(View.INVISIBLE);
					}
				} else {
					circle_btn_modify.setVisibility(View.VISIBLE);
				}
			}
		}

		ScheduleStatus taskStatus = null;
		// A finished task counts as COMPLETED whatever its status string says, so it never shows
		// the overdue or will-expire labels.
		if (taskAttachment.isFinished()) {
			taskStatus = ScheduleStatus.COMPLETED;
		} else {
			taskStatus = WBSysUtils.getWBTaskStatus(taskAttachment.getStatus());
		}


		// No due date hides the whole status row, including the expired and will-expire labels.
		if ((due_date == null) || ("".equals(due_date))) {
			task_status.setVisibility(View.GONE);
		} else {
			task_status.setVisibility(View.VISIBLE);

			/* set date for task title */
			if (taskStatus != null
					&& taskStatus == ScheduleStatus.OVERDUE) {
				/* Display status when the task is elapsed */
				task_status_expired.setVisibility(View.VISIBLE);
			} else {
				task_status_expired.setVisibility(View.GONE);
			}

			if (taskStatus != null
					&& taskStatus == ScheduleStatus.ENDING) {
				task_status_will_expire.setVisibility(View.VISIBLE);
			} else {
				task_status_will_expire.setVisibility(View.GONE);
			}

			// The due date is converted from ISO 8601 to the month/day pattern from resources and
			// appended to the expire-time label.
			String dateSrt = SystemDateUtils.iso8601ToCustomerDate(due_date,
					mContext.getString(R.string.mx_date_format_m_d));
			task_expiration_date.setText(mContext.getResources().getString(
					R.string.mx_work_circle_task_expire_time)
					+ dateSrt);
		}

		// The title is wrapped in # marks, so a title Plan shows as #Plan#.
		task_name.setText("#" + taskAttachment.getTitle() + "#");

		// The completed count is read from the attachment itself, while the total is the number of
		// check items.
		int completedCount = taskAttachment.getCompletedCount();
		int totalCount;
		if (taskAttachment.getCheck_items() == null) {
			totalCount = 0;
		} else {
			totalCount = taskAttachment.getCheck_items().size();
		}
		if (totalCount > 0) {
			// Percent is rounded to one decimal. For 1 of 3: 1*100/3.0 = 33.333, times 10 =
			// 333.33, rounded to 333, divided by 10.0 = 33.3. That shows "33.3%", progress 33 and
			// "1/3". For 0 of 5 the result is 0.0, so the bar falls to the minimum width below.
			double percent = Math
					.round((completedCount * 100 / (double) totalCount) * 10) / 10.0;
			String progressText = String.valueOf(completedCount) + "/"
					+ String.valueOf(totalCount);
			int progress = (int) percent;
			if (progress > 0) {
				task_progress_bar.setProgress(progress);
			} else {
				task_progress_bar.setProgress(3); /* Smallest width to display */
			}
			task_progress_value1.setText(String.valueOf(percent) + "%");
			task_progress.setText(mContext.getResources().getString(
					R.string.mx_work_circle_task_progress)
					+ progressText);
			task_status_director_progress.setVisibility(View.VISIBLE);
		} else {
			task_progress_bar.setProgress(3);
			task_progress_value1.setText("0.0%");
			task_progress.setText(mContext.getResources().getString(
					R.string.mx_work_circle_task_progress)
					+ "0/0");
			task_status_director_progress.setVisibility(View.GONE);
		}

		// Both cell containers are rebuilt on each bind, and the completed-cell list is replaced,
		// so cells from an earlier bind are dropped.
		uncompleted_cells.removeAllViews();
		uncompleted_cells.setVisibility(View.GONE);
		completedCells = new ArrayList<View>();
		for (final WBTaskItemPO item : check_items) {
			View cell;
			final TextView directorTextView;
			final TextView dateTextView;
			final TextView orderTextView;
			final CheckBox checkBox;
			final TextView titleTextView;

			// Checked items use the completed-cell layout; unchecked ones use the normal cell
			// layout.
			if (item.isChecked()) {
				cell = LayoutInflater.from(mContext).inflate(
						R.layout.mx_message_type_task_cell_complete, null);
			} else {
				cell = LayoutInflater.from(mContext).inflate(
						R.layout.mx_message_type_task_cell, null);
				LinearLayout.LayoutParams cell_params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				cell_params.setMargins(0, mContext.getResources()
						.getDimensionPixelSize(
								R.dimen.mx_circle_item_task_reply_margin_top), 0, 0);
			}
			orderTextView = (TextView) cell.findViewById(R.id.cell_order);
			titleTextView = (TextView) cell.findViewById(R.id.cell_title);
			directorTextView = (TextView) cell.findViewById(R.id.cell_director);
			dateTextView = (TextView) cell.findViewById(R.id.cell_date);
			checkBox = (CheckBox) cell.findViewById(R.id.cell_check);

			// The order badge shows the item number with a leading #, for example #3.
			orderTextView.setText("#"+item.getNumber());
			titleTextView.setText(item.getContent());
			CachePerson assignee = MXPersonCacheHolder.getInstance().getCachePersonByID(mContext, item.getAssignee_id());
			// The assignee name is padded with spaces to separate it from the date. If the person
			// is not in the cache, the field stays empty.
			directorTextView.setText("");
			if(assignee != null){
				directorTextView.setText(assignee.getName() + "    ");
			}

			dateTextView.setText(SystemDateUtils.iso8601ToCustomerDate(item.getDue_date(),mContext.getString(R.string.mx_date_format_m_d)));
			if(assignee == null && "".equals(dateTextView.getText().toString())){
				directorTextView.setText("");
			}

			// The item status picks the order badge background: ENDING and OVERDUE each get their
			// own drawable, and ONGOING or any other status uses the normal one.
			ScheduleStatus taskItemStatus = WBSysUtils.getWBTaskStatus(item
					.getStatus());
			switch (taskItemStatus) {
				case ONGOING:
					orderTextView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_task_order_bg_normal));
					break;
				case ENDING:
					orderTextView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_task_order_bg_will_expire));
					break;
				case OVERDUE:
					orderTextView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_task_order_bg_expired));
					break;
				default:
					orderTextView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_task_order_bg_normal));
					break;
			}

			checkBox.setChecked(item.isChecked());
			// Checked items always end with the normal badge, overriding the status colour. They
			// are tagged with their item so the expand handler can read completed_at and
			// completer_id later. Unchecked cells are shown right away.
			if (item.isChecked()) {
				cell.setTag(item);
				orderTextView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.mx_task_order_bg_normal));
				completedCells.add(cell);
			} else {
				uncompleted_cells.addView(cell);
				uncompleted_cells.setVisibility(View.VISIBLE);
			}
			// A CheckBox toggles itself before this listener runs, so the code tests the stored
			// item state and then sets the box explicitly.
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unticking a completed item is sent at once, without confirmation.
					if (item.isChecked()) {
						checkBox.setChecked(false);
						completeTask(message.getMessageItemPO().getTaskVO()
								.getApi_url(), item, false);
					} else {
						// Ticking asks for confirmation first. OK ticks the box and sends the
						// completion, while Cancel or dismissing the dialog puts the box back to
						// unticked.
						MXDialog.Builder dialog = new MXDialog.Builder(mContext);
						dialog.setTitle(mContext.getResources().getString(
								R.string.mx_warning_dialog_title));
						dialog.setMessage(R.string.mx_work_circle_task_complete_alert);
						dialog.setPositiveButton(R.string.mx_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										checkBox.setChecked(true);
										completeTask(message.getMessageItemPO()
												.getTaskVO().getApi_url(), item,
												true);
										dialog.dismiss();
									}
								});
						dialog.setNegativeButton(R.string.mx_cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										checkBox.setChecked(false);
										dialog.dismiss();
									}
								});
						Dialog d = dialog.create();
						d.setCancelable(true);
						d.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								checkBox.setChecked(false);
							}
						});
						d.show();

					}

				}
			});
		}
		// Completed cells are not shown directly. A header with the completed count is added
		// instead, and tapping it switches between header only and header plus all completed
		// cells.
		if (completedCells.size() == 0) {
			completed_cells.setVisibility(View.GONE);
			completed_cells.removeAllViews();
		} else {
			completed_cells.setVisibility(View.VISIBLE);
			completed_cells.removeAllViews();
			final LinearLayout completed_count_container = (LinearLayout) (LayoutInflater
					.from(mContext).inflate(
							R.layout.mx_work_circle_task_complete_count, null));
			TextView completed = (TextView) completed_count_container
					.findViewById(R.id.completed_count);
			completed.setTextColor(resources
					.getColor(R.color.mx_circle_item_task_complete_label));
			// The header count uses completedCount from the attachment, formatted into the
			// mx_task_completed_count_str template.
			completed
					.setText(String.format(
							resources
									.getString(R.string.mx_task_completed_count_str),
							String.valueOf(completedCount)));
			completed_cells.addView(completed_count_container);
			completed_count_container
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!completedItemsExpand) {
								// Removing all views first detaches the cached cells from this
								// container, so they can be added again on the next expand without
								// still having a parent.
								completed_cells.removeAllViews();
								completed_cells
										.addView(completed_count_container);
								for (View cell : completedCells) {
									completed_cells.addView(cell);
									TextView completeTime = (TextView) cell
											.findViewById(R.id.cell_date);
									TextView completeDirector = (TextView) cell
											.findViewById(R.id.cell_director);
									WBTaskItemPO item = (WBTaskItemPO) cell
											.getTag();
									// Completion time and completer name are filled in only when
									// expanding, from the item tag. If the completer is not
									// cached, the director text keeps its earlier value.
									String completed_at = SystemDateUtils.iso8601ToCustomerDate(
											item.getCompleted_at(),
											resources.getString(R.string.mx_date_format_m_d));
									CachePerson director = MXPersonCacheHolder
											.getInstance().getCachePersonByID(
													mContext,
													item.getCompleter_id());
									if (director != null
											&& director.getName() != null) {
										completeDirector
												.setText(director.getName()
														+ resources
																.getString(R.string.mx_work_circle_task_complete_time_at));
									}
									completeTime
											.setText(completed_at
													+ resources
															.getString(R.string.mx_work_circle_task_complete_time_complete));
								}
							} else {
								completed_cells.removeAllViews();
								completed_cells
										.addView(completed_count_container);
							}
							completedItemsExpand = !completedItemsExpand;
						}
					});
		}
	}

	/**
	 * Sends a check or uncheck of one item, by its id, to the task's api_url through
	 * WBMessageService. WBViewCallBack is given the warning title and the in-progress text. The
	 * item is only changed in memory once the call succeeds.
	 */
	public void completeTask(String api_url, final WBTaskItemPO item,
			final boolean completed) {
		service.completeTask(api_url, item.getId(), completed,
				new WBViewCallBack(mContext, true, mContext.getResources()
						.getString(R.string.mx_warning_dialog_title), mContext
						.getResources().getString(

								R.string.mx_warning_dialog_in_progress)) {
					@Override
					public void success(Object rb) {
						super.success(rb);
						item.setChecked(completed);

						// completed_at is built by formatting the current time with the
						// year/month/day pattern from resources and converting that string to ISO
						// 8601, so it keeps only what that pattern holds.
						SimpleDateFormat completed_at_formatter = new SimpleDateFormat(
								context.getString(R.string.mx_date_format_y_m_d));

						Date completedDate = new Date();
						String completedDateStr = completed_at_formatter.format(completedDate);
						completedDateStr = SystemDateUtils.dateStringToiso8601(context.getString(R.string.mx_date_format_y_m_d), completedDateStr);

						item.setCompleted_at(completedDateStr);
						// The current identity id becomes the completer, and then the listener is
						// told the message changed so it can react to the updated item.
						item.setCompleter_id(Integer.valueOf(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()).toString());
						changeListener.messageDataChange(message);

					}

					@Override
					public void failure(MXError rb) {
						// On failure only the base callback runs, and the item is left unchanged.
						super.failure(rb);
					}
				});

	}
}
