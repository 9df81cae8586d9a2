/*
 * Runs a password-change screen. Two text watchers check the old and new passwords as they are
 * typed, show hints and enable the confirm button, and a click runs final checks before both
 * passwords are encoded into a request. Sending takes two steps through the same callbacks. First
 * a log-start call to the network manager comes back to success or fail, keyed by the function
 * code. That then posts the change request tagged with CHANGEPASSWORD. A result code of 200 logs
 * success, clears the session and returns to the tab activity; other outcomes count a failure, and
 * from the third one the picture captcha area is shown and checked on later submits.
 */
package lorravan.com.componentlibrary.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lorravan.com.componentlibrary.MyView.FloatLabeledEditText;
import lorravan.com.componentlibrary.MyView.VerifyCode;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.client.util.FastJsonUtils;
import lorravan.com.componentlibrary.entity.ChangeUserPasswordRequest;
import lorravan.com.componentlibrary.entity.ChangeUserPasswordResult;
import lorravan.com.componentlibrary.listener.ObserverCallBackType;
import lorravan.com.componentlibrary.proxy.interfaces.INetWorkManager;
import lorravan.com.componentlibrary.proxy.myenum.LogManagerEnum;
import lorravan.com.componentlibrary.thread.AnsynHttpRequest;
import lorravan.com.componentlibrary.thread.CHTTP;
import lorravan.com.componentlibrary.thread.GetFinalRefreshTokenAfterRequestValue;
import lorravan.com.componentlibrary.unit.DesUtil;
import lorravan.com.componentlibrary.unit.LogManagerProxy;
import lorravan.com.componentlibrary.unit.NetWorkManager;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.widget.CustomEditText;

/**
 * 修改密码activity，对接EMPAPI系统接口
 */

public class ChangeUserPasswordActivity extends BaseFragmentActivity implements View.OnClickListener,ObserverCallBackType {

    private ImageButton backButton=null;
    private EditText etOldPassword,etNewPassword;
    private CustomEditText verificationCodeEditView=null;//验证码输入框
    private FloatLabeledEditText floatLabeledEditText;
    private TextView tvOldNotific,tvNewNotific;
    private Button btSure;
    /**
     * Cached copies of both fields, updated in afterTextChanged. They start as empty strings so
     * length and equality checks work before anything is typed.
     */
    private String oldPassword="",newPassword="";
    private VerifyCode verifyCode;//验证码
    private LinearLayout llVerificationCode;//验证码区域
    private TextView tvVerCode;//验证码文字提示

    /**
     * change_password
     */
    private String CHANGEPASSWORD="change_password";

    /**
     * Built once per instance from the EMPAPI base URL. It is passed both when posting and to the
     * response helper in success.
     */
    public String CHANGEPASSWORDPATH= ServerUrlConstant.SERVER_EMPAPI_URL()
            +"logincontroller/updatePassword";
    /**
     * Filled in only by EmpApiLoginOut, each time it runs.
     */
    String LoginOutUrl="";//退出登录
    private  INetWorkManager netWorkManager;
    /**
     * Kept in a field because success and fail reuse it to post the change and to hand it to the
     * response helper.
     */
    private ChangeUserPasswordRequest changeUserPasswordRequest;
    /**
     * Counts failed change attempts. It is only ever incremented, so once the captcha area appears
     * it stays visible for the life of this activity.
     */
    private int chageNumnber=0;//修改密码失败次数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_password);

