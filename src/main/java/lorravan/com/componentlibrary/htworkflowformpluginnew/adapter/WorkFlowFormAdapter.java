package lorravan.com.componentlibrary.htworkflowformpluginnew.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.fragment.WorkFlowHaveDoneListFragment;
import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.Doc;
import lorravan.com.componentlibrary.ui.daiban.DaiBanListFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * 待办
 */
public class WorkFlowFormAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Doc> entityList = new ArrayList<Doc>();
    /**
     * Decides the view type for every row: true gives type 1 (icon_email_taken placeholder) and
     * false gives type 0 (icon_email placeholder); it must be non-null because getItemViewType
     * unboxes it.
     */
    Boolean isHaveRead;     // 是否已经阅读
    public WorkFlowHaveDoneListFragment.WorkFlowAdapterCheck mWorkFlowAdapterCheck;
    private String status;
    /**
     * Layout style code; the values 2, 5 and 6 make the submitter and sender views invisible,
     * while any other value shows them.
     */
    private int com_workflow_mobileconfig_tabbutton_style;
    /**
     * Set from outside; only when true can the checkbox be shown, and then only if status is empty
     * or "0".
     */
    public boolean IS_GYL;

    public WorkFlowFormAdapter(Context context, Boolean haveRead, int mConfig) {
        mContext = context;
        isHaveRead = haveRead;
        this.com_workflow_mobileconfig_tabbutton_style = mConfig;

    }


    public WorkFlowHaveDoneListFragment.WorkFlowAdapterCheck getmWorkFlowAdapterCheck() {
        return mWorkFlowAdapterCheck;
    }

    /**
     * Besides storing the callback, this loads status from private preferences, and a
     * NullPointerException (for example when mContext is null) falls back to "". Until this runs,
     * status is null, and TextUtils.equals returns false for both "0" and "", so the checkbox
     * stays hidden.
     */
    public void setmWorkFlowAdapterCheck(WorkFlowHaveDoneListFragment.WorkFlowAdapterCheck mWorkFlowAdapterCheck) {
        this.mWorkFlowAdapterCheck = mWorkFlowAdapterCheck;
        try {
            status = mContext.getSharedPreferences("form_403", Context.MODE_PRIVATE).getString("status", "");
        }catch (NullPointerException e){
            status="";
        }
    }

    public void clearData() {
        entityList.clear();
        notifyDataSetChanged();
    }

    /**
     * With isRemove true the list is replaced, otherwise the items are appended after the existing
     * ones; a null vector counts as empty, so the call still clears (if asked) and refreshes the
     * list.
     */
    public void setData(boolean isRemove, Vector<Doc> entityList1) {
        Vector<Doc> temp = entityList1;
        if (temp == null) {
            temp = new Vector<Doc>();
        }
        if (isRemove) {
            entityList.clear();
        }
        for (Doc bs : temp) {
            entityList.add(bs);
        }


        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // entityList is created with the field, so this branch always returns its size.
        if (entityList != null)
            return entityList.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return entityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers can't tell items apart by id.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHaveRead == true) {
            return 1;
        } else {
            return 0;
        }
    }


    /**
     * Expects "date time" with a dash-separated date and colon-separated time, and throws if
     * either part is missing. Only the day-of-month is compared with today and yesterday, not the
     * month or year. For example, with today the 15th, "…-15 09:30:00" becomes "今天   09:30", and
     * "…-14 …" becomes "昨天   09:30". Yesterday's day is zero-padded below 10 (6 becomes "06").
     */
    private String formatDate(String update) {

        String[] split = update.split(" ");

        String[] split1 = split[0].split("-");
        String[] split2 = split[1].split(":");
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        int i = calendar.get(Calendar.DATE);
        calendar.add(Calendar.DATE, -1);
        int date1 = calendar.get(Calendar.DATE);
        String hua = "";
        if (date1 < 10) {
            hua = "0";
        }
        String time = split1[1] + "-" + split1[2] + " " + split2[0]
                + ":" + split2[1];
        if (split1[2].equals(i + "")) {
            time = "今天" + "   " + split2[0]
                    + ":" + split2[1];
        } else if (split1[2].equals(hua + date1)) {
            time = "昨天" + "   " + split2[0]
                    + ":" + split2[1];
        }


        return time;


    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Runs on every row bind, so the tab marker follows the current to-do count whenever the
        // list redraws.
        if (DaiBanListFragment.getItemtCount() > 0) {
            if (ClientTabActivity.todoTabItem != null) {
                ClientTabActivity.todoTabItem.showMarker();
            }
        } else {
            if (ClientTabActivity.todoTabItem != null) {
                ClientTabActivity.todoTabItem.hideMarker();
            }
        }

        // myListener is created only when a new row is inflated, capturing that position; for a
        // recycled row it stays null when passed to tv_doc.
        ViewHolder holder = null;
        MyListener myListener = null;
        if (convertView == null) {
            holder = new ViewHolder();
            myListener = new MyListener(position);
            convertView = LayoutInflater.from(mContext).inflate(R.layout.todolist_item3, null);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_tijiaoren = (TextView) convertView.findViewById(R.id.tv_tijiaoren);
            holder.tv_sendfrom = (TextView) convertView.findViewById(R.id.tv_sendfrom);
            holder.tv_doc = (TextView) convertView.findViewById(R.id.tv_doc);
            holder.tv_caption = (TextView) convertView.findViewById(R.id.tv_caption);
            holder.tv_check = (TextView) convertView.findViewById(R.id.tv_check);
            holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set on every bind because recycled rows keep whatever state the previous
        // item left.
        if (com_workflow_mobileconfig_tabbutton_style == 2 || com_workflow_mobileconfig_tabbutton_style == 5 || com_workflow_mobileconfig_tabbutton_style == 6) {
            holder.tv_tijiaoren.setVisibility(View.INVISIBLE);
            holder.tv_sendfrom.setVisibility(View.INVISIBLE);

        } else {
            holder.tv_tijiaoren.setVisibility(View.VISIBLE);
            holder.tv_sendfrom.setVisibility(View.VISIBLE);

        }
        Doc ent = (Doc) getItem(position);

        String flowName = ent.getFlowName();            //类型
        String docTitle = ent.getDocTitle();            //标题
        String todoFlag = ent.getTodoFlag();


        if (!TextUtils.isEmpty(ent.getEfs1())) {
            holder.tv_title.setText(ent.getEfs1());
        } else {
            holder.tv_title.setText(ent.getDocTitle());
        }
        holder.tv_title.setText(ent.getDocTitle());
        holder.tv_type.setText(ent.getFlowName());
        holder.tv_time.setText(ent.getSendDate());
        holder.tv_sendfrom.setText(ent.getSendFrom() == null ? "" : ent.getSendFrom());

        holder.tv_doc.setOnClickListener(myListener);

        // Both branches load the same URL with rounded corners and differ only in the
        // placeholder/error drawable.
        switch (getItemViewType(position)) {
            case 0:
                Glide.with(mContext)
                        .load(ent.getIconUrl())
                        .placeholder(R.drawable.icon_email)
                        .error(R.drawable.icon_email)
                        .transform(new GlideRoundTransform(mContext))
                        .into(holder.iv_type);
                break;
            case 1:
                Glide.with(mContext)
                        .load(ent.getIconUrl())
                        .placeholder(R.drawable.icon_email_taken)
                        .error(R.drawable.icon_email_taken)
                        .transform(new GlideRoundTransform(mContext))
                        .into(holder.iv_type);
                break;
        }

        // The tv_check visibility set here is always overwritten by the IS_GYL block below, so
        // only the maximum title line count survives from this block.
        if (!Constant.IS_DZKF) {
            holder.tv_title.setMaxLines(2);
            holder.tv_check.setVisibility(View.GONE);
        } else {
            holder.tv_title.setMaxLines(3);
            holder.tv_check.setVisibility(View.VISIBLE);
        }

        // 勾选框只在 status 为空或 "0" 时显示
        if (IS_GYL) {
            if (TextUtils.equals("0", status) || TextUtils.equals("", status)) {
                holder.tv_check.setVisibility(View.VISIBLE);
                holder.tv_check.setSelected(ent.isCheck());
                // A new listener is bound on each render, so a recycled row toggles the Doc it
                // currently shows, not an earlier one.
                holder.tv_check.setOnClickListener(new CheckOnclick(ent, holder.tv_check) {
                });
            } else {
                holder.tv_check.setVisibility(View.GONE);
            }
        } else {
            holder.tv_check.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 被选中与取消选中监听和回调
     */
    public class CheckOnclick implements View.OnClickListener {
        private TextView tv_check;
        public Doc doc;

        public CheckOnclick(Doc doc, TextView tv_check) {
            this.doc = doc;
            this.tv_check = tv_check;
        }


        @Override
        public void onClick(View v) {
            // Without a callback a click does nothing. Otherwise the view's selected state and the
            // Doc's check flag flip together, and the updated Doc is passed to the callback.
            if (mWorkFlowAdapterCheck != null) {
                tv_check.setSelected(!doc.isCheck());
                doc.setCheck(!doc.isCheck());
                mWorkFlowAdapterCheck.selectAdapterCheck(doc);
            }
        }
    }

    private class MyListener implements View.OnClickListener {
        int mPosition;

        public MyListener(int inPosition) {
            mPosition = inPosition;
        }

        @Override
        public void onClick(View v) {
            // Shows the title and sender of the item at the position captured when the row was
            // inflated.
            Toast.makeText(LorravanApplication.instance(), "" + entityList.get(mPosition).getDocTitle() + ">>>>>>>" + entityList.get(mPosition).getSendFrom(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cached on the row view through setTag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView tv_title;
        TextView tv_type;
        TextView tv_time;
        TextView tv_tijiaoren;
        TextView tv_sendfrom;
        TextView tv_doc;
        TextView tv_caption;
        TextView tv_check;
        ImageView iv_type;

    }
}
