/*
 * Holds the address book component's shared settings and session state in one lazily created
 * instance that screens reach through getInstance. Callers fill it through setters. setPhoneUrl
 * and setSdCardPath also copy their values into static constants, and setSdCardPath creates the
 * directory. setCallCheckUserListener opens the general chooser screen with serialized arguments
 * and keeps the callback and selection modes, which getters then expose. The two avatar methods
 * show, in order of preference, a cached bitmap, a photo loaded from a url, or initials drawn on a
 * tinted background. clean() drops the instance, so the next getInstance builds fresh fragments
 * and an empty bitmap cache.
 */
package lorravan.com.componentlibrary.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import lorravan.com.componentlibrary.addressbook.ChooseGeneralActivity;
import lorravan.com.componentlibrary.addressbook.InitWebView;
import lorravan.com.componentlibrary.addressbook.PeopleMessageActivity;
import lorravan.com.componentlibrary.content.ComponentConstant;
import lorravan.com.componentlibrary.dao.SYS_UserDAO;
import lorravan.com.componentlibrary.entity.ApcUserdefinePortal;
import lorravan.com.componentlibrary.entity.OrgUser;
import lorravan.com.componentlibrary.entity.SYS_Department;
import lorravan.com.componentlibrary.entity.SYS_User;
import lorravan.com.componentlibrary.fragment.AddressFragment;
import lorravan.com.componentlibrary.fragment.UpdateUserDetailsMessageFragment;
import lorravan.com.componentlibrary.listener.CallBackRequestListener;
import lorravan.com.componentlibrary.listener.CallCheckAllUserListener;
import lorravan.com.componentlibrary.listener.CallbackMX;
import lorravan.com.componentlibrary.listener.ISearchResult;
import lorravan.com.componentlibrary.myEnum.BottomButtonSlyteEnum;
import lorravan.com.componentlibrary.myEnum.CheckStatus;
import lorravan.com.componentlibrary.myEnum.ChooseSystemBook;
import lorravan.com.componentlibrary.myEnum.ChooseTreeHierarchy;
import lorravan.com.componentlibrary.myEnum.ChooseWay;
import lorravan.com.componentlibrary.myEnum.ChooseWayEnum;
import lorravan.com.componentlibrary.myEnum.PeopleHeadEnum;
import lorravan.com.componentlibrary.photoselector.myinterface.CallBackImageSelectImpOne;
import lorravan.com.componentlibrary.unit.ActivityUnit;
import lorravan.com.componentlibrary.unit.BitmapCache;
import lorravan.com.componentlibrary.unit.LoadUserAvatar;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state lives in the instance returned by getInstance. After clean(), callers holding the old
 * reference keep reading stale values while getInstance hands out a new object.
 */
public class BookInit {
    public List<SYS_Department> upSYS_DepartmentList = new ArrayList<>();
    public List<SYS_Department> currentSYS_DepartmentList = new ArrayList<>();
    public String com_addressbook_mobileconfig_user_top;
    /**
     * Nothing sets it yet; web pages opened without their own app code read it, so it starts empty.
     */
    public String bottom_appCode = "";
    public int color_style;
    public String currentTemplateThemeId;
    public String currentUserName;
    /**
     * bookType starts as "tab", and the constructor uses that value as the key for the default
     * AddressFragment in myMap. Field initializers run before the constructor body, so the key is
     * "tab" unless the default here changes.
     */
    public String sdCardPath = "", bookType = "tab";
    public CallBackImageSelectImpOne mCallBackImageSelectImpOne;
    private View linearViews, convertViews;
    private CallCheckAllUserListener mCallCheckUserListener;
    public int indexs;
    /**
     * Boxed Boolean, so getFlag returns null until setFlag is called. A caller that unboxes it
     * needs a value set first.
     */
    private Boolean flag;


    public String getCom_addressbook_mobileconfig_user_top() {
        return com_addressbook_mobileconfig_user_top;
    }

    public void setCom_addressbook_mobileconfig_user_top(String com_addressbook_mobileconfig_user_top) {
        this.com_addressbook_mobileconfig_user_top = com_addressbook_mobileconfig_user_top;
    }

    public String getBottom_appCode() {
        return bottom_appCode;
    }

