/*
 * Binds CommonFormResult rows to a list, inflating one layout per row and reusing it through a
 * ViewHolder stored in the view's tag. Callers fill the rows with setData, which either appends or
 * replaces them and then calls notifyDataSetChanged, so the list calls getView again. Each getView
 * call also shows or hides the marker on the shared to-do tab item, based on the static count kept
 * by DaiBanListFragment. The isHaveRead flag given at construction picks the fallback icon for
 * every row.
 */
package lorravan.com.componentlibrary.htcommonformplugin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.htcommonformplugin.entity.CommonFormResult;
import lorravan.com.componentlibrary.ui.daiban.DaiBanListFragment;
import lorravan.com.componentlibrary.unit.BitmapUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class CommonFromListAdapter extends BaseAdapter {

    private ArrayList<CommonFormResult> entityList = new ArrayList<CommonFormResult>();
    private Context mContext;
    private static int colorSwap;
    boolean isHaveBg = false;
    Boolean isHaveRead;

    /**
     * isHaveRead is unboxed in getItemViewType, so passing null makes the first getView throw a
     * NullPointerException.
     */
    public CommonFromListAdapter(Context context, Boolean isHaveRead) {
        this.mContext = context;
        this.isHaveRead = isHaveRead;
    }


    public void clearData(){
        entityList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * With isRefresh true the old rows are dropped first; otherwise the new rows are appended
     * after them.
     */
    public void setData(boolean isRefresh, Vector<CommonFormResult> temp){
        if(isRefresh){
            this.entityList.clear();
        }
        for (CommonFormResult item : temp) {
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

    /**
     * Every row gets the same type: 1 when the adapter was built for read items, otherwise 0.
     * getView uses it only to pick the fallback icon.
     */
    @Override
    public int getItemViewType(int position){
        if(isHaveRead) return 1;
        else return 0;
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "MM-dd HH:mm", or into a fixed prefix plus "HH:mm" when the
     * day field equals today's or yesterday's day of month. Only the day is compared, not the
     * month or year. Input without a space, two dashes and a colon throws
     * ArrayIndexOutOfBoundsException.
     */
    private String formatDate(String input) {
        String[] splits1 = input.split(" ");
        String[] splitsymd = splits1[0].split("-");
        String[] splitshms = splits1[1].split(":");
        Calendar calendar = Calendar.getInstance();
        Date now = new Date();
        calendar.setTime(now);
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        // Days under 10 get a leading zero so they can match a two-digit field: on day 7 the text
        // compared is "07".
        String todayS = today < 10 ? "0" : "";
        // Calendar rolls back across the month end, so on day 1 yesterday is 28 to 31, never 0.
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
        // This runs on every row bind, so the marker is refreshed whenever the list draws. It is
        // skipped while the tab item is still null.
        if (DaiBanListFragment.getItemtCount() > 0) {
            if (ClientTabActivity.todoTabItem != null) {
                ClientTabActivity.todoTabItem.showMarker();
            }
        } else {
            if (ClientTabActivity.todoTabItem != null) {
                ClientTabActivity.todoTabItem.hideMarker();
            }
        }
        // A new row inflates the layout and caches its child views in the holder; a recycled row
        // reads the holder back instead of calling findViewById again.
        if (convertView == null) {
            holder = new ViewHolder();
            myListener = new MyListener(position);
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.todo_comonform_list_item3, null);

            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            holder.tv_sendfrom = (TextView) convertView
                    .findViewById(R.id.tv_sendfrom);
            holder.tv_doc = (TextView) convertView.findViewById(R.id.tv_doc);
            holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommonFormResult item = (CommonFormResult) getItem(position);
        holder.tv_title.setText(item.getTitle());
        holder.tv_type.setText(item.getTime());
        holder.tv_time.setText(item.getOtherinfo2());
        holder.tv_sendfrom.setText(item.getOtherinfo1());
        holder.tv_doc.setOnClickListener(myListener);

        int type = getItemViewType(position);
        switch (type) {
            case 0:
                // Only a non-empty URL ending in .png or .jpg is loaded through BitmapUtils. A
                // null value or any other extension shows the plain email drawable.
                if (item.getIconurl() != null && !"".equals(item.getIconurl()) && (item.getIconurl().endsWith(".png")||item.getIconurl().endsWith(".jpg"))) {
                    BitmapUtils.instance().display(holder.iv_type, item.getIconurl());
                }else{
                    holder.iv_type.setImageResource(R.drawable.icon_email);
                }
                break;
            case 1:
                if (item.getIconurl() != null && !"".equals(item.getIconurl()) && (item.getIconurl().endsWith(".png")||item.getIconurl().endsWith(".jpg"))) {
                    BitmapUtils.instance().display(holder.iv_type, item.getIconurl());
                }else{
                    // The fallback for read items is the taken variant of the email icon.
                    holder.iv_type.setImageResource(R.drawable.icon_email_taken);
                }
                break;
            default:
                break;
        }


        return convertView;
    }

    class ViewHolder {
        TextView tv_title, tv_type, tv_time, tv_sendfrom, tv_doc;
        ImageView iv_type;
    }

    /**
     * Keeps the position it was created with, and on click shows a short toast with that row's
     * title and form id.
     */
    private class MyListener implements View.OnClickListener {
        int mPosition;

        public MyListener(int inPosition) {
            mPosition = inPosition;
        }

        @Override
        public void onClick(View v) {
            Toast.makeText(LorravanApplication.instance(), entityList.get(mPosition).getTitle() + ">>>>>>>" + entityList.get(mPosition).getForm_id(), Toast.LENGTH_SHORT).show();
        }
    }
}
