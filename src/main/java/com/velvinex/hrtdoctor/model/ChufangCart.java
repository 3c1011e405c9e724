/*
 * Mutable bean that groups a list of ChufangYaopin entries with float amounts, two info strings, a
 * count, and a flag with its description. Each accessor reads or writes only its own field, so
 * nothing here derives or checks one value from another.
 */
package com.velvinex.hrtdoctor.model;

import java.util.ArrayList;

public class ChufangCart {

    /**
     * Null until setYaopinlists is called. The getter returns the same list object the setter
     * stored, so changes a caller makes to it show up in this cart.
     */
    private ArrayList<ChufangYaopin> yaopinlists;
    private float goods_amount;
    private float shipping_amount;
    private float zhiliaofuwufei;
    private float zhenjin;
    private float jianyaofei;
    private float discount;
    /**
     * Stored as given. Nothing here derives it from goods_amount, shipping_amount, the fees or
     * discount, so a caller that changes any of those must set this too.
     */
    private float order_amount;
    private String conflictinfo;
    private String chaolianginfo;
    /**
     * Set apart from yaopinlists and stays 0 until set, not the list's size.
     */
    private int yaopincount;
    private boolean hastaboo;
    private String taboodesc;

    public ArrayList<ChufangYaopin> getYaopinlists() {
        return yaopinlists;
    }

    public void setYaopinlists(ArrayList<ChufangYaopin> yaopinlists) {
        this.yaopinlists = yaopinlists;
    }

    public float getGoods_amount() {
        return goods_amount;
    }

    public void setGoods_amount(float goods_amount) {
        this.goods_amount = goods_amount;
    }

    public float getShipping_amount() {
        return shipping_amount;
    }

    public void setShipping_amount(float shipping_amount) {
        this.shipping_amount = shipping_amount;
    }

    public float getZhiliaofuwufei() {
        return zhiliaofuwufei;
    }

    public void setZhiliaofuwufei(float zhiliaofuwufei) {
        this.zhiliaofuwufei = zhiliaofuwufei;
    }

    public float getZhenjin() {
        return zhenjin;
    }

    public void setZhenjin(float zhenjin) {
        this.zhenjin = zhenjin;
    }

    public float getJianyaofei() {
        return jianyaofei;
    }

    public void setJianyaofei(float jianyaofei) {
        this.jianyaofei = jianyaofei;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public float getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(float order_amount) {
        this.order_amount = order_amount;
    }

    public String getConflictinfo() {
        return conflictinfo;
    }

    public void setConflictinfo(String conflictinfo) {
        this.conflictinfo = conflictinfo;
    }

    public String getChaolianginfo() {
        return chaolianginfo;
    }

    public void setChaolianginfo(String chaolianginfo) {
        this.chaolianginfo = chaolianginfo;
    }

    public int getYaopincount() {
        return yaopincount;
    }

    public void setYaopincount(int yaopincount) {
        this.yaopincount = yaopincount;
    }

    /**
     * JavaBeans introspection turns isHastaboo into the boolean property hastaboo, which matches
     * the field.
     */
    public boolean isHastaboo() {
        return hastaboo;
    }

    public void setHastaboo(boolean hastaboo) {
        this.hastaboo = hastaboo;
    }

    public String getTaboodesc() {
        return taboodesc;
    }

    public void setTaboodesc(String taboodesc) {
        this.taboodesc = taboodesc;
    }
}
