package com.welbefen.kit.internal.circle;

/**
 * What happened to a post on a detail screen, returned under the "operator" extra.
 */
public enum MessageOperator {
    UPDATE, DELETE
}
