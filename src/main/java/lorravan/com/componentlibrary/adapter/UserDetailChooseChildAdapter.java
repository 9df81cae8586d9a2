/*
 * Lists one department as picker rows, sub-departments first and then people, with positions below
 * departmentCount mapping to departments and the rest to users. getView binds each row and wires
 * its taps. Opening a department row records it and its parent on the BookInit lists, then asks
 * the ChildFragmentListener to show it. Ticking a box sets the entity's isCheck flag, drops
 * unticked items from the application-wide checked lists and hands the list to
 * CallCheckUserListener. setSoso hides department rows while searching, which shifts every
 * position.
 */
package lorravan.com.componentlibrary.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.base.BaseApplication;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.listener.CallCheckUserListener;
import lorravan.com.componentlibrary.listener.ChildFragmentListener;
import lorravan.com.componentlibrary.myEnum.ChooseWayEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one department in the people picker: its sub-departments (tap to open, tick when
 * departments may be chosen) and then its people (tick to choose). The ticked people and
 * departments are the lists shared through the application.
 */
public class UserDetailChooseChildAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The department whose children are shown; it is also recorded as the parent when one of its
     * sub-departments is opened.
     */
    private final SYS_Department mSYS_Department;
    private final ChildFragmentListener mChildFragmentListener;
    private final CallCheckUserListener mCallCheckUserListener;
    /**
     * Filled once in the constructor into a separate list, so later changes to the department's
     * own lists do not show in this adapter.
     */
    private final List<SYS_Department> departments = new ArrayList<>();
    /**
     * Only users with a non-empty user id, filtered in the constructor.
     */
    private final List<SYS_User> users = new ArrayList<>();
    /**
     * When true, departmentCount returns 0, so every row is a person.
     */
    private boolean soso;
    /** Set when the rows are the people of the whole address book rather than of a department. */
    public boolean system;

    /**
     * A null department gives an empty adapter. The soso flag is applied last through setSoso, so
     * the list is refreshed once everything is loaded.
     */
    public UserDetailChooseChildAdapter(SYS_Department mSYS_Department, ChildFragmentListener mChildFragmentListener,
                                        boolean soso, Context context, CallCheckUserListener mCallCheckUserListener) {
        this.mSYS_Department = mSYS_Department;
        this.mChildFragmentListener = mChildFragmentListener;
        this.context = context;
        this.mCallCheckUserListener = mCallCheckUserListener;
        this.inflater = LayoutInflater.from(context);
        if (mSYS_Department != null && mSYS_Department.getSYS_DepartmentList() != null) {
            departments.addAll(mSYS_Department.getSYS_DepartmentList());
        }
        if (mSYS_Department != null && mSYS_Department.getSYS_User() != null) {
            for (SYS_User user : mSYS_Department.getSYS_User()) {
                // Skips people with an empty id; unticking finds checked people by this id.
                if (!TextUtils.isEmpty(user.getUserId())) {
                    users.add(user);
                }
            }
        }
        setSoso(soso);
    }

    /** While searching only people are listed. */
    public void setSoso(boolean soso) {
        this.soso = soso;
        notifyDataSetChanged();
    }

    /**
     * Number of leading department rows. It is 0 while searching, so position 0 is then the first
     * person.
     */
    private int departmentCount() {
        return soso ? 0 : departments.size();
    }

    @Override
    public int getCount() {
        return departmentCount() + users.size();
    }

    @Override
    public Object getItem(int position) {
        // Example: 3 departments and 5 users give 8 rows; position 2 is the third department and
        // position 4 is users.get(1). While searching, position 4 is users.get(4).
        return position < departmentCount() ? departments.get(position) : users.get(position - departmentCount());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ht_fragment_choose_contactlist_adapter, parent, false);
        }
        final CheckBox checkBox = convertView.findViewById(R.id.cb_select_child);
        final ImageView avatar = convertView.findViewById(R.id.iv_avatar);
        final TextView defaultTv = convertView.findViewById(R.id.default_tv);
        TextView name = convertView.findViewById(R.id.tv_department_name);
        TextView number = convertView.findViewById(R.id.tv_number);
        convertView.findViewById(R.id.iv_label).setVisibility(View.INVISIBLE);
        // Drops any listener left by a recycled row before this row's own listener is set.
        checkBox.setOnClickListener(null);
        Object item = getItem(position);
        if (item instanceof SYS_Department) {
            final SYS_Department department = (SYS_Department) item;
            name.setText(department.getFullName());
            avatar.setVisibility(View.VISIBLE);
            avatar.setImageResource(R.drawable.mx_icon_department);
            defaultTv.setVisibility(View.GONE);
            number.setVisibility(View.VISIBLE);
            number.setText(String.valueOf(department.getNumber()));
            ChooseWayEnum way = BookInit.getInstance().getChooseWayEnum();
            // Department rows can be ticked only under DEPARTMENTCHOOSE or FREECHOOSE. Otherwise
            // the box is hidden and tapping the row only opens the department.
            boolean choosable = way == ChooseWayEnum.DEPARTMENTCHOOSE || way == ChooseWayEnum.FREECHOOSE;
            checkBox.setVisibility(choosable ? View.VISIBLE : View.GONE);
            checkBox.setChecked(department.getIsCheck());
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = checkBox.isChecked();
                    department.setIsCheck(checked);
                    // The entity keeps a reference to the box it was ticked in, so the listener
                    // can reach it.
                    department.mCheckBox = checkBox;
                    ArrayList<SYS_Department> checkedList = BaseApplication.getApplication(context).getCheckSYSDepartment();
                    // Only removal happens here. Nothing is added to the shared list; it is passed
                    // on to checkDepartment as it stands.
                    if (!checked) {
                        checkedList.remove(department);
                    }
                    mCallCheckUserListener.checkDepartment(department, checkedList, checked, avatar, checkBox);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the opened department and then the one it was opened from on the
                    // BookInit lists, before the listener switches the view to the child.
                    BookInit.getInstance().currentSYS_DepartmentList.add(department);
                    BookInit.getInstance().upSYS_DepartmentList.add(mSYS_Department);
                    mChildFragmentListener.notifyDataSetChanged(mSYS_Department, department);
                }
            });
        } else {
            final SYS_User user = (SYS_User) item;
            name.setText(user.getFullName());
            number.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(user.getIsCheck());
            user.setmCheckBox(checkBox);
            // With no photo URL the avatar is made invisible (it keeps its space) and a text badge
            // shows instead.
            final boolean hasPhoto = !TextUtils.isEmpty(user.getPhotosurl());
            avatar.setVisibility(hasPhoto ? View.VISIBLE : View.INVISIBLE);
            avatar.setImageResource(R.drawable.default_useravatar);
            defaultTv.setVisibility(hasPhoto ? View.GONE : View.VISIBLE);
            String fullName = user.getFullName() == null ? "" : user.getFullName();
            // The badge shows the last two characters of the name. A four-character name gives its
            // final two, a one- or two-character name shows whole, and a null name shows empty.
            defaultTv.setText(fullName.length() > 2 ? fullName.substring(fullName.length() - 2) : fullName);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUserChecked(user, checkBox.isChecked(), avatar, checkBox, defaultTv, hasPhoto);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row flips the box itself, then follows the same path as tapping
                    // the box.
                    checkBox.setChecked(!checkBox.isChecked());
                    onUserChecked(user, checkBox.isChecked(), avatar, checkBox, defaultTv, hasPhoto);
                }
            });
        }
        return convertView;
    }

    /**
     * Sets the user's flag and, only when unticked, removes matching entries from the shared
     * checked list. It then reports to checkUser with that list; adding a ticked user is not done
     * here.
     */
    private void onUserChecked(SYS_User user, boolean checked, ImageView avatar, CheckBox checkBox, TextView defaultTv, boolean hasPhoto) {
        user.setIsCheck(checked);
        ArrayList<SYS_User> checkedList = BaseApplication.getApplication(context).getCheckALlUser();
        if (!checked) {
            // Walking from the end keeps indices valid as entries are removed, so every entry with
            // the same user id goes, duplicates included.
            for (int i = checkedList.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(checkedList.get(i).getUserId(), user.getUserId())) {
                    checkedList.remove(i);
                }
            }
        }
        mCallCheckUserListener.checkUser(user, checkedList, checked, avatar, checkBox, defaultTv, hasPhoto);
    }
}
