/*
 * Shows one user's profile as a vertical list of label/value rows and lets the viewer act on the
 * values. initData builds the rows, so it needs the views and inflater that initView stores first.
 * It reads every declared field of an OrgUser copied from the user, keeps fields whose TD_User
 * configuration is active, and sorts them by display order. It then renders each as an avatar,
 * clickable phone numbers, an email link, or plain text, and masks protected values. onClick
 * dispatches taps by view id or tag. Phone taps store the chosen number in mobile_phone, and the
 * popup's call, save, copy and SMS buttons later read that field.
 */
package lorravan.com.componentlibrary.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Intents;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.addressbook.PhotoActivity;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.base.BaseApplication;
import lorravan.com.componentlibrary.SelectPicPopupWindow;
import lorravan.com.componentlibrary.content.ConcreteLogin;
import lorravan.com.componentlibrary.dao.TD_UserDAO;
import lorravan.com.componentlibrary.dao.T_UserRelationshipDAO;
import lorravan.com.componentlibrary.entity.OrgUser;
import lorravan.com.componentlibrary.entity.PeopleMessage;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.entity.TD_User;
import lorravan.com.componentlibrary.entity.T_UserRelationship;
import lorravan.com.componentlibrary.listener.AddressListener;
import lorravan.com.componentlibrary.unit.ActivityUnit;
import lorravan.com.componentlibrary.unit.ConfigStyleUtil;
import lorravan.com.componentlibrary.unit.DensityUtil;
import lorravan.com.componentlibrary.unit.LoadUserAvatar;
import lorravan.com.componentlibrary.unit.WaterMarkBg;
import lorravan.com.componentlibrary.widget.PhoneClickText;
import lorravan.com.componentlibrary.widget.UserMessageScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the rows it builds, for the phone popup's buttons and for
 * PhoneClickText spans. All of them share mobile_phone as the hand-off between a phone tap and the
 * follow-up action.
 */
