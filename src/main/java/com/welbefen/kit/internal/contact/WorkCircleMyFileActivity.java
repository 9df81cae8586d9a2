/*
 * Shows the current user's own files in a list that fills the screen. onCreate inflates the shared
 * detail layout and reads the current identity id from the cache manager. initView then wires the
 * title bar, and initScreen builds a DetailFileListScreen for that id with the own-by-users query
 * type and swaps it into the content container. initView must run before initScreen, because
 * initScreen uses the title view and passes on the progress bar and no-data views that initView
 * looks up. The title back button and the hardware back key both finish the activity.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.common.view.DetailFileListScreen;

/**
 * 个人档案 Activity
 * 
 */
public class WorkCircleMyFileActivity extends BaseActivity {

    private DetailFileListScreen fileList = null;
    private LinearLayout root = null;
    private ImageButton titleLeftButton = null;
    private TextView titleName = null;
    /**
     * Holds a placeholder until onCreate replaces it with the cached current identity's id, which
     * is the id initScreen hands to the file list.
     */
    private int currentUserID = -999;
    private LinearLayout nodata;
    private ProgressBar firstloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_contact_noswitch_detail);

        root = (LinearLayout) findViewById(R.id.contact_detail_content);
        currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        initView();
        initScreen();
    }

    private void initView() {
        titleName = (TextView) findViewById(R.id.title_name);

        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);

        titleLeftButton.setVisibility(View.VISIBLE);

        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nodata = (LinearLayout) findViewById(R.id.nodata);
        firstloading = (ProgressBar) findViewById(R.id.firstloading);
    }

    private void initScreen() {
        titleName.setText(R.string.mx_work_circle_my_file);
        // The list screen is built only on the first call and reused after that, but init runs on
        // every call with the current id and query type.
        if (fileList == null) {
            fileList = new DetailFileListScreen(WorkCircleMyFileActivity.this, firstloading, nodata);
        }
        fileList.init(currentUserID, FileQueryType.FILE_OWN_BY_USERS);
        // Clearing the container first leaves exactly one list screen in it, sized to fill the
        // container.
        root.removeAllViews();
        root.addView(fileList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and closes the activity; every other key falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
