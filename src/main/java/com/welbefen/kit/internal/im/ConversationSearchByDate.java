/*
 * Shows a scrollable list of calendar entries for one conversation, starting from the time of its
 * first stored message. onCreate reads the conversation id from the intent and resolves the
 * current identity. It then asks the store for that first message time and, when one exists,
 * expands it through CalendarUtils into the list that feeds SimpleCalendarAdapter. The static
 * selectedCalendar is shared across instances and is reset to null when the activity is destroyed.
 */
package com.welbefen.kit.internal.im;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.im.adapter.SimpleCalendarAdapter;
import com.welbefen.kit.internal.im.util.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ConversationSearchByDate extends BaseActivity implements View.OnClickListener {

    public static final String CONVERSATION_ID = "conversation_id";
    public static Calendar selectedCalendar;
    private Calendar calendar;
    private int conversationID;
    private SimpleCalendarAdapter mAdapter;

    private ListView simple_calendar_list;

    private TextView titleView;

    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_search_by_date_layout);
        simple_calendar_list = (ListView) findViewById(R.id.simple_calendar_list);
        titleView = (TextView) findViewById(R.id.title_name);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        // Must run before the store lookup below, which is keyed on conversationID.
        handleIntent();
        titleView.setText(R.string.mx_conversation_search_by_date);
        backButton.setOnClickListener(this);
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        // Identity 0 is used when no user or current identity is cached.
        int identityID = 0;
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            identityID = userAccount.getCurrentIdentity().getId();
        }
        calendar = DBStoreHelper.getInstance(this).getFirstMsgCreatAtTimeById(conversationID, identityID);
        List<Calendar> calendars = new ArrayList<Calendar>();
        // A null time means the store found no first message, so the adapter gets an empty list.
        if (calendar != null) {
            calendars = CalendarUtils.getCalendarList(calendar);
        }
        mAdapter = new SimpleCalendarAdapter(this, calendars);
        mAdapter.setConversationID(conversationID);
        simple_calendar_list.setAdapter(mAdapter);
        // Passes the item count, one past the last index, to move the list toward its end.
        simple_calendar_list.setSelection(calendars.size());
    }

    private void handleIntent() {
        // Falls back to -999 when the intent carries no "conversation_id" extra.
        conversationID = getIntent().getIntExtra(CONVERSATION_ID, -999);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_button) {
            ConversationSearchByDate.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        selectedCalendar = null;
    }
}
