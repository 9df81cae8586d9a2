/*
 * Binds chat messages that matched a search to result rows. Each row shows the sender's cached
 * avatar and name, the formatted send time, and a snippet of the body with the search term wrapped
 * in a colored font tag. setCondition supplies the term that buildConditionHighlight finds
 * case-insensitively through indexOf, so it must be set before the list draws rows. The
 * highlighted HTML is written back into the message object, then rendered through Html.fromHtml
 * and the smiley converter.
 */
package com.welbefen.kit.internal.im.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ConversationChatRecordSearchAdapter extends BaseAdapter {

    private List<ConversationMessage> list;
    private Context mContext;
    /**
     * Search term used for highlighting; it stays null until setCondition is called.
     */
    private String condition;

    class ViewHolder {
        ImageView personal_avatar;
        TextView personal_name;
        TextView message_content;
        TextView send_time;
        TextView nodata;
    }

    public ConversationChatRecordSearchAdapter(Context context, List<ConversationMessage> result) {
        super();
        mContext = context;
        list = result;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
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
        ViewHolder viewHolder = null;
        // Only a fresh row is inflated and has its child views looked up; recycled rows reuse the
        // ViewHolder stored in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mx_conversation_search_result_item,
                    null);
            viewHolder.personal_avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.personal_name = (TextView) convertView.findViewById(R.id.conversation_name);
            viewHolder.message_content = (TextView) convertView.findViewById(R.id.search_result);
            viewHolder.send_time = (TextView) convertView.findViewById(R.id.search_message_time);
            viewHolder.nodata = (TextView) convertView.findViewById(R.id.nodata);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        ConversationMessage message = list.get(position);
        // Sender details come from the person cache; if no cached person is found, avatar and name
        // are left untouched.
        CachePerson cacheperson = MXPersonCacheHolder.getInstance().getCachePersonByID(mContext, message
                .getSender_id());
        if (cacheperson != null) {
            ImageLoader.getInstance().displayImage(cacheperson.getAvatar_url(),
                    viewHolder.personal_avatar);
            viewHolder.personal_name.setText(cacheperson.getName());
        }
        // created_at holds a numeric timestamp string; Long.parseLong throws NumberFormatException
        // if it is not numeric.
        if (message.getCreated_at() != null && !"".equals(message.getCreated_at()))
            viewHolder.send_time.setText(SystemDateUtils.formateTime(mContext, Long.parseLong(message
                    .getCreated_at())));
        else
            viewHolder.send_time.setVisibility(View.GONE);
        String body_text ;
        if(message!=null){
            // Tags are stripped to plain text first, so the match and the inserted font tag work
            // on visible characters only.
            body_text = StringUtils.html2Text(message.getBody_text());
            if(body_text!=null && !"".equals(body_text)){
                body_text = buildConditionHighlight(new StringBuilder(body_text), condition, 0);
                // A null result means the term was not found, and the stored body is kept as it
                // was.
                if (!TextUtils.isEmpty(body_text))
                    message.setBody_text(body_text);
            }
        }
        if(message.getBody_text() != null){
            // Html.fromHtml turns the font tag into a colored span; the result is cast to
            // SpannableStringBuilder because the smiley converter takes a builder.
            SpannableStringBuilder builder = (SpannableStringBuilder) Html.fromHtml(message.getBody_text());
            viewHolder.message_content.setText(ConversationSmileyConversionUtil.getInstace(mContext).getExpressionStringByBuilder(mContext, builder));
            viewHolder.message_content.setVisibility(View.VISIBLE);
        }else
            viewHolder.message_content.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Returns the text with the first case-insensitive match wrapped in a font tag, or null when
     * nothing matches; matched_index is not read. If the match starts past index 7, the text is
     * cut to begin seven characters before it and prefixed with "...", so the snippet leads with
     * the hit. Example: "the quick brown cat" with "cat" matches at 16, is cut to " brown cat" and
     * becomes "... brown cat". The match is found again at 10, and the closing tag goes at 10 + 3
     * + 22 = 35.
     */
    private String buildConditionHighlight(StringBuilder message_test, String searchCondition, int matched_index) {
        StringBuilder message_text = new StringBuilder("...");
        int preIndex = indexOf(message_test.toString(), searchCondition);
        if(preIndex != -1){
            if(preIndex > 7) {
                String tempStr = message_test.substring(preIndex - 7);
                message_text.append(tempStr);
                // The index is searched again because the cut and the three-dot prefix shift every
                // position.
                preIndex = indexOf(message_text.toString(), searchCondition);
                message_text.insert(preIndex, "<font color='#1a85ff'>");
                // 22 is the length of the opening tag just inserted, so the closing tag lands
                // right after the matched term.
                message_text.insert(preIndex + searchCondition.length() + 22, "</font>");
                return message_text.toString();
            }else{
                message_test.insert(preIndex, "<font color='#1a85ff'>");
                message_test.insert(preIndex + searchCondition.length() + 22, "</font>");
                return message_test.toString();
            }
        }
        return null;
    }

    private int indexOf(String str, String s) {
        // Both strings are lowercased so the match ignores case; a null term makes this throw.
        return str.toLowerCase().indexOf(s.toLowerCase(), 0);
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

}
