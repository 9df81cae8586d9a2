/*
 * Lets the user pick a location on a map screen and hands it back to the calling screen as an
 * activity result. The map view, the nearby results, the search results and the screenshot all
 * come from an adapter taken from the ChatManager's adapter listener. This activity forwards
 * lifecycle events, paging, search text and item taps to that adapter, and renders what it reports
 * back through an OnMapAdapterRefreshListener. The chosen point is held in the locationName,
 * locationAddress, latitude, longitude and imagebase64 fields. The first nearby result fills them,
 * and each tap on the nearby list overwrites them. Send asks the adapter for a screenshot and,
 * when it arrives, finishes with RESULT_OK and an intent carrying those fields.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXLocationData;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.ui.widget.MXVariableEditText;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationActivity extends RootActivity implements View.OnClickListener, IXListViewListener {

    private XListView listView = null;

    private View mapView;

    private TextView cancel, send;

    public Boolean isRefreshList;
    private Boolean isFirstLoc;
    private double latitude;
    private double longitude;
    private ChatManager.LocationMessageAdapter adapter;
    private LinearLayout searchButton;
    private FrameLayout map_Container;
    private String locationName;
    private String locationAddress;
    private String imagebase64;
    private LocationListAdapter listAdapter;
    /**
     * Holds the nearby results. listAdapter is built over this same list object, so clearing it or
     * adding to it changes what the list shows after notifyDataSetChanged.
     */
    private List<MXLocationData> datas = new ArrayList<MXLocationData>();
    /**
     * Holds the search results. It is cleared and refilled on every onInputAdapterRefreshed call.
     */
    private List<MXLocationData> inputListDatas = new ArrayList<MXLocationData>();
    private ChatManager chatManager;
    /**
     * Starts at 1 and grows by one on each load-more. The adapter's refresh then reports which
     * page its rows belong to.
     */
    private int pageNumber = 1;
    private ProgressBar progressBar;
    private RelativeLayout searchInput;
    private ImageView shadow;
    private LinearLayout locationMap;
    private ListView inputList;
    private InputMethodManager inputManager;
    private MXVariableEditText inputKeyWords;
    private RelativeLayout title;
    private ImageView removeButton;

    private LocationListAdapter inputListAdapter;


    private ProgressBar sendingBar;
    private List<MXLocationData> newDatas = new ArrayList<MXLocationData>();
    private List<MXLocationData> adapterList = new ArrayList<MXLocationData>();
    /**
     * Override the onLoadMore method
     */
    @Override
    public void onLoadMore() {
        // The new page number is only reported to the listener. Rows for that page arrive later
        // through onAdapterRefreshed. For example, the first load-more moves the page from 1 to 2,
        // and the refresh for page 2 appends to datas instead of replacing it.
        pageNumber += 1;
        ChatManager.OnMapListItemClickListener onMapListItemClickListener = chatManager.getMapListItemClickListener();
        if (null != onMapListItemClickListener) {
            onMapListItemClickListener.onPageNumerChangeListener(pageNumber);
        }

    }

    private MXVariableTextView searchCancel;

    @Override
    public void onRefresh() {

    }

    public LocationActivity() {
        // The chained assignment autoboxes true into both Boolean fields.
        isFirstLoc = isRefreshList = true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mx_map_location_activity);
        // The order matters. initView fetches chatManager and the views, handleLocationData then
        // sets adapter, and both the text watcher and adapter.onMapCreate use that adapter.
        initView();
        handleLocationData(savedInstanceState);
        HandleInputData();
        adapter.onMapCreate();
    }

    /**
     * Takes the adapter from the ChatManager's adapter listener and places its map view into
     * map_Container. It then registers the callbacks through which the adapter drives this screen.
     */
    private void handleLocationData(final Bundle bundle) {
        if (null != chatManager.getLocationMapAdapterLisener()) {
            adapter = chatManager.getLocationMapAdapterLisener().getAdapter();
        }
        mapView = adapter.getMapView(this, bundle, null);
        map_Container.addView(mapView);

        chatManager.setOnMapAdapterRefreshListener(new ChatManager.OnMapAdapterRefreshListener() {
            @Override
            public void beforeAdapterRefreshed(final boolean isRefreshList) {
                // True means a load is starting: the spinner shows, send is disabled and the list
                // is hidden until data arrives. False restores all three.
                if (isRefreshList) {
                    progressBar.setVisibility(View.VISIBLE);
                    send.setClickable(false);
                    listView.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    send.setClickable(true);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdapterRefreshed(final List<MXLocationData> MXLocationDatas, int pageNumber) {
                listView.setVisibility(View.VISIBLE);
                // A page of 1 or lower starts a new result set, so the old rows are dropped.
                // Higher pages append to datas.
                if (pageNumber <= 1) {
                    datas.clear();
                }
                listView.stopLoadMore();
                datas.addAll(MXLocationDatas);
                if (pageNumber <= 1) {
                    // A new LocationListAdapter is built only for the first page. Its constructor
                    // marks row 0 as selected, so a fresh result set shows the first entry as
                    // chosen. Later pages reuse this adapter, which shares datas.
                    listAdapter = new LocationListAdapter(LocationActivity.this, datas);
                    listView.setAdapter(listAdapter);
                }
                listAdapter.notifyDataSetChanged();

                progressBar.setVisibility(View.GONE);
                // The first row becomes the default choice, so send works without a tap.
                // locationAddress is not set here; it keeps whatever a previous tap stored, or
                // null.
                if (null != datas && datas.size() != 0) {
                    LocationActivity.this.locationName = datas.get(0).getMXLocationName();
                    LocationActivity.this.imagebase64 = datas.get(0).getMXLocationImage();
                    LocationActivity.this.latitude = datas.get(0).getMXLatitude();
                    LocationActivity.this.longitude = datas.get(0).getMXLongitide();
                    send.setClickable(true);
                }
                // The click listener is set again on every refresh. It reads datas and listAdapter
                // at click time, so it always sees the current list.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position datas.size() is one past the last result row. It has no entry
                        // in datas, so the click is ignored.
                        if (i == datas.size()) {
                            return;
                        }
                        if (null == listAdapter) {
                            return;
                        }
                        listAdapter.setShowMap(new HashMap<Integer, Boolean>());
                        HashMap<Integer, Boolean> showMap = new HashMap<Integer, Boolean>();
                        showMap.put(i, true);
                        // Replacing showMap with a map that holds only the clicked position moves
                        // the check mark. For example, tapping row 3 gives {3=true}, so row 0
                        // loses its mark on redraw.
                        listAdapter.setShowMap(showMap);
                        listAdapter.notifyDataSetChanged();
                        LocationActivity.this.locationName = datas.get(i).getMXLocationName();
                        LocationActivity.this.locationAddress = datas.get(i).getMXLocationAddress();
                        LocationActivity.this.imagebase64 = datas.get(i).getMXLocationImage();
                        LocationActivity.this.latitude = datas.get(i).getMXLatitude();
                        LocationActivity.this.longitude = datas.get(i).getMXLongitide();
                        // The last argument is false for taps on the nearby list. Taps on a search
                        // result pass true.
                        ChatManager.OnMapListItemClickListener onMapListItemClickListener = chatManager.getMapListItemClickListener();
                        if (null != onMapListItemClickListener) {
                            onMapListItemClickListener
                                    .onMapItemClick(datas.get(i).getMXLatitude(), datas.get(i).getMXLongitide(), false);
                        }
                    }
                });
            }

            @Override
            public void onInputAdapterRefreshed(final List<MXLocationData> inputDatas) {
                inputListDatas.clear();
                inputListDatas.addAll(inputDatas);
                inputList.setVisibility(View.VISIBLE);
                // A fresh adapter is built for each search result set, so its check mark starts on
                // row 0.
                inputListAdapter = new LocationListAdapter(LocationActivity.this, inputListDatas);
                inputList.setAdapter(inputListAdapter);
                sendingBar.setVisibility(View.GONE);
                inputListAdapter.notifyDataSetChanged();

                inputList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (null == listAdapter) {
                            return;
                        }
                        // Picking a search result closes the search layout and returns to the map.
                        // It also asks the listener to move to that point. The name, address and
                        // coordinate fields are not changed here; listAdapter is only asked to
                        // redraw.
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        inputList.setVisibility(View.GONE);
                        locationMap.setVisibility(View.VISIBLE);
                        inputKeyWords.setText("");
                        shadow.setVisibility(View.GONE);
                        searchInput.setVisibility(View.GONE);
                        searchButton.setVisibility(View.VISIBLE);
                        title.setVisibility(View.VISIBLE);
                        ChatManager.OnMapListItemClickListener onMapListItemClickListener = chatManager.getMapListItemClickListener();
                        if (null != onMapListItemClickListener) {
                            onMapListItemClickListener
                                    .onMapItemClick(inputListDatas.get(i).getMXLatitude(), inputListDatas.get(i).getMXLongitide(),
                                            true);
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    private void initView() {
        listView = (XListView) findViewById(R.id.list);
        // The list pages by load-more only, with pull-to-refresh turned off.
        listView.setPullRefreshEnable(false);
        listView.setHasMore(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        cancel = (TextView) findViewById(R.id.cancel);
        send = (TextView) findViewById(R.id.send);
        searchInput = (RelativeLayout) findViewById(R.id.input_keyword);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        title = (RelativeLayout) findViewById(R.id.title_bar);
        shadow = (ImageView) findViewById(R.id.shadow);
        locationMap = (LinearLayout) findViewById(R.id.location_map);
        searchButton = (LinearLayout) findViewById(R.id.search_btn);
        inputList = (ListView) findViewById(R.id.input_list);
        inputKeyWords = (MXVariableEditText) findViewById(R.id.search_input);
        searchCancel = (MXVariableTextView) findViewById(R.id.cancel_btn);
        removeButton = (ImageView) findViewById(R.id.remove_icon);
        sendingBar = (ProgressBar) findViewById(R.id.sending_bar);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchCancel.setOnClickListener(this);
        map_Container = (FrameLayout) findViewById(R.id.map);
        cancel.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchInput.setOnClickListener(this);
        send.setOnClickListener(this);
        send.setClickable(false);
        removeButton.setOnClickListener(this);
        shadow.setOnClickListener(this);
        chatManager = MXUIEngine.getInstance().getChatManager();
    }

    private void HandleInputData() {
        inputKeyWords.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Blank or whitespace-only text hides the clear button and the spinner, but leaves
                // the search list as it is. Any other text switches from the map to the search
                // list. It also passes the full text to the adapter's onInputDataChange, and
                // sendingBar spins until onInputAdapterRefreshed hides it.
                if (charSequence.toString().trim().length() == 0) {
                    removeButton.setVisibility(View.GONE);
                    sendingBar.setVisibility(View.GONE);
                } else {
                    sendingBar.setVisibility(View.VISIBLE);
                    removeButton.setVisibility(View.VISIBLE);
                    shadow.setVisibility(View.GONE);
                    inputList.setVisibility(View.VISIBLE);
                    locationMap.setVisibility(View.GONE);
                    if (null != adapter) {
                        adapter.onInputDataChange(charSequence.toString());
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    public final static boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
        // Use GPS
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        // Use network
        boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        // Returns true when either the GPS or the network provider is enabled, and false only when
        // both are off.
        if (gps || network) {
            return true;
        }
        return false;
    }

    public final void openGPS() {
        // Opens the system location-source settings screen, using request code 0.
        Intent GPSIntent = new Intent();
        GPSIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
        startActivityForResult(GPSIntent, 0);
    }

    protected void onDestroy() {
        // Each lifecycle callback calls the superclass first and then passes the same event to the
        // adapter, so the map view follows the activity's lifecycle.
        super.onDestroy();
        adapter.onMapDestroy();
    }

    protected void onResume() {
        super.onResume();
        adapter.onMapResume();
    }

    protected void onPause() {
        super.onPause();
        adapter.onMapPause();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        adapter.onMapSaveInstance(outState);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel) {
            finish();
        } else if (id == R.id.send) {
            // The intent names ConversationActivity but is only returned through setResult; it is
            // not started.
            final Intent intent = new Intent(this, ConversationActivity.class);
            sendingBar.setVisibility(View.VISIBLE);

            // The result is sent only when the screenshot callback fires. The image extra carries
            // the URL the adapter supplies, not imagebase64. The other fields are read at callback
            // time, so a tap made while waiting changes what is sent.
            adapter.getScreenShot(new ChatManager.LocationMessageScreenShotListener() {
                @Override
                public void onFinish(String imageUrl) {
                    intent.putExtra("amap_location_image", imageUrl);
                    intent.putExtra("amap_location_title", locationName);
                    intent.putExtra("amap_location_small_title", locationAddress);
                    intent.putExtra("amap_location_latitude", latitude);
                    intent.putExtra("amap_location_longitude", longitude);
                    setResult(RESULT_OK, intent);
                    finish();
                    sendingBar.setVisibility(View.GONE);
                }
            });

        } else if (id == R.id.search_btn) {
            showSearchLayout();
        } else if (id == R.id.cancel_btn) {
            hideSearchLayout(view);
        } else if (id == R.id.remove_icon) {
            inputKeyWords.setText("");
        } else if (id == R.id.shadow) {
            hideSearchLayout(view);
        }
    }

    private void showSearchLayout() {
        searchButton.setVisibility(View.GONE);
        searchInput.setVisibility(View.VISIBLE);
        shadow.setVisibility(View.VISIBLE);
        shadow.setClickable(true);

        // The text box takes focus before SHOW_FORCED so the keyboard has a target to type into.
        inputKeyWords.requestFocus();
        inputManager.showSoftInput(inputKeyWords, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Restores the full map screen and clears the search text. Setting empty text runs the
     * watcher's blank branch, which also hides the clear button and the spinner. The keyboard is
     * dismissed using the clicked view's window token.
     */
    private void hideSearchLayout(View v) {
        searchButton.setVisibility(View.VISIBLE);
        map_Container.setVisibility(View.VISIBLE);
        mapView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        inputKeyWords.setText("");
        searchInput.setPressed(false);
        locationMap.setVisibility(View.VISIBLE);
        searchInput.setVisibility(View.GONE);
        shadow.setVisibility(View.GONE);
        inputList.setVisibility(View.GONE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
