/*
 * Searches the file messages of one conversation as the user types and lets the user open a
 * result. onCreate reads the conversation id, binds the views and raises the soft keyboard for the
 * search field after a short delay. Each text change trims the input and, if anything is left,
 * runs fuzzyQueryFile synchronously for the current identity and conversation. It stores the
 * matches in result and rebinds the list, or shows the no-data image. onItemClick reads result by
 * position and opens a pop menu, a web page, a local viewer, a download or a toast.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.assist.FileViewTool;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.pop.ConversationFileClickPopMenu;
import com.welbefen.kit.internal.im.adapter.ConversationFileAdapter;
import com.welbefen.kit.plugin.web.MXWebActivity;

import java.util.List;

/**
 * One instance handles the button clicks, the text changes of the search field and the item clicks
 * on the result list.
 */
public class ConversationFileSearchActivity extends BaseActivity
	implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener
{

    private TextView cancel_btn;

    private EditText search_input;

    private ImageView remove_icon;

    // 接收会话id
    private int conversationId;

    private XListView conversation_file_listview;

    // 用于显示无数据
    private ImageView nodata;

    // 文件搜索结果适配器
    private ConversationFileAdapter fileAdapter;

    // 文件搜索返回结果
    private List<ConversationMessage> result;

    private ImageButton leftBtn;

    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_file_search);
        // The window starts with the keyboard hidden and does not resize when the keyboard
        // appears. The delayed call below then forces the keyboard up 200 ms after onCreate.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        handleIntentData();
        findById();
        setOnClick();
        // The Handler is bound to the main looper, so the delayed keyboard call runs on the UI
        // thread.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(search_input, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }

    private void setOnClick()
    {
        leftBtn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        remove_icon.setOnClickListener(this);
        search_input.addTextChangedListener(this);
        conversation_file_listview.setOnItemClickListener(this);
    }

    private void findById()
    {
        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        title = (TextView) findViewById(R.id.title_name);
        title.setText(R.string.mx_common_search);
        cancel_btn = (TextView) findViewById(R.id.cancel_btn);
        nodata = (ImageView) findViewById(R.id.nodata);
        search_input = (EditText) findViewById(R.id.search_input);
        remove_icon = (ImageView) findViewById(R.id.remove_icon);
        conversation_file_listview = (XListView) findViewById(R.id.conversation_file_listview);
        conversation_file_listview.setPullRefreshEnable(false);
        // Pull to refresh and load more are turned off because each query returns the full match
        // list.
        conversation_file_listview.setPullLoadEnable(false);
    }

    private void handleIntentData()
    {
        // Reads the same "Conversation_id" key that the file and image screen sets, and falls back
        // to -999 when the extra is missing.
        conversationId = getIntent().getIntExtra("Conversation_id", -999);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.title_left_button)
        {
            finish();
        }
        else if (v.getId() == R.id.cancel_btn)
        {
            finish();
        }
        else if (v.getId() == R.id.remove_icon)
        {
            // Clearing the field fires onTextChanged with an empty string, which hides the list,
            // the no-data image and this icon.
            search_input.setText("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Input of only whitespace counts as empty: "   " trims to length 0, so nothing is queried
        // and result keeps its previous list.
        if (s.toString().trim().length() == 0)
        {
            remove_icon.setVisibility(View.GONE);
            conversation_file_listview.setVisibility(View.GONE);
            nodata.setVisibility(View.GONE);
        }
        else
        {
            remove_icon.setVisibility(View.VISIBLE);
            // Surrounding spaces are dropped before the query, so " rep " searches for "rep".
            String input = s.toString().trim();
            int curIdentityId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
            // The query runs on the main thread on every change of the text, and its list replaces
            // result.
            result = DBStoreHelper.getInstance(this).fuzzyQueryFile(curIdentityId, conversationId, input);
            if (result.size() == 0)
            {
                // With zero matches the list is hidden, so no item click can reach the empty
                // result.
                conversation_file_listview.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
            }
            else
            {
                conversation_file_listview.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
                // each query returns a new list, so the adapter is rebuilt on it
                fileAdapter = new ConversationFileAdapter(this, result);
                conversation_file_listview.setAdapter(fileAdapter);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (parent.getId() == R.id.conversation_file_listview)
        {
            // result holds the list that is bound to the visible view, so the position indexes the
            // row that was tapped.
            ConversationMessage message = result.get(position);
            boolean fileDownloadEnabled =
                MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
            // Mirrors the file tab's choice, but adds pop menus when the save-to-cloud-disk option
            // is displayed. The first number passed to each menu is always 5; the last number
            // depends on the branch.
            if (fileDownloadEnabled && !TextUtils.isEmpty(message.getOwa_url()))
            {
                int suId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
                ConversationFileClickPopMenu popMenu = new ConversationFileClickPopMenu(this,
                    message,
                    suId,
                    5,
                    1);
                if (!popMenu.isShowing())
                {
                    popMenu.showAtLocation((View) findViewById(R.id.rl_conversation_file_search_content),
                        Gravity.BOTTOM,
                        0,
                        WBSysUtils.getSoftButtonsBarSizePort(this));
                }
            }
            else if (!TextUtils.isEmpty(message.getOwa_url()))
            {
                // With an office URL but downloads disabled, a menu is shown when the cloud disk
                // option is displayed. Otherwise the office path is opened on the server host.
                if (WBSysUtils.isDisplaySaveToCloudDiskOption(this))
                {
                    int suId = MXCacheManager.getInstance()
                        .getCurrentUser()
                        .getCurrentIdentity()
                        .getId();
                    ConversationFileClickPopMenu popMenu = new ConversationFileClickPopMenu(this,
                        message,
                        suId,
                        5,
                        2);
                    if (!popMenu.isShowing())
                    {
                        popMenu.showAtLocation((View) findViewById(R.id.rl_conversation_file_search_content),
                            Gravity.BOTTOM,
                            0,
                            WBSysUtils.getSoftButtonsBarSizePort(this));
                    }
                }
                else
                {
                    MXWebActivity.loadUrl(this,
                        MXKit.getInstance().getKitConfiguration().getServerHost() + message.getOwa_url());
                }
            }
            else
            {
                // Without an office URL and with the cloud disk option displayed, a menu is always
                // shown. It gets 3 when downloads are enabled and 7 when they are not.
                if (WBSysUtils.isDisplaySaveToCloudDiskOption(this))
                {
                    int suId = MXCacheManager.getInstance()
                        .getCurrentUser()
                        .getCurrentIdentity()
                        .getId();
                    if (fileDownloadEnabled)
                    {
                        ConversationFileClickPopMenu popMenu = new ConversationFileClickPopMenu(this,
                            message,
                            suId,
                            5,
                            3);
                        if (!popMenu.isShowing())
                        {
                            popMenu.showAtLocation((View) findViewById(R.id.rl_conversation_file_search_content),
                                Gravity.BOTTOM,
                                0,
                                WBSysUtils.getSoftButtonsBarSizePort(this));
                        }
                    }
                    else
                    {
                        ConversationFileClickPopMenu popMenu = new ConversationFileClickPopMenu(this,
                            message,
                            suId,
                            5,
                            7);
                        if (!popMenu.isShowing())
                        {
                            popMenu.showAtLocation((View) findViewById(R.id.rl_conversation_file_search_content),
                                Gravity.BOTTOM,
                                0,
                                WBSysUtils.getSoftButtonsBarSizePort(this));
                        }
                    }

                }
                else
                {
                    // Without the cloud disk option, the behavior matches the file tab: a local
                    // file is viewed, a remote file is downloaded, or a toast reports that
                    // downloads are forbidden.
                    if (fileDownloadEnabled)
                    {
                        FileViewTool viewTool = new FileViewTool(this);
                        if(message.getDownload_url() == null){
                            // As in the chat's files, nothing opens.
                            return;
                        }
                        if(message.getDownload_url().startsWith("file://")){
                            viewTool.show(message.getDownload_url().replaceFirst("file://",""),message.getContent_type(),this);
                        }else{
                            WBSysUtils.downloadConversationFile(this, message, true);
                        }
                    }
                    else
                    {
                        WBSysUtils.toast(this, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }
}
