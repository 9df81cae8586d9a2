/*
 * Holds the data of a shared document message: the creator id, the message text and the document
 * URL, all as strings.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * The data of a shared document-view message (JSON via Gson).
 */
public class DocShareMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String creator_id;
    private String message_string;
    /**
     * With Gson's default field naming, the JSON key must be exactly "doc_URL", including its
     * case.
     */
    private String doc_URL;

    public String getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public String getMessage_string() {
        return message_string;
    }

    public void setMessage_string(String message_string) {
        this.message_string = message_string;
    }

    public String getDoc_URL() {
        return doc_URL;
    }

    public void setDoc_URL(String doc_URL) {
        this.doc_URL = doc_URL;
    }

}
