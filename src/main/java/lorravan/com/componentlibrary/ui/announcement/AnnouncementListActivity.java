/*
 * Shows the notices for the app given in the app_id extra and titles the screen with appShortName.
 * Back either finishes the screen or, when isHome is set, hands control to the main screen's
 * callback. A single request loads up to 100 notices into the adapter and toggles the empty view
 * by the row count. Tapping a notice that has a URL opens it in InitWebView.
 */
package lorravan.com.componentlibrary.ui.announcement;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.addressbook.InitWebView;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.ui.announcement.entity.GetNoticeListByConditionResult;
import lorravan.com.componentlibrary.ui.announcement.entity.GetNoticeListByConditionResultRoot;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 通知公告列表：按应用取公告，点开一条在网页里查看。extras：app_id、appShortName、isHome
 */
public class AnnouncementListActivity extends BaseFragmentActivity {
    /**
     * Only one page is requested; the end index below is derived from this size.
     */
    private static final int PAGE_SIZE = 100;
    private AnnnounceMentListAdapter adapter;
    private View emptyView;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_list);
        final boolean isHome = getIntent().getBooleanExtra("isHome", false);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("appShortName"));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHome) {
                    // In home mode this screen does not finish itself; the registered callback
                    // decides what to show.
                    BookInit.getInstance().getmCallbackMX().callUserMeesageMain();
                } else {
                    finish();
                }
            }
        });
        emptyView = findViewById(R.id.layout_search_no);
        progress = (ProgressBar) findViewById(R.id.progress_);
        ListView list = (ListView) findViewById(R.id.lv_announcement);
        adapter = new AnnnounceMentListAdapter(this, 1, 0);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GetNoticeListByConditionResult notice = adapter.getItem(position);
                // Tapping a notice with no URL does nothing.
                if (TextUtils.isEmpty(notice.url)) {
                    return;
                }
                Intent intent = new Intent(AnnouncementListActivity.this, InitWebView.class);
                intent.putExtra("url", notice.url);
                // The notice title is passed under the same key this screen reads for its own
                // title.
                intent.putExtra("appShortName", notice.title);
                // The app id from this screen's extras is passed on unchanged.
                intent.putExtra("app_id", getIntent().getStringExtra("app_id"));
                startActivity(intent);
            }
        });
        // Loading starts once the list and its listeners are in place, so the reply can fill the
        // adapter and toggle the empty view.
        loadList();
    }

    private void loadList() {
        Map<String, Object> map = new HashMap<>();
        map.put("appId", getIntent().getStringExtra("app_id"));
        map.put("userId", OAConText.getInstance(this).UserID);
        map.put("titleKeyWord", "");
        map.put("recordStartIndex", "0");
        // The end index is PAGE_SIZE - 1, so with 100 the range sent is 0 to 99.
        map.put("recordEndIndex", String.valueOf(PAGE_SIZE - 1));
        NetRequestUtil.postString(ServerUrlConstant.SERVER_JAVA_URL() + "gateway/flowClawController/transmit/getNoticeListByCondition",
                map, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The progress bar is hidden on both error and response paths.
                        progress.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        ToastUtil.showShort(AnnouncementListActivity.this, "获取公告失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        progress.setVisibility(View.GONE);
                        GetNoticeListByConditionResultRoot root = JSON.parseObject(response, GetNoticeListByConditionResultRoot.class);
                        // Only code 200 replaces the rows. Another code shows the server's msg and
                        // keeps the current rows, and a null parse shows nothing.
                        if (root != null && root.code == 200) {
                            adapter.setData(root.result);
                        } else if (root != null) {
                            ToastUtil.showShort(AnnouncementListActivity.this, root.msg);
                        }
                        // The empty view follows the adapter's row count after any reply, so a 200
                        // with no notices also shows it.
                        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
