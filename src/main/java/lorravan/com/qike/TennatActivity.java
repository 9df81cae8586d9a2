/*
 * Lists the tenants saved in preferences, lets the user pick one, then asks the server for that
 * user's info within the chosen tenant and stores the result. initView builds the list and its
 * click handling, then initData fills mDatas from the stored tenant JSON. The commit button calls
 * getUserInfo, which reads the tenant at positionSel. positionSel is shared by the row binder, the
 * click listener and the request, so the highlighted row and the submitted tenant come from the
 * same field. On a 200 reply the tenant and user data are saved, a service may be started and the
 * screen closes.
 */
package lorravan.com.qike;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.client.util.Utils;
import lorravan.com.componentlibrary.ui.login.data.logindata.QKTenantList;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.PreferenceUtils;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.ToastUtils;
import lorravan.com.qike.enity.QKThirdAppUser;
import lorravan.com.qike.enity.UserInfoRoot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class TennatActivity extends BaseFragmentActivity {

    private XRecyclerView xrcView;

    /**
     * Backing list handed to the adapter; it is cleared and refilled in place so the adapter keeps
     * the same reference.
     */
    private List<QKTenantList> mDatas = new ArrayList<>();

    private CommonAdapter<QKTenantList> mAdapter;

    /**
     * Index into mDatas of the selected tenant; it starts at 0, so pressing commit without tapping
     * a row submits the first tenant.
     */
    private int positionSel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tennat);
        Utils.setStatusQK(this);

        initView();
    }

    private void initView() {
        findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUserInfo();
            }
        });

        xrcView = findViewById(R.id.xrc_view);
        mAdapter = new CommonAdapter<QKTenantList>(TennatActivity.this,R.layout.tennat_item,mDatas) {
            @Override
            protected void convert(ViewHolder viewHolder, QKTenantList item, int position) {
                viewHolder.setText(R.id.tv_tennatName,item.getName());
                // The binder compares position minus one with positionSel, the same offset the
                // click listener subtracts.
                if (position - 1 == positionSel) {
                    viewHolder.setBackgroundRes(R.id.iv_tennat,R.drawable.tennat_sel);
                    viewHolder.setBackgroundRes(R.id.ll_content,R.drawable.shape_tennat_item_sel);
                } else {
                    viewHolder.setBackgroundRes(R.id.iv_tennat,R.drawable.tennat_unsel);
                    viewHolder.setBackgroundRes(R.id.ll_content,R.drawable.shape_tennat_item);
                }
            }
        };

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        xrcView.setLayoutManager(manager);
        // Pull-to-refresh and load-more are both off; the list is filled only from preferences.
        xrcView.setPullRefreshEnabled(false);
        xrcView.setLoadingMoreEnabled(false);

        xrcView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Click positions are treated as one above the mDatas index, so one is subtracted.
                // The full refresh that follows redraws both the old and the new highlighted rows.
                positionSel = position - 1;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        initData();
    }

    /**
     * Reads the tenant at positionSel, so mDatas must hold that index; with an empty list, get
     * throws before any request is sent.
     */
    private void getUserInfo() {
        showDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("userId", BookInit.getInstance().getCrrentUserId());
        map.put("qk_AccessToken", PreferenceUtils.getQKAccessToken());
        map.put("qk_CorpId",mDatas.get(positionSel).getCorpId());
        map.put("qk_TenantId",mDatas.get(positionSel).getTenantId());

        NetRequestUtil.postString(ServerUrlConstant.SERVER_EMPAPI_URL() + "user/getInfo", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                dismissDialog();
                System.out.print("failed");
            }

            @Override
            public void onResponse(String response, int i) {
                dismissDialog();
                try {
                    UserInfoRoot userInfoRoot = JSON.parseObject(response,UserInfoRoot.class);
                    // Only code 200 saves anything; other codes show the server message and leave
                    // the screen open. A parse failure or a missing result lands in the catch
                    // below and is only logged, so the dialog is gone but nothing is stored.
                    if (userInfoRoot.getCode() == 200) {

                        PreferenceUtils.saveQKTenantId(mDatas.get(positionSel).getTenantId());
                        PreferenceUtils.saveQKCorpId(mDatas.get(positionSel).getCorpId());
                        // This app list is replaced below by the user's third-app codes whenever
                        // the reply carries a user.
                        PreferenceUtils.saveMobileUacApps(mDatas.get(positionSel).getMobileUacApps());
                        PreferenceUtils.saveSelectQKTennat(true);

                        Log.i("getInfo", "获取用户信息成功：" + JSON.toJSONString(userInfoRoot.getResult().getQKUser()));

                        PreferenceUtils.saveQKUser(JSON.toJSONString(userInfoRoot.getResult().getQKUser()));

                        if (!TextUtils.isEmpty(userInfoRoot.getResult().getQKUser().getSolutionCode())) {
                            PreferenceUtils.saveQKSoltionCode(userInfoRoot.getResult().getQKUser().getSolutionCode());
                        }

                        if (!TextUtils.isEmpty(userInfoRoot.getResult().getQKUser().getUid())) {
                            PreferenceUtils.saveQKUid(userInfoRoot.getResult().getQKUser().getUid());
                        }

                        if (userInfoRoot.getResult().getQKUser() != null) {
                            // Collects each non-empty third code once, in first-seen order: codes
                            // "a", "", "a", "b" give ["a", "b"].
                            List<String> list = new ArrayList<>();
                            List<QKThirdAppUser> thirdApps = userInfoRoot.getResult().getQKUser().getThirdApps();

                            if (thirdApps.size() > 0) {
                                for (QKThirdAppUser item : thirdApps) {
                                    if (!TextUtils.isEmpty(item.getThirdCode()) && !list.contains(item.getThirdCode())) {
                                        list.add(item.getThirdCode());
                                    }
                                }
                            }

                            PreferenceUtils.saveMobileUacApps(list);
                        }

                        Intent intent = new Intent(TennatActivity.this, QKWebSocketService.class);

                        // The service is started only on API 26 and above; on older systems the
                        // screen just closes.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startService(intent);
                        }

                        finish();
                    } else {
                        ToastUtils.showToast(TennatActivity.this,userInfoRoot.getMessage());
                    }
                } catch (Exception e) {
                    Log.e("getInfo","获取用户信息失败：" + e.getMessage());
                }
            }
        });
    }

    private void initData() {
        // Cleared first so that repeated calls don't duplicate entries.
        mDatas.clear();

        List<QKTenantList> list = JSON.parseArray(PreferenceUtils.getQKTenantList(),QKTenantList.class);
        for (QKTenantList item : list) {
            mDatas.add(item);
        }

        mAdapter.notifyDataSetChanged();
    }
}
