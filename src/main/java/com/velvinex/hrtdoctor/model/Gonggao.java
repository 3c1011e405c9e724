/*
 * Bean for one announcement; Gson fills it from JSON by field name, which is also how id gets its
 * value, as the class has a getter for id but no setter.
 */
package com.velvinex.hrtdoctor.model;

/**
 * One announcement of the doctor.
 */
public class Gonggao {
    private int id;
    private String content;
    private String create_time;

    public int getId() {
        return id;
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
}
