/*
 * Supplies the rows of an email-address autocomplete dropdown that lists only recent mail contacts
 * from the local database for the current identity. The filter queries on a background thread and
 * replaces the contents of the caller's list with the matches. Rows show a display name and an
 * email with horizontal padding, and touching a row hides the soft keyboard. Picking a row writes
 * the text built by convertResultToString into the field, and a row with id -1001 uses a separate
 * layout and keeps the field's current text.
 */
package com.welbefen.kit.internal.mail.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.view.MailAddressAutoCompleteSimple;
import com.welbefen.kit.internal.mail.entity.MailContact;

import java.util.List;

public class MailAddressAdapterSimple extends BaseAdapter implements Filterable {
	private Context context;
	/**
	 * Caller's list, which publishResults clears and refills in place.
	 */
	private List<MailContact> mData;
	private MailAddressDBFilter mFilter;
	/**
	 * Read once at construction for all filter queries; construction throws if there is no current
	 * user.
	 */
	private int currentUserID;
	private MailAddressAutoCompleteSimple mailAddressAutoComplete;
	
	public MailAddressAdapterSimple(Context context,List<MailContact> data,MailAddressAutoCompleteSimple mailAddressAutoComplete) {
		super();
		this.context = context;
		this.mData = data;
		this.mailAddressAutoComplete = mailAddressAutoComplete;
		this.currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
	}

	public int getCount()
	{
		return mData.size();
	}

	public Object getItem(int position)
	{
		return this.mData.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public int getItemViewType(int position)
    {
		/**
		 * 区分多种item的情况
		 */
		MailContact contact = this.mData.get(position);
		// Type 1 for the -1001 row and type 0 for the others; with two view types, a recycled view
		// always has the matching layout and holder.
		if(contact.getId() == -1001)
		{
			
			return 1;
		}
		else
		{
			return 0;
		}
    }

    public int getViewTypeCount()
    {
        return 2; // 2中item类型
    }

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
        View v = null;
		final MailContact contact = this.mData.get(position);

		if (convertView == null)
		{
			holder = new ViewHolder();
			// The -1001 layout leaves the holder fields null, so binding below is skipped for that
			// row.
			if(contact.getId() == -1001){
				v = View.inflate(context, R.layout.mx_mail_autocomplete_select_contact, null);
			}else{
				v = View.inflate(context, R.layout.mx_mail_contact_dropdown_item, null);
				
				holder.contact_name = (TextView) v.findViewById(R.id.contact_name);
				holder.contact_address = (TextView) v.findViewById(R.id.contact_address);
			}
			
			// Padding and the touch listener are set only when a view is inflated; recycled views
			// keep them from their first use.
			int padding = context.getResources().getDimensionPixelSize(R.dimen.mx_mail_auto_contact_list_padding);
			v.setPadding(padding, 0, padding, 0);
			v.setTag(holder);
			
			v.setOnTouchListener(new View.OnTouchListener() {

			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			    	int action = event.getAction();
			    	// The keyboard is hidden on the first touch. Returning false leaves the event
			    	// unhandled, so the list still processes the tap and selects the row.
			    	if (action == MotionEvent.ACTION_DOWN) {
			    		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);    
						inputMethodManager.hideSoftInputFromWindow(mailAddressAutoComplete.getWindowToken(), 0);
					}
			        return false;
			    }
			});
		}
		else
		{
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}

		if (holder.contact_name != null)
		{
			// For "user" contacts the cached person name is used over the stored name when the
			// cache has an entry.
			if("user".equals(contact.getType())){
				CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context,contact.getUser_id());
				if(person != null){
					holder.contact_name.setText(person.getName());
				}else{
					holder.contact_name.setText(contact.getName());
				}
			}else{
				holder.contact_name.setText(contact.getName());
			}
		}
		if (holder.contact_address != null)
		{
			holder.contact_address.setText(contact.getEmail());
		}

		return v;
	}
	
	static class ViewHolder
	{
		public TextView contact_name;
		public TextView contact_address;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null)
		{
			mFilter = new MailAddressDBFilter();
		}
		return mFilter;

	}
	
	private  class MailAddressDBFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults fr = new FilterResults();
            DBStoreHelper dbStoreHelper = DBStoreHelper.getInstance(context);
            List<MailContact> arr = null;
            if(constraint == null || "".equals(constraint)){
            	arr = dbStoreHelper.queryRecentMailContacts(currentUserID,null);
            }else{
            	String constraintStr = constraint.toString();
            	arr = dbStoreHelper.queryRecentMailContacts(currentUserID,constraintStr);
            }
            
            if(arr!= null && !arr.isEmpty()){
            	fr.values = arr;
            	fr.count =  arr.size();
            }else{
            	fr.values = null;
            	fr.count = 0;
            }
            return fr;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread and replaces the list contents in one step, leaving the list
			// empty when there were no matches.
			mData.clear();
            if(results.count > 0){
            	mData.addAll((List<MailContact>)results.values);
            }
            notifyDataSetChanged();
		}
		
		@Override
		public CharSequence convertResultToString(Object resultValue) {
			MailContact contact = (MailContact) resultValue;
			
			if(contact.getId() == -1001){
				return mailAddressAutoComplete.getText();
			}else{
				
				StringBuilder builder = new StringBuilder();
				if("user".equals(contact.getType())){
					CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, contact.getUser_id());
					if(person != null){
						builder.append(person.getName());
						builder.append("|");
						builder.append(contact.getEmail());
						builder.append("|");
						builder.append(String.valueOf(person.getPersonID()));
					}else{
						builder.append(contact.getName());
						builder.append("|");
						builder.append(contact.getEmail());
						builder.append("|");
						builder.append(String.valueOf(contact.getUser_id()));
					}
					
				}else{
					builder.append(contact.getName());
					builder.append("|");
					builder.append(contact.getEmail());
				}
				
				builder.append(",");
				return builder.toString();
			}
		    
		}
		
	}
}
