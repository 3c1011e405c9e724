/*
 * Bean for one template category; number comes with the JSON and is not recomputed here from any
 * list of templates.
 */
package com.velvinex.hrtdoctor.model;

/**
 * Template category with the number of templates in it.
 */
public class YaofangmubanCate {
    private int id;
    private String name;
    private int number;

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

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
