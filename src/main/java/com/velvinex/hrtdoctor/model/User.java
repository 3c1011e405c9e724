/*
 * Bean for the logged-in doctor, filled from backend JSON and also kept as a FinalDb row so it
 * outlives the process; PreferencesManager holds only userid, which is used to look the row up
 * again.
 */
package com.velvinex.hrtdoctor.model;

/**
 * The logged-in doctor. Also stored with FinalDb (table of this class, primary key id) and found
 * again by userid, the value kept in PreferencesManager. token goes with every request.
 */
public class User {
    /**
     * id is the primary key of the stored row, while userid is the value the row is found by, so
     * the two need not match.
     */
    private int id;
    private int userid;
    /**
     * token must be present before any request is made, since every request carries it.
     */
    private String token;
    private String mobile;
    private String nickname;
    private String avatar;
    /**
     * zhicheng, yiliaojigou and sharecode are display strings and stay null when the answer omits
     * them.
     */
    private String zhicheng;
    private String yiliaojigou;
    private String sharecode;
    private String chat_account_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getZhicheng() {
        return zhicheng;
    }

    public void setZhicheng(String zhicheng) {
        this.zhicheng = zhicheng;
    }

    public String getYiliaojigou() {
        return yiliaojigou;
    }

    public void setYiliaojigou(String yiliaojigou) {
        this.yiliaojigou = yiliaojigou;
    }

    public String getSharecode() {
        return sharecode;
    }

    public void setSharecode(String sharecode) {
        this.sharecode = sharecode;
    }

    public String getChat_account_id() {
        return chat_account_id;
    }

    public void setChat_account_id(String chat_account_id) {
        this.chat_account_id = chat_account_id;
    }
}
