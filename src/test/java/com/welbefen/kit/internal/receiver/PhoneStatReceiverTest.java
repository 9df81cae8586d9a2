/*
 * Signs a user in through KitLogin, writes a local contacts database with one contact, and turns
 * on the call reminder switch in the contacts configuration screen. It then drives phone-state
 * broadcasts to check two things: a ringing call from that contact's number adds a window showing
 * the contact's name and department, and going off-hook removes the window. The helpers share the
 * Robolectric application. call ends with host.step, and windows is read after that.
 */
package com.welbefen.kit.internal.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welbefen.kit.KitLogin;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.ContactsConfigActivity;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import testsupport.AppHost;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneStatReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** With call reminders on, a ringing call from a colleague shows who calls; answering removes it. */
    @Test
    public void aColleaguesCallShowsTheirNameAndDepartment() {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        // The contact and department rows are written before the reminder is switched on and
        // before any call is simulated.
        contactsFile();
        Activity settings = Robolectric.setupActivity(Activity.class);
        // The configuration screen is launched from a plain Activity, and host.waitFor hands back
        // the started ContactsConfigActivity so its switch can be ticked directly.
        MXAPI.getInstance(settings).contactsConfig(settings);
        ((CheckBox) host.waitFor(ContactsConfigActivity.class).findViewById(R.id.call_remind_switch)).setChecked(true);

        call(TelephonyManager.CALL_STATE_RINGING, "13800000002");
        // The window is polled for rather than checked at once. The last argument names what was
        // awaited if the wait runs out.
        host.until(() -> !windows().isEmpty(), 10000, "the caller's window");
        View window = windows().get(0);
        assertEquals("李四", ((TextView) window.findViewById(R.id.phone_name)).getText().toString());
        // The expected description joins the department name, found through dept_id 120 in the
        // departments table, with the contact's title in parentheses.
        assertEquals("财务部(会计)", ((TextView) window.findViewById(R.id.phone_description)).getText().toString());

        call(TelephonyManager.CALL_STATE_OFFHOOK, "13800000002");
        assertTrue(windows().isEmpty());
    }

    /** The contacts file of the identity as the server's contact download provides it (numbers as CRC32 codes). */
    private void contactsFile() {
        // openOrCreateDatabase creates the file if it is missing. The CREATE TABLE statements that
        // follow would fail on a file that already holds these tables, so each run needs a fresh
        // sandbox.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("LOCALCONTACT_1001.db"), null);
        db.execSQL("CREATE TABLE contacts (name TEXT, dept_id TEXT, title TEXT, cellvoice TEXT, area_code TEXT, workvoice TEXT, preferred_mobile TEXT)");
        db.execSQL("CREATE TABLE departments (id TEXT, name TEXT)");
        db.execSQL("INSERT INTO departments VALUES ('120', '财务部')");
        // Both stored numbers are bound through the ? placeholders as CRC32 codes: cellvoice from
        // 2 and workvoice from 60000002, with area code 010 and an empty preferred_mobile.
        db.execSQL("INSERT INTO contacts VALUES ('李四', '120', '会计', ?, '010', ?, '')",
                new Object[]{WBSysUtils.getCRC32Code(2), WBSysUtils.getCRC32Code(60000002)});
        db.close();
    }

    private void call(int state, String number) {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow's call state and the broadcast's incoming_number extra carry the same number,
        // so code reading either one sees the same call.
        shadowOf(phone).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", number));
        host.step();
    }

    private List<View> windows() {
        // Shadow.extract returns the Robolectric shadow of the window manager, whose getViews
        // lists the views added as windows.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = new java.util.ArrayList<>();
        for (View view : windows.getViews()) {
            // Only windows that contain a phone_name view are counted, so any other window the
            // shadow tracks is ignored.
            if (view.findViewById(R.id.phone_name) != null) {
                views.add(view);
            }
        }
        return views;
    }
}
