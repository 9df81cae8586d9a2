/*
 * Shows a list of FilePO entries as picker rows, each with a type icon, the file name and a
 * human-readable size. In multi-select mode each row also shows a checkbox image for its selection
 * state. getView reuses a recycled row when one is offered and then sets every field again for the
 * row's file. setSelectedFiles swaps in a whole new selection list, which the adapter only reads.
 * A file counts as selected when its name matches, not its object identity, so rows redraw only
 * after the caller notifies the adapter.
 */
package com.welbefen.kit.internal.filepicker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists downloaded files for the file picker, with a checkbox per row in multi-select mode. A file
 * counts as selected when a selected file has the same name.
 */
public class DownLoadFilePluginAdapter extends BaseAdapter {

    private final Context mContext;

    private final List<FilePO> files;

    private final boolean mOptMultiFileItem;

    /**
     * Starts empty so that isSelected works before setSelectedFiles is called. setSelectedFiles
     * must not be given null, because isSelected iterates over the list.
     */
    private List<FilePO> selectedFiles = new ArrayList<FilePO>();

    public DownLoadFilePluginAdapter(Context context, List<FilePO> files, boolean multiFileItem) {
        this.mContext = context;
        // The caller's list is kept by reference, so later changes to it change getCount and the
        // rows.
        this.files = files;
        this.mOptMultiFileItem = multiFileItem;
    }

    public void setSelectedFiles(List<FilePO> selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mx_activity_file_picker_list_item, parent, false);
        }
        FilePO file = files.get(position);
        ImageView checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
        if (mOptMultiFileItem) {
            checkBox.setVisibility(View.VISIBLE);
            // Both checkbox states are set explicitly because a recycled row may still show the
            // other state.
            checkBox.setBackgroundResource(isSelected(file) ? R.drawable.mx_icon_checkbox_selected
                    : R.drawable.mx_icon_checkbox_normal);
        } else {
            // GONE rather than INVISIBLE, so the checkbox takes no space in single-select mode.
            checkBox.setVisibility(View.GONE);
        }
        String contentType = file.getContent_type();
        if (TextUtils.isEmpty(contentType)) {
            // A file with no stored content type gets one guessed from its name, so an icon can
            // still be chosen.
            contentType = FileUtils.guessContentTypeFromName(file.getName());
        }
        ((ImageView) convertView.findViewById(R.id.thumbnail)).setImageResource(FileUtils.getFileIconByContentType(contentType));
        ((TextView) convertView.findViewById(R.id.filename)).setText(file.getName());
        ((TextView) convertView.findViewById(R.id.filesize)).setText(FileUtils.bytesToHuman(file.getSize()));
        return convertView;
    }

    private boolean isSelected(FilePO file) {
        for (FilePO selected : selectedFiles) {
            // TextUtils.equals treats two null names as equal, so a file with no name matches any
            // selected file that also has no name.
            if (TextUtils.equals(selected.getName(), file.getName())) {
                return true;
            }
        }
        return false;
    }
}
