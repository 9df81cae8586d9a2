/*
 * Carries a cidentifier string and a VideoChatInfo under the snake_case property video_chat, each
 * with a plain getter and setter and null until set.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class LicenseMeta implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidentifier;
    private VideoChatInfo video_chat;

    public String getCidentifier() {
        return cidentifier;
    }

    public void setCidentifier(String cidentifier) {
        this.cidentifier = cidentifier;
    }

    public VideoChatInfo getVideo_chat() {
        return video_chat;
    }

    public void setVideo_chat(VideoChatInfo video_chat) {
        this.video_chat = video_chat;
    }

}
