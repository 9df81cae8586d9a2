/*
 * Shows the current user's profile as a sorted list of labelled values. The data come from
 * BookInit's cached OrgUser or, when none is cached, from the SYS_User found by the current user
 * id and copied into an OrgUser. Each declared field of that OrgUser is shown only if TD_UserDAO
 * returns a TD_User for the field's name whose isActive is neither 0 nor 1. Gender codes and
 * birthdays are turned into display text, and rows are ordered by DisOrder. onResume rebuilds the
 * same list from BookInit's OrgUser and pushes it into the existing adapter, so a value saved on
 * the edit screen appears when the user returns.
 */
package lorravan.com.componentlibrary.addressbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.adapter.FragmentPeopleMessageAdapter;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.dao.SYS_UserDAO;
import lorravan.com.componentlibrary.dao.TD_UserDAO;
import lorravan.com.componentlibrary.entity.OrgUser;
import lorravan.com.componentlibrary.entity.PeopleMessage;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.entity.TD_User;
import lorravan.com.componentlibrary.photo.TailoringActivity;
import lorravan.com.componentlibrary.unit.ActivityUnit;
import lorravan.com.componentlibrary.unit.ConfigStyleUtil;
import lorravan.com.componentlibrary.unit.PhotoBitmapUtils;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class PeopleMessageActivity extends BaseFragmentActivity {

    private ListView lv_people_message;
    private FragmentPeopleMessageAdapter mFragmentPeopleMessageAdapter;
    private ArrayList<PeopleMessage> peopleMessages;
    private ImageView btn_daiban_person;
    /**
     * Read from the "isHome" Intent extra; it changes both the back button's icon and what tapping
     * that button does.
     */
    private boolean isHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ht_activity_people_message);
        initView();
        initDate();
    }

    public void initView() {
        lv_people_message = findViewById(R.id.lv_people_message);
        btn_daiban_person = findViewById(R.id.btn_daiban_person);
    }

    /**
     * Must run after initView, because it uses btn_daiban_person and lv_people_message.
     */
    public void initDate() {
        isHome = getIntent().getBooleanExtra("isHome", false);
        if (isHome) {
            btn_daiban_person.setBackgroundResource(R.drawable.mx_btn_community_list_phone);
        }
        SYS_User user = null;
        SYS_UserDAO mSYS_UserDAO = new SYS_UserDAO(PeopleMessageActivity.this);
        OrgUser orgUser = BookInit.getInstance().getOrgUser();
        // The database is queried only when BookInit holds no OrgUser; a ParseException leaves
        // user null.
        if (orgUser == null) {
            try {
                user = mSYS_UserDAO.findLoginNameSYS_User(BookInit.getInstance().getCrrentUserId());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // With neither source available the screen closes; the return is needed because the code
        // below dereferences orgUser.
        if (user == null && orgUser == null) {
            PeopleMessageActivity.this.finish();
            return;
        }
        // user is non-null only when BookInit had no OrgUser, so this copy never replaces a cached
        // OrgUser.
        if (user != null) {
            orgUser = ConfigStyleUtil.copyOrgUser(user);
        }
        // getDeclaredFields covers only fields declared by OrgUser itself, not by superclasses,
        // and reflection gives no guaranteed order, which is why the list is sorted afterwards.
        Field[] field = orgUser.getClass().getDeclaredFields();
        peopleMessages = new ArrayList<>();
        peopleMessages = new ArrayList<>();
        for (int j = 0; j < field.length; j++) {
            String name = field[j].getName();
            field[j].setAccessible(true);
            TD_UserDAO mTD_UserDAO = new TD_UserDAO(PeopleMessageActivity.this);
            // Each field name is looked up as a TD_User display setting; a name with no setting is
            // skipped.
            TD_User mTDuser = mTD_UserDAO.getTD_User(name, true);
            // Only isActive values other than 0 and 1 are listed, so a field whose setting has
            // isActive 2 is shown, while one with isActive 1 is hidden.
            if (mTDuser != null && mTDuser.getIsActive() != 0 && mTDuser.getIsActive() != 1) {
                String val = "";
                try {
                    Field userf = orgUser.getClass().getDeclaredField(name);
                    userf.setAccessible(true);
                    // String concatenation turns a null field into the text "null"; a reflection
                    // failure leaves val as "".
                    val = "" + userf.get(orgUser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PeopleMessage messageModel = new PeopleMessage();
                messageModel.setName(name);
                // Gender codes map as "1" to 男 and "2" to 女; any other value, including "null",
                // shows 未知.
                if (name.equals("gender")) {
                    if (val.equals("1")) {
                        messageModel.setValue("男");
                    } else if (val.equals("2")) {
                        messageModel.setValue("女");
                    } else {
                        messageModel.setValue("未知");
                    }

                } else if (name.equals("birthday")) {
                    if (val != null && !val.equals("")) {
                        // Only the part before the first space is kept, so "1990-05-01 00:00:00"
                        // becomes "1990-05-01"; an empty birthday leaves the row's value unset.
                        messageModel.setValue(val.split(" ")[0]);
                    }
                } else {
                    messageModel.setValue(val);
                }
                messageModel.setDisOrder(mTDuser.getDisOrder());
                messageModel.setmTD_User(mTDuser);
                peopleMessages.add(messageModel);
            }
        }
        // Orders rows by ascending DisOrder, so a row with DisOrder 1 comes before one with
        // DisOrder 3.
        Comparator comp = new Comparator() {
            public int compare(Object o1, Object o2) {
                PeopleMessage p1 = (PeopleMessage) o1;
                PeopleMessage p2 = (PeopleMessage) o2;
                if (p1.DisOrder < p2.DisOrder) {
                    return -1;
                } else if (p1.DisOrder == p2.DisOrder) {
                    return 0;
                } else if (p1.DisOrder > p2.DisOrder) {
                    return 1;
                }
                return 0;
            }
        };
        // Collections.sort is stable, so rows with equal DisOrder keep the field order they were
        // added in.
        Collections.sort(peopleMessages, comp);
        // user is passed as well and is null whenever the data came from BookInit's cached
        // OrgUser.
        mFragmentPeopleMessageAdapter = new FragmentPeopleMessageAdapter(PeopleMessageActivity.this, peopleMessages, user, orgUser);
        lv_people_message.setAdapter(mFragmentPeopleMessageAdapter);
        btn_daiban_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the home variant, the button hands control to BookInit's callback instead of
                // closing this screen.
                if (isHome) {
                    BookInit.getInstance().getmCallbackMX().callUserMeesageMain();
                } else {
                    PeopleMessageActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        // Handles only request code 102 with RESULT_OK. The photo is read from the fixed path
        // filename.jpg at the root of external storage, its rotation is corrected, and the new
        // path goes to TailoringActivity as "imagePath".
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            try {
                String newPath = PhotoBitmapUtils.amendRotatePhoto(Environment.getExternalStorageDirectory().getAbsolutePath() + "/filename.jpg", PeopleMessageActivity.this);
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("imagePath", newPath);
                ActivityUnit.switchTo(PeopleMessageActivity.this, TailoringActivity.class, data);

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Spider", "exception->> " + e.getMessage() + "------" + e);
            }
        }
        // super receives every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is refreshed only when BookInit holds an OrgUser. In that case initDate also
        // took the cached-OrgUser path and built the adapter, so mFragmentPeopleMessageAdapter is
        // already set when setData is called.
        OrgUser orgUser = BookInit.getInstance().getOrgUser();
        if (orgUser != null) {
            Field[] field = orgUser.getClass().getDeclaredFields();
            peopleMessages = new ArrayList<>();
            peopleMessages = new ArrayList<>();
            for (int j = 0; j < field.length; j++) {
                String name = field[j].getName();
                field[j].setAccessible(true);
                TD_UserDAO mTD_UserDAO = new TD_UserDAO(PeopleMessageActivity.this);
                // Same filtering, gender and birthday formatting, and DisOrder sort as in
                // initDate, applied to BookInit's current OrgUser.
                TD_User mTDuser = mTD_UserDAO.getTD_User(name, true);
                if (mTDuser != null && mTDuser.getIsActive() != 0 && mTDuser.getIsActive() != 1) {
                    String val = "";
                    try {
                        Field userf = orgUser.getClass().getDeclaredField(name);
                        userf.setAccessible(true);
                        val = "" + userf.get(orgUser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PeopleMessage messageModel = new PeopleMessage();
                    messageModel.setName(name);
                    if (name.equals("gender")) {
                        if (val.equals("1")) {
                            messageModel.setValue("男");
                        } else if (val.equals("2")) {
                            messageModel.setValue("女");
                        } else {
                            messageModel.setValue("未知");
                        }

                    } else if (name.equals("birthday")) {
                        if (val != null && !val.equals("")) {
                            messageModel.setValue(val.split(" ")[0]);
                        }
                    } else {
                        messageModel.setValue(val);
                    }
                    messageModel.setDisOrder(mTDuser.getDisOrder());
                    messageModel.setmTD_User(mTDuser);
                    peopleMessages.add(messageModel);
                }
            }
            Comparator comp = new Comparator() {
                public int compare(Object o1, Object o2) {
                    PeopleMessage p1 = (PeopleMessage) o1;
                    PeopleMessage p2 = (PeopleMessage) o2;
                    if (p1.DisOrder < p2.DisOrder) {
                        return -1;
                    } else if (p1.DisOrder == p2.DisOrder) {
                        return 0;
                    } else if (p1.DisOrder > p2.DisOrder) {
                        return 1;
                    }
                    return 0;
                }
            };
            Collections.sort(peopleMessages, comp);
            // Reuses the adapter built in initDate and replaces its rows and OrgUser, instead of
            // creating a new adapter.
            mFragmentPeopleMessageAdapter.setData(peopleMessages, orgUser);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
