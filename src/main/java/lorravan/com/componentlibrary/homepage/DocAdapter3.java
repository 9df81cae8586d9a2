package lorravan.com.componentlibrary.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mireto.qimofang.LorravanApplication;

import lorravan.com.componentlibrary.MyView.GlideRoundTransform;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.activity.ClientTabActivity;
import lorravan.com.componentlibrary.entity.Doc;
import lorravan.com.componentlibrary.ui.daiban.DaiBanListFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class DocAdapter3 extends BaseAdapter {
    private Context mContext;
    private ArrayList<Doc> entityList = new ArrayList<>();
    /**
     * getItemViewType unboxes this Boolean, so it must not be null when rows are drawn.
     */
    Boolean isHaveRead;

    public DocAdapter3(Context context, Boolean isHaveRead) {
        mContext = context;
        this.isHaveRead = isHaveRead;
    }

    /**
     * Notifying after the clear makes the list redraw with zero rows.
     */
    public void clearData() {
        entityList.clear();
        notifyDataSetChanged();
    }

    /**
     * When b is true the old rows are replaced; when it is false the new ones are appended. For
     * example, 10 rows followed by setData(false, five docs) gives 15 rows. temp must not be null,
     * because the for-each loop would throw.
     */
    public void setData(boolean b,Vector<Doc> temp)
    {

        if(b)
        {
            entityList.clear();
        }
        for (Doc doc : temp) {
            entityList.add(doc);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (entityList != null) {
            return entityList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return entityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row, so item ids do not tell rows apart.
        return 0;
    }

    class ViewHolder {

        TextView tv_title;//文件名
        TextView tv_type;//类型
        TextView tv_time;//时间
        TextView tv_sendfrom;//发送人
        TextView tv_doc;
        ImageView iv_type;//图标
    }
    boolean isHaveBg=false;
    private static int colorSwap;

    /**
     * Every row gets the same type: 1 when the adapter was built with isHaveRead true, otherwise
     * 0. getView uses it to choose between the icon_email_taken and icon_email drawables.
     */
    public  int getItemViewType(int position) {
        if(isHaveRead)
            return 1;
        else
        return  0;
    }

    /**
     * Expects a date and a time separated by a space, with a dashed date and a colon-separated
     * time. Fewer parts throw ArrayIndexOutOfBoundsException. Only the day field is compared with
     * today and yesterday, not the month or the year.
     */
    private String  formatDate(String serverTime) {
        String[] times = serverTime.split(" ");
        String Date = times[0];
        String[] Dates = Date.split("-");
        String Time = times[1];
        String[] times1 = Time.split(":");

        // Calendar是时间接口类,getInstance获取该类的实例对象
        Calendar calendar = Calendar.getInstance();

        // setTime(Date date) 使用给定的 Date 设置此 Calendar 的时间。
        calendar.setTime(new Date());

        // get(int field) 返回给定日历字段的值。
        // calendar.DATE（等同于calendar.DAY_OF_MONTH） 表示一个月中的某天
        int day = calendar.get(Calendar.DATE);

        // add(int field, int amount) 按照日历的规则，给指定的field 累加指定的 amount 值。
        // 【注意】当field 取负数就是相减，这里add(Calendar.DAY_OF_MONTH,-1)实际是就是当前Calendar的时间的前一天（月份中的前一天）。
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        // On the first of a month this is the previous month's last day, for example 31.
        int yesterday = calendar.get(Calendar.DATE);
        // 日期字段为两位数，个位数的日需补零
        String todayPrefix = day < 10 ? "0" : "";
        String yesterdayPrefix = yesterday < 10 ? "0" : "";
        // The default drops the year and any seconds. With a time of "09:30:15", times1 gives "09"
        // and "30", so a match on today becomes "今天   09:30", with three spaces.
        String yearStr=Dates[1] + "-" + Dates[2] + " " + times1[0] + ":" + times1[1];
        if ((Dates[2]).equals(todayPrefix + day)) {
            yearStr = "今天" +  "   "+ times1[0] + ":" + times1[1];
        } else if ((Dates[2]).equals(yesterdayPrefix + yesterday) ) {
            yearStr = "昨天" +  "   "+ times1[0] + ":" + times1[1];
        }
        return yearStr;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        MyListener myListener = null;

        // Runs on every row bind: the marker is shown while DaiBanListFragment reports more than
        // zero items and hidden otherwise. Each call is null-checked because the tab item may not
        // be set yet.
        if (DaiBanListFragment.getItemtCount()>0) {
            if(ClientTabActivity.todoTabItem!=null)
            ClientTabActivity.todoTabItem.showMarker();
        } else {
            if(ClientTabActivity.todoTabItem!=null)
            ClientTabActivity.todoTabItem.hideMarker();
        }

        // Only a fresh row is inflated and looked up with findViewById. A recycled row gets its
        // holder back from the tag, which avoids repeating the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            //为按钮绑定监听器
            myListener = new MyListener(position);

            // Inflating with a null parent means the layout root's own layout params are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.todolist_item3, null);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_sendfrom = (TextView) convertView.findViewById(R.id.tv_sendfrom);
            holder.tv_doc = (TextView) convertView.findViewById(R.id.tv_doc);
            holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem indexes entityList directly, so a position past its size throws
        // IndexOutOfBoundsException.
        final Doc bean = (Doc) getItem(position);

        holder.tv_title.setText(bean.getDocTitle());
        holder.tv_type.setText(bean.getDocType());
        holder.tv_time.setText(bean.getSendDate());

        holder.tv_sendfrom.setText(bean.getSendFrom());
        holder.tv_doc.setOnClickListener(myListener);

        // Both branches load the same icon through GlideRoundTransform; only the placeholder and
        // error drawables differ.
        switch (getItemViewType(position)) {
            case 0:
                Glide.with(mContext)
                        .load(bean.getIconId())
                        .placeholder(R.drawable.icon_email)
                        .error(R.drawable.icon_email)
                        .transform(new GlideRoundTransform(mContext))
                        .into(holder.iv_type);
                break;
            case 1:
                Glide.with(mContext)
                        .load(bean.getIconId())
                        .placeholder(R.drawable.icon_email_taken)
                        .error(R.drawable.icon_email_taken)
                        .transform(new GlideRoundTransform(mContext))
                        .into(holder.iv_type);
                break;

        }

        return convertView;
    }


    /**
     * Keeps the row position and reads entityList at click time rather than at bind time, so the
     * toast shows whichever Doc is at that index when tapped.
     */
    private class MyListener implements View.OnClickListener {
        //按钮的位置
        int mPosition;

        // 构造方法，传递按钮的位置
        public MyListener(int inPosition) {
            mPosition = inPosition;
        }

        //绑定点击事件的方法，通过按钮的位置区分是哪一个列表项上的按钮被点击
        @Override
        public void onClick(View v) {
            // Uses the application instance as the toast context instead of mContext.
            Toast.makeText(LorravanApplication.instance(), entityList.get(mPosition).getDocTitle() + ">>>>>>>" + entityList.get(mPosition).getSendFrom(), Toast.LENGTH_SHORT).show();
        }
    }

}
