/*
 * Searches users as the query is typed: each text change either hides the result list for an empty
 * query, or shows a progress bar and runs SYS_UserDAO.findIdByUser on a new background thread. The
 * matches are wrapped in a SYS_Department built on the spot with Constant.ROOTNODE_STRINGID as its
 * code and are shown through a UserDetailChildAdapter back on the UI thread. Both a click on
 * btn_daiban_person and a back press finish the activity.
 */
package lorravan.com.componentlibrary.addressbook;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.adapter.UserDetailChildAdapter;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.base.BaseApplication;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.client.widget.CharacterParser;
import lorravan.com.componentlibrary.dao.SYS_UserDAO;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;

import java.util.ArrayList;
import java.util.List;

public class GeneralFunctionSearchActivity extends BaseFragmentActivity implements TextWatcher,View.OnClickListener{
 public ImageView btn_daiban_person;
 private TextView general_is_exit;

    private CharacterParser characterParser;
    private EditText school_friend_member_search_input;
    private List<SYS_User> userList;
    private ListView general_search_list;
    private List<SYS_User> filterDateList;

    private SYS_UserDAO mSYS_UserDAO;
    private ProgressBar progress_search;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ht_activity_general_search);
        initContent();

    }

    /*
     * 初始化控件
     */
    private void initContent() {
        mSYS_UserDAO = new SYS_UserDAO(GeneralFunctionSearchActivity.this, BaseApplication.getApplication(GeneralFunctionSearchActivity.this));
        btn_daiban_person = (ImageView) findViewById(R.id.btn_daiban_person);
        school_friend_member_search_input = (EditText) findViewById(R.id.school_friend_member_search_input);
        general_is_exit = (TextView) findViewById(R.id.general_is_exit);
        general_search_list = (ListView) findViewById(R.id.general_search_list);
        progress_search = (ProgressBar) findViewById(R.id.progress_search);
        userList = BaseApplication.getApplication(GeneralFunctionSearchActivity.this).getUserList();
        characterParser = CharacterParser.getInstance();
        // The activity is its own TextWatcher, so every keystroke reaches onTextChanged and starts
        // a search.
        school_friend_member_search_input.addTextChangedListener(this);
        btn_daiban_person.setOnClickListener(this);
        school_friend_member_search_input.setFocusableInTouchMode(true);
    }




    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every change, deletions included, so clearing the field hides the list.
        filterUser(s.toString());
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    private void filterUser(final String filterStr) {
        // An empty query only hides the list; the adapter from the previous search stays attached.
        if (TextUtils.isEmpty(filterStr)) {
            general_search_list.setVisibility(View.GONE);
        } else {
            general_search_list.setVisibility(View.VISIBLE);
            progress_search.setVisibility(View.VISIBLE);

            // The database query runs on a new thread per text change, off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        try {
                            filterDateList = mSYS_UserDAO.findIdByUser(filterStr.toString());
                            // Views may only be touched on the UI thread, so the adapter is built
                            // and attached there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final SYS_Department department = new SYS_Department();
                                    department.setDepartmentCode(Constant.ROOTNODE_STRINGID);
                                    department.setFullName("");
                                    // The ArrayList constructor copies the results, so the
                                    // department holds its own list.
                                    department.setSYS_User(new ArrayList<SYS_User>(filterDateList));
                                    UserDetailChildAdapter adapter = new UserDetailChildAdapter(department, null, true,GeneralFunctionSearchActivity.this);
                                    general_search_list.setAdapter(adapter);
                                    progress_search.setVisibility(View.GONE);
                                }
                            });
                        } catch (Exception e) {
                            // A failed query is only printed; the progress bar is hidden only on
                            // success, so it stays visible.
                            e.printStackTrace();
                        }

                    }
                }
            }).start();

        }
    }

    @Override
    public void onClick(View view) {

        // Only btn_daiban_person has this activity as its click listener, so no other view reaches
        // this method.
        if (view.getId() == R.id.btn_daiban_person) {//返回
            finish();
        }

    }
}
