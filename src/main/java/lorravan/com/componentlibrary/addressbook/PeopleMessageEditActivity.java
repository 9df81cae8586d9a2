/*
 * Edits one field of an OrgUser received through the starting Intent and saves it through
 * BookInit's callback. The "fieldName" extra names the OrgUser field to change. initDate adapts
 * the editor: birthday and gender use pickers supplied by the callback, while phone-like fields
 * accept only digits and '-'. On save the text is checked for that field, written into the OrgUser
 * by reflection, and sent with callSavePeopleMessage. The activity registers itself as BookInit's
 * CallBackRequestListener, and the success or failure callback then closes the screen. On success
 * the edited OrgUser becomes BookInit's cached one, which PeopleMessageActivity reads again in
 * onResume.
 */
package lorravan.com.componentlibrary.addressbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.entity.OrgUser;
import lorravan.com.componentlibrary.listener.CallBackRequestListener;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeopleMessageEditActivity extends BaseFragmentActivity implements
        View.OnClickListener, CallBackRequestListener {
    private ImageView btn_daiban_person;
    /**
     * fieldName must name a field declared by OrgUser; it drives both the input setup in initDate
     * and the checks in onClick.
     */
    private String title, fieldName;
    private EditText et_value;
    private TextView tv_save, tv_title;
    private ProgressBar progress_;
    /**
     * Edits are applied to this object, and it reaches BookInit only in
     * classBackRequstPeopleOnSuccess.
     */
    private OrgUser orgUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ht_activity_people_message_edit);
        initView();
        initDate();
    }

    public void initView() {
        btn_daiban_person = findViewById(R.id.btn_daiban_person);
        et_value = findViewById(R.id.et_value);
        tv_title = findViewById(R.id.tv_title);
        tv_save = findViewById(R.id.tv_save);
        progress_ = findViewById(R.id.progress_);
    }

    public void initDate() {
        Intent intent = PeopleMessageEditActivity.this.getIntent();
        title = intent.getStringExtra("title");
        fieldName = intent.getStringExtra("fieldName");
        String value = intent.getStringExtra("value");
        orgUser = (OrgUser) intent.getSerializableExtra("orgUser");
        // A missing "value" extra would show the text "null".
        et_value.setText("" + value);
        tv_title.setText("" + title);
        btn_daiban_person.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        // fieldName must be present in the Intent; a null value would throw here.
        if (fieldName.equals("birthday")) {
            //生日
            et_value.setFocusable(false);
            // The tag lets onClick's fallback branch tell which picker to reopen when et_value is
            // tapped.
            et_value.setTag(fieldName);
            et_value.setFocusableInTouchMode(false);
            et_value.setOnClickListener(this);
            // Waits 300 ms on a background thread, then opens the date picker on the UI thread, so
            // the picker appears by itself shortly after the screen opens.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    PeopleMessageEditActivity.this
                            .runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    BookInit.getInstance().getmCallbackMX()
                                            .settingData(
                                                    PeopleMessageEditActivity.this,
                                                    et_value);
                                }
                            });

                }
            }).start();
        } else if (fieldName.equals("gender")) {
            //性别
            et_value.setFocusable(false);
            et_value.setTag(fieldName);
            et_value.setFocusableInTouchMode(false);
            et_value.setOnClickListener(this);
            // Same delayed auto-open as for birthday, using the gender picker instead.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    PeopleMessageEditActivity.this
                            .runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    BookInit.getInstance().getmCallbackMX()
                                            .settingGender(
                                                    PeopleMessageEditActivity.this,
                                                    et_value);
                                }
                            });
                }
            }).start();
        } else if (fieldName.equals("mobile_phone")) {
            //手机
            et_value.setInputType(InputType.TYPE_CLASS_PHONE);
            // DigitsKeyListener limits typed characters to digits and '-', on top of the phone
            // keyboard.
            et_value.setKeyListener(DigitsKeyListener
                    .getInstance("1234567890-"));
        } else if (fieldName.equals("office_phone")) {
            //办公电话
            et_value.setInputType(InputType.TYPE_CLASS_PHONE);
            et_value.setKeyListener(DigitsKeyListener
                    .getInstance("1234567890-"));
        } else if (fieldName.equals("home_phone")) {
            //家庭电话
            et_value.setInputType(InputType.TYPE_CLASS_PHONE);
            et_value.setKeyListener(DigitsKeyListener
                    .getInstance("1234567890-"));
        } else if (fieldName.equals("fax")) {
            //传真
            et_value.setInputType(InputType.TYPE_CLASS_PHONE);
            et_value.setKeyListener(DigitsKeyListener
                    .getInstance("1234567890-"));
        } else if (fieldName.equals("postal_code")) {
            // Postal codes get the phone keyboard and character set too, but on save only the
            // general "/>" check applies to them.
            et_value.setInputType(InputType.TYPE_CLASS_PHONE);
            et_value.setKeyListener(DigitsKeyListener
                    .getInstance("1234567890-"));
        }
        // Registers this screen for the save result; without this, the result callbacks would not
        // reach this activity.
        BookInit.getInstance().setCallBackRequestListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_daiban_person) {
            //返回
            PeopleMessageEditActivity.this.finish();
        } else if (v.getId() == R.id.tv_save) {
            //更新个人信息
            String value = et_value.getText().toString();
            try {
                // An unknown fieldName throws NoSuchFieldException; it is only printed, and the
                // save below still runs with the OrgUser unchanged.
                Field field = orgUser.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                // Email and the phone fields have their own format checks; every other field is
                // rejected only if it contains "/>".
                if (fieldName.equals("email")) {
                    if (!isEmail(value)) {
                        Toast.makeText(PeopleMessageEditActivity.this,
                                "输入格式错误，请重新输入", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (fieldName.equals("mobile_phone")) {
                    if (!isPhoneNumberValid(value)) {
                        Toast.makeText(PeopleMessageEditActivity.this,
                                "输入格式错误，请重新输入", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (fieldName.equals("office_phone") || fieldName.equals("home_phone")) {
                    if (!isHomeNumberValid(value)) {
                        Toast.makeText(PeopleMessageEditActivity.this,
                                "输入格式错误(注：座机需加区号)", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (fieldName.equals("fax")) {
                    if (!isFaxNumberValid(value)) {
                        Toast.makeText(PeopleMessageEditActivity.this,
                                "输入格式错误，请重新输入", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (value.contains("/>")) {
                    Toast.makeText(PeopleMessageEditActivity.this,
                            "输入不合法，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The displayed gender text is stored as a code: 女 becomes 2, 男 becomes 1, and
                // anything else becomes 0.
                if (fieldName.equals("gender")) {
                    String val = "0";
                    if (value.equals("女")) {
                        val = "2";
                    } else if (value.equals("男")) {
                        val = "1";
                    }
                    field.set(orgUser, Integer.parseInt(val));
                } else {
                    // Other fields are set as Strings; if the field is not a String, set throws,
                    // the exception is only printed, and the old value is saved.
                    field.set(orgUser, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            orgUser.setEfs1("");
            // The progress bar stays visible until one of the two result callbacks hides it.
            progress_.setVisibility(View.VISIBLE);
            BookInit.getInstance().getmCallbackMX()
                    .callSavePeopleMessage(orgUser, 1, "");
        } else {
            // Only et_value is given this listener with a tag, and only for birthday or gender, so
            // tapping it reopens the matching picker.
            if (v.getTag().toString().equals("birthday")) {
                BookInit.getInstance().getmCallbackMX()
                        .settingData(this, et_value);
            } else if (v.getTag().toString().equals("gender")) {
                BookInit.getInstance().getmCallbackMX()
                        .settingGender(this, et_value);
            }
        }

    }


    // 邮箱验证
    public boolean isEmail(String str) {
        Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        return pattern.matcher(str).matches();
    }

    /**
     * 固定电话
     */
    public static boolean isHomeNumberValid(String value) {
        // Accepts an area code of 0 plus 2–3 digits, a hyphen and 7–8 digits, such as
        // "010-12345678", or an 11-digit number starting with 13, 14, 15 or 18, such as
        // "13812345678".
        String num = "^((0\\d{2,3}-\\d{7,8})|(1[3584]\\d{9}))$";
        Pattern pattern = Pattern.compile(num);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    /**
     * 手机号验证
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        Pattern pattern = Pattern.compile("(1[0-9][0-9]|15[0-9]|18[0-9])\\d{8}");
        // Pattern.matches must match the whole string, so any 11 digits starting with 1 pass:
        // "13812345678" is accepted, while "1381234567" (10 digits) is rejected.
        return Pattern.matches("(1[0-9][0-9]|15[0-9]|18[0-9])\\d{8}", phoneNumber);
    }

    /**
     * 传真
     */
    public static boolean isFaxNumberValid(String faxNumber) {
        // Accepts an optional 2–4 digit prefix, then groups of digits that may be split by '-',
        // '_', '－' or '—', or else a mobile-like 0?1[35] followed by 9 digits. For example,
        // "0755-12345678" matches as prefix "0755-" plus "12345678".
        Pattern pattern = Pattern
                .compile("(^(\\d{2,4}[-_－—]?)?\\d{3,8}([-_－—]?\\d{3,8})?([-_－—]?\\d{1,7})?$)|(^0?1[35]\\d{9}$)");
        return pattern.matcher(faxNumber).matches();
    }

    @Override
    public void classBackRequstPeopleOnSuccess() {
        // Caching the edited OrgUser here is what lets PeopleMessageActivity.onResume show the new
        // value.
        BookInit.getInstance().setOrgUser(orgUser);
        progress_.setVisibility(View.GONE);
        Toast.makeText(PeopleMessageEditActivity.this, "修改成功",
                Toast.LENGTH_SHORT).show();
        PeopleMessageEditActivity.this.finish();
    }

    @Override
    public void classBackRequstPeopleOnFail() {
        // On failure only BookInit's bitmap is cleared; the cached OrgUser stays as it was, so the
        // edit is not shown.
        BookInit.getInstance().setBitmap(null);
        progress_.setVisibility(View.GONE);
        Toast.makeText(PeopleMessageEditActivity.this, "修改失败",
                Toast.LENGTH_SHORT).show();
        PeopleMessageEditActivity.this.finish();
    }

}
