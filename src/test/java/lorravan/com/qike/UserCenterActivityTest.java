package lorravan.com.qike;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.client.LoginActivity;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import testsupport.AppHost;
import testsupport.SignIn;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
    private final AppHost host = new AppHost();

    @Test
    public void loggingOutReturnsToTheLoginScreenWithoutTokens() {
        ClientTabActivity main = SignIn.as(host, "zhangsan", "zs123456");
        main.callUserMeesageMain();
        UserCenterActivity center = host.waitFor(UserCenterActivity.class);
        center.findViewById(R.id.exitlogin_btn).performClick();
        host.until(() -> SignIn.shownDialog() != null, 10000, "the logout dialog");
        SignIn.shownDialog().findViewById(R.id.tv_confirm).performClick();

        host.waitFor(LoginActivity.class);
        assertEquals("", PreferenceUtils.getAccessToken());
        assertEquals("", PreferenceUtils.getssoToken());
    }
}
