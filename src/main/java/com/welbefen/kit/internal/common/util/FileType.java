package com.welbefen.kit.internal.common.util;

/**
 * The kind of an attachment or upload.
 */
public enum FileType {
    IMAGE, DOC, VIDEO, AUDIO, UNKNOWN
}
