package lorravan.com.qike;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.qike.enity.QKUser;
import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class TennatActivityTest {
    private final AppHost host = new AppHost();

    /** The user centre asks for a tenant first; committing the listed one stores that tenant and its user. */
    @Test
    public void committingTheListedTenantStoresItsUser() {
        chooseTenant(host, SignIn.as(host, "zhangsan", "zs123456"));

        QKUser user = JSON.parseObject(PreferenceUtils.getQKUser(), QKUser.class);
        assertEquals("张三", user.getName());
        assertEquals("个人用户(13800000001)", user.getCompany());
        assertEquals("2001", PreferenceUtils.getQKTenantId());
        assertEquals("3001", PreferenceUtils.getQKCorpId());
    }

    /** From the main screen's user icon: picks the preselected (first) tenant and returns to the main screen. */
    static void chooseTenant(AppHost host, ClientTabActivity main) {
        main.callUserMeesageMain();
        host.waitFor(TennatActivity.class).findViewById(R.id.tv_commit).performClick();
        host.waitFor(ClientTabActivity.class);
    }
}
