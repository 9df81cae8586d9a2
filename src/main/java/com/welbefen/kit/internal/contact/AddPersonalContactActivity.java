/*
 * Presents the entry rows for adding a contact: search by name, the star friend list, the company
 * directory and the add-new-friend search. initView inflates the layout and decides which rows are
 * visible from the kit configuration and the contact manager. onCreate then attaches a click
 * listener to each row, and most of them just start the matching query activity. The company row
 * first asks for the storage permission. It then tries to start a custom activity named in the
 * configuration and falls back to MXContactsActivity when none is started.
 */
package com.welbefen.kit.internal.contact;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.contact.service.ContactsDataHelper;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.contacts.MXContactsActivity;
import com.welbefen.kit.utils.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.util.List;

public class AddPersonalContactActivity extends BaseActivity {
    private RelativeLayout searchName      = null;
    private RelativeLayout searchStarFriend = null;
    private RelativeLayout searchContacts  = null;
    private RelativeLayout searchAddNewFriend = null;
    private ImageButton leftbutton = null;
    /**
     * Icon views for the four entry rows, filled from drawables through the shared ImageLoader at
     * the end of initView.
     */
    private ImageView search_name_icon, mx_add_public_num, mx_add_contacts_company, mx_search_add_new_friend;
    /**
     * Created in initView and used only by the company directory row, which requests the
     * permission on every click.
     */
    private PermissionRequest permissionRequest;
    private View addFriendDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the listeners are attached, because it is what assigns searchName,
        // searchContacts and the other row fields.
        initView();
        searchName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddPersonalContactActivity.this, ContactQueryByNameActivity.class);
                startActivity(intent);
            }
        });

        searchStarFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddPersonalContactActivity.this, ContactQueryByStarActivity.class);
                startActivity(intent);
            }
        });

        searchContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The directory only opens from onGranted, so the row does nothing until write
                // storage is granted.
                permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        // The config value is expected to be a fully qualified Activity class
                        // name; an empty value means the built-in contacts screen is used.
                        String confString = ResourceUtil.getConfString(AddPersonalContactActivity.this, "mx_contact_activity_custom");
                        // Browsing starts at the company start department, and the same params go
                        // to either the custom or the default screen.
                        ContactsParams params = new ContactsParams.Builder()
                                .setStartDeptID(ContactsParams.COMPANY_START_DEPT_ID)
                                .build(AddPersonalContactActivity.this);
                        // Falls back to the built-in contacts screen whenever
                        // isStartCustomActivity reports that nothing was started, including when
                        // the class fails to load.
                        if (!isStartCustomActivity(AddPersonalContactActivity.this, confString, params)) {
                            MXContactsActivity.startContactActivity(AddPersonalContactActivity.this, params);
                        }

                    }

                    // A plain denial is ignored, so the click has no visible effect.
                    @Override
                    public void onDenied(List<String> deniedPermission) {
                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermission) {
                        // When a rationale is due, the denied permission list is turned into a
                        // message and shown in a dialog.
                        PermissionRequest.showDialog(AddPersonalContactActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermission));
                    }
                });
            }
        });

        searchAddNewFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddPersonalContactActivity.this, ContactQueryByAnyActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        permissionRequest = new PermissionRequest(this);
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_contact_search_main, null);
        setContentView(v);

        TextView titleText = (TextView) findViewById(R.id.title_name);
        titleText.setText(R.string.mx_top_right_add_contact);

        searchName = (RelativeLayout) findViewById(R.id.search_by_name);
        searchStarFriend = (RelativeLayout) findViewById(R.id.find_more_star_friend);
        searchContacts = (RelativeLayout) findViewById(R.id.search_contacts);
        searchAddNewFriend = (RelativeLayout) findViewById(R.id.search_add_new_friend);
        addFriendDivider = findViewById(R.id.view_mx_contact_search_main_friend_divider);

        // The company directory row is shown only when the kit configuration enables company
        // contacts.
        if(MXKit.getInstance().getKitConfiguration().isContactCompany()){
            searchContacts.setVisibility(View.VISIBLE);
        }else{
            searchContacts.setVisibility(View.GONE);
        }
        // The star friend row follows the separate Ocu contact flag in the same way.
        if(MXKit.getInstance().getKitConfiguration().isContactOcu()){
            searchStarFriend.setVisibility(View.VISIBLE);
        }else{
            searchStarFriend.setVisibility(View.GONE);
        }
        // The add-new-friend row and the search-by-name row replace each other, so exactly one of
        // them is visible. The divider is shown only with the add-new-friend row.
        if(MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(this)){
            searchAddNewFriend.setVisibility(View.VISIBLE);
            searchName.setVisibility(View.GONE);
            addFriendDivider.setVisibility(View.VISIBLE);
        }else{
            searchAddNewFriend.setVisibility(View.GONE);
            searchName.setVisibility(View.VISIBLE);
            addFriendDivider.setVisibility(View.GONE);
        }

        leftbutton = (ImageButton) findViewById(R.id.title_left_button);
        leftbutton.setVisibility(View.VISIBLE);
        leftbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddPersonalContactActivity.this.finish();
            }
        });

        // 设置各入口的图标
        search_name_icon = (ImageView) findViewById(R.id.search_name_icon);
        mx_add_public_num = (ImageView) findViewById(R.id.mx_add_public_num);
        mx_add_contacts_company = (ImageView) findViewById(R.id.mx_add_contacts_company);
        mx_search_add_new_friend = (ImageView) findViewById(R.id.mx_search_add_new_friend);
        String Uri1 = "drawable://" + R.drawable.mx_contacts_icon_search_by_name;
        String Uri2 = "drawable://" + R.drawable.mx_contacts_icon_add_account;
        String Uri3 = "drawable://" + R.drawable.mx_icon_colleague_directory;
        String Uri4 = "drawable://" + R.drawable.mx_add_new_friend_icon;
        // Removes any disk-cached image stored under each URI, so the icons are decoded from the
        // current drawables and not from an earlier cached copy.
        DiskCacheUtils.removeFromCache(Uri1, ImageLoader.getInstance().getDiskCache());
        DiskCacheUtils.removeFromCache(Uri2, ImageLoader.getInstance().getDiskCache());
        DiskCacheUtils.removeFromCache(Uri3, ImageLoader.getInstance().getDiskCache());
        DiskCacheUtils.removeFromCache(Uri4, ImageLoader.getInstance().getDiskCache());
        // All four icons use the kit's avatar display options and the shared first-display
        // animation listener.
        ImageLoader.getInstance().displayImage(Uri1, search_name_icon, MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
        ImageLoader.getInstance().displayImage(Uri2, mx_add_public_num, MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
        ImageLoader.getInstance().displayImage(Uri3, mx_add_contacts_company, MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
        ImageLoader.getInstance().displayImage(Uri4, mx_search_add_new_friend, MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
    }

    // 手机键盘返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the key; every other key keeps its default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                AddPersonalContactActivity.this.finish();
                return true;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 按配置的类名启动自定义的联系人页面.
     *
     * @return 返回true，表明已启动自定义页面. false,表明没有启动自定义页面
     */
    public boolean isStartCustomActivity(Context context, String customClass, ContactsParams params) {
        // A null or empty class name returns false at once, so the caller opens the default
        // screen.
        if (TextUtils.isEmpty((customClass))) {
            return false;
        }

        //反射加载自定义页面类
        try {
            // A name that cannot be loaded throws ClassNotFoundException, which is caught below
            // and ends in false.
            Class<?> customActivityClass = Class.forName(customClass);
            // Only subclasses of Activity are started; any other class falls through to false.
            if (null != customActivityClass & Activity.class.isAssignableFrom(customActivityClass)) {
                Intent intent = new Intent(context, customActivityClass);
                // The params are serialized to a string by ContactsDataHelper and passed under the
                // "params" extra, so the custom screen must read them from there.
                intent.putExtra("params", ContactsDataHelper.getInstance().param2String(params));
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            // A failed start is logged and reported as false, for example when the activity is not
            // declared. The caller then opens the default contacts screen.
            e.printStackTrace();
        }

        return false;
    }
}
