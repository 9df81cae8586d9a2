/*
 * Shadows paho mqttv3 1.2.5's MqttClient (same name; stubs come before the jar on the class path) to
 * give the project's push client the member that the served client lacks: setPingListener, told when
 * a keep-alive ping is answered or fails. Written from the project's callers: a blocking client that
 * hands every call on to the jar's MqttAsyncClient, whose keep-alive pings are sent by the ping sender
 * below (on a timer, as the jar's TimerPingSender does) with the listener attached to each ping.
 * Only the members that the project calls are here (no jar class uses MqttClient).
 */
package org.eclipse.paho.client.mqttv3;

import org.eclipse.paho.client.mqttv3.internal.ClientComms;

import java.util.Timer;
import java.util.TimerTask;

public class MqttClient {

    /** Told the outcome of each keep-alive ping that is sent. */
    public interface PingListener {
        void onPingFinish(MqttToken mqttToken);

        void onPingFail();
    }

    private final MqttAsyncClient aClient;
    private volatile PingListener pingListener;

    public MqttClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
        aClient = new MqttAsyncClient(serverURI, clientId, persistence, new ListeningPingSender(clientId));
    }

    public void setPingListener(PingListener listener) {
        pingListener = listener;
    }

    public void setCallback(MqttCallback callback) {
        aClient.setCallback(callback);
    }

    public void connect(MqttConnectOptions options) throws MqttSecurityException, MqttException {
        aClient.connect(options, null, null).waitForCompletion();
    }

    /** Fails with REASON_CODE_SUBSCRIBE_FAILED when the server refuses a topic. */
    public void subscribe(String[] topicFilters, int[] qos) throws MqttException {
        IMqttToken token = aClient.subscribe(topicFilters, qos, null, null);
        token.waitForCompletion();
        int[] granted = token.getGrantedQos();
        for (int i = 0; granted != null && i < granted.length; i++) {
            if (granted[i] == MqttException.REASON_CODE_SUBSCRIBE_FAILED) {
                throw new MqttException(MqttException.REASON_CODE_SUBSCRIBE_FAILED);
            }
        }
    }

    public boolean isConnected() {
        return aClient.isConnected();
    }

    public void disconnect() throws MqttException {
        aClient.disconnect().waitForCompletion();
    }

    public void close() throws MqttException {
        aClient.close();
    }

    /** Sends the keep-alive pings when the connection asks, and reports each one to the ping listener. */
    private class ListeningPingSender implements MqttPingSender {
        private final String clientId;
        private ClientComms comms;
        private Timer timer;

        ListeningPingSender(String clientId) {
            this.clientId = clientId;
        }

        private final IMqttActionListener report = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                PingListener l = pingListener;
                if (l != null) {
                    l.onPingFinish((MqttToken) token);
                }
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                PingListener l = pingListener;
                if (l != null) {
                    l.onPingFail();
                }
            }
        };

        @Override
        public void init(ClientComms comms) {
            this.comms = comms;
        }

        @Override
        public synchronized void start() {
            timer = new Timer("MQTT Ping: " + clientId, true);
            schedule(comms.getKeepAlive());
        }

        @Override
        public synchronized void stop() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        @Override
        public synchronized void schedule(long delayInMilliseconds) {
            if (timer == null) {
                return;
            }
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    comms.checkForActivity(report);
                }
            }, delayInMilliseconds);
        }
    }
}
