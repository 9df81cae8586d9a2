package lorravan.com.componentlibrary.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import testsupport.AppHost;
import testsupport.Backend;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class BookServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();

    /** The login's sync downloads the portal data, then the organisation (BigDataBookService), into the local database. */
    @Test
    public void theLoginSyncLoadsThePortalAndTheOrganisationIntoTheDatabase() {
        SignIn.as(host, "lisi", "ls123456");
        AppliationCenterDao dao = new AppliationCenterDao(app);
        host.until(() -> "zhangsan".equals(dao.getLoginName("1001")), 20000, "the organisation sync");

        assertEquals("lisi", dao.getLoginName("1002"));
        assertEquals("移动办公", dao.getPortalId().getPortal_name());
        JSONObject request = Backend.server().store().find("officeSessions", "userId", "1002").getJSONObject("bigSyncRequest");
        assertEquals("1002", request.getString("userId"));
    }
}