    public void setBottom_appCode(String bottom_appCode) {
        this.bottom_appCode = bottom_appCode;
    }

    public int getColor_style() {
        return color_style;
    }

    public void setColor_style(int color_style) {
        this.color_style = color_style;
    }

    public String getEmp_portal_app_ispush() {
        return emp_portal_app_ispush;
    }

    public void setEmp_portal_app_ispush(String emp_portal_app_ispush) {
        this.emp_portal_app_ispush = emp_portal_app_ispush;
    }

    private String emp_portal_app_ispush;
    /**
     * getQueryBook returns null until setQueryBook is called, so callers that unbox the result
     * need it set beforehand.
     */
    private Boolean isQueryBook;

    public void setQueryBook(Boolean queryBook) {
        isQueryBook = queryBook;
    }

    private String group_corp_id;

    public String getGroup_corp_id() {
        return group_corp_id;
    }

    public void setGroup_corp_id(String group_corp_id) {
        this.group_corp_id = group_corp_id;
    }
    public String templateUrl;
    public boolean isTemplate;


    /**
     * The getter returns this live map, so a caller's additions are visible to every later reader.
     * The setter replaces the whole map reference rather than merging entries.
     */
    private HashMap<String, ArrayList<SYS_User>> tempPeopleAppInfo = new HashMap<>();

    public HashMap<String, ArrayList<SYS_User>> getTempPeopleAppInfo() {
        return tempPeopleAppInfo;
    }

    public void setTempPeopleAppInfo(HashMap<String, ArrayList<SYS_User>> tempPeopleAppInfo) {
        this.tempPeopleAppInfo = tempPeopleAppInfo;
    }

    private String corp_id;

    public String getCorp_id() {
        // Null and empty both come back as "", so callers can concatenate or compare without a
        // null check. The stored field itself stays null until it is set.
        return TextUtils.isEmpty(corp_id) ? "" : corp_id;
    }

    public void setCorp_id(String corp_id) {
        this.corp_id = corp_id;
    }

    private ISearchResult mISearchResult;

    public ISearchResult getmISearchResult() {
        // A DefaultSearchResult is created only when none was set. It is then kept, so repeated
        // calls return the same object until setmISearchResult replaces it.
        if (mISearchResult == null) {
            mISearchResult = new ISearchResult.DefaultSearchResult();
        }
        return mISearchResult;
    }

    public void setmISearchResult(ISearchResult mISearchResult) {
        this.mISearchResult = mISearchResult;
    }

    private String phoneUrl;
    private ArrayList<SYS_User> checkAllUser;
    private int isWaterSecurity;

    public int getIsWaterSecurity() {
        return isWaterSecurity;
    }

    public void setIsWaterSecurity(int isWaterSecurity) {
        this.isWaterSecurity = isWaterSecurity;
    }


    public void setCheckAllUser(ArrayList<SYS_User> checkAllUser) {
        this.checkAllUser = checkAllUser;
    }

    public ArrayList<SYS_User> getCheckAllUser() {
        // Lazily creates an empty list and returns the live list, so items a caller adds stay in
        // the shared selection.
        if (checkAllUser == null) {
            checkAllUser = new ArrayList<>();
        }
        return checkAllUser;
    }

    private ApcUserdefinePortal mApcUserdefinePortal;

    public ApcUserdefinePortal getmApcUserdefinePortal() {
        // A blank portal object is created on first read, so this getter never returns null. Its
        // field values are whatever ApcUserdefinePortal's no-argument constructor gives.
        if (mApcUserdefinePortal == null) {
            mApcUserdefinePortal = new ApcUserdefinePortal();
        }
        return mApcUserdefinePortal;
    }

    private boolean isCrowdOut = false;

    public boolean isCrowdOut() {
        return isCrowdOut;
    }

    public void setIsCrowdOut(boolean off) {
        isCrowdOut = off;
    }

    public void setmApcUserdefinePortal(ApcUserdefinePortal mApcUserdefinePortal) {
        this.mApcUserdefinePortal = mApcUserdefinePortal;
    }

    private String portalName;

    public String getPortalName() {
        return portalName;
    }

    public void setPortalName(String portalName) {
        this.portalName = portalName;
    }

    private int apc_style = 3;

