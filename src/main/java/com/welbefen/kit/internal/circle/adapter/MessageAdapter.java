/*
 * Lists MessagePO items, binding each row through a view-holder class chosen by message type.
 * getItemViewType maps the message type to a slot from 0 to 5; getView then creates or reuses the
 * holder for that slot, and the holder's init builds the row view. The list is changed only
 * through the synchronized methods below, which lock on the current list object. None of them
 * calls notifyDataSetChanged, so callers must refresh the view themselves.
 */
package com.welbefen.kit.internal.circle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welbefen.kit.internal.circle.adapter.vh.ViewHolderAction;
import com.welbefen.kit.internal.circle.adapter.vh.ViewHolderAnnouce;
import com.welbefen.kit.internal.circle.adapter.vh.ViewHolderPoll;
import com.welbefen.kit.internal.circle.adapter.vh.ViewHolderTask;
import com.welbefen.kit.internal.circle.adapter.vh.ViewHolderText;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backing list. addAll swaps in a new list, so a reference obtained earlier from getMessages
     * no longer reflects the adapter after that call.
     */
    private ArrayList<MessagePO> messages = new ArrayList<MessagePO>();
    private MessageChangeListener changeListener;

    public MessageAdapter(Context context, MessageChangeListener listener) {
        mContext = context;
        changeListener = listener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Slots must stay within 0 to getViewTypeCount() minus 1. Third-party messages get slot 5 but
     * have no holder of their own, so getView gives them a text holder. Any other unlisted type
     * shares slot 0 with text.
     */
    @Override
    public int getItemViewType(int position) {
        MessagePO currentMsg = messages.get(position);
        switch (currentMsg.getType()) {
            case MESSAGE_TYPE_TASK:
                return 1;
            case MESSAGE_TYPE_ACTIVITY:
                return 2;
            case MESSAGE_TYPE_POLL:
                return 3;
            case MESSAGE_TYPE_ANNOUCEMENT:
                return 4;
            case MESSAGE_TYPE_THIRDPART:
                return 5;
            default:
                return 0;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is enabled, so the ListView delivers no item clicks and draws no selection; any
        // taps must be handled inside the holders' views.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // Six slots, one for each value from 0 to 5 that getItemViewType returns.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MessagePO currentMsg = messages.get(position);

        ViewHolderText holderText = null;
        ViewHolderTask holderTask = null;
        ViewHolderAction holderActivity = null;
        ViewHolderPoll holderPoll = null;
        ViewHolderAnnouce holderAnnouce = null;
        // A new row gets a fresh holder. A recycled row's tag is cast to the holder type for its
        // slot, and if that cast fails a new holder is made instead.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 0:
                    holderText = new ViewHolderText(mContext, changeListener);
                    break;
                case 1:
                    holderTask = new ViewHolderTask(mContext, changeListener);
                    break;
                case 2:
                    holderActivity = new ViewHolderAction(mContext, changeListener);
                    break;
                case 3:
                    holderPoll = new ViewHolderPoll(mContext, changeListener);
                    break;
                case 4:
                    holderAnnouce = new ViewHolderAnnouce(mContext, changeListener);
                    break;
                default:
                    holderText = new ViewHolderText(mContext, changeListener);
                    break;
            }
        } else { // reuse the holder stored in the recycled view's tag
            switch (getItemViewType(position)) {
                case 0:
                    try {
                        holderText = (ViewHolderText) convertView.getTag();
                    } catch (Exception e) {
                        holderText = new ViewHolderText(mContext, changeListener);
                    }
                    break;
                case 1:
                    try {
                        holderTask = (ViewHolderTask) convertView.getTag();
                    } catch (Exception e) {
                        holderTask = new ViewHolderTask(mContext, changeListener);
                    }
                    break;
                case 2:
                    try {
                        holderActivity = (ViewHolderAction) convertView.getTag();
                    } catch (Exception e) {
                        holderActivity = new ViewHolderAction(mContext, changeListener);
                    }
                    break;
                case 3:
                    try {
                        holderPoll = (ViewHolderPoll) convertView.getTag();
                    } catch (Exception e) {
                        holderPoll = new ViewHolderPoll(mContext, changeListener);
                    }
                    break;
                case 4:
                    try {
                        holderAnnouce = (ViewHolderAnnouce) convertView.getTag();
                    } catch (Exception e) {
                        holderAnnouce = new ViewHolderAnnouce(mContext, changeListener);
                    }
                    break;
                default:
                    try {
                        holderText = (ViewHolderText) convertView.getTag();
                    } catch (Exception e) {
                        holderText = new ViewHolderText(mContext, changeListener);
                    }
                    break;
            }
        }
        // The holder's init returns the row view, which replaces convertView. This switch keys on
        // the message type again; types without a holder of their own, third-party included, use
        // the text holder made by the default branches above.
        switch (currentMsg.getType()) {
            case MESSAGE_TYPE_TEXT:
                convertView = holderText.init(currentMsg);
                break;
            case MESSAGE_TYPE_TASK:
                convertView = holderTask.init(currentMsg);
                break;
            case MESSAGE_TYPE_ACTIVITY:
                convertView = holderActivity.init(currentMsg);
                break;
            case MESSAGE_TYPE_POLL:
                convertView = holderPoll.init(currentMsg);
                break;
            case MESSAGE_TYPE_ANNOUCEMENT:
                convertView = holderAnnouce.init(currentMsg);
                break;
            default:
                convertView = holderText.init(currentMsg);
                break;
        }
        return convertView;
    }

    public void clear() {
        synchronized (messages) {
            messages.clear();
        }
    }

    public void replaceAll(List<MessagePO> msgs) {
        synchronized (messages) {
            messages.clear();
            messages.addAll(msgs);
        }
    }

    public ArrayList<MessagePO> getMessages() {
        return messages;
    }

    /**
     * Removes every element that equals any of the given messages.
     */
    public void removeAll(ArrayList<MessagePO> removeMessages) {
        synchronized (messages) {
            messages.removeAll(removeMessages);
        }
    }

    /**
     * Orders by MessagePO's natural ordering.
     */
    public void sort() {
        synchronized (messages) {
            Collections.sort(messages);
        }
    }

    public void sort(Comparator<MessagePO> comparator) {
        synchronized (messages) {
            Collections.sort(messages, comparator);
        }
    }

    public void remove(MessagePO message) {
        synchronized (messages) {
            messages.remove(message);
        }
    }

    /**
     * Keeps each message at most once. A message already present (by MessagePO.equals) is removed
     * and appended, so it moves to the end and the new instance replaces the old one.
     */
    public void add(MessagePO message) {
        synchronized (messages) {
            if (!messages.contains(message)) {
                messages.add(message);
            } else {
                messages.remove(message);
                messages.add(message);
            }
        }
    }

    /**
     * Inserts the items at index, then rebuilds the list without duplicates. Each message keeps
     * the position of its first occurrence, but the later instance takes that place. For example,
     * adding [B2, C] at 0 to [A, B], where B2 equals B, gives [B2, C, A, B] and then [B, C, A]. An
     * index outside the list throws.
     */
    public void addAll(int index, ArrayList<MessagePO> allItems) {
        ArrayList<MessagePO> newList = new ArrayList<MessagePO>();
        synchronized (messages) {
            messages.addAll(index, allItems);
            for (MessagePO gp : messages) {
                if (newList.contains(gp)) {
                    int pos = newList.indexOf(gp);
                    newList.remove(pos);
                    newList.add(pos, gp);
                } else {
                    newList.add(gp);
                }
            }
            messages = newList;
        }
    }
}
