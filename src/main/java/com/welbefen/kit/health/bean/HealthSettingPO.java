package com.welbefen.kit.health.bean;

import java.io.Serializable;

/**
 * The user's health settings: joining the ranking, and receiving the ranking and like messages.
 * Values absent from the server's answer stay null.
 */
public class HealthSettingPO implements Serializable {

    private Integer account_id;

    private String image_url;

    private Boolean join_ranking;

    private Boolean rev_ranking;

    private Boolean rev_like;

    public void setAccount_id(Integer account_id) {
        this.account_id = account_id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public Boolean isJoin_ranking() {
        return join_ranking;
    }

    public void setJoin_ranking(Boolean join_ranking) {
        this.join_ranking = join_ranking;
    }

    public Boolean isRev_ranking() {
        return rev_ranking;
    }

    public void setRev_ranking(Boolean rev_ranking) {
        this.rev_ranking = rev_ranking;
    }

    public Boolean isRev_like() {
        return rev_like;
    }

    public void setRev_like(Boolean rev_like) {
        this.rev_like = rev_like;
    }
}
