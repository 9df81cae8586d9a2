/*
 * Holds one row of the step ranking: who the user is, their pictures, their step and like counts
 * for one day, and their place. Every field is set through its setter and returned unchanged;
 * nothing here derives one value from another.
 */
package com.welbefen.kit.health.bean;

/**
 * A row of the step ranking: a user's steps and likes of the day, and whether the user liked them.
 */
public class HealthPeoplePO {

    private int account_id;

    private int user_id;

    private String user_name;

    private String avatar_url;

    private String image_url;

    /**
     * The user's step count for the day of the row.
     */
    private int step_count;

    private int like_count;

    /**
     * The day the counts belong to, as text in whatever form the setter receives.
     */
    private String running_date;

    /**
     * Whether the current user has liked this row; isHas_like is its getter, following the bean
     * naming used for a boolean.
     */
    private boolean has_like;

    /**
     * The row's place, stored as given rather than computed from step_count, so a list sorted by
     * steps may disagree with it.
     */
    private int ranking;

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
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

    public int getStep_count() {
        return step_count;
    }

    public void setStep_count(int step_count) {
        this.step_count = step_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public void setRunning_date(String running_date) {
        this.running_date = running_date;
    }

    public boolean isHas_like() {
        return has_like;
    }

    public void setHas_like(boolean has_like) {
        this.has_like = has_like;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }
}
