/*
 * Bean for one system message sent by the backend; fields map to JSON keys of the same name, and
 * create_time stays a string with no parsing here.
 */
package com.velvinex.hrtdoctor.model;

/**
 * System message; is_read 0 means unread.
 */
public class Message {
    private int id;
    private String title;
    private String content;
    private String create_time;
    /**
     * is_read is an int, so an answer without the key reads as 0 and the message counts as unread.
     */
    private int is_read;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }
}
