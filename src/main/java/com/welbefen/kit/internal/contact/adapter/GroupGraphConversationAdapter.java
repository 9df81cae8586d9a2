/*
 * Lists group conversations by avatar and name, but loads the avatar straight through ImageLoader.
 * It prefixes the kit configuration's server host to the conversation's avatar path and uses the
 * kit's avatar display options with the shared animate-first listener. The name is the
 * conversation name when one is set. Otherwise it is the interlocutor user name, which is derived
 * and saved to the database when it is missing.
 */
package com.welbefen.kit.internal.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupGraphConversationAdapter extends BaseAdapter {

	private List<Conversation> conversationList = null;

	private Context mContext;

	private ImageLoader imageLoader = null;

	class ViewHolder {
		ImageView conversation_avatar;
		TextView conversation_name;
		View avatar_combine_layout;
	}

	public GroupGraphConversationAdapter(Context ctx,
			List<Conversation> conversationList) {
		mContext = ctx;
		this.conversationList = conversationList;
		// The image engine is set up before the ImageLoader singleton used in getView is fetched.
		WBSysUtils.initImageEngine(ctx);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return conversationList.size();
	}

	@Override
	public Object getItem(int position) {
		return conversationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Conversation conversation = conversationList.get(position);
		View v = null;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(mContext).inflate(R.layout.mx_group_contact_item,
					null);

			holder.conversation_name = (TextView) v
					.findViewById(R.id.conversation_name);

			holder.conversation_avatar = (ImageView) v
					.findViewById(R.id.conversation_avatar);

			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		// A null or empty avatar path skips loading and shows the layout's group chat icon instead.
		if (conversation.getAvatar_url() != null && !"".equals(conversation.getAvatar_url())) {
		    // The host and path are joined as plain strings, so the path must carry any separator
		    // it needs: host H with path /a.png gives H/a.png.
		    imageLoader.displayImage(MXKit.getInstance().getKitConfiguration().getServerHost()
                    + conversation.getAvatar_url(),
                    holder.conversation_avatar,
                    MXKit.getInstance().getAvatarDisplayImageOptions(),
                    Constant.animateFirstListener);
		} else {
			// Cancelling the pending load keeps an earlier row's image from replacing the default
			// icon on this recycled view.
			imageLoader.cancelDisplayTask(holder.conversation_avatar);
			holder.conversation_avatar.setImageResource(R.drawable.mx_icon_group_chat);
		}

		if (conversation.getConversation_name() != null && !"".equals(conversation.getConversation_name())) {
			holder.conversation_name.setText(conversation
					.getConversation_name());
		} else {

			if (null == conversation.getInterlocutor_user_name()
					|| "".equals(conversation.getInterlocutor_user_name())) {
				// The derived name is stored so later binds can skip the derivation.
				conversation.convertInterlocutor_user_name(mContext);
				DBStoreHelper.getInstance(mContext)
						.updateConversationInterlocutorUserName(conversation);

			}
			holder.conversation_name.setText(conversation
					.getInterlocutor_user_name());
		}

		return v;
	}

}
