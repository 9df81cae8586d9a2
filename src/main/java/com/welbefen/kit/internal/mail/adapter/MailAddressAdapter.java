/*
 * Supplies the rows of an email-address autocomplete dropdown built from MailContact items. Typing
 * runs the filter, which reads matching recent mail contacts for the current identity from the
 * local database. For non-empty text the adapter then runs a contact-directory search and rebuilds
 * the list as the recent matches followed by the search hits not already present. The caller's
 * list passed as data is changed in place, and mailRecentContacts carries the recent matches from
 * publishResults into the search callback. Each row shows a display name, an email and a recent
 * marker, and convertResultToString produces the text written into the field when a row is picked.
 */
package com.welbefen.kit.internal.mail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.util.StringUtils;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.MailAddressAutoComplete;
import com.welbefen.kit.internal.contact.service.ContactsDataHelper;
import com.welbefen.kit.internal.core.service.SearchCallBack;
import com.welbefen.kit.internal.mail.entity.MailContact;

import java.util.ArrayList;
import java.util.List;

public class MailAddressAdapter extends BaseAdapter implements Filterable {
	private Context context;
	/**
	 * List owned by the caller; the filter and the search callback clear and refill it in place,
	 * and every position lookup reads it directly.
	 */
	private List<MailContact> mData;
	private MailAddressDBFilter mFilter;
	/**
	 * Identity id read once at construction and used by every filter query; the constructor needs
	 * a current user with an identity, or the chained calls throw.
	 */
	private int currentUserID;
	private MailAddressAutoComplete mailAddressAutoComplete;
	/**
	 * Recent-contact matches from the latest filter pass, kept so the asynchronous search callback
	 * can put them first and skip users already listed.
	 */
	private List<MailContact> mailRecentContacts = new ArrayList<MailContact>();
	
	public MailAddressAdapter(Context context,List<MailContact> data,MailAddressAutoComplete mailAddressAutoComplete) {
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
		// The row with id -1001 is type 1 and gets the select-contact layout, and all others are
		// type 0. With getViewTypeCount returning 2, the list hands getView only recycled views of
		// the same layout, so the holder read from the tag matches.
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
			// The -1001 layout leaves every holder field null, so the null checks below skip all
			// binding for that row.
			if(contact.getId() == -1001){
				v = View.inflate(context, R.layout.mx_mail_autocomplete_select_contact, null);
			}else{
				v = View.inflate(context, R.layout.mx_mail_contact_dropdown_item, null);
				
				holder.contact_name = (TextView) v.findViewById(R.id.contact_name);
				holder.contact_address = (TextView) v.findViewById(R.id.contact_address);
				holder.contact_recent = (ImageView) v.findViewById(R.id.contact_recent);
			}
			v.setTag(holder);
		}
		else
		{
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		
		// A row with no email, or one that fails the format check, gets its own click listener.
		// This makes the row clickable, so it consumes the tap and shows a toast instead of
		// letting the list select the row.
		if(TextUtils.isEmpty(contact.getEmail()) || !StringUtils.checkEmail(contact.getEmail())){
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WBSysUtils.toast(context, context.getResources().getString(R.string.mx_mail_contact_address_config_fail), Toast.LENGTH_LONG);
				}
			});
		}else{
			// A recycled view may still carry the toast listener from an earlier invalid row, so
			// the listener is cleared and clickability dropped to let taps reach the list again.
			v.setOnClickListener(null);
			v.setClickable(false);
		}

		if (holder.contact_name != null)
		{
			// For "user" contacts the name comes from the person cache when it has an entry, and
			// from the stored name otherwise.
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
		if (holder.contact_recent != null)
		{
			// Rows from the directory search are flagged in queryMailContact, so the recent marker
			// shows only on recent contacts.
			if(contact.isSearch()){
				holder.contact_recent.setVisibility(View.GONE);
			}else{
				holder.contact_recent.setVisibility(View.VISIBLE);
			}
		}

		return v;
	}
	
	private List<MailContact> loadContactData(){
		List<MailContact> contacts = new ArrayList<MailContact>();
		UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
		if (currentUser != null){
			try{
				contacts = DBStoreHelper.getInstance(this.context).queryRecentMailContacts(currentUser.getCurrentIdentity().getId(),null);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return contacts;
	}

	static class ViewHolder
	{
		public TextView contact_name;
		public TextView contact_address;
		public ImageView contact_recent;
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
            if(constraint == null || "".equals(constraint.toString())){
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
			// Runs on the UI thread. The list is emptied and redrawn at once, and the recent
			// matches are only staged in mailRecentContacts. For an empty constraint nothing is
			// added to mData here; otherwise the search callback fills it later.
			mData.clear();
			notifyDataSetChanged();
			mailRecentContacts.clear();
            if(results.count > 0){
            	mailRecentContacts.addAll((List<MailContact>)results.values);
            }
            
            if(constraint != null && !"".equals(constraint.toString())){
            	queryMailContact(constraint);
            }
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
	
	/**
	 * 查找邮箱联系人
	 * @param constraint
	 */
	private void queryMailContact(final CharSequence constraint){
		
		// Searches the contact directory for the typed text. On success mData becomes the recent
		// matches followed by each found person whose id is not already a recent contact's user
		// id, and each of these is marked as a search result.
		ContactsDataHelper.getInstance().searchContact((String) constraint, -1, false, new SearchCallBack(this.context,(String) constraint){
			@Override
			public void success(Object objects) {
				super.success(objects);
				if(MailAddressAdapter.this.mData != null){
					MailAddressAdapter.this.mData.clear();
				}
				MailAddressAdapter.this.mData.addAll(MailAddressAdapter.this.mailRecentContacts);
				if(objects != null){
					List<IContact> contactPeoples = (List<IContact>) objects;
					if(contactPeoples != null && !contactPeoples.isEmpty()){
			           for(IContact contact : contactPeoples){
			        	   ContactPeople people = (ContactPeople) contact;
			        	   //转换成邮箱联系人
				    	   MailContact mail = new MailContact();
				    	   mail.setName(people.getPerson_name());
				    	   mail.setEmail(people.getEmail());
				    	   mail.setSearch(true);
				    	   int userId = people.getPerson_id();
				    	   //判断是否存在？
				    	   if(!hasSameUser(MailAddressAdapter.this.mailRecentContacts,userId)){
				    		   //放入联系人中
				    		   MailAddressAdapter.this.mData.add(mail);
				    	   }
			           }
			        }
				}
		       
		        notifyDataSetChanged();
			}
			@Override
			public void failure(MXError error) {
				MailAddressAdapter.this.mData.addAll(MailAddressAdapter.this.mailRecentContacts);
		        notifyDataSetChanged();
			}
			
		});
	}
	
	/**
	 * Linear scan that returns true at the first contact with the given user id and false for an
	 * empty list; with recent user ids 3 and 9, a found person with id 9 is skipped.
	 */
	private boolean hasSameUser(List<MailContact> data,int userId){
		 for(MailContact contact : data){
	    	   if(contact.getUser_id() == userId){
	    		   return true;
	    	   }
	       }
		 return false;
	}

}
