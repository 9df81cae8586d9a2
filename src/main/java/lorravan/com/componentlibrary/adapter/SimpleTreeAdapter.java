/*
 * Binds each node of a department and people tree to a recycled selection row. Person rows get a
 * check box and either a downloaded avatar or a coloured badge holding part of the name.
 * Department rows show a "checked/total" count, or a check box instead in FREECHOOSE and
 * DEPARTMENTCHOOSE modes. The check box listeners edit the selection lists taken from
 * BaseApplication, clearing earlier picks in FREECHOOSE or SINGLE_CHOOSE mode, adjust the node's
 * number and then report to the CallCheckUserListener. The choose modes and the badge style are
 * read once from BookInit in the constructor, and setData switches between tree and flat display.
 */
package lorravan.com.componentlibrary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.base.BaseApplication;
import lorravan.com.componentlibrary.entity.Node;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.listener.CallCheckUserListener;
import lorravan.com.componentlibrary.myEnum.ChooseWay;
import lorravan.com.componentlibrary.myEnum.ChooseWayEnum;
import lorravan.com.componentlibrary.myEnum.PeopleHeadEnum;
import lorravan.com.componentlibrary.unit.LoadUserAvatar;
import lorravan.com.componentlibrary.widget.MyCheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleTreeAdapter extends TreeListViewAdapter
{
	private Context context;
	private LoadUserAvatar avatarLoader;
	private ChooseWay mChooseWay;
	private ArrayList<SYS_User> checkSYSUser;
	/**
	 * Copy of the superclass flag, whose field is private; setData keeps the two in step. True
	 * shows the node icon and enables the row, false hides the icon and disables the row.
	 */
	private boolean isSoSo = true;
	private PeopleHeadEnum mPeopleHeadEnum;
	private ArrayList<SYS_Department> checkSYSDepartment;
	private ChooseWayEnum mChooseWayEnum;
	private CallCheckUserListener mCallCheckUserListener;

	/**
	 * The super call must run first, because it builds the sorted node list that is then handed to
	 * BaseApplication. The choose modes and head style are read only here, so later changes in
	 * BookInit do not reach an existing adapter.
	 */
	public SimpleTreeAdapter(Context context, List<SYS_Department> datas, int defaultExpandLevel, CallCheckUserListener mCallCheckUserListener)
			throws IllegalArgumentException, IllegalAccessException
	{
		super(context, datas, defaultExpandLevel);
		this.context = context;
		BaseApplication.getApplication(context).setAllNode(getAllNodes());
		avatarLoader = new LoadUserAvatar(context, Constant.SDCARD_PATH);
		mChooseWay = BookInit.getInstance().getmChooseWay();
		// These two lists are the ones both click listeners clear, shrink and pass on to
		// mCallCheckUserListener.
		checkSYSUser = BaseApplication.getApplication(context).getCheckALlUser();
		mPeopleHeadEnum = BookInit.getInstance().getPeopleHeadEnum();
		checkSYSDepartment = BaseApplication.getApplication(context).getCheckSYSDepartment();
		mChooseWayEnum = BookInit.getInstance().getChooseWayEnum();
		this.mCallCheckUserListener = mCallCheckUserListener;
	}

	/**
	 * Reuses the ViewHolder kept in the row's tag when the list hands back a recycled row, and
	 * inflates a new row otherwise. Every view's visibility is set again on each call, because a
	 * recycled row may last have shown the other kind of node.
	 */
	@Override
	public View getConvertView(Node node, int position, View convertView,
			ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.ht_fragment_choose_contactlist_adapter,
					parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_label);
			holder.label = (TextView) convertView
					.findViewById(R.id.tv_department_name);
			holder.cb_select_child = (MyCheckBox) convertView.findViewById(R.id.cb_select_child);
			holder.default_tv = (TextView) convertView.findViewById(R.id.default_tv);
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		if (node.isPeople)
		{
			holder.tv_number.setVisibility(View.GONE);
			holder.cb_select_child.setVisibility(View.VISIBLE);
			SYS_User mSYS_User = node.getmSYS_User();
			// Links the user back to its node and, below, to the check box now showing it, so the
			// click listeners can later uncheck this user's box while clearing a selection.
			mSYS_User.node = node;
			holder.cb_select_child.setChecked(mSYS_User.getIsCheck());
			holder.cb_select_child.setTag(mSYS_User.getUserId());
			mSYS_User.setmCheckBox(holder.cb_select_child);

			String mphotosurl = mSYS_User.getPhotosurl();
			new Random();
			// The badge colour index is the position modulo the palette size; with 8 colours,
			// position 10 picks index 2.
			int length = position%Constant.colorList.length;

			int mRandom = length;

			// A null avatar URL is treated like an empty one, which leads to the initials badge.
			if(mphotosurl == null){
				mphotosurl = "";
			}

			//显示头像
			if (mphotosurl.equals(""))
			{
				{
					// The colour is stored on the user the first time it is shown, so the badge
					// keeps the same colour if the row later appears at another position.
					String txt = mSYS_User.getFullName();
					int mColor = mSYS_User.getColor();
					if(mColor==0){
						mSYS_User.setColor(Constant.colorList[mRandom]);
						mColor = Constant.colorList[mRandom];
					}
					holder.iv_avatar.setVisibility(View.INVISIBLE);
					GradientDrawable mGradientDrawable = (GradientDrawable) holder.default_tv
							.getBackground();
					mGradientDrawable.setColor(mColor);
					String pattern = "[a-zA-Z]";
					Pattern p = Pattern
							.compile(pattern);
					Matcher m = p.matcher(txt);
					int mIndex = 0;
					int endIndex = 0;
					// DEFAULT falls through into default, giving the empty range 0..0. SURNAME
					// takes the first character, and THENAME takes the last two; for "Anna" these
					// give "A" and "na".
					switch (mPeopleHeadEnum){
						case DEFAULT:
							holder.default_tv.setVisibility(View.GONE);
						default:
							mIndex = 0;
							endIndex = 0;
							break;
						case SURNAME:
							mIndex = 0;
							endIndex = 1;
							break;
						case THENAME:
							mIndex = txt.length() - 2;
							endIndex = txt.length();
							break;
					}
					// The pattern matches only when the whole name is one ASCII letter, and that
					// letter is upper-cased. Otherwise a name shorter than two characters is shown
					// whole, and a longer one is cut to the chosen range.
					if(m.matches()){
						holder.default_tv.setText(txt.substring(mIndex, endIndex).toUpperCase());
					}else {
						if(txt.length()<2){
							holder.default_tv.setText(txt);
						}else{
							holder.default_tv.setText(txt.substring(mIndex, endIndex));
						}
					}
					holder.default_tv.setVisibility(View.VISIBLE);
					// Saves the badge text on the user so it can be read back elsewhere.
					mSYS_User.nameJan = holder.default_tv.getText().toString();

					// isImage is false here because the row shows the text badge; the avatar
					// branch below passes true.
					holder.cb_select_child.setOnClickListener(new DepartmentPeopleOnClickListener(mSYS_User, holder.cb_select_child, holder.iv_avatar, true,holder.default_tv, false, node, holder.tv_number));
				}
			} else
			{
				{
					holder.iv_avatar.setVisibility(View.VISIBLE);
					// The placeholder is set before loading so a recycled row does not keep
					// showing the previous user's picture while the new one loads.
					holder.iv_avatar.setImageResource(R.drawable.default_useravatar);
					showUserAvatar(holder.iv_avatar, mphotosurl);
					holder.default_tv.setVisibility(View.GONE);
					holder.cb_select_child.setOnClickListener(new DepartmentPeopleOnClickListener(mSYS_User, holder.cb_select_child, holder.iv_avatar, true,holder.default_tv, true, node, holder.tv_number));
				}


			}

		}else{
			holder.tv_number.setVisibility(View.VISIBLE);
			holder.default_tv.setVisibility(View.GONE);
			holder.cb_select_child.setVisibility(View.GONE);
			holder.iv_avatar.setVisibility(View.VISIBLE);
			// Shows checked members against the total, for example "2/5".
			holder.tv_number.setText(node.getmSYS_Department().checkNumber+"/"+node.getmSYS_Department().getNumber());
			holder.iv_avatar.setImageResource(R.drawable.mx_icon_department);
			// Only FREECHOOSE and DEPARTMENTCHOOSE let a whole department be picked; then the
			// check box takes the count's place.
			switch (mChooseWayEnum){
				case FREECHOOSE:
				case DEPARTMENTCHOOSE:
					SYS_Department mSYS_Department = node.getmSYS_Department();
					holder.cb_select_child.setChecked(mSYS_Department.getIsCheck());
					mSYS_Department.mCheckBox = holder.cb_select_child;
					holder.cb_select_child.setVisibility(View.VISIBLE);
					holder.tv_number.setVisibility(View.GONE);
					holder.cb_select_child.setOnClickListener(new DepartmentClickListener(mSYS_Department, holder.cb_select_child, holder.iv_avatar, node));
					break;
				default:
					break;
			}
		}

		// Hands the count view to the node, tagged with the node id.
		holder.tv_number.setTag(node.getId());
		node.setShowNumber(holder.tv_number);
		// 设置内容
		if (node.getIcon() == -1)
		{
			// An icon value of -1 hides the icon whatever the display mode.
			holder.icon.setVisibility(View.INVISIBLE);
		} else
		{
			if (isSoSo)
			{
				convertView.setEnabled(true);
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(node.getIcon());
			} else
			{
				// In flat mode (isSoSo false) the row is disabled and the icon hidden.
				convertView.setEnabled(false);
				holder.icon.setVisibility(View.INVISIBLE);
			}
		}
		holder.label.setText(node.getName());

		return convertView;
	}

	private void showUserAvatar(final ImageView iamgeView, final String url)
	{

		// 通过avatarLoader加载头像
		if (url != null && !url.equals(""))
		{
			// The URL is stored as the view's tag so a late download can tell whether the view has
			// since been rebound to another user.
			iamgeView.setTag(url);
			Bitmap bitmap = avatarLoader.loadImage(iamgeView,
					url, new LoadUserAvatar.ImageDownloadedCallBack()
					{
						@Override
						public void onImageDownloaded(ImageView imageView, Bitmap bitmap)
						{
							// Identity comparison works because the tag holds the very url object
							// captured by this callback; after a rebind the tag holds a different
							// string.
							if (imageView.getTag() == url)
							{
								imageView.setImageBitmap(bitmap);
							}
						}
					});
			// A non-null return means the loader had the bitmap at once, so it is shown without
			// waiting for the callback.
			if (bitmap != null)
			{
				iamgeView.setImageBitmap(bitmap);
			}

		}

	}


	/**
	 * Handles a tap on a department check box. By the time onClick runs, the CompoundButton has
	 * already toggled, so isChecked() gives the new state.
	 */
	class DepartmentClickListener implements View.OnClickListener {
		private SYS_Department mSYS_Department;
		private CheckBox cbPeople;
		private ImageView ivAvatar;
		private Node node;

		public DepartmentClickListener(SYS_Department mSYS_Department, CheckBox cbPeople, ImageView ivAvatar, Node node) {
			this.mSYS_Department = mSYS_Department;
			this.cbPeople = cbPeople;
			this.ivAvatar = ivAvatar;
			this.node = node;
		}

		@Override
		public void onClick(View v) {
			switch (mChooseWayEnum) {
				// In free-choose mode any new pick replaces the whole earlier selection, so every
				// checked user and department is unchecked and both lists are emptied.
				case FREECHOOSE:
					for (SYS_User mSYS_User0 : checkSYSUser) {
						mSYS_User0.setIsCheck(false);
						if (mSYS_User0.mCheckBox != null) {
							mSYS_User0.mCheckBox.setChecked(false);
						}
					}
					checkSYSUser.clear();
					for (SYS_Department mSYS_Department0 : checkSYSDepartment) {
						mSYS_Department0.setIsCheck(false);
						if (mSYS_Department0.mCheckBox != null) {
							mSYS_Department0.mCheckBox.setChecked(false);
						}
					}
					checkSYSDepartment.clear();
					break;
			}
			switch (mChooseWay) {
				case SINGLE_CHOOSE:
					// In single-choose mode earlier departments are unchecked and their nodes get
					// setNumber(-1) before the new one is applied.
					for (SYS_Department mSYS_Department0 : checkSYSDepartment) {
						mSYS_Department0.setIsCheck(false);
						if (mSYS_Department0.mCheckBox != null) {
							mSYS_Department0.mCheckBox.setChecked(false);
						}
						if (mSYS_Department0.node != null) {
							mSYS_Department0.node.setNumber(-1);
						}
					}
					checkSYSDepartment.clear();
					break;
			}
			mSYS_Department.setIsCheck(cbPeople.isChecked());
			// Nothing is added to the list here on check; the list and the new state go to
			// checkDepartment. On uncheck, the department is removed first, so the listener sees
			// the list without it.
			if (cbPeople.isChecked()) {
				node.setNumber(1);
				mCallCheckUserListener.checkDepartment(mSYS_Department, checkSYSDepartment, cbPeople.isChecked(), ivAvatar, cbPeople);
			} else {
				node.setNumber(-1);
				checkSYSDepartment.remove(mSYS_Department);
				mCallCheckUserListener.checkDepartment(mSYS_Department, checkSYSDepartment, cbPeople.isChecked(), ivAvatar, cbPeople);
			}
			node.getCheckNumber();
		}
	}


	/**
	 * Same flow as DepartmentClickListener, applied to a person's check box.
	 */
	class DepartmentPeopleOnClickListener implements View.OnClickListener
	{
		private SYS_User currentSYS_User;
		private CheckBox cbPeople;
		private ImageView ivAvatar;
		private boolean isImage;
		private boolean flag;
		private TextView default_tv;
		private Node node;
		private TextView showNumber;

		public DepartmentPeopleOnClickListener(SYS_User currentSYS_User, CheckBox cb_people, ImageView iv_avatar, boolean flag,TextView default_tv, boolean isImage, Node node, TextView tv_number)
		{
			this.currentSYS_User = currentSYS_User;
			this.cbPeople = cb_people;
			this.ivAvatar = iv_avatar;
			this.flag = flag;
			this.isImage = isImage;
			this.default_tv = default_tv;
			this.node = node;
			this.showNumber = tv_number;
		}

		@Override
		public void onClick(View v)
		{
			switch (mChooseWayEnum)
			{
				case FREECHOOSE:
					for (SYS_User mSYS_User0 : checkSYSUser)
					{
						mSYS_User0.setIsCheck(false);
						if (mSYS_User0.mCheckBox != null)
						{
							mSYS_User0.mCheckBox.setChecked(false);
						}
					}
					checkSYSUser.clear();
					for (SYS_Department mSYS_Department0 : checkSYSDepartment)
					{
						mSYS_Department0.setIsCheck(false);
						if (mSYS_Department0.mCheckBox != null)
						{
							mSYS_Department0.mCheckBox.setChecked(false);
						}
					}
					checkSYSDepartment.clear();
					break;
			}
			switch (mChooseWay){
				case SINGLE_CHOOSE:
					// Single-choose mode for people only empties the list; flags and boxes of
					// earlier users are left as they are.
					checkSYSUser.clear();
					break;
			}
			currentSYS_User.setIsCheck(cbPeople.isChecked());
			if (cbPeople.isChecked())
			{
				node.setNumber(1);
				mCallCheckUserListener.checkUser(currentSYS_User, checkSYSUser, true, ivAvatar,cbPeople, default_tv, isImage);
			} else
			{
				node.setNumber(-1);
				// Removed before the callback, so checkUser receives the list without this user.
				checkSYSUser.remove(currentSYS_User);
				mCallCheckUserListener.checkUser(currentSYS_User, checkSYSUser, false, ivAvatar,cbPeople, default_tv, isImage);
			}
			node.getCheckNumber();
			switch (mChooseWayEnum){
				// In people-choose mode the user, with code 2, and the current list are also
				// recorded in BaseApplication.
				case PEOPLECHOOSE:
					BaseApplication.getApplication(context).setCheck(2, currentSYS_User);
					BaseApplication.getApplication(context).setCheckUserTree(checkSYSUser);
				break;
			}
		}
	}

	private final class ViewHolder
	{
		MyCheckBox cb_select_child;
		ImageView icon;
		TextView label;
		TextView default_tv;
		ImageView iv_avatars;
		ImageView iv_avatar;
		TextView tv_number;
	}

	/**
	 * Stores the flag for getConvertView, then lets the superclass rebuild the visible rows.
	 * Neither level calls notifyDataSetChanged, so the caller must refresh the list.
	 */
	@Override
	public void setData(boolean een)
	{
		isSoSo = een;
		super.setData(een);
	}

}
