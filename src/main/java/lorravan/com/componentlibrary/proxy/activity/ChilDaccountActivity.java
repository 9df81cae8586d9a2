/*
 * Lists the sub-accounts saved in preferences as a JSON array, each row showing department name
 * and account id. Tapping a row saves the user info again with that account's id, department id
 * and department name, keeps every other field as currently stored, then closes the screen.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.unit.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 子帐号管理：列出登录时返回的业务系统帐号(cisAccountList)，选中的帐号作为办理业务时的身份
 */
public class ChilDaccountActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String saved = PreferenceUtils.getCisAccountList();
        // A missing or empty saved string gives an empty list instead of a parse.
        final JSONArray accounts = TextUtils.isEmpty(saved) ? new JSONArray() : JSON.parseArray(saved);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < accounts.size(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            // Rows are added in array order, so a list position is also the array index the click
            // handler reads.
            names.add(account.getString("cisDeptName") + "  " + account.getString("cisAccountId"));
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject account = accounts.getJSONObject(position);
            // Arguments are positional. All but the account id, department id and department name
            // are read back from preferences, so only those three change.
            PreferenceUtils.saveUserInfo(this, PreferenceUtils.getEMPUserName(this), PreferenceUtils.getEMPUserID(this),
                    account.getString("cisAccountId"), PreferenceUtils.getOAUserName(this),
                    account.getString("cisDeptId"), account.getString("cisDeptName"), PreferenceUtils.getIsEMIUser(this),
                    PreferenceUtils.getGroup_corp_id(this), PreferenceUtils.getLogin_name(this), PreferenceUtils.getssoToken());
            Toast.makeText(this, "已切换到 " + account.getString("cisDeptName"), Toast.LENGTH_SHORT).show();
            finish();
        });
        setContentView(listView);
    }
}
