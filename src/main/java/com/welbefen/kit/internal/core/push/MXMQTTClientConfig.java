package com.welbefen.kit.internal.core.push;

/**
 * Where and as whom the MQTT client connects: the push server URI and the client id.
 */
public class MXMQTTClientConfig {

	private String pushServerURI;

	private String clientId;

	public String getPushServerURI() {
		return pushServerURI;
	}

	public void setPushServerURI(String pushServerURI) {
		this.pushServerURI = pushServerURI;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}
