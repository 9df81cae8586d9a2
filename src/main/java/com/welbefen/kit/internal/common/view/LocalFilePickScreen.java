/*
 * Shows the local file system as a list of files, a file at a time, and reports file picks to an
 * OnItemSelectListener. Each constructor turns an empty start path into "/" and then calls
 * initView, which lists the start directory into mFilesList, builds the adapter and attaches the
 * click handler. A click on a directory, or a call to goParentDir, refills the same mFilesList and
 * refreshes the adapter. A click on a file over 50 MB shows a toast; any other file click is
 * reported as an add, or as a remove if the file is already selected. Files enter selectedFileList
 * only through handleSelectedFile, so the host has to call it after it accepts an add.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.filepicker.FilesListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Description : 本地文件选择列表
 */
public class LocalFilePickScreen extends LinearLayout {

    private ListView local_file_list;

    private Context mContext;
    // 文件列表
    private List<File> mFilesList = new ArrayList<>();

    // 已选中的文件
    private List<File> selectedFileList = new ArrayList<>();

    /**
     * Never empty after construction; the adapter is built with this path and currentPath starts
     * from it.
     */
    private String startPath;

    /**
     * Inserted as row 0 of every listing except "/" itself, so a click on it jumps to the root.
     */
    private File fileSystemRoot = new File("/");
    // FileListAdapter
    private FilesListAdapter adapter;
    /**
     * Follows every move through the tree; goParentDir works out the parent from it.
     */
    private String currentPath;
    /**
     * When true, a file click toggles that file's selection; when false, every accepted file click
     * is reported as an add.
     */
    private boolean mOptMultiFileItem = true;
    private OnItemSelectListener onItemSelectListener;

    public LocalFilePickScreen(Context context, AttributeSet attrs, String startPath, OnItemSelectListener onItemSelectListener, boolean mOptMultiFileItem) {
        super(context, attrs);

        if (TextUtils.isEmpty(startPath)) {
            this.startPath = "/";
        } else {
            this.startPath = startPath;
        }
        this.mContext = context;
        this.onItemSelectListener = onItemSelectListener;
        this.mOptMultiFileItem = mOptMultiFileItem;

        initView();
    }


    public LocalFilePickScreen(Context context, String startPath, OnItemSelectListener onItemSelectListener, boolean mOptMultiFileItem) {
        super(context);

        this.mContext = context;
        if (TextUtils.isEmpty(startPath)) {
            this.startPath = "/";
        } else {
            this.startPath = startPath;
        }
        this.onItemSelectListener = onItemSelectListener;
        this.mOptMultiFileItem = mOptMultiFileItem;

        initView();
    }


