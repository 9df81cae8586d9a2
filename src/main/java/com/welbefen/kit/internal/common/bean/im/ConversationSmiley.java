package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * An emoji of the smiley panel: its drawable and the text key it stands for.
 */
public class ConversationSmiley implements Serializable {

    private static final long serialVersionUID = 1L;

    private int imageID;
    private String key;

    public int getImageID() {
        return imageID;
    }

    public void setImageID(int imageID) {
        this.imageID = imageID;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
