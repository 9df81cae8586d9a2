/*
 * initData keeps only the group apps (type 7) of the list given, maps each group's name to a copy
 * of its apps, and redraws. rebuild always rebuilds every view from that map: a title, then rows
 * of four cells, each cell holding its group and place as indices. Edit mode, switched by isDelete
 * or by a first long press, adds a delete mark that reports those indices through callBackRemove;
 * delete() then removes the app. In edit mode a long press starts a drag that cells of the same
 * group accept, and a drop moves the app in the map before a redraw.
 */
package lorravan.com.componentlibrary.MyView;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import lorravan.com.componentlibrary.entity.AppInfo;
import lorravan.com.componentlibrary.proxy.interfaces.CallBackRemove;
import lorravan.com.componentlibrary.ui.applicationcenter.ICallBackAppCenterLong;
import lorravan.com.componentlibrary.unit.OpenAppUtil;
import lorravan.com.componentlibrary.widget.UserMessageScrollView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app centre by group: each group app (type 7) becomes a titled grid of its apps. A tap
 * opens an app; a long press switches to edit mode, where each app shows a delete mark and can
 * be dragged to another place in its group.
 */
public class ApplicationCenterListChildLayout extends LinearLayout {

    private static final int COLUMNS = 4;
    private static final int CLASSIFY_APP_TYPE = 7;

    /**
     * Insertion order is display order, and an entry's position in iteration is the group index
     * used by groupAt, the delete mark and the drag. Two groups with the same name leave one
     * entry: the later list at the earlier one's place.
     */
    private final Map<String, List<AppInfo>> centerListChildMap = new LinkedHashMap<>();
    /**
     * When false, a long press outside edit mode returns false and so does not consume the press.
     */
    private boolean longPressEnabled = true;
    private boolean deleteMode;
    private CallBackRemove callBackRemove;
    private ICallBackAppCenterLong callBackAppCenterLong;
    private UserMessageScrollView scrollView;

    public ApplicationCenterListChildLayout(Context context) {
        this(context, null);
    }

    public ApplicationCenterListChildLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void initData(List<AppInfo> apps) {
        centerListChildMap.clear();
        if (apps != null) {
            for (AppInfo app : apps) {
                if (app.getApp_type() == CLASSIFY_APP_TYPE) {
                    // Copies the group's list, so reordering and removal here leave the group
                    // app's own list as it was; a null list gives an empty group that still gets a
                    // title.
                    centerListChildMap.put(app.getApp_name(), app.getClassifyAppInfo() == null
                            ? new ArrayList<AppInfo>() : new ArrayList<>(app.getClassifyAppInfo()));
                }
            }
        }
        rebuild();
    }

    /**
     * Group name to its apps, in display order.
     */
    public Map<String, List<AppInfo>> getCenterListChildMap() {
        // Returns the live map, so the caller sees the current order after drags and removals.
        return centerListChildMap;
    }

    /**
     * Whether a long press may switch to edit mode.
     */
    public void isOnLong(boolean enabled) {
        longPressEnabled = enabled;
    }

    /**
     * Switches edit mode on or off.
     */
    public void isDelete(boolean delete) {
        deleteMode = delete;
        // The delete mark is only built in createCell, so the cells must be rebuilt to show or
        // hide it.
        rebuild();
    }

    /**
     * Removes the app at the given group and place after the server confirmed the removal.
     */
    public void delete(AppInfo appInfo, int groupIndex, int childIndex) {
        // Removes by place when it is in range, otherwise by the list's remove(Object); an unknown
        // group index changes nothing but still redraws.
        List<AppInfo> group = groupAt(groupIndex);
        if (group != null && childIndex >= 0 && childIndex < group.size()) {
            group.remove(childIndex);
        } else if (group != null) {
            group.remove(appInfo);
        }
        rebuild();
    }

    public void setCallBackRemove(CallBackRemove callBackRemove) {
        this.callBackRemove = callBackRemove;
    }

    public void setICallBackAppCenterLong(ICallBackAppCenterLong callBackAppCenterLong) {
        this.callBackAppCenterLong = callBackAppCenterLong;
    }