public class UpdateUserDetailsMessageFragment extends BaseFragment implements
		View.OnClickListener {
	private LinearLayout layout_grid_view;
	private LayoutInflater inflater;
	private TextView default_tv;
	/**
	 * Holds one entry per displayed field. It is rebuilt on every initData call and sorted
	 * ascending by DisOrder before rows are inflated.
	 */
	private ArrayList<PeopleMessage> messages;
	/**
	 * initData assigns this from BookInit's current user, so a value passed to setmSYS_User before
	 * initData runs is replaced.
	 */
	private SYS_User mSYS_User;
	private UserMessageScrollView mUserMessageScrollView;
	private LinearLayout layout_message;
	// 底部布局
	private View footerView;
	/**
	 * Recreated on each permitted phone tap, with this fragment as its listener, so its buttons
	 * come back into onClick.
	 */
	private SelectPicPopupWindow menuWindow;
	private TextView tv_change_vip;
	private TextView tv_add_friends;
	private TextView tv_send;
	/**
	 * Filled in onAttach by casting the host activity, which must implement AddressListener.
	 */
	private AddressListener mAddressListener;

	/**
	 * The number taken from the last phone tag tapped, after the "name:" prefix. It stays null
	 * until such a tap, and the call, save, copy and SMS branches of onClick all read it.
	 */
	public String mobile_phone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater
				.inflate(
						R.layout.ht_fragment_user_details_people_update,
						container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Replaces the plain cast failure with one that names the host activity class.
		try {
			mAddressListener = (AddressListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().getClass().getName()
					+ " must implements interface MyListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initView() {
		tv_send = (TextView) getView().findViewById(R.id.tv_send);
		tv_add_friends = (TextView) getView().findViewById(R.id.tv_add_friends);
		// Login type 1 hides the add-contact button from the start; initData may later set its
		// visibility again.
		if (ConcreteLogin.getInstance().getType() == 1) {
			tv_add_friends.setVisibility(View.GONE);
		}
		layout_message = (LinearLayout) getView().findViewById(
				R.id.layout_message);
		default_tv = (TextView) getView().findViewById(R.id.default_tv);
		layout_grid_view = (LinearLayout) getView().findViewById(
				R.id.layout_grid_view);
		mUserMessageScrollView = (UserMessageScrollView) getView()
				.findViewById(R.id.set_scrollview);
		inflater = LayoutInflater.from(getActivity());
		LinearLayout layout1 = (LinearLayout) getView().findViewById(
				R.id.main);
		// The watermark is drawn only when the config string is exactly "1". It tiles the current
		// user's name, with the arguments -35 and 16 passed to WaterMarkBg unchanged.
		if (Constant.IS_WATER_BACKGROUND.equals("1")) {
			List<String> list = new ArrayList<String>();
			list.add(BookInit.getInstance().getCurrentUserName());
			mUserMessageScrollView.setBackgroundDrawable(new WaterMarkBg(
					getActivity(), list, -35, 16));
		}
	}

	@Override
	protected void initData() {
		BookInit.getInstance().getPeopleHeadEnum();
		mSYS_User = BookInit.getInstance().getCurrentUser();
		// Loads avatars using the SD card path from Constant; it is used only for the head_type
		// row.
		LoadUserAvatar mIconLoader = new LoadUserAvatar(getActivity(),
				Constant.SDCARD_PATH);
		// The declared fields of this copy decide which rows can appear, and each field's name is
		// used as the key for its TD_User configuration.
		OrgUser mOrgUser = ConfigStyleUtil.copyOrgUser(mSYS_User);
		try {
			Field[] declaredFields = mOrgUser.getClass().getDeclaredFields();
			messages = new ArrayList<PeopleMessage>();
			for (int i = 0; i < declaredFields.length; i++) {
				PeopleMessage mPeopleMessage;
				String name = declaredFields[i].getName();
				declaredFields[i].setAccessible(true);
				// A new DAO is built and queried once per field, looking up the display
				// configuration that matches the field name.
				TD_UserDAO mTD_UserDAO = new TD_UserDAO(getActivity());
				TD_User mTD_User = mTD_UserDAO.getTD_User(name, true);

				// A field is shown only when its configuration exists and isActive is neither 0
				// nor 1. For example, isActive 2 shows the field, while isActive 0, 1 or a missing
				// configuration skips it.
				if (mTD_User != null && mTD_User.getIsActive() != 0
						&& mTD_User.getIsActive() != 1) {
					String value;
					// String concatenation turns a null field into the text "null", which later
					// checks treat as empty. A reflection failure gives "" instead.
					try {
						Field field = mOrgUser.getClass().getDeclaredField(name);
						field.setAccessible(true);
						Object obj = field.get(mOrgUser);
						value = obj + "";
					} catch (Exception e) {
						e.printStackTrace();
						value = "";
					}
					mPeopleMessage = new PeopleMessage();
					mPeopleMessage.setName(name);
					// Maps the stored gender code: "1" becomes 男, "2" becomes 女, and anything
					// else, including "null", becomes 未知.
					if (name.equals("gender")) {
						if (value.equals("1")) {
							value = "男";
						} else if (value.equals("2")) {
							value = "女";
						} else {
							value = "未知";
						}
						mPeopleMessage.setValue(value);
					} else if (name.equals("birthday")) {
						// Keeps only the part before the first space. For example, "1990-05-01
						// 00:00:00" becomes "1990-05-01". An empty birthday leaves the message's
						// value unset.
						if (value != null && !value.equals("")) {
							value = value.split(" ")[0];
							mPeopleMessage.setValue(value);
						}
					} else {
						mPeopleMessage.setValue(value);

					}

					mPeopleMessage.setDisOrder(mTD_User.getDisOrder());
					mPeopleMessage.setmTD_User(mTD_User);
					messages.add(mPeopleMessage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Orders ascending by DisOrder. Collections.sort is stable, so fields with equal DisOrder
		// keep their reflection order.
		Comparator mComparator = new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				PeopleMessage ms = (PeopleMessage) lhs;
				PeopleMessage md = (PeopleMessage) rhs;
				if (ms.DisOrder < md.DisOrder) {
					return -1;
				} else if (ms.DisOrder == md.DisOrder) {
					return 0;
				} else if (ms.DisOrder > md.DisOrder) {
					return 1;
				}
				return 0;
			}
		};
		Collections.sort(messages, mComparator);
		for (PeopleMessage m : messages) {
			// Each message gets its own inflated row, appended to layout_grid_view in sorted
			// order.
			View view = inflater.inflate(R.layout.ht_activity_people_add_update,
					null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView default_tv = (TextView) view.findViewById(R.id.default_tv);
			TextView tv_name_value = (TextView) view
					.findViewById(R.id.tv_name_value);
			ImageView head_iv = (ImageView) view.findViewById(R.id.tv_message_head);
			RelativeLayout rl_head_view = (RelativeLayout) view.findViewById(R.id.rl_head_view);
			tv_name.setText(m.getmTD_User().getDisLabel() + " : ");
			String protect_mode = m.getmTD_User().getProtect_mode();
			final String phoneSrls;
			// The head_type field shows an avatar image or a coloured text badge instead of a text
			// value.
			if (m.getName().equals("head_type")) {
				tv_name_value.setVisibility(View.INVISIBLE);
				rl_head_view.setVisibility(View.VISIBLE);
				// A null photo URL is normalised to "" so the equals checks below cannot fail.
				// phoneSrls is a final copy the download callback can capture.
				String phoneJurl = mSYS_User.getPhotosurl();
				if (phoneJurl == null) {
					phoneJurl = "";
				}
				phoneSrls = phoneJurl;

				// 判断是否有null数据 加上此if判断
				if (phoneJurl != null && !phoneJurl.equals("")) {
					head_iv.setVisibility(View.VISIBLE);
					default_tv.setVisibility(View.GONE);
					head_iv.setOnClickListener(this);
					if (phoneJurl.equals("")) {
						head_iv.setEnabled(false);
					}
					// On the viewer's own profile, a bitmap already held by BookInit is reused
					// instead of downloading again.
					if (mSYS_User != null
							&& BookInit.getInstance().getBitmap() != null
							&& BookInit.getInstance().getCrrentUserId()
							.equals(mSYS_User.getUserId())) {
						head_iv.setImageBitmap(BookInit.getInstance()
								.getBitmap());
					} else {
						// loadImage returns a bitmap at once when it has one, which is drawn
						// below. Otherwise the callback fires later and only draws if the view's
						// tag is still the same String instance as phoneSrls. The callback prefers
						// BookInit's shared bitmap and then stores the downloaded bitmap there.
						Bitmap bitmap = mIconLoader.loadImage(head_iv,
								phoneSrls,
								new LoadUserAvatar.ImageDownloadedCallBack() {

									@Override
									public void onImageDownloaded(
											ImageView imageView, Bitmap bmp) {
										if (imageView.getTag() == phoneSrls) {
											// 设置位图就好了
											if (BookInit.getInstance()
													.getBitmap() != null) {
												imageView.setImageBitmap(BookInit
														.getInstance()
														.getBitmap());
											} else {
												imageView.setImageBitmap(bmp);
											}
											BookInit.getInstance().setBitmap(
													bmp);
										}
									}
								});
						if (bitmap != null) {
							head_iv.setImageBitmap(bitmap);
						}
					}
				} else {
					// With no photo URL, the configured header type picks the look. 0 loads an
					// image from the field's value, 1 shows the image view, and 2 to 4 show the
					// text badge. A non-numeric setting throws NumberFormatException here.
					switch (Short.parseShort(Constant.ADDRESS_HEADER_TYPE)) {
						case 0:
							head_iv.setVisibility(View.VISIBLE);
							head_iv.setTag(m.getValue());
							if (mSYS_User != null
									&& BookInit.getInstance().getBitmap() != null
									&& BookInit.getInstance().getCrrentUserId()
									.equals(mSYS_User.getUserId())) {
								head_iv.setImageBitmap(BookInit.getInstance()
										.getBitmap());
							} else {
								Bitmap bitmap = mIconLoader.loadImage(
										head_iv, m.getValue(),
										new LoadUserAvatar.ImageDownloadedCallBack() {
											@Override
											public void onImageDownloaded(
													ImageView imageView,
													Bitmap bmp) {
												// 设置位图就好了
												imageView.setImageBitmap(bmp);

											}
										});
								if (bitmap != null) {
									head_iv.setImageBitmap(bitmap);
								}
							}
							// The tag is overwritten with the field name so a tap reaches
							// onClick's "head_type" branch.
							head_iv.setTag(m.getName());
							head_iv.setOnClickListener(this);
							default_tv.setVisibility(View.GONE);
							if (phoneJurl.equals("")) {
								head_iv.setEnabled(false);
							}
							break;
						case 1:
							head_iv.setVisibility(View.VISIBLE);
							default_tv.setVisibility(View.GONE);
							break;
						case 2:
							default_tv.setVisibility(View.VISIBLE);
							break;
						case 3:// 文字形式
							default_tv.setVisibility(View.VISIBLE);
							break;
						case 4:
							default_tv.setVisibility(View.VISIBLE);
							break;
					}

					((GradientDrawable) default_tv.getBackground()).setColor(mSYS_User
							.getColor());
					default_tv.setText(mSYS_User.nameJan);
					if (BookInit.getInstance().getCrrentUserId()
							.equals(mSYS_User.getUserId())) {
						default_tv.setText("");
						default_tv.setBackgroundResource(R.drawable.img_headportrait_self);
					}
				}
			} else {
				// Non-avatar rows hide the avatar views and show only the value text.
				rl_head_view.setVisibility(View.GONE);
				default_tv.setVisibility(View.GONE);
				head_iv.setVisibility(View.GONE);
				tv_name_value.setVisibility(View.VISIBLE);

				tv_name_value.setTag(m.getName());
				// Phone values may hold several numbers. The separators are tried in order: comma
				// first, then ";" or "|", then space, and each part becomes its own clickable
				// span. For example, "111,222" yields two spans, each prefixed by two spaces.
				if (m.getName().equals("office_phone")
						|| m.getName().equals("mobile_phone")
						|| m.getName().equals("home_phone")) {
					if (!m.getValue().equals("")) {
						//获取号码前面的type
						tv_name_value.setText("");
						String values = m.getValue();
						if (values.contains(",")) {
							String[] phone = values.split(",");
							for (String string : phone) {
								// The span covers the first string.length() characters of the
								// two-space prefix plus the cellPhone-formatted text, not exactly
								// the formatted number.
								SpannableString ss = new SpannableString("  " + DensityUtil.cellPhone(string,m.getName()));
								ss.setSpan(new PhoneClickText(getActivity(), DensityUtil.getTagType(string,m.getName()), m.getName(),UpdateUserDetailsMessageFragment.this), 0, string.length(),
										Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
								tv_name_value.append(ss);
								// LinkMovementMethod is what lets the TextView pass touches on to
								// the PhoneClickText spans.
								tv_name_value.setMovementMethod(LinkMovementMethod.getInstance());
							}
						} else if (values.contains(";") || values.contains("|")) {
							String[] phone = values.split("[;|]");
							for (String string : phone) {
								SpannableString ss = new SpannableString("  " + DensityUtil.cellPhone(string,m.getName()));
								ss.setSpan(new PhoneClickText(getActivity(), DensityUtil.getTagType(string,m.getName()), m.getName(),UpdateUserDetailsMessageFragment.this), 0, string.length(),
										Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
								tv_name_value.append(ss);
								tv_name_value.setMovementMethod(LinkMovementMethod.getInstance());
							}
						} else if(values.contains(" ")){
							String[] phone = values.split(" ");
							for (String string : phone) {
								SpannableString ss = new SpannableString("  " + DensityUtil.cellPhone(string,m.getName()));
								ss.setSpan(new PhoneClickText(getActivity(), DensityUtil.getTagType(string,m.getName()), m.getName(),UpdateUserDetailsMessageFragment.this), 0, string.length(),
										Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
								tv_name_value.append(ss);
								tv_name_value.setMovementMethod(LinkMovementMethod.getInstance());
							}
						} else {
							// A single number is made clickable as a whole view. onClick splits
							// the tag "fieldName:x" on ":" and uses the second part as the number,
							// so the tag must keep this two-part shape.
							tv_name_value.setText(DensityUtil.cellPhone(values,m.getName()));
							tv_name_value.setTag(m.getName()+":"+DensityUtil.getTagType(values,m.getName()));
							if (!m.getValue().equals("")) {
								tv_name_value.setOnClickListener(this);
							}
						}

					} else {
						// An empty phone field shows 未填写, the placeholder used for empty values.
						tv_name_value.setText("未填写");
						tv_name_value.setTextColor((getActivity()
								.getResources().getColor(R.color.grayaddress)));
					}
				} else {

					// Other fields show their value, or 未填写 when it is "" or the literal "null"
					// produced by a null field.
					tv_name_value.setText((!m.getValue().equals("") && !m
							.getValue().equals("null")) ? m.getValue()
							: "未填写");

					tv_name_value.setTextColor((getActivity().getResources()
							.getColor(R.color.grayaddress)));
				}
			}
			// This colour pass runs after the branches above and overrides their colours. Phone
			// and email values are blue when non-blank and gray otherwise. Other fields are gray
			// when empty, 未填写 or "null", and black otherwise.
			if (m.getName().equals("home_phone")
					|| m.getName().equals("office_phone")
					|| m.getName().equals("mobile_phone")
					|| m.getName().equals("email")) {
				if (m.getValue().trim().equals("")) {
					tv_name_value.setTextColor((getActivity().getResources()
							.getColor(R.color.grayaddress)));
				} else {
					tv_name_value.setTextColor((getActivity().getResources()
							.getColor(R.color.blueaddress)));
				}
				// Email rows become clickable only when non-empty. Their tag is the bare field
				// name, which onClick matches exactly.
				if (m.getName().equals("email") && !(m.getValue().equals(""))) {
					tv_name_value.setOnClickListener(this);
					tv_name_value.setTextColor((getActivity().getResources()
							.getColor(R.color.blueaddress)));
				} else if (m.getName().equals("email")
						&& m.getValue().equals("")) {
					tv_name_value.setTextColor((getActivity().getResources()
							.getColor(R.color.grayaddress)));
				}

			} else if ((m.getValue().equals("") || m.getValue().equals("未填写") || m
					.getValue().equals("null"))) {
				tv_name_value.setTextColor((getActivity().getResources()
						.getColor(R.color.grayaddress)));

			} else {
				tv_name_value.setTextColor((getActivity().getResources()
						.getColor(R.color.black)));
			}
			m.getmTD_User().getSecretFlag();
			// Any protect_mode other than "0" replaces the displayed text with asterisks. Tags and
			// click listeners set above stay on the view.
			if (!(protect_mode.equals("0"))) {
				tv_name_value.setText("*******");
			}
			layout_grid_view.addView(view);

		}
		// The footer goes after all rows and starts hidden. footerScroll shows its progress view
		// and hides the footer again 2000 ms later.
		footerView = inflater.inflate(R.layout.ht_list_pull_footerview, null);
		layout_grid_view.addView(footerView);
		footerView.setVisibility(View.GONE);
		mUserMessageScrollView
				.setOverScrollListener(new UserMessageScrollView.OverScrollListener() {
					@Override
					public void headerScroll() {

					}

					@Override
					public void footerScroll() {
						footerView.findViewById(R.id.progress_)
								.setVisibility(View.VISIBLE);
						// 加载完成后把刷新和加载层隐藏
						new Handler().postDelayed(new Runnable() {
							public void run() {
								footerView
										.setVisibility(View.GONE);
							}
						}, 2000);

					}
				});

		tv_add_friends.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		// Viewing one's own profile hides the message/action layout.
		if (BookInit.getInstance().getCrrentUserId()
				.equals(mSYS_User.getUserId())) {
			layout_message.setVisibility(View.GONE);
		}
		// The probe relationship carries only the contact's user id. Whether contains finds it
		// depends on T_UserRelationship.equals.
		List<T_UserRelationship> mListT_UserRelationship = BaseApplication
				.getApplication(getActivity()).getContactList();
		T_UserRelationship mT_UserRelationship = new T_UserRelationship();
		mT_UserRelationship.setCUserId(mSYS_User.getUserId());

		// The send-message button is shown only when the user has a non-null emiType.
		if (mSYS_User.getEmiType() != null) {
			tv_send.setVisibility(View.VISIBLE);
		}
		// The add-contact button shows only if the user is not already in the cached contact list
		// and contacts are enabled by config.
		if (mListT_UserRelationship.contains(mT_UserRelationship)) {
			// 已经添加过,包含在联系人表中
			tv_add_friends.setVisibility(View.GONE);
		} else if (Constant.IS_CONTACT) {
			tv_add_friends.setVisibility(View.VISIBLE);
		} else {
			tv_add_friends.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View view) {
		// Branches are tested top to bottom. Tag checks use contains, so a tag like
		// "mobile_phone:x" is caught by the first phone branch before any later ones.
		if (view.getId() == R.id.tv_message_head) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("photoUrl", mSYS_User.getPhotosurl());
			// isCurrent tells PhotoActivity whether this is the viewer's own profile with a bitmap
			// already held by BookInit.
			if (mSYS_User != null
					&& BookInit.getInstance().getBitmap() != null
					&& BookInit.getInstance().getCrrentUserId()
					.equals(mSYS_User.getUserId())) {
				map.put("isCurrent", true);
				ActivityUnit.switchTo(getActivity(), PhotoActivity.class,
						map);
			} else {
				map.put("isCurrent", false);
				ActivityUnit.switchTo(getActivity(), PhotoActivity.class,
						map);
			}

		} else if (view.getTag() != null
				&& view.getTag().toString().contains("mobile_phone")) {
			// The tag must be "name:number". Index 1 becomes mobile_phone, and a tag without ":"
			// would throw ArrayIndexOutOfBoundsException.
			String[] mobiles = view.getTag().toString().split(":");
			mobile_phone = mobiles[1];
			// Dialing is refused when the number contains "*" or the mobile secrecy setting is
			// "2". Otherwise the popup opens.
			if(mobile_phone.contains("*")||Constant.com_addressbook_mobileconfig_mobile_phone_secrecy.equals("2")){
				Toast.makeText(getActivity(), "对不起，该号码不支持拨打，请您查询后重试", Toast.LENGTH_SHORT).show();
			}else{
				// The popup is anchored to the activity's R.id.main view at the bottom centre. Its
				// buttons report back to this onClick.
				menuWindow = new SelectPicPopupWindow(getActivity(), this);
				// 显示窗口
				menuWindow.showAtLocation(
						(View) getActivity().findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		}else if (view.getTag() != null
				&& !TextUtils.isEmpty(view.getTag().toString())
				&& view.getTag().toString()
						.equals("new_people")) {
			// Each setType replaces the previous one, so the intent carries only the raw_contact
			// directory type.
			Intent newIntent = new Intent(Intent.ACTION_INSERT);
			newIntent.setType("vnd.android.cursor.dir/person");
			newIntent.setType("vnd.android.cursor.dir/contact");
			newIntent.setType("vnd.android.cursor.dir/raw_contact");
			newIntent.putExtra(Intents.Insert.NAME, mSYS_User.getFullName());
			newIntent.putExtra(Intents.Insert.PHONE_TYPE,
					Phone.TYPE_MOBILE);
			newIntent.putExtra(Intents.Insert.PHONE, mobile_phone);
			startActivity(newIntent);
		} else if (view.getTag() != null
				&& !TextUtils.isEmpty(view.getTag().toString())
				&& view.getTag().toString().equals("modify_people")) {

			// Opens the contacts app to insert or edit, filling name and work number. The
			// resolveActivity check avoids ActivityNotFoundException when no contacts app exists.
			Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
			intent.setType("vnd.android.cursor.item/contact");
			intent.putExtra(Intents.Insert.PHONE, mobile_phone); // 将电话号码添加到intent
			intent.putExtra(Intents.Insert.PHONE_TYPE, Phone.TYPE_WORK);
			intent.putExtra(Intents.Insert.NAME, mSYS_User.getFullName());
			if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
				//判断是否有联系人应用
				startActivity(intent); // 跳转
			}
		} else if (view.getId() == R.id.bt_call) {
			// ACTION_DIAL only pre-fills the dialer, so no call permission is needed.
			Uri data = Uri.parse("tel:" + mobile_phone);
			Intent intent = new Intent(Intent.ACTION_DIAL, data);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(intent);

		} else if (view.getId() == R.id.bt_save) {

			Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
			intent.setType("vnd.android.cursor.item/contact");
			intent.putExtra(Intents.Insert.PHONE, mobile_phone);
			intent.putExtra(Intents.Insert.PHONE_TYPE, Phone.TYPE_WORK);
			intent.putExtra(Intents.Insert.NAME,
					mSYS_User.getFullName());
			if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
				//判断是否有联系人应用
				startActivity(intent);
			}

		} else if (view.getId() == R.id.bt_copy) {
			// Copies the last tapped number, so it depends on a phone tap having set mobile_phone.
			ClipboardManager cmb = (ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setPrimaryClip(ClipData.newPlainText("Label", mobile_phone));
			Toast.makeText(getActivity(), "复制完成！", Toast.LENGTH_SHORT)
					.show();

		} else if (view.getId() == R.id.bt_send) {
			// 跳转到发送短信界面
			Uri uri = Uri.parse("smsto:" + mobile_phone);
			// A missing SMS app is ignored silently through the catch below.
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No application can send SMS.
			}

		} else if (view.getId() == R.id.tv_add_friends) {
			// Adding a contact is handed to the host's callback together with the app id. This
			// branch does not update the cached contact list itself.
			T_UserRelationship mT_UserRelationship = new T_UserRelationship();
			mT_UserRelationship.setCUserId(mSYS_User.getUserId());
			mT_UserRelationship.setUserId(BookInit.getInstance()
					.getCrrentUserId());
			mT_UserRelationship.setmSYS_User(mSYS_User);
			BookInit.getInstance().getmCallbackMX().callAddCUser(mT_UserRelationship,BookInit.getInstance().getTxlAppId());

		} else if (view.getId() == R.id.tv_send) {
			// Sending a message is delegated to the host's callback with the user's id, full name
			// and photo URL.
			BookInit
					.getInstance()
					.getmCallbackMX()
					.callbackSendMessage(mSYS_User.getUserId(),
							mSYS_User.getFullName(), mSYS_User.getPhotosurl());

		}else if(view.getTag() != null
				&& view.getTag().toString()
				.contains("office_phone")){
			// Same flow as the mobile branch, gated by the office-phone secrecy setting.
			String[] mobiles = view.getTag().toString().split(":");
			mobile_phone = mobiles[1];
			if(mobile_phone.contains("*")||Constant.com_addressbook_mobileconfig_office_phone_secrecy.equals("2")){
				Toast.makeText(getActivity(), "对不起，该号码不支持拨打，请您查询后重试", Toast.LENGTH_SHORT).show();
			}else{
				menuWindow = new SelectPicPopupWindow(getActivity(), this);
				// 显示窗口
				menuWindow.showAtLocation(
						(View) getActivity().findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		}else if(view.getTag() != null
				&& view.getTag().toString()
				.contains("home_phone")){
			// Same flow as the mobile branch, gated by the home-phone secrecy setting.
			String[] mobiles = view.getTag().toString().split(":");
			mobile_phone = mobiles[1];
			if(mobile_phone.contains("*")||Constant.com_addressbook_mobileconfig_home_phone_secrecy.equals("2")){
				Toast.makeText(getActivity(), "对不起，该号码不支持拨打，请您查询后重试", Toast.LENGTH_SHORT).show();
			}else{
				menuWindow = new SelectPicPopupWindow(getActivity(), this);
				// 显示窗口
				menuWindow.showAtLocation(
						(View) getActivity().findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		} else if (view.getTag() != null
				&& view.getTag().equals("email")) {
			// An address containing "*" is refused. Otherwise a chooser lets the viewer pick an
			// email app, with recipient and subject prefilled and an empty body.
			if(mSYS_User.getEmail().contains("*")){
				Toast.makeText(getActivity(),"对不起，该加密文件无法发送，请您查询后重试", Toast.LENGTH_SHORT).show();
			}else{
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("plain/text");
				String[] emailReciver = new String[]{mSYS_User.getEmail()};
				String emailTitle = "发送给" + mSYS_User.getFullName() + "的邮件";
				String emailContent = "";
				email.putExtra(Intent.EXTRA_EMAIL, emailReciver);
				email.putExtra(Intent.EXTRA_SUBJECT, emailTitle );
				email.putExtra(Intent.EXTRA_TEXT, emailContent);
				startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
			}
		}else if (view.getTag() != null
				&& view.getTag().equals("head_type")) {
			// The avatar viewer opens only when a photo URL exists.
			if (mSYS_User.getPhotosurl() != null
					&& !mSYS_User.getPhotosurl().equals("")) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("photoUrl", mSYS_User.getPhotosurl());
				ActivityUnit.switchTo(getActivity(), PhotoActivity.class, map);
			}
		}
	}
	@Override
	public boolean onBackPressed() {
		// Returning false reports the back press as not handled by this fragment.
		return false;
	}
	public SYS_User getmSYS_User() {
		return mSYS_User;
	}

	public void setmSYS_User(SYS_User mSYS_User) {
		this.mSYS_User = mSYS_User;
	}

	//加入联系人
	public void addUser(){
		// Writes the relationship row (viewer id, contact id, group corp id) and closes the
		// activity. It then appends to the in-memory contact list, so a later initData's contains
		// check can find this user and hide the add button.
		T_UserRelationship mT_UserRelationship = new T_UserRelationship();
		mT_UserRelationship.setCUserId(mSYS_User.getUserId());
		mT_UserRelationship.setUserId(BookInit.getInstance()
				.getCrrentUserId());
		mT_UserRelationship.setmSYS_User(mSYS_User);
		String userId = BookInit.getInstance().getCrrentUserId();
		T_UserRelationshipDAO mT_UserRelationshipDAO = new T_UserRelationshipDAO(
				getActivity());
		String[] ss = new String[] { userId, mSYS_User.getUserId(),mSYS_User.getGroup_corp_id()};
		ArrayList<String[]> svalues = new ArrayList<>();
		svalues.add(ss);
		mT_UserRelationshipDAO.insert(new String[] { "user_id", "contact_id","group_corp_id" },
				svalues);
		Toast.makeText(getActivity(), "加入联系人成功！", Toast.LENGTH_SHORT).show();
		getActivity().finish();
		BaseApplication.getApplication(getActivity()).getContactList()
				.add(mT_UserRelationship);
	}
}
