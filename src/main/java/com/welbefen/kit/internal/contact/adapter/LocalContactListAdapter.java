/*
 * Lists local phone contacts, each row with a checkbox, name, phone number and a letter index
 * header. The caller owns the selectedPersons map keyed by contact id, and a contact's checkbox
 * shows as selected when its id is in that map. Outside search mode, which setSearchResult turns
 * on, a row shows its index letter only when it differs from the previous row's letter, so the
 * data should be sorted by that letter. In search mode the header is always hidden.
 */
package com.welbefen.kit.internal.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.LocalContact;
import com.welbefen.kit.internal.common.util.GetPYUntl;
import com.welbefen.kit.internal.common.util.StringUtils;

import java.util.List;
import java.util.Map;

public class LocalContactListAdapter extends BaseAdapter {

	private List<LocalContact> data = null;
	private Context ctx;
	private Map<String , LocalContact> selectedPersons = null;
	/**
	 * Holds the row being bound; fillIndexBar reads it, so getView must set it before that call.
	 */
	private ViewHolder holder;
	private boolean isSearchResult = false;
	private class ViewHolder {
		ImageView selectIcon;
		TextView name;
		TextView cell_num;
		TextView index;
	}

	public LocalContactListAdapter(Context ctx , List<LocalContact> data, Map<String , LocalContact> selectedPersons) {
		this.ctx = ctx;
		this.data = data;
		this.selectedPersons = selectedPersons;
	}

	public void setSearchResult(boolean isSearchResult) {
		this.isSearchResult = isSearchResult;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final LocalContact localContact = data.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.mx_local_contact_item, null);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectIcon);
				holder.cell_num = (TextView) convertView.findViewById(R.id.cell_num);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.index = (TextView) convertView.findViewById(R.id.index_label);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(localContact.getName());
			// The number is cleared first so that a recycled row does not keep the previous
			// contact's number when this contact has none or only blanks.
			holder.cell_num.setText("");
			if (localContact.getPhone() != null && !"".equals(localContact.getPhone().trim())) {
				holder.cell_num.setText(localContact.getPhone());
			}

			if(!isSearchResult) {
				fillIndexBar(localContact , position);
			} else {
				holder.index.setVisibility(View.GONE);
			}

			if (selectedPersons.containsKey(localContact.getId())) {
				holder.selectIcon.setImageResource(R.drawable.mx_icon_checkbox_selected);
			} else {
				holder.selectIcon.setImageResource(R.drawable.mx_icon_checkbox_normal);
			}
			
		} catch (OutOfMemoryError e) {
			Runtime.getRuntime().gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	private void fillIndexBar(LocalContact people, int position) {
		// The letter comes from passing the name's first word through GetPYUntl and
		// StringUtils.getFirstLetterForContact, and the previous row's letter is worked out the
		// same way.
		String flag = StringUtils.getFirstLetterForContact(GetPYUntl
								.getFristWord(people.getName()));
		// Row 0 compares against a single space. For letters A, A, B on rows 0 to 2, the header
		// shows on rows 0 and 2 and is hidden on row 1.
		String preFlag = " ";

		if (position - 1 >= 0) {
			LocalContact preLetb = data.get(position - 1);

			if (preLetb instanceof LocalContact){
				preFlag = StringUtils.getFirstLetterForContact(GetPYUntl
									.getFristWord(preLetb.getName()));
			}
		}

		if (preFlag != null && preFlag.equals(flag)) {
			holder.index.setVisibility(View.GONE);
		} else {
			holder.index.setVisibility(View.VISIBLE);
			holder.index.setText(flag);
		}
	}
}
