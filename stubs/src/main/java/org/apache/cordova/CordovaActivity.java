/*
 * Shadows the served Cordova framework 10.1.1's CordovaActivity (same name; stubs come before the
 * framework on the class path) to give the project's screens the members that the served class lacks:
 * getWebManager/setWebManager (the app's WebManager of the screen), sendJavascript and
 * setScreenOrientation, and a public appView (HTMICordovaSuport reads it from another package).
 * Written from the project's callers, handing the work on to the framework's other classes:
 * ConfigXmlParser reads res/xml/config.xml (preferences, plugins, start page),
 * CordovaWebViewImpl makes the web view and its engine, CordovaInterfaceImpl carries activity results,
 * permission results and messages to the plugins, and the web view follows the activity's life cycle.
 */
package org.apache.cordova;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welbefen.kit.ui.web.WebManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class CordovaActivity extends AppCompatActivity {
    public static String TAG = "CordovaActivity";

    public CordovaWebView appView;
    /** The "KeepRunning" preference: whether the page keeps running while the screen is paused. */
    protected boolean keepRunning = true;
    protected CordovaPreferences preferences;
    protected String launchUrl;
    protected ArrayList<PluginEntry> pluginEntries;
    protected CordovaInterfaceImpl cordovaInterface;
    private WebManager webManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        loadConfig();
        cordovaInterface = makeCordovaInterface();
        if (savedInstanceState != null) {
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
    }

    /** Makes the web view, shows it, and starts its plugins. */
    protected void init() {
        appView = makeWebView();
        createViews();
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        cordovaInterface.onCordovaInit(appView.getPluginManager());
    }

    protected void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        preferences = parser.getPreferences();
        preferences.setPreferencesBundle(getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
        keepRunning = preferences.getBoolean("KeepRunning", true);
    }

    protected void createViews() {
        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(appView.getView());
        appView.getView().requestFocusFromTouch();
    }

    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(makeWebViewEngine());
    }

    protected CordovaWebViewEngine makeWebViewEngine() {
        return CordovaWebViewImpl.createEngine(this, preferences);
    }

    /** Messages that reach the Cordova interface (page errors, "exit") come on to onMessage here. */
    protected CordovaInterfaceImpl makeCordovaInterface() {
        return new CordovaInterfaceImpl(this) {
            @Override
            public Object onMessage(String id, Object data) {
                return CordovaActivity.this.onMessage(id, data);
            }
        };
    }

    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        appView.loadUrlIntoView(url, true);
    }

    public WebManager getWebManager() {
        return webManager;
    }

    public void setWebManager(WebManager webManager) {
        this.webManager = webManager;
    }

    /** Runs the script in the page. */
    public void sendJavascript(String statement) {
        if (appView != null) {
            appView.sendJavascript(statement);
        }
    }

    /** Applies the "Orientation" preference: landscape, portrait, or (default) the sensor's choice. */
    public void setScreenOrientation() {
        String orientation = preferences == null ? "default" : preferences.getString("Orientation", "default");
        if ("landscape".equalsIgnoreCase(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("portrait".equalsIgnoreCase(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (appView != null) {
            appView.handlePause(keepRunning);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (appView != null) {
            appView.onNewIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appView != null) {
            appView.getView().requestFocus();
            appView.handleResume(keepRunning);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (appView != null) {
            appView.handleStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (appView != null) {
            appView.handleStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appView != null) {
            appView.handleDestroy();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        cordovaInterface.setActivityResultRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            LOG.d(TAG, "JSONException: Parameters fed into the method are not valid");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (appView != null && appView.getPluginManager() != null) {
            appView.getPluginManager().onConfigurationChanged(newConfig);
        }
    }

    /**
     * A page failed to load: shows the "errorUrl" page when config.xml names one, else tells the
     * user what failed.
     */
    public void onReceivedError(int errorCode, final String description, final String failingUrl) {
        final String errorUrl = preferences == null ? null : preferences.getString("errorUrl", null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorUrl != null && !errorUrl.equals(failingUrl) && appView != null) {
                    appView.showWebPage(errorUrl, false, true, null);
                } else {
                    Toast.makeText(CordovaActivity.this, description, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public Object onMessage(String id, Object data) {
        if ("onReceivedError".equals(id) && data instanceof JSONObject) {
            JSONObject d = (JSONObject) data;
            onReceivedError(d.optInt("errorCode"), d.optString("description"), d.optString("url"));
        } else if ("exit".equals(id)) {
            finish();
        }
        return null;
    }
}
