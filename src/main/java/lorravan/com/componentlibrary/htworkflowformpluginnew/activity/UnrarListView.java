/*
 * Browses an extracted archive folder in a list, keeping the folder being shown in currentDir.
 * Tapping a folder calls showDir to descend, and tapping a file hands its absolute path to
 * AppIntentUtil.openFile. The back key climbs one level at a time until the root from the path
 * extra is reached.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import lorravan.com.componentlibrary.adapter.UnrarAdapter;
import lorravan.com.componentlibrary.unit.AppIntentUtil;

import java.io.File;

/**
 * 浏览解压后的附件目录：extra "path" 为解压目录，"name" 为附件名（作标题）。点击文件夹进入，
 * 点击文件用本机应用打开，返回键回到上一级，到解压目录时关闭。
 */
public class UnrarListView extends Activity {

    private UnrarAdapter adapter;
    private File rootDir;
    private File currentDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("name"));
        // The path extra must be present, since new File throws a NullPointerException on a null
        // path.
        rootDir = new File(getIntent().getStringExtra("path"));
        ListView listView = new ListView(this);
        setContentView(listView);
        adapter = new UnrarAdapter(this, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = adapter.getFile(position);
                if (file.isDirectory()) {
                    showDir(file);
                } else {
                    AppIntentUtil.openFile(UnrarListView.this, file.getAbsolutePath());
                }
            }
        });
        showDir(rootDir);
    }

    private void showDir(File dir) {
        currentDir = dir;
        // listFiles returns entries in no guaranteed order, and null if dir is not a readable
        // directory; either result is passed to the adapter as it is.
        adapter.setData(dir.listFiles());
    }

    @Override
    public void onBackPressed() {
        // Example: with root /x/out showing /x/out/a/b, back goes to /x/out/a, then to /x/out, and
        // a further back closes the activity.
        if (currentDir != null && !currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
            showDir(currentDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
