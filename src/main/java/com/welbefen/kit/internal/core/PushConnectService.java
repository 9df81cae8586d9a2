/*
 * Keeps an MQTT push connection alive inside a service and shares one MXMQTTClient singleton with
 * it. Static helpers start, stop, restart or kill the service. onCreate checks storage, a stored
 * user, a token and a push host, and ends its own process if any is missing. onStartCommand clears
 * and reconnects the client. Status messages from the client reach a Handler, which retries
 * without CA on a certificate failure, pings the server when kicked, and reconnects on loss. A
 * broadcast receiver handles stop, connectivity and alarm actions. Work on the client, the server
 * URI and the error detector is serialized on the lock object.
 */
package com.welbefen.kit.internal.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.push.MXMQTTClient;
import com.welbefen.kit.internal.core.push.MXMQTTClientConfig;
import com.welbefen.kit.internal.core.push.PushErrorDetector;
import com.welbefen.kit.internal.core.service.WBUserService;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.core.socket.PushServiceBinder;
import com.welbefen.kit.internal.push.MXPushKeeperService;
import com.welbefen.kit.internal.push.PushUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * 建立mqtt连接保持应用一直在线的服务
 */
public class PushConnectService extends Service {

	private static final String LOG_TAG = "PushConnectService";

	public static final String LOG_TAG_LIFE = "PushConnectServiceLife";

	/**
	 * Extra key for the send time, in milliseconds, of the stop broadcast; the receiver compares
	 * it with its own clock.
	 */
	public static final String SERVICE_STOP_TIMESTAMP = "SERVICE_STOP_TIMESTAMP";
	/**
	 * Suffix appended to the package name to form the stop action, so each host app gets its own
	 * action string.
	 */
	private static String MX_INTENT_MQTT_SERVICE_STOP = ".MX_MQTT_FINISH";
	/**
	 * Boolean extra; when true, onStartCommand clears and reconnects the client even if it is
	 * already connected.
	 */
	private static String MX_INTENT_MQTT_FORCE_CLOSE = "MX_INTENT_MQTT_FORCE_CLOSE";
	/**
	 * QoS level for the single channel subscription made in connectClient, paired by index with
	 * the topic array.
	 */
	private static final int MQTT_CONNECTION_SUBSCRIBE_LEVEL = 0;
	private static String MX_INTENT_MQTT_SEND_UNREASD_MESSAGE = ".MQTT_SEND_UNREAD_MESSAGE";
	private static String MX_MQTT_SEND_UNREASD_MESSAGE = "mx_mqtt_send_unreasd_message";

	/**
	 * Read from preferences in initClient, falling back to the kit's push host, then copied into
	 * each new client config.
	 */
	private String pushServerURI;

	/**
	 * Set in onCreate from the user's push client id; connectClient and the error detector both
	 * read it.
	 */
	private String clientId;

	private MXMQTTClientConfig mxMQTTClientConfig;

	/**
	 * Replaced on every connectClient call and consulted first when the connection is lost.
	 */
	private PushErrorDetector pushErrorDetector;

	private PushServiceBinder mBinder;

	/**
	 * Built in onCreate and handed to the client as its status handler; stays null if onCreate
	 * returned early.
	 */
	private Handler mHandler = null;

	private boolean pingInprogress = false;

	/**
	 * Serializes initClient, connectClient, reconnect, the stop branch of the receiver and the
	 * close in onDestroy.
	 */
	private Object lock = new Object();

	/**
	 * Passes false, so a client that is already connected is kept as it is.
	 */
	public static synchronized void startService(Context context) {
		startService(context, false);
	}

	/**
	 * On newer Android versions, starting a service from the background throws
	 * IllegalStateException. It is caught and logged so callers do not crash.
	 */
	public static synchronized void startService(Context context, boolean resetCurrentClient) {
		MXLog.log("mxpush", "[PC] [startService] resetCurrentClient is {}", resetCurrentClient);
		Intent serviceIntent = new Intent(context.getApplicationContext(), PushConnectService.class);
		serviceIntent.putExtra(MX_INTENT_MQTT_FORCE_CLOSE, resetCurrentClient);
		serviceIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		try {
			context.startService(serviceIntent);
		} catch (IllegalStateException e) {
			MXLog.log("mxpush", "[PC] [startService] start not allowed in background {}", e);
		}
	}

