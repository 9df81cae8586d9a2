/*
 * login requires both fields, disables the button, shows a dialog and sends the encoded password
 * with the saved group corp id through LoginModel. The answer comes back on onSuccess or onFail
 * through IBaseCallback, and both re-enable the button and close the dialog first. onSuccess
 * treats any code other than 200, or a null result, as failure. Otherwise it saves the tokens and
 * user info to preferences before starting LoadingActivity and closing.
 */
package lorravan.com.componentlibrary.client;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.callback.IBaseCallback;
import lorravan.com.componentlibrary.ui.login.data.logindata.LoginEntity;
import lorravan.com.componentlibrary.ui.login.data.logindata.LoginInfo;
import lorravan.com.componentlibrary.ui.login.model.task.LoginModel;
import lorravan.com.componentlibrary.unit.DesUtil;
import lorravan.com.componentlibrary.unit.PreferenceUtils;

/**
 * 账号密码登录(logincontroller/login)。登录成功后保存登录名和单点登录 token，
 * 交给 LoadingActivity 按已保存的 token 走完登录后的流程(门户、聊天组件、数据同步、主界面)；
 * 账号和密码随 sso_username/sso_password 带过去，聊天组件用它们登录。
 */
public class LoginActivity extends BaseFragmentActivity implements IBaseCallback {
    private EditText etLoginName;
    private EditText etPassword;
    private TextView tvError;
    private Button btnLogin;
    private LoginModel loginModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etLoginName = (EditText) findViewById(R.id.et_login_name);
        etPassword = (EditText) findViewById(R.id.et_login_password);
        tvError = (TextView) findViewById(R.id.tv_login_error);
        btnLogin = (Button) findViewById(R.id.btn_login);
        // Prefills the last name that logged in successfully, which onSuccess saves.
        etLoginName.setText(PreferenceUtils.getLastSuccessName(this));
        loginModel = new LoginModel(this);
        btnLogin.setOnClickListener(v -> login());
        // Switches to SMS login and closes this screen, so back does not return here.
        findViewById(R.id.tv_sms_login).setOnClickListener(v -> {
            startActivity(new Intent(LoginActivity.this, SMSLoginActivity.class));
            finish();
        });
    }

    private void login() {
        // The name is trimmed but the password is taken as typed, so leading or trailing spaces
        // count.
        String loginName = etLoginName.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(password)) {
            tvError.setText(R.string.login_error_empty);
            return;
        }
        tvError.setText("");
        // Stays disabled until a callback arrives, so a second tap cannot send a second request.
        btnLogin.setEnabled(false);
        showDialog();
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.loginName = loginName;
        // The password is encoded with DesUtil before it is sent.
        loginInfo.loginPassword = DesUtil.encode("YOUR_KEY", password);
        loginInfo.groupCorpId = OAConText.getInstance(this).group_corp_id;
        loginModel.getDataFromServerByType(LoginModel.TYPE_LOGIN, loginInfo);
    }

    @Override
    public void onSuccess(int type, Object object) {
        dismissDialog();
        btnLogin.setEnabled(true);
        LoginEntity loginEntity = (LoginEntity) object;
        // Example: code 200 with a null result still shows the failure text.
        if (loginEntity.getCode() != 200 || loginEntity.getResult() == null) {
            tvError.setText(R.string.login_error_failed);
            return;
        }
        // Everything is saved before LoadingActivity starts, since it works from the stored token.
        PreferenceUtils.saveAccessToken(loginEntity.getResult().accessToken);
        PreferenceUtils.saveRefreshToken(loginEntity.getResult().refreshToken);
        PreferenceUtils.savessoToken(loginEntity.getResult().ssoToken);
        PreferenceUtils.saveLastSuccessName(this, loginEntity.getResult().getLoginName());
        PreferenceUtils.saveUserInfo(this, loginEntity.getResult().getUserName(), loginEntity.getResult().getUserId(), "",
                loginEntity.getResult().getUserName(), "", "", loginEntity.getResult().getIsEMIUser(),
                loginEntity.getResult().getGroupCorpId(), loginEntity.getResult().getLoginName(), loginEntity.getResult().getSsoToken());
        startActivity(new Intent(this, LoadingActivity.class)
                .putExtra(LoadingActivity.SSO_LOGIN_USERNAME_KEY, loginEntity.getResult().getLoginName())
                .putExtra(LoadingActivity.SSO_LOGIN_PASSWORD_KEY, etPassword.getText().toString()));
        finish();
    }

    /**
     * 显示服务器返回的原因，如密码错误
     */
    @Override
    public void onFail(int type, int errorCode, String message, Object object) {
        dismissDialog();
        btnLogin.setEnabled(true);
        // Falls back to the generic failure text when the server gives no message.
        tvError.setText(TextUtils.isEmpty(message) ? getString(R.string.login_error_failed) : message);
    }
}
