/*
 * Builds and maintains the form cell for an audio or video field: a name line above a list of
 * attached files and, when editable, an add row. audioVideo stores the callbacks and creates the
 * outer layout, then setReViewAudioVideo fills it; both return that layout. Tapping a file plays
 * it, long-pressing removes it, and the add row forwards the tap to the host's listener, which
 * hands picked files back through updateAudioVideo. Every change to mListPickerAudioSelect made
 * here is followed by showFiles, which rebuilds all file rows from that list.
 */
package lorravan.com.componentlibrary.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import lorravan.com.componentlibrary.MediaPlayerActivity;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.FilePickerMusic;
import lorravan.com.componentlibrary.entity.FormExtensionFiles;
import lorravan.com.componentlibrary.form.listener.HTSaveFormExtensionFiles;
import lorravan.com.componentlibrary.form.listener.ICellOnclick6102;
import lorravan.com.componentlibrary.form.listener.YiJianOnclickLisener;
import lorravan.com.componentlibrary.unit.DensityUtil;
import lorravan.com.componentlibrary.unit.SysConvertUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 4001/4002/4101/4102：音频，5001/5002/5101/5102：视频。添加由宿主弹出录制/选择，
 * 点击一项播放，长按删除。
 */
public class AudioSelect4002 {
    /**
     * Public and kept across rebuilds; its order is the row order, and long-press removal uses
     * indexes into it.
     */
    public List<FilePickerMusic> mListPickerAudioSelect = new ArrayList<>();
    /**
     * The field last shown; isVideo and updateAudioVideo read its input code and form ids.
     */
    public FieldItem workflow_item;
    private Context context;
    private LinearLayout lineView;
    private LinearLayout fileContainer;
    private YiJianOnclickLisener mCellOnclickLisener;
    private HTSaveFormExtensionFiles mHTSaveFormExtensionFiles;
    /**
     * Shared with the host; every rebuild adds the new name and file TextViews to it, and nothing
     * here removes them.
     */
    private List<TextView> list_tvsize;
    private String comeShare;
    private int tabStyle;
    /**
     * Defaults to true but audioVideo overwrites it; false turns off adding and removing.
     */
    private Boolean isNeedAddtoEditFileds = true;

    public AudioSelect4002(Context context) {
        this.context = context;
    }

    /**
     * Must be called before the other public methods, because it creates lineView, which
     * setReViewAudioVideo and showFiles build on.
     */
    public LinearLayout audioVideo(Boolean isNeedAddtoEditFileds, String VlineVisible, FieldItem item, LayoutInflater mInflater,
                                   List<TextView> list_tvsize, YiJianOnclickLisener mCellOnclickLisener, int com_workflow_mobileconfig_IM_enabled,
                                   String comeShare, HTSaveFormExtensionFiles mHTSaveFormExtensionFiles, ICellOnclick6102 mIntentPhone,
                                   int tabStyle, int isWaterSecurity) {
        this.isNeedAddtoEditFileds = isNeedAddtoEditFileds;
        this.list_tvsize = list_tvsize;
        this.mCellOnclickLisener = mCellOnclickLisener;
        this.comeShare = comeShare;
        this.mHTSaveFormExtensionFiles = mHTSaveFormExtensionFiles;
        this.tabStyle = tabStyle;
        lineView = new LinearLayout(context);
        lineView.setOrientation(LinearLayout.VERTICAL);
        lineView.setBackgroundColor(SysConvertUtil.formattingH(item.getBackColor()));
        return setReViewAudioVideo(item);
    }

    /**
     * 按字段重建名称行和文件列表，已选文件保留
     */
    public LinearLayout setReViewAudioVideo(FieldItem item) {
        // workflow_item must be set first, because showFiles calls isVideo, which reads it.
        workflow_item = item;
        // Clearing the old views lets a repeated call rebuild the cell instead of stacking a
        // second copy.
        lineView.removeAllViews();
        int padding = DensityUtil.dip2px(context, 8);
        TextView tvName = new TextView(context);
        tvName.setPadding(padding, padding, padding, 0);
        // Style 1 greys the name text; other styles keep the default colour.
        if (tabStyle == 1) {
            tvName.setTextColor(Color.parseColor("#999999"));
        }
        // Example: a required field named Voice with split string ":" shows "*Voice:"; a null
        // split string adds nothing.
        tvName.setText((item.isMustInput() ? "*" : "") + item.getName() + (item.getSplitString() == null ? "" : item.getSplitString()));
        tvName.setVisibility(item.isNameVisible() ? View.VISIBLE : View.GONE);
        list_tvsize.add(tvName);
        lineView.addView(tvName);
        fileContainer = new LinearLayout(context);
        fileContainer.setOrientation(LinearLayout.VERTICAL);
        fileContainer.setPadding(padding, padding, padding, padding);
        lineView.addView(fileContainer);
        showFiles();
        // Alpha 127 out of 255 makes the background about half transparent.
        if (lineView.getBackground() != null) {
            lineView.getBackground().setAlpha(127);
        }
        return lineView;
    }

