/*
 * Holds one like of the user's steps: who gave it (name and picture), the day liked as text, and
 * the moment as milliseconds.
 */
package com.welbefen.kit.health.bean;

/**
 * Someone who liked the user's steps of a day; time is when, in milliseconds.
 */
public class HealthPraiseMePO {

    /**
     * The day that was liked, kept apart from time, which is when the like was given.
     */
    private String date;

    private int account_id;

    private String image_url;

    private String name;

    /**
     * Kept as a long because a millisecond time is far beyond the int range.
     */
    private long time;

    public void setDate(String date) {
        this.date = date;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
