/*
 * Lists public accounts the current identity has not subscribed to in one category and lets the
 * user open one. onCreate reads the category id, then asks ConversationService for the list; the
 * callback replaces ocuList, drops entries whose ocu type is "2" and binds a new
 * StarContactAdapter. Opening an entry starts ContactDetailPublicActivity for a result, and an OK
 * result broadcasts a refresh, sets RESULT_OK and finishes. Back, by button or key, returns
 * resultCode, which stays RESULT_CANCELED unless that success path ran.
 */
package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.contact.adapter.StarContactAdapter;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.List;

public class ContactQueryByStarActivity extends BaseActivity {
    private static final int REQUEST_LOAD_PUBLIC_INFO = 1003;

    private ListView listView = null;

    private ImageButton leftbutton = null;

    private TextView system_titleName = null;// 标题栏名称

    private ImageView nodata = null;

    private ProgressBar loading = null;

    private List<ConversationOCUOwner> ocuList = new ArrayList<ConversationOCUOwner>();

    private StarContactAdapter adapter = null;

    private ConversationService service = null;

    private int categoryId;

    /**
     * Result handed back on exit by back; starts cancelled and only sendSuccessIntent changes it
     * to RESULT_OK.
     */
    private int resultCode = RESULT_CANCELED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Read before the query runs, because the request uses it; -1 when the extra is absent,
        // passed to the service unchanged.
        categoryId = getIntent().getIntExtra(ContactPublicGridActivity.OCU_CATEGORY_ID, -1);
        service = new ConversationService();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 设置listview点击事件

            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int position, long arg3) {
                // Reads the field, so after the callback replaces ocuList the click maps positions
                // into the new, filtered list.
                enterAddPersonDetail(ocuList.get(position));
            }
        });
        queryPersonalData();
    }

    private void initView() {
        setContentView(R.layout.mx_contact_search_star);
        nodata = (ImageView) findViewById(R.id.nodata);
        loading = (ProgressBar) findViewById(R.id.firstloading);
        listView = (ListView) findViewById(R.id.contact_list);

        leftbutton = (ImageButton) findViewById(R.id.title_left_button);
        leftbutton.setVisibility(View.VISIBLE);
        leftbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(resultCode);
                finish();
            }
        });

        system_titleName = (TextView) findViewById(R.id.title_name);
        system_titleName.setText(R.string.mx_search_public);
    }

    private void enterAddPersonDetail(ConversationOCUOwner ocuOwner) {
        Intent detailActivityIntent = new Intent(this, ContactDetailPublicActivity.class);
        detailActivityIntent.putExtra("person_id", ocuOwner.getPublic_person_id());
        startActivityForResult(detailActivityIntent, REQUEST_LOAD_PUBLIC_INFO);
    }

    private void queryPersonalData() {
        ocuList.clear();
        requestUnSubscribedPublicAccount();
    }

    /**
     * The request is only sent when a current user with a current identity is cached; otherwise
     * the spinner stays visible and no list loads.
     */
    private void requestUnSubscribedPublicAccount() {
        loading.setVisibility(View.VISIBLE);
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            service.requestUnSubOCUList(currentUser.getCurrentIdentity().getId(), categoryId, new WBViewCallBack(
                    ContactQueryByStarActivity.this) {
                @Override
                public void success(Object o) {
                    // The returned list replaces ocuList. Filtering runs in two passes, collecting
                    // first and removing after, so the index loop never sees the list shrink.
                    // Example: [A type "1", B type "2", C type "2"] gives temp [B, C] and leaves
                    // [A].
                    ocuList = (List<ConversationOCUOwner>) o;
                    List<ConversationOCUOwner> temp = new ArrayList<ConversationOCUOwner>();
                    for (int i = 0; i < ocuList.size(); i++) {
                        if ("2".equals(ocuList.get(i).getOcuType())) {
                            temp.add(ocuList.get(i));
                        }
                    }
                    // 去除类型为2的OCU
                    for (ConversationOCUOwner fx : temp) {
                        // 如果原有集合中有，则去除
                        if (ocuList.contains(fx)) {
                            ocuList.remove(fx);
                        }
                    }
                    // The empty view is decided after filtering, so a result made only of type "2"
                    // entries shows it.
                    prepareViewData();
                    loading.setVisibility(View.GONE);
                    if (ocuList.isEmpty()) {
                        nodata.setVisibility(View.VISIBLE);
                    } else {
                        nodata.setVisibility(View.GONE);
                    }
                }

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }
            });
        }
    }

    private void prepareViewData() {
        adapter = new StarContactAdapter(ContactQueryByStarActivity.this, ocuList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }// 准备绑定数据，并且页面设置

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(resultCode);
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }// 系统硬件监听事件

    /**
     * The broadcast carries the permission from getAppSignaturePermission, so only receivers
     * holding it get the refresh. Both the field and the activity result become OK before
     * finishing.
     */
    public void sendSuccessIntent() {
        Intent intent = new Intent("com.welbefen.refresh.ocuinfos");
        intent.putExtra("isNeedReoload", true);
        sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
        resultCode = RESULT_OK;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The resultCode parameter shadows the field; only an OK result for REQUEST_LOAD_PUBLIC_INFO
     * triggers the success path, and anything else is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_LOAD_PUBLIC_INFO:
                sendSuccessIntent();
                break;
        }
    }
}
