/*
 * Loads one folder level from the fsdocnode/getSubNodeAndList endpoint into the adapter, marking
 * each document already in the per-app cache folder as finished. Tapping a folder row opens
 * another instance of this screen for that folder, and the adapter calls startDownload and
 * stopDownload for documents. Downloads run on OkHttp's threads, write to a .part file and rename
 * it into place. Then finished() moves to the UI thread to update the row and open the file. The
 * downloads map ties each item to its call, so stop or onDestroy can cancel it.
 */
package lorravan.com.componentlibrary.ui.document;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.client.RootActivity;
import lorravan.com.componentlibrary.common.CommonSettings;
import lorravan.com.componentlibrary.ui.document.adapter.DocumentSubNodeAndListAdapter;
import lorravan.com.componentlibrary.ui.document.data.DocumentBaseEntity;
import lorravan.com.componentlibrary.ui.document.data.DocumentSubNodeAndList;
import lorravan.com.componentlibrary.ui.document.data.FsDocResultList;
import lorravan.com.componentlibrary.unit.AppIntentUtil;
import lorravan.com.componentlibrary.unit.NetRequestUtil;
import lorravan.com.componentlibrary.unit.ServerUrlConstant;
import lorravan.com.componentlibrary.unit.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 资料库的一个目录：列出子目录和文档，点子目录进入下一级，点文档下载(再点暂停)，下载完成后打开。
 * extras：ParentDocNodeID/ParentDocNodeName(或按配置目录打开时的 nodeIds/appShortName)、app_id
 */