    public int getApc_style() {
        // Zero counts as unset and is rewritten to 3. For example, setApc_style(0) followed by
        // getApc_style() yields 3, and the field then holds 3.
        if (apc_style == 0) {
            apc_style = 3;
        }
        return apc_style;
    }

    public void setApc_style(int apc_style) {
        this.apc_style = apc_style;
    }

    private String portalId = "";

    public String getPortalId() {
        return portalId;
    }

    public void setPortalId(String portalId) {
        this.portalId = portalId;
    }

    private OrgUser orgUser;

    public Boolean getFlag() {
        return flag;
    }

    public OrgUser getOrgUser() {
        return orgUser;
    }

    private String emi_network_id;

    public String getEmi_network_id() {
        return emi_network_id;
    }

    public void setEmi_network_id(String emi_network_id) {
        this.emi_network_id = emi_network_id;
    }

    private String mx_appid;

    public String getMx_appid() {
        // A null or empty id is replaced by "0" and stored, so callers always get a non-empty
        // string.
        if (TextUtils.isEmpty(mx_appid)) {
            mx_appid = "0";
        }
        return mx_appid;
    }

    public void setMx_appid(String mx_appid) {
        this.mx_appid = mx_appid;
    }

    private String network_code;

    public String getNetwork_code() {
        return network_code;
    }

    public void setNetwork_code(String network_code) {
        this.network_code = network_code;
    }

    private String network_name;

    public String getNetwork_name() {
        return network_name;
    }

    public void setNetwork_name(String network_name) {
        this.network_name = network_name;
    }

