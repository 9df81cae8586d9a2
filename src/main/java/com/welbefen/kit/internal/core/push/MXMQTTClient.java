/*
 * Wraps a single Eclipse Paho MqttClient that carries the app's push traffic. init creates the
 * client and wires its ping listener and message callback. connect builds TLS connect options and
 * hands them, with the topics, to an MQTTConnectAsyncTask; close and clear tear the client down
 * through the same task type. Status reaches the app through the Handler set by
 * setMqttStatusHandler, which is also passed to each task, and through status values written to
 * shared preferences. init must run before connect, because connect uses the client and the
 * context that init stores.
 */
package com.welbefen.kit.internal.core.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.assist.DefaultX509TrustManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.PushDataHandleService;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttToken;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MXMQTTClient
{

    /**
     * Tag for android.util.Log output only; the MXLog calls use their own "mxpush" and "mxmessage"
     * tags.
     */
    private static final String LOG_TAG = "PushConnectService";

    /**
     * Created by initClient; it is null before init and after clear finishes, and close,
     * isConnected and isClientUsed test for that.
     */
    private MqttClient client = null;
    private static MXMQTTClient instance;
    /**
     * Static monitor shared by getInstance, connect, close, clear and both connection checks.
     */
    private static Object lock = new Object();
    private Context mContext;
    private boolean isCAUnSupport = false;
    /**
     * connectionLost calls sendEmptyMessage on this without a null check, so it has to be set
     * before a connection can drop.
     */
    private Handler mqttStatusHandler = null;
    /**
     * Saved by connect; messageArrived handles only messages whose topic equals topics[0].
     */
    private String[] topics = null;

    /**
     * Values for Message.what on the status handler; connectionLost in this file sends
     * MX_MQTT_STATUS_CONNECT_LOST.
     */
    public static final int MX_MQTT_STATUS_CONNECT_SUCCESS = 1001;
    public static final int MX_MQTT_STATUS_CONNECT_FAIL = 1004;
    public static final int MX_MQTT_STATUS_CONNECT_LOST = 1005;


    /**
     * Reason codes for a failed connect, kept separate from the status codes above.
     */
    public static final int MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_CA = 1;
    public static final int MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_UNKNOWN = 2;
    public static final int MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_KICKED = 3;
    private PushErrorDetector pushErrorDetector;

    private static int retryThreshold = 4;

    /**
     * Reports how close or clear ended; close tolerates a null listener when there is no client,
     * but clear calls its listener unconditionally, so it must not be null there.
     */
    public interface MqttCloseListener
    {

        void onSuccess();

        void onFailure(Throwable exception);

    }

    public void setMqttStatusHandler(Handler mqttStatusHandler)
    {
        this.mqttStatusHandler = mqttStatusHandler;
    }

    /**
     * Creates the singleton lazily under the lock, so concurrent first calls share one instance.
     */
    public static MXMQTTClient getInstance()
    {
        synchronized (lock)
        {
            if (instance == null)
            {
                instance = new MXMQTTClient();
            }
        }
        return instance;

    }

    /**
     * Refreshes the stored ping-check timestamp before the client exists, then builds the client
     * from the config's server URI and client id, passing on any MqttException from that.
     */
    public void init(Context context, MXMQTTClientConfig config) throws MqttException
    {

        this.mContext = context;
        MXPreferenceEngine.getInstance(mContext).refreshMQTTPingCheckTimestamp();
        this.initClient(config.getPushServerURI(), config.getClientId());
    }

    /**
     * Checks the static instance rather than this; when no client exists it reports success at
     * once and leaves the instance in place.
     */
    public void clear(final MXMQTTClient.MqttCloseListener listener)
    {
        MXLog.log("mxpush", "[MXMC] [clear]");
        if (instance != null && instance.client != null)
        {
            synchronized (lock)
            {
                this.close(new MXMQTTClient.MqttCloseListener()
                {

                    public void onSuccess()
                    {
                        // In both outcomes the client is nulled first, the caller's listener runs
                        // next, and only then is the static instance cleared, so code inside the
                        // listener still gets the old instance from getInstance.
                        if (MXMQTTClient.instance == null)
                        {
                            listener.onSuccess();
                            return;
                        }
                        else
                        {
                            MXMQTTClient.instance.client = null;
                            listener.onSuccess();
                            MXMQTTClient.instance = null;
                            return;
                        }
                    }

                    public void onFailure(Throwable exception)
                    {
                        if (MXMQTTClient.instance == null)
                        {
                            listener.onFailure(exception);
                            return;
                        }
                        else
                        {
                            MXMQTTClient.instance.client = null;
                            listener.onFailure(exception);
                            MXMQTTClient.instance = null;
                            return;
                        }
                    }
                });
            }
        }
        else
        {
            listener.onSuccess();
        }
    }

    /**
     * MemoryPersistence keeps in-flight message state only in this process, so that state does not
     * survive the process.
     */
    public void initClient(String pushServerURI, String clientId) throws MqttException
    {
        this.client = new MqttClient(pushServerURI, clientId, new MemoryPersistence());
        client.setPingListener(new MqttClient.PingListener()
        {
            @Override
            public void onPingFinish(MqttToken mqttToken)
            {
                // Each finished ping stores the current time as the ping-check timestamp and
                // PING_SUCCESS as the last connect status; a failed ping stores only PING_FAIL.
                MXLog.log("mxpush", "[MXMC][onPingFinish]pid is {}", android.os.Process.myPid());
                MXPreferenceEngine.getInstance(MXMQTTClient.this.mContext).setMQTTPingCheckTimestamp(System.currentTimeMillis());
                MXSharePreferenceEngine.setMqttConnectStatus(mContext, Constant.LastMqttStatus.PING_SUCCESS);

            }

            @Override
            public void onPingFail()
            {
                MXLog.log("mxpush", "[MXMC][onPingFail]pid is {}", android.os.Process.myPid());
                MXSharePreferenceEngine.setMqttConnectStatus(mContext, Constant.LastMqttStatus.PING_FAIL);
            }
        });
        MqttCallback callback = new MqttCallback()
        {
            // The client is disconnected first. Then, if its hashCode differs from the hash stored
            // in preferences, it is closed with no listener and nothing is reported; if they
            // match, LOST is stored and MX_MQTT_STATUS_CONNECT_LOST goes to the status handler.
            public void connectionLost(Throwable cause)
            {
                MXLog.log("mxpush", "[MXMC][connectionLost]");
                if (client != null)
                {
                    try
                    {
                        client.disconnect();
                    }
                    catch (MqttException e)
                    {
                        e.printStackTrace();
                    }
                }

                if (isDupClientExist())
                {
                    MXMQTTClient.this.close(null);
                }
                else
                {
                    MqttException exception = (MqttException) cause;
                    MXSharePreferenceEngine.setMqttConnectStatus(mContext, Constant.LastMqttStatus.LOST);
                    MXLog.log("mxpush", "[MXMC] [connectionLos]code is{} and cause is{}", exception.getReasonCode(), exception.getCause());
                    mqttStatusHandler.sendEmptyMessage(MX_MQTT_STATUS_CONNECT_LOST);
                }
            }

            public void deliveryComplete(IMqttDeliveryToken token)
            {
                MXLog.log("mxpush", "[MXMC] deliveryComplete ----------");
            }

            public void messageArrived(String topicName, MqttMessage message) throws Exception
            {
                MXLog.log("mxpush", "[MXMC] [messageArrived]");
                Log.d(LOG_TAG, " [messageArrived]");
                // While the database is not ready, arriving messages are dropped, not queued.
                if (WBSysUtils.dbReday() == false)
                {
                    MXLog.log("mxpush", "[MXMC] msg arrived but db not reday");
                    return;
                }
                // Messages on any other topic, or arriving before connect has set topics, are only
                // logged.
                if (topics != null && topics.length > 0 && topicName.equals(topics[0]))
                {
                    Log.d(LOG_TAG, "messageArrived----------");
                    MXLog.log("mxmessage", "[push] messageArrived----");
                    String msg = message.toString();

                    JSONObject string = null;

                    try
                    {
                        string = JSONObject.parseObject(msg);

                    }
                    catch (Exception e)
                    {
                        Log.d(LOG_TAG, "error_json============>" + msg);
                        MXLog.log("mxmessage", "[push]  msg parse error {}", e);
                        e.printStackTrace();
                    }

                    // A body that fails to parse leaves string null, so it ends here after the
                    // error was logged above.
                    if (string == null)
                    {
                        MXLog.log("mxmessage", "[push]  json of msg is null ");
                        return;
                    }
                    // For type "push" the data field is Base64 text (NO_WRAP), decoded with the
                    // platform default charset and broadcast with the app-signature permission, so
                    // only receivers holding that permission get it; empty or undecodable data
                    // sends nothing.
                    if ("push".equals(string.getString("type")))
                    {
                        MXLog.log("mxmessage", "[push]  outside msg!");
                        String data = string.getString("data");
                        String decodeData = null;
                        try
                        {
                            decodeData = new String(Base64.decode(data, Base64.NO_WRAP));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        if (decodeData != null && !"".equals(decodeData))
                        {
                            Intent intent = new Intent();
                            intent.setAction("com.welbefen.kit.outside.push.message");
                            intent.putExtra("outside_push_message_key", decodeData);
                            mContext.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());

                        }

                    }
                    else
                    {
                        // Every other type goes to PushDataHandleService as the raw JSON text, not
                        // the parsed object.
                        PushDataHandleService.startService(mContext, msg);
                    }
                }

                else
                {
                    MXLog.log("mxmessage", "[push] wrong msg Arrived!");

                    if (message != null)
                    {
                        MXLog.log("mxpush", "[MXMC] wrong  msg body {}", message.toString());
                    }
                }
            }
        };

        this.client.setCallback(callback);
    }


    /**
     * The task gets mContext from init, not the context argument, which is only used to read the
     * certificate resource. Starting the task happens under the lock, so it does not overlap with
     * close or the connection checks.
     */
    public void connect(Context context, String mqttPassword, boolean isCAUnSupport, String[] topics, int[] topicLevels) throws Exception
    {
        synchronized (lock)
        {
            MXLog.log("mxpush", "[MXMC]  [connect]");
            this.topics = topics;
            MqttConnectOptions options = this.generateMqttConnectOptions(context, mqttPassword, isCAUnSupport);
            (new MQTTConnectAsyncTask(mContext, MQTTConnectAsyncTask.MX_MQTT_CONNECT_TASK_EXECUTE_TYPE_CONNECT, client, topics, topicLevels, mqttStatusHandler)).execute(new MqttConnectOptions[]{options});
        }
    }

    /**
     * With cleanSession false the broker keeps this client id's session, including subscriptions
     * and queued messages, across reconnects. The user name is fixed, the password must be
     * non-null because toCharArray is called on it, and the socket factory comes from
     * getSSLSocketFactory.
     */
    private MqttConnectOptions generateMqttConnectOptions(Context l_pContext, String l_pMQTTPwd, boolean l_isCAUnSupport) throws Exception
    {

        MqttConnectOptions l_pOpt = new MqttConnectOptions();
        l_pOpt.setCleanSession(false);
        l_pOpt.setUserName("mobile");
        l_pOpt.setPassword(l_pMQTTPwd.toCharArray());
        l_pOpt.setSocketFactory(this.getSSLSocketFactory(l_pContext, l_isCAUnSupport));
        return l_pOpt;
    }

    /**
     * With no client it reports success straight away, and the listener may be null; otherwise a
     * close task does the work and reports to the listener.
     */
    public void close(final MXMQTTClient.MqttCloseListener listener)
    {
        synchronized (lock)
        {
            if (this.client == null)
            {
                if (listener != null)
                {
                    listener.onSuccess();
                }
            }
            else
            {
                (new MQTTConnectAsyncTask(mContext, MQTTConnectAsyncTask.MX_MQTT_CONNECT_TASK_EXECUTE_TYPE_CLOSE, this.client, this.mqttStatusHandler, listener)).execute(new MqttConnectOptions[0]);
            }
        }
    }

    /**
     * Returns true when this client's hashCode differs from the hash last stored in preferences.
     */
    private boolean isDupClientExist()
    {
        MXLog.log("mxpush", "[MXMC][isDupClientExist]");
        int lastClientHash = MXSharePreferenceEngine.getMqttClientHash(this.mContext);
        int clientHash = this.client.hashCode();
        MXLog.log("mxpush", "[MXMC][isDupClientExist] clientHash is {} and lastClientHash is{}", clientHash, lastClientHash);
        return clientHash != lastClientHash;
    }

    /**
     * Same test as isConnected: false with no client, otherwise the client's own isConnected.
     */
    public boolean isClientUsed()
    {
        synchronized (lock)
        {
            boolean used;
            if (this.client != null)
            {
               used = this.client.isConnected();
            }
            else
            {
                return false;
            }
           return used;
        }
    }

    public boolean isConnected()
    {
        synchronized (lock)
        {
            boolean connected;
            if (this.client == null)
            {
                return false;
            }

            connected = this.client.isConnected();
            return connected;

        }
     }

    /**
     * Builds a TLSv1.2 context from getTrustManager; the null key managers and null random source
     * let the provider choose its defaults.
     */
    private SSLSocketFactory getSSLSocketFactory(Context l_pContext, boolean l_isCAUnSupport) throws Exception
    {
        MXLog.log("mxpush", "[MXMC]", "[getSSLSocketFactory]");
        Log.e(LOG_TAG, "[getSSLSocketFactory]");

        javax.net.ssl.TrustManager[] l_pTm = getTrustManager(l_pContext, l_isCAUnSupport);

        String protocol = "TLSv1.2";
        SSLContext l_pSSLContext = SSLContext.getInstance(protocol);

        MXLog.log("mxpush", "[MXMC]", "protocol is " + protocol);
        Log.e(LOG_TAG, "[getSSLSocketFactory]" + "protocol is " + protocol);

        l_pSSLContext.init(null, l_pTm, null);
        return l_pSSLContext.getSocketFactory();
    }

    /**
     * When l_isCAUnSupport is set it returns DefaultX509TrustManager alone. Otherwise it loads the
     * one X.509 certificate in the raw resource into an empty in-memory key store under alias "ca"
     * and builds trust managers from that store with the default algorithm, so server chains are
     * checked against that certificate only. The resource stream is closed even if parsing throws.
     */
    private javax.net.ssl.TrustManager[] getTrustManager(Context l_pContext, boolean l_isCAUnSupport) throws Exception
    {
        if (l_isCAUnSupport)
        {
            //定制TrustManager
            return new TrustManager[]{new DefaultX509TrustManager()};
        }

        CertificateFactory l_pCF = CertificateFactory.getInstance("X.509");

        //生成 Certificate
        Certificate l_CA;
        InputStream l_today = new BufferedInputStream(l_pContext.getResources().openRawResource(R.raw.client_2016));
        try
        {
            l_CA = l_pCF.generateCertificate(l_today);

        } finally
        {
            l_today.close();
        }

        //生成 KeyStore
        String l_sKeyStoreType = KeyStore.getDefaultType();
        KeyStore l_pKS = KeyStore.getInstance(l_sKeyStoreType);
        l_pKS.load(null, null);
        l_pKS.setCertificateEntry("ca", l_CA);

        //生成 TrustManager
        String l_sTrustManagerFactory = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory l_pTmf = TrustManagerFactory.getInstance(l_sTrustManagerFactory);
        l_pTmf.init(l_pKS);

        return l_pTmf.getTrustManagers();
    }


    /**
     * Returns false when no user token is stored, and true once the from-last-seen sync is marked
     * finished. While the sync is unfinished, a negative start timestamp gives false, and a start
     * more than 300000 ms ago gives true. For example, a start 6 minutes ago gives dif 360000 and
     * true, while a start 2 minutes ago gives 120000 and falls through to false.
     */
    public static synchronized boolean isReadyToMqttConnect(Context context)
    {
        if (!isCurrentUserExist(context))
        {
            MXLog.log("mxpush", "[MXMC][isReadyToMqttConnect]isReadyToMqttConnect is false  CurrentUser notExist");
            return false;
        }
        boolean isFromLastSeenFinished = MXPreferenceEngine.getInstance(context).isFromLastSeenFinished();
        if (!isFromLastSeenFinished)
        {
            long lastFromlastseenTimestamp = MXPreferenceEngine.getInstance(context).getFromlastseenTimestamp();
            if (lastFromlastseenTimestamp < 0)
            {
                MXLog.log("mxpush", "[MXMC][isReadyToMqttConnect]lastFromlastseenTimestamp is {} ", lastFromlastseenTimestamp);
                MXLog.log("mxpush", "[MXMC][isReadyToMqttConnect]isReadyToMqttConnect is false Timestamp < 0");
                return false;
            }

            long dif = System.currentTimeMillis() - lastFromlastseenTimestamp;
            if (dif > 300000)
            {
                MXLog.log("mxpush", "[MXMC][isReadyToMqttConnect]lastFromlastseenTimestamp dif is {} ", dif);
                MXLog.log("mxpush", "[MXMC][isReadyToMqttConnect]isReadyToMqttConnect is true Timestamp dif is {}", dif);
                return true;
            }
        }

        return isFromLastSeenFinished;
    }

    /**
     * A user counts as present whenever a token is stored, even an empty one.
     */
    private static synchronized boolean isCurrentUserExist(Context context)
    {
        boolean exists = true;
        if (MXPreferenceEngine.getInstance(context).getUserToken() != null)
        {
            return exists;
        }
        return false;
    }


}