	/**
	 * Stopping happens in two stages. First it cancels the keeper job and broadcasts a stop
	 * carrying the current time. If the service still runs 200 ms later, its process is killed by
	 * pid. Nothing happens when the service is not running.
	 */
	public static synchronized void stopService(final Context context) {
		MXLog.log("mxpush", "[PC] [stopService]");
		boolean isServiceExist = PushUtil.isServiceRunning(context, PushConnectService.class);
		if (isServiceExist) {
			MXPushKeeperService.cancelJobAlarmSub(context);
			MXLog.log("mxpush", "[PC] [startPushService]isServiceExist : {}", isServiceExist);
			Intent stopBroadcast = new Intent(context.getPackageName() + MX_INTENT_MQTT_SERVICE_STOP);
			stopBroadcast.putExtra(SERVICE_STOP_TIMESTAMP, System.currentTimeMillis());
			context.sendBroadcast(stopBroadcast);

			// Kill the service process if it is still running shortly after the stop broadcast
			new Timer(true).schedule(new TimerTask() {
				@Override
				public void run() {
					if (PushUtil.isServiceRunning(context, PushConnectService.class)) {
						killService(context);
					}
				}
			}, 200);
		}
	}

	/**
	 * Posts the start 2 s after the stop. new Handler() binds to the calling thread, so the caller
	 * must have a Looper.
	 */
	public static synchronized void restartService(final Context context) {
		stopService(context);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startService(context);
			}
		}, 2000);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind creates a fresh binder around this service; onDestroy drops the reference.
		mBinder = new PushServiceBinder(this);
		return mBinder;
	}

	@Override
	public void onCreate() {
		MXLog.i(LOG_TAG, "[onCreate]");
		MXLog.log("mxpush", "[PC] [onCreate]pid:{}", android.os.Process.myPid());

		// Each failed precondition goes to stopService, which kills the process, so no handler or
		// receiver is set up.
		if (!WBSysUtils.dbReday() || !MXMQTTClient.isReadyToMqttConnect(this)) {
			MXLog.e(LOG_TAG, "dbReday not reday!");
			stopService();
			return;
		}
		// Continues only when the configured push host is neither null nor empty.
		if (!(MXKit.getInstance().getKitConfiguration().getPushHost() == null || "".equals
				(MXKit.getInstance().getKitConfiguration().getPushHost()))) {

			UserAccount currentUser = (UserAccount) WBSysUtils.readObj("user");
			if (currentUser == null) {
				stopService();
				return;
			}

			if (MXPreferenceEngine.getInstance(this).getUserToken() == null) {
				MXLog.log("mxpush", "[PC] token is null return!");
				stopService();
				return;
			}

			initService(currentUser);
			clientId = String.valueOf(currentUser.getPush_client_id());
			// Created on the main thread in onCreate, so client status messages are handled there.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					MXLog.log("mxpush", "[PC][handleMessage]msg.what is {}", msg.what);
					if (msg.what == MXMQTTClient.MX_MQTT_STATUS_CONNECT_SUCCESS) {
						MXLog.log("mxpush", "[PC] >>>[Connected]");
					} else if (msg.what == MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL) {
						// For failure messages, obj carries the reason code as an Integer.
						int reasonCode = (Integer) msg.obj;

						MXLog.log("mxpush", "[PC] [Connect Failed]reasonCode is{}", reasonCode);
						switch (reasonCode) {
							case MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_CA: {
								// CA certificate unsupported, connect again without it
								try {
									// Calls connectClient directly, skipping the clear, with
									// isCAUnSupport true.
									connectClient(true);
								} catch (Exception e) {
									MXLog.log("mxpush", "[PC] [handleMessage] REASON_CODE_CA");
									e.printStackTrace();
								}
								break;
							}
							case MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_KICKED: {
								// 被挤掉线
								MXLog.log("mxpush", "[PC] [Kicked]");
								MXLog.i(LOG_TAG, "[PC][Kicked]");
								pingServerNotReconnect();
								break;
							}
							default:
								break;
						}

					} else if (msg.what == MXMQTTClient.MX_MQTT_STATUS_CONNECT_LOST) {
						// A true result means the detector has taken over the loss, so no
						// reconnect is started here.
						if (pushErrorDetector.onPushConnectLost(PushConnectService.this)) {
							return;
						}
						// Skips the reconnect when another path has already restored the
						// connection.
						if (MXMQTTClient.getInstance().isConnected()) {
							return;
						}
						reconnect();
					}
				}
			};

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(getPackageName() + MX_INTENT_MQTT_SERVICE_STOP);
			intentFilter.addAction(getPackageName() + MX_INTENT_MQTT_SEND_UNREASD_MESSAGE);
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			intentFilter.addAction("pushConnectService.alarm");
			// Only senders holding the app signature permission can deliver these actions; the
			// null scheduler runs onReceive on the main thread.
			registerReceiver(mReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null);

		} else {
			stopService();
			return;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		MXLog.e(LOG_TAG_LIFE, "[onStart]");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MXLog.log("mxpush", "[PC] [onStartCommand]");
		MXLog.log("mxpush", "[PC] [onStartCommand]pid is {}", android.os.Process.myPid());
		if (!MXMQTTClient.isReadyToMqttConnect(this)) {
			MXLog.e(LOG_TAG, "isReadyToMqttConnect is false!");
			stopService();
			return START_NOT_STICKY;
		}

		try {
			// A null intent makes this throw, which sends control into the catch below.
			boolean forceClose = intent.getBooleanExtra(MX_INTENT_MQTT_FORCE_CLOSE, false);
			// needCloseClient is true, so the client is cleared before connecting unless it is
			// connected and not forced.
			initClient(false, forceClose, true);
		} catch (Exception e) {
			e.printStackTrace();
			MXLog.log("mxpush", "[PC][onStartCommand]  initClient error", e);
			// A restart by the system delivers a null intent
			if (intent == null && MXMQTTClient.isReadyToMqttConnect(this)) {
				try {
					// Retries with forceClose true, so the client is always rebuilt after a system
					// restart.
					initClient(false, true, true);
				} catch (MqttException e1) {
					e1.printStackTrace();
				}
			} else {
				stopService();
			}
		}
		// START_STICKY asks the system to recreate the service after its process dies, and the
		// null intent that restart brings is handled above.
		return START_STICKY;
	}

	private synchronized void initService(UserAccount currentUser) {
	}

	/**
	 * Resolves the server URI, then returns early if the client is connected and no force was
	 * asked for. With needCloseClient false it connects at once; otherwise it clears the client
	 * and connects from either callback. Example: reconnect passes (false, false, false), so after
	 * its close it connects directly if the client reports not connected.
	 */
	private void initClient(final boolean isCAUnSupport, boolean forceClose, boolean needCloseClient) throws
			MqttException {
		synchronized (lock) {
			MXLog.log("mxpush", "[PC] [initClient]");

			pushServerURI = MXPreferenceEngine.getInstance(PushConnectService.this).getPushServerConfig();
			MXLog.log("mxpush", "[PC] [initClient]pushServerURI is {}", pushServerURI);
			Log.e("MXCONFIG", "[PushConnectService][initClient]pushServerURI:" + pushServerURI);
			if (pushServerURI == null) {
				pushServerURI = MXKit.getInstance().getKitConfiguration().getPushHost();
			}
			MXLog.log("mxpush", "[PC] [initClient]PushHost is {}", pushServerURI);

			Log.e("MXCONFIG", "[PushConnectService][initClient]pushServerURI:" + pushServerURI);
			if (!forceClose && MXMQTTClient.getInstance().isConnected()) {
				MXLog.log("mxpush", "[PC] [initClient] noe resetCurrentClient and MQTT conncted, return!");
				return;
			}
			if (!needCloseClient) {
				connectClient(isCAUnSupport);
				return;
			}
			// Both outcomes connect, so a failed clear still produces a connection attempt.
			MXMQTTClient.getInstance().clear(new MXMQTTClient.MqttCloseListener() {
				@Override
				public void onSuccess() {
					try {
						// The connect waits 200 ms after clear succeeds. onSuccess comes from the
						// close task's background thread, which has no Looper: post on the main one.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									MXLog.log("mxpush", "[PC] [initClient] connectClient after clear");
									connectClient(isCAUnSupport);
								} catch (MqttException e) {
									MXLog.log("mxpush", "[PC] [initClient] connectClient after clear MqttException！{}", e);
									e.printStackTrace();
								}
							}
						}, 200);
					} catch (Exception e) {
						MXLog.log("mxpush", "[PC] [initClient] connectClient after clear MqttException！{}", e);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable exception) {
					try {
						// On failure it connects at once, on the callback's thread, and takes the
						// lock inside connectClient.
						connectClient(isCAUnSupport);
					} catch (MqttException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Returns silently when there is no network, leaving the retry to a later connectivity or
	 * alarm broadcast. Otherwise it builds a new config each time, sets the handler before init so
	 * this attempt's status reaches the service, then connects using the token's password and
	 * subscribes to the account's push channel.
	 */
	private void connectClient(boolean isCAUnSupport) throws MqttException {
		synchronized (lock) {

			if (!WBSysUtils.isNetworkConnected(PushConnectService.this)) {
				MXLog.log("mxpush", "[PC] [connectClient] network not connected return!");
				return;
			}

			mxMQTTClientConfig = new MXMQTTClientConfig();
			mxMQTTClientConfig.setPushServerURI(pushServerURI);
			mxMQTTClientConfig.setClientId(clientId);
			MXMQTTClient.getInstance().setMqttStatusHandler(mHandler);
			MXMQTTClient.getInstance().init(PushConnectService.this, mxMQTTClientConfig);
			MXLog.log("mxpush", "[PC] [connectClient]");
			UserAccount account = (UserAccount) WBSysUtils.readObj("user");
			UserToken userToken = MXPreferenceEngine.getInstance(PushConnectService.this).getUserToken();
			try {
				String mqttPassword = userToken.getMqtt_password();
				// An empty token password is replaced with a fixed fallback value.
				if (TextUtils.isEmpty(mqttPassword)) {
					MXLog.log("mxpush", "[PC][MXKit] [initClient]mqttPassword isEmpty");
					mqttPassword = "999999";
				}

				// Exactly one topic, the account's push channel id.
				String[] topics = {account.getPush_channel_id()};
				int[] qosLevels = {MQTT_CONNECTION_SUBSCRIBE_LEVEL};
				pushErrorDetector = new PushErrorDetector();
				pushErrorDetector.setTopics(topics);
				pushErrorDetector.setClientId(clientId);
				MXMQTTClient.getInstance().connect(PushConnectService.this, mqttPassword, isCAUnSupport, topics,
						qosLevels);
			} catch (Exception e) {
				MXLog.log("mxpush", "[PC] [initClient]Exceptio!" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes the client, then reconnects through initClient without another clear. If the close
	 * fails, the service stops and its process is killed.
	 */
	private void reconnect() {
		synchronized (lock) {
			MXLog.log("mxpush", "[PC] [reconnect]");
			MXMQTTClient.getInstance().close(new MXMQTTClient.MqttCloseListener() {
				@Override
				public void onSuccess() {
					MXLog.log("mxpush", "[PC] [reconnect][close]onSuccess");
					try {
						initClient(false, false, false);
					} catch (MqttException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable exception) {
					MXLog.log("mxpush", "[PC] [reconnect][close]onFailure");
					stopService();
				}
			});
		}
	}

	/**
	 * Cancels the keeper job, calls stopSelf, then kills its own process, so callers should not
	 * expect any code after the call to run.
	 */
	private void stopService() {
        MXPushKeeperService.cancelJobAlarmSub(this);
		stopSelf();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Used when the session is kicked: it pings the server instead of reconnecting, and both
	 * outcomes are only logged.
	 */
	private void pingServerNotReconnect() {
		MXLog.log("mxpush", "[PC][pingServerNotReconnect]");
		WBUserService userService = new WBUserService();
		userService.pingServer(new WBViewCallBack(this) {
			@Override
			public void success(Object obj) {
				MXLog.log("mxpush", "[PC][pingServerNotReconnect][Ping  success]");
			}

			@Override
			public void failure(MXError error) {
				MXLog.log("mxpush", "[PC][pingServerNotReconnect][Ping  Fail]");
			}
		});
	}

	@Override
	public void onDestroy() {
		MXLog.log("mxpush", "[PC] [onDestroy]");
		synchronized (lock) {
			// Closes the client with no listener, under the lock, so it does not interleave with a
			// connect in progress.
			MXMQTTClient.getInstance().close(null);
		}
		unregisterReceiver(mReceiver);

		if (mBinder != null) {
			mBinder = null;
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MXLog.log("mxpush", "[PC] [BroadcastReceiver Action:]" + intent.getAction());
			MXLog.e(LOG_TAG, "[PC] [BroadcastReceiver Action]" + intent.getAction());
			if ((context.getPackageName() + MX_INTENT_MQTT_SERVICE_STOP).equals(intent.getAction())) {
				MXLog.log("mxpush", "[PC] [BroadcastReceiver]stopSelf!");
				synchronized (lock) {
					// A missing extra defaults to 0, which gives a huge difference, so the stop
					// goes ahead. Example: sent at 10000 and received at 10150 gives 150, so it is
					// ignored. Received at 10250 gives 250, so the client is closed.
					long timestamp = intent.getLongExtra(SERVICE_STOP_TIMESTAMP, 0);
					long timeDif = System.currentTimeMillis() - timestamp;
					MXLog.log("mxpush", "[PC] [BroadcastReceiver]stopSelf timeDif is {}", timeDif);
					// Stop broadcasts received within 200 ms of being sent are ignored
					if (timeDif < 200) {
						MXLog.log("mxpush", "[PC] [BroadcastReceiver] wrong broadcast some unknowen error happen!!",
								timeDif);
						return;
					}
					// stopSelf runs whether the close succeeds or fails.
					MXMQTTClient.getInstance().close(new MXMQTTClient.MqttCloseListener() {
						@Override
						public void onSuccess() {
							stopSelf();
						}

						@Override
						public void onFailure(Throwable exception) {
							stopSelf();
						}
					});
				}

			} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)

					|| intent.getAction().equals("pushConnectService.alarm")) {
				MXLog.log("mxpush", "[PC] [onReceive]network status change!");
				// Connectivity changes and the alarm share this branch; both are ignored without a
				// network or a stored user.
				if (!WBSysUtils.isNetworkConnected(context)) {
					return;
				}
				UserAccount currentUser = (UserAccount) WBSysUtils.readObj("user");
				if (currentUser == null) {
					return;
				}
				// The alarm reconnects only when the client is disconnected. A connectivity change
				// reconnects even when the client is connected.
				if (MXMQTTClient.getInstance().isConnected() && intent.getAction().equals("pushConnectService.alarm")) {
					return;
				}
				MXLog.log("mxpush","[PC] [onReceive]network status change and reconnect");
				reconnect();

			}
		}
	};

	/**
	 * Looks up the pid of the process running the service and kills it; any exception is only
	 * printed. The stop timer calls it.
	 */
	public static void killService(Context context) {
		MXLog.log("mxpush", "[PC] [killService]");
		try {
			int pid = PushUtil.getPushServicePid(context, PushConnectService.class);
			android.os.Process.killProcess(pid);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
