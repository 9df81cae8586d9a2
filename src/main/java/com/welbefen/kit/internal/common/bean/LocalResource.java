/*
 * Holds a resource's content type, name and url as three strings with plain getters and setters;
 * nothing checks or converts them, and each is null until its setter runs.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class LocalResource implements Serializable {

    private static final long serialVersionUID = 1L;

    private String contentType;
    private String name;
    private String url;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
