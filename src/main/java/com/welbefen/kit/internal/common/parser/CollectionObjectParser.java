/*
 * Copies one JSON object's fields onto a CollectionObject, returning null for null input. Missing
 * numeric fields read as 0 and missing strings as null, and "created_at" is converted from ISO
 * 8601 through SystemDateUtils before being stored.
 */
package com.welbefen.kit.internal.common.parser;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.util.SystemDateUtils;

public class CollectionObjectParser {

    public CollectionObject parseCollection(JSONObject json) {
        if (null == json) return null;
        CollectionObject collectionObject = new CollectionObject();
        collectionObject.setId(json.getIntValue("id"));
        collectionObject.setMessage_id(json.getIntValue("message_id"));
        collectionObject.setMessage_type(json.getString("message_type"));
        collectionObject.setTitle(json.getString("title"));
        collectionObject.setUrl(json.getString("url"));
        collectionObject.setApp_url(json.getString("app_url"));
        collectionObject.setSender_id(json.getIntValue("sender_id"));
        collectionObject.setCreated_at(SystemDateUtils.iso8601ToCustomerDate(json.getString("created_at"), null));
        collectionObject.setFile_id(json.getIntValue("file_id"));
        collectionObject.setDownload_url(json.getString("download_url"));
        collectionObject.setThumbnail_url(json.getString("thumbnail_url"));
        collectionObject.setOwa_url(json.getString("owa_url"));
        collectionObject.setFile_name(json.getString("file_name"));
        // duration is rounded up to whole seconds
        collectionObject.setDuration((int) Math.ceil(json.getDoubleValue("duration")));
        // File size is read as an int, so an absent size comes through as 0.
        collectionObject.setFile_size(json.getIntValue("file_size"));
        collectionObject.setApp_type(json.getString("app_type"));
        collectionObject.setContent_type(json.getString("content_type"));
        collectionObject.setConversation_id(json.getString("conversation_id"));
        return collectionObject;
    }
}
