/*
 * A grid adapter over the folder nodes it is given. Each cell is a vertical LinearLayout built
 * anew on every getView call, holding a 48dp icon loaded by Glide and a single-line centred name.
 * convertView is never reused.
 */
package lorravan.com.componentlibrary.ui.document.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.ui.document.data.DocumentNodeEntity;

import java.util.List;

/**
 * 资料库顶层目录宫格：每格一个目录的图标和名称
 */
public class DocumentGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<DocumentNodeEntity> nodes;

    public DocumentGridAdapter(Context context, List<DocumentNodeEntity> nodes) {
        this.context = context;
        this.nodes = nodes;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid. getItem and getView read the list directly.
        return nodes == null ? 0 : nodes.size();
    }

    @Override
    public DocumentNodeEntity getItem(int position) {
        return nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DocumentNodeEntity node = nodes.get(position);
        // Converts 48dp to pixels. At density 2.0 that is 96px, which gives 24px of padding above
        // and below.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(0, size / 4, 0, size / 4);
        ImageView icon = new ImageView(context);
        cell.addView(icon, new LinearLayout.LayoutParams(size, size));
        // The folder drawable shows while the icon loads and on any load failure.
        Glide.with(context).load(node.getNodeIconDownloadURL()).placeholder(R.drawable.icon_folder)
                .error(R.drawable.icon_folder).into(icon);
        TextView name = new TextView(context);
        name.setText(node.name);
        name.setSingleLine(true);
        name.setGravity(Gravity.CENTER);
        cell.addView(name);
        return cell;
    }
}
