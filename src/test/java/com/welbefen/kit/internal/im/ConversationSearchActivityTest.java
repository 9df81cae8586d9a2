package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.ui.chat.ChatTab;
import com.welbefen.kit.ui.chat.MXChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import testsupport.AppHost;

/** Searching the synced chats: from the chat tab over all of them, and from a chat's settings within it (by text or member). */
@RunWith(RobolectricTestRunner.class)
public class ConversationSearchActivityTest {
    private final AppHost host = new AppHost();

    /** The chat tab's search finds conversations by name and messages by text; a miss shows the empty view. */
    @Test
    public void findsConversationsAndMessages() {
        MXChatActivity tab = ChatTab.open(host, "zhangsan", "zs123456");
        tab.findViewById(R.id.search_btn).performClick();
        host.step();
        ConversationSearchActivity search = host.waitFor(ConversationSearchActivity.class);
        ((EditText) search.findViewById(R.id.search_input)).setText("财务");
        host.until(() -> Chat.find(search, "财务讨论组") != null, 10000, "the conversation found");

        ((EditText) search.findViewById(R.id.search_input)).setText("下午三点");
        host.until(() -> host.texts().contains("下午三点开会"), 10000, "the message found");

        ((EditText) search.findViewById(R.id.search_input)).setText("没有这句话");
        host.until(() -> search.findViewById(R.id.nodata).isShown(), 10000, "the empty result");
    }

    /** Searching a chat's records by text lists its matching messages. */
    @Test
    public void findsTheRecordsOfOneChat() {
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        searchRecords(chat, R.id.search_btn);
        ConversationChatRecordSearchActivity records = host.waitFor(ConversationChatRecordSearchActivity.class);
        ((EditText) records.findViewById(R.id.search_input)).setText("开会");
        host.until(() -> host.texts().contains("下午三点开会"), 10000, "the matching message");
    }

    /** Searching a chat's records by member lists that member's messages only. */
    @Test
    public void findsTheRecordsOfOneMember() {
        ConversationSearchByMember members = openMemberSearch();
        ListView list = members.findViewById(R.id.contact_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Chat.find(list.getChildAt(i), "李四") != null) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        host.waitFor(ConversationPersonalMessageRecordActivity.class);
        host.until(() -> host.texts().contains("下午三点开会"), 10000, "the member's messages");
        assertFalse(host.texts().contains("你好，有什么事？"));
    }

    /** A tap on the divider line under the members is no member: the screen stays as it is. */
    @Test
    public void ignoresATapOnTheDividerUnderTheMembers() {
        ConversationSearchByMember members = openMemberSearch();
        ListView list = members.findViewById(R.id.contact_list);
        View divider = list.getChildAt(list.getCount() - 1 - list.getFirstVisiblePosition());
        float x = divider.getLeft() + divider.getWidth() / 2f;
        float y = divider.getTop() + divider.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        long handled = System.currentTimeMillis() + 500;
        host.until(() -> System.currentTimeMillis() > handled, 5000, "the tap handled");
        assertFalse(members.isFinishing());
        assertTrue(host.current() == members);
    }

    /**
     * Searching a chat's records by date shows its months from the day of its first message (8 May
     * 2024 in the seed); the day after, without messages, says so, and that first day opens the chat at its messages.
     */
    @Test
    public void findsTheRecordsOfOneDay() {
        ConversationActivity chat = Chat.open(host, "zhangsan", "zs123456", "李四");
        searchRecords(chat, R.id.mx_conversation_search_by_date);
        ConversationSearchByDate dates = host.waitFor(ConversationSearchByDate.class);
        ListView months = dates.findViewById(R.id.simple_calendar_list);
        months.setSelection(0);
        host.until(() -> months.getFirstVisiblePosition() == 0 && months.getChildCount() > 0 && months.getChildAt(0).getWidth() > 0,
                10000, "the first month");

        tapDay(months.getChildAt(0), 1);
        host.until(() -> dates.getString(R.string.mx_conversation_seatch_by_date_no_data).equals(ShadowToast.getTextOfLatestToast()),
                10000, "the no-records notice");
        tapDay(months.getChildAt(0), 0);
        host.until(() -> host.current() instanceof ConversationActivity && host.current() != chat, 10000, "the chat at that day");
        host.until(() -> Chat.find(host.current(), "张三你好") != null, 10000, "the day's message");
    }

    /** Signs in with 李四 known, opens the chat with 李四 and searches its records by member; returns once 李四 is listed. */
    private ConversationSearchByMember openMemberSearch() {
        ChatTab.signIn(host, "zhangsan", "zs123456");
        Application app = RuntimeEnvironment.getApplication();
        MXAPI.getInstance(app).saveCachePerson(app, 1002, "李四", "lisi", "", "lisi");
        ConversationActivity chat = Chat.enter(host, ChatTab.show(host), "李四");
        searchRecords(chat, R.id.mx_conversation_search_by_member);
        ConversationSearchByMember members = host.waitFor(ConversationSearchByMember.class);
        ListView list = members.findViewById(R.id.contact_list);
        host.until(() -> Chat.find(list, "李四") != null, 10000, "the members");
        return members;
    }

    /** Opens the chat's settings, there the search of its records, and there taps the view with that id. */
    private void searchRecords(ConversationActivity chat, int searchBy) {
        chat.findViewById(R.id.right_btn_check_person_detail).performClick();
        host.step();
        host.waitFor(ConversationSettingActivity.class).findViewById(R.id.conversation_search_chat_record_layout).performClick();
        host.step();
        host.waitFor(ConversationSearchChatRecordActivity.class).findViewById(searchBy).performClick();
        host.step();
    }

    /** Taps the day that many days (0 or 1) after the day of the chat's first message (the seed's 2024-05-08T09:00Z, in local time). */
    private void tapDay(View month, int days) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(java.time.Instant.parse("2024-05-08T09:00:00Z").toEpochMilli());
        int column = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7 + days; // a Tuesday or Wednesday: the first row
        float x = (column + 0.5f) * month.getWidth() / 7;
        float y = month.getResources().getDimension(R.dimen.mx_calendar_month_title_height)
                + month.getResources().getDimension(R.dimen.mx_calendar_divider_height) + 2;
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        host.step();
    }
}
