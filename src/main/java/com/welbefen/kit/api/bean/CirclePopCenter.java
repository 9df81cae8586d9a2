/*
 * Drop-down popup that lists the current identity's group categories and display groups, looking
 * up each group in the cached-group map read once at construction. Callers build it over an
 * inflated layout, set a Handler with setswitchPopHandler, call init to build the rows, then show
 * it. Tapping a group posts message 1 with the GroupPO to that handler, and tapping the all row
 * posts empty message 0. When joined groups plus categories number six or fewer, rows go into a
 * plain layout; otherwise they go into a scroll view whose height resetAllGroupHeight sets. The
 * create and group-list buttons start other activities and close the popup.
 */
package com.welbefen.kit.api.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.GroupActivity;
import com.welbefen.kit.internal.common.GroupMembersActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserGroupCategory;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.contact.NewCircleActivity;
import com.welbefen.kit.ui.circle.MXCircleActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CirclePopCenter extends PopupWindow {
  private Activity mContext;
  private LinearLayout new_workcircle_btn = null;
  private View mask_area = null;
  private View view_divider = null;
  private LayoutInflater mInflater = null;
  private LinearLayout all_my_attention;
  /**
   * Id of the category row currently marked selected; -1 means none, which refreshPopLayout treats
   * as the all state.
   */
  private int selectedCategoryID = -1;
  private Handler switchPopHandler;
  /**
   * Category rows keyed by category id, filled by addCategorys and read by refreshPopLayout; a
   * repeated id replaces the earlier row in the map.
   */
  private Map<Integer, View> catagoryMap = new HashMap<Integer, View>();
  /**
   * Group last tapped; it is the obj of message 1 and is set back to null when the all row is
   * tapped.
   */
  private GroupPO selectedGroup = null;
  private ScrollView all_group_scroll;
  private LinearLayout all_group_scroll_layout;
  private LinearLayout all_groups_layout;
  private LinearLayout view_group_list;
  private LinearLayout circle_option_layout;

  /**
   * Map from group id to GroupPO taken from MXCacheManager in the constructor; ids missing from it
   * get no row.
   */
  private HashMap<String, GroupPO> cachedGroups = null;

  public CirclePopCenter(final Activity context, View parentView, int width, int height) {
    // The final true argument makes the popup focusable.
    super(parentView, width, height, true);
    this.mContext = context;
    mInflater = LayoutInflater.from(context);

    cachedGroups = MXCacheManager.getInstance().cachedGroups();

    all_group_scroll = (ScrollView) parentView.findViewById(R.id.all_group_scroll);
    all_group_scroll_layout = (LinearLayout) parentView.findViewById(R.id.all_group_scroll_layout);
    all_groups_layout = (LinearLayout) parentView.findViewById(R.id.all_groups_layout);


    view_group_list = (LinearLayout) parentView.findViewById(R.id.view_group_list);
    new_workcircle_btn = (LinearLayout) parentView.findViewById(R.id.new_workcircle_btn);
    mask_area = parentView.findViewById(R.id.mask_area);
    view_divider = parentView.findViewById(R.id.view_divider);
    this.setFocusable(true);
    this.setOutsideTouchable(true);
    // setOutsideTouchable only dismisses on outside taps when a background is set, so an empty
    // BitmapDrawable is supplied.
    this.setBackgroundDrawable(new BitmapDrawable());

    circle_option_layout = (LinearLayout) parentView.findViewById(R.id.circle_option_layout);


    new_workcircle_btn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // Starts the new-circle screen from the hosting activity, then closes the popup.
        NewCircleActivity.startNewCircleActivityForsult(mContext);
        dismiss();
      }
    });

    view_group_list.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(mContext, GroupActivity.class);
        mContext.startActivity(intent);
        dismiss();
      }
    });

    mask_area.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // A tap on the mask view only closes the popup, with no message sent.
        dismiss();
      }
    });
  }

  /**
   * Gives the scroll view full parent width and one of two dimension-resource heights chosen by
   * orientation; this matters only when init picked the scroll container.
   */
  public void resetAllGroupHeight(Context context) {
    ViewGroup.LayoutParams params = all_group_scroll.getLayoutParams();
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;

    boolean isLanspdscape = WindowUtils.isLandscape(context);

    if (isLanspdscape) {
      params.height = context.getResources().getDimensionPixelSize(R.dimen.mx_circle_pop_center_horizontal);
    } else {
      params.height = context.getResources().getDimensionPixelSize(R.dimen.mx_circle_pop_center_vertical);
    }
    all_group_scroll.setLayoutParams(params);
  }

  public void setswitchPopHandler(Handler handler) {
    this.switchPopHandler = handler;
  }

  /**
   * Returns at once if the id is already selected. Otherwise the previously selected row, if any,
   * gets a white background and its arrow drawable reset. For -1 every row is whitened; for any
   * other id the id is recorded and that row's arrow drawable is set.
   */
  private void refreshPopLayout(int category) {
    if (selectedCategoryID == category) {
      return;
    }
    // Relies on every non-negative selected id having been put in catagoryMap by addCategorys.
    if (selectedCategoryID != -1) {
      View catagory = catagoryMap.get(selectedCategoryID);
      catagory.setBackgroundColor(mContext.getResources().getColor(R.color.mx_white));
      TextView name = (TextView) catagory.findViewById(R.id.groups_category_name);
      name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_mm_submenu_down, 0);
    }
    if (category == -1) {
      for (View catagory : catagoryMap.values()) {
        catagory.setBackgroundColor(mContext.getResources().getColor(R.color.mx_white));
      }
    } else {
      selectedCategoryID = category;
      View catagory = catagoryMap.get(category);
      TextView name = (TextView) catagory.findViewById(R.id.groups_category_name);
      name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_mm_submenu_down, 0);
    }
  }

  /**
   * Returns without changes when there is no current user or identity. Otherwise it adds the all
   * row first, then categories, then display groups, into the container the count selects.
   */
  public void init() {

    UserAccount user = MXCacheManager.getInstance().getCurrentUser();

    if (user == null || user.getCurrentIdentity() == null) {
      return;
    }
    UserIdentity identity = user.getCurrentIdentity();

    List<UserGroupCategory> categories = identity.getDisplayGroupCategories();
    List<String> display_groups = identity.getDisplayGroups();

    // Only joined groups and categories are counted, not display groups: 4 joined groups and 2
    // categories give 6 and use the plain layout, while 7 switches to the scroll view.
    int total_count = identity.getJoined_groups().size();
    if (categories != null && !categories.isEmpty()) {
      total_count += categories.size();
    }

    int category = -1;

    // 数量较少时直接展示，否则放入可滚动区域
    if (total_count <= 6) {

      all_group_scroll.setVisibility(View.GONE);
      all_groups_layout.setVisibility(View.VISIBLE);
      // The container is emptied before rows are added so repeated init calls do not stack
      // duplicates; a fresh all row is inflated each time.
      all_groups_layout.removeAllViews();
      createAllMyAttention();

      all_groups_layout.addView(all_my_attention);

      category = addCategorys(categories, all_groups_layout);
      addDisplayGroups(display_groups, all_groups_layout);
    } else {
      all_group_scroll.setVisibility(View.VISIBLE);
      all_groups_layout.setVisibility(View.GONE);
      all_group_scroll_layout.removeAllViews();
      createAllMyAttention();
      all_group_scroll_layout.addView(all_my_attention);
      category = addCategorys(categories, all_group_scroll_layout);

      addDisplayGroups(display_groups, all_group_scroll_layout);
    }
    // With no joined groups and no categories, the divider under the all row is hidden.
    if (total_count == 0) {
      all_my_attention.findViewById(R.id.group_divider).setVisibility(View.GONE);
    }

    // Marks the first category with groups, as returned by addCategorys, or passes -1 when none
    // has groups.
    if (!catagoryMap.isEmpty()) {
      refreshPopLayout(category);
    }

  }

  private void sendGroupSelectResult() {
    // Requires setswitchPopHandler to have been called first; the message's what is 1 and its obj
    // the selected group.
    Message msg = this.switchPopHandler.obtainMessage(1, selectedGroup);
    this.switchPopHandler.sendMessage(msg);
  }

  public void show(View view) {
    showAsDropDown(view);
  }

  /**
   * Builds the all row from the group-item layout with its member icon hidden.
   */
  private void createAllMyAttention() {
    all_my_attention = (LinearLayout) mInflater.inflate(R.layout.mx_pop_work_circle_group_item, null);
    all_my_attention.findViewById(R.id.member_icon).setVisibility(View.GONE);
    ((TextView) all_my_attention.findViewById(R.id.name)).setText(R.string.mx_work_circle_group_all);

    all_my_attention.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        selectedCategoryID = -1;
        selectedGroup = null;
        refreshPopLayout(-1);
        // Empty message 0 tells the handler the whole-circle view was chosen, with no group
        // attached.
        switchPopHandler.sendEmptyMessage(0);
      }
    });
  }

  /**
   * 返回第一个含有群组的分类ID，没有时返回-1
   */
  private int addCategorys(List<UserGroupCategory> categories, LinearLayout viewHolder) {
    int firstCategoryID = -1;
    if (categories != null && !categories.isEmpty()) {
      for (int i = 0; i < categories.size(); i++) {
        final UserGroupCategory ugc = categories.get(i);
        View catagoryView = mInflater.inflate(R.layout.mx_pop_work_circle_category_item, null);
        // Every category is registered and added to the container even when it has no groups; only
        // categories with groups get the arrow and child rows.
        catagoryMap.put(ugc.getId(), catagoryView);
        TextView categoryName = (TextView) catagoryView.findViewById(R.id.groups_category_name);
        categoryName.setText(ugc.getName());
        List<String> groups = ugc.getGroups();
        if (groups != null && !groups.isEmpty()) {
          categoryName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_mm_submenu_down, 0);
          if (firstCategoryID == -1) {
            firstCategoryID = ugc.getId();
          }

          LinearLayout groupsLayout = (LinearLayout) catagoryView.findViewById(R.id.catagory_groups_layout);
          groupsLayout.removeAllViews();

          for (int j = 0; j < groups.size(); j++) {
            // Group ids absent from the cache are skipped without a row.
            final GroupPO group = this.cachedGroups.get(groups.get(j));
            if (group == null) {
              continue;
            }

            View groupItem = mInflater.inflate(R.layout.mx_pop_work_circle_category_group_item, null);
            final boolean isPublic = group.isPublic_group();
            ((TextView) groupItem.findViewById(R.id.name)).setText(group.getName());


            groupItem.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                selectedGroup = group;
                sendGroupSelectResult();
              }
            });

            ImageView member_icon = (ImageView) groupItem.findViewById(R.id.member_icon);
            // Main groups show no member icon; every other group's icon opens its members screen
            // for a result.
            if (group.isMain()) {
              member_icon.setVisibility(View.GONE);
            } else {
              member_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                  Intent intent = new Intent(mContext, GroupMembersActivity.class);
                  intent.putExtra("group_id", group.getId());
                  intent.putExtra("group_name", group.getName());
                  intent.putExtra("is_public", isPublic);
                  // The request code comes back to the hosting activity's onActivityResult; the
                  // popup closes first.
                  mContext.startActivityForResult(intent, MXCircleActivity.REQUEST_CHANGE_GROUP_CODE);
                  dismiss();
                }
              });
            }
            // The divider is hidden on the row at the list's last index, so if that id is missing
            // from the cache, no shown row loses its divider.
            if (j == groups.size() - 1) {
              groupItem.findViewById(R.id.group_divider).setVisibility(View.GONE);
            }

            groupsLayout.addView(groupItem);
          }
        }
        viewHolder.addView(catagoryView);
      }
    }
    return firstCategoryID;
  }

  /**
   * Resolves ids through the cache, drops the missing ones, and sorts the rest by GroupPO's own
   * compareTo before adding one row each. A tap resets selectedCategoryID to -1 and sends the
   * group as message 1.
   */
  private void addDisplayGroups(List<String> display_groups, LinearLayout viewHolder) {
    if (display_groups != null && !display_groups.isEmpty()) {
      List<GroupPO> groupPOs = new ArrayList<GroupPO>();
      for (int i = 0; i < display_groups.size(); i++) {
        GroupPO group = this.cachedGroups.get(display_groups.get(i));
        if (group == null) {
          continue;
        }
        groupPOs.add(group);
      }
      if (!groupPOs.isEmpty()) {
        Collections.sort(groupPOs);
        for (int i = 0; i < groupPOs.size(); i++) {
          final GroupPO group = groupPOs.get(i);
          final boolean isPublic = group.isPublic_group();

          View groupItem = mInflater.inflate(R.layout.mx_pop_work_circle_group_item, null);
          ((TextView) groupItem.findViewById(R.id.name)).setText(group.getName());
          groupItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
              selectedCategoryID = -1;
              selectedGroup = group;
              sendGroupSelectResult();
            }

          });

          ImageView member_icon = (ImageView) groupItem.findViewById(R.id.member_icon);
          if (group.isMain()) {
            member_icon.setVisibility(View.GONE);
          } else {
            member_icon.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View arg0) {
                Intent intent = new Intent(mContext, GroupMembersActivity.class);
                intent.putExtra("group_id", group.getId());
                intent.putExtra("group_name", group.getName());
                intent.putExtra("is_public", isPublic);
                mContext.startActivityForResult(intent, MXCircleActivity.REQUEST_CHANGE_GROUP_CODE);
                dismiss();
              }
            });
          }
          // Here the last-index check runs on the filtered, sorted list, so the final shown row
          // always loses its divider.
          if (i == groupPOs.size() - 1) {
            groupItem.findViewById(R.id.group_divider).setVisibility(View.GONE);
          }
          viewHolder.addView(groupItem);
        }
      }

    }
  }

  public void handleGroupOptionBtn(boolean showBtn) {
    // GONE also removes the option area's space from the layout, not just its drawing.
    circle_option_layout.setVisibility(showBtn ? View.VISIBLE : View.GONE);
  }

  public void handleCreateCicleBtn(boolean showCreate) {
    new_workcircle_btn.setVisibility(showCreate ? View.VISIBLE : View.GONE);
    // The divider follows the create button, so no separator is left behind when the button is
    // hidden.
    view_divider.setVisibility(showCreate ? View.VISIBLE : View.GONE);
  }
}
