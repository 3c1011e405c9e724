/*
 * Bean for one classic formula with the same id, name and desc shape as Chufangmuban; Gson fills
 * it by field name, so desc must match the JSON key.
 */
package com.velvinex.hrtdoctor.model;

/**
 * Classic formula.
 */
public class Jingfang {
    private int id;
    private String name;
    private String desc;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
