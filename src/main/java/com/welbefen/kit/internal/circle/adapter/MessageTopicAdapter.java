/*
 * Lists topics, each with a name and a check button. When a select listener is set, tapping a row
 * or its button flips the topic's checked flag, updates the button and notifies the listener, and
 * getSelectTopicList later collects the checked topics. With no listener the button is hidden and
 * a tap opens the topic detail screen. Checked state is kept on the TopicAttachmentPO objects
 * themselves, so it survives row recycling.
 */
package com.welbefen.kit.internal.circle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.TopicsDetailActivity;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;

import java.util.ArrayList;
import java.util.List;

public class MessageTopicAdapter extends BaseAdapter {
    private List<TopicAttachmentPO> topics;
    private Context mContext;

    private Handler handler = null;

    public MessageTopicAdapter(Context context, List<TopicAttachmentPO> topics, int pageType) {
        this.mContext = context;
        this.pageType = pageType;
        // A null list becomes empty so getCount returns 0. setTopics stores its argument without
        // this substitution.
        this.topics = topics == null ? new ArrayList<TopicAttachmentPO>() : topics;
    }

    public void setTopics(List<TopicAttachmentPO> topics) {
        this.topics = topics;
    }

    public List<TopicAttachmentPO> getTopics() {
        return topics;
    }

    private View.OnClickListener mOnClickListener;

    @Override
    public int getCount() {
        return this.topics.size();
    }

    @Override
    public Object getItem(int position) {
        return this.topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final TopicAttachmentPO topic = this.topics.get(position);
        View view = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mx_message_topic_list_item, null);

            holder.topic_name = (TextView) convertView.findViewById(R.id.topic_name);
            holder.imgbtn_checked = (ImageButton) convertView.findViewById(R.id.imgbtn_checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        view = convertView;
        holder.topic_name.setText(topic.getName());
        // The mode is decided at each bind, so a listener set after rows are drawn applies only
        // once they are rebound.
        if (mOnTopicSelectListener == null) {
            holder.imgbtn_checked.setVisibility(View.GONE);
        } else {
            holder.imgbtn_checked.setVisibility(View.VISIBLE);
        }
        // Selection comes from the model, so a recycled button shows the current topic's state.
        holder.imgbtn_checked.setSelected(topic.isChecked());

        final ViewHolder finalHolder = holder;
        // A fresh listener is made per bind, capturing this row's topic and holder. The field
        // keeps only the most recently bound one.
        mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnTopicSelectListener != null) {
                    // Both branches call onSelect, so the listener must read topic.isChecked() to
                    // tell a check from an uncheck.
                    topic.setChecked(!topic.isChecked());
                    if (topic.isChecked()) {
                        finalHolder.imgbtn_checked.setSelected(true);
                        mOnTopicSelectListener.onSelect(topic);
                    } else {
                        finalHolder.imgbtn_checked.setSelected(false);
                        mOnTopicSelectListener.onSelect(topic);
                    }
                } else {
                    // Passes the topic id and name as extras. The context is cast to Activity, so
                    // this adapter must be built with an Activity context.
                    Intent intent = new Intent(MessageTopicAdapter.this.mContext, TopicsDetailActivity.class);
                    intent.putExtra("topic_id", topic.getId());
                    intent.putExtra("topic_name", topic.getName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ((Activity) MessageTopicAdapter.this.mContext).startActivity(intent);
                }
            }
        };

        holder.imgbtn_checked.setOnClickListener(mOnClickListener);
        view.setOnClickListener(mOnClickListener);
        return view;
    }

    /**
     * Returns a new list of the checked topics in display order; it is empty when none are
     * checked.
     */
    public List<TopicAttachmentPO> getSelectTopicList() {
        List<TopicAttachmentPO> selectTopicList = new ArrayList<TopicAttachmentPO>();
        for (TopicAttachmentPO topic : topics) {
            if (topic.isChecked()) {
                selectTopicList.add(topic);
            }
        }
        return selectTopicList;
    }

    class ViewHolder {
        TextView topic_name;
        ImageButton imgbtn_checked;
    }

    /**
     * Stored only; the shown code never reads the handler.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Called after each toggle, with the topic's checked flag already updated.
     */
    public interface onTopicSelectedListener {
        public void onSelect(TopicAttachmentPO topic);
    }

    public void setmOnTopicSelectListener(onTopicSelectedListener mOnTopicSelectListener) {
        this.mOnTopicSelectListener = mOnTopicSelectListener;
    }

    public onTopicSelectedListener mOnTopicSelectListener;
    private int pageType;
}
