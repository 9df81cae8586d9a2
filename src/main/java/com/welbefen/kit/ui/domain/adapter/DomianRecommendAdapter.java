/*
 * Binds recommended Domain objects to rows with a name, an icon and one label that toggles between
 * join and exit. The constructor marks every given domain as joinable, so rows start on the join
 * label. A tap on join calls DomainService.joineDomain straight away and, on success, adds the
 * domain to the cached current identity. A tap on exit first asks for confirmation, then calls
 * exitDomain and, on success, removes the domain from the cache. Both paths flip the domain's
 * joinable flag and call notifyDataSetChanged, so the next bind attaches a listener for the
 * opposite action.
 */
package com.welbefen.kit.ui.domain.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.domain.service.DomainService;
import com.welbefen.kit.ui.widget.MXDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DomianRecommendAdapter extends BaseAdapter {
	private List<Domain> mDomainLists;
	private Context mContext;

	/**
	 * Unlike the constructor, this leaves each domain's joinable flag untouched and does not
	 * refresh the view.
	 */
	public void setmDomainLists(List<Domain> mDomainLists) {
		this.mDomainLists = mDomainLists;
	}

	public DomianRecommendAdapter(Context context, List<Domain> domains) {
		this.mContext = context;
		this.mDomainLists = domains;
		// The domains list must be non-null here, even though getCount tolerates a null list. The
		// flag is written on the caller's Domain objects themselves.
		for (int i = 0; i < domains.size(); i++) {
			domains.get(i).setDomainCanJoined(true);
		}
	}

	@Override
	public int getCount() {
		return mDomainLists == null ? 0 : mDomainLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mDomainLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they follow the row's index rather than the domain's id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_list_domain,
					null);
			holder.ivDomainIcon = (ImageView) convertView
					.findViewById(R.id.iv_item_list_domain_icon);
			holder.tvDomainName = (TextView) convertView
					.findViewById(R.id.tv_item_list_domain_name);
			holder.tvDomainJoinOrQuit = (TextView) convertView
					.findViewById(R.id.tv_item_list_domain_join_or_exit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvDomainName.setText(mDomainLists.get(position).getName());
		// Read once and handed to the listener, so the click action stays fixed until this row is
		// bound again.
		boolean canJoined = mDomainLists.get(position).isDomainCanJoined();
		// The label appears only for domains that allow exit. When it is GONE, the joinable flag
		// has no visible effect for that row.
		if (mDomainLists.get(position).isCan_exit()) {
			holder.tvDomainJoinOrQuit.setVisibility(View.VISIBLE);
			// Selected is true with the join text and false with the exit text. The click
			// callbacks below keep the same pairing.
			if (canJoined) {
				holder.tvDomainJoinOrQuit.setText(mContext.getResources()
						.getString(R.string.mx_domain_join));
				holder.tvDomainJoinOrQuit.setSelected(true);
			} else {
				holder.tvDomainJoinOrQuit.setText(mContext.getResources()
						.getString(R.string.mx_domain_exit));
				holder.tvDomainJoinOrQuit.setSelected(false);
			}
		} else {
			holder.tvDomainJoinOrQuit.setVisibility(View.GONE);
		}

		holder.tvDomainJoinOrQuit
				.setOnClickListener(new OnJoinOrQuitDomainListner(position,
						canJoined, holder));
		// The host and photo_url are joined with nothing added between them.
		String urlStr = MXKit.getInstance().getKitConfiguration()
				.getServerHost()+mDomainLists.get(position).getPhoto_url();
		ImageLoader.getInstance().displayImage(urlStr, holder.ivDomainIcon);
		return convertView;
	}

	/**
	 * Drops the matching key from the current identity's domain map, re-caches the user and saves
	 * the id at list index 0 as the current domain. It is skipped when no user or identity is
	 * cached. The row itself stays in mDomainLists, because exiting here only makes the domain
	 * joinable again.
	 */
	private void removeDomain(int position) {
		String domainId = String.valueOf(mDomainLists.get(position).getId());
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		if (null != account && account.getCurrentIdentity() != null) {
			
			UserIdentity identity = account.getCurrentIdentity();
			Map<String, Domain> domains = identity.getDomainMap();

			
			Set<String> keySet = domains.keySet();
			Iterator<String> iterator = keySet.iterator();

			while (iterator.hasNext()) {
				String entryEle = iterator.next();
				// Matching is by string equality with String.valueOf(id); for example, id 7
				// matches only the key "7".
				if (domainId.equals(entryEle)) {
					// Removing through the key set's iterator also removes the map entry, so the
					// map.remove on the next line finds nothing.
					iterator.remove();
					domains.remove(entryEle);
				}
			}
			identity.setDomainMap(domains);
			account.setCurrentIdentity(identity);
			// 保存cache
			MXCacheManager.getInstance().cacheUser(account);

			MXKit.getInstance().saveCurrentDomainId(mContext,
					mDomainLists.get(0).getId());

		}
	}

	/**
	 * Adds the row's Domain to the cached current identity and re-caches the user. It dereferences
	 * the cached user and identity directly, so both must be present when a join succeeds.
	 */
	private void addDomain(int position) {
		UserAccount account = MXCacheManager.getInstance().getCurrentUser();
		UserIdentity identity = account.getCurrentIdentity();
		identity.addDomain(mDomainLists.get(position));
		account.setCurrentIdentity(identity);
		// 保存cache
		MXCacheManager.getInstance().cacheUser(account);
	}

	public class ViewHolder {
		public ImageView ivDomainIcon;
		public TextView tvDomainName;
		public TextView tvDomainJoinOrQuit;
	}

	// 加入或退出企业
	class OnJoinOrQuitDomainListner implements OnClickListener {

		/**
		 * State captured at bind time. holder belongs to a view that may be rebound before a
		 * callback arrives. The notifyDataSetChanged at the end of each callback rebinds visible
		 * rows from the list's flags.
		 */
		private int mPosition;
		private boolean isDomainCanJoined;
		private ViewHolder holder;

		public OnJoinOrQuitDomainListner(int position,
				boolean isDomainCanJoined, ViewHolder holder) {
			this.mPosition = position;
			this.isDomainCanJoined = isDomainCanJoined;
			this.holder = holder;
		}

		public void onClick(View view) {
			// Joining needs no confirmation; only the exit path goes through a dialog.
			if (isDomainCanJoined) {
				DomainService service = new DomainService();
				service.joineDomain(mContext,
						Integer.toString(mDomainLists.get(mPosition).getId()),
						new WBViewCallBack(mContext) {

							@Override
							public void success(Object object) {
								super.success(object);
								// The cache is updated first and the label is switched on the held
								// views. The Domain's flag is then cleared, so the rebind
								// triggered below keeps showing exit.
								addDomain(mPosition);
								holder.tvDomainJoinOrQuit
										.setText(mContext
												.getResources()
												.getString(R.string.mx_domain_exit));
								holder.tvDomainJoinOrQuit.setSelected(false);
								WBSysUtils
										.toast(mContext,
												mContext.getResources()
														.getString(
																R.string.mx_domain_search_joined),
												Toast.LENGTH_SHORT);
								mDomainLists.get(mPosition).setDomainCanJoined(
										false);
								notifyDataSetChanged();
							}

							@Override
							public void failure(MXError error) {
								// On failure the label, flag and cache stay unchanged.
								super.failure(error);

							}
						});
			} else {
				MXDialog.Builder builder = new MXDialog.Builder(mContext);
				builder.setMessage(mContext.getResources().getString(
						R.string.mx_domain_search_exit_or_not));

				builder.setNegativeButton(mContext
						.getString(R.string.mx_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.setPositiveButton(mContext.getString(R.string.mx_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								DomainService service = new DomainService();
								service.exitDomain(
										mContext,
										Integer.toString(mDomainLists.get(
												mPosition).getId()),
										new WBViewCallBack(mContext) {

											@Override
											public void success(Object object) {
												super.success(object);
												// The domain stays in this list after exit and
												// becomes joinable again.
												removeDomain(mPosition);

												holder.tvDomainJoinOrQuit
														.setText(mContext
																.getResources()
																.getString(
																		R.string.mx_domain_join));
												holder.tvDomainJoinOrQuit
														.setSelected(true);
												// The flag is set before notifyDataSetChanged, so
												// the rebind gives this row a join listener.
												mDomainLists
														.get(mPosition)
														.setDomainCanJoined(
																true);
												notifyDataSetChanged();
											}

											@Override
											public void failure(MXError error) {
												super.failure(error);

											}
										});

							}
						});
				builder.create();
				// The dialog is not cancelable. Each button handler dismisses it before doing
				// anything else.
				builder.setCancelable(false);
				builder.show();
			}

		}
	}
}
