/*
 * Builds one form row for dictionary-backed choice fields and keeps the form's edited values in
 * step with what the user picks. springLayout stores the caller's shared lists, result holder and
 * listeners, creates the row container, and hands off by tab style to one of two builders: a
 * combo-box row, or a text row that opens a popup, a search screen or a picker. Each builder tags
 * its value view with an EditField. The click listeners, the popup callback and the text watcher
 * then write the chosen value into that EditField, the shared EditFileds list, the DocResultInfo
 * result and the EditFieldList singleton, and report it through the ComponentInit form callback.
 * The option arrays, listform, currentEditTextViews and the last input type live on the instance,
 * so they reflect the most recently built row or opened popup.
 */
package lorravan.com.componentlibrary.form;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorravan.com.componentlibrary.combobox.ComboBox;
import lorravan.com.componentlibrary.combobox.ComboBox.ListViewItemClickListener;
import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.SingleChoicePopupWindow;
import lorravan.com.componentlibrary.SingleChoicePopupWindow.OnClickOkListener;
import lorravan.com.componentlibrary.api.ComponentInit;
import lorravan.com.componentlibrary.entity.CheckForm;
import lorravan.com.componentlibrary.entity.DocResultInfo;
import lorravan.com.componentlibrary.entity.EditField;
import lorravan.com.componentlibrary.entity.EditFieldList;
import lorravan.com.componentlibrary.entity.FieldItem;
import lorravan.com.componentlibrary.entity.InfoTab;
import lorravan.com.componentlibrary.listener.ISearch413;
import lorravan.com.componentlibrary.listener.ScrollViewListener;
import lorravan.com.componentlibrary.proxy.activity.SearchActivity;
import lorravan.com.componentlibrary.unit.SysConvertUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class SpringLayout412_403_402_401 {
	private LinearLayout lineView;
	private ComboBox comboxValue;
	private Context context;
	private LayoutInflater mInflater;
	private List<TextView> list_tvsize;
	private List<ComboBox> list_comboboxsize;
	private InfoTab tabInfo;
	/**
	 * Text view targeted by the most recent OnClickItem popup. The popup's OK callback and every
	 * text-row watcher read it, so it is shared by all rows built through this instance.
	 */
	private TextView currentEditTextViews;
	/**
	 * Only one popup is kept; opening another dismisses the previous one first.
	 */
	private SingleChoicePopupWindow mSingleChoicePopupWindow;

	/**
	 * Copied from the InfoTab in springLayout. A value of 1 selects the text-row builder and any
	 * other value the combo-box builder. It is also passed to the search listener.
	 */
	private int TabStyle;

	private ScrollViewListener mScrollViewListener;
	private ArrayList<ComboBox> mComboBoxList;
	private List<EditField> EditFileds;
	private DocResultInfo mDocResultInfo;
	private int isWaterSecurity=0;
	/**
	 * Parallel arrays: index i holds the display name, submitted value and id of one option. They
	 * are filled by setOptions or by the combo-box builder, and read by ComboBoxClickListener when
	 * an item is chosen.
	 */
	private String[] options;
	 private String[] values;
	 private String[] ids;
	/**
	 * Options of the text row, rebuilt on each call of setReView401_02_03_12_net. OnClickItem and
	 * the text watcher read it at event time.
	 */
	private List<CheckForm> listform;
	/**
	 * When false, EditFileds entries are only updated, never appended, even when the list is
	 * empty.
	 */
	private Boolean isNeedAddtoEditFileds = true;
	  private ISearch413 mSearch413Lisener;
	  /**
	   * Input type of the search listener clicked last.
	   */
	  private int intputTypes;
	
	public ISearch413 getISearch413Lisener() {
		return mSearch413Lisener;
	}
	/**
	 * Both search listeners call this listener on every click, so it must be set before any
	 * 413–415 or 504–506 field is tapped.
	 */
	public void setISearch413Lisener(ISearch413 mSearch413Lisener) {
		this.mSearch413Lisener = mSearch413Lisener;
	}


	 /**
	  * Takes at least three arrays in the order names, values, ids; extra arrays are ignored.
	  * Fewer than three throws ArrayIndexOutOfBoundsException.
	  */
	 public void setOptions(String[]... str){
		 this.options = str[0];
		 this.values = str[1];
		 this.ids=str[2];
	}

	
	/**
	 * The context is used to create views and popups, read preferences and start SearchActivity.
	 */
	public SpringLayout412_403_402_401(Context context) {
		this.context = context;
	}
    /**
     * Acts on the combo box assigned by setReView412_03_02_01, so it only has an effect after that
     * builder has run.
     */
    public void setMustInputLoacal(){
    	comboxValue.setBackgroundResource(R.drawable.form_input_bg_must_local);
    	
    }
	
	
	
	/**
	 * Entry point for one row: it records every collaborator, then returns the container filled by
	 * the builder that TabStyle selects.
	 */
	public LinearLayout springLayout(Boolean isCanAddtoEditFileds,String str,FieldItem mFieldItem,LayoutInflater mInflater,
			 
			List<TextView> list_tvsize, ArrayList<ComboBox> mComboBoxList,
			List<ComboBox> list_comboboxsize, List<EditField> EditFileds,
			ScrollViewListener mScrollViewListener,InfoTab mInfoTab,DocResultInfo mDocResultInfo,int isWaterSecurity) {
		// The caller's lists are kept as references, so every label, combo box and EditField added
		// later lands in the caller's collections.
		this.isNeedAddtoEditFileds = isCanAddtoEditFileds;
		this.mInflater = mInflater;
		this.list_tvsize = list_tvsize;
		this.mComboBoxList = mComboBoxList;
		this.list_comboboxsize = list_comboboxsize;
		this.EditFileds = EditFileds;
		this.mDocResultInfo = mDocResultInfo;
		this.mScrollViewListener = mScrollViewListener;
		this.tabInfo = mInfoTab;
		// mInfoTab must not be null, because its tabStyle picks the builder below.
		this.TabStyle = mInfoTab.tabStyle;
		this.isWaterSecurity = isWaterSecurity;
		lineView = new LinearLayout(this.context);
		lineView.setOrientation(LinearLayout.VERTICAL);
		lineView.setGravity(Gravity.CENTER_VERTICAL);
		// The row background color comes from the field item's color string via SysConvertUtil.
		lineView.setBackgroundColor(SysConvertUtil.formattingH(mFieldItem
				.getBackColor()));
		if (this.TabStyle == 1) {
			return setReView401_02_03_12_net(mFieldItem);
		} else {

			return setReView412_03_02_01(mFieldItem);
		}
	}


	/**
	 * Maps a stored value to its display name using the dictionary key that the input type
	 * submits. Types 401, 411, 413 and 504 match on id; 403, 415 and 506 match on value; 402, 412,
	 * 414 and 505 match on name, so they always return the value unchanged. Example: type 401,
	 * options [{id "7", name "Open"}], value "7" gives "Open". No match or an unknown type returns
	 * the value as is, and null options count as empty.
	 */
	public String getName(int type,List<FieldItem.dic> options,String value)
	{
		if(options==null)
			options=new ArrayList<>();
		switch (type)
		{
			case 402:
			case 412:
			case 414:
			{
				for (FieldItem.dic opt:options) {
					if (TextUtils.equals(opt.name,value)) {
						return opt.name;
					}
				}
				return value;
			}
			case 401:
			case 411:
			case 413:
			{
				for (FieldItem.dic opt:options) {
					if (TextUtils.equals(opt.id,value)) {
						return opt.name;
					}
				}
				return value;
			}
			case 403:
			case 415:
			{
				for (FieldItem.dic opt:options) {
					if (TextUtils.equals(opt.value,value)) {
						return opt.name;
					}
				}
				return value;
			}
			case 504:
				for (FieldItem.dic opt:options) {
					if (TextUtils.equals(opt.id,value)) {
						return opt.name;
					}
				}
				return value;
			case 505:
				for (FieldItem.dic opt:options) {
					if (TextUtils.equals(opt.name,value)) {
						return opt.name;
					}
				}
				return value;
			case 506:
				for (FieldItem.dic opt:options) {
					if (TextUtils.equals(opt.value,value)) {
						return opt.name;
					}
				}
				return value;
			default:
				return value;

		}
	}


	/**
	 * Combo-box variant: inflates the cell, styles the label, configures the combo box, fills the
	 * option arrays from Dics, and attaches the listener that the input type calls for.
	 */
	public LinearLayout setReView412_03_02_01(FieldItem mFieldItem) {
		lineView.removeAllViews();
		// The input must be an integer string. Surrounding spaces are trimmed; anything else
		// throws NumberFormatException.
		int input = Integer.parseInt(mFieldItem.getInput().trim());
		LinearLayout linearLayout1 = (LinearLayout) mInflater
				.inflate(R.layout.layout_formdetail_cell_combobox_lib, null);
		TextView textView1 = (TextView) linearLayout1
				.findViewById(R.id.form_fielditem_text);
		TextView tv_search  = (TextView) linearLayout1
				.findViewById(R.id.form_text);
		list_tvsize.add(textView1);
		 textView1.setGravity(Gravity.CENTER_VERTICAL);
		 if(mFieldItem.isMustInput()){
		 textView1.setBackgroundColor(context.getResources().getColor(R.color.form_bg_must));
		 }
		 // getAlign must not be null. Any alignment other than center, left or right keeps
		 // CENTER_VERTICAL.
		 if (mFieldItem.getAlign().equalsIgnoreCase("center")) {

			 textView1.setGravity(Gravity.CENTER);
		 }else if(mFieldItem.getAlign().equalsIgnoreCase("left")) {

			 textView1.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		 }else if(mFieldItem.getAlign().equalsIgnoreCase("right")){

			 textView1.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);

		 }
		 if(mFieldItem.isNameVisible()){
			 textView1.setText(mFieldItem.getName()+mFieldItem.getSplitString());	 
		 }else{
			 textView1.setVisibility(View.GONE);	
		 }
		
		 comboxValue= (ComboBox) linearLayout1
				.findViewById(R.id.form_fielditem_editvalue);
		 comboxValue.setScrollViewListener(mScrollViewListener);
		 comboxValue.setGravity(Gravity.CENTER_VERTICAL);
		comboxValue.setTextColor(mFieldItem.getValueFontColor());
		 // The combo box is registered in both caller lists.
		 mComboBoxList.add(comboxValue);
			
			 list_comboboxsize.add(comboxValue);
		
		 
			// Types 421, 422 and 423 allow multiple selection, which onMutipleOKClick then
			// handles.
			if (Integer.parseInt(mFieldItem.getInput().trim()) == 421
					|| Integer.parseInt(mFieldItem.getInput().trim()) == 423
					|| Integer.parseInt(mFieldItem.getInput().trim()) == 422) {
				comboxValue.setIsMutiple(true);
			}else{
				 comboxValue.setIsMutiple(false);
			}
		 if(mFieldItem.isMustInput()){
			 comboxValue.isMustInput(true);
			}
		 // The combo box is disabled by default. Only type 412 with a dictionary re-enables it
		 // below.
		 comboxValue.isEnable(false);
		comboxValue.setVisibility(View.VISIBLE);
		// The EditField carries key, input, mode, form key and ext flag. Its value is filled in
		// later by the listeners.
		EditField editfileds=new EditField();
		editfileds.setKey(mFieldItem.getKey());
		editfileds.setInput(mFieldItem.getInput());
		editfileds.setMode(mFieldItem.getMode());
		editfileds.setFormKey(mFieldItem.getFormKey());
		editfileds.setIsExt(mFieldItem.isExtBoolean()?1:0);
		// For 504–506 the EditField and initial text go on the search text view; for other types
		// they go on the combo box, where ComboBoxClickListener reads the tag back.
		if(input == 504||input == 505||input == 506) {
			tv_search.setTag(editfileds);
			tv_search.setText(mFieldItem.getValue());
		}else {
			comboxValue.setTag(editfileds);
			tv_search.setVisibility(View.GONE);
			comboxValue.setText(mFieldItem.getValue());
		}
			// The three arrays are rebuilt from Dics and replace any set by setOptions. idx ends
			// as the last entry whose value, name or id equals the field value, ignoring case.
			// getValue must not be null here.
			if (mFieldItem.Dics != null) {
				this.options = new String[mFieldItem.Dics.size()];
               this.values = new String[mFieldItem.Dics.size()];
               this.ids = new String[mFieldItem.Dics.size()];
               int idx = -1;
				for (int i = 0; i < mFieldItem.Dics.size(); i++) {
					options[i] = mFieldItem.Dics.get(i).name;
                values[i] = mFieldItem.Dics.get(i).value;
                ids[i] = mFieldItem.Dics.get(i).id;
					if(
							mFieldItem.getValue().equalsIgnoreCase(values[i])||
									   mFieldItem.getValue().equalsIgnoreCase(options[i])||
									   mFieldItem.getValue().equalsIgnoreCase(ids[i])
					){
						idx = i;
					}
				}

				 if (Integer.parseInt(mFieldItem.getInput().trim()) == 412) {

					 comboxValue.setHint("请输入或选择");
					 comboxValue.setData(options);
					 comboxValue.isEnable(true);
				 }else{
					 comboxValue.isEnable(false);
					 comboxValue.setData(options);
				 }

				

				// Example: Dics [{name "Yes", value "Y", id "1"}] with field value "1" gives idx
				// 0, so "Yes" is shown. With no match the raw value is shown.
				if (idx != -1) {
					comboxValue.setText(options[idx]);
				}else{
					 comboxValue.setText(mFieldItem.getValue());	
				}

				Log.d("item.getInput()", Integer.parseInt(mFieldItem.getInput().trim())+"======= ");
			}
			// Search types swap the combo box for the search text view. Types 413–415 hand the
			// hidden combo box to the search listener as its target, 504–506 hand over the search
			// text view, and all other types use the combo-box item listener.
			if(input == 413||input == 414||input == 415) {
				tv_search.setVisibility(View.VISIBLE);
				comboxValue.setVisibility(View.GONE);
				tv_search.setOnClickListener(new OnClickListener413(comboxValue,input,mFieldItem.getKey(),mFieldItem.getMaxLength()));
			}else if(input == 504||input == 505||input == 506) {
				 tv_search.setVisibility(View.VISIBLE);
				 comboxValue.setVisibility(View.GONE);
				tv_search.setOnClickListener(new OnClickListener504(tv_search,input,mFieldItem.getKey(),mFieldItem.getMaxLength()));
			}else {
				comboxValue.setListViewOnClickListener(new ComboBoxClickListener(mFieldItem,comboxValue,EditFileds));	
			}
			
		
        
		 // Full width, wrapped height and weight 1 let the cell fill the row.
		 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			params.gravity = Gravity.CENTER_VERTICAL;
			lineView.addView(linearLayout1, params);
	 		// Alpha 127 of 255 makes the background drawables roughly half opaque. The null checks
	 		// cover views that have no background.
	 		if(null!=lineView && null!=lineView.getBackground()){
	 			lineView.getBackground().setAlpha(127);
	 		  }
	 		if(null!=textView1 && null!=textView1.getBackground()){
	 			textView1.getBackground().setAlpha(127);
	 		  }
				return lineView;
			}


	/**
	 * Opens the search screen for types 413–415 after telling the search listener which view
	 * receives the result.
	 */
	public class OnClickListener413 implements OnClickListener {
		private View searchTextView;

    private int intputType;
    private String fieldName;
    private int maxLength;

		public OnClickListener413(View searchTextView, int intputType, String fieldName, int maxLength) {
			this.searchTextView = searchTextView;
			this.intputType = intputType;
            this.fieldName = fieldName;
            this.maxLength = maxLength;
		}

		@Override
		public void onClick(View v) {
			// The shared intputTypes field is written before the callback, so it holds the type of
			// the field clicked last.
			intputTypes = intputType;
			// The target view, edit list, result holder and tab style are handed over before the
			// activity starts.
			mSearch413Lisener.getSearch(searchTextView, intputTypes,EditFileds,mDocResultInfo,TabStyle);
			Intent intent = new Intent(context, SearchActivity.class);
			intent.putExtra("fieldName", this.fieldName);
            intent.putExtra("maxLength", this.maxLength);
			context.startActivity(intent);
		}
	}


	/**
	 * Same flow as OnClickListener413 for types 504–506, but the intent carries the input type as
	 * a string, the field key and the tab's flowId.
	 */
	private class OnClickListener504 implements OnClickListener {
		private View searchTextView;
		private int intputType;
		private String fieldName;
		private int maxLength;

		public OnClickListener504(View searchTextView, int intputType, String fieldName, int maxLength) {
			this.searchTextView = searchTextView;
			this.intputType = intputType;
			this.fieldName = fieldName;
			this.maxLength = maxLength;
		}

		@Override
		public void onClick(View v) {
			intputTypes = intputType;
			mSearch413Lisener.getSearch(searchTextView, intputTypes,EditFileds,mDocResultInfo,TabStyle);
			Intent intent = new Intent(context, SearchActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra("input",""+intputType);
			intent.putExtra("key",fieldName);
			intent.putExtra("flowId", tabInfo.flowId);
			context.startActivity(intent);
		}
	}


	/**
	 * Handles combo-box selections: it converts the shown text into the value the input type
	 * submits, then spreads that value to every store that tracks edits.
	 */
	public class ComboBoxClickListener implements ListViewItemClickListener {
		private FieldItem mFieldItem;
		private ComboBox comboxValue;
		private List<EditField> EditFileds;

		public ComboBoxClickListener(FieldItem mFieldItem,
                                     ComboBox comboxValue, List<EditField> EditFileds) {
			this.mFieldItem = mFieldItem;
			this.comboxValue = comboxValue;
			this.EditFileds = EditFileds;
		}
		@Override
		  public void onItemClick(int pos,boolean isMutiple) {
			String value = "";
		
			value = comboxValue.getText();
			
			if (Integer.parseInt(mFieldItem.getInput().trim()) == 401
					|| Integer.parseInt(mFieldItem.getInput().trim()) == 403) {
				for (int i = 0; i < options.length; i++) {
					if (value.equals(options[i])) {
						if (Integer.parseInt(mFieldItem.getInput().trim()) == 401) {
							value = ids[i];
						}
						if (Integer.parseInt(mFieldItem.getInput().trim()) == 403) {
							value = values[i];
						} 
						break;
					}
				}
			  }
				   // The combo box tag must be the EditField set by setReView412_03_02_01.
				   EditField mEditField=(EditField) comboxValue.getTag();
				   mEditField.setValue(value);
					// A non-empty list, or adding disabled, means searching for an entry with
					// equal form key and key and updating it. The entry is appended only when none
					// matches and adding is allowed. An empty list with adding allowed gets a
					// direct append.
					if (EditFileds == null || EditFileds.size() != 0
							|| !isNeedAddtoEditFileds) {
						boolean isHave = false;
						for (int o = 0; o < EditFileds.size(); o++) {
							if (EditFileds.get(o).getFormKey()
									.equals(mEditField.getFormKey())
									&& EditFileds.get(o)
											.getKey()
											.equals(mEditField.getKey())) {
								EditFileds.get(o).setValue(value);
								isHave = true;
								break;

							}
						}

						if (!isHave && isNeedAddtoEditFileds) {
							EditFileds.add(mEditField);
						}

					} else {
						EditFileds.add(mEditField);
					}
					Log.d("FormFragment", "EditFileds:" + EditFileds);
					// The whole list is stored in the result under the tab's dataId.
					mDocResultInfo.getResult()
							.setEditFields(EditFileds,
									tabInfo.dataId);

					EditFieldList mEditFieldList = EditFieldList
							.getInstance();

					// Every singleton entry whose key and form key match, ignoring case, receives
					// the value.
					for (int o = 0; o < mEditFieldList.getList()
							.size(); o++) {
						if (mEditFieldList.getList().get(o).getKey()
								.equalsIgnoreCase(
										((EditField) comboxValue.getTag())
												.getKey())
								&& mEditFieldList
										.getList()
										.get(o)
										.getFormKey()
										.equalsIgnoreCase(
												((EditField) comboxValue
														.getTag()).getFormKey())) {
							mEditFieldList.getList().get(o)
									.setValue(value);

						}
					}
					// The form callback is notified last, after all stores hold the new value.
					ComponentInit.getInstance().getmCallbackFormListener().onFormClick(mEditField,tabInfo);
				
		}
		
		
		@Override
		  public void onMutipleOKClick(List<Integer> pos) {
			String value="";
		
			StringBuilder temp = new StringBuilder();	
			value = comboxValue.getText();
			if (Integer.parseInt(mFieldItem.getInput().trim()) == 421
					|| Integer.parseInt(mFieldItem.getInput().trim()) == 423) {
				for (int i = 0; i < pos.size(); i++) {
					if (temp.length() > 0) {
						temp.append(";");
					}
					if (Integer.parseInt(mFieldItem.getInput().trim()) == 421) {
						temp.append(ids[pos.get(i)]);
					}
					if (Integer.parseInt(mFieldItem.getInput().trim()) == 423) {
						temp.append(values[pos.get(i)]);
					}
				}
				value = temp.toString();
			}
			

				   // The stores are updated in the same order and by the same matching rules as in
				   // onItemClick.
				   EditField mEditField=(EditField) comboxValue.getTag();
				   mEditField.setValue(value);
					if (EditFileds == null || EditFileds.size() != 0
							|| !isNeedAddtoEditFileds) {
						boolean isHave = false;
						for (int o = 0; o < EditFileds.size(); o++) {
							if (EditFileds.get(o).getFormKey()
									.equals(mEditField.getFormKey())
									&& EditFileds.get(o)
											.getKey()
											.equals(mEditField.getKey())) {
								EditFileds.get(o).setValue(value);
								isHave = true;
								break;

							}
						}

						if (!isHave && isNeedAddtoEditFileds) {
							EditFileds.add(mEditField);
						}

					} else {
						EditFileds.add(mEditField);
					}
					Log.d("FormFragment", "EditFileds:" + EditFileds);
					mDocResultInfo.getResult()
							.setEditFields(EditFileds,
									tabInfo.dataId);

					EditFieldList mEditFieldList = EditFieldList
							.getInstance();

					for (int o = 0; o < mEditFieldList.getList()
							.size(); o++) {
						if (mEditFieldList.getList().get(o).getKey()
								.equalsIgnoreCase(
										((EditField) comboxValue.getTag())
												.getKey())
								&& mEditFieldList
										.getList()
										.get(o)
										.getFormKey()
										.equalsIgnoreCase(
												((EditField) comboxValue
														.getTag()).getFormKey())) {
							mEditFieldList.getList().get(o)
									.setValue(value);

						}
					}
					ComponentInit.getInstance().getmCallbackFormListener().onFormClick(mEditField,tabInfo);
		
		}
	}
	//弹出单选列表并回填选中项
	  class OnClickItem implements OnClickListener {
		  
		  private int input;
		  private TextView tvEditValue;

		 public OnClickItem(int input,TextView tvEditValue) {
		    this.input = input;
		    this.tvEditValue = tvEditValue;
		  }
		 @Override
		  public void onClick(View v) {
		 		// The target is recorded first so the OK callback created below writes into this
		 		// row's view.
		 		currentEditTextViews = tvEditValue;
			 
		   // 关闭上一次弹出的筛选菜单
			 
				if (mSingleChoicePopupWindow != null)
				mSingleChoicePopupWindow.dismiss();
				// A new popup is built on every click.
				mSingleChoicePopupWindow = new SingleChoicePopupWindow(
						context);
			
			
		    // Item names come from listform as it stands at click time. Other input types, or an
		    // empty list, set no items here.
		    if ((input == 401 || input == 402 || input == 403 || input == 412) && listform.size()>0) {
				String[] itmes=new String[listform.size()];
				for (int i=0;i<listform.size();i++)
				{
					itmes[i]=listform.get(i).name;
				}
				mSingleChoicePopupWindow.setCheckForm(itmes);
			}
		    	 
		       mSingleChoicePopupWindow.setOnClickOkListener(new OnClickOkListener() {
				@Override
				public void onClickOk(String format) {
					// A null or empty choice leaves the text unchanged. Setting the text fires the
					// row's text watcher, which stores the value.
					if(format!=null&&!format.equals("")){
						currentEditTextViews.setText(format);
						currentEditTextViews.setBackgroundResource(R.color.transparent);
					}
					
				}
			});
		    mSingleChoicePopupWindow.show(v);
		    
         }
	}
	
	/**
	 * Text-row variant: it shows the display name, restores saved picker values, records any
	 * preset value, wires the click targets and the text watcher, and builds listform from Dics.
	 */
	public LinearLayout setReView401_02_03_12_net(FieldItem mFieldItem) {
		lineView.removeAllViews();
		 // listform is replaced on every call, so popups and watchers read the options of the row
		 // built last.
		 listform=new ArrayList<>();	 
		 LinearLayout lineViewlist;
		// isNameRN selects the layout that stacks the label above the value.
		if (mFieldItem.isNameRN()) {
			lineViewlist = (LinearLayout) mInflater
					.inflate(R.layout.layout_formdetail_cell_textview_vertical_net_lib,
							null);// textView

		} else {
			lineViewlist = (LinearLayout) mInflater
					.inflate(R.layout.layout_formdetail_cell_edittext_net_lib,
							null);// editView
		}
		TextView textView = (TextView) lineViewlist
				.findViewById(R.id.form_fielditem_text);
		// Style 1 gives a grey, left-aligned label with no split line.
		if(TabStyle==1){
		  textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		  textView.setTextColor(Color.parseColor("#999999"));
			mFieldItem.setIsSplitWithLine(0);
		}
		 
		list_tvsize.add(textView);
		if(mFieldItem.isNameVisible()){
			textView.setText(mFieldItem.getName()+mFieldItem.getSplitString());		
		}else{
			textView.setVisibility(View.GONE);
		}
		TextView edittextView = (TextView) lineViewlist
				.findViewById(R.id.form_fielditem_editvalue);
		FrameLayout relativeLayout=(FrameLayout)lineViewlist
				.findViewById(R.id.fl_fielditem_editvalue);
		relativeLayout.setVisibility(View.VISIBLE);
		View view_edit_fielditem=lineViewlist.findViewById(R.id.view_edit_fielditem);

		if (this.TabStyle==0) {
			edittextView.setGravity(Gravity.CENTER_VERTICAL);
		}else{
			edittextView.setHint("请选择");
			edittextView.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
		}
		if(mFieldItem.getInput().equals("412")){
			edittextView.setHint("请输入或选择");
		}
		list_tvsize.add(textView);
		list_tvsize.add(edittextView);
		 edittextView.setVisibility(View.VISIBLE);
		int input = Integer.parseInt(mFieldItem.getInput().trim());
		// The text shows the display name for the stored value, as resolved by getName.
		edittextView.setText(getName(input,mFieldItem.Dics,mFieldItem.getValue()));


		// For 504–506 a non-empty value saved under the field key in this preferences file
		// replaces the shown text.
		SharedPreferences shared = context.getSharedPreferences("form_504_505_506",
				Context.MODE_PRIVATE);
		String pickerValue = shared.getString(mFieldItem.getKey(),"");
		if(!TextUtils.isEmpty(pickerValue) && ("504".equals(mFieldItem.getInput()) || "505".equals(mFieldItem.getInput()) ||
				"506".equals(mFieldItem.getInput()))) {
			edittextView.setText(pickerValue);
		}
		
		// Unlike the combo-box path, the tag here starts with the field's raw value.
		EditField editfileds=new EditField();
		editfileds.setKey(mFieldItem.getKey());
		editfileds.setInput(mFieldItem.getInput());
		editfileds.setMode(mFieldItem.getMode());
		editfileds.setFormKey(mFieldItem.getFormKey());
		editfileds.setValue(mFieldItem.getValue());
		edittextView.setTag(editfileds);

		// A non-blank preset value is reported to the callback and merged into every store at
		// build time, using case-insensitive key and form key matching.
		if(mFieldItem.getValue()!=null&&!mFieldItem.getValue().trim().equals("")){
			ComponentInit.getInstance().getmCallbackFormListener().onFormClick(editfileds,tabInfo);
			if(EditFileds==null||EditFileds.size()!=0||!isNeedAddtoEditFileds){
				boolean isHave=false;
				for(int o=0;o<EditFileds.size();o++){
					if(EditFileds.get(o).getKey().equalsIgnoreCase(editfileds.getKey())&&EditFileds.get(o).getFormKey().equalsIgnoreCase(editfileds.getFormKey())){
						EditFileds.get(o).setValue(editfileds.getValue());
						isHave =true;
						break;
									
					}
		       }
				if(!isHave&&isNeedAddtoEditFileds){
					EditFileds.add(editfileds);
				}
						
			 }else{
				EditFileds.add(editfileds);
						
			 }
			
					  
				  Log.d("FormFragment", "EditFileds:" +EditFileds);
				 mDocResultInfo.getResult().setEditFields(EditFileds, tabInfo.dataId);
				  

					EditFieldList mEditFieldList = EditFieldList.getInstance();

					for (int o = 0; o < mEditFieldList.getList().size(); o++) {
					  if (mEditFieldList.getList().get(o).getKey()
							.equalsIgnoreCase(editfileds.getKey())
					       && mEditFieldList.getList().get(o).getFormKey()
							.equalsIgnoreCase(editfileds.getFormKey())) {
						mEditFieldList.getList().get(o).setValue(editfileds.getValue());
						
					  }
				 }
		}
		// Only 412 is typed directly. Other types disable the text and route taps through the
		// overlay view, using the listener chosen by input type.
		if (input==412) {
			edittextView.setEnabled(true);
		}else {
			edittextView.setEnabled(false);
			view_edit_fielditem.setVisibility(View.VISIBLE);
			if(input == 413||input == 414||input == 415) {
				view_edit_fielditem.setOnClickListener(new OnClickListener413(edittextView,input,mFieldItem.getKey(),mFieldItem.getMaxLength()));
			}else if(input == 504||input == 505||input == 506) {
				view_edit_fielditem.setOnClickListener(new OnClickListener504(edittextView,input,mFieldItem.getKey(),mFieldItem.getMaxLength()));
			}else {
				view_edit_fielditem.setOnClickListener(new OnClickItem(input,edittextView));
			}
			
		}
		
		
		
		
		// The watcher is added after the initial text is set, so the setup above does not trigger
		// it.
		edittextView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// It acts on currentEditTextViews, the view targeted by the last popup, rather
				// than on the view that fired, and only when that view has text.
				if (currentEditTextViews!=null&&currentEditTextViews.getText()!=null&&!currentEditTextViews.getText().toString().equals("")) {
					// Search and picker types return early here.
					if(input == 413||input == 414||input == 415||input == 504||input == 505||input == 506) {
						return;
					}
					// The tag gets the getValue of each listform entry whose name equals the text;
					// the last match wins, and without a match the tag keeps its value.
					String modifyValue=currentEditTextViews.getText().toString();
					EditField editfileds = (EditField) currentEditTextViews.getTag();
					for (int j=0;j<listform.size();j++)
					{
						if (modifyValue.equals(listform.get(j).name)) {
							editfileds.setValue(listform.get(j).getValue());
							
						} 
						
					}
					// Same merge as the click listeners, except that entries match on key alone.
					if(EditFileds==null||EditFileds.size()!=0||!isNeedAddtoEditFileds){
						boolean isHave=false;
						for(int i=0;i<EditFileds.size();i++){
							if((EditFileds.get(i).getKey()).equals(editfileds.getKey())){
								EditFileds.get(i).setValue(editfileds.getValue());
								isHave =true;
								  break;
							     }
				         }
						if(!isHave&&isNeedAddtoEditFileds){
							EditFileds.add(editfileds);
						}
										
					 }else{
						    EditFileds.add(editfileds);
					 }
					  Log.d("FormFragment", "EditFileds:" +EditFileds);
					  mDocResultInfo.getResult().setEditFields(EditFileds, tabInfo.dataId);
					  EditFieldList mEditFieldList = EditFieldList.getInstance();

					// Matching singleton entries receive the shown text, while EditFileds receives
					// the mapped tag value.
					for (int o = 0; o < mEditFieldList.getList().size(); o++) {
						if (mEditFieldList.getList().get(o).getKey()
								.equalsIgnoreCase(
										((EditField) currentEditTextViews.getTag())
												.getKey())
								&& mEditFieldList
										.getList()
										.get(o)
										.getFormKey()
										.equalsIgnoreCase(
												((EditField) currentEditTextViews
														.getTag()).getFormKey())) {
							mEditFieldList.getList().get(o)
									.setValue(modifyValue);
						}
					}
					ComponentInit.getInstance().getmCallbackFormListener().onFormClick(editfileds,tabInfo);
					currentEditTextViews.setBackgroundResource(R.color.transparent);
					edittextView.setBackgroundResource(R.color.transparent);	
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		ImageView arrows=(ImageView)lineViewlist
				.findViewById(R.id.form_fielditem_editimage);
		arrows.setImageResource(R.drawable.header_arrow_right);
		arrows.setVisibility(View.VISIBLE);
		edittextView.setBackgroundResource(R.color.transparent);
		if(input == 413||input == 414||input == 415) {
			arrows.setOnClickListener(new OnClickListener413(edittextView,input,mFieldItem.getKey(),mFieldItem.getMaxLength()));
		}
		// Types 504–506 get OnClickListener504 on the arrow; every other type ends with
		// OnClickItem.
		if(input == 504||input == 505||input == 506) {
			arrows.setOnClickListener(new OnClickListener504(edittextView,input,mFieldItem.getKey(),mFieldItem.getMaxLength()));
		}else {
			arrows.setOnClickListener(new OnClickItem(input,edittextView));
		}

		// Required fields get a required hint, the marker view and the hint color.
		if (mFieldItem.isMustInput()) {
			edittextView.setHint("（必填）");
			View mHintimg=lineViewlist.findViewById(R.id.form_fielditem_mustinput);
			mHintimg.setVisibility(View.VISIBLE);
			edittextView.setHintTextColor(context.getResources().getColor(R.color.hintColor));
			
		}
		// Each dictionary entry becomes a CheckForm. Types 401, 411, 413 and 504 keep the id; 403,
		// 415 and 506 keep the value; 402, 412, 414 and 505 keep only the name. Any other type
		// adds nothing.
		if (mFieldItem.Dics != null&&mFieldItem.Dics.size()!=0) {
			int itemInputType = Integer.parseInt(mFieldItem.getInput()
					.trim());
	
			for(int k=0;k<mFieldItem.Dics.size();k++){
			
					switch (itemInputType) {
					case 401:
						CheckForm mCheckForm1=new CheckForm(mFieldItem.Dics.get(k).id,
								mFieldItem.Dics.get(k).name, "");
						
						listform.add(mCheckForm1);
						break;
					case 402:
					case 412:
						CheckForm mCheckForm2=new CheckForm("",
								mFieldItem.Dics.get(k).name,"" );
						listform.add(mCheckForm2);
				    	break;
					case 403:
						CheckForm mCheckForm3=new CheckForm("",
								mFieldItem.Dics.get(k).name, mFieldItem.Dics.get(k).value);
						listform.add(mCheckForm3);
						break;
					case 411:
					case 413:
						CheckForm mCheckForm4=new CheckForm(mFieldItem.Dics.get(k).id,
								mFieldItem.Dics.get(k).name, "");
						listform.add(mCheckForm4);
						break;
					case 414:
						CheckForm mCheckForm5=new CheckForm("",
								mFieldItem.Dics.get(k).name,"" );
						listform.add(mCheckForm5);
				    	break;
					case 415:
						CheckForm mCheckForm6=new CheckForm("",
								mFieldItem.Dics.get(k).name, mFieldItem.Dics.get(k).value);
						listform.add(mCheckForm6);
						break;
					case 506:
						CheckForm mCheckForm7=new CheckForm("",
								mFieldItem.Dics.get(k).name, mFieldItem.Dics.get(k).value);
						listform.add(mCheckForm7);
						break;
					case 505:
						CheckForm mCheckForm8=new CheckForm("",
								mFieldItem.Dics.get(k).name,"" );
						listform.add(mCheckForm8);
						break;
					case 504:
						CheckForm mCheckForm9=new CheckForm(mFieldItem.Dics.get(k).id,
								mFieldItem.Dics.get(k).name, "");
						listform.add(mCheckForm9);
						break;
					}

				}
			
		 }
		
		 // As in the combo-box variant, the cell fills the row and both backgrounds are dimmed to
		 // alpha 127.
		 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			params.gravity = Gravity.CENTER_VERTICAL;
			lineView.addView(lineViewlist, params);
	 		if(null!=lineView && null!=lineView.getBackground()){
	 			lineView.getBackground().setAlpha(127);
	 		  }
	 		if(null!=textView && null!=textView.getBackground()){
	 			textView.getBackground().setAlpha(127);
	 		  }
		return lineView;
	}


}
