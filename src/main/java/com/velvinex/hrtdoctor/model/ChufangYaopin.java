/*
 * Bean for one medicine line of a prescription cart; its fields map one to one onto JSON keys of
 * the same names.
 */
package com.velvinex.hrtdoctor.model;

/**
 * Medicine line of a prescription cart.
 */
public class ChufangYaopin {
    private int id;
    private String name;
    private String danwei;
    /**
     * number is a whole count while subtotal is a float; nothing here multiplies them, so subtotal
     * must be set on its own and is not kept in step with number.
     */
    private int number;
    private String jiaozhu;
    private float subtotal;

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

    public String getDanwei() {
        return danwei;
    }

    public void setDanwei(String danwei) {
        this.danwei = danwei;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getJiaozhu() {
        return jiaozhu;
    }

    public void setJiaozhu(String jiaozhu) {
        this.jiaozhu = jiaozhu;
    }

    public float getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(float subtotal) {
        this.subtotal = subtotal;
    }
}
