/*
 * Six int counts, a today and an all value for each of three prefixes, with plain one-field
 * accessors and no checks.
 */
package com.velvinex.hrtdoctor.model;

public class Zuozhenyuyue {
    /**
     * Each today field and its all field are set separately and never compared here. Both read 0
     * until set, so an unset count looks the same as a real zero.
     */
    private int zuozhen_today;
    private int zuozhen_all;
    private int tuwen_today;
    private int tuwen_all;
    private int tel_today;
    private int tel_all;

    public int getZuozhen_today() {
        return zuozhen_today;
    }

    public void setZuozhen_today(int zuozhen_today) {
        this.zuozhen_today = zuozhen_today;
    }

    public int getZuozhen_all() {
        return zuozhen_all;
    }

    public void setZuozhen_all(int zuozhen_all) {
        this.zuozhen_all = zuozhen_all;
    }

    public int getTuwen_today() {
        return tuwen_today;
    }

    public void setTuwen_today(int tuwen_today) {
        this.tuwen_today = tuwen_today;
    }

    public int getTuwen_all() {
        return tuwen_all;
    }

    public void setTuwen_all(int tuwen_all) {
        this.tuwen_all = tuwen_all;
    }

    public int getTel_today() {
        return tel_today;
    }

    public void setTel_today(int tel_today) {
        this.tel_today = tel_today;
    }

    public int getTel_all() {
        return tel_all;
    }

    public void setTel_all(int tel_all) {
        this.tel_all = tel_all;
    }
}
