/*
 * Fills a ListView with one department's sub-departments and its users, using two row layouts. The
 * constructors take both lists from the given SYS_Department, drop users whose id is an empty
 * string, and sort the sub-departments by DisOrder. The string setting
 * com_addressbook_mobileconfig_user_top then puts departments first ("0") or users first ("1"),
 * and getItemViewType, getItem and getView split positions by that same rule. Department rows
 * record the step in BookInit's two department lists and call back the ChildFragmentListener. User
 * rows store the tapped user in BookInit before opening UserDetailsActivity, and their phone and
 * message icons go through UserListListener to the dialer, a number-choice popup or BookInit's
 * message callback.
 */
package lorravan.com.componentlibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lorravan.com.componentlibrary.R;
import lorravan.com.componentlibrary.addressbook.UserDetailsActivity;
import lorravan.com.componentlibrary.api.BookInit;
import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.api.OAConText;
import lorravan.com.componentlibrary.client.widget.CallPhonePopupWindow;
import lorravan.com.componentlibrary.entity.OrgUser;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.listener.ChildFragmentListener;
import lorravan.com.componentlibrary.myEnum.PeopleHeadEnum;
import lorravan.com.componentlibrary.unit.ConfigStyleUtil;
import lorravan.com.componentlibrary.unit.LoadUserAvatar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Positions form two consecutive blocks, departments then users or users then departments, so
 * every method that maps a position must subtract the size of whichever block comes first.
 */
