/*
 * Holds one ranking message: the user's place and step count for a date, plus the first-placed
 * user's ID and avatar, each stored as given.
 */
package com.welbefen.kit.health.bean;

/**
 * A ranking message: the user's place and steps of a day, and who came first.
 */
public class HealthRankingMsgPO {

    private int ranking;

    private String champion_avatar;

    /**
     * The user ID of whoever came first that day, next to their avatar.
     */
    private int champion_userid;

    private String date;

    private int step;

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setChampion_avatar(String champion_avatar) {
        this.champion_avatar = champion_avatar;
    }

    public void setChampion_userid(int champion_userid) {
        this.champion_userid = champion_userid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
