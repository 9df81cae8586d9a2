/*
 * Shows the total size of the cache folder and a button that empties it through CacheDeleteUtils,
 * then shows the size again. The size comes from a recursive walk of the folder.
 */
package lorravan.com.componentlibrary.proxy.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lorravan.com.componentlibrary.base.BaseFragmentActivity;
import lorravan.com.componentlibrary.common.CommonSettings;
import lorravan.com.componentlibrary.unit.CacheDeleteUtils;

import java.io.File;

/**
 * 清除缓存：显示缓存目录占用的空间，确认后清空
 */
public class ClearCacheActivity extends BaseFragmentActivity {
    private TextView tvSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        tvSize = new TextView(this);
        tvSize.setTextSize(18);
        root.addView(tvSize);
        Button clear = new Button(this);
        clear.setText("清除缓存");
        // Measures again after clearing so the text reflects what is left.
        clear.setOnClickListener(v -> {
            CacheDeleteUtils.cleanApplicationData(this, CommonSettings.DEFAULT_CACHE_FOLDER);
            showSize();
            Toast.makeText(this, "缓存已清除", Toast.LENGTH_SHORT).show();
        });
        root.addView(clear);
        setContentView(root);
        showSize();
    }

    private void showSize() {
        // Formatter turns the byte count into a short text with a unit, such as 1.50 MB.
        tvSize.setText("缓存大小：" + Formatter.formatFileSize(this, sizeOf(new File(CommonSettings.DEFAULT_CACHE_FOLDER))));
    }

    /**
     * listFiles returns null for a plain file or for a folder that is missing or unreadable. A
     * plain file counts its length and anything else counts 0. Folders add up their children, so a
     * folder holding a 2 KB file and a subfolder with 3 KB gives 5 KB, and an empty folder gives
     * 0.
     */
    private long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
