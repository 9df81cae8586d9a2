package com.welbefen.kit.ui.chat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXLocationData;
import com.welbefen.kit.plugin.android.dignostic.DiagnosticActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * PLAIN STAND-IN, NOT A MAP: no map renderer is built into this project, and the host that should
 * hand ChatManager a map adapter sets none. This stand-in lets the location screens run: its "map"
 * is a text view showing the marked coordinates, the position comes from the system's last known
 * location, place names and search results come from the platform Geocoder (when the device has
 * one), and the "screenshot" sent with a location is a picture of that text view.
 */
public class PlainLocationMessageAdapter implements ChatManager.LocationMessageAdapter, ChatManager.OnMapListItemClickListener {

    private static final String KEY_LATITUDE = "plain_map_latitude";
    private static final String KEY_LONGITUDE = "plain_map_longitude";

    private Context context;
    private TextView mapView;
    private double latitude;
    private double longitude;

    @Override
    public View getMapView(Context context, Bundle savedInstanceState, DiagnosticActivity.TestMapResultCallBack callBack) {
        this.context = context;
        mapView = new TextView(context);
        mapView.setGravity(Gravity.CENTER);
        mapView.setBackgroundResource(R.color.mx_map_stand_in_bg);
        if (savedInstanceState != null) {
            latitude = savedInstanceState.getDouble(KEY_LATITUDE);
            longitude = savedInstanceState.getDouble(KEY_LONGITUDE);
        }
        showMarker();
        if (callBack != null) {
            callBack.fail(context.getString(R.string.mx_map_stand_in_result), context.getString(R.string.mx_map_stand_in_reason));
        }
        return mapView;
    }

    /**
     * Finds the current position and offers it, with its geocoded places, as the first page of the
     * pick list.
     */
    @Override
    public void onMapCreate() {
        ChatManager chatManager = MXUIEngine.getInstance().getChatManager();
        chatManager.setMapListItemClickListener(this);
        List<MXLocationData> places = new ArrayList<MXLocationData>();
        Location location = lastKnownLocation();
        if (location != null) {
            addMarker(location.getLatitude(), location.getLongitude());
            places.addAll(geocode(null, location.getLatitude(), location.getLongitude()));
            if (places.isEmpty()) {
                places.add(toData(context.getString(R.string.mx_map_my_location), null, location.getLatitude(), location.getLongitude()));
            }
        }
        if (chatManager.getOnMapAdapterRefreshListener() != null) {
            chatManager.getOnMapAdapterRefreshListener().onAdapterRefreshed(places, 1);
        }
    }

    @Override
    public List<MXLocationData> onInputDataChange(String s) {
        List<MXLocationData> result = geocode(s, 0, 0);
        ChatManager.OnMapAdapterRefreshListener listener = MXUIEngine.getInstance().getChatManager().getOnMapAdapterRefreshListener();
        if (listener != null) {
            listener.onInputAdapterRefreshed(result);
        }
        return result;
    }

    @Override
    public void addMarker(double mLatitude, double mLongitude) {
        latitude = mLatitude;
        longitude = mLongitude;
        showMarker();
    }

    /**
     * Hands back the picture of the stand-in view as base64 PNG, the form location messages carry.
     */
    @Override
    public void getScreenShot(ChatManager.LocationMessageScreenShotListener listener) {
        if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            mapView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(width / 2, View.MeasureSpec.EXACTLY));
            mapView.layout(0, 0, width, width / 2);
        }
        Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        listener.onFinish(Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
    }

    @Override
    public void onMapItemClick(double latitude, double longitude, boolean isMarkerClick) {
        addMarker(latitude, longitude);
    }

    /**
     * The geocoder gives one page only, so a request for more ends the list.
     */
    @Override
    public void onPageNumerChangeListener(int position) {
        ChatManager.OnMapAdapterRefreshListener listener = MXUIEngine.getInstance().getChatManager().getOnMapAdapterRefreshListener();
        if (listener != null) {
            listener.onAdapterRefreshed(new ArrayList<MXLocationData>(), position);
        }
    }

    // A text view has no map engine to start, pause or stop.
    @Override
    public void onMapResume() {
    }

    @Override
    public void onMapPause() {
    }

    @Override
    public void onMapDestroy() {
    }

    @Override
    public void onMapSaveInstance(Bundle outState) {
        outState.putDouble(KEY_LATITUDE, latitude);
        outState.putDouble(KEY_LONGITUDE, longitude);
    }

    private void showMarker() {
        mapView.setText(context.getString(R.string.mx_map_stand_in_text, latitude, longitude));
    }

    /**
     * The newest fix any provider has, or null without the location permission or a fix.
     */
    private Location lastKnownLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Places named like the query, or near the coordinates when the query is null.
     */
    private List<MXLocationData> geocode(String query, double lat, double lon) {
        List<MXLocationData> result = new ArrayList<MXLocationData>();
        if (!Geocoder.isPresent()) {
            return result;
        }
        try {
            Geocoder geocoder = new Geocoder(context);
            List<Address> addresses = query == null ? geocoder.getFromLocation(lat, lon, 10) : geocoder.getFromLocationName(query, 10);
            if (addresses != null) {
                for (Address address : addresses) {
                    String name = address.getFeatureName() != null ? address.getFeatureName() : address.getLocality();
                    result.add(toData(name, address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null,
                            address.getLatitude(), address.getLongitude()));
                }
            }
        } catch (IOException e) {
            // No geocoding service answered: the list stays empty.
            e.printStackTrace();
        }
        return result;
    }

    private static MXLocationData toData(String name, String address, double lat, double lon) {
        MXLocationData data = new MXLocationData();
        data.setMXLocationName(name);
        data.setMXLocationAddress(address);
        data.setMXLatitude(lat);
        data.setMXLongitide(lon);
        return data;
    }
}
