/*
 * Shows the signed-in user's own contact details as a list of rows built at run time, with
 * editing, avatar and QR entry points. onCreate reads the current identity, asks ContactService
 * for that person's detail, and reads the cached real-name check result into realCheckMaps. When
 * the detail callback succeeds, fillPersonInfo inflates one row per UserDetailShow into
 * detailContainer, then appends real-check rows if the verify listener and the map are both
 * present. Edits and avatar changes come back through onActivityResult, which updates the model
 * and the matching row in place through itemViewMap.
 */
package com.welbefen.kit.internal.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.RealCheckInfo;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.EditAccountChangeItemActivity;
import com.welbefen.kit.internal.common.bean.UserDetailShow;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.ContactService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.startup.MXAppLauncher;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通讯录人员个人详情(当前用户)
 * 
 */
public class ContactDetailMeActivity extends BaseActivity {

    /**
     * Detail model from the service callback; null until success runs, and later read by row click
     * handlers and onActivityResult.
     */
    private WBPersonExtension personExtension = null;

    private ImageButton titleLeftButton = null;

    private TextView titleName = null;

    private ContactService service = null;

    /**
     * Holds -999 only until onCreate replaces it with the current identity's id.
     */
    private int currentUserID = -999;

    private LinearLayout detailContainer = null;

    private boolean isSelectImage = false;

    private LayoutInflater mInflater = null;

    /**
     * Maps a column key to the value TextView of each revisable plain row, so an edited value can
     * be redrawn without rebuilding the list; cleared before each fill.
     */
    private Map<String, TextView> itemViewMap = new HashMap<String, TextView>();

    private ImageView mAvatarView = null;

    private String TO_BE_CERTIFIED="H";

    private String VERIFIED="S";

    private String VERIFIED_FAILED="F";

    /**
     * True until the verify-complete callback runs; after that, tapping the real-check row shows a
     * notice instead of starting verification again.
     */
    private boolean clickable=true;

    /**
     * Keys are the localized label strings, so rows look values up by label rather than by
     * position.
     */
    private Map<String, String> realCheckMaps=new HashMap<String, String>();

    private RealCheckInfo realCheckInfo=null;

    /**
     * Taken from MXKit once in initView; when it is null, no real-check rows are shown and the
     * name and cellvoice1 rows keep their edit arrows.
     */
    private MXKit.OnVerifyClickListener listener=null;

    private ProgressBar firstloading;

    private static final int REQUEST_CODE_TAKE_PICTURE = 12;

    private static final int REQUEST_CODE_IMAGE_PIC = 14;

    private static final int REQUEST_CODE_CHANGE_ITEM = 15;

