/*
 * Hosts the people and department picker. onCreate seeds the application-wide checked-user list
 * from the systemUser JSON extra, empties the checked departments and places a
 * UserChooseChildFragment in the frame. As the fragment reports ticks through the
 * CallBackChoosePeople methods, the OK label is refreshed with the combined count. Confirming
 * copies both lists to the CallCheckAllUserListener registered in BookInit and closes. In
 * single-choice mode, a report with flag set finishes at once, keeping only the last item.
 */
package lorravan.com.componentlibrary.addressbook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.base.BaseApplication;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.fragment.UserChooseChildFragment;
import lorravan.com.componentlibrary.listener.CallBackChoosePeople;
import lorravan.com.componentlibrary.listener.CallCheckAllUserListener;
import lorravan.com.componentlibrary.myEnum.ChooseWay;

import java.util.ArrayList;
import java.util.List;

/**
 * 选人/选部门：按组织树逐级选择，确定后把选中的人员和部门交给 BookInit 里登记的监听。
 * extras：title 标题，systemUser 已选人员(JSON)
 */
public class ChooseGeneralActivity extends BaseFragmentActivity implements CallBackChoosePeople, View.OnClickListener {
    private UserChooseChildFragment fragment;
    private TextView tvTop;
    private TextView tvOk;
    private ProgressBar progress;
    private BaseApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_general);
        app = BaseApplication.getApplication(this);
        String selected = getIntent().getStringExtra("systemUser");
        // A missing or empty extra, or a parse giving null, starts with no one selected. Otherwise
        // the parsed list is copied into a new ArrayList.
        List<SYS_User> preselected = TextUtils.isEmpty(selected) ? null : JSON.parseArray(selected, SYS_User.class);
        app.setCheckAllUser(preselected == null ? new ArrayList<SYS_User>() : new ArrayList<>(preselected));
        // Departments always start empty; only people can be preselected.
        app.getCheckSYSDepartment().clear();
        ((TextView) findViewById(R.id.tv_choose_title)).setText(getIntent().getStringExtra("title"));
        tvTop = (TextView) findViewById(R.id.tv_choose_top);
        tvOk = (TextView) findViewById(R.id.tv_choose_ok);
        progress = (ProgressBar) findViewById(R.id.progress_choose);
        tvTop.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        findViewById(R.id.iv_choose_back).setOnClickListener(this);
        // Shows the count before the fragment loads; for example, 2 preselected people give a
        // count of 2.
        showCount();
        fragment = new UserChooseChildFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_choose, fragment).commit();
    }

    /**
     * 已在顶层部门：隐藏"回到顶层"
     */
    public void setGone() {
        tvTop.setVisibility(View.GONE);
    }

    /**
     * 进入了下级部门：显示"回到顶层"
     */
    public void setVisible() {
        tvTop.setVisibility(View.VISIBLE);
    }

    private void showCount() {
        // The label argument is people plus departments; for example, 3 users and 1 department
        // pass 4.
        tvOk.setText(getString(R.string.choose_general_ok, app.getCheckALlUser().size() + app.getCheckSYSDepartment().size()));
    }

    private void finishChoose() {
        CallCheckAllUserListener listener = BookInit.getInstance().getCallCheckAllUserListener();
        if (listener != null) {
            // Passes copies, so the listener's lists are not touched when onCreate resets the
            // shared ones the next time the picker opens.
            listener.checkAll(new ArrayList<>(app.getCheckALlUser()), new ArrayList<>(app.getCheckSYSDepartment()));
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_choose_top) {
            // Returns the fragment to the top department and hides this button.
            fragment.onAKeyBackPressed();
            setGone();
        } else if (id == R.id.tv_choose_ok) {
            finishChoose();
        } else if (id == R.id.iv_choose_back) {
            // Closes without calling the listener, so no selection is reported.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first; the activity closes only when the fragment
        // returns false.
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void callBackChoosePeopleMessage(ArrayList<SYS_User> users, int position, Bitmap photo, ImageView sysPeopleImage,
                                            TextView mcentertxt, boolean icess, int firstPosition, int position2, boolean flag, CheckBox mCheckBox) {
        showCount();
        // In single-choice mode with flag set, keeps only the last person in users and finishes.
        // For example, a list of three leaves just the third.
        if (flag && BookInit.getInstance().getmChooseWay() == ChooseWay.SINGLE_CHOOSE) {
            ArrayList<SYS_User> one = new ArrayList<>();
            one.add(users.get(users.size() - 1));
            app.setCheckAllUser(one);
            finishChoose();
        }
    }

    @Override
    public void callBackDeletePeople(int code) {
        showCount();
    }

    @Override
    public void callBackChooseDepartment(ArrayList<SYS_Department> departments, int position, Bitmap photo, ImageView sysPeopleImage,
                                         int code, boolean flag, CheckBox mCheckBox) {
        showCount();
        if (flag && BookInit.getInstance().getmChooseWay() == ChooseWay.SINGLE_CHOOSE) {
            // Same rule for departments, but the passed list is trimmed in place to its last
            // department before finishing.
            SYS_Department last = departments.get(departments.size() - 1);
            departments.clear();
            departments.add(last);
            finishChoose();
        }
    }

    @Override
    public void callBackProGone() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void setShutDownAnimation() {
    }
}
