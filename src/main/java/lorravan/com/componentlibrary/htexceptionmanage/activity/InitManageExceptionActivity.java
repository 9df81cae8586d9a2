/*
 * Hosts the exception to-do list fragment and its title bar, configured from the launching intent.
 * initView reads the extras, picks which person button is visible, attaches a pop-up menu to the
 * "more" button and adds the fragment with app_id and the water-security flag as arguments.
 * onClick then sends the person buttons either to finish() or to the parent tab activity,
 * depending on the same "Type" flag.
 */
package lorravan.com.componentlibrary.htexceptionmanage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.htexceptionmanage.fragment.ManageExceptionTodoListFragment;
import lorravan.com.componentlibrary.proxy.myenum.ApplicationAllEnum;
import lorravan.com.componentlibrary.proxy.pop.ToRightPopMenum;

public class InitManageExceptionActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ManageExceptionTodoListFragment manageExceptionTodoListFragment;
    /**
     * Holds the "Type" intent extra (false when absent). It decides both which person button is
     * shown and what tapping it does.
     */
    private boolean flag=false;
    public String app_id;//应用入口id
    private ImageView functionButton;
    private ToRightPopMenum functionPopMenu;
    private TextView tv_exception_title;
    private int   isWaterSecurity=0;//是否水务：0否，1是
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception);
        initView();
    }


    protected void initView() {
        ImageView button1=(ImageView) this.findViewById(R.id.btn_exception_person);
        ImageView button2=(ImageView) this.findViewById(R.id.btn_exception_person_home);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        functionButton=(ImageView) findViewById(R.id.imageview_exception_more);
        functionPopMenu=new ToRightPopMenum(InitManageExceptionActivity.this);
        functionPopMenu.setView(ApplicationAllEnum.DB.tab_item_id, functionButton);
        tv_exception_title = findViewById(R.id.tv_exception_title);
        functionButton.setOnClickListener(this);
        String com_alert_mobileconfig_include_security = getIntent().getStringExtra("com_alert_mobileconfig_include_security");
        // A missing or empty extra becomes 0. Any other value is parsed as an int, so a
        // non-numeric string throws NumberFormatException here.
        isWaterSecurity = Integer.parseInt(com_alert_mobileconfig_include_security == null ? "0" : (com_alert_mobileconfig_include_security.equals("")? "0" : com_alert_mobileconfig_include_security));
        flag = getIntent().getBooleanExtra("Type", false);
        app_id= getIntent().getStringExtra("app_id");
        // This static field is set before the fragment is created, to "home" when Type is true and
        // "notHome" otherwise.
        Constant.addGeneralChannel = !flag ? "notHome" : "home";
        // When not opened with Type true, the home-style person button is shown and the plain one
        // is hidden.
        if (!flag) {
            button2.setVisibility(View.VISIBLE);
            button1.setVisibility(View.GONE);
        }
        Bundle bundle = new Bundle();
        bundle.putString("app_id", app_id);
        bundle.putInt("com_alert_mobileconfig_include_security", isWaterSecurity);
        manageExceptionTodoListFragment = new ManageExceptionTodoListFragment();
        manageExceptionTodoListFragment.setArguments(bundle);
        // The fragment goes into the ll_exception container. This runs on each onCreate, so there
        // is no check for an existing instance.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.ll_exception,manageExceptionTodoListFragment);
        transaction.show(manageExceptionTodoListFragment);
        transaction.commit();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_exception_person_home || id == R.id.btn_exception_person) {//个人按钮
            // With Type true this screen simply closes. Otherwise the parent must be a
            // ClientTabActivity, or the cast or call fails.
            if (flag) {
                 finish();
            } else {
                ((ClientTabActivity) getParent()).callUserMeesageMain();
            }
        } else if (id == R.id.imageview_exception_more) {//更多按钮
            // Skipping the call while the menu is already visible avoids showing it a second time.
            if(!functionPopMenu.isShowing()){
                 functionPopMenu.showAsDropDown(v);
            }
        }
    }


}