    public void setOrgUser(OrgUser orgUser) {
        this.orgUser = orgUser;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    private CheckStatus mCheckStatus;

    public CheckStatus getmCheckStatus() {
        return mCheckStatus;
    }

    public void setmCheckStatus(CheckStatus mCheckStatus) {
        this.mCheckStatus = mCheckStatus;
    }

    private BottomButtonSlyteEnum mBottomButtonEnum;

    public BottomButtonSlyteEnum getmBottomButtonEnum() {
        return mBottomButtonEnum;
    }

    public void setmBottomButtonEnum(BottomButtonSlyteEnum mBottomButtonEnum) {
        this.mBottomButtonEnum = mBottomButtonEnum;
    }

    private CallBackRequestListener mClassBackRequestListener;

    public void setCallBackRequestListener(CallBackRequestListener classBackRequestListener) {
        mClassBackRequestListener = classBackRequestListener;
    }

    public CallBackRequestListener getCallBackRequestListener() {
        return mClassBackRequestListener;
    }

    private String txlAppId;

    public String getTxlAppId() {
        return txlAppId;
    }

    public void setTxlAppId(String txlAppId) {
        this.txlAppId = txlAppId;
    }

    /**
     * Created in the constructor, so the bitmap methods below work on any instance obtained
     * through getInstance.
     */
    BitmapCache mBitmapCache;

    /**
     * getBitmap, setBitmap and bitmapClean all use the single key "bitmap". setBitmap replaces the
     * avatar that the avatar methods below check first and display.
     */
    public Bitmap getBitmap() {
        return mBitmapCache.getBitmap("bitmap");
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmapCache.putBitmap("bitmap", bitmap);
    }

    public void bitmapClean() {
        mBitmapCache.clean("bitmap");
    }

    public int getIndexs() {
        return indexs;
    }

    public View getConvertViews() {
        return convertViews;
    }

    public View getLinearViews() {
        return linearViews;
    }

    public void setIndexs(int indexs) {
        this.indexs = indexs;
    }

    public void setLinearViews(View linearViews) {
        this.linearViews = linearViews;
    }

    public void setConvertViews(View convertViews) {
        this.convertViews = convertViews;
    }


    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public Map<String, AddressFragment> getMyMap() {
        return myMap;
    }

    /**
     * Although declared after getMyMap, this initializer runs before the constructor body, so the
     * map exists when the constructor inserts the default fragment.
     */
    private Map<String, AddressFragment> myMap = new HashMap<>();

    public void setPhoneUrl(String phoneUrl) {
        this.phoneUrl = phoneUrl;
        // The static Constant.PHONEURL keeps this value after clean() discards the instance.
        Constant.PHONEURL = phoneUrl;
    }

    /**
     * One details fragment is created per BookInit instance and reused for its lifetime; a new one
     * is built only after clean() and the next getInstance.
     */
    private UpdateUserDetailsMessageFragment mUserDetailsMessageFragment = new UpdateUserDetailsMessageFragment();
    private String crrentUserId;

    public UpdateUserDetailsMessageFragment getmUserDetailsMessageFragment() {
        return mUserDetailsMessageFragment;
    }

    public String getSdCardPath() {
        return sdCardPath;
    }

    public void setSdCardPath(String sdCardPath) {
        // The directory, including missing parents, is created before the path is published. The
        // two static constants keep the path even after clean().
        File file = new File(sdCardPath);
        if (!file.exists())
            file.mkdirs();
        Constant.SDCARD_PATH = sdCardPath;
        ComponentConstant.SDCARD_PATH = sdCardPath;
        this.sdCardPath = sdCardPath;
    }

    /**
     * Defaults to a two-element array of nulls. The setter stores the caller's array reference as
     * given.
     */
    private String[] cellPhoneLength = new String[2];
    private CallbackMX mCallbackMX;

    public CallbackMX getmCallbackMX() {
        return mCallbackMX;
    }

    public void setCrrentUserId(String id) {
        crrentUserId = id;
    }

    public String getCrrentUserId() {
        return crrentUserId;
    }

    public void setmCallbackMX(CallbackMX callbackMX) {
        mCallbackMX = callbackMX;
    }

    private boolean isBoradCast;

    public void setBoradCast(boolean off) {
        isBoradCast = off;
    }

    public boolean getIsBoradCast() {
        return isBoradCast;
    }

    private static BookInit mBookInit;
    public static BookInit getInstance() {
        // The instance is created on the first call; later calls return that same object until
        // clean() resets it.
        if (mBookInit == null) {
            mBookInit = new BookInit();
        }
        return mBookInit;
    }

    public static void clean(){
        // The next getInstance builds a new instance with default enums, a new AddressFragment and
        // an empty bitmap cache. Static constants set by setPhoneUrl and setSdCardPath are not
        // reset.
        mBookInit=null;
    }

    private AddressFragment mAddressFragment;

    public BookInit() {
        mAddressFragment = new AddressFragment();
        // Registers the fragment under the current bookType, "tab" at this point. A later
        // setBookType or setmAddressFragment does not re-key or replace this map entry.
        myMap.put(bookType, mAddressFragment);

        mBitmapCache = new BitmapCache();
    }

    public AddressFragment getmAddressFragment() {
        return mAddressFragment;
    }

    public void setmAddressFragment(AddressFragment addressFragment) {
        // Replaces only this field; myMap still maps "tab" to the fragment built in the
        // constructor.
        this.mAddressFragment = addressFragment;
    }


    /**
     * Defaults used until a setter runs: name-based initials, people selection, no ChooseWay, and
     * the address book system.
     */
    private PeopleHeadEnum mPeopleHeadEnum = PeopleHeadEnum.THENAME;

    private ChooseWayEnum mChooseWayEnum = ChooseWayEnum.PEOPLECHOOSE;

    private ChooseWay mChooseWay = null;

    private ChooseTreeHierarchy mChooseTreeHierarchy;

    private ChooseSystemBook mChooseSystemAddressBook = ChooseSystemBook.ADDRESSBOOK;

    private SYS_User currentUser;
    private SYS_User indexCurrentUser;

    /**
     * c must be an Activity, because it is cast before the switch. chooseWayEnum must be non-null,
     * because its name() goes into the arguments. The same call that starts the chooser also
     * stores the callback and the four selection modes, so the getters return them only after this
     * method has run.
     */
    public void setCallCheckUserListener(Context c, ChooseWayEnum chooseWayEnum,
                                         ChooseWay chooseWay, ChooseTreeHierarchy chooseTreeHierarchy, ChooseSystemBook
                                                 chooseSystemBook, String title, boolean isFreeSelectUser,
                                         ArrayList<SYS_User> mList, String mHaseselectedValue,
                                         CallCheckAllUserListener objectBack) {
        Map<String, Object> mMap = new HashMap<>();
        mMap.put("title", title);
        // The user list goes to the chooser as a fastjson JSON string rather than as objects.
        mMap.put("systemUser", JSON.toJSONString(mList));
        mMap.put("isFreeSelectUser", isFreeSelectUser);
        mMap.put("haseselectedValue", mHaseselectedValue);
        mMap.put("chooseWay", chooseWayEnum.name());
        ActivityUnit.switchTo((Activity) c, ChooseGeneralActivity.class, mMap);
        mCallCheckUserListener = objectBack;
        mChooseWayEnum = chooseWayEnum;
        mChooseWay = chooseWay;
        mChooseTreeHierarchy = chooseTreeHierarchy;
        mChooseSystemAddressBook = chooseSystemBook;
    }

    public CallCheckAllUserListener getCallCheckAllUserListener() {
        return mCallCheckUserListener;
    }

    public void setPeopleMessageActivity(Context c) {
        // c must be an Activity because of the cast; no extras are passed.
        ActivityUnit.switchTo((Activity) c, PeopleMessageActivity.class, null);
    }

    public void activityWebView(Context c, String url) {
        // The target page is passed to InitWebView under the extra key "url".
        Intent intent = new Intent(c, InitWebView.class);
        intent.putExtra("url", url);
        c.startActivity(intent);
    }


    public void setPeopleHead(int value) {
        mPeopleHeadEnum = PeopleHeadEnum.getHead(value);
    }

    public void setPeopleHead(PeopleHeadEnum head) {
        mPeopleHeadEnum = head;
    }

    public PeopleHeadEnum getPeopleHeadEnum() {
        return mPeopleHeadEnum;
    }

    public void setChooseWayEnum(ChooseWayEnum chooseEnum) {
        mChooseWayEnum = chooseEnum;
    }

    public ChooseWayEnum getChooseWayEnum() {
        return mChooseWayEnum;
    }

    public void setmChooseWay(ChooseWay chooseWay) {
        mChooseWay = chooseWay;
    }

    public ChooseWay getmChooseWay() {
        return mChooseWay;
    }

    public void setmChooseTreeHierarchy(ChooseTreeHierarchy chooseTreeHierarchy) {
        mChooseTreeHierarchy = chooseTreeHierarchy;
    }

    public ChooseTreeHierarchy getmChooseTreeHierarchy() {
        return mChooseTreeHierarchy;
    }

    public void setmChooseSystemAddressBook(ChooseSystemBook chooseSystem) {
        mChooseSystemAddressBook = chooseSystem;
    }

    public ChooseSystemBook getmChooseSystemAddressBook() {
        return mChooseSystemAddressBook;
    }

    public SYS_User getCurrentUser() {
        // Lazily creates a blank SYS_User, so callers always get an object, but its fields stay
        // unset until setCurrentUser supplies a real user.
        if (currentUser == null) {
            currentUser = new SYS_User();
        }
        return currentUser;
    }

    public void setCurrentUser(SYS_User currentUser) {
        this.currentUser = currentUser;
    }

    public SYS_User getIndexCurrentUser() {
        return indexCurrentUser;
    }

    public void setIndexCurrentUser(SYS_User indexCurrentUser) {
        this.indexCurrentUser = indexCurrentUser;
    }

    /**
     * A bitmap already in the cache short-circuits everything. Otherwise the user is loaded by
     * crrentUserId, and the method returns silently when none is found. With no photo url it
     * writes initials into default_tv. With a url it hides default_tv and loads the image into
     * header, caching the first bitmap it gets.
     */
    public void getPhotoBitMap(Context c, final ImageView header, final TextView default_tv) throws
            ParseException {
        final LoadUserAvatar load = new LoadUserAvatar(c, Constant.SDCARD_PATH);
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            header.setVisibility(View.VISIBLE);
            header.setImageBitmap(getBitmap());
        } else {
            header.setVisibility(View.VISIBLE);
            SYS_UserDAO sdo = new SYS_UserDAO(c);
            SYS_User user = sdo.findLoginNameSYS_User(crrentUserId);
            if (null == user) return;
            int a = 0, b = 0;
            // Constant.ADDRESS_HEADER_TYPE must hold a number that parses as a short, or
            // Short.parseShort throws NumberFormatException here.
            short ADDRESS_HEADER_TYPE = Short.parseShort(Constant.ADDRESS_HEADER_TYPE);
            String photourl = user.getPhotosurl() == null ? "" : user.getPhotosurl();

            if (photourl.equals("")) {
                String name = user.getFullName();
                // Header type 4 shows the nickname instead of the full name, and the later switch
                // shows that name whole.
                if (ADDRESS_HEADER_TYPE == (short) 4) {
                    name = user.getUserNickname();
                }

                int backGround = user.getColor();
                // A colour of 0 means none was assigned. The fallback colorList[1] is written back
                // onto this in-memory user object, so later reads of that object see it.
                if (backGround == 0) {
                    backGround = Constant.colorList[1];
                    user.setColor(Constant.colorList[1]);
                }

                // The cast requires default_tv's background to be a GradientDrawable; tinting it
                // recolours the circle behind the initials.
                GradientDrawable mGroupDrawable = (GradientDrawable) default_tv.getBackground();
                mGroupDrawable.setColor(backGround);

                // matches() tests the whole name against one character, so only a name that is a
                // single ASCII letter takes the upper-case branch. "k" under SURNAME (a=0, b=1)
                // shows "K", while "Kim" does not match.
                Pattern p = Pattern.compile("[a-zA-Z]");
                Matcher m = p.matcher(name);
                // The head style picks the character range [a, b). THENAME takes the last two, so
                // "abcd" gives a=2, b=4 and "cd". SURNAME takes the first. DEFAULT hides the text
                // and leaves a=b=0.
                switch (mPeopleHeadEnum) {
                    case THENAME:
                        a = name.length() - 2;
                        b = name.length();
                        break;
                    case SURNAME:
                        b = 1;
                        break;
                    case DEFAULT:
                        default_tv.setVisibility(View.GONE);
                        break;
                }

                // the header type overrides the range chosen by the head style for types 2 to 4
                switch (ADDRESS_HEADER_TYPE) {
                    // Types 0 and 1 only change visibility and keep the head style's range. Type 0
                    // re-shows text that DEFAULT hid. Values outside 0 to 4 change nothing.
                    case 0:
                        default_tv.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        default_tv.setVisibility(View.GONE);
                        break;
                    case 2:
                        a = name.length() - 2;
                        b = name.length();
                        break;
                    case 3:
                        a = 0;
                        b = 1;
                        break;
                    case 4:
                        a = 0;
                        b = name.length();
                        break;
                }

                if (m.matches()) {
                    default_tv.setText(name.substring(a, b).toUpperCase() + "");
                } else if (name.length() < 2) {
                    default_tv.setText(name + "");
                } else {
                    default_tv.setText(name.substring(a, b) + "");
                }
                // The displayed initials are stored on the user object as nameJan.
                user.nameJan = default_tv.getText().toString();
            } else {
                header.setVisibility(View.VISIBLE);
                default_tv.setVisibility(View.GONE);
                // A non-null return is treated as an image available now and handled below. The
                // callback handles a bitmap delivered later.
                final Bitmap result = load.loadImage(header, photourl, new LoadUserAvatar
                        .ImageDownloadedCallBack() {

                    @Override
                    public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
                        // The update is applied only when the view's tag is this same url object.
                        // A bitmap already cached on the current instance is shown instead of the
                        // download, and the downloaded bitmap then overwrites the cache.
                        if (imageView.getTag() == photourl) {
                            // getInstance() is used rather than this. If clean() ran before the
                            // download finished, the bitmap goes to the new instance.
                            if (BookInit.getInstance().getBitmap() != null) {
                                imageView.setImageBitmap(BookInit.getInstance().getBitmap());
                            } else {
                                imageView.setImageBitmap(bitmap);
                            }
                            BookInit.getInstance().setBitmap(bitmap);
                        }
                    }
                });

                if (result != null) {
                    // Caches the returned bitmap only when the cache is empty, so the next call
                    // stops at the cached-bitmap check at the top.
                    if (BookInit.getInstance().getBitmap() != null) {
                        header.setImageBitmap(BookInit.getInstance().getBitmap());
                    } else {
                        header.setImageBitmap(result);
                        BookInit.getInstance().setBitmap(result);
                    }
                }
            }
        }
    }

    /**
     * Works like getPhotoBitMap but takes the url and name from the caller. There is no database
     * lookup, and the colour is always colorList[1]. Unlike getPhotoBitMap, the url branch never
     * hides default_tv and the initials are not stored anywhere. name must be non-null, because it
     * is matched and measured.
     */
    public void getPhotoBitMapByUrl(Context c, final ImageView header, final TextView default_tv, final String photourl, String name) throws
            ParseException {
        final LoadUserAvatar load = new LoadUserAvatar(c, Constant.SDCARD_PATH);
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            header.setVisibility(View.VISIBLE);
            header.setImageBitmap(getBitmap());
        } else {
            header.setVisibility(View.VISIBLE);
            int a = 0, b = 0;
            short ADDRESS_HEADER_TYPE = Short.parseShort(Constant.ADDRESS_HEADER_TYPE);
            String url = photourl == null ? "" : photourl;

            if (url.equals("")) {
                // The caller gives no per-user colour, so every initials avatar from this method
                // uses the same background.
                int backGround = Constant.colorList[1];
                GradientDrawable mGroupDrawable = (GradientDrawable) default_tv.getBackground();
                mGroupDrawable.setColor(backGround);

                Pattern p = Pattern.compile("[a-zA-Z]");
                Matcher m = p.matcher(name);
                switch (mPeopleHeadEnum) {
                    case THENAME:
                        a = name.length() - 2;
                        b = name.length();
                        break;
                    case SURNAME:
                        b = 1;
                        break;
                    case DEFAULT:
                        default_tv.setVisibility(View.GONE);
                        break;
                }

                // the header type overrides the range chosen by the head style for types 2 to 4
                switch (ADDRESS_HEADER_TYPE) {
                    case 0:
                        default_tv.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        default_tv.setVisibility(View.GONE);
                        break;
                    case 2:
                        a = name.length() - 2;
                        b = name.length();
                        break;
                    case 3:
                        a = 0;
                        b = 1;
                        break;
                    case 4:
                        a = 0;
                        b = name.length();
                        break;
                }

                if (m.matches()) {
                    default_tv.setText(name.substring(a, b).toUpperCase() + "");
                } else if (name.length() < 2) {
                    default_tv.setText(name + "");
                } else {
                    default_tv.setText(name.substring(a, b) + "");
                }
            } else {
                header.setVisibility(View.VISIBLE);
                // The original photourl is passed here, not the null-normalized url, and the tag
                // check below compares against that same object.
                final Bitmap result = load.loadImage(header, photourl, new LoadUserAvatar
                        .ImageDownloadedCallBack() {

                    @Override
                    public void onImageDownloaded(ImageView imageView, Bitmap bitmap) {
                        if (imageView.getTag() == photourl) {
                            if (BookInit.getInstance().getBitmap() != null) {
                                imageView.setImageBitmap(BookInit.getInstance().getBitmap());
                            } else {
                                imageView.setImageBitmap(bitmap);
                            }
                            BookInit.getInstance().setBitmap(bitmap);
                        }
                    }
                });

                // Fills the cache only when it is empty, so the first bitmap obtained through
                // either avatar method is what both methods show afterwards.
                if (result != null) {
                    if (BookInit.getInstance().getBitmap() != null) {
                        header.setImageBitmap(BookInit.getInstance().getBitmap());
                    } else {
                        header.setImageBitmap(result);
                        BookInit.getInstance().setBitmap(result);
                    }
                }
            }
        }
    }


    public void setCellPhoneLength(String[] len) {
        // Stores the caller's array as given, so later changes the caller makes to that array show
        // through getCellPhoneLength.
        cellPhoneLength = len;
    }

    public String[] getCellPhoneLength() {
        return cellPhoneLength;
    }

    public CallBackImageSelectImpOne getmCallBackImageSelectImpOne() {
        return mCallBackImageSelectImpOne;
    }

    public void setmCallBackImageSelectImpOne(CallBackImageSelectImpOne callBackImageSelectImpOne) {
        this.mCallBackImageSelectImpOne = callBackImageSelectImpOne;
    }

	public String getCurrentUserName() {
		return currentUserName;
	}

	public void setCurrentUserName(String currentUserName) {
		this.currentUserName = currentUserName;
	}
    public Boolean getQueryBook() {
        return isQueryBook;
    }
}