        floatLabeledEditText= (FloatLabeledEditText) findViewById(R.id.fle_verification_edittext);
        floatLabeledEditText.setHintGone();
        backButton=(ImageButton)findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("修改密码");
        initView();
        // Used only from the click path and the callbacks, so setting it after initView is enough.
        netWorkManager= LogManagerProxy.getProxyInstance(NetWorkManager.class);
    }

    private void initView(){
        etOldPassword= (EditText) findViewById(R.id.et_change_user_password_oldpass);
        // This watcher touches btSure and both hint views, which are looked up further down in
        // initView. That works because it only fires on later edits.
        etOldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the cached new password's length is checked here. The pattern and sameness
                // rules live in the new-password watcher, and the click handler repeats the length
                // and sameness checks.
                if(newPassword!=null&&!newPassword.equals("")&&newPassword.length()>=8){
                    if(!s.toString().equals("")) {
                        btSure.setEnabled(true);
                        btSure.setFocusable(true);
                        btSure.setBackgroundResource(R.drawable.change_user_password_button_confim_shape);
                        if(tvNewNotific.getVisibility()==View.VISIBLE){
                            tvNewNotific.setVisibility(View.GONE);
                        }
                        if(tvOldNotific.getVisibility()==View.VISIBLE) {
                            tvOldNotific.setVisibility(View.GONE);
                        }
                    }else{
                        if(tvNewNotific.getVisibility()==View.VISIBLE){
                            tvNewNotific.setVisibility(View.GONE);
                        }
                        tvOldNotific.setVisibility(View.VISIBLE);
                        tvOldNotific.setText("还未输入旧密码");
                        btSure.setEnabled(false);
                        btSure.setFocusable(false);
                        btSure.setBackgroundResource(R.drawable.change_user_password_button_shape);
                    }
                }else{
                    // With too short a new password the button stays disabled either way; only the
                    // old-password hint depends on whether this field is empty.
                    if(s.toString().equals("")){
                        tvOldNotific.setVisibility(View.VISIBLE);
                        tvOldNotific.setText("还未输入旧密码");
                    }else{
                        tvOldNotific.setVisibility(View.GONE);
                    }
                    btSure.setEnabled(false);
                    btSure.setFocusable(false);
                    btSure.setBackgroundResource(R.drawable.change_user_password_button_shape);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after onTextChanged, so the other watcher reads the
                // current old-password text from this cache.
                oldPassword=s.toString();
            }
        });
        etNewPassword= (EditText) findViewById(R.id.et_change_user_password_newpass);
        etNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Without an old password, every edit here disables the button and shows the
                // old-password hint instead of judging the new one.
                if(oldPassword!=null&&!oldPassword.equals("")){
                    if(!s.toString().equals("")&&s.toString().length()>=8){
                        // The first lookahead rejects text made only of letters and digits, the
                        // second rejects text made only of letters and non-word characters. So a
                        // digit and a non-word character are both required: "abc!1234" and
                        // "12345678!" match, while "abcdefg1" and "abcdefg!" do not. Underscore is
                        // outside the allowed set, so any "_" fails.
                        String pattern="^(?![A-Za-z0-9]+$)(?![A-Za-z\\W]+$)[a-zA-Z0-9\\W]{8,}$";
                        Pattern p=Pattern.compile(pattern);
                        Matcher matcher=p.matcher(s.toString());
                        boolean flag=matcher.matches();
                        if(flag) {//密码采用字母、数字和特殊字符组合的形式
                            // String.equals is case-sensitive, so "Abc!1234" and "abc!1234" count
                            // as different passwords.
                            if (oldPassword.equals(s.toString()) == true) {
                                tvNewNotific.setVisibility(View.VISIBLE);
                                tvNewNotific.setText("新旧密码不能相同");
                                btSure.setEnabled(false);
                                btSure.setFocusable(false);
                                btSure.setBackgroundResource(R.drawable.change_user_password_button_shape);
                            } else {
                                if(tvNewNotific.getVisibility()==View.VISIBLE){
                                    tvNewNotific.setVisibility(View.GONE);
                                }
                                if(tvOldNotific.getVisibility()==View.VISIBLE) {
                                    tvOldNotific.setVisibility(View.GONE);
                                }
                                btSure.setEnabled(true);
                                btSure.setFocusable(true);
                                btSure.setBackgroundResource(R.drawable.change_user_password_button_confim_shape);
                            }
                        }else{
                            tvNewNotific.setVisibility(View.VISIBLE);
                            tvNewNotific.setText("密码过于简单，需采用字母、数字和特殊字符组合的形式");
                            btSure.setEnabled(false);
                            btSure.setFocusable(false);
                            btSure.setBackgroundResource(R.drawable.change_user_password_button_shape);
                        }
                    }else {
                        tvNewNotific.setVisibility(View.VISIBLE);
                        tvNewNotific.setText("密码长度不能小于8位");
                        btSure.setEnabled(false);
                        btSure.setFocusable(false);
                        btSure.setBackgroundResource(R.drawable.change_user_password_button_shape);
                    }
                }else{
                    tvOldNotific.setVisibility(View.VISIBLE);
                    tvOldNotific.setText("还未输入旧密码");
                    btSure.setEnabled(false);
                    btSure.setFocusable(false);
                    btSure.setBackgroundResource(R.drawable.change_user_password_button_shape);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Read by the old-password watcher and by ensureChangePassword as the current new
                // password.
                newPassword=s.toString();
            }
        });
        tvOldNotific= (TextView) findViewById(R.id.tv_change_user_password_oldpass_notifice);
        tvNewNotific= (TextView) findViewById(R.id.tv_change_user_password_newpass_notifice);
        btSure= (Button) findViewById(R.id.bt_change_user_password_ensure);
        btSure.setOnClickListener(this);
        verificationCodeEditView=(CustomEditText)findViewById(R.id.verification_code);
        llVerificationCode=(LinearLayout)findViewById(R.id.ll_verification_code);
        verifyCode=(VerifyCode) findViewById(R.id.vc_pictrue);
        tvVerCode=(TextView)findViewById(R.id.tv_change_user_password_yzm);

        verificationCodeEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence value, int start, int before, int count) {
                // The comparison only runs when the trimmed text is exactly 4 characters. For
                // example "ab12" is checked while "ab1" is ignored. A mismatch only shows a toast
                // and does not change the button state.
                if(value.toString().trim().length()==4){
                    //判断验证码是否一致
                    if(!verifyCode.isEqualsIgnoreCase(value.toString().trim())){
                        Toast.makeText(ChangeUserPasswordActivity.this, "验证码输入错误，请重新输入", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        verificationCodeEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the DONE action, so its default handling is skipped. Any
                // other action returns false and is left to the framework.
                return actionId == EditorInfo.IME_ACTION_DONE;
            }
        });
    }
    @Override
    public void onClick(View v) {
        // The same listener could serve other views, so the id picks out the confirm button.
        if (v.getId() == R.id.bt_change_user_password_ensure) {
            //确认按钮
            ensureChangePassword();
        }
    }

    /**
     * 修改密码
     */
    private void ensureChangePassword(){
        // Uses the cached newPassword. A 7-character value shows the length hint and stops here.
        if(newPassword.length()>=8){

        }else{
            tvNewNotific.setVisibility(View.VISIBLE);
            tvNewNotific.setText("密码长度不能小于8位");
            return;
        }
        if(newPassword.equals(oldPassword)){
            tvNewNotific.setVisibility(View.VISIBLE);
            tvNewNotific.setText("新旧密码不能相同");
            return;
        }

        //验证码
        if(llVerificationCode.getVisibility()==View.VISIBLE){
            // Runs only once the captcha area is visible, which happens from the third failed
            // attempt. Until then no captcha is required.
            if(!verifyCode.isEqualsIgnoreCase(verificationCodeEditView.getText().toString().trim())){
                Toast.makeText(ChangeUserPasswordActivity.this, "验证码输入错误，请重新输入", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The dialog stays up until the CHANGEPASSWORD branch of success or fail dismisses it.
        setDialogValue("修改密码中，请稍后");
        setCanceledOnTouchOutside(false);
        super.showDialog();


        changeUserPasswordRequest = new ChangeUserPasswordRequest();
        // Both passwords go through DesUtil.encode with the same key string, so only encoded
        // values are placed in the request.
        changeUserPasswordRequest.newPasswd=DesUtil.encode("YOUR_KEY",newPassword);
        changeUserPasswordRequest.oldPasswd=DesUtil.encode("YOUR_KEY",oldPassword);
        // This call does not send the change itself. Its outcome arrives in success or fail with
        // requestName equal to the function code, and both branches then post the request.
        netWorkManager.logFunactionStart(this,this, LogManagerEnum.CHANGEUSERPASSWORD);
    }

    @Override
    public void success(String requestValue, int type, String requestName) {
        // First step: the log-start call finished.
        if(LogManagerEnum.CHANGEUSERPASSWORD.functionCode.equals(requestName)){
            // Tagged with CHANGEPASSWORD so the server's answer comes back to the second branch
            // below.
            AnsynHttpRequest.requestByPostWithToken(this, changeUserPasswordRequest,
                    CHANGEPASSWORDPATH, CHTTP.POSTWITHTOKEN,
                    this,CHANGEPASSWORD, LogManagerEnum.CHANGEUSERPASSWORD.functionCode);

        }else if(requestName.equals(CHANGEPASSWORD)){//修改密码
            // The raw response is passed with the path, the request body and this callback, and
            // only the string it returns is parsed.
            requestValue= GetFinalRefreshTokenAfterRequestValue.getFinalRequestValue(this,
                    requestValue,type,this.CHANGEPASSWORDPATH,
                    changeUserPasswordRequest,this,requestName, LogManagerEnum.CHANGEUSERPASSWORD.functionCode);
            super.dismissDialog();
            if(!TextUtils.isEmpty(requestValue)){
                ChangeUserPasswordResult defaultPassResulu= FastJsonUtils.getPerson(requestValue,ChangeUserPasswordResult.class);
                if(defaultPassResulu!=null){
                    // Only code 200 counts as success. Any other code shows the server's message,
                    // logs a failure and counts toward the captcha threshold.
                    if(defaultPassResulu.code==200){
                        netWorkManager.logFunactionFinsh(this,this,"changeUserPasswordFinish",
                                LogManagerEnum.CHANGEUSERPASSWORD.functionCode,defaultPassResulu.message, INetWorkManager.State.SUCCESS);
                        // Reuses the progress dialog as a notice while logOut switches screens.
                        setDialogValue("修改密码成功,将退出到登录界面");
                        setCanceledOnTouchOutside(false);
                        super.showDialog();
                        logOut();
                    }else {
                        //设置验证码的显示
                        setVerificationCodeVisiable();
                        // Shown after the counter update, so the third failure reveals the captcha
                        // and shows the message together.
                        Toast.makeText(this, defaultPassResulu.message, Toast.LENGTH_SHORT).show();
                        netWorkManager.logFunactionFinsh(this,this,"changeUserPasswordFinish",
                                LogManagerEnum.CHANGEUSERPASSWORD.functionCode,defaultPassResulu.message, INetWorkManager.State.FAIL);
                    }
                }else{
                    //设置验证码的显示
                    setVerificationCodeVisiable();
                    // A response that parses to null counts as a failed attempt, just like a
                    // non-200 code.
                    netWorkManager.logFunactionFinsh(this,this,"changeUserPasswordFinish",
                            LogManagerEnum.CHANGEUSERPASSWORD.functionCode,"解析后实体为空", INetWorkManager.State.FAIL);
                }
            }else{
                //设置验证码的显示
                setVerificationCodeVisiable();
                // An empty result from the helper is treated the same as an unparsable one.
                netWorkManager.logFunactionFinsh(this,this,"changeUserPasswordFinish",
                        LogManagerEnum.CHANGEUSERPASSWORD.functionCode,"解析后实体为空", INetWorkManager.State.FAIL);
            }
        }
    }

    @Override
    public void fail(String exceptionMessage, int type, String requestName) {
        // A failed log-start still posts the change, so a logging failure does not block the
        // password change.
        if(LogManagerEnum.CHANGEUSERPASSWORD.functionCode.equals(requestName)){
            AnsynHttpRequest.requestByPostWithToken(this, changeUserPasswordRequest,
                    CHANGEPASSWORDPATH, CHTTP.POSTWITHTOKEN,
                    this,CHANGEPASSWORD, LogManagerEnum.CHANGEUSERPASSWORD.functionCode);
        }else if(requestName.equals(CHANGEPASSWORD)){
            // A transport failure also counts toward the three-failure captcha rule.
            super.dismissDialog();
            //设置验证码的显示
            setVerificationCodeVisiable();
            Toast.makeText(this,"请您稍后重试",Toast.LENGTH_SHORT).show();
            netWorkManager.logFunactionFinsh(this,this,"changeUserPasswordFinish",
                    LogManagerEnum.CHANGEUSERPASSWORD.functionCode,exceptionMessage, INetWorkManager.State.FAIL);
        }else if(requestName.equals("LoginOut")){
            // A failed logout only closes the dialog, plus a toast when the message contains
            // either timeout marker. A successful logout matches no branch in success.
            super.dismissDialog();
            if(exceptionMessage.contains("超时")||exceptionMessage.contains("TIMEOUT")){
                Toast.makeText(this,"退出登录请求超时",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * No main-thread work is needed on this screen.
     */
    @Override
    public void callbackMainUI(String successMessage) {

    }

    /**
     * Left empty: a missing network gets no handling here.
     */
    @Override
    public void notNetwork() {

    }

    /**
     * 退出登录接口
     */
    public void EmpApiLoginOut() {
        // Posts with a null body, the tag "LoginOut" and function code "0". Only its failure is
        // handled, in fail.
        LoginOutUrl=ServerUrlConstant.SERVER_EMPAPI_URL()+"logincontroller/loginout";
        AnsynHttpRequest.requestByPostWithToken(this,
                null,LoginOutUrl, CHTTP.POSTWITHTOKEN,
                this,"LoginOut","0");
    }

    public void logOut(){
        // Session values on the BookInit singleton are blanked first, then the stored token and
        // user info, before navigating away.
        BookInit.getInstance().setPortalId("");
        BookInit.getInstance().setPortalName("");
        BookInit.getInstance().setEmi_network_id("");
        BookInit.getInstance().setMx_appid("");
        BookInit.getInstance().setNetwork_name("");
        BookInit.getInstance().setNetwork_code("");
        PreferenceUtils.clearToken();//清空token
        PreferenceUtils.resetUserInfo(this);//恢复用户信息

        // Opens ClientTabActivity with action "finish" and app-to-app extras set to false and -1.
        Intent i = new Intent(this, ClientTabActivity.class);
        i.setAction("finish");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("start_type_app2app",false);
        i.putExtra("app2app_data_type", -1);
        startActivity(i);
        // The server logout is posted after the tab activity is started and before this screen
        // finishes.
        EmpApiLoginOut();
        finish();
    }

    /**
     * 修改失败达到3次后显示验证码
     */
    private void setVerificationCodeVisiable(){
        // Example: the first failure makes the count 1 and the second 2, so nothing shows yet. The
        // third makes it 3, which reveals both the captcha hint and the input area.
        chageNumnber=chageNumnber+1;
        if(chageNumnber>=3){
            tvVerCode.setVisibility(View.VISIBLE);
            llVerificationCode.setVisibility(View.VISIBLE);
        }
    }
}
