/*
 * Shows one of two lists from the local upload database under two tab buttons: unfinished upload
 * tasks as plain text rows, or finished uploads through SellSipeListAdapter. The flag showFinished
 * decides which list showList builds. Tab clicks and every onResume rebuild it from fresh database
 * reads.
 */
package lorravan.com.componentlibrary.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import lorravan.com.componentlibrary.MyView.SwipeListLayout;
import lorravan.com.componentlibrary.adapter.SellSipeListAdapter;
import lorravan.com.componentlibrary.db.DbUtil;
import lorravan.com.componentlibrary.entity.UploadFileInfoBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 文件上传管理：“上传中”列出本地上传任务表中未完成的任务，“已完成”列出已上传的文件
 * （可进入选择删除）。每次回到本页时重新读取。
 */
public class UpDownLoadActivity extends Activity implements View.OnClickListener {

    private ListView listView;
    private Button btnUploading;
    private Button btnFinished;
    /**
     * false opens the unfinished list; only tab clicks change it.
     */
    private boolean showFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("文件上传管理");
        // Must run before any DbUtil read, including the one onResume makes right after creation.
        DbUtil.setContext(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(this);
        btnUploading = new Button(this);
        btnUploading.setText("上传中");
        btnFinished = new Button(this);
        btnFinished.setText("已完成");
        tabs.addView(btnUploading, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(btnFinished, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(tabs);
        listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        btnUploading.setOnClickListener(this);
        btnFinished.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads again on each return, so tasks that progressed or finished elsewhere appear
        // updated.
        showList();
    }

    private void showList() {
        btnUploading.setSelected(!showFinished);
        btnFinished.setSelected(showFinished);
        if (showFinished) {
            listView.setAdapter(new SellSipeListAdapter(this, DbUtil.getUploadFileInfoFinishList(), new HashSet<SwipeListLayout>()));
        } else {
            List<String> names = new ArrayList<>();
            for (UploadFileInfoBean bean : DbUtil.getUploadFileInfoSCLBList()) {
                // Each row is the name, two spaces and the progress; for example, chunk 3 of 10
                // shows as "report.pdf  3/10".
                names.add(bean.fileName + "  " + bean.chunk + "/" + bean.chunks);
            }
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two tab buttons use this listener, so any view other than btnFinished selects
        // the uploading list.
        showFinished = v == btnFinished;
        showList();
    }
}
