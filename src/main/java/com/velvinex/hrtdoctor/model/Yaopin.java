/*
 * Bean for one medicine returned by the medicine search, mapped from JSON by field name;
 * ChufangYaopin uses the same id, name and danwei field names.
 */
package com.velvinex.hrtdoctor.model;

/**
 * Medicine of a pharmacy as found by the medicine search.
 */
public class Yaopin {
    private int id;
    private String name;
    /**
     * xingzhuang, baozhuang and guige are kept as received; nothing here parses them.
     */
    private String xingzhuang;
    private String baozhuang;
    private String guige;
    private String danwei;
    /**
     * chufang_price is a float and reads 0 when the answer leaves it out.
     */
    private float chufang_price;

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

    public String getXingzhuang() {
        return xingzhuang;
    }

    public void setXingzhuang(String xingzhuang) {
        this.xingzhuang = xingzhuang;
    }

    public String getBaozhuang() {
        return baozhuang;
    }

    public void setBaozhuang(String baozhuang) {
        this.baozhuang = baozhuang;
    }

    public String getGuige() {
        return guige;
    }

    public void setGuige(String guige) {
        this.guige = guige;
    }

    public String getDanwei() {
        return danwei;
    }

    public void setDanwei(String danwei) {
        this.danwei = danwei;
    }

    public float getChufang_price() {
        return chufang_price;
    }

    public void setChufang_price(float chufang_price) {
        this.chufang_price = chufang_price;
    }
}
