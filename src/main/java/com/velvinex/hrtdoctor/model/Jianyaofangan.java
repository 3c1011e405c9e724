/*
 * Bean for one decoction plan offered by the pharmacy: id identifies it, name labels it and
 * content carries its text, each mapped from the JSON key of the same name.
 */
package com.velvinex.hrtdoctor.model;

/**
 * Decoction plan offered by the pharmacy.
 */
public class Jianyaofangan {
    private int id;
    private String name;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
