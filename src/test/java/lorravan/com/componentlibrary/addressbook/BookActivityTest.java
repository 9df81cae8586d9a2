/*
 * Runs the address book screen end to end under Robolectric. The shared open helper signs a user
 * in through SignIn, waits on AppHost until the login's organisation sync has filled the local
 * AppliationCenterDao data, then starts BookActivity with the extras the portal passes and waits
 * for the department tree. Tests then click rows by their visible text, read the texts AppHost
 * collects from the screen, and check the Backend store and the local T_UserRelationshipDAO for
 * effects. The contact test removes its server row in a finally block, so the store is back to its
 * start whether its assertions pass or fail.
 */
package lorravan.com.componentlibrary.addressbook;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.dao.T_UserRelationshipDAO;
import lorravan.com.componentlibrary.entity.T_UserRelationship;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

import static lorravan.com.componentlibrary.activity.ScheduleMainActivityTest.click;

/** 通讯录 as BaseApplicationEnum.TXL opens it, over the organisation that the login's sync loaded. */
@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test method, so every test gets a fresh AppHost.
     */
    private final AppHost host = new AppHost();

    /** Signs in, waits for the organisation sync and opens the address book; contact "1" turns on 加为常用联系人. */
    static BookActivity open(Application app, AppHost host, String loginName, String password, String contact) {
        SignIn.as(host, loginName, password);
        AppliationCenterDao dao = new AppliationCenterDao(app);
        // User 1002 resolving to the login name lisi is the sign that the synced organisation is
        // on the device; this wait allows 20000 ms, double the 10000 ms used for the screen waits.
        host.until(() -> "lisi".equals(dao.getLoginName("1002")), 20000, "the organisation sync");
        // The Application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed or
        // Android refuses the start; a null contact leaves the contact extra null.
        app.startActivity(new Intent(app, BookActivity.class).putExtra("app_id", "103").putExtra("addressFragmentType", "home")
                .putExtra("appName", "通讯录").putExtra("appShortName", "通讯录").putExtra("Type", true)
                .putExtra("com_addressbook_mobileconfig_contact", contact).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        BookActivity book = host.waitFor(BookActivity.class);
        // 财务部 on screen means the tree has rendered; without this wait the tests' clicks could
        // find no matching view.
        host.until(() -> host.texts().contains("财务部"), 10000, "the organisation tree");
        return book;
    }

    @Test
    public void theTreeLeadsFromADepartmentToAPersonsCard() {
        BookActivity book = open(app, host, "zhangsan", "zs123456", null);
        click(book.getWindow().getDecorView(), "财务部");
        host.until(() -> host.texts().contains("李四"), 10000, "the department's people");
        // The row shows each person's note and masked phone beside the name, so this checks the
        // row's detail text as well as the name.
        assertTrue(host.texts().contains("我的会计，电话：138****0002"));
        click(book.getWindow().getDecorView(), "李四");

        // The card is found by its class and then by lisi's email, which shows only once the
        // details are filled in.
        host.waitFor(UserDetailsActivity.class);
        host.until(() -> host.texts().contains("lisi@office.test"), 10000, "the card");
        assertTrue(host.texts().contains("010-60000002"));
    }

    @Test
    public void searchFindsPeopleByPinyinAcrossDepartments() {
        BookActivity book = open(app, host, "zhangsan", "zs123456", null);
        EditText search = book.findViewById(R.id.child_search_input);
        // The pinyin login name is typed, not the Chinese name, so a match must come from the
        // pinyin search.
        search.setText("lisi");
        host.until(() -> host.texts().contains("李四"), 10000, "the search result");

        // 张三 gone from the texts shows the list is filtered, not just that 李四 is present.
        assertTrue(!host.texts().contains("张三"));
    }

    /** 加为常用联系人 saves the contact on the server (which the next sync hands back) and in the local table. */
    @Test
    public void addingAContactSavesItOnTheServerAndOnTheDevice() {
        // lisi signs in with contact "1" so the card can offer 加为常用联系人 for 张三.
        BookActivity book = open(app, host, "lisi", "ls123456", "1");
        click(book.getWindow().getDecorView(), "办公室");
        host.until(() -> host.texts().contains("张三"), 10000, "the department's people");
        click(book.getWindow().getDecorView(), "张三");
        UserDetailsActivity card = host.waitFor(UserDetailsActivity.class);
        host.until(() -> host.texts().contains("加为常用联系人"), 10000, "the card");
        try {
            click(card.getWindow().getDecorView(), "加为常用联系人");
            // The card finishing is taken as the end of the save, after which the server, the
            // toast and the local table are checked.
            host.until(card::isFinishing, 10000, "the saved contact");

            assertTrue(ShadowToast.showedToast("加入联系人成功！"));
            assertNotNull(Backend.server().store().find("org_user_contact", "user_id", "1002"));
            // A probe holding only zhangsan's id 1001, looked for in the contact list of lisi's
            // 1002.
            T_UserRelationship zhangsan = new T_UserRelationship();
            zhangsan.setCUserId("1001");
            assertTrue(new T_UserRelationshipDAO(app).getContacts("1002").contains(zhangsan));
        } finally {
            // Runs even when an assertion above fails, so later tests still see lisi without this
            // contact.
            Backend.server().store().remove("org_user_contact", "user_id", "1002");
        }
    }

    /** A person already among the user's contacts (synced org_user_contact) is not offered again. */
    @Test
    public void aSyncedContactIsNotOfferedAgain() {
        // Same contact setting as the adding test, so the button's absence below comes from 李四
        // already being zhangsan's contact, not from the setting being off.
        BookActivity book = open(app, host, "zhangsan", "zs123456", "1");
        click(book.getWindow().getDecorView(), "财务部");
        host.until(() -> host.texts().contains("李四"), 10000, "the department's people");
        click(book.getWindow().getDecorView(), "李四");
        UserDetailsActivity card = host.waitFor(UserDetailsActivity.class);
        host.until(() -> host.texts().contains("lisi@office.test"), 10000, "the card");

        View add = card.findViewById(R.id.tv_add_friends);
        // Either the layout has no such view or it is not visible; both count as the offer being
        // withheld.
        assertTrue(add == null || add.getVisibility() != View.VISIBLE);
    }
}
