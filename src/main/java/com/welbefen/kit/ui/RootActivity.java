/*
 * Base activity that forwards lifecycle steps to the callbacks object registered on MXKit,
 * whenever one is set. On create and resume it also applies a per-account screen-orientation
 * setting. On resume it wakes the push service when the last recorded MQTT ping is more than two
 * minutes old. Its startActivity and startActivityForResult overrides drop a second launch of the
 * same component within DELAYTIME milliseconds, using componentName and startActivityTime as
 * shared state that a passing launch updates. Launches flagged for image details or PC login
 * status, and finishes of those screens, use their own transition animations.
 */
package com.welbefen.kit.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.push.PushReceiver;
import com.welbefen.kit.internal.screenlock.BackgroundDetector;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Root acitvity for MXKit activity.
 */
public class RootActivity extends PlaceholderActivity {

	/**
	 * Component of the last launch that passed the duplicate guard; the next launch's target is
	 * compared with it.
	 */
	private ComponentName componentName = this.getComponentName();

	/**
	 * Uptime in milliseconds of that last recorded launch; with the initial 0, only a launch
	 * during the first second of uptime could fall inside the window.
	 */
	private long startActivityTime = 0;

	/**
	 * Guard window in milliseconds shared by both launch methods.
	 */
	private final long DELAYTIME = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setScreenOrientation();
		if (MXKit.getInstance().getLifecycleCallbacks() != null) {
			MXKit.getInstance().getLifecycleCallbacks().onActivityCreate(
					this, savedInstanceState);
		}
	}

	/**
	 * Static, so the value written by the most recent setScreenOrientation call on any
	 * RootActivity subclass is seen by all of them.
	 */
	protected static Boolean isSensor;

	/**
	 * Looks up the orientation preference for the cached current user, using account id 0 when no
	 * user is cached. True lets the sensor rotate the screen, and false locks portrait. It runs
	 * again in onResume, so a changed setting applies when the user returns to a screen.
	 */
	public void setScreenOrientation() {
		UserAccount user = MXCacheManager.getInstance().getCurrentUser();
		int accountId = 0;
		if (user != null) {
			accountId = user.getAccount_id();
		}
		isSensor = MXAPI.getInstance(this).getScreenOrientation(this,
				accountId);
		if (isSensor) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	@Override
	protected void onStart() {
		// Callbacks run before super in onStart, onStop, onSaveInstanceState and onDestroy, but
		// after super in onCreate, onResume and onPause.
		if (MXKit.getInstance().getLifecycleCallbacks() != null) {
			MXKit.getInstance().getLifecycleCallbacks().onActivityStart(this);
		}
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		setScreenOrientation();
		// Turns the background detector back on; startActivityForResult switches it off before
		// each result launch.
		BackgroundDetector.getInstance().setDetectorStop(false);

		if (MXKit.getInstance().getLifecycleCallbacks() != null) {
			MXKit.getInstance().getLifecycleCallbacks().onActivityResume(this);
		}

		long lastPingReciveTime = MXPreferenceEngine.getInstance(this)
				.getMQTTPingCheckTimestamp();
		long timeFromLastMQTTPing = System.currentTimeMillis()
				- lastPingReciveTime;
		MXLog.log("mxpush",
				"[RootActivity] [onResume]  timeFromLastMQTTPing {}",
				timeFromLastMQTTPing);
		// Example: a stored ping timestamp 150000 ms in the past gives 150000 > 120000, so a
		// launch-alarm broadcast is sent to PushReceiver; a gap of 90000 ms sends nothing.
		if (timeFromLastMQTTPing > 120 * 1000) {
			MXLog.log("mxpush", "[RootActivity] [onResume] wack up service!!");

			Intent alarmIntent = new Intent(this, PushReceiver.class);
			alarmIntent.setAction("com.welbefen.kit.push.service.launch.alarm");
			this.sendBroadcast(alarmIntent);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		if (MXKit.getInstance().getLifecycleCallbacks() != null) {
			MXKit.getInstance().getLifecycleCallbacks().onActivityPause(this);
		}
	}

	@Override
	protected void onStop() {
		if (MXKit.getInstance().getLifecycleCallbacks() != null) {
			MXKit.getInstance().getLifecycleCallbacks().onActivityStop(this);
		}
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		if (MXKit.getInstance().getLifecycleCallbacks() != null) {
			MXKit.getInstance().getLifecycleCallbacks()
					.onActivitySaveInstanceState(this, outState);
		}
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onDestroy() {

		if (MXKit.getInstance().getLifecycleCallbacks() != null) {
			MXKit.getInstance().getLifecycleCallbacks().onActivityDestroy(this);
		}
		super.onDestroy();
		// Only obtains the DownloaderManager instance with the application context; the returned
		// object is not stored.
		DownloaderManager.getInstance(getApplicationContext());
	}

	/**
	 * The guard needs all four conditions, so intents without an explicit component always pass
	 * it. Example: X launched at uptime 5000 is recorded, a second X at 5800 gives 800 <= 1000 and
	 * is dropped, and one at 6100 passes.
	 */
	@Override
	public void startActivity(Intent intent) {
		// Ignore a repeated start of the same component within DELAYTIME
		if (this.componentName != null
				&& intent.getComponent() != null
				&& (SystemClock.uptimeMillis() - startActivityTime <= DELAYTIME)
				&& intent.getComponent().equals(componentName)) {

		} else {
			super.startActivity(intent);
			if (intent != null) {
				if (intent.getBooleanExtra(
						"intent_key_to_image_details", false)) {
					// When this activity is embedded in a parent, the transition is set on the
					// parent; otherwise it is set here.
					if (getParent() != null) {
						getParent().overridePendingTransition(
								R.anim.slider_in_for_image,
								R.anim.slide_out_for_image);
					} else {
						overridePendingTransition(R.anim.slider_in_for_image,
								R.anim.slide_out_for_image);
					}
					// Returning early skips the onStartActivity callback and leaves the guard
					// state unchanged, so this launch is not counted as the previous one.
					return;
				}
				if (intent.getBooleanExtra("mxkit_pc_login_status", false)) {
					if (getParent() != null) {
						getParent().overridePendingTransition(
								R.anim.slide_in_from_bottom, R.anim.mx_slide_no_anim);
					} else {
						overridePendingTransition(
								R.anim.slide_in_from_bottom, R.anim.mx_slide_no_anim);
					}
					return;
				}
			}

			if (MXKit.getInstance().getLifecycleCallbacks() != null) {
				MXKit.getInstance().getLifecycleCallbacks()
						.onStartActivity(this);
			}

			// Records this launch so the guard can reject a repeat within DELAYTIME.
			this.startActivityTime = SystemClock.uptimeMillis();
			this.componentName = intent.getComponent();
		}

	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// The detector is stopped even when the guard drops the launch or the launch throws.
		BackgroundDetector.getInstance().setDetectorStop(true);

		try {
			// Ignore a repeated start of the same component within DELAYTIME
			if (this.componentName != null
					&& intent.getComponent() != null
					&& (SystemClock.uptimeMillis() - startActivityTime <= DELAYTIME)
					&& intent.getComponent().equals(componentName)) {

			} else {
				super.startActivityForResult(intent, requestCode);
				if (intent != null) {
					if (intent
							.getBooleanExtra(
									"intent_key_to_image_details", false)) {
						if (getParent() != null) {
							getParent().overridePendingTransition(
									R.anim.slider_in_for_image,
									R.anim.slide_out_for_image);
						} else {
							overridePendingTransition(
									R.anim.slider_in_for_image,
									R.anim.slide_out_for_image);
						}
						return;
					}

				}

				if (MXKit.getInstance().getLifecycleCallbacks() != null) {
					MXKit.getInstance().getLifecycleCallbacks()
							.onStartActivityForResult(this);
				}

				this.startActivityTime = SystemClock.uptimeMillis();
				this.componentName = intent.getComponent();
			}
		}catch (Exception e){
			e.printStackTrace();
			Log.e("TAG",""+e);
			if (!TextUtils.isEmpty(intent.getAction())&&Intent.ACTION_VIEW.equals(intent.getAction())){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WBSysUtils.toast(RootActivity.this, getString(R.string.mx_toast_can_not_open_this_file),Toast.LENGTH_SHORT);
					}
				});
			}else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WBSysUtils.toast(RootActivity.this, "Fail To start Activity!",Toast.LENGTH_SHORT);
					}
				});
			}

		}

	}

	@Override
	public void finish() {
		super.finish();
		// The image details and PC login status screens set their exit animation after
		// super.finish(); only other activities report onActivityFinish.
		if (this instanceof ImageDetailsActivity) {
			overridePendingTransition(R.anim.slider_in_for_image,
					R.anim.slide_out_for_image);
		} else if (this instanceof  PCLoginStatusActivity){
			overridePendingTransition(R.anim.mx_slide_no_anim,
					R.anim.mx_slide_no_anim);
		}else {
			if (MXKit.getInstance().getLifecycleCallbacks() != null) {
				MXKit.getInstance().getLifecycleCallbacks()
						.onActivityFinish(this);
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the new configuration is passed on, not the activity.
		if (MXKit.getInstance().getLifecycleCallbacks() != null) {
			MXKit.getInstance().getLifecycleCallbacks()
					.onActivityConfigurationChanged(newConfig);
		}
	}

}
