/*
 * Bean for one consultation row; Gson fills the fields named like the JSON keys, and zixuncount
 * holds the local unread count of that patient's chat.
 */
package com.velvinex.hrtdoctor.model;

/**
 * Consultation row; user_chat_id is the patient's chat account, zixuncount the local unread count.
 */
public class Zixun {
    private int user_id;
    /**
     * user_chat_id is the key MsgHelper uses for a chat: passing it to getUnReadMessageCount,
     * setMessageRead or getlastMessage selects this patient's messages.
     */
    private String user_chat_id;
    private String user_nickname;
    private String avatar;
    private String sex;
    private int age;
    private String create_time;
    /**
     * zixun_content is the consultation text as received and may be null when the key is missing.
     */
    private String zixun_content;
    /**
     * zixuncount stays 0 until set, so a row reads as having no unread messages until the local
     * count is filled in.
     */
    private int zixuncount;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_chat_id() {
        return user_chat_id;
    }

    public void setUser_chat_id(String user_chat_id) {
        this.user_chat_id = user_chat_id;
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

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getZixun_content() {
        return zixun_content;
    }

    public void setZixun_content(String zixun_content) {
        this.zixun_content = zixun_content;
    }

    public int getZixuncount() {
        return zixuncount;
    }

    public void setZixuncount(int zixuncount) {
        this.zixuncount = zixuncount;
    }
}