public class UserDetailChildAdapter extends BaseAdapter {
    /**
     * Both tags also serve as ListView view-type indexes, so they must stay between 0 and
     * getViewTypeCount() minus one.
     */
    private static final int TYPE_USER_TAG = 0;
    private static final int TYPE_DEPARTMENT_TAG = 1;
    private Context context;
    private ArrayList<SYS_User> arraySYS_User;
    private ArrayList<SYS_Department> arrDepartment;
    private LayoutInflater inflater;
    private LoadUserAvatar avatarLoader;
    private SYS_Department mSYS_Department;
    private ChildFragmentListener mChildFragmentListener;
    /**
     * Only "0" and "1" are matched by the position methods; both constructors replace a null or
     * empty value with "0".
     */
    private String com_addressbook_mobileconfig_user_top;//0部门在上，1员工在上；
    private boolean search;
    private PeopleHeadEnum mPeopleHeadEnum;//人员显示头像首字母枚举
    /**
     * A null department leaves both lists empty, so getCount() returns 0 and no rows are drawn.
     */
    public UserDetailChildAdapter(SYS_Department mSYS_Department, ChildFragmentListener mChildFragmentListener, boolean search, Context context,String com_addressbook_mobileconfig_user_top) {
        this.search = search;
        this.arraySYS_User = new ArrayList<>();
        this.arrDepartment = new ArrayList<>();

        this.mSYS_Department = mSYS_Department;
        this.context = context;
        this.mChildFragmentListener = mChildFragmentListener;
        this.com_addressbook_mobileconfig_user_top=com_addressbook_mobileconfig_user_top;
        if(TextUtils.isEmpty(com_addressbook_mobileconfig_user_top)){
            this.com_addressbook_mobileconfig_user_top="0";
        }
        inflater = LayoutInflater.from(context);

        if (mSYS_Department != null && mSYS_Department.getSYS_User() != null) {
            // This keeps the returned list itself, so the removals below and any later changes act
            // on that list, not on a copy.
            arraySYS_User = mSYS_Department.getSYS_User();
            //去除userId为空的user对象
            for (int i=0;i<arraySYS_User.size();i++){
                if(arraySYS_User.get(i).getUserId().equals("")){
                    arraySYS_User.remove(i);
                    // Stepping i back re-examines the slot the next user slid into; with ids
                    // ["a","","","b"], removing index 1 moves the second blank to index 1, and
                    // without i-- the loop would move on to "b" and keep that blank.
                    i--;
                }
            }
        }
        if (mSYS_Department != null && mSYS_Department.getSYS_DepartmentList() != null) {
            // The cast needs the returned list to be an ArrayList, and keeping the same list means
            // the sort below reorders the department's own sub-department list.
            arrDepartment = (ArrayList<SYS_Department>) mSYS_Department.getSYS_DepartmentList();
        }
        //排序
        Collections.sort(arrDepartment, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                SYS_Department d0 = (SYS_Department) arg0;
                SYS_Department d1 = (SYS_Department) arg1;
                // 比较DisOrder的值
                if (d0.DisOrder < d1.DisOrder) {
                    return -1;
                } else if (d0.DisOrder == d1.DisOrder) {
                    return 0;
                } else if (d0.DisOrder > d1.DisOrder) {
                    return 1;
                }
                return 0;
            }
        });
        avatarLoader = new LoadUserAvatar(context, Constant.SDCARD_PATH);
        // Read once here, so a later change to BookInit's enum reaches this adapter only when a
        // new adapter is built.
        mPeopleHeadEnum= BookInit.getInstance().getPeopleHeadEnum();
    }

    /**
     * Behaves like the constructor above, except that the ordering setting comes from BookInit
     * instead of an argument.
     */
    public UserDetailChildAdapter(SYS_Department mSYS_Department, ChildFragmentListener mChildFragmentListener, boolean search, Context context) {
        this.search = search;
        this.arraySYS_User = new ArrayList<>();
        this.arrDepartment = new ArrayList<>();

        this.mSYS_Department = mSYS_Department;
        this.context = context;
        this.mChildFragmentListener = mChildFragmentListener;
        // There is no parameter of this name in this constructor, so the blank check below also
        // acts on the field.
        this.com_addressbook_mobileconfig_user_top=BookInit.getInstance().getCom_addressbook_mobileconfig_user_top();
        if(TextUtils.isEmpty(com_addressbook_mobileconfig_user_top)){
            com_addressbook_mobileconfig_user_top="0";
        }
        inflater = LayoutInflater.from(context);

        if (mSYS_Department != null && mSYS_Department.getSYS_User() != null) {
            arraySYS_User = mSYS_Department.getSYS_User();
            //去除userId为空的user对象
            for (int i=0;i<arraySYS_User.size();i++){
                if(arraySYS_User.get(i).getUserId().equals("")){
                    arraySYS_User.remove(i);
                    i--;
                }
            }
        }
        if (mSYS_Department != null && mSYS_Department.getSYS_DepartmentList() != null) {
            arrDepartment = (ArrayList<SYS_Department>) mSYS_Department.getSYS_DepartmentList();
        }
        //排序
        Collections.sort(arrDepartment, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                SYS_Department d0 = (SYS_Department) arg0;
                SYS_Department d1 = (SYS_Department) arg1;
                // 比较DisOrder的值
                if (d0.DisOrder < d1.DisOrder) {
                    return -1;
                } else if (d0.DisOrder == d1.DisOrder) {
                    return 0;
                } else if (d0.DisOrder > d1.DisOrder) {
                    return 1;
                }
                return 0;
            }
        });
        avatarLoader = new LoadUserAvatar(context, Constant.SDCARD_PATH);
        mPeopleHeadEnum= BookInit.getInstance().getPeopleHeadEnum();
    }

    Map<String,View>mMap=new HashMap<>();
    @Override
    public int getItemViewType(int position) {
        // With "0", 3 departments and 5 users, positions 0 to 2 are department rows and 3 to 7
        // user rows; with "1", positions 0 to 4 are users and 5 to 7 departments.
        if(TextUtils.equals("0",com_addressbook_mobileconfig_user_top)){
            if(position<arrDepartment.size()){
                return TYPE_DEPARTMENT_TAG;
            }else{
                return TYPE_USER_TAG;
            }
        }else if(TextUtils.equals("1",com_addressbook_mobileconfig_user_top)){
            if(position<arraySYS_User.size()){
                return TYPE_USER_TAG;
            }else{
                return TYPE_DEPARTMENT_TAG;
            }
        }

      // For any other setting value every position reports TYPE_USER_TAG, since that tag is 0.
      return 0;
    }

    @Override
    public int getCount() {
        // Empty lists give 0; the two blocks never overlap, so the total is the plain sum.
        return arraySYS_User.size() + arrDepartment.size();
    }

    @Override
    public Object getItem(int position) {
        // With "0" and 3 departments, position 4 gives users index 4 - 3 = 1; the caller gets a
        // SYS_Department or a SYS_User depending on the block.
        if(TextUtils.equals("0",com_addressbook_mobileconfig_user_top)){
            if (position < arrDepartment.size()) {
                return arrDepartment.get(position);
            } else {
                return arraySYS_User.get(position - arrDepartment.size());
            }
        }else if(TextUtils.equals("1",com_addressbook_mobileconfig_user_top)){
            if (position < arraySYS_User.size()) {
                return arraySYS_User.get(position);
            } else {
                return arrDepartment.get(position - arraySYS_User.size());
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the lists change.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two tags above, so ListView keeps a separate recycle pool for department
        // rows and user rows.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view=convertView;
        // Because the two types recycle separately, a non-null convertView here was inflated for
        // this same type and holds the matching holder tag.
        final int type = getItemViewType(position);
        if(type==TYPE_DEPARTMENT_TAG){
            ViewHolderChild viewHolderChild=null;

            if (convertView == null) {
                viewHolderChild = new ViewHolderChild();
                view= inflater.inflate(R.layout.ht_fragment_child_contactlist_adapter, null);
                viewHolderChild.ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
                viewHolderChild.tv_department_name = (TextView) view.findViewById(R.id.tv_department_name);
                viewHolderChild.fragment_child = (RelativeLayout) view.findViewById(R.id.fragment_child);
                // Each holder is stored under its own tag key, tag_department here and tag_people
                // for user rows.
                view.setTag(R.id.tag_department, viewHolderChild);
            }else{
                viewHolderChild = (ViewHolderChild) convertView.getTag(R.id.tag_department);
            }

            final SYS_Department currentSYS_Department;
            // Uses the same offsets as getItem: with "1" and 5 users, position 6 is department
            // index 1.
            if(TextUtils.equals("0",com_addressbook_mobileconfig_user_top)){
                currentSYS_Department = arrDepartment.get(position);
            }else if(TextUtils.equals("1",com_addressbook_mobileconfig_user_top)){
                currentSYS_Department = arrDepartment.get(position-arraySYS_User.size());
            }else{
                currentSYS_Department=null;
            }

            viewHolderChild.tv_department_name.setText(currentSYS_Department.getShortName());
            // A new listener is set on every bind so a recycled row opens its current department,
            // with the shown department passed as the parent.
            viewHolderChild.fragment_child.setOnClickListener(new DepartmentOnClickListener(mSYS_Department,currentSYS_Department));
        }else if(type==TYPE_USER_TAG){
            //用户类型
            final SYS_User currentSYS_User;
            // With "0" and 3 departments, position 3 is user index 0.
            if(TextUtils.equals("0",com_addressbook_mobileconfig_user_top)){
                currentSYS_User=arraySYS_User.get(position-arrDepartment.size());
            }else if(TextUtils.equals("1",com_addressbook_mobileconfig_user_top)){
                currentSYS_User=arraySYS_User.get(position);
            }else{
                currentSYS_User=null;
            }
            ViewHolderChildPeople viewHolderChildPeople;
            if (convertView == null) {
                viewHolderChildPeople = new ViewHolderChildPeople();
                view= inflater.inflate(R.layout.ht_item_contact_list, null);

                viewHolderChildPeople.ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
                viewHolderChildPeople.tvName = (TextView) view.findViewById(R.id.tv_name);
                viewHolderChildPeople.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
                viewHolderChildPeople.iv_SMS = (ImageView) view.findViewById(R.id.iv_SMS);
                viewHolderChildPeople.iv_phone = (ImageView) view.findViewById(R.id.iv_phone);

                viewHolderChildPeople.default_tv = (TextView) view.findViewById(R.id.default_tv);
                viewHolderChildPeople.user_relative = (RelativeLayout) view.findViewById(R.id.user_relative);
                view.setTag(R.id.tag_people,viewHolderChildPeople);
            }else{
                viewHolderChildPeople= (ViewHolderChildPeople) convertView.getTag(R.id.tag_people);
            }
            //电话
            if (TextUtils.isEmpty(currentSYS_User.getMobile()) && TextUtils.isEmpty(currentSYS_User.getTelephone()) && TextUtils.isEmpty(currentSYS_User.getHome_phone())) {
                viewHolderChildPeople.iv_phone.setImageResource(R.drawable.btn_phone_disabled);
                viewHolderChildPeople.iv_phone.setEnabled(false);
            } else {
                // Despite the names, each flag is true when that number cannot be dialed; mobile
                // "12**", telephone "" and home "" give three true flags and a disabled button.
                boolean haveMobile = currentSYS_User.getMobile().equals("") || currentSYS_User.getMobile().contains("*") ? true : false;
                boolean haveTelephone = currentSYS_User.getTelephone().equals("") || currentSYS_User.getTelephone().contains("*") ? true : false;
                boolean haveHome_phone = currentSYS_User.getHome_phone().equals("") || currentSYS_User.getHome_phone().contains("*") ? true : false;
                if (haveMobile && haveTelephone && haveHome_phone){
                    viewHolderChildPeople.iv_phone.setImageResource(R.drawable.btn_phone_disabled);
                    viewHolderChildPeople.iv_phone.setEnabled(false);
                } else {
                    viewHolderChildPeople.iv_phone.setImageResource(R.drawable.btn_phone_selected);
                    viewHolderChildPeople.iv_phone.setEnabled(true);
                }
            }
            //邮箱
            if (currentSYS_User.getEmiType() != null) {
                if(currentSYS_User.getEmiType() == 1){
                    viewHolderChildPeople.iv_SMS.setVisibility(View.VISIBLE);
                    viewHolderChildPeople.iv_SMS.setEnabled(true);
                    viewHolderChildPeople.iv_SMS.setFocusable(true);
                    viewHolderChildPeople.iv_SMS.setImageResource(R.drawable.btn_email_selected);
                }else{
                    viewHolderChildPeople.iv_SMS.setVisibility(View.INVISIBLE);
                    viewHolderChildPeople.iv_SMS.setImageResource(R.drawable.btn_email_disabled);
                    viewHolderChildPeople.iv_SMS.setEnabled(false);
                    viewHolderChildPeople.iv_SMS.setFocusable(false);
                }

            }

            // Action 1 switches to the enabled phone image and actions outside 0 to 4 to the
            // disabled one; only the image changes, not the enabled state set above.
            if(currentSYS_User.getmTD_User()!=null) {
                switch (currentSYS_User.getmTD_User().getAction()) {
                    case 0:
                        break;
                    case 1:
                        viewHolderChildPeople.iv_phone.setImageResource(R.drawable.btn_phone_selected);
                        break;
                    case 2:

                        break;
                    case 3:
                        break;
                    case 4:

                        break;
                    default:
                        viewHolderChildPeople.iv_phone.setImageResource(R.drawable.btn_phone_disabled);
                        break;
                }
            }

            SYS_User SYS_User1=currentSYS_User;
            //按位置取预定义颜色
            new Random();
			// Picks a palette color by position; with 8 colors, position 10 gets index 2.
			int colorIndex = position%Constant.colorList.length;
            // Tapping anywhere on the row, outside the icons with their own listeners, opens the
            // detail screen for this user.
            view.setOnClickListener(new DepartmentPeopleOnClickListener(currentSYS_User));
            String name1=SYS_User1.getFullName();
            //如果org_name存在，名字+"-("+org_name+")"
            if(!TextUtils.isEmpty(SYS_User1.getOrg_name())){
                if(SYS_User1.isSoso()){
                    name1+="-("+SYS_User1.getOrg_name()+")";
                }

            }
            viewHolderChildPeople.tvName.setText(name1);
            //电话、消息事件
            viewHolderChildPeople.iv_phone.setOnClickListener(new UserListListener(SYS_User1));
            viewHolderChildPeople.iv_SMS.setOnClickListener(new UserListListener(SYS_User1));
            String url=SYS_User1.getPhotosurl();

            // Parsed on every user row; a value that is not a whole number in short range makes
            // Short.parseShort throw.
            short ADDRESS_HEADER_TYPE2= Short.parseShort(Constant.ADDRESS_HEADER_TYPE);
            if (url == null) {
                url = "";
            }
            // Without a photo URL the row shows a colored text badge built from the name.
            if (url.equals("")) {  //没有图片,设置首拼
                //名称首拼显示
                String fullName = currentSYS_User.getFullName();
                // Header type 4 builds the badge from the nickname, and the same string is used
                // for the pattern match and the substrings below.
                if (ADDRESS_HEADER_TYPE2 == 4){
                    fullName = currentSYS_User.getUserNickname();
                }
                // A color of 0 means none assigned yet; storing the palette color on the user
                // keeps it fixed even when the row later appears at another position.
                int i = currentSYS_User.getColor();

                if(i==0){
                    currentSYS_User.setColor(Constant.colorList[colorIndex]);
                    i=Constant.colorList[colorIndex];
                }
                String first;

                ((GradientDrawable)viewHolderChildPeople.default_tv.getBackground()).setColor(i);
                // matches() must cover the whole string, so this is true only for a name that is
                // one Latin letter, such as "a".
                Pattern p = Pattern.compile("[a-zA-Z]");
                Matcher m = p.matcher(fullName);
                int index1 = 0;
                int index2 = 0;
                // For a name "ABC", THENAME selects "BC" (indexes 1 to 3), SURNAME selects "A",
                // and DEFAULT selects nothing and hides the badge.
                switch (mPeopleHeadEnum){
                    case DEFAULT:
                        index1=0;
                        index2=0;
                        viewHolderChildPeople.default_tv.setVisibility(View.GONE);
                        break;
                    case THENAME:
                        index1=fullName.length()-2;
                        index2=fullName.length();
                        break;
                    case SURNAME:
                        index1=0;
                        index2=1;
                        break;
                }

                // This switch runs after the enum switch, so header types 2, 3 and 4 override its
                // indexes; types 0 and 1 change only visibility, and other values leave the enum's
                // choice.
                switch (ADDRESS_HEADER_TYPE2) {
                    case 0:  //显示头像
                        viewHolderChildPeople.default_tv.setVisibility(View.VISIBLE);
                        break;

                    case 1:  //显示联系人标签
                        viewHolderChildPeople.default_tv.setVisibility(View.GONE);
                        break;
                    case 2:  //显示名
                        viewHolderChildPeople.default_tv.setVisibility(View.VISIBLE);
                        index1=fullName.length()-2;
                        index2=fullName.length();
                        break;
                    case 3:  //显示姓
                        viewHolderChildPeople.default_tv.setVisibility(View.VISIBLE);
                        index1=0;
                        index2=1;
                        break;
                    case 4:  //显示通讯录名称
                        viewHolderChildPeople.default_tv.setVisibility(View.VISIBLE);
                        index1=0;
                        index2=fullName.length();
                        break;

                }

                // A one-letter Latin name is uppercased, so "a" is shown as "A" when the indexes
                // cover it.
                if(m.matches()){
                    first = "" + fullName.substring(index1,index2).toUpperCase();
                }
                else{
                    // A name shorter than two characters, including an empty one, is shown as it
                    // is, which keeps the last-two rule from computing a start index of -1.
                    if(fullName.length()<2)
                    {
                        first=fullName;
                    }
                    else
                    {
                        first = "" + fullName.substring(index1, index2);
                    }
                }

                viewHolderChildPeople.default_tv.setText(first);

                // Stores the badge text on the user object itself.
                currentSYS_User.nameJan = viewHolderChildPeople.default_tv.getText().toString();
            } else {

                // With a photo URL the badge is removed and the image view shown.
                viewHolderChildPeople.default_tv.setVisibility(View.GONE);
                viewHolderChildPeople.ivAvatar.setVisibility(View.VISIBLE);
            }

            String photosurl = currentSYS_User.getPhotosurl();
            //设置图片头像 在不同状态下获取对应的头像图片
            // For other users, the default avatar is set first so a recycled row does not show the
            // previous person's picture while this one loads.
            if (currentSYS_User != null && !currentSYS_User.getUserId().equals(BookInit.getInstance().getCrrentUserId())) {
                viewHolderChildPeople.ivAvatar.setImageResource(R.drawable.default_useravatar);
                // Skipped for the signed-in user, whose avatar is handled in the block at the end
                // of this method.
                showUserAvatar(viewHolderChildPeople.ivAvatar, photosurl, currentSYS_User);
            }

            // The phone line text comes from ConfigStyleUtil using this template; when the
            // template is empty the block is skipped and tv_phone is left as it is.
            String changeconfig = Constant.ADDRESS_LIST_MESSAGE;
            if (!Constant.ADDRESS_LIST_MESSAGE.equals("")) {

                try {
                    String phoneNumber = ConfigStyleUtil.changeConfig(changeconfig, currentSYS_User);
                    if (BookInit.getInstance().getOrgUser() != null && currentSYS_User != null && currentSYS_User.getUserId().equals(BookInit.getInstance().getCrrentUserId())) {
                        // The signed-in user's row shows the office phone from BookInit's OrgUser
                        // instead of the formatted text.
                        phoneNumber = BookInit.getInstance().getOrgUser().getOffice_phone();
                    }
                    // Trimming makes a text of spaces only count as empty, which hides the line.
                    if (!"".equals(phoneNumber.trim())) {/**如果电话号码不为空显示,反之不显示*/
                        viewHolderChildPeople.tv_phone.setVisibility(View.VISIBLE);
                        viewHolderChildPeople.tv_phone.setText(phoneNumber);
                    } else {/**如果电话号码为空不显示,反之显示电话号码*/
                        viewHolderChildPeople.tv_phone.setVisibility(View.GONE);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //如果用户是自己从本地拿取内容显示
            // Your own row hides the message icon, recomputes the phone button and shows the self
            // placeholder before the cached or downloaded picture.
            if (currentSYS_User != null && currentSYS_User.getUserId().equals(BookInit.getInstance().getCrrentUserId())) {
                viewHolderChildPeople.tvName.setText(viewHolderChildPeople.tvName.getText());

                viewHolderChildPeople.iv_SMS.setVisibility(View.GONE);

                // Recomputed after the TD_User action switch above, so the signed-in user's phone
                // image depends only on their own numbers.
                if (TextUtils.isEmpty(currentSYS_User.getMobile()) && TextUtils.isEmpty(currentSYS_User.getTelephone()) && TextUtils.isEmpty(currentSYS_User.getHome_phone())) {
                    viewHolderChildPeople.iv_phone.setImageResource(R.drawable.btn_phone_disabled);
                    viewHolderChildPeople.iv_phone.setEnabled(false);
                } else {
                    boolean haveMobile = currentSYS_User.getMobile().equals("") || currentSYS_User.getMobile().contains("*") ? true : false;
                    boolean haveTelephone = currentSYS_User.getTelephone().equals("") || currentSYS_User.getTelephone().contains("*") ? true : false;
                    boolean haveHome_phone = currentSYS_User.getHome_phone().equals("") || currentSYS_User.getHome_phone().contains("*") ? true : false;
                    if (haveMobile && haveTelephone && haveHome_phone){
                        viewHolderChildPeople.iv_phone.setImageResource(R.drawable.btn_phone_disabled);
                        viewHolderChildPeople.iv_phone.setEnabled(false);
                    } else {
                        viewHolderChildPeople.iv_phone.setImageResource(R.drawable.btn_phone_selected);
                        viewHolderChildPeople.iv_phone.setEnabled(true);
                    }
                }

                viewHolderChildPeople.default_tv.setVisibility(View.GONE);
                // The self placeholder shows until showUserAvatar sets BookInit's bitmap or a
                // loaded picture.
                viewHolderChildPeople.ivAvatar.setImageResource(R.drawable.img_headportrait_self);
                showUserAvatar(viewHolderChildPeople.ivAvatar, photosurl, currentSYS_User);
			}
        }
        return view;
    }

    /**
     * Sets an avatar from one of two sources: the bitmap held by BookInit for the signed-in user,
     * or LoadUserAvatar for a non-empty photo name.
     */
    private void showUserAvatar(ImageView iamgeView, final String iconName, SYS_User currentSYS_User) {
        if(currentSYS_User!=null){
            // When BookInit holds a bitmap and this row is the signed-in user, that bitmap wins
            // and no download is started.
            if((BookInit.getInstance().getBitmap()!=null)&&(BookInit.getInstance().getCrrentUserId().equals(currentSYS_User.getUserId()))){
                iamgeView.setImageBitmap(BookInit.getInstance().getBitmap());
                return;
            }
        }
        // A null or empty name loads nothing, so the placeholder the caller set stays.
        if (iconName != null && !iconName.equals("")) {
            // The tag marks which picture this view is waiting for, so a late download can tell
            // whether the row was rebound in the meantime.
            iamgeView.setTag(iconName);
            // loadImage returns a bitmap it has ready, or null and reports later through the
            // callback.
            Bitmap bitmap = avatarLoader.loadImage(iamgeView, iconName, new LoadUserAvatar.ImageDownloadedCallBack() {
                @Override
                public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
                    // The check is by reference: the view's tag must still be the same String
                    // object passed in, so a row rebound to another photo ignores the late image.
                    if (imageView.getTag() == iconName) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
            if (bitmap != null) {
                iamgeView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Holds the department row's views, found once per inflated view and kept in the
     * tag_department tag.
     */
    class ViewHolderChild{
        ImageView ivAvatar;
        TextView tv_department_name;
        RelativeLayout fragment_child;

    }

    /**
     * Holds the user row's views, found once per inflated view and kept in the tag_people tag.
     */
    class ViewHolderChildPeople{
        ImageView ivAvatar;
        TextView tvName;
        TextView tv_phone;
        ImageView iv_SMS;
        ImageView iv_phone;
        TextView default_tv;
        RelativeLayout user_relative;

    }

    /**
     * Moves the list one level down: the tapped department and the department currently shown are
     * passed to the listener, which redraws with the child.
     */
    class DepartmentOnClickListener implements View.OnClickListener{
        private  SYS_Department currentSYS_Department;
        private  SYS_Department upSYS_Department;

        public DepartmentOnClickListener(SYS_Department upSYS_Department,SYS_Department currentSYS_Department) {
            this.currentSYS_Department = currentSYS_Department;
            this.upSYS_Department = upSYS_Department;

        }

        @Override
        public void onClick(View v) {
            // Each click adds one entry to each BookInit list, the child and its parent in the
            // same step.
            BookInit.getInstance().currentSYS_DepartmentList.add(currentSYS_Department);
            BookInit.getInstance().upSYS_DepartmentList.add(upSYS_Department);
            mChildFragmentListener.notifyDataSetChanged(upSYS_Department,currentSYS_Department);
        }
    }
    class DepartmentPeopleOnClickListener implements View.OnClickListener{
        private  SYS_User currentSYS_User;

        public DepartmentPeopleOnClickListener(SYS_User currentSYS_User) {
            this.currentSYS_User =currentSYS_User;
        }

        @Override
        public void onClick(View v) {
            //跳转到人员信息详情页面
            Intent intent = new Intent(context, UserDetailsActivity.class);
            OrgUser ou;
            ou= BookInit.getInstance().getOrgUser();

            //如果是自己从本地拿取内容显示
            if(TextUtils.equals(currentSYS_User.getUserId(), OAConText.getInstance(context).UserID) && ou!=null){
                currentSYS_User.setHome_phone(ou.getHome_phone());
                currentSYS_User.setOffice(ou.getOffice_phone());
                currentSYS_User.setMobile(ou.getMobile_phone());
                currentSYS_User.setEmail(ou.getEmail());
                currentSYS_User.setFax(ou.getFax());
                currentSYS_User.setPostal_code(ou.getPostal_code());
                // The user is stored in BookInit before the activity starts, and the intent itself
                // carries no extras.
                BookInit.getInstance().setCurrentUser(currentSYS_User);
            }else{
                BookInit.getInstance().setCurrentUser(currentSYS_User);
            }
            context.startActivity(intent);
        }
    }

    /**
     * One instance per icon; the same instance is also given to CallPhonePopupWindow, so clicks
     * from other views land in the final branch.
     */
    class UserListListener implements View.OnClickListener {

        private SYS_User mSYS_User;

        public UserListListener(SYS_User user) {
            mSYS_User = user;
        }

        @Override
        public void onClick(View v) {
            // Passes the user's id, full name and photo URL to BookInit's message callback.
            if (v.getId() == R.id.iv_SMS) {// 发送消息
                //弹出会话窗口
                BookInit.getInstance().getmCallbackMX().callbackSendMessage(mSYS_User.getUserId(),mSYS_User.getFullName(),mSYS_User.getPhotosurl());
            }else if(v.getId() == R.id.iv_phone){//拨打电话
                // The first three branches cover exactly one non-empty number, telephone, mobile
                // or home in turn; a number with "*" or a secrecy setting of "2" shows a toast
                // saying it cannot be dialed.
                if(!TextUtils.isEmpty(mSYS_User.getTelephone()) &&TextUtils.isEmpty(mSYS_User.getMobile())&& TextUtils.isEmpty(mSYS_User.getHome_phone())){
                    if(mSYS_User.getTelephone().contains("*")||Constant.com_addressbook_mobileconfig_office_phone_secrecy.equals("2")){
                        Toast.makeText(context, "对不起，该号码不支持拨打，请您查询后重试", Toast.LENGTH_SHORT).show();
                    }else{
                        // A number holding several entries, split by comma, semicolon (ASCII or
                        // full-width) or a space, opens the popup so one can be chosen; "123,456"
                        // goes there.
                        if(mSYS_User.getTelephone().contains(",")||mSYS_User.getTelephone().contains("，")|| mSYS_User.getTelephone().contains(";")
                                ||mSYS_User.getTelephone().contains("；")|| mSYS_User.getTelephone().contains(" ")){
                            CallPhonePopupWindow mySelectPopupWindow =
                                    new CallPhonePopupWindow(context, this, mSYS_User.getMobile(),mSYS_User.getTelephone(),mSYS_User.home_phone);
                            mySelectPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }else{
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mSYS_User.getTelephone()));
                            // ACTION_DIAL only opens the dialer with the number filled in;
                            // FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an
                            // Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }else if(TextUtils.isEmpty(mSYS_User.getTelephone()) &&!TextUtils.isEmpty(mSYS_User.getMobile())&& TextUtils.isEmpty(mSYS_User.getHome_phone())){
                    if(mSYS_User.getMobile().contains("*")||Constant.com_addressbook_mobileconfig_mobile_phone_secrecy.equals("2")){
                        Toast.makeText(context, "对不起，该号码不支持拨打，请您查询后重试", Toast.LENGTH_SHORT).show();
                    }else{
                        if(mSYS_User.getMobile().contains(",")||mSYS_User.getMobile().contains("，")|| mSYS_User.getMobile().contains(";")
                                ||mSYS_User.getMobile().contains("；")|| mSYS_User.getMobile().contains(" ")){
                            CallPhonePopupWindow mySelectPopupWindow =
                                    new CallPhonePopupWindow(context, this, mSYS_User.getMobile(),mSYS_User.getTelephone(),mSYS_User.home_phone);
                            mySelectPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }else{
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mSYS_User.getMobile()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }else if(TextUtils.isEmpty(mSYS_User.getTelephone()) &&TextUtils.isEmpty(mSYS_User.getMobile())&& !TextUtils.isEmpty(mSYS_User.getHome_phone())){
                    if(mSYS_User.getHome_phone().contains("*")||Constant.com_addressbook_mobileconfig_home_phone_secrecy.equals("2")){
                        Toast.makeText(context, "对不起，该号码不支持拨打，请您查询后重试", Toast.LENGTH_SHORT).show();
                    }else{
                        if(mSYS_User.getHome_phone().contains(",")||mSYS_User.getHome_phone().contains("，")|| mSYS_User.getHome_phone().contains(";")
                                ||mSYS_User.getHome_phone().contains("；")|| mSYS_User.getHome_phone().contains(" ")){
                            CallPhonePopupWindow mySelectPopupWindow =
                                    new CallPhonePopupWindow(context, this, mSYS_User.getMobile(),mSYS_User.getTelephone(),mSYS_User.home_phone);
                            mySelectPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }else{
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mSYS_User.getHome_phone()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                } else {
                    // Reached when two or more numbers are set, or none; the popup gets all three
                    // numbers.
                    CallPhonePopupWindow mySelectPopupWindow =
                            new CallPhonePopupWindow(context, this, mSYS_User.getMobile(),mSYS_User.getTelephone(),mSYS_User.home_phone);
                    mySelectPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            } else {
                // Other views must carry the number as their tag; a number containing "*" gets the
                // cannot-dial toast instead of the dialer.
                if(!v.getTag().toString().contains("*")){
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + v.getTag().toString()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else{
                    Toast.makeText(context, "对不起，该号码不支持拨打，请您查询后重试", Toast.LENGTH_SHORT).show();
                }

            }
        }

    }
}
