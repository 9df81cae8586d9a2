/*
 * Carries out SharePopMenu's share choices for one circle message on behalf of a host Activity.
 * Each choice builds a ShareLink from the message and starts the conversation picker for chat or
 * the new-message share screen for the circle. The two builders differ in how they fill the text.
 * The chat link uses a fixed type label as its title and the message text or title as its
 * description. The circle link puts the message text or title in the title and falls back to the
 * type label. Both builders add the same thumbnail, app URL and web route, and return null for
 * unhandled message types, which aborts the share.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Intent;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.view.pop.SharePopMenu;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.im.util.ConversationSmileyConversionUtil;

public class CircleShareSender implements SharePopMenu.ShareDataListener {
    /**
     * Must be an Activity because shareToCircle starts its screen for a result. It also supplies
     * the strings and the smiley converter.
     */
    private Activity mContext;

    /**
     * May be null, in which case both share actions return without doing anything.
     */
    private MessagePO shareMessage;

    public CircleShareSender(Activity context, MessagePO message){
        this.mContext = context;
        this.shareMessage = message;
    }

    @Override
    public void shareToChat() {
        if(shareMessage == null)
            return;
        ShareLink shareGraph = generateChatShareGraph(shareMessage);
        // A null link means the message type has no share form, so no screen is opened.
        if(shareGraph == null)
            return;
        Intent intent = new Intent(mContext, ConversationSelecterActivity.class);
        intent.putExtra("MXKIT_WEB_SHARE_GRAPH",shareGraph);
        // The share graph type travels with the share graph extra to the conversation picker. Keep
        // the two in step if either changes.
        intent.putExtra("app2app_data_type",Constant.SYSTEM_APP2APP_TYPE_SHARE_GRAPH);
        mContext.startActivity(intent);
    }

    @Override
    public void shareToCircle() {
        if(shareMessage == null)
            return;
        ShareLink shareGraph = generateCircleShareGraph(shareMessage);
        if(shareGraph == null )
            return;
        Intent intent = new Intent(mContext,NewMessageShareGraphActivity.class);
        intent.putExtra("MXKIT_WEB_SHARE_GRAPH",shareGraph);
        // The share request code lets the host activity's onActivityResult recognise the result of
        // the circle share screen.
        mContext.startActivityForResult(intent,Constant.MESSAGE_SHARE);
    }

    /**
     * Chat form: the title is the localized type label, such as the update or poll label, and the
     * description is the content text.
     */
    private ShareLink generateChatShareGraph(MessagePO message) {
        ShareLink shareGraph = new ShareLink();
        switch(message.getType()) {
            case MESSAGE_TYPE_TEXT:
                shareGraph.setTitle(mContext.getString(R.string.mx_share_update));
                String plain = message.getMessageItemPO().getBody().getPlain();
                // Null or empty text gives a single-space description instead of an empty one.
                if (plain == null || "".equals(plain) )
                    shareGraph.setDesc(" ");
                else
                    shareGraph.setDesc(ConversationSmileyConversionUtil.getInstace(mContext).replaceSmileyCodeWithText(plain));
                String host6 = MXKit.getInstance().getKitConfiguration().getServerHost();
                // The thumbnail is the server host plus a per-type image path plus the app version
                // as the vc query; for host H and version V this gives "H/images/update.png?vc=V".
                shareGraph.setThumbnail(host6+"/images/update.png?vc="+MXKit.getInstance().getAppVersionName());
                break;
            case MESSAGE_TYPE_ACTIVITY:
                shareGraph.setTitle(mContext.getString(R.string.mx_share_event));
                String title2 = message.getMessageItemPO().getActivityVO().getTitle();
                if(title2 == null || "".equals(title2) )
                    shareGraph.setDesc(" ");
                else
                    shareGraph.setDesc(title2);
                String host2 = MXKit.getInstance().getKitConfiguration().getServerHost();
                shareGraph.setThumbnail(host2+"/images/event.png?vc="+MXKit.getInstance().getAppVersionName());
                break;
            case MESSAGE_TYPE_POLL:
                shareGraph.setTitle(mContext.getString(R.string.mx_share_poll));
                String title3 = message.getMessageItemPO().getVoteVO().getTitle();
                if(title3 == null || "".equals(title3) )
                    shareGraph.setDesc(" ");
                else
                    shareGraph.setDesc(title3);
                String host3 = MXKit.getInstance().getKitConfiguration().getServerHost();
                shareGraph.setThumbnail(host3+"/images/poll.png?vc="+MXKit.getInstance().getAppVersionName());
                break;
            case MESSAGE_TYPE_TASK:
                shareGraph.setTitle(mContext.getString(R.string.mx_share_mini_task));
                String title4 = message.getMessageItemPO().getTaskVO().getTitle();
                if(title4 == null || "".equals(title4) )
                    shareGraph.setDesc(" ");
                else
                    shareGraph.setDesc(title4);
                String host4 = MXKit.getInstance().getKitConfiguration().getServerHost();
                shareGraph.setThumbnail(host4+"/images/mini_task.png?vc="+MXKit.getInstance().getAppVersionName());
                break;
            case MESSAGE_TYPE_ANNOUCEMENT:
                shareGraph.setTitle(mContext.getString(R.string.mx_share_announcement));
                String title5 = message.getMessageItemPO().getAnnouceVO().getTitle();
                if(title5 == null || "".equals(title5) )
                    shareGraph.setDesc(" ");
                else
                    shareGraph.setDesc(title5);
                String host5 = MXKit.getInstance().getKitConfiguration().getServerHost();
                shareGraph.setThumbnail(host5+"/images/announcement.png?vc="+MXKit.getInstance().getAppVersionName());
                break;
            default:
                // Any other type, including ones the collection action accepts, cannot be shared
                // and yields null.
                return null;
        }
        // Both links are keyed by the item's thread id; for group 7 and thread 15 the web route is
        // "#groups/7/threads/show?thread_id=15".
        shareGraph.setAppUrl("native://showThread?" + message.getMessageItemPO().getThread_id());
        shareGraph.setUrl("#groups/"+message.getGroupPO().getId()+"/threads/show?thread_id="+message.getMessageItemPO().getThread_id());
        return shareGraph;
    }

    /**
     * Circle form: the content text becomes the title and no description is set. The type label is
     * used only when the text is null or empty.
     */
    private ShareLink generateCircleShareGraph(MessagePO message) {
        ShareLink shareGraph = new ShareLink();
        switch(message.getType()) {
            case MESSAGE_TYPE_TEXT:
                String plain = message.getMessageItemPO().getBody().getPlain();
                if (plain == null || "".equals(plain) )
                    shareGraph.setTitle(mContext.getString(R.string.mx_share_update));
                else
                   shareGraph.setTitle(ConversationSmileyConversionUtil.getInstace(mContext).replaceSmileyCodeWithText(plain));
                String host6 = MXKit.getInstance().getKitConfiguration().getServerHost();
                shareGraph.setThumbnail(host6+"/images/update.png?vc="+MXKit.getInstance().getAppVersionName());
                break;
            case MESSAGE_TYPE_ACTIVITY:
                String title2 = message.getMessageItemPO().getActivityVO().getTitle();
                if(title2 == null || "".equals(title2) )
                    shareGraph.setTitle(mContext.getString(R.string.mx_share_event));
                else
                    shareGraph.setTitle(title2);
                String host2 = MXKit.getInstance().getKitConfiguration().getServerHost();
                shareGraph.setThumbnail(host2+"/images/event.png?vc="+MXKit.getInstance().getAppVersionName());
                break;
            case MESSAGE_TYPE_POLL:
                String title3 = message.getMessageItemPO().getVoteVO().getTitle();
                if(title3 == null || "".equals(title3) )
                    shareGraph.setTitle(mContext.getString(R.string.mx_share_poll));
                else
                    shareGraph.setTitle(title3);
                String host3 = MXKit.getInstance().getKitConfiguration().getServerHost();
                shareGraph.setThumbnail(host3+"/images/poll.png?vc="+MXKit.getInstance().getAppVersionName());
                break;
            case MESSAGE_TYPE_TASK:
                String title4 = message.getMessageItemPO().getTaskVO().getTitle();
                if(title4 == null || "".equals(title4) )
                    shareGraph.setTitle(mContext.getString(R.string.mx_share_mini_task));
                else
                    shareGraph.setTitle(title4);
                String host4 = MXKit.getInstance().getKitConfiguration().getServerHost();
                shareGraph.setThumbnail(host4+"/images/mini_task.png?vc="+MXKit.getInstance().getAppVersionName());
                break;
            case MESSAGE_TYPE_ANNOUCEMENT:
                String title5 = message.getMessageItemPO().getAnnouceVO().getTitle();
                if(title5 == null || "".equals(title5) )
                    shareGraph.setTitle(mContext.getString(R.string.mx_share_announcement));
                else
                    shareGraph.setTitle(title5);
                String host5 = MXKit.getInstance().getKitConfiguration().getServerHost();
                shareGraph.setThumbnail(host5+"/images/announcement.png?vc="+MXKit.getInstance().getAppVersionName());
                break;
            default:
                // Unhandled types return null here too, so shareToCircle stops before starting the
                // screen.
                return null;
        }
        // Built exactly as in the chat form, so both share targets open the same thread.
        shareGraph.setAppUrl("native://showThread?" + message.getMessageItemPO().getThread_id());
        shareGraph.setUrl("#groups/"+message.getGroupPO().getId()+"/threads/show?thread_id="+message.getMessageItemPO().getThread_id());
        return shareGraph;
    }
}