    /**
     * Editing is off when the caller passed false or when comeShare is "1".
     */
    private boolean isEditable() {
        return isNeedAddtoEditFileds && !"1".equals(comeShare);
    }

    private boolean isVideo() {
        // Codes that start with 5 after trimming spaces, such as 5001 or 5101, are video; a null
        // input counts as audio.
        return workflow_item.getInput() != null && workflow_item.getInput().trim().startsWith("5");
    }

    private void showFiles() {
        // Rebuilds every row from the list, so the positions captured below always match the
        // current list.
        fileContainer.removeAllViews();
        int height = DensityUtil.dip2px(context, 40);
        for (int i = 0; i < mListPickerAudioSelect.size(); i++) {
            // Each row captures its own index for the long-press handler; the index stays valid
            // because every removal rebuilds all rows.
            final int position = i;
            final FilePickerMusic music = mListPickerAudioSelect.get(i);
            TextView tvFile = new TextView(context);
            tvFile.setGravity(Gravity.CENTER_VERTICAL);
            // Shows the file name from the path. With no path it falls back to music.name, and the
            // "" + makes a null name appear as "null".
            String name = music.getPath() == null ? "" + music.name : new File(music.getPath()).getName();
            // The duration is divided by 1000 and shown with a seconds mark, so 65432 shows as the
            // name followed by 65"; zero or less shows the name alone.
            tvFile.setText(music.getDuration() > 0 ? name + "  " + (music.getDuration() / 1000) + "\"" : name);
            list_tvsize.add(tvFile);
            fileContainer.addView(tvFile, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            tvFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(music);
                }
            });
            // Removal is offered only while the cell is editable; tapping to play works either
            // way.
            if (isEditable()) {
                tvFile.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Only the in-memory list changes here; mHTSaveFormExtensionFiles is not
                        // called.
                        mListPickerAudioSelect.remove(position);
                        showFiles();
                        return true;
                    }
                });
            }
        }
        // The add row comes after the files, exists only while the cell is editable, and its label
        // follows isVideo.
        if (isEditable()) {
            TextView add = new TextView(context);
            add.setText(isVideo() ? "+ 添加视频" : "+ 添加音频");
            add.setGravity(Gravity.CENTER);
            add.setBackgroundResource(R.drawable.form_edittext_stroke_nomustinput);
            fileContainer.addView(add, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the add row does nothing.
                    if (mCellOnclickLisener != null) {
                        mCellOnclickLisener.onClick(v);
                    }
                }
            });
        }
    }

    private void play(FilePickerMusic music) {
        // An item without a local path is not played, and nothing is shown.
        if (music.getPath() == null) {
            return;
        }
        if (isVideo()) {
            // The authority must match a FileProvider declared for this package with exactly that
            // suffix; getUriForFile throws IllegalArgumentException for a file outside the
            // provider's configured paths.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(music.getPath()));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            // The read grant lets the external video player open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } else {
            // Audio plays in MediaPlayerActivity, which receives the raw file path as the "url"
            // extra.
            Intent intent = new Intent(context, MediaPlayerActivity.class);
            intent.putExtra("url", music.getPath());
            context.startActivity(intent);
        }
    }

    /**
     * flag 0 追加新录制或选择的文件，其他值替换已有文件。新文件记入附件表，待提交时上传。
     */
    public void updateAudioVideo(Activity activity, List<FilePickerMusic> list, int flag) {
        // Example: with two files listed, flag 0 plus one new file gives three, while flag 1 gives
        // just the new one.
        if (flag != 0) {
            mListPickerAudioSelect.clear();
        }
        for (FilePickerMusic music : list) {
            mListPickerAudioSelect.add(music);
            // An attachment record is made only when a saver was passed in and a field has been
            // shown, and only for the files in this call, not for those kept from before.
            if (mHTSaveFormExtensionFiles != null && workflow_item != null) {
                FormExtensionFiles files = new FormExtensionFiles();
                files.dataId = workflow_item.getDataId();
                files.formId = workflow_item.getFormKey();
                files.fieldId = workflow_item.getFieldId();
                // The local path is used as both the file id and the file path.
                files.fileId = music.getPath();
                files.file_path = music.getPath();
                mHTSaveFormExtensionFiles.saveFormExtension(files);
            }
        }
        // setReViewAudioVideo must have run before this, since showFiles writes into
        // fileContainer.
        showFiles();
    }
}
