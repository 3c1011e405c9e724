/*
 * Bean for one event in a patient's consultation history, mapped from JSON keys of the same names;
 * unlike Zixun it carries no user id or chat account, so it cannot be linked to the local chat
 * store by itself.
 */
package com.velvinex.hrtdoctor.model;

/**
 * One consultation event of a patient.
 */
public class ZixunEvent {
    private String user_nickname;
    private String sex;
    /**
     * age is an int and reads 0 when the answer omits it.
     */
    private int age;
    /**
     * zixun_type, zixun_status and message_type are strings; nothing here limits them to a set of
     * values, so screens must handle any value they receive.
     */
    private String zixun_type;
    private String zixun_status;
    private String zixun_content;
    private String message_type;
    private String create_time;

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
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

    public String getZixun_type() {
        return zixun_type;
    }

    public void setZixun_type(String zixun_type) {
        this.zixun_type = zixun_type;
    }

    public String getZixun_status() {
        return zixun_status;
    }

    public void setZixun_status(String zixun_status) {
        this.zixun_status = zixun_status;
    }

    public String getZixun_content() {
        return zixun_content;
    }

    public void setZixun_content(String zixun_content) {
        this.zixun_content = zixun_content;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
