/*
 * Binds Listiteminfo rows to a list through a ViewHolder cached in each recycled row view, and
 * loads row icons with Glide. setData appends to or replaces the adapter's own list and then
 * notifies the list, which calls getView per visible row. Each getView call also updates the
 * marker on the shared to-do tab item from the static count in DaiBanListFragment. A "new" badge
 * is shown per row, and the isHaveRead flag chosen at construction selects the placeholder icon
 * for all rows.
 */
package lorravan.com.componentlibrary.htcommonformplugin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import lorravan.com.componentlibrary.MyView.GlideRoundTransform;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.htcommonformplugin.entity.Listiteminfo;
import lorravan.com.componentlibrary.ui.daiban.DaiBanListFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class GeneralFormAdapter extends BaseAdapter {

    /**
     * The adapter's own list. setData copies item references into it from the given Vector.
     */
    private ArrayList<Listiteminfo> entityList = new ArrayList<Listiteminfo>();
    private Context mContext;
    private static int colorSwap;
    boolean isHaveBg = false;
    Boolean isHaveRead;

    /**
     * isHaveRead is unboxed in getItemViewType, so a null value throws there on the first bind.
     */
    public GeneralFormAdapter(Context context, Boolean isHaveRead) {
        this.mContext = context;
        this.isHaveRead = isHaveRead;
    }


    public void clearData(){
        entityList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * isRefresh true clears the rows before adding; false appends. A null temp throws a
     * NullPointerException in the loop.
     */
    public void setData(boolean isRefresh, Vector<Listiteminfo> temp){
        if(isRefresh){
            this.entityList.clear();
        }
        for (Listiteminfo item : temp) {
            entityList.add(item);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (entityList != null) {
            return entityList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return entityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position){
        if(isHaveRead) return 1;
        else return 0;
    }

    /**
     * Builds "MM-dd HH:mm" from "yyyy-MM-dd HH:mm:ss", or a fixed prefix plus "HH:mm" when the day
     * field equals today's or yesterday's day of month, ignoring month and year. Input lacking the
     * space, dashes or colon throws on indexing.
     */
    private String formatDate(String input) {
        String[] splits1 = input.split(" ");
        String[] splitsymd = splits1[0].split("-");
        String[] splitshms = splits1[1].split(":");
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        calendar.setTime(now);
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        // The zero pad lets single-digit days match a two-digit field, for example day 5 is
        // compared as "05".
        String todayS = today < 10 ? "0" : "";
        calendar.add(Calendar.DATE, -1);
        String anotherS = "";
        int anotherday = calendar.get(Calendar.DAY_OF_MONTH);
        if (anotherday < 10) {
            anotherS = "0";
        }
        String temp = splitsymd[1] + "-" + splitsymd[2] + " " + splitshms[0] + ":" + splitshms[1];
        if (splitsymd[2].equals(todayS + today)) {
            temp = "今天   " + splitshms[0] + ":" + splitshms[1];
        } else if (splitsymd[2].equals(anotherS + anotherday)) {
            temp = "昨天   " + splitshms[0] + ":" + splitshms[1];
        }
        return temp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        MyListener myListener = null;
        // The tab marker is recomputed on every row bind, and is left alone while the tab item is
        // null.
        if (DaiBanListFragment.getItemtCount() > 0) {
            if (ClientTabActivity.todoTabItem != null) {
                ClientTabActivity.todoTabItem.showMarker();
            }
        } else {
            if (ClientTabActivity.todoTabItem != null) {
                ClientTabActivity.todoTabItem.hideMarker();
            }
        }
        // A new row inflates the layout and caches its views, including the "new" badge, in a
        // holder on the tag; recycled rows read that holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            myListener = new MyListener(position);
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_general_form_todo, null);

            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            holder.tv_sendfrom = (TextView) convertView
                    .findViewById(R.id.tv_sendfrom);
            holder.tv_doc = (TextView) convertView.findViewById(R.id.tv_doc);
            holder.tv_new = (TextView) convertView.findViewById(R.id.tv_new);
            holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Listiteminfo item = (Listiteminfo) getItem(position);
        holder.tv_title.setText(item.getTitle());
        holder.tv_type.setText(item.getOtherinfo2());
        holder.tv_time.setText(item.getTime());
        holder.tv_sendfrom.setText(item.getOtherinfo1());
        holder.tv_doc.setOnClickListener(myListener);
        // The badge appears only when newtag is exactly "1"; null or any other value sets it to
        // GONE. Setting both states matters because a recycled row could still show the badge from
        // a previous item.
        if(item.newtag!=null&&item.newtag.equals("1")){
            holder.tv_new.setVisibility(View.VISIBLE);
        }else{
            holder.tv_new.setVisibility(View.GONE);
        }
        int type = getItemViewType(position);
        switch (type) {
            // Each bind starts a Glide request into the row's image view, which replaces any
            // request still pending from the item that used the view before. The placeholder shows
            // while loading and the error drawable if loading fails, and GlideRoundTransform is
            // applied to the loaded image.
            case 0:
                Glide.with(mContext)
                        .load(item.getIconurl())
                        .placeholder(R.drawable.icon_email)
                        .error(R.drawable.icon_email)
                        .transform(new GlideRoundTransform(mContext))
                        .into(holder.iv_type);
                break;
            // The read list uses the taken variant of the email icon as both placeholder and error
            // image.
            case 1:
                Glide.with(mContext)
                        .load(item.getIconurl())
                        .placeholder(R.drawable.icon_email_taken)
                        .error(R.drawable.icon_email_taken)
                        .transform(new GlideRoundTransform(mContext))
                        .into(holder.iv_type);
                break;
            default:
                holder.iv_type.setImageResource(R.drawable.icon_email);
                break;
        }


        return convertView;
    }

    class ViewHolder {
        TextView tv_title, tv_type, tv_time, tv_sendfrom, tv_doc, tv_new;
        ImageView iv_type;
    }

    /**
     * Stores the row position it was made for. Its click handler does nothing.
     */
    private class MyListener implements View.OnClickListener {
        int mPosition;

        public MyListener(int inPosition) {
            mPosition = inPosition;
        }

        @Override
        public void onClick(View v) {

        }
    }
}