public class DocumentAndNodeListActivity extends RootActivity implements DocumentStartOrStopListener {
    private DocumentSubNodeAndListAdapter adapter;
    private View emptyView;
    private String appId;
    /**
     * Keyed by the item object. FsDocResultList defines no equals, so identity decides the match.
     * The map is read and changed only on the UI thread.
     */
    private final Map<FsDocResultList, Call> downloads = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_node_list);
        appId = getIntent().getStringExtra("app_id");
        String nodeId = getIntent().getStringExtra("ParentDocNodeID");
        String title = getIntent().getStringExtra("ParentDocNodeName");
        // When ParentDocNodeID is empty, nodeIds and appShortName supply the folder id and the
        // title instead.
        if (TextUtils.isEmpty(nodeId)) {
            nodeId = getIntent().getStringExtra("nodeIds");
            title = getIntent().getStringExtra("appShortName");
        }
        ((TextView) findViewById(R.id.title_name)).setText(title);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });
        emptyView = findViewById(R.id.ll_doucment_gride_emptey);
        ListView list = (ListView) findViewById(R.id.lv_document);
        adapter = new DocumentSubNodeAndListAdapter(this, appId, this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FsDocResultList item = adapter.getItem(position);
                // Document rows do nothing on a row tap; their downloads start from the adapter
                // through the listener passed to it.
                if (item.type == DocumentBaseEntity.TYPE_DOCUMENT_NODE) {
                    Intent intent = new Intent(DocumentAndNodeListActivity.this, DocumentAndNodeListActivity.class);
                    intent.putExtra("ParentDocNodeID", item.id);
                    intent.putExtra("ParentDocNodeName", item.name);
                    intent.putExtra("app_id", appId);
                    startActivity(intent);
                }
            }
        });
        loadList(nodeId);
    }

    private void loadList(String parentId) {
        Map<String, Object> map = new HashMap<>();
        map.put("parentId", parentId);
        map.put("groupCorpId", BookInit.getInstance().getGroup_corp_id());
        map.put("name", "");
        // Sends the folder id, the group corp id from BookInit and an empty name.
        NetRequestUtil.postString(ServerUrlConstant.SERVER_EMPAPI_URL() + "fsdocnode/getSubNodeAndList", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.showShort(DocumentAndNodeListActivity.this, "获取目录失败：" + e.getMessage());
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(String response, int id) {
                DocumentSubNodeAndList root = JSON.parseObject(response, DocumentSubNodeAndList.class);
                // A reply that parses but has a non-200 code or no result shows its message. A
                // null parse shows nothing, and the adapter keeps what it had.
                if (root != null && root.code == 200 && root.result != null) {
                    if (root.result.fsDocList != null) {
                        for (FsDocResultList item : root.result.fsDocList) {
                            // Folders are never marked finished. Documents are marked by whether
                            // their cached file exists at this moment.
                            item.isDownLoadFinish = item.type == DocumentBaseEntity.TYPE_DOCUMENT && cacheFile(item).exists();
                        }
                    }
                    adapter.AddDocumentNodeAndList(root.result.fsDocList, true);
                    adapter.notifyDataSetChanged();
                } else if (root != null) {
                    ToastUtil.showShort(DocumentAndNodeListActivity.this, root.message);
                }
                // Runs after both successful and rejected replies, so the empty view follows the
                // adapter count.
                emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private File cacheFile(FsDocResultList doc) {
        // The path is the cache root, then appId, then the item's filename. For example, app a1
        // and file r.pdf give root/a1/r.pdf.
        return new File(CommonSettings.DEFAULT_DOCUMENT_CACHE_FOLDER + File.separator + appId, doc.filename);
    }

    /**
     * 已下载的直接打开，否则开始下载
     */
    @Override
    public void startDownload(final FsDocResultList doc) {
        final File file = cacheFile(doc);
        // A file already in the cache opens at once, and no request is made.
        if (file.exists()) {
            doc.isDownLoadFinish = true;
            AppIntentUtil.openFile(this, file.getAbsolutePath());
            return;
        }
        // A plain GET on the item's filePath using OkHttp's shared client. The callbacks below run
        // off the UI thread.
        final Call call = OkHttpUtils.getOkHttpClient().newCall(new Request.Builder().url(doc.filePath).build());
        // Recorded before enqueue, so stopDownload can find and cancel the call even before any
        // reply arrives.
        downloads.put(doc, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                finished(doc, call, null);
            }

            @Override
            public void onResponse(Call c, Response response) {
                // Writing to a sibling .part file means a partial download never matches
                // cacheFile, which loadList and startDownload treat as complete.
                File part = new File(file.getPath() + ".part");
                // Creates the per-app cache folder on the first download.
                part.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                } catch (IOException e) {
                    // A read or write error, such as one raised when the call is cancelled
                    // mid-read, drops the partial file. The rename below then has nothing to move,
                    // so saved is false.
                    part.delete();
                } finally {
                    response.close();
                }
                // An HTTP error status also counts as failure even if a body was written. For
                // example, a 404 page is deleted rather than saved as the document.
                boolean saved = response.isSuccessful() && part.renameTo(file);
                if (!saved) {
                    part.delete();
                }
                // Passes a null file on any failure, which finished() treats as failed.
                finished(doc, call, saved ? file : null);
            }
        });
    }

    private void finished(final FsDocResultList doc, final Call call, final File file) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, so the map and adapter changes never overlap the list's
                // own updates.
                downloads.remove(doc);
                doc.isDownLoading = false;
                doc.isDownLoadFinish = file != null;
                adapter.notifyDataSetChanged();
                if (file != null) {
                    AppIntentUtil.openFile(DocumentAndNodeListActivity.this, file.getAbsolutePath());
                } else if (!call.isCanceled()) {
                    ToastUtil.showShort(DocumentAndNodeListActivity.this, "下载失败：" + doc.filename);
                }
            }
        });
    }

    /**
     * 暂停：取消正在进行的下载
     */
    @Override
    public void stopDownload(FsDocResultList doc) {
        // Removing the entry first means finished() later finds nothing to remove. A doc with no
        // running call is ignored.
        Call call = downloads.remove(doc);
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels each running download. Their callbacks then reach finished() as cancelled, so no
        // toast appears.
        for (Call call : downloads.values()) {
            call.cancel();
        }
        super.onDestroy();
    }
}
