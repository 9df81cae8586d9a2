/*
 * Holds the pictures and daily step counts of one user's health page; each value is stored exactly
 * as given, and any field not set stays null or zero.
 */
package com.welbefen.kit.health.bean;

import java.util.List;

/**
 * A user's health page: the pictures and the step counts of the days shown.
 */
public class HealthMainPageInfo {

    private int account_id;

    private int user_id;

    private String avatar_url;

    private String image_url;

    /**
     * One count per day shown, kept in the order given; the setter stores the caller's list
     * itself, so later changes to that list show here.
     */
    private List<Integer> steps;

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public List<Integer> getSteps() {
        return steps;
    }

    public void setSteps(List<Integer> steps) {
        this.steps = steps;
    }
}
