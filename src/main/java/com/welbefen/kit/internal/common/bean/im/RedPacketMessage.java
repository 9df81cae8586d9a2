/*
 * Holds the seven text fields of a red-packet plugin message as a plain bean, with one getter and
 * one setter per private field. Gson by default matches JSON keys to field names, so the
 * snake_case names here are the wire keys, and renaming a field changes the JSON that is read and
 * written.
 */
package com.welbefen.kit.internal.common.bean.im;

import java.io.Serializable;

/**
 * The data of a red-packet plugin message (JSON via Gson).
 */
public class RedPacketMessage implements Serializable {

    /**
     * Fixed at 1, so Java serialization accepts stored copies across builds until someone changes
     * this number on purpose.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field starts as null and stays null when the JSON lacks its key, and the getters
     * return it unchanged, so callers must handle null.
     */
    private String launch_url;
    private String red_packet_title;
    private String red_packet_description;
    private String red_packet_trademark;
    private String red_packet_icon_url;
    private String red_packet_bg_normal_url;
    private String red_packet_bg_selected_url;

    public String getLaunch_url() {
        return launch_url;
    }

    public void setLaunch_url(String launch_url) {
        this.launch_url = launch_url;
    }

    public String getRed_packet_title() {
        return red_packet_title;
    }

    public void setRed_packet_title(String red_packet_title) {
        this.red_packet_title = red_packet_title;
    }

    public String getRed_packet_description() {
        return red_packet_description;
    }

    public void setRed_packet_description(String red_packet_description) {
        this.red_packet_description = red_packet_description;
    }

    public String getRed_packet_trademark() {
        return red_packet_trademark;
    }

    public void setRed_packet_trademark(String red_packet_trademark) {
        this.red_packet_trademark = red_packet_trademark;
    }

    public String getRed_packet_icon_url() {
        return red_packet_icon_url;
    }

    public void setRed_packet_icon_url(String red_packet_icon_url) {
        this.red_packet_icon_url = red_packet_icon_url;
    }

    public String getRed_packet_bg_normal_url() {
        return red_packet_bg_normal_url;
    }

    public void setRed_packet_bg_normal_url(String red_packet_bg_normal_url) {
        this.red_packet_bg_normal_url = red_packet_bg_normal_url;
    }

    public String getRed_packet_bg_selected_url() {
        return red_packet_bg_selected_url;
    }

    public void setRed_packet_bg_selected_url(String red_packet_bg_selected_url) {
        this.red_packet_bg_selected_url = red_packet_bg_selected_url;
    }

}
