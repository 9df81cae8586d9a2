package lorravan.com.componentlibrary.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;

import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.dao.AppliationCenterDao;
import lorravan.com.componentlibrary.entity.SyncDataResultInfo;
import lorravan.com.componentlibrary.push.YnchronizeData;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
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

    /** A sync started once the portal is loaded sends the portal's company id. */
    @Test
    public void aSyncAfterThePortalIsLoadedSendsTheCompanyId() {
        String corpId = signInAndLoadThePortal();
        new YnchronizeData(app).startServiceToYnchronizeData();
        untilASessionSends("baseSyncRequest", corpId);
    }

    /** The organisation sync started once the portal is loaded sends the portal's company id too. */
    @Test
    public void anOrganisationSyncAfterThePortalIsLoadedSendsTheCompanyId() {
        String corpId = signInAndLoadThePortal();
        app.startService(new Intent(app, BigDataBookService.class).putExtra("from", "login"));
        untilASessionSends("bigSyncRequest", corpId);
    }

    /** An organisation sync that the server refuses (the session has ended there) is reported to the address screen. */
    @Test
    public void aRefusedOrganisationSyncIsReported() {
        signInAndLoadThePortal();
        Backend.server().store().remove("officeSessions", "accessToken", PreferenceUtils.getAccessToken());
        app.startService(new Intent(app, BigDataBookService.class).putExtra("from", "login"));
        host.until(() -> {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("lorravan.com.componentlibrary.fragment.AddressFragment".equals(sent.getAction()) && sent.getIntExtra("value", 0) == 11) {
                    return !sent.getBooleanExtra("isSuccess", true);
                }
            }
            return false;
        }, 10000, "the failure broadcast");
    }

    /** A login sync whose file cannot be downloaded is reported to the address screen as failed. */
    @Test
    public void aLoginSyncWhoseFileCannotBeDownloadedIsReportedAsFailed() {
        BigDataBookService service = aLoginSyncService();
        service.onSuccess(0, syncFile("missing.zip"));
        untilTheAddressScreenIsTold(false);
    }

    /** A login sync whose downloaded file is not a readable zip is reported to the address screen as failed. */
    @Test
    public void aLoginSyncWhoseFileDoesNotUnpackIsReportedAsFailed() {
        BigDataBookService service = aLoginSyncService();
        Backend.server().store().object("syncFiles").put("broken.zip", Base64.getEncoder().encodeToString("not a zip".getBytes()));
        try {
            service.onSuccess(0, syncFile("broken.zip"));
            untilTheAddressScreenIsTold(false);
        } finally {
            Backend.server().store().object("syncFiles").remove("broken.zip");
        }
    }

    /** A login sync whose file is downloaded and read tells the address screen that it has finished. */
    @Test
    public void aFinishedLoginSyncIsReported() {
        BigDataBookService service = aLoginSyncService();
        String file = null;
        for (String name : Backend.server().store().object("syncFiles").keySet()) {
            if (name.startsWith("big-1002-")) {
                file = name;
            }
        }
        service.onSuccess(0, syncFile(file));
        untilTheAddressScreenIsTold(true);
    }

    private String signInAndLoadThePortal() {
        SignIn.as(host, "lisi", "ls123456");
        AppliationCenterDao dao = new AppliationCenterDao(app);
        host.until(() -> "zhangsan".equals(dao.getLoginName("1001")), 20000, "the organisation sync");
        dao.getPortalId();
        String corpId = BookInit.getInstance().getCorp_id();
        assertFalse(TextUtils.isEmpty(corpId));
        return corpId;
    }

    /** The organisation sync service started for a login, once the login's own syncs are done and their broadcasts cleared. */
    private BigDataBookService aLoginSyncService() {
        signInAndLoadThePortal();
        app.startService(new Intent(app, BigDataBookService.class).putExtra("from", "login"));
        host.step();
        shadowOf(app).clearBroadcastIntents();
        return host.service(BigDataBookService.class);
    }

    /** The sync answer naming one of the stand-in's sync files. */
    private static SyncDataResultInfo syncFile(String name) {
        SyncDataResultInfo result = new SyncDataResultInfo();
        result.setResult(ServerUrlConstant.SERVER_EMPAPI_URL() + "syncdatacontroller/files/" + name);
        return result;
    }

    private void untilTheAddressScreenIsTold(boolean success) {
        host.until(() -> {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("lorravan.com.componentlibrary.fragment.AddressFragment".equals(sent.getAction()) && sent.getIntExtra("value", 0) == 1
                        && "login".equals(sent.getStringExtra("from")) && sent.getBooleanExtra("isSuccess", !success) == success) {
                    return true;
                }
            }
            return false;
        }, 10000, "the address screen's broadcast");
    }

    private void untilASessionSends(String request, String corpId) {
        host.until(() -> {
            for (Object session : Backend.server().store().list("officeSessions")) {
                JSONObject sent = ((JSONObject) session).getJSONObject(request);
                if (sent != null && corpId.equals(sent.getString("corpId"))) {
                    return true;
                }
            }
            return false;
        }, 10000, request + " with the company id");
    }
}
