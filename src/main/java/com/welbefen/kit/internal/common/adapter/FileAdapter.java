/*
 * Binds a list of FilePO records to selectable rows that show a thumbnail, the name with its size
 * in KB, the creator name and the creation date. It marks each row whose record is in a separate
 * selected list. Both lists are held by reference, so the caller updates the selection and then
 * calls notifyDataSetChanged for the check marks to follow.
 */
package com.welbefen.kit.internal.common.adapter;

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
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.SystemDateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FileAdapter extends BaseAdapter{
	Context mContext;
	ArrayList<FilePO> files;
	/**
	 * Selected records, tested with contains, so membership follows FilePO.equals.
	 */
	ArrayList<FilePO> selectedFiles;
	
	public FileAdapter(Context context,  ArrayList<FilePO> files, ArrayList<FilePO> selectedFileIds){
		this.mContext=context;
		this.files=files;
		this.selectedFiles=selectedFileIds;
	}
	
	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		ViewHolder holder;
		FilePO po=files.get(position);
		
		if (convertView == null) {

	           convertView = LayoutInflater.from(mContext).inflate(R.layout.mx_net_file_item, null);
	           holder = new ViewHolder(); 
	    	   holder.file_thumbnail=(ImageView)convertView.findViewById(R.id.file_thumbnail);
	    	   holder.file_name=(TextView)convertView.findViewById(R.id.file_name);
	    	   holder.file_creator=(TextView)convertView.findViewById(R.id.file_creator);
	    	   holder.file_create_date=(TextView)convertView.findViewById(R.id.file_create_date);
	    	   holder.file_ischeck=(ImageView)convertView.findViewById(R.id.file_ischeck); 
	           convertView.setTag(holder);
	       } else { 
	           holder = (ViewHolder) convertView.getTag();
	       } 
		 
	       // Reset to the default icon first, so a recycled row does not show the previous file's
	       // thumbnail while the new one loads.
	       holder.file_thumbnail.setImageResource(R.drawable.mx_default_icon_attach);
	       // The thumbnail URL is always treated as relative to the server host.
	       String imageUrl=MXKit.getInstance().getKitConfiguration().getServerHost()+po.getThumbnail_url();
		   ImageLoader.getInstance().displayImage(imageUrl, holder.file_thumbnail,null,Constant.animateFirstListener);
		   // Size is divided by 1000 with integer division, so a size of 2500 shows as "2KB" and
		   // anything under 1000 shows as "0KB".
		   holder.file_name.setText(po.getName()+"("+po.getSize()/1000+"KB)");
		   
		   // The creator name comes from the person cache; with no entry the text is cleared, so a
		   // recycled row does not keep an old name.
		   CachePerson cachePerson =MXPersonCacheHolder.getInstance().getCachePersonByID(mContext, po.getCreator_id());
		   if(cachePerson !=null){
			   holder.file_creator.setText(cachePerson.getName());
		   }else{
			   holder.file_creator.setText("");
		   }	   
		   
		   // Converts the ISO 8601 creation time into the year-month-day pattern taken from
		   // resources.
		   String formatedTime= SystemDateUtils.iso8601ToCustomerDate(po.getCreated_at(),mContext.getString(R.string.mx_date_format_y_m_d));
		   holder.file_create_date.setText(formatedTime);
		   // Visibility is set in both branches because rows are reused.
		   if(selectedFiles.contains(po)){
			   holder.file_ischeck.setVisibility(View.VISIBLE);
		   }else{
			   holder.file_ischeck.setVisibility(View.GONE);
		   }
	       return convertView; 
	}
	
	class ViewHolder { 
		ImageView file_thumbnail;
        TextView file_name; 
        TextView file_creator; 
        TextView file_create_date;
        ImageView file_ischeck;
    }

}