    private static final int REQUSTCODE_IMAGE_URL = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_person_detail_me);

        mInflater = LayoutInflater.from(this);
        // The same id is passed as both arguments of loadPersonDetail, so the service loads the
        // viewer's own record.
        currentUserID = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        service = new ContactService();

        initView();
        // Starts the detail request; the rows are built later, inside its success callback.
        loadPersonDetail();
        getRealChkInfo();
    }

    private void initView() {
        titleName = (TextView)findViewById(R.id.title_name);
        titleLeftButton = (ImageButton)findViewById(R.id.title_left_button);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        firstloading=(ProgressBar)findViewById(R.id.firstloading);
        listener= MXKit.getInstance().getOnVerifyClickListener();
    }

    private void loadPersonDetail() {

        firstloading.setVisibility(View.VISIBLE);
        WBViewCallBack callBack = new WBViewCallBack(this) {

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object data) {
                super.success(data);
                personExtension = (WBPersonExtension)data;
                initScreen();
                firstloading.setVisibility(View.GONE);

            }
        };

        // The progress bar shown above is hidden only in success, so it stays visible if the
        // request never succeeds.
        service.loadPersonDetail(currentUserID, currentUserID, callBack);
    }

    private void initScreen() {
        titleName.setText(R.string.mx_more_current_account_info);
        detailContainer = (LinearLayout)findViewById(R.id.detail_content_container);

        fillPersonInfo();
    }

    private void fillPersonInfo() {

        // A null or empty list adds no detail rows, though real-check rows can still be appended
        // below.
        List<UserDetailShow> userDetailList = personExtension.getUserShow();
        if ((userDetailList != null) && !userDetailList.isEmpty()) {
            itemViewMap.clear();
            for (final UserDetailShow userdetail : userDetailList) {

                View itemView;
                String column = userdetail.getColumn();
                String value = userdetail.getValue();
                if (value != null) {
                    value = value.trim();
                }
                // Three row kinds come from one list: avatar, qrcode and a plain name/value row
                // for every other column.
                if ("avatar".equals(column)) {
                    itemView = mInflater.inflate(R.layout.mx_person_detail_simple_item_avatar, null);

                    mAvatarView = (ImageView)itemView.findViewById(R.id.avatar);
                    fillAvatar(personExtension.getAvatar_url(), mAvatarView);
                    ImageView arrow = (ImageView)itemView.findViewById(R.id.item_arrow);

                    // A non-revisable avatar row hides its arrow and gets no click handler.
                    if (userdetail.isRevisable()) {

                        arrow.setVisibility(View.VISIBLE);
                        LinearLayout item = (LinearLayout)itemView.findViewById(R.id.item_container);
                        item.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ContactDetailMeActivity.this, LargeAvatarActivity.class);
                                intent.putExtra("small_avatar", personExtension.getAvatar_url());
                                intent.putExtra("large_avatar", personExtension.getLargeAvatar_url());
                                intent.putExtra("person_id", personExtension.getId());
                                // The result comes back under REQUSTCODE_IMAGE_URL and is handled
                                // in onActivityResult.
                                ContactDetailMeActivity.this.startActivityForResult(intent, REQUSTCODE_IMAGE_URL);
                            }
                        });
                    } else {
                        arrow.setVisibility(View.GONE);
                    }

                } else if ("qrcode".equals(column)) {

                    // The QR row always opens the QR screen, whatever isRevisable says, and never
                    // shows an arrow.
                    itemView = mInflater.inflate(R.layout.mx_person_detail_simple_item_qr, null);
                    LinearLayout item = (LinearLayout)itemView.findViewById(R.id.item_container);
                    ImageView arrow = (ImageView)itemView.findViewById(R.id.item_arrow);
                    item.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ContactDetailMeActivity.this, ContactDetailMeQRActivity.class);
                            intent.putExtra(ContactDetailMeQRActivity.USER_AVATAR_URL, personExtension.getAvatar_url());
                            intent.putExtra(ContactDetailMeQRActivity.USER_NAME, personExtension.getName());
                            startActivity(intent);
                        }
                    });
                    arrow.setVisibility(View.GONE);
                } else {

                    itemView = mInflater.inflate(R.layout.mx_person_detail_simple_item, null);

                    LinearLayout item_container = (LinearLayout)itemView.findViewById(R.id.item_container);
                    LinearLayout value_container = (LinearLayout)itemView.findViewById(R.id.item_value_container);
                    TextView item_value = (TextView)itemView.findViewById(R.id.item_value);
                    ImageView arrow = (ImageView)itemView.findViewById(R.id.item_arrow);
                    // ID numbers go through WBSysUtils.setHideCardId instead of being shown as raw
                    // text.
                    if (TextUtils.equals(column, "id_number")) {
                        WBSysUtils.setHideCardId(item_value, value);
                    } else {
                        item_value.setText(value);
                    }
                    item_value.setVisibility(View.VISIBLE);

                    // 可修改的才有修改按钮
                    if (userdetail.isRevisable()) {
                        // 如果该字段为手机和姓名，而且有认证按钮就去掉这个修改按钮
                        if (("cellvoice1".equals(column) || "name".equals(column)) && listener != null) {
                            // When a verify listener exists, name and cellvoice1 are changed
                            // through verification, so they lose their edit arrow and click
                            // handler here.
                            arrow.setVisibility(View.GONE);
                        } else {
                            arrow.setVisibility(View.VISIBLE);
                            item_container.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent simpleIntent = new Intent(ContactDetailMeActivity.this, EditAccountChangeItemActivity.class);
                                    simpleIntent.putExtra("edit_item", userdetail.getColumn());
                                    simpleIntent.putExtra("item_name", userdetail.getName());
                                    simpleIntent.putExtra("item_value", userdetail.getValue());
                                    ContactDetailMeActivity.this.startActivityForResult(simpleIntent, REQUEST_CODE_CHANGE_ITEM);
                                }
                            });

                        }
                        // Every revisable plain row is registered, including name and cellvoice1
                        // rows without edit arrows, so refreshChangedItemValue can still update
                        // them.
                        itemViewMap.put(userdetail.getColumn(), item_value);

                    } else {
                        arrow.setVisibility(View.GONE);
                    }
                }

                ImageView itemDevider = (ImageView)itemView.findViewById(R.id.item_divider);
                // Only the first row added to an empty container hides its divider, so a divider
                // separates each later row from the one above.
                if (detailContainer.getChildCount() == 0) {
                    itemDevider.setVisibility(View.GONE);
                }
                TextView name = (TextView)itemView.findViewById(R.id.item_name);
                String nameStr = userdetail.getName();
                if (nameStr != null) {
                    nameStr = nameStr.trim();
                }
                // Concatenating with an empty string makes a null name show as the text "null".
                name.setText("" + nameStr);
                detailContainer.addView(itemView);
            }
        }
        // Real-check rows follow the detail rows only if getRealChkInfo has already filled the map
        // when this runs.
        if(listener!=null && realCheckMaps!=null && realCheckMaps.size()!=0){
            fillRealchkInfo();
        }

    }

    private void fillAvatar(String avatar_url, ImageView mImageView) {

        // Loads the avatar asynchronously with the kit's avatar display options and the shared
        // first-show animation listener.
        ImageLoader.getInstance().displayImage(avatar_url, mImageView, MXKit.getInstance().getAvatarDisplayImageOptions(), Constant.animateFirstListener);
    }

    /**
     * 获取用户实名认证信息
     */
    private void getRealChkInfo(){

        if(!realCheckMaps.isEmpty()){
            realCheckMaps.clear();
        }
        int current=MXAPI.getInstance(this).currentUser().getAccountId();
        // The result is read from a cache keyed by "chk_key" plus the account id; for example,
        // account 42 reads "chk_key42".
        realCheckInfo= (RealCheckInfo) MXAPI.readObj("chk_key"+current);
        // Three outcomes: no cached object gives one "not verified" entry, a blank certificate
        // number gives one "verify failed" entry, and otherwise three entries (status, card type,
        // number).
        if(realCheckInfo==null){
            realCheckMaps.put(getResources().getString(R.string.real_check),getString(R.string.not_verify));
        }else{
            if(TextUtils.isEmpty(realCheckInfo.getCertificateNo())){
                realCheckMaps.put(getResources().getString(R.string.real_check),getString(R.string.verify_failed));
            }else{
                realCheckMaps.put(getResources().getString(R.string.real_check),getString(R.string.verified));
                realCheckMaps.put(getResources().getString(R.string.card_name),getString(R.string.id_card));
                realCheckMaps.put(getResources().getString(R.string.card_num),realCheckInfo.getCertificateNo());
            }
        }
    }

    /**
     * 往用户点详情里添加用户的实名认证信息
     */
    private void fillRealchkInfo(){

        // The map size picks the layout: one entry makes one tappable status row, three entries
        // make three read-only rows.
        for(int i=0;i<realCheckMaps.size();i++){
            View itemView= mInflater.inflate(R.layout.mx_person_detail_simple_item, null);
            LinearLayout item_container = (LinearLayout)itemView.findViewById(R.id.item_container);
            final TextView item_value = (TextView)itemView.findViewById(R.id.item_value);
            ImageView arrow = (ImageView)itemView.findViewById(R.id.item_arrow);
            TextView name = (TextView)itemView.findViewById(R.id.item_name);

            // With one entry the user has not yet passed the check, so the row starts verification
            // through the listener with the launcher's login name and password.
            if(realCheckMaps.size()==1){
                arrow.setVisibility(View.VISIBLE);
               item_container.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(clickable){
                           if(listener!=null){
                               listener.onClick(MXAppLauncher.getInstance().getLoginName(),MXAppLauncher.getInstance().getPassword());
                           }
                        }else {
                            // Shown when clickable has been cleared by the completion callback.
                            Toast.makeText(ContactDetailMeActivity.this, "" + getString(R.string.verify_notice), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                name.setText(getString(R.string.real_check));
                item_value.setText(realCheckMaps.get(getString(R.string.real_check)));

                //认证完成后回调该方法
                MXKit.getInstance().setOnVerifyCompleteListener(new MXKit.OnVerifyCompleteListener() {
                    @Override
                    public void onComplete() {
                        // After completion the row shows the verified text, and clickable is
                        // cleared.
                        item_value.setText(getString(R.string.verified));
                        clickable=false;
                    }
                });
            }else{
                arrow.setVisibility(View.GONE);
                item_value.setVisibility(View.VISIBLE);
                // Rows are filled by fixed index and looked up by label, so display order does not
                // depend on HashMap iteration order.
                if(i==0){
                    name.setText(getString(R.string.real_check));
                    item_value.setText(realCheckMaps.get(getString(R.string.real_check)));
                }else if(i==1){
                    name.setText(getString(R.string.card_name));
                    item_value.setText(realCheckMaps.get(getString(R.string.card_name)));
                }else if(i==2){
                    name.setText(getString(R.string.card_num));
                    String card_num=realCheckMaps.get(getString(R.string.card_num));
                    if(!TextUtils.isEmpty(card_num)){
                        // Keeps the first four characters and everything from index 14, masking
                        // ten in between; an 18-character number shows 4 digits, 10 asterisks and
                        // its last 4. Numbers of 14 characters or fewer leave the value text as
                        // inflated.
                        if(card_num.length()>14){
                            item_value.setText(card_num.substring(0,4)+"**********"+ card_num.substring(14));
                        }
                    }
                }
            }
            ImageView itemDevider = (ImageView)itemView.findViewById(R.id.item_divider);
            // Same rule as in fillPersonInfo: a divider only when a row is already above.
            if (detailContainer.getChildCount() == 0) {
                itemDevider.setVisibility(View.GONE);
            }
            detailContainer.addView(itemView);

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the screen and consumes the key, so the superclass never sees it.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results change nothing on screen.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUSTCODE_IMAGE_URL) {
                // The new image is shown from the "image_url" extra, while the model stores the
                // "avatar_url" extra, so the two can hold different strings.
                String avatar_url = data.getStringExtra("image_url");
                fillAvatar(avatar_url, mAvatarView);
                personExtension.setAvatar_url(data.getStringExtra("avatar_url"));
            } else if(requestCode==REQUEST_CODE_CHANGE_ITEM){
                String new_value = data.getStringExtra("change_value");
                String change_column = data.getStringExtra("change_column");
                // Only the one changed column is updated; the list is not rebuilt.
                refreshChangedItemValue(change_column, new_value);
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshChangedItemValue(String column, String newItem) {
        // Department changes are ignored here, so the department row keeps its old text.
        if ("department".equals(column)) {
            return;
        } else {
            List<UserDetailShow> userDetailList = personExtension.getUserShow();
            if ((userDetailList != null) && !userDetailList.isEmpty()) {

                for (UserDetailShow userDetailShow : userDetailList) {
                    if (column.equals(userDetailShow.getColumn())) {

                        // Only the first entry whose column matches is updated, and the return
                        // below stops the loop there.
                        userDetailShow.setValue(newItem);
                        TextView item_view = itemViewMap.get(column);
                        if (item_view != null) {
                            // A null or whitespace-only new value clears the row; an id_number
                            // value is masked as in fillPersonInfo.
                            if (newItem != null && !"".equals(newItem.trim())) {
                                if (TextUtils.equals(column, "id_number")) {
                                    WBSysUtils.setHideCardId(item_view, newItem);
                                } else {
                                    item_view.setText(newItem);
                                }

                            } else {
                                item_view.setText("");
                            }
                        }
                        return;
                    }
                }
            }
        }

    }
}
