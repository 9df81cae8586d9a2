/*
 * A serializable holder for a single count of video chat connections.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class VideoChatInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The count starts at 0 until setVideo_chat_connections is called.
     */
    private int video_chat_connections;

    public int getVideo_chat_connections() {
        return video_chat_connections;
    }

    public void setVideo_chat_connections(int video_chat_connections) {
        this.video_chat_connections = video_chat_connections;
    }

}
