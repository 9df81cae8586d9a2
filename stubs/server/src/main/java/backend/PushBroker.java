/*
 * Back-end stand-in: the push server, a served MQTT broker (moquette) to which the stand-in publishes.
 * It speaks MQTT over TLS only, as the kit's MXMQTTClient always connects with its TLS socket factory,
 * trusting the CA of res/raw/client_2016.pem: push-tls.p12 holds the broker's key and a certificate for
 * 127.0.0.1 signed by that CA (made with openssl; the CA's key is not kept).
 */
package backend;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

public class PushBroker {
    private final Server broker = new Server();

    /** The authenticator checks a client's user name and password on connect. */
    PushBroker(int port, IAuthenticator authenticator) throws IOException {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "disabled");
        p.setProperty("ssl_port", String.valueOf(port));
        p.setProperty("jks_path", "backend/push-tls.p12");
        p.setProperty("key_store_type", "pkcs12");
        p.setProperty("key_store_password", "standin");
        p.setProperty("key_manager_password", "standin");
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        broker.startServer(new MemoryConfig(p), Collections.emptyList(), null, authenticator, null);
    }

    public void publish(String topic, String payload) {
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false)
                .payload(Unpooled.copiedBuffer(payload.getBytes(StandardCharsets.UTF_8)))
                .build(), "backend");
    }

    public int port() {
        return broker.getSslPort();
    }

    void stop() {
        broker.stopServer();
    }
}
