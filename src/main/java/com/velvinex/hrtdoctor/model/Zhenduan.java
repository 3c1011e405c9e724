/*
 * Bean for one saved diagnosis: an int id and its text, mapped from JSON keys of the same names.
 */
package com.velvinex.hrtdoctor.model;

/**
 * Saved diagnosis text.
 */
public class Zhenduan {
    private int id;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
