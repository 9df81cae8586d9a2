/*
 * Draws list items for a dialog: each row shows a title and, when enabled, a checkbox. Items are
 * read as Basic, whose isCheck flag and checkForm.name drive the row. The isCheckImage flag picks
 * how selection is shown: with the checkbox visible, or with the checkbox hidden and the row's
 * background colour marking the selected item. Selected titles are always drawn in the "lanse"
 * colour, and others in black.
 */
package lorravan.com.componentlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.base.MyBaseAdapter;
import lorravan.com.componentlibrary.entity.Basic;

import java.util.ArrayList;

public class GeneralDialogAdapter<T>   extends MyBaseAdapter<T> {

	private LayoutInflater inflater;
	/**
	 * Defaults to true. Only the three-argument constructor can turn the checkbox off.
	 */
	private boolean isCheckImage=true;


	/**
	 * The same list reference is also handed to MyBaseAdapter.
	 */
	private ArrayList<T> generalArrayList;


	public GeneralDialogAdapter(Context context,ArrayList<T>	generalArrayList){
		super(generalArrayList, context);
		this.generalArrayList=generalArrayList;
		inflater=LayoutInflater.from(context);

	}

	public GeneralDialogAdapter(Context context,ArrayList<T>	generalArrayList,boolean isCheckImage){
		super(generalArrayList, context);
		this.isCheckImage=isCheckImage;
		this.generalArrayList=generalArrayList;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// The row is driven by the item only when the item is a Basic.
		Basic purType=null;
		if( getItem(position) instanceof Basic){
			purType=(Basic)getItem(position);
		}

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.adapter_dialog_general_pull_down, null);
			holder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			holder.cb_general=(CheckBox)convertView.
					findViewById(R.id.cb_general);
			holder.ll_top= (LinearLayout) convertView.findViewById(R.id.ll_top);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.cb_general.setVisibility(isCheckImage?View.VISIBLE:View.GONE);
		holder.cb_general.setChecked(purType.isCheck);
		holder.tv_title.setText(purType.checkForm.name);
		holder.tv_title.setTextColor(purType.isCheck ? getContext().getResources().getColor(R.color.lanse) : getContext().getResources().getColor(R.color.black));
		// The background shows selection only when the checkbox is hidden: "huise" when checked,
		// white otherwise.
		if(!isCheckImage){
			holder.ll_top.setBackgroundResource(purType.isCheck?R.color.huise:R.color.white);
		}
		return convertView;
	}


	/**
	 * Replaces this class's list field and then asks the view to redraw.
	 */
	public void setData(ArrayList<T> datas){

		generalArrayList=datas;
		notifyDataSetChanged();
	}
	class ViewHolder {
		TextView tv_title;
		CheckBox cb_general;
		LinearLayout ll_top;
	}
}
