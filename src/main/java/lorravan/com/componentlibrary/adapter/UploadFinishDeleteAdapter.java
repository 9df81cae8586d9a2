/*
 * Lists finished uploads with a file name, an upload time and a check box. The checked state lives
 * in each bean's delectChecked flag rather than in the recycled views. A click on a box and the
 * select-all and clear-all calls all write that flag and then notify the optional listener.
 */
package lorravan.com.componentlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.entity.UploadFileInfoBean;
import lorravan.com.componentlibrary.listener.UploadFinishDeleteCheckBoxClickListener;

import java.util.List;

/**
 * Rows of finished uploads, each with a box that marks it for deletion (delectChecked).
 */
public class UploadFinishDeleteAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<UploadFileInfoBean> list;
    private final UploadFinishDeleteCheckBoxClickListener listener;

    public UploadFinishDeleteAdapter(Context context, List<UploadFileInfoBean> list, UploadFinishDeleteCheckBoxClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.listener = listener;
    }

    public void selectAll() {
        setAll(true);
    }

    public void cancleAll() {
        setAll(false);
    }

    /**
     * Writes every bean, redraws all rows, and then notifies the listener once.
     */
    private void setAll(boolean checked) {
        for (UploadFileInfoBean bean : list) {
            bean.delectChecked = checked;
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onCheckBoxClickListener();
        }
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.upload_finish_delete_item, parent, false);
        }
        final UploadFileInfoBean bean = list.get(position);
        CheckBox checkBox = convertView.findViewById(R.id.cb_upload_finish_delete);
        TextView title = convertView.findViewById(R.id.tv_upload_finish_delete_title);
        TextView info = convertView.findViewById(R.id.tv_upload_finish_delete_time);
        title.setText(bean.fileName);
        info.setText(bean.uploadTime);
        // A recycled row arrives with an old box state, so the state is reset from the bean. The
        // checked-change listener is cleared first so setChecked cannot fire one left on the view.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(bean.delectChecked);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when the click arrives, so its new state is copied
                // into the bean this row shows.
                bean.delectChecked = ((CheckBox) v).isChecked();
                if (listener != null) {
                    listener.onCheckBoxClickListener();
                }
            }
        });
        return convertView;
    }
}
