/*
 * Shows the file messages and the image and video messages of one conversation under two tabs: a
 * file list and an image grid. onCreate reads the conversation id, binds the views and starts
 * DbReadTask. That task loads the current identity's file and image messages for the conversation
 * off the main thread, splits them into imageList and fileList, and then fills both views or shows
 * their empty placeholders. CURRENT_TYPE is the only tab state; the tab clicks change it and
 * redraw the highlight and the visible pane. Item clicks open a viewer, a preview, a web page, a
 * pop menu, a download or a toast, depending on the message.
 */
package com.welbefen.kit.internal.im;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.welbefen.kit.internal.im.adapter.ConversationImageAdapter;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.gallery.ConversationImageDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance listens both for button clicks and for item clicks on the grid and the list, and
 * tells them apart by view id.
 */
public class ConversationFileAndImageActivity extends BaseActivity
	implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private LinearLayout noImage;

    private LinearLayout noFile;

    private RelativeLayout conversation_image_btn_layout;

    private RelativeLayout conversation_file_btn_layout;

    private View conversation_image_bg;

    private View conversation_file_bg;

    private GridView conversation_imgae_gridview;

    private XListView conversation_file_listview;

    private RelativeLayout conversation_image_content_layout;

    private RelativeLayout conversation_file_content_layout;

    private TextView system_titleName;

    private ConversationFileAdapter fileAdapter;

    private ConversationImageAdapter imageAdapter;

    /**
     * Is -999 when the intent carries no "Conversation_id" extra. It is used by the database query
     * and passed on to the search screen.
     */
    private int conversationID;

    private static final String IMAGE_TYPE = "conversation_image";

    private static final String FILE_TYPE = "conversation_file";

    /**
     * Holds FILE_TYPE or IMAGE_TYPE, and the screen opens on the file tab. setTabBg and setContent
     * compare it with TextUtils.equals, so any other value makes both of them do nothing.
     */
    private String CURRENT_TYPE = FILE_TYPE;

    private ProgressDialog progress;

    /**
     * Kept so that onDestroy can cancel the load.
     */
    private DbReadTask dbReadTask;

    private ImageButton leftbutton;

    private LinearLayout search_btn;

    /**
     * Both lists are refilled on the worker thread in setFileAndImageList. setData then hands
     * these same instances to the adapters, and onItemClick indexes them by position.
     */
    private List<ConversationMessage> fileList = new ArrayList<ConversationMessage>();

    private List<ConversationMessage> imageList = new ArrayList<ConversationMessage>();

    private PermissionRequest permissionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_file_imgae);
        // Must come before the task starts, because the query reads conversationID.
        handleIntentData();
        // Must come before setOnClick, setTabBg and setContent, which all use the views it
        // assigns.
        findById();
        setOnClick();
        setTabBg();
        setContent();
        // A new task is created here because an AsyncTask instance can be executed only once.
        dbReadTask = new DbReadTask();
        dbReadTask.execute();
    }

    private void handleIntentData()
    {
        conversationID = getIntent().getIntExtra("Conversation_id", -999);
    }

    private void findById()
    {
        leftbutton = (ImageButton) findViewById(R.id.title_left_button);
        leftbutton.setVisibility(View.VISIBLE);
        system_titleName = (TextView) findViewById(R.id.title_name);
        system_titleName.setText(getString(R.string.mx_conversation_file_image_title));
        conversation_file_btn_layout = (RelativeLayout) findViewById(R.id.conversation_file_btn_layout);
        conversation_image_btn_layout = (RelativeLayout) findViewById(R.id.conversation_image_btn_layout);
        conversation_file_bg = findViewById(R.id.conversation_file_bg);
        conversation_image_bg = findViewById(R.id.conversation_image_bg);
        conversation_file_content_layout = (RelativeLayout) findViewById(R.id.conversation_file_content_layout);
        conversation_image_content_layout = (RelativeLayout) findViewById(R.id.conversation_image_content_layout);
        permissionRequest = new PermissionRequest(this);
        search_btn = (LinearLayout) findViewById(R.id.search_btn);

        noFile = (LinearLayout) findViewById(R.id.noFile);
        noImage = (LinearLayout) findViewById(R.id.noImage);

        conversation_file_listview = (XListView) findViewById(R.id.conversation_file_listview);
        conversation_imgae_gridview = (GridView) findViewById(R.id.conversation_imgae_gridview);
        // Pull to refresh and load more are turned off because one query delivers the whole list.
        conversation_file_listview.setPullRefreshEnable(false);
        conversation_file_listview.setPullLoadEnable(false);
    }

    private void setOnClick()
    {
        leftbutton.setOnClickListener(this);
        conversation_file_btn_layout.setOnClickListener(this);
        conversation_image_btn_layout.setOnClickListener(this);
        search_btn.setOnClickListener(this);
        conversation_imgae_gridview.setOnItemClickListener(this);
        conversation_file_listview.setOnItemClickListener(this);
    }

    /**
     * Paints the selected tab's underline with the title bar color and gives the other tab the
     * divider drawable.
     */
    private void setTabBg()
    {
        if (TextUtils.equals(CURRENT_TYPE, FILE_TYPE))
        {
            conversation_file_bg.setBackgroundColor(getResources().getColor(R.color.mx_title_bar_color));
            conversation_image_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.mx_divider_variable));
        }
        else if (TextUtils.equals(CURRENT_TYPE, IMAGE_TYPE))
        {
            conversation_file_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.mx_divider_variable));
            conversation_image_bg.setBackgroundColor(getResources().getColor(R.color.mx_title_bar_color));
        }
    }

    /**
     * Shows only the selected pane. The search button appears only on the file tab, since the
     * search screen queries files only.
     */
    private void setContent()
    {
        if (TextUtils.equals(CURRENT_TYPE, FILE_TYPE))
        {
            conversation_file_content_layout.setVisibility(View.VISIBLE);
            conversation_image_content_layout.setVisibility(View.GONE);
            search_btn.setVisibility(View.VISIBLE);
        }
        else if (TextUtils.equals(CURRENT_TYPE, IMAGE_TYPE))
        {
            conversation_file_content_layout.setVisibility(View.GONE);
            conversation_image_content_layout.setVisibility(View.VISIBLE);
            search_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the worker thread, called from doInBackground. Messages whose type is "image" or
     * "video" go to imageList, and every other type, including null, goes to fileList. For
     * example, the types image, pdf and video give two grid items and one list item.
     */
    private void setFileAndImageList()
    {
        int suId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        List<ConversationMessage> allConversationMessages = DBStoreHelper.getInstance(this)
            .querryFileAndImageByID(suId, conversationID);

        // Clearing first means a repeated load replaces the entries instead of appending
        // duplicates.
        imageList.clear();
        fileList.clear();
        if (allConversationMessages.size() != 0)
        {
            for (ConversationMessage message : allConversationMessages)
            {
                if (TextUtils.equals("image", message.getMessage_type())
                    || TextUtils.equals("video", message.getMessage_type()))
                {
                    imageList.add(message);
                }
                else
                {
                    fileList.add(message);
                }
            }
        }

    }

    /**
     * Runs on the main thread from onPostExecute. An empty list shows its placeholder and hides
     * its view; a non-empty list gets a new adapter.
     */
    private void setData()
    {
        if (fileList.size() == 0)
        {
            noFile.setVisibility(View.VISIBLE);
            conversation_file_listview.setVisibility(View.GONE);
        }
        else
        {
            noFile.setVisibility(View.GONE);
            conversation_file_listview.setVisibility(View.VISIBLE);
            fileAdapter = new ConversationFileAdapter(this, fileList);
            conversation_file_listview.setAdapter(fileAdapter);
        }

        if (imageList.size() == 0)
        {
            noImage.setVisibility(View.VISIBLE);
            conversation_imgae_gridview.setVisibility(View.GONE);
        }
        else
        {
            noImage.setVisibility(View.GONE);
            conversation_imgae_gridview.setVisibility(View.VISIBLE);
            imageAdapter = new ConversationImageAdapter(this, imageList);
            conversation_imgae_gridview.setAdapter(imageAdapter);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // cancel(false) lets a running query finish, but AsyncTask then calls onCancelled instead
        // of onPostExecute. As a result, setData never touches the views of a destroyed activity.
        if (dbReadTask != null)
        {
            dbReadTask.cancel(false);
        }
        // Dismisses a dialog that is still showing, so that its window does not stay attached to a
        // destroyed activity.
        if (progress != null && progress.isShowing())
        {
            progress.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.title_left_button)
        {
            finish();
        }
        else if (v.getId() == R.id.conversation_file_btn_layout)
        {
            // Switching tabs only changes highlight and visibility; the loaded data is not queried
            // again.
            CURRENT_TYPE = FILE_TYPE;
            setTabBg();
            setContent();
        }
        else if (v.getId() == R.id.conversation_image_btn_layout)
        {
            CURRENT_TYPE = IMAGE_TYPE;
            setTabBg();
            setContent();
        }
        else if (v.getId() == R.id.search_btn)
        {
            Intent intent = new Intent(this, ConversationFileSearchActivity.class);
            // Uses the same key this screen reads, so the search screen gets the same conversation
            // id.
            intent.putExtra("Conversation_id", conversationID);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position is used directly as an index into the list that backs the clicked view.
        if (parent.getId() == R.id.conversation_imgae_gridview)
        {
            if (TextUtils.equals(imageList.get(position).getMessage_type(), "image"))
            {
                Intent intent = new Intent(this, ConversationImageDetailActivity.class);
                intent.putExtra(ConversationImageDetailActivity.TARGET_CONVERSATION_MESSAGE, imageList.get(position));
                // Besides the message itself, the viewer is given a boolean flag under this key.
                intent.putExtra("intent_key_to_image_details", true);
                startActivity(intent);
            }
            else if (TextUtils.equals(imageList.get(position).getMessage_type(), "video"))
            {
                ConversationMessage message = imageList.get(position);
                Intent intent = new Intent(this, ConversationMessageRecordPreviewActivity.class);
                intent.putExtra("fileId", message.getFile_id());

                // A video with a preview URL is opened from that URL. Otherwise it is opened from
                // its download URL, and with neither URL the click does nothing.
                if (message.getPreview_url() != null && !"".equals(message.getPreview_url()))
                {
                    intent.putExtra("previewFilePath", message.getPreview_url());
                    intent.putExtra("is_preview", false);
                }
                else if (message.getDownload_url() != null && !"".equals(message.getDownload_url()))
                {
                    String temp = message.getName();
                    // names without an extension get no suffix
                    int dotIndex = temp.lastIndexOf(".");
                    // For example, a name "clip.mp4" and a file id "abc" give the file name
                    // "abc.mp4", while a name "clip" gives "abc".
                    String suffix = dotIndex >= 0 ? temp.substring(dotIndex, temp.length()) : "";
                    intent.putExtra("fileName", message.getFile_id() + suffix);
                    intent.putExtra("is_preview", false);
                    intent.putExtra("message_id", message.getMessage_id());
                    intent.putExtra("conversation_id", conversationID);
                    intent.putExtra("video_donwload_url", message.getDownload_url());
                    // The size is passed as a double under "video_length".
                    intent.putExtra("video_length", (double) message.getSize());
                }
                else
                {
                    return;
                }

                startActivity(intent);
            }
        }
        else if (parent.getId() == R.id.conversation_file_listview)
        {
            // Chooses one of four outcomes. If downloads are enabled and the message has an office
            // URL, a pop menu is shown. If only the office URL exists, it is opened in a web page.
            // If only downloads are enabled, the file is shown locally or downloaded. With
            // neither, a toast is shown.
            ConversationMessage message = fileList.get(position);
            boolean fileDownloadEnabled =
                MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
            if (fileDownloadEnabled && !TextUtils.isEmpty(message.getOwa_url()))
            {
                int suId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
                // The numeric arguments are passed to the menu as they stand.
                ConversationFileClickPopMenu popMenu = new ConversationFileClickPopMenu(this,
                    message,
                    suId,
                    6,
                    1);
                if (!popMenu.isShowing())
                {
                    // Anchors the menu to the bottom of the file pane and lifts it by the height
                    // of the soft button bar, so the system buttons do not cover it.
                    popMenu.showAtLocation((View) findViewById(R.id.conversation_file_content_layout),
                        Gravity.BOTTOM,
                        0,
                        WBSysUtils.getSoftButtonsBarSizePort(this));
                }
            }
            else if (!TextUtils.isEmpty(message.getOwa_url()))
            {
                // The office URL is appended to the configured server host, so it is stored as a
                // path relative to that host.
                MXWebActivity.loadUrl(this,
                    MXKit.getInstance().getKitConfiguration().getServerHost() + message.getOwa_url());
            }
            else
            {
                if (fileDownloadEnabled)
                {
                    FileViewTool viewTool = new FileViewTool(this);
                    if(message.getDownload_url() == null){
                        // As for a video without URLs, nothing opens.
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

    /**
     * Reuses one dialog for the activity's whole life. The dialog cannot be cancelled, so the user
     * waits until the load finishes.
     */
    private void startProgress()
    {
        if (progress == null)
        {
            progress = new ProgressDialog(this);
            progress.setMessage("努力加载中...");
            progress.setCancelable(false);
        }
        progress.show();
    }

    /**
     * Relies on startProgress having run first, which onPreExecute ensures, so progress is never
     * null here.
     */
    private void closeProgress()
    {
        if (progress.isShowing())
        {
            progress.cancel();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around the worker's doInBackground.
     * The dialog therefore covers the whole query, and the views are only touched on the main
     * thread.
     */
    class DbReadTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            startProgress();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            setFileAndImageList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            closeProgress();
            setData();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Asks for the storage write permission each time the activity starts. A denial and a
        // rationale request both show the same dialog, and a grant needs no further action here.
        permissionRequest.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new PermissionListener()
        {
            @Override
            public void onDenied(List<String> deniedPermissions)
            {
                PermissionRequest.showDialog(ConversationFileAndImageActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
            }

            @Override
            public void onShouldShowRationale(List<String> deniedPermissions)
            {
                PermissionRequest.showDialog(ConversationFileAndImageActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
            }

            @Override
            public void onGranted()
            {

            }
        });
    }
}
