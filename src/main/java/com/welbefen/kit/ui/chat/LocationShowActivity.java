/*
 * Shows one shared location on an embedded map and offers actions on it. onCreate first builds the
 * views and asks the chat manager's location adapter for a map view, then reads coordinates and
 * labels from the launching Intent and places a marker; later lifecycle callbacks are forwarded to
 * that same adapter. A single onClick serves both the toolbar buttons and the items of a bottom
 * sheet. show builds that sheet either in share/tag/favorite mode or in navigation mode, and the
 * dialog field keeps the most recent one. Favoriting posts the message id to the server, and
 * navigation hands the coordinates to an external map app by URI.
 */
package com.welbefen.kit.ui.chat;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.ui.RootActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LocationShowActivity extends RootActivity implements View.OnClickListener{

    /**
     * Request method and path used together by collectMessage to favorite the current message.
     */
    private String REQUEST_POST = "POST";
    private String COLLECTION_URL = "/api/v1/messages/favorite/current";

    private LinearLayout map_container;
    private View mapView;
    private ImageView naviButton;
    private ImageView backButton;
    private ImageView titleMore;
    private TextView location;
    /**
     * Coordinates and labels are filled from the Intent in handleLocationData; a missing
     * coordinate extra becomes 0.0.
     */
    private String address = null;
    private double latitude;
    private double longitude;
    private ChatManager chatManager;
    private ChatManager.LocationMessageAdapter adapter;
    private boolean isfirstLoc = true;
    private String locationName,locationAddress,locationImage;
    /**
     * Id of the chat message being shown; it defaults to 0 when the Intent lacks it and is sent
     * as-is when favoriting.
     */
    private int messageId;
    /**
     * Latest sheet built by show; the dismiss calls in onClick act on whichever sheet was created
     * last.
     */
    private Dialog dialog;
    private View inflate;
    /**
     * Sheet rows are looked up again from the freshly inflated layout on every show call.
     */
    private TextView delete;
    private TextView favorite;
    private TextView addTag;
    private TextView sendToFriends;
    private TextView gaodeMap;
    private TextView baiduMap;

    @Override
    public void setScreenOrientation() {

        // Locks this screen to portrait whenever RootActivity applies its orientation hook.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_preview);

        // initView must run first: handleLocationData writes to the location TextView and calls
        // the adapter, and both are only assigned there.
        initView(savedInstanceState);

        handleLocationData();

    }

    private void initView(Bundle savedInstanceState) {
        location = (TextView) findViewById(R.id.location);
        map_container = (LinearLayout) findViewById(R.id.map_view);
        naviButton = (ImageView) findViewById(R.id.navi_button);
        titleMore = (ImageView) findViewById(R.id.more_btn);
        backButton = (ImageView) findViewById(R.id.back_btn);

        // Makes the more button visible so the share/tag/favorite sheet can be reached.
        titleMore.setVisibility(View.VISIBLE);

        // These three toolbar buttons share onClick with the sheet items, which are registered
        // later in show.
        backButton.setOnClickListener(this);
        titleMore.setOnClickListener(this);
        naviButton.setOnClickListener(this);

        chatManager = MXUIEngine.getInstance().getChatManager();
        // The adapter obtained here is kept in a field and also receives the map lifecycle calls
        // in onResume, onPause, onSaveInstanceState and onDestroy.
        adapter = chatManager.getLocationMapAdapterLisener().getAdapter();

        // The saved state is passed on so the map can restore what onSaveInstanceState stored
        // through the adapter.
        mapView = adapter.getMapView(this, savedInstanceState, null);

        map_container.addView(mapView);
    }

    private void handleLocationData() {
        Intent intent = getIntent();
        // Extras "v" and "v1" carry latitude and longitude; if either is absent the value is 0.0,
        // so the marker lands on 0,0 for that axis.
        latitude = intent.getDoubleExtra("v", 0);
        longitude = intent.getDoubleExtra("v1", 0);
        locationName = intent.getStringExtra("locationName");
        locationAddress = intent.getStringExtra("locationAddress");
        locationImage = intent.getStringExtra("locationImage");
        messageId = intent.getIntExtra("messageId", 0);

        // The title shows the location name; a null extra leaves the TextView empty.
        location.setText(locationName);

        // The marker is placed only after the map view was created and attached in initView.
        adapter.addMarker(latitude, longitude);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.onMapDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onMapResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.onMapPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the adapter add the map's state to outState, which comes back as savedInstanceState
        // in getMapView.
        adapter.onMapSaveInstance(outState);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id, so toolbar buttons and sheet rows can share this one listener.
        int id = view.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.more_btn) {
            // The more button opens the share/tag/favorite sheet; the navigation button opens the
            // map-app sheet.
            show(true);
        } else if (id == R.id.navi_button) {
            show(false);
        } else if (id == R.id.baidu_map) {
            openBaiduMap(latitude, longitude, locationName);
        } else if (id == R.id.gaode_map) {
            openAmap(latitude, longitude, locationName);
        } else if (id == R.id.send_to_friends) {
            // Shares name, address, image and coordinates into a chat, then closes the sheet.
            MXAPI.getInstance(this).shareLocationToChat(this, locationName, locationAddress, locationImage, latitude, longitude);
            dialog.dismiss();
        } else if (id == R.id.add_tag) {
            // Closes the current sheet and replaces it with a new navigation sheet.
            dialog.dismiss();
            show(false);
        } else if (id == R.id.favorite) {
            // The request is asynchronous, so the sheet closes at once, and the result arrives
            // later as a toast.
            collectMessage(messageId);
            dialog.dismiss();
        }
    }

    public void show(boolean isMoreButton) {
        // A new Dialog is built on every call and replaces the reference to the previous one.
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);

        inflate = LayoutInflater.from(this).inflate(R.layout.map_bottom_dialog, null);

        sendToFriends = (TextView) inflate.findViewById(R.id.send_to_friends);
        addTag = (TextView) inflate.findViewById(R.id.add_tag);
        delete = (TextView) inflate.findViewById(R.id.delete);
        favorite = (TextView) inflate.findViewById(R.id.favorite);
        gaodeMap = (TextView) inflate.findViewById(R.id.gaode_map);
        baiduMap = (TextView) inflate.findViewById(R.id.baidu_map);

        // The delete row is hidden in both modes.
        delete.setVisibility(View.GONE);
        // true shows share, tag and favorite; false shows only the two map-app rows.
        if (isMoreButton) {
            sendToFriends.setVisibility(View.VISIBLE);
            addTag.setVisibility(View.VISIBLE);
            favorite.setVisibility(View.VISIBLE);
            gaodeMap.setVisibility(View.GONE);
            baiduMap.setVisibility(View.GONE);
        } else {
            sendToFriends.setVisibility(View.GONE);
            addTag.setVisibility(View.GONE);
            favorite.setVisibility(View.GONE);
            gaodeMap.setVisibility(View.VISIBLE);
            baiduMap.setVisibility(View.VISIBLE);
        }

        // All five rows get the listener, but hidden rows cannot be tapped, so only the visible
        // mode's rows fire.
        gaodeMap.setOnClickListener(this);
        baiduMap.setOnClickListener(this);
        sendToFriends.setOnClickListener(this);
        addTag.setOnClickListener(this);
        favorite.setOnClickListener(this);

        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        // With bottom gravity, lp.y offsets the sheet upward from the bottom edge by 20.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20; // 新位置Y坐标
        dialogWindow.setAttributes(lp);
        dialog.show();// 显示对话框

    }

    private void collectMessage(int messageId) {

        // The id is sent as a single form field, for example 42 becomes "message_id"="42".
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("message_id", String.valueOf(messageId)));

        // Posts to the favorite path; the outcome is reported only through a toast, and the two
        // null arguments are passed through unchanged.
        MXAPI.getInstance(this)
                .invokeRequest(REQUEST_POST, COLLECTION_URL, params, null, null, new MXRequestCallBack(this) {
                    @Override
                    public void onSuccess(String respESC) {
                        Toast.makeText(context, LocationShowActivity.this.getString(R.string.mx_map_has_been_collected), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(MXError error) {
                        Toast.makeText(context, LocationShowActivity.this.getString(R.string.mx_map_collected_failed), Toast.LENGTH_SHORT).show();
                    }

                });
    }

    private void openBaiduMap(double latitude, double longitude, String locationName) {
        // Opens navigation only when isInstallByread finds the app; otherwise it shows a
        // not-installed toast.
        if (isInstallByread("com.baidu.BaiduMap")) {
            Intent intent = new Intent();
            // The destination is latitude then longitude joined by a comma, for example
            // "31.2,121.5"; the Intent carries only this data URI.
            intent.setData(Uri.parse("baidumap://map/direction?region=&destination="
                    + latitude + "," + longitude + "&origin=&mode=driving"));
            startActivity(intent);
        }else{
            Toast.makeText(this,getString(R.string.mx_map_app_not_exist),Toast.LENGTH_SHORT).show();
        }
    }

    private void openAmap(double latitude, double longitude, String locationName) {
        if (isInstallByread("com.autonavi.minimap")){
            // Any exception from building or starting the Intent is caught and reported as an
            // open-failed toast.
            try {
                // The start label comes from a string resource, the destination is the shown
                // coordinates, and locationName is concatenated into dname without encoding.
                Intent intent = new Intent("android.intent.action.VIEW",
                        android.net.Uri.parse("amapuri://route/plan/?sid=BGVIS1&slat=&slon=&sname="
                                + getString(R.string.mx_map_my_location) + "&did=BGVIS2&dlat="
                                +latitude+"&dlon="+longitude
                                +"&dname="+locationName+"&dev=0&t=0"));
                // The package restriction routes the Intent only to that app; the flags start it
                // in a new task and clear activities above it.
                intent.setPackage("com.autonavi.minimap");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }catch (Exception e){
                Toast.makeText(this,getString(R.string.mx_map_opended_faild),Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this,getString(R.string.mx_map_app_not_exist),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断是否安装目标应用
     *
     */
    private boolean isInstallByread(String packageName) {
        // Treats the app as installed when a directory named after the package exists under
        // /data/data, and false otherwise.
        return new File("/data/data/" + packageName).exists();
    }
}