    private void initView() {
        // Inflated with no parent; it is added to this layout at the end of initView with
        // MATCH_PARENT in both directions.
        View textDetail = View.inflate(mContext, R.layout.mx_file_pick_screen, null);
        this.local_file_list = (ListView) textDetail.findViewById(R.id.local_file_list);
        // Must run after local_file_list is assigned, because listSetAdapter sets the adapter on
        // it.
        initData();
        initListener();
        addView(textDetail, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }


    private void initData() {
        prepareFiles(startPath);
        listSetAdapter();
    }

    /**
     * 刷新文件集合中可选列表为指定目录，并按照类型进行显示
     *
     * @param path
     */
    private void prepareFiles(String path) {

        // The same list instance is refilled rather than replaced, because after the first call
        // listSetAdapter only notifies the adapter that was built around it.
        mFilesList.clear();

        File directory = new File(path);
        // A path that is missing or is not a directory leaves the list empty, apart from the two
        // header rows added below.
        if (directory.exists() && directory.isDirectory()) {

            File[] currFiles = directory.listFiles();
            // listFiles returns null when the directory cannot be read, which also gives an empty
            // listing.
            if (currFiles != null) {
                for (int i = 0; i < currFiles.length; i++) {
                    mFilesList.add(currFiles[i]);
                }
            }
        }
        // 进行list排序
        fileSort();
        // 添加列表第一行
        if (!TextUtils.equals(path, "/")) {
            // The headers are added after sorting so they stay on top. For example,
            // "/sdcard/Download" gives "/", then "/sdcard", then its sorted contents.
            File parent = directory.getParentFile();
            mFilesList.add(0, this.fileSystemRoot);
            mFilesList.add(1, parent);
        }
    }

    /**
     * list排序，文件夹在stack最上面，文件在下面，文件按照首字母A-Z进行排序
     */
    private void fileSort() {

        Collections.sort(mFilesList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Directories come before files. Within each group, names are compared in lower
                // case using the default locale, so "A" (dir), "a.txt", "B.txt" sort in that
                // order.
                if (o1.isDirectory() && !o2.isDirectory()) {
                    return -1;
                }
                if (!o1.isDirectory() && o2.isDirectory()) {
                    return 1;
                }
                return o1.getName().toLowerCase(Locale.getDefault()).compareTo(o2.getName().toLowerCase(Locale.getDefault()));
            }
        });
    }


    /**
     * 将FilesListAdapter设置给listview
     */
    private void listSetAdapter() {
        // The first call creates the adapter and sets currentPath. Later calls only signal that
        // mFilesList has changed.
        if (adapter == null) {
            adapter = new FilesListAdapter(mContext, mFilesList, startPath, mOptMultiFileItem);
            currentPath = startPath;
            this.local_file_list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void initListener() {
        this.local_file_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes mFilesList directly, header rows included; those rows are
                // directories, so a click on them navigates.
                File mFile = mFilesList.get(position);
                if (mFile.isDirectory()) {
                    adapter.setCurrentPath(mFile.getAbsolutePath());
                    currentPath = mFile.getAbsolutePath();
                    // 更新当前路径下的所有文件列表，显示到listview中
                    prepareFiles(mFile.getAbsolutePath());
                    // 更新listview
                    listSetAdapter();
                } else {
                    // The limit is 50 * 1024 * 1024 = 52,428,800 bytes. A larger file is neither
                    // reported nor selected, in either mode.
                    if (mFile.length() > 50 * 1024 * 1024) {
                        WBSysUtils.toast(mContext, mContext.getString(R.string.mx_conversation_file_pick_limit), Toast.LENGTH_SHORT);
                        return;
                    }
                    if (mOptMultiFileItem) {
                        ImageView select = (ImageView) view.findViewById(R.id.checkbox);

                        // contains compares File paths. A file that is not yet selected is only
                        // reported here; handleSelectedFile records it.
                        if (selectedFileList.contains(mFile)) {
                            // 取消->删除
                            selectedFileList.remove(mFile);
                            adapter.setSelectedFile(selectedFileList);
                            onItemSelectListener.onItemReduceListener(mFile);
                        } else {
                            // 选中
                            onItemSelectListener.onItemAddListener(mFile);
                        }
                    } else {
                        onItemSelectListener.onItemAddListener(mFile);
                    }

                }
            }
        });
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Steps up one level from currentPath. At "/" getParent returns null and nothing changes;
     * "/sdcard/Download" becomes "/sdcard".
     */
    public void goParentDir() {
        File file = new File(currentPath);
        String parentPath = file.getParent();
        if (parentPath == null) {
            return;
        }
        currentPath = parentPath;
        adapter.setCurrentPath(currentPath);
        prepareFiles(currentPath);
        // 更新listview
        listSetAdapter();
    }

    public void handleSelectedFile(File file) {
        // There is no duplicate check. A file added twice is still in the list after one
        // toggle-off click, since remove drops only one copy.
        selectedFileList.add(file);
        adapter.setSelectedFile(selectedFileList);
    }

    /**
     * onItemReduceListener fires only in multi-select mode, for a file already in
     * selectedFileList.
     */
    public interface OnItemSelectListener {
        void onItemAddListener(File file);
        void onItemReduceListener(File file);
    }
}
