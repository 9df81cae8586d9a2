/*
 * Lets the user pick audio or video files from the device media store for a form field. onCreate
 * reads the extras, decides video versus audio from the first character of "type" and single
 * versus multiple choice from its last, builds a list-plus-button UI in code, and fills it via
 * loadFiles. The OK button collects the checked rows, stamps each with a media type and, when an
 * item was passed, with the field id and item, and returns them as a result. The files list and
 * the adapter's names share order, so list position i is files.get(i).
 */
package lorravan.com.componentlibrary.form;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.FilePickerMusic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 表单音视频文件选择：按 extra "type"（输入形式，4xxx 音频、5xxx 视频）列出本机媒体库中的文件，
 * 确定后以 "currentFilePickerMusic" 返回所选文件，每个文件的 file_id 为 extra "item" 字段的 fieldId。
 */
public class FilePickerActivity extends Activity {

    /**
     * Filled once by loadFiles; its order defines the list positions read back on OK.
     */
    private final List<FilePickerMusic> files = new ArrayList<>();
    private ListView listView;
    private FieldItem item;
    private boolean isVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (FieldItem) getIntent().getSerializableExtra("item");
        String type = getIntent().getStringExtra("type");
        // Only a type starting with "5" means video; "5001" gives video, while "4002", any other
        // value or a missing extra gives audio.
        isVideo = type != null && type.trim().startsWith("5");
        setTitle(isVideo ? "选择视频" : "选择音频");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        // xx01 单选，其余可多选
        listView.setChoiceMode(type != null && type.trim().endsWith("1") ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        // Zero height with weight 1 makes the list take all space above the button.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button btnOk = new Button(this);
        btnOk.setText("确定");
        root.addView(btnOk, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        loadFiles();
        List<String> names = new ArrayList<>();
        for (FilePickerMusic music : files) {
            // Falls back to the file name from the path when the media title is null.
            names.add(music.name != null ? music.name : new File(music.path).getName());
        }
        // The checkbox row layout is used in both choice modes.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<FilePickerMusic> selected = new ArrayList<>();
                // Walks every loaded file and keeps those whose list position is checked.
                for (int i = 0; i < files.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        FilePickerMusic music = files.get(i);
                        // Type 2 marks video and 1 audio; the loaded objects are changed in place.
                        music.setType(isVideo ? 2 : 1);
                        // Without an "item" extra the files are returned without a file id or
                        // item.
                        if (item != null) {
                            music.setFile_id(item.getFieldId());
                            music.setItem_workflow(item);
                        }
                        selected.add(music);
                    }
                }
                Intent data = new Intent();
                // With nothing checked, the result is still RESULT_OK with an empty list.
                data.putParcelableArrayListExtra("currentFilePickerMusic", selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * 读取媒体库中的音频或视频文件
     */
    private void loadFiles() {
        // Reads from the external media store, video or audio to match isVideo.
        Uri uri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            // All columns are requested, newest first by DATE_ADDED.
            cursor = getContentResolver().query(uri, null, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            // A null cursor skips the loop, leaving the list empty.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                // Rows whose path is null or whose file no longer exists on disk are skipped.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                // The first argument keeps the leading slash, so "/sdcard/a.mp3" gives "/a.mp3";
                // video rows get empty album and artist.
                FilePickerMusic music = new FilePickerMusic(path.substring(path.lastIndexOf("/")), path,
                        isVideo ? "" : cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)),
                        isVideo ? "" : cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
                // The media title becomes the display name; when it is null the list falls back to
                // the file name.
                music.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
                files.add(music);
            }
        } finally {
            // The cursor is closed even if a column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
