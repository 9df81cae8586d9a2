/*
 * Tests caller lookup in the local contact database of one identity, a file named
 * LOCALCONTACT_<identity id>.db. The tests create that file themselves with contacts and
 * departments tables whose phone columns hold WBSysUtils.getCRC32Code values, then query through
 * LocalContactStoreHelper. The first test checks a mobile match with its department name, and a
 * work-number match that also needs the right area code. The second signs three accounts in and
 * out in turn and checks that each lookup reads the file of the identity now signed in.
 */
package com.welbefen.kit.internal.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.welbefen.kit.KitLogin;
import com.welbefen.kit.internal.common.bean.CallRemindContact;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorravan.com.componentlibrary.content.ConcreteLogin;
import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class LocalContactStoreHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** An incoming number is found in the identity's downloaded contact file by the CRC of its last digits, with the department. */
    @Test
    public void findsTheCallerByTheCodedNumber() {
        SignIn.as(host, "zhangsan", "zs123456");
        // contactsFile below builds this name from the current identity id, so the lookup finds
        // this file only if zhangsan's identity is 1001.
        SQLiteDatabase contacts = app.openOrCreateDatabase("LOCALCONTACT_1001.db", 0, null);
        contacts.execSQL("CREATE TABLE contacts (name TEXT, dept_id TEXT, title TEXT, cellvoice TEXT, area_code TEXT, workvoice TEXT, preferred_mobile TEXT)");
        contacts.execSQL("CREATE TABLE departments (id TEXT, name TEXT)");
        contacts.execSQL("INSERT INTO departments VALUES (?, ?)", new Object[]{"120", "财务部"});
        // Integer.parseInt("00000002") is 2, so the stored mobile code equals getCRC32Code(2)
        // queried below; the work number 60000002 goes with area code 010.
        contacts.execSQL("INSERT INTO contacts VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{"李四", "120", "会计",
                WBSysUtils.getCRC32Code(Integer.parseInt("00000002")), "010", WBSysUtils.getCRC32Code(60000002), null});
        contacts.close();

        // Mobile code only; area code and work number are null.
        CallRemindContact mobile = LocalContactStoreHelper.getInstance(app).queryLocalContact(app, WBSysUtils.getCRC32Code(2), null, null);
        assertEquals("李四", mobile.getName());
        assertEquals("财务部", mobile.getDept_name());
        // Same work number with area code 010 finds the row and its title.
        assertEquals("会计", LocalContactStoreHelper.getInstance(app).queryLocalContact(app, null, "010", WBSysUtils.getCRC32Code(60000002)).getTitle());
        // The same work number with area code 021 gives null, so the area code is part of the
        // match.
        assertNull(LocalContactStoreHelper.getInstance(app).queryLocalContact(app, null, "021", WBSysUtils.getCRC32Code(60000002)));
    }

    /** Each account signed in on the device looks calls up in its own contact file, also when the first one signs in again. */
    @Test
    public void eachAccountFindsCallersInItsOwnFile() {
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        // Both files hold a contact whose mobile code is that of 2 but with a different name, so
        // the name returned shows which file was read.
        contactsFile(identityId(), "李四", "财务部");
        assertEquals("李四", caller());

        signOut();
        assertEquals("ready", KitLogin.as(host, "lisi", "ls123456"));
        contactsFile(identityId(), "王五", "市场部");
        assertEquals("王五", caller());

        signOut();
        assertEquals("ready", KitLogin.as(host, "zhangsan", "zs123456"));
        // No file is written for this sign-in: 李四 must come from zhangsan's first file, so a
        // lookup still using lisi's file would give 王五.
        assertEquals("李四", caller());
    }

    private String caller() {
        return LocalContactStoreHelper.getInstance(app).queryLocalContact(app, WBSysUtils.getCRC32Code(2), null, null).getName();
    }

    /**
     * The logout reports through a callback; the one-element array lets the lambda set a flag that
     * host.until polls for up to 10000 ms.
     */
    private void signOut() {
        final boolean[] done = new boolean[1];
        ConcreteLogin.getInstance().logout(app, () -> done[0] = true);
        host.until(() -> done[0], 10000, "the logout");
    }

    private static int identityId() {
        return MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    }

    /** The identity's downloaded contact file with one contact whose mobile number ends in 2. */
    private void contactsFile(int identity, String name, String department) {
        // Mode 0 opens the database private to the app; the tables match those of the first test.
        SQLiteDatabase contacts = app.openOrCreateDatabase("LOCALCONTACT_" + identity + ".db", 0, null);
        contacts.execSQL("CREATE TABLE contacts (name TEXT, dept_id TEXT, title TEXT, cellvoice TEXT, area_code TEXT, workvoice TEXT, preferred_mobile TEXT)");
        contacts.execSQL("CREATE TABLE departments (id TEXT, name TEXT)");
        contacts.execSQL("INSERT INTO departments VALUES (?, ?)", new Object[]{"120", department});
        contacts.execSQL("INSERT INTO contacts VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{name, "120", "会计",
                WBSysUtils.getCRC32Code(2), "010", WBSysUtils.getCRC32Code(60000002), null});
        contacts.close();
    }
}
