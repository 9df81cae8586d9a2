/*
 * Tests of the schedule day list and its search. open() signs in, starts ScheduleMainActivity with
 * app_id 202 and Type true, and waits for today's empty list. pickDay taps today's date label and
 * sets a day in the DatePickerDialog. The public static click and find helpers tap views by their
 * shown text and are also used by other schedule and upload tests.
 */
package lorravan.com.componentlibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorravan.com.componentlibrary.R;
import testsupport.AppHost;
import testsupport.SignIn;

/** 日程: the day list of ScheduleMainActivity (as BaseApplicationEnum.SCHEDULE opens it) and its search. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    private ScheduleMainActivity open(String loginName, String password) {
        SignIn.as(host, loginName, password);
        app.startActivity(new Intent(app, ScheduleMainActivity.class).putExtra("app_id", "202").putExtra("Type", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ScheduleMainActivity screen = host.waitFor(ScheduleMainActivity.class);
        host.until(() -> host.texts().contains("当前没有日程"), 10000, "today's (empty) list");
        return screen;
    }

    /** Picks the day in the date dialog, as the user taps the date and chooses one. */
    private void pickDay(ScheduleMainActivity screen, int year, int month, int day) {
        // The date label is looked up by today's date in yyyy-MM-dd form, so pickDay only works
        // while the screen still shows today.
        TextView date = (TextView) find(screen.getWindow().getDecorView(), new java.text.SimpleDateFormat("yyyy-MM-dd")
                .format(new java.util.Date()));
        date.performClick();
        DatePickerDialog dialog = (DatePickerDialog) SignIn.shownDialog();
        // DatePickerDialog months are zero-based, so May (5) is passed as 4.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step();
    }

    @Test
    public void theChosenDayListsTheUsersOwnSchedulesWithTheirParticipants() {
        ScheduleMainActivity screen = open("zhangsan", "zs123456");
        pickDay(screen, 2024, 5, 8);
        host.until(() -> host.texts().contains("部门周例会"), 10000, "the day's schedules");

        assertTrue(host.texts().contains("参与人：张三，李四"));
        assertTrue(host.texts().contains("创建人：张三"));
    }

    /** A day with no schedules, chosen after one that had some, shows no rows of the earlier day. */
    @Test
    public void anEmptyDayChosenAfterAFullOneShowsNoEarlierRows() {
        ScheduleMainActivity screen = open("zhangsan", "zs123456");
        pickDay(screen, 2024, 5, 8);
        host.until(() -> host.texts().contains("部门周例会"), 10000, "the day's schedules");
        // After the first pick, the label reads the chosen day, so it is found by that day and not
        // by today's date.
        find(screen.getWindow().getDecorView(), "2024-05-08").performClick();
        DatePickerDialog dialog = (DatePickerDialog) SignIn.shownDialog();
        // Month 4 is May in the zero-based picker, so this picks 9 May 2024.
        dialog.updateDate(2024, 4, 9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.until(() -> host.texts().contains("当前没有日程"), 10000, "the empty day");

        assertFalse(host.texts().contains("部门周例会"));
    }

    /** The tabs are the list's schFlag: a participant finds the schedule under 我参与的, not under 我的日程. */
    @Test
    public void aParticipantFindsTheScheduleUnderTheJoinedTab() {
        ScheduleMainActivity screen = open("lisi", "ls123456");
        pickDay(screen, 2024, 5, 8);
        // On the default tab, lisi's own list for the day is empty.
        host.until(() -> host.texts().contains("当前没有日程"), 10000, "lisi's own schedules of the day");
        click(screen.getWindow().getDecorView(), "我参与的");
        host.until(() -> host.texts().contains("部门周例会"), 10000, "the joined schedules");

        assertTrue(host.texts().contains("创建人：张三"));
    }

    /** Search by title within the chosen month; a row opens the schedule's detail; another's private schedule stays hidden. */
    @Test
    public void searchFindsVisibleSchedulesOfTheMonthByTitleAndOpensOne() {
        ScheduleMainActivity screen = open("zhangsan", "zs123456");
        pickDay(screen, 2024, 5, 8);
        click(screen.getWindow().getDecorView(), "搜索");
        ScheduleSearchActivity search = host.waitFor(ScheduleSearchActivity.class);
        EditText keyword = search.findViewById(R.id.et_search_content);
        keyword.setText("对账");
        // The editor action drives the search, just as the keyboard's search key does.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.until(() -> host.texts().contains("当前没有日程"), 10000, "the search answer");
        // The result must not show the other user's schedule whose title contains the keyword.
        assertFalse(host.texts().contains("月度对账"));

        keyword.setText("例会");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.until(() -> host.texts().contains("部门周例会"), 10000, "the search result");
        click(search.getWindow().getDecorView(), "部门周例会");
        ScheduleDetailActivityNew detail = host.waitFor(ScheduleDetailActivityNew.class);

        // Tapping the row passes the schedule's id and the app id on to the detail screen.
        assertEquals("3001", detail.getIntent().getStringExtra("sch_id"));
        assertEquals("202", detail.getIntent().getStringExtra("app_id"));
    }

    /** Turning the device re-creates the screen; the day list comes back with its tabs. */
    @Test
    public void theDayListComesBackWhenTheScreenIsRecreated() {
        SignIn.as(host, "zhangsan", "zs123456");
        ScheduleMainActivity screen = Robolectric.buildActivity(ScheduleMainActivity.class,
                new Intent(app, ScheduleMainActivity.class).putExtra("app_id", "202")).setup().recreate().get();
        host.until(() -> find(screen.getWindow().getDecorView(), "当前没有日程") != null, 10000, "today's (empty) list");

        assertTrue(find(screen.getWindow().getDecorView(), "我参与的") != null);
    }

    /** Taps the shown text as the user does: its clickable view, else its list or grid row through the AdapterView. */
    public static void click(View root, String text) {
        View view = find(root, text);
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.isClickable()) {
                child.performClick();
                return;
            }
            // This is checked after isClickable, so a clickable view inside a row takes precedence
            // over the row's item click.
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("nothing to tap at " + text);
    }

    /** The shown TextView whose text is the given one, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
