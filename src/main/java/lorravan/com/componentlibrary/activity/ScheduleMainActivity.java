/*
 * Builds a schedule screen in code: a date bar with search and create buttons, a row of tab
 * buttons, and a frame that holds one Fragment1 per tab. All fragments are added hidden at
 * creation. showTab reveals one, and reload asks it for the schedules of the selected date.
 * selectDate is shared by the date label, the date picker, the fragment query and the search
 * screen. Refresh events from EventBus re-run reload for whichever tab is current.
 */
package lorravan.com.componentlibrary.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import lorravan.com.componentlibrary.schedule.activity.ScheduleCreatActivity;
import lorravan.com.componentlibrary.schedule.fragment.Fragment1;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日程：选择日期后列出当天日程，分“我的日程”“我参与的”“我共享的”三类（作为 schFlag 0、1、2
 * 交给 Fragment1）；可新建日程、搜索日程。日程新建、修改或删除后（"refreshSchedule" 事件）重新加载。
 */
public class ScheduleMainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * The length of this array sets the number of tab buttons and fragments. Each title's index is
     * its button's tag and the flag given to its Fragment1.
     */
    private static final String[] TITLES = {"我的日程", "我参与的", "我共享的"};

    public String app_id;
    /**
     * Starts as the current day and changes only through the date picker. It is kept when
     * switching tabs, so every tab shows the same date.
     */
    private final Calendar selectDate = Calendar.getInstance();
    private TextView tvDate;
    private final Button[] tabs = new Button[TITLES.length];
    private final Fragment1[] fragments = new Fragment1[TITLES.length];
    /**
     * Index of the visible tab; reload and refresh events always load into this fragment.
     */
    private int current = 0;
    private FrameLayout content;
    /**
     * Makes onStart show the first tab only once; later returns to the screen do not reload on
     * their own.
     */
    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app_id = getIntent().getStringExtra("app_id");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        tvDate = new TextView(this);
        tvDate.setOnClickListener(this);
        bar.addView(tvDate, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button btnSearch = new Button(this);
        btnSearch.setText("搜索");
        btnSearch.setTag("search");
        btnSearch.setOnClickListener(this);
        bar.addView(btnSearch);
        Button btnAdd = new Button(this);
        btnAdd.setText("新建");
        btnAdd.setTag("add");
        btnAdd.setOnClickListener(this);
        bar.addView(btnAdd);
        root.addView(bar);
        LinearLayout tabBar = new LinearLayout(this);
        for (int i = 0; i < TITLES.length; i++) {
            tabs[i] = new Button(this);
            tabs[i].setText(TITLES[i]);
            tabs[i].setTag(i);
            tabs[i].setOnClickListener(this);
            tabBar.addView(tabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(tabBar);
        content = new FrameLayout(this);
        // A generated id lets the fragment transactions below target this frame.
        content.setId(View.generateViewId());
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        for (int i = 0; i < TITLES.length; i++) {
            fragments[i] = new Fragment1(i);
            // commitNow runs each add at once, so every fragment is attached before onStart calls
            // showTab.
            getSupportFragmentManager().beginTransaction().add(content.getId(), fragments[i]).hide(fragments[i]).commitNow();
        }
        // Registered here and unregistered in onDestroy, so refresh events reach the activity for
        // its whole lifetime, including while it is stopped.
        EventBus.getDefault().register(this);
    }

    /**
     * Fragment1 在宿主 onStart 时才取得应用id，所以首次加载放在这里
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!started) {
            started = true;
            showTab(0);
        }
    }

    private String dateText() {
        // The same dash-joined year-month-day text goes to the label and to Fragment1.initData.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(selectDate.getTime());
    }

    private void showTab(int index) {
        current = index;
        for (int i = 0; i < TITLES.length; i++) {
            tabs[i].setSelected(i == index);
        }
        // Hides indices 0 to 2 by hand, so this line must change together with TITLES if the tab
        // count changes.
        getSupportFragmentManager().beginTransaction().hide(fragments[0]).hide(fragments[1]).hide(fragments[2])
                .show(fragments[index]).commitNow();
        reload();
    }

    private void reload() {
        tvDate.setText(dateText());
        fragments[current].initData(dateText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        if ("refreshSchedule".equals(event)) {
            reload();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tvDate) {
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // DatePicker months are zero-based like Calendar.MONTH, so the value is stored
                    // unchanged.
                    selectDate.set(year, month, dayOfMonth);
                    reload();
                }
            }, selectDate.get(Calendar.YEAR), selectDate.get(Calendar.MONTH), selectDate.get(Calendar.DAY_OF_MONTH)).show();
        } else if ("add".equals(v.getTag())) {
            startActivity(new Intent(this, ScheduleCreatActivity.class).putExtra("app_id", app_id));
        } else if ("search".equals(v.getTag())) {
            // Calendar.MONTH is zero-based, so one is added before sending: March is 2 in Calendar
            // and is sent as 3.
            startActivity(new Intent(this, ScheduleSearchActivity.class).putExtra("app_id", app_id)
                    .putExtra("selectYear", selectDate.get(Calendar.YEAR)).putExtra("selectMonth", selectDate.get(Calendar.MONTH) + 1));
        } else if (v.getTag() instanceof Integer) {
            // Only the tab buttons carry Integer tags, so this branch receives a tab index.
            showTab((Integer) v.getTag());
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
