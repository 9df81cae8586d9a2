/*
 * Shows one topic in two tabs, the messages about it and its files, taking the topic id and name
 * from the launching Intent. The message screen is built and shown at start. Each tab tap then
 * builds a fresh screen, hands it the shared loading and no-data views, and replaces whatever the
 * root layout held. In the file tab, tapping a file opens a bottom pop-up menu whose download
 * action calls back into the file list. Results from screens opened by the message list go to
 * WBSysUtils.messageChange, which updates the message list in place.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.adapter.FileClickListener;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.DetailFileListScreen;
import com.welbefen.kit.internal.common.view.DetailMessageScreen;
import com.welbefen.kit.internal.common.view.TabSwitcher;
import com.welbefen.kit.internal.common.view.pop.FileClickPopMenu;

public class TopicsDetailActivity extends BaseActivity {
    public static final String PERSONAL_CONTACT_ADD_SEARCH = "searched_person_detail";

    /**
     * Intent extra keys that callers use to pass the topic id and title.
     */
    public static final String TOPIC_ID = "topic_id";
    public static final String TOPIC_NAME = "topic_name";

    private TabSwitcher person_detail_switcher;
    private LinearLayout nodata;
    private ProgressBar firstloading;
    private int topicId;
    private String topicName;
    private DetailMessageScreen messageFlow = null;
    private DetailFileListScreen fileList = null;

    private LinearLayout root = null;
    private ImageButton titleLeftButton = null;
    private TextView titleName = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_topic_switch_detail);
        root = (LinearLayout) findViewById(R.id.contact_detail_content);
        // A missing id becomes -1 and is passed as it is to both screens.
        topicId = getIntent().getIntExtra(TOPIC_ID, -1);
        topicName = getIntent().getStringExtra(TOPIC_NAME);
        initView();
        initScreen();

    }

    private void initView() {
        titleName = (TextView) findViewById(R.id.title_name);
        titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        person_detail_switcher = (TabSwitcher) findViewById(R.id.topic_detail_switcher);
        nodata = (LinearLayout) findViewById(R.id.nodata);
        firstloading = (ProgressBar) findViewById(R.id.firstloading);
    }

    private void initScreen() {
        // Without a name, the title keeps whatever the layout sets.
        if (topicName != null) {
            titleName.setText(topicName);
        }
        // One match-parent params object is reused for every screen that goes into root.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Without a switcher there are no tabs, and only the message screen built below is shown.
        if (person_detail_switcher != null) {
            person_detail_switcher.setOnItemClickLisener(new TabSwitcher.OnItemClickLisener() {
                @Override
                public void onItemClickLisener(View view, int position) {
                    // The loading and no-data views are hidden before the new screen is built; the
                    // new screen receives them to show its own state.
                    nodata.setVisibility(View.GONE);
                    firstloading.setVisibility(View.GONE);
                    switch (position) {
                        case 0:
                            // Switching tabs builds a new screen and reloads it from the start
                            // each time, with no cached screen reused.
                            messageFlow = new DetailMessageScreen(TopicsDetailActivity.this, firstloading, nodata);
                            messageFlow.init(topicId, MessageQueryType.MESSAGE_QUERY_TYPE_ABOUT_TOPIC);
                            root.removeAllViews();
                            root.addView(messageFlow, params);
                            break;
                        case 1:
                            fileList = new DetailFileListScreen(TopicsDetailActivity.this, firstloading, nodata);
                            fileList.setOnFileClickListener(new FileClickListener() {
                                @Override
                                public void onFileOpenTypeChange(final ProgressBar progress_bar, final FilePO file) {
                                    if (WBSysUtils.isDisplaySaveToCloudDiskOption(TopicsDetailActivity.this)) {
                                        // The menu is built with 5 when the save-to-cloud-disk
                                        // option applies and 6 otherwise; apart from that, both
                                        // branches do the same thing.
                                        final FileClickPopMenu fileClickPopMenu = new FileClickPopMenu(TopicsDetailActivity.this, file, 5, 1);
                                        fileClickPopMenu.setOnDownloadClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                fileList.downloadOrOpenFile(progress_bar, file);
                                            }
                                        });
                                        if (!fileClickPopMenu.isShowing()) {
                                            // The y offset is the soft button bar height, so the
                                            // bottom menu sits above the navigation buttons.
                                            fileClickPopMenu.showAtLocation(fileList, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(TopicsDetailActivity.this));
                                        }
                                    } else {
                                        final FileClickPopMenu fileClickPopMenu = new FileClickPopMenu(TopicsDetailActivity.this, file, 6, 1);
                                        fileClickPopMenu.setOnDownloadClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                fileList.downloadOrOpenFile(progress_bar, file);
                                            }
                                        });
                                        if (!fileClickPopMenu.isShowing()) {
                                            fileClickPopMenu.showAtLocation(fileList, Gravity.BOTTOM, 0, WBSysUtils.getSoftButtonsBarSizePort(TopicsDetailActivity.this));
                                        }
                                    }
                                }
                            });
                            fileList.init(topicId);
                            root.removeAllViews();
                            root.addView(fileList, params);
                            break;
                    }
                }
            });
        }
        // The message tab's content is shown at start without a tab tap, so the screen opens on
        // messages.
        messageFlow = new DetailMessageScreen(this, firstloading, nodata);
        messageFlow.init(topicId, MessageQueryType.MESSAGE_QUERY_TYPE_ABOUT_TOPIC);
        root.removeAllViews();
        root.addView(messageFlow, params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the activity straight away, without passing through the superclass key
            // handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // messageFlow is always set in initScreen and never cleared, so even while the file tab is
        // shown, results go to the most recently built message screen.
        if (messageFlow != null) {
            WBSysUtils.messageChange(this, messageFlow.getMessages(), messageFlow.getAdapter(), requestCode, resultCode, data, messageFlow.getGroupID());
        }
    }
}
