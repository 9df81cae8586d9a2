/*
 * Holds one praise entry: the liker's numeric id, avatar, user name, a date string and a type
 * string. Each field has a plain getter and setter with no checks or conversion.
 */
package com.welbefen.kit.health.bean;

public class HealthPraiseMsgPo {

    private int like_userid;
    private String like_avatar;
    private String like_username;
    private String date;

    private String type;

    public void setLike_avatar(String like_avatar) {
        this.like_avatar = like_avatar;
    }

    public void setLike_userid(int like_userid) {
        this.like_userid = like_userid;
    }

    public void setLike_username(String like_username) {
        this.like_username = like_username;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLike_userid() {
        return like_userid;
    }

    public String getLike_avatar() {
        return like_avatar;
    }

    public String getLike_username() {
        return like_username;
    }

    public String getType() {
        return type;
    }

    public void setDate(String data){
        this.date = data;
    }

    public String getDate(){
        return date;
    }
}
