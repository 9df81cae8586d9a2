package com.welbefen.kit.internal.core;

/**
 * HTTP verb of a kit request; getMethod gives the verb as sent on the wire.
 */
public enum MXMethod {
	GET, POST, PUT, DELETE;

	public String getMethod() {
		return name();
	}
}
