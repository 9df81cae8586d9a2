package com.welbefen.kit.internal.common.util;

/**
 * Which file list WBFileService.getFileList fetches.
 */
public enum FileQueryType {
    FILE_OWN_BY_USERS, FILE_GROUP, FILE_UPLOAD_BY_ME, FILE_FOLLOW_BY_ME, FILE_ABOUT_TOPIC
}
