/*
 * Shows a person's profile fields as list rows, each with a label and a value, except the
 * "head_type" row, which shows a head image instead. Tapping the head row opens a
 * SelectPicPopupWindow for choosing a photo from the gallery or taking one with the camera.
 * Tapping any other enabled row opens PeopleMessageEditActivity with that field's data. One
 * ItemOnClickListener instance handles both the row tap and the popup's buttons, telling them
 * apart by view id. Before either photo action starts, the orgUser is stored in BookInit.
 */
package lorravan.com.componentlibrary.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.SelectPicPopupWindow;
import lorravan.com.componentlibrary.addressbook.PeopleMessageActivity;
import lorravan.com.componentlibrary.addressbook.PeopleMessageEditActivity;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.entity.OrgUser;
import lorravan.com.componentlibrary.entity.PeopleMessage;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.entity.TD_User;
import lorravan.com.componentlibrary.photo.SelectPhotoActivity;
import lorravan.com.componentlibrary.unit.ActivityUnit;
import lorravan.com.componentlibrary.unit.LoadUserAvatar;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class FragmentPeopleMessageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private PeopleMessageActivity context;
	private ArrayList<PeopleMessage> peopleMessageColumnName;
	private LoadUserAvatar avatarLoader;
	// 头像选择窗口
	private SelectPicPopupWindow menuWindow;
	private OrgUser orgUser;
	private TD_User mTD_User;

	/**
	 * The SYS_User argument is not kept. The avatar loader is created once, with
	 * Constant.SDCARD_PATH as its base path.
	 */
	public FragmentPeopleMessageAdapter(PeopleMessageActivity context,
										ArrayList<PeopleMessage> peopleMessageColumnName,
										SYS_User mSYS_User, OrgUser orgUser) {
		this.context = context;
		this.orgUser=orgUser;
		this.peopleMessageColumnName = peopleMessageColumnName;
		inflater = LayoutInflater.from(context);
		avatarLoader = new LoadUserAvatar(context, Constant.SDCARD_PATH);

	}
	
	/**
	 * Swaps in the new list and org user, then redraws every row. The list is held by reference,
	 * so later changes the caller makes to it show up on the next redraw.
	 */
	public void setData(ArrayList<PeopleMessage>peopleMessageColumnName,OrgUser mOrgUser){
		orgUser=mOrgUser;
		this.peopleMessageColumnName = peopleMessageColumnName;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return peopleMessageColumnName.size();
	}

	@Override
	public Object getItem(int position) {

		return peopleMessageColumnName.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	public class ViewHodler {
		public TextView tv_name;
		public TextView tv_name_value;
		public ImageView iv_right;
		public ImageView tv_message_head;
		public TextView default_tv;
		public RelativeLayout rl_head_view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		PeopleMessage message = peopleMessageColumnName.get(position);
		if (convertView == null) {
			hodler = new ViewHodler();  
			convertView = inflater.inflate(R.layout.ht_fragment_message_adapter, null);
			hodler.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			hodler.tv_name_value = (TextView) convertView
					.findViewById(R.id.tv_name_value);
			hodler.iv_right = (ImageView) convertView
					.findViewById(R.id.iv_right);
			hodler.tv_message_head= (ImageView) convertView
					.findViewById(R.id.tv_message_head);
			hodler.default_tv= (TextView) convertView
					.findViewById(R.id.default_tv);
			hodler.rl_head_view = (RelativeLayout)convertView.findViewById(R.id.rl_head_view);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}


		// The label comes from the field definition and gets " ：" appended after it.
		TD_User tduser = message.getmTD_User();
		boolean isEnable = tduser.isEnabledEdit();
		hodler.tv_name.setText(tduser.getDisLabel()+" ："); 
		hodler.tv_name_value.setVisibility(View.VISIBLE);

		// An empty value or the literal text "null" shows as gray placeholder text. The message
		// value is then rewritten to "", so the edit screen later receives an empty string rather
		// than "null".
		if(TextUtils.isEmpty(message.getValue())||message.getValue().equalsIgnoreCase("null")){
			hodler.tv_name_value.setText("未填写");
			message.setValue("");
			hodler.tv_name_value.setTextColor(context.getResources().getColor(R.color.grayaddress));
		}else {
			hodler.tv_name_value.setText(message.getValue());
			hodler.tv_name_value.setTextColor(context.getResources().getColor(R.color.black));

		}
		
		// Only editable fields show the right arrow and keep the row enabled.
		if (isEnable){
			hodler.iv_right.setVisibility(View.VISIBLE);
			convertView.setEnabled(true);
		} else {
			convertView.setEnabled(false);
			hodler.iv_right.setVisibility(View.INVISIBLE);
		}
		String userHeadName = "head_type";

		// Only the row whose name equals "head_type" shows the head image. BookInit loads the
		// photo into the image view and the fallback text view. A ParseException is only printed,
		// and the row still gets its listener.
		if (userHeadName.equals(message.getName())) {
			hodler.rl_head_view.setVisibility(View.VISIBLE);
			hodler.tv_message_head.setEnabled(true);
			hodler.tv_name_value.setVisibility(View.INVISIBLE);

			try {
				BookInit.getInstance().getPhotoBitMap(context, hodler.tv_message_head,hodler.default_tv);

			} catch (ParseException e) {
				e.printStackTrace();
			}

			convertView.setOnClickListener(new ItemOnClickListener(message,true));
		} else {
			// These head views are hidden explicitly because a recycled row may have been the head
			// row before.
			hodler.tv_message_head.setVisibility(View.GONE);
			hodler.default_tv.setVisibility(View.GONE);
			hodler.rl_head_view.setVisibility(View.GONE);
			convertView.setOnClickListener(new ItemOnClickListener(message,false));
		}
		return convertView;
	}


	/**
	 * Prefers the bitmap held by BookInit. Otherwise it tags the view with the avatar path and
	 * asks the loader for it. The loader may return a bitmap at once, or later through the
	 * callback.
	 */
	private void showUserAvatar(final ImageView iamgeView, final String avatar) {
		if (BookInit.getInstance().getBitmap() != null) {
			iamgeView.setImageBitmap(BookInit.getInstance().getBitmap());
		} else {
			if (avatar != null && !avatar.equals("")) {
				iamgeView.setTag(avatar);
				avatarLoader.setIsLocalhost(true);
				Bitmap bitmap = avatarLoader.loadImage(iamgeView, avatar,
						new LoadUserAvatar.ImageDownloadedCallBack() {
							public void onImageDownloaded(ImageView imageView,
														  Bitmap bitmap) {
								// The tag is compared by reference with this call's avatar string,
								// so only the request that last tagged this view paints it.
								if (imageView.getTag() == avatar) {

									if (BookInit.getInstance().getBitmap() != null) {
										imageView
												.setImageBitmap(BookInit.getInstance()
														.getBitmap());
									} else {
										imageView.setImageBitmap(bitmap);
									}
								}
							}
						});
				if (bitmap != null) {
					if (BookInit.getInstance().getBitmap() != null) {
						iamgeView.setImageBitmap(BookInit.getInstance().getBitmap());
					} else {
						iamgeView.setImageBitmap(bitmap);
					}
				}
			}
		}
	}
	
	/**
	 * Handles two kinds of click. It serves as the row's listener, and it is also passed as `this`
	 * to SelectPicPopupWindow, which makes it the listener for the popup's buttons. The else
	 * branch of onClick sets menuWindow before any popup button can be pressed. isPhoto decides
	 * between showing the popup and opening the edit screen.
	 */
	private class ItemOnClickListener implements View.OnClickListener {
		public PeopleMessage mPeopleMessage;
		private boolean isPhoto;
		public ItemOnClickListener(PeopleMessage mPeopleMessage, boolean isPhoto) {
			this.mPeopleMessage = mPeopleMessage;
			this.isPhoto= isPhoto;
		}

		/**
		 * Leaves mPeopleMessage null and isPhoto false.
		 */
		public ItemOnClickListener() {

		}

		public void onClick(View v) {
			if (v.getId() == R.id.tv_message_head) {

			} else if (v.getId() == R.id.bt_send) {
				// The org user goes into BookInit before the photo picker starts, so that screen
				// can read it.
				BookInit.getInstance().setOrgUser(orgUser);
				ActivityUnit.switchTo(context, SelectPhotoActivity.class, null);
				menuWindow.dismiss();
			} else if (v.getId() == R.id.bt_call) {
				BookInit.getInstance().setOrgUser(orgUser);
				// The capture target is a fixed file in the external storage root, shared through
				// FileProvider under the authority "<package>.fileProvider".
				String cameraPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/filename.jpg";

				File file = new File(cameraPath);
				Uri uri = FileProvider.getUriForFile(context,context.getPackageName()+".fileProvider", file);

				// Deletes any earlier capture so the camera writes a new file. Request code 102
				// marks this result in the activity's onActivityResult.
				if (file.exists()) {
					file.delete();
				}
				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				context.startActivityForResult(intent, 102);

				menuWindow.dismiss();
			} else if (v.getId() == R.id.bt_save) {
				menuWindow.dismiss();
			} else {
				// A plain row tap: the head row opens the popup at the bottom centre; other rows
				// go to the edit screen.
				if (isPhoto) {
					menuWindow = new SelectPicPopupWindow(context, this);
					menuWindow.setMessage();
					// 显示窗口
					menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置

				} else {

					// The edit screen gets the label as "title", plus "fieldName", the current
					// "value" ("" if it was empty) and the "orgUser".
					HashMap<String, Object> values = new HashMap<>();
					values.put("title", mPeopleMessage.getmTD_User().getDisLabel());
					values.put("fieldName", mPeopleMessage.getmTD_User().getFieldName());
					values.put("value", mPeopleMessage.getValue());
					values.put("orgUser", orgUser);
					ActivityUnit.switchTo(context, PeopleMessageEditActivity.class, values);
				}
			}
		}
	}
}
