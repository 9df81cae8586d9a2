package testsupport;

import android.app.Dialog;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.client.LoginActivity;

/**
 * Signs a seeded user in through the program's own path: the launcher screen, its privacy dialog,
 * the login screen, then the login, kit login and data sync up to the main screen.
 * Seed users: zhangsan / zs123456 (id 1001) and lisi / ls123456 (1002).
 */
public final class SignIn {
    private SignIn() {
    }

    /** Launches the app without a saved login and accepts the privacy dialog; returns on the login screen. */
    public static LoginActivity toLoginScreen(AppHost host) {
        host.launch();
        host.until(() -> shownDialog() != null, 10000, "the privacy dialog");
        shownDialog().findViewById(R.id.tv_confirm).performClick();
        return host.waitFor(LoginActivity.class);
    }

    /** Types the name and password on the login screen and taps the login button. */
    public static void submit(AppHost host, LoginActivity login, String loginName, String password) {
        ((EditText) login.findViewById(R.id.et_login_name)).setText(loginName);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        host.step();
    }

    /** The whole sign-in of a fresh install; returns on the main screen with its tabs. */
    public static ClientTabActivity as(AppHost host, String loginName, String password) {
        Backend.connect();
        submit(host, toLoginScreen(host), loginName, password);
        return host.waitFor(ClientTabActivity.class);
    }

    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
