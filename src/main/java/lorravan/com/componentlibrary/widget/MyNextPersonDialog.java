/*
 * Shows a searchable pick list of AuthorInfo rows in a dialog and reports which users were picked.
 * Callers pass users in through setViewValue or setViewAllUserValue. These merge them into
 * vector_userInfo, attach a MyBaseAdapter and copy the rows into temparr. Typing in the search box
 * filters vector_userInfo into temp, rebuilds temparr and hands temp to the adapter. Checked
 * positions from the adapter are indexes into temparr, so getSelectPersonId and getNewVector are
 * read against the filter now on screen. Title and button text stored before onCreate are applied
 * by setData, while list data needs the views that initView finds.
 */
package lorravan.com.componentlibrary.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pinyin4android.PinyinUtil;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.entity.AuthorInfo;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyNextPersonDialog extends BaseDialog implements View.OnClickListener{

	private Button btn_cancel,btn_confirm, btn_clear;
	private EditText searchEt;

	private TextView title;

	private ListView listview;

	private MyBaseAdapter adapter;

	private DialogConfirmListener onConfirmListener;
	private DialogCancelListener onCancelListener;
	private DialogClearListener onClearListener;
	private String titleStr;
	private String confirmBtnStr;
	private String cancelBtnStr;
	private boolean IsMultiSelectUser=false;
	private int titleStrId=-1;
	private int contentStrId=-1;
	private int confirmBtnStrId=-1;
	private int cancelBtnStrId=-1;
	private SpannableStringBuilder contentStyle;
	/**
	 * Every user passed in so far. Calls only add to it, skipping any author the Vector already
	 * contains by equals, so repeated setViewValue calls grow one merged list.
	 */
	private Vector<AuthorInfo> vector_userInfo=new  Vector<AuthorInfo>();


	/**
	 * Rows that passed the current search; cleared and refilled on each text change and then given
	 * to the adapter.
	 */
	private Vector<AuthorInfo> temp=new Vector<>();

	private DialogSelectAllUserListener onSelectAllUserListener;

    private int[] selectIndexArr;
 
	public MyNextPersonDialog(Context context) {
		super(context);
		init();
	}

	public MyNextPersonDialog(Context context, DialogConfirmListener onConfirmListener) {
		super(context);
		init();
		this.onConfirmListener = onConfirmListener;
	}

	public MyNextPersonDialog(Context context, DialogConfirmListener onConfirmListener,
			DialogCancelListener onCancelListener) {
		super(context);
		init();
		this.onConfirmListener = onConfirmListener;
		this.onCancelListener = onCancelListener;
	}
	public MyNextPersonDialog(Context context, DialogConfirmListener onConfirmListener,
							  DialogCancelListener onCancelListener,DialogClearListener onClearListener, int theme) {
		super(context, theme);
		init();
		this.onConfirmListener = onConfirmListener;
		this.onCancelListener = onCancelListener;
		this.onClearListener = onClearListener;
	}

	@Override
	public void onClick(View v) {
		// Confirm and cancel run their listener and then fall through to dismiss. Clear and
		// select-from-all return early and leave the dialog open, but only when their listener is
		// set; with no listener they dismiss too.
		int id = v.getId();
		if (id == R.id.nextpersondialog_btn_confirm) {
			if (onConfirmListener != null) {
				onConfirmListener.onConfirm(this);
			}
		} else if (id == R.id.nextpersondialog_btn_cancel) {
			if (onCancelListener != null) {
				onCancelListener.onCancel(this);
			}
		} else if (id == R.id.nextpersondialog_btn_clear) {
			if(onClearListener!=null){
				onClearListener.onClear();
				return;
			}
		} else if (id == R.id.nextpersondialog_btn_selectfromallusers) {
				if(onSelectAllUserListener!=null){
					onSelectAllUserListener.onSelectAllUser();
					return;
				}
		}
		this.dismiss();
	}
	
	public void setViewValue(String titlestr,AuthorInfo[] authorInfoArr,boolean isMultiSelectUser,boolean seletAllUsersEnabled) {
		// title and listview are only found in initView, so before onCreate has run neither the
		// title nor the adapter is set here, while vector_userInfo and temparr still are.
		if(title!=null){
			this.titleStr=titlestr;
			if (titlestr != null) {
				title.setText(titlestr);
			}
		}
		if(authorInfoArr!=null){
			for (AuthorInfo author : authorInfoArr) {
				if (!vector_userInfo.contains(author)) {
					vector_userInfo.addElement(author);
				}
			}
		}
		
		this.IsMultiSelectUser=isMultiSelectUser;
		if(listview!=null){
			adapter=new MyBaseAdapter(getContext(),vector_userInfo,IsMultiSelectUser);
			listview.setAdapter(adapter);
		}
		// Resets the index base to the full list, so any earlier search filter no longer applies
		// to selected positions.
		temparr=new AuthorInfo[vector_userInfo.size()];
		vector_userInfo.toArray(temparr);
		findViewById(R.id.line_SelectfromAllusers).setVisibility(seletAllUsersEnabled?View.VISIBLE:View.GONE);
	}
	public Integer[] getSelectIndexArr() {
		 // Needs an adapter already on listview, so setViewValue or setViewAllUserValue must have
		 // run after the views were created.
		 return ((MyBaseAdapter) listview.getAdapter()).getCheckValues();
	}
	public AuthorInfo[] getNewVector() {
		// Null stands both for no data yet and for an empty list.
		if(temparr!=null&&temparr.length>0)
			return temparr;
		else 
			return null;
	}
	public void setSeletAllUserView(boolean flag){
		findViewById(R.id.line_SelectfromAllusers).setVisibility(flag?View.VISIBLE:View.GONE);
	}
	public void setOnSelectAllUserListener(DialogSelectAllUserListener dialogSelectAllListener){
		onSelectAllUserListener=dialogSelectAllListener;
	}
	/**
	 * Joins user ids with "|", so picks with ids a, b and c give "a|b|c". The indexes are read
	 * against temparr, which holds the rows currently listed.
	 */
	public String getSelectPersonId() {
		StringBuffer sb=new StringBuffer();
		Integer[] arr=adapter.getCheckValues();
		for (int i = 0; i < arr.length; i++) {
			int index=arr[i];
			AuthorInfo authorInfo=temparr[index];
			if(i==0)
				sb.append(authorInfo.getUserId());
			else
				sb.append("|"+authorInfo.getUserId());
		}
		return sb.toString();
	}
	public void clearSelect(){
		// Gives the adapter the full list again and makes temparr match it, so checked positions
		// line up with the unfiltered rows.
		adapter.setData(vector_userInfo, IsMultiSelectUser);
		temparr=new AuthorInfo[vector_userInfo.size()];
		vector_userInfo.toArray(temparr);
	}

	public void setViewText(int titleStrId, int contentStrId) {
		this.titleStrId = titleStrId;
		this.contentStrId = contentStrId;
	}
	public void setViewText(int titleStrId,SpannableStringBuilder contentStyle){
		this.titleStrId = titleStrId;
		this.contentStyle = contentStyle;
	}
	/**
	 * A null argument keeps the earlier value for that button. Like setViewText, these values only
	 * take effect in setData, so they must be set before the dialog is first created.
	 */
	public void setButtonText(String confirmBtnStr, String cancelBtnStr) {
		if (confirmBtnStr != null) {
			this.confirmBtnStr = confirmBtnStr;
		}
		if (cancelBtnStr != null) {
			this.cancelBtnStr = cancelBtnStr;
		}
	}

	public void setButtonText(int confirmBtnStrId, int cancelBtnStrId) {
		this.confirmBtnStrId = confirmBtnStrId;
		this.cancelBtnStrId = cancelBtnStrId;
	}

	/**
	 * -1 marks a resource id as unset and null marks a string as unset; setData checks the string
	 * first, then the id.
	 */
	public void init() {
		this.titleStr = null;
		this.confirmBtnStr = null;
		this.cancelBtnStr = null;
		this.titleStrId = -1;
		this.contentStrId = -1;
		this.confirmBtnStrId = -1;
		this.cancelBtnStrId = -1;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initView must find the views before setData writes text into them and
		// hooks up the search watcher and row clicks.
		setContentView(R.layout.nextperson_dialog);
		initView();
		setData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.nextcodedialog_title);
		listview= (ListView) findViewById(R.id.listview_person);
		searchEt= (EditText) findViewById(R.id.searchEt);
		btn_confirm = (Button) findViewById(R.id.nextpersondialog_btn_confirm);
		btn_cancel = (Button) findViewById(R.id.nextpersondialog_btn_cancel);
		btn_clear = (Button) findViewById(R.id.nextpersondialog_btn_clear);
		findViewById(R.id.nextpersondialog_btn_selectfromallusers).setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		btn_confirm.setText(R.string.confirm);
		btn_cancel.setText(R.string.cancel);
		btn_clear.setText(R.string.clear);
	}

	private void setData() {
		if (titleStr != null) {
			title.setText(titleStr);
		} else if (titleStrId != -1) {
			title.setText(titleStrId);
		}
		if(searchEt!=null){
			searchEt.addTextChangedListener(watcher);
		}
		if (confirmBtnStr != null) {
			btn_confirm.setText(confirmBtnStr);
		}else if (confirmBtnStrId != -1) {
			btn_confirm.setText(confirmBtnStrId);
		}
		if (cancelBtnStr != null) {
			btn_cancel.setText(cancelBtnStr);
		}else if (cancelBtnStrId != -1) {
			btn_cancel.setText(cancelBtnStrId);
		}
		//子项目的点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//系统方法 获取item实际所处位置
				adapter.setListItemCheck(position);
			}
		});
	}
	/**
	 * Rows in the order the list now shows them. Rebuilt by setViewValue, setViewAllUserValue,
	 * clearSelect and every search change, and used to turn checked positions into users.
	 */
	public AuthorInfo[] temparr =null;
	private TextWatcher watcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The filter is recomputed from the full vector_userInfo on every change, so deleting
			// characters widens the results again.
			temp.clear();
				for (int j=0;j<vector_userInfo.size();j++) {
					
					AuthorInfo authorInfo=vector_userInfo.elementAt(j);
					
					String name=authorInfo.getUserName();
	                // Full pinyin of the whole name; its spaces are removed below so an input that
	                // spans syllables can match.
	                String jianpin=PinyinUtil.toPinyin(getContext(), name);
	                String quanpin = "";
	                String zm;
	              // Only names made wholly of characters in the range U+4E00 to U+9FA5 reach the
	              // matching below; a name with any other character is not added to temp.
	              Pattern   pattern   = Pattern.compile("[\\u4e00-\\u9fa5]+");
	              Matcher   matcher   = pattern.matcher(name);
	              if  (matcher.find()  &&  matcher.group(0).equals(name))  {
	                  //StringBuffer是线程安全，StringBuilder非线程安全
	                  StringBuffer sbf = new StringBuffer();//仅限于只保留拼音首字母
	                  for(int m=0;m< name.length();m++){//对每个字进行提取拼音判断，把他们的首字母拼凑起来
	                      char ch= name.charAt(m);
	                      quanpin=PinyinUtil.toPinyin(getContext(), ch);//提取单个字符串拼音
	                      zm=quanpin.substring(0, 1);//提取首字母（则）关键字（格式如：z,h,jh,hj,hjk...）
	                      // For example, characters read as zhang and san give initials zs, which
	                      // the input zs or s then matches.
	                      sbf.append(zm);
	                  }
	                  String nospace=jianpin.replace(" ", "");
	                  String inputstring = searchEt.getText().toString();
					//输入要搜索的字符串
					//按首字母、全拼或姓名匹配输入的关键字
					if (sbf.toString().startsWith(inputstring)||
							sbf.toString().endsWith(inputstring)||
							name.contains(inputstring)||
							nospace.contains(inputstring)||
							sbf.toString().equalsIgnoreCase(inputstring)||
							sbf.toString().contains(inputstring)){
						// An empty input matches every name that reached this point, since
						// contains("") is true. Otherwise the input is tested against the initials
						// (start, end, anywhere, or the whole string ignoring case), the name
						// itself and the joined pinyin. Only the whole-initials test ignores case.
						temp.addElement(vector_userInfo.elementAt(j));
					}
	            	}
				}
			// Rebuilt in the same order as temp, so adapter positions and temparr indexes refer to
			// the same users.
			temparr=new AuthorInfo[temp.size()];
			for (int i = 0; i < temp.size(); i++) {
				temparr[i]=temp.elementAt(i);
			}
			adapter.setData(temp,IsMultiSelectUser);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			
		}
	};
	boolean selectallusers=false;
	Vector<String>ids=null;
	/**
	 * Loads users the same way as setViewValue, but also sets selectallusers and a fresh ids
	 * vector, and leaves the select-from-all row's visibility as it is.
	 */
	public void setViewAllUserValue(String authorInfos,AuthorInfo[] authorInfoArr, boolean IsMultiSelectUser) {
		 this.IsMultiSelectUser=IsMultiSelectUser;
		 this.selectallusers=true;
		 ids=new Vector<String>();
          if(title!=null){
              this.titleStr=authorInfos;
              if (authorInfos != null) {
                  title.setText(authorInfos);
              }
          }
          if(authorInfoArr!=null){
			  for (AuthorInfo author : authorInfoArr) {
				  if (!vector_userInfo.contains(author)) {
					  vector_userInfo.addElement(author);
				  }
			  }
          }
          if(listview!=null){
        	  adapter=new MyBaseAdapter(getContext(),vector_userInfo,IsMultiSelectUser);
        	  listview.setAdapter(adapter);
          }
          temparr=new AuthorInfo[vector_userInfo.size()];
 		 vector_userInfo.toArray(temparr);
	}
}
