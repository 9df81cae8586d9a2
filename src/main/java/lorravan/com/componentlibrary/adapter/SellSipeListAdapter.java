/*
 * Shows finished-upload records as swipeable list rows. getView inflates a row or reuses a
 * recycled one, keeping its child views in a ViewHolder stored as the row's tag. It then picks an
 * icon from the file name's extension, fills the title and detail text, and attaches listeners.
 * The swipe layout's status listener gets the caller's shared set of layouts, the circle image
 * opens a delete screen, and both swipe buttons close their own row and refresh the list.
 */
package lorravan.com.componentlibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lorravan.com.componentlibrary.MyView.MyOnSlipeStatusListener;
import lorravan.com.componentlibrary.MyView.SwipeListLayout;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.UploadFinishDeleteActivity;
import lorravan.com.componentlibrary.entity.UploadFileInfoBean;
import lorravan.com.componentlibrary.common.CommonFileType;

import java.util.List;
import java.util.Set;

public class SellSipeListAdapter extends BaseAdapter {

    private Context context;
    private List<UploadFileInfoBean> list;
    /**
     * Overwritten on every getView call, so after binding it holds only the last row's holder;
     * click handlers must use the captured local instead.
     */
    ViewHolder viewHolder = null;
    /**
     * The caller's own set, handed unchanged to every row's status listener, so all rows share one
     * instance.
     */
    private Set<SwipeListLayout> sets;


    public static class ViewHolder {
        public ImageView imageViewType;
        public ImageView imageViewCheckBox;
        public TextView textViewTitle;
        public TextView textViewInfomation;
        public SwipeListLayout sll_main;
        public TextView tv_top;
        public TextView tv_delete;
    }

    public SellSipeListAdapter(Context context, List<UploadFileInfoBean> list, Set<SwipeListLayout> sets) {
        this.context = context;
        this.list = list;
        this.sets = sets;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null parent, the layout_ attributes on the item layout's root are ignored.
            convertView = LayoutInflater.from(context).inflate(R.layout.upload_file_finish_adapter_item, null);
            viewHolder.sll_main = (SwipeListLayout) convertView.findViewById(R.id.sll_main);
            viewHolder.tv_top = (TextView) convertView.findViewById(R.id.tv_top);
            viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            viewHolder.textViewTitle = (TextView) convertView.findViewById(R.id.tv_upload_file_finish_up_adapter_title);
            viewHolder.textViewInfomation = (TextView) convertView.findViewById(R.id.tv_upload_file_finish_up_adapter_information);
            viewHolder.imageViewCheckBox = (ImageView) convertView.findViewById(R.id.iv_upload_file_finish_up_right_cricle);
            viewHolder.imageViewType = (ImageView) convertView.findViewById(R.id.iv_upload_file_finish_up_adapter);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String fileName = list.get(position).fileName;

        // The text after the last dot is the lookup key: "report.pdf" gives lastIndexOf 6 and key
        // "pdf". A name without a dot gives -1, so the whole name becomes the key.
        if (CommonFileType.MIME_icon_MapTable_Instance().containsKey(fileName.substring(fileName.lastIndexOf(".") + 1))) {
            viewHolder.imageViewType.setImageResource(CommonFileType.MIME_icon_MapTable_Instance().get(fileName.substring(fileName.lastIndexOf(".") + 1)));
        } else {
            // Used whenever the extension has no entry in the icon table.
            viewHolder.imageViewType.setImageResource(R.drawable.icon_unkonw);
        }
        viewHolder.textViewTitle.setText(list.get(position).fileName);
        viewHolder.textViewInfomation.setText(list.get(position).taskName + " " + list.get(position).createTime);
        // A fresh listener is set on each bind, because a recycled row may previously have shown
        // another item.
        viewHolder.sll_main.setOnSwipeStatusListener(new MyOnSlipeStatusListener(viewHolder.sll_main, sets));
        viewHolder.imageViewCheckBox.setOnClickListener(new OnCheckBoxClickListener());
        // keep this row's holder so the buttons close their own row
        final ViewHolder rowHolder = viewHolder;
        viewHolder.tv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes with animation, then rebinds the visible rows; this handler leaves the
                // list data untouched.
                rowHolder.sll_main.setStatus(SwipeListLayout.Status.Close, true);
                notifyDataSetChanged();
            }
        });
        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the other button: it closes the row and refreshes, and removes nothing
                // from the list.
                rowHolder.sll_main.setStatus(SwipeListLayout.Status.Close, true);
                notifyDataSetChanged();
            }
        });
        return convertView;

    }

    /**
     * 选择按钮监听
     */
    class OnCheckBoxClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The intent carries no extras, so the opened screen is not told which row was tapped.
            Intent intent = new Intent(context, UploadFinishDeleteActivity.class);
            context.startActivity(intent);
        }
    }
}