    /**
     * The scroll view around this layout; it scrolls while an app is dragged near its edges.
     */
    public void setUserMessageScrollView(UserMessageScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * Walks the groups in map order, so index 0 is the first group; a negative index or one past
     * the last group gives null.
     */
    private List<AppInfo> groupAt(int index) {
        int i = 0;
        for (List<AppInfo> group : centerListChildMap.values()) {
            if (i++ == index) {
                return group;
            }
        }
        return null;
    }

    /**
     * Truncates to whole pixels, e.g. 48 dp at density 2.0 gives 96.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void rebuild() {
        // Drawing everything anew keeps each cell's indices equal to the current order in the map.
        removeAllViews();
        int groupIndex = 0;
        for (Map.Entry<String, List<AppInfo>> entry : centerListChildMap.entrySet()) {
            TextView title = new TextView(getContext());
            title.setText(entry.getKey());
            title.setTextColor(Color.DKGRAY);
            title.setPadding(dp(12), dp(10), dp(12), dp(6));
            addView(title);
            LinearLayout row = null;
            List<AppInfo> apps = entry.getValue();
            for (int i = 0; i < apps.size(); i++) {
                // A new row starts every fourth app: with six apps, i = 0 and i = 4 start rows,
                // giving four cells then two; a weight sum of 4 keeps each cell of a short row at
                // a quarter width.
                if (i % COLUMNS == 0) {
                    row = new LinearLayout(getContext());
                    row.setWeightSum(COLUMNS);
                    addView(row);
                }
                row.addView(createCell(apps.get(i), groupIndex, i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            // Counted for empty groups too, so the index stays in step with groupAt.
            groupIndex++;
        }
    }

    private View createCell(final AppInfo app, final int groupIndex, final int childIndex) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(0, dp(8), 0, dp(8));
        FrameLayout iconFrame = new FrameLayout(getContext());
        ImageView icon = new ImageView(getContext());
        iconFrame.addView(icon, new FrameLayout.LayoutParams(dp(44), dp(44)));
        Glide.with(getContext()).load(app.getPicture_normal()).transform(new GlideRoundTransform(getContext())).into(icon);
        if (deleteMode) {
            TextView deleteMark = new TextView(getContext());
            deleteMark.setText("×");
            deleteMark.setTextColor(Color.WHITE);
            deleteMark.setGravity(Gravity.CENTER);
            deleteMark.setBackgroundColor(Color.RED);
            deleteMark.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBackRemove != null) {
                        // Passes the indices of the last rebuild; this cell's app is not removed
                        // here.
                        callBackRemove.callBackRemoveApp(app, groupIndex, childIndex);
                    }
                }
            });
            iconFrame.addView(deleteMark, new FrameLayout.LayoutParams(dp(16), dp(16), Gravity.TOP | Gravity.END));
        }
        cell.addView(iconFrame);
        TextView name = new TextView(getContext());
        name.setText(app.getApp_shortname() != null ? app.getApp_shortname() : app.getApp_name());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setSingleLine(true);
        cell.addView(name);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing in edit mode, so a tap there does not open the app.
                if (!deleteMode) {
                    OpenAppUtil.startAppByAppCode(getContext(), app.getApp_code(), v, groupIndex, null);
                }
            }
        });
        cell.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (deleteMode) {
                    // The local state carries the source group and place to the cell it is dropped
                    // on.
                    v.startDrag(ClipData.newPlainText("app", app.getApp_code()), new DragShadowBuilder(v),
                            new int[]{groupIndex, childIndex}, 0);
                    return true;
                }
                if (!longPressEnabled) {
                    return false;
                }
                // Outside edit mode a long press only switches edit mode on and tells the
                // callback, so a second long press is needed to start a drag.
                deleteMode = true;
                if (callBackAppCenterLong != null) {
                    callBackAppCenterLong.callCenterLong(true);
                }
                rebuild();
                return true;
            }
        });
        cell.setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int[] from = (int[]) event.getLocalState();
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        // Only cells of the source group accept the drag, so an app cannot be
                        // dropped into another group; a cell that returns false here gets no
                        // further events of this drag.
                        return from != null && from[0] == groupIndex;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        scrollNearEdge(v, event.getY());
                        return true;
                    case DragEvent.ACTION_DROP:
                        List<AppInfo> group = groupAt(groupIndex);
                        // A drop on the app's own place changes nothing.
                        if (group != null && from[1] != childIndex) {
                            // Moves the app to the target's place: dragging place 1 onto place 3
                            // of [A, B, C, D] removes B to give [A, C, D], then inserts it at 3 to
                            // give [A, C, D, B].
                            group.add(childIndex, group.remove(from[1]));
                            // Posted so the views are not removed while the drop is still being
                            // handled.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    rebuild();
                                }
                            });
                        }
                        return true;
                    default:
                        return true;
                }
            }
        });
        return cell;
    }

    private void scrollNearEdge(View cell, float y) {
        if (scrollView == null) {
            return;
        }
        int[] cellPos = new int[2];
        int[] scrollPos = new int[2];
        cell.getLocationOnScreen(cellPos);
        scrollView.getLocationOnScreen(scrollPos);
        // The drag y is relative to the cell; both screen positions turn it into a position in the
        // scroll view, e.g. a cell at screen y 300, a drag y of 20 and the scroll view at 200 give
        // 120.
        float yInScroll = cellPos[1] + y - scrollPos[1];
        // Within 48 dp of the top or bottom it scrolls by 24 dp toward that edge, and each
        // location event can scroll again.
        int edge = dp(48);
        if (yInScroll < edge) {
            scrollView.smoothScrollBy(0, -edge / 2);
        } else if (yInScroll > scrollView.getHeight() - edge) {
            scrollView.smoothScrollBy(0, edge / 2);
        }
    }
}
