/*
 * Id and name pair; the id is 0 and the name null until set.
 */
package com.velvinex.hrtdoctor.model;

public class Yaofang {
    private int yaofang_id;
    private String yaofang_name;


    public int getYaofang_id() {
        return yaofang_id;
    }

    public void setYaofang_id(int yaofang_id) {
        this.yaofang_id = yaofang_id;
    }

    public String getYaofang_name() {
        return yaofang_name;
    }

    public void setYaofang_name(String yaofang_name) {
        this.yaofang_name = yaofang_name;
    }
}
