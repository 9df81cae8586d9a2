package com.welbefen.kit.internal.core.push;

public class MXMQTTClientConfig {
}
