/*
 * Runs one MQTT connect or close on an AsyncTask background thread, chosen by the execute type
 * given at construction. A connect connects with the options passed to execute, reports success to
 * the Handler, stores the connected status, then subscribes to the topics and stores the client's
 * hash code. Any connect failure becomes a CONNECT_FAIL message whose obj gives the reason. A
 * close disconnects if connected, then closes and reports to the close listener. The first
 * constructor supplies a close listener, the second the topics and their QoS levels.
 */
package com.welbefen.kit.internal.core.push;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.utils.logutils.MXLog;

import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

public class MQTTConnectAsyncTask extends AsyncTask<MqttConnectOptions, Void, Void> {

    /**
     * Execute types for the constructors; any other value makes doInBackground do nothing.
     */
    public static final int MX_MQTT_CONNECT_TASK_EXECUTE_TYPE_CONNECT = 100;
    public static final int MX_MQTT_CONNECT_TASK_EXECUTE_TYPE_CLOSE = 101;

    private MqttClient client;
    private Context mContext;
    private Handler mHandler;
    private String[] topics = null;
    /**
     * QoS level for each topic, matched to topics by index.
     */
    private int[] topicLevels;
    private int connectType;
    private MXMQTTClient.MqttCloseListener mqttCloseListener;


    /**
     * Close-mode constructor; topics and topicLevels are left unset.
     */
    public MQTTConnectAsyncTask(Context context, int executeTaskType, MqttClient client, Handler handler, MXMQTTClient.MqttCloseListener closeListener) {
        this.client = client;
        this.connectType = executeTaskType;
        this.mContext = context;
        mHandler = handler;
        mqttCloseListener = closeListener;
    }

    /**
     * Connect-mode constructor; no close listener is kept, so a close run through it reports to
     * nobody.
     */
    public MQTTConnectAsyncTask(Context context, int executeTaskType, MqttClient client, String[] topics, int[] topicLevels, Handler handler) {
        this.client = client;
        this.mContext = context;
        this.connectType = executeTaskType;
        this.topics = topics;
        this.topicLevels = topicLevels;
        mHandler = handler;
    }

    @Override
    protected Void doInBackground(MqttConnectOptions... params) {
        MXLog.log("mxpush", "[MCT][doInBackground]connectType is {}", connectType);
        switch (connectType) {
            case MX_MQTT_CONNECT_TASK_EXECUTE_TYPE_CONNECT:
                // Connect requires options as the first execute argument; an empty call throws
                // ArrayIndexOutOfBoundsException before conect runs.
                conect(params[0]);
                break;
            case MX_MQTT_CONNECT_TASK_EXECUTE_TYPE_CLOSE:
                close();
                break;
        }
        return null;
    }

    private void conect(MqttConnectOptions options) {
        MXLog.log("mxpush", "[MCT][conect]");
        if (client == null) {
            return;
        }
        // An already connected client is skipped without any Handler message, so the caller
        // receives no status for this call.
        if (client.isConnected()) {
            MXLog.log("mxpush", "[MCT] already connected, no need connect");
            return;
        }
        try {
            client.connect(options);
            // Success is sent before subscribing, so a later subscribe failure leaves the
            // connection reported as up. That failure is only logged, and the hash is then not
            // stored.
            mHandler.sendEmptyMessage(MXMQTTClient.MX_MQTT_STATUS_CONNECT_SUCCESS);
            MXSharePreferenceEngine.setMqttConnectStatus(mContext, Constant.LastMqttStatus.CONNECTED);
            //重连完成之后自动订阅
            try {
                client.subscribe(topics, topicLevels);
                MXLog.log("mxpush", "[MCT]>>>[Subscribed]");
                // The hash is stored only after the subscription succeeded.
                MXSharePreferenceEngine.setMqttClientHash(mContext, client.hashCode());
            } catch (Exception e) {
                MXLog.log("mxpush", "[MCT]client subscribe fail! and exception is {}", e);
                e.printStackTrace();
            }
        } catch (MqttException e) {
            MXLog.log("mxpush", "[MCT] [connect] MqttException!!" + e);
            e.getReasonCode();

            // A client closed during connect is reported as KICKED, the same reason as failed
            // authentication, and skips the CA check.
            if (e.getReasonCode() == MqttException.REASON_CODE_CLIENT_CLOSED) {
                Message msg = new Message();
                msg.what = MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL;
                msg.obj = MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_KICKED;
                mHandler.sendMessage(msg);
                return;
            }
            if (isCAError(e)) {//判断是否需要更新证书
                MXLog.log("mxpush", "[MCT][MqttException][isCAError!!!]");
                Message msg = new Message();
                msg.what = MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL;
                msg.obj = MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_CA;
                mHandler.sendMessage(msg);
            } else if (e.getReasonCode() == MqttException.REASON_CODE_FAILED_AUTHENTICATION) {
                MXLog.log("mxpush", "[MCT][MqttException][Kicked]");
                Message msg = new Message();
                msg.what = MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL;
                msg.obj = MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_KICKED;
                mHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL;
                msg.obj = MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_UNKNOWN;
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            MXLog.log("mxpush", "[MCT] [connect] Exception!!" + e);
            Message msg = new Message();
            msg.what = MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL;
            msg.obj = MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_UNKNOWN;
            mHandler.sendMessage(msg);
            e.printStackTrace();
        } catch (Throwable e) {
            MXLog.log("mxpush", "[MCT] [connect] Throwable!!" + e);
            Message msg = new Message();
            msg.what = MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL;
            msg.obj = MXMQTTClient.MX_MQTT_STATUS_CONNECT_FAIL_REASON_CODE_UNKNOWN;
            mHandler.sendMessage(msg);
            e.printStackTrace();
        }
    }

    private void close() {
        if (client == null) {
            // With no client there is nothing to close, so this counts as success.
            if (mqttCloseListener != null) {
                mqttCloseListener.onSuccess();
            }
            return;
        }
        try {
            // Disconnect failures are only printed; the finally block still closes the client.
            if (client.isConnected()) {
                client.disconnect();
            }
        } catch (Exception disEx) {
            disEx.printStackTrace();
        } finally {
            try {
                client.close();
                if (mqttCloseListener != null) {
                    mqttCloseListener.onSuccess();
                }
            } catch (MqttException closeEx) {
                closeEx.printStackTrace();
                if (mqttCloseListener != null) {
                    mqttCloseListener.onFailure(closeEx);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }


    /**
     * Returns true only for the cause chain MqttException, then SSLHandshakeException, then
     * CertificateException whose message contains Not a CA certificate. Any other chain, or a null
     * or empty message, returns false.
     */
    private boolean isCAError(MqttException e) {
        Throwable cause = e.getCause();
        if (cause != null && cause instanceof SSLHandshakeException) {
            cause = cause.getCause();
            if (cause instanceof CertificateException) {
                String msg = cause.getMessage();
                if (!TextUtils.isEmpty(msg) && msg.contains("Not a CA certificate")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
