/*
 * Bean for one patient, shared by the patient list and the profile screen; every field maps to a
 * JSON key of the same name, and keys absent from an answer leave the field at null or 0.
 */
package com.velvinex.hrtdoctor.model;

/**
 * A patient of the doctor, as listed and as shown on the profile screen.
 */
public class Contact {
    /**
     * user_id is an int, so a missing key reads as 0 rather than null; code that checks for no id
     * must test for 0.
     */
    private int user_id;
    private String user_nickname;
    private String avatar;
    private String mobile;
    private String sex;
    /**
     * age is likewise an int that stays 0 when absent, while sex is a string kept as received.
     */
    private int age;
    private String huanzheleixing;
    private String relationtime;
    /**
     * The remaining strings are free text shown as received; beizhuming and the fields below it
     * may each be null when the backend leaves them out.
     */
    private String beizhuming;
    private String bingshi;
    private String xiguan;
    private String guoming;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getHuanzheleixing() {
        return huanzheleixing;
    }

    public void setHuanzheleixing(String huanzheleixing) {
        this.huanzheleixing = huanzheleixing;
    }

    public String getRelationtime() {
        return relationtime;
    }

    public void setRelationtime(String relationtime) {
        this.relationtime = relationtime;
    }

    public String getBeizhuming() {
        return beizhuming;
    }

    public void setBeizhuming(String beizhuming) {
        this.beizhuming = beizhuming;
    }

    public String getBingshi() {
        return bingshi;
    }

    public void setBingshi(String bingshi) {
        this.bingshi = bingshi;
    }

    public String getXiguan() {
        return xiguan;
    }

    public void setXiguan(String xiguan) {
        this.xiguan = xiguan;
    }

    public String getGuoming() {
        return guoming;
    }

    public void setGuoming(String guoming) {
        this.guoming = guoming;
    }
}
