/*
 * Config bean of two float amounts, three strings and an enable flag, each with a plain getter and
 * setter.
 */
package com.velvinex.hrtdoctor.model;

public class KaifangConfig {


    private float zhiliaofuwufei;
    private float zhenjin;
    private String kaifangxuzhi;
    /**
     * Defaults to false, and error_message defaults to null. The two are set independently, so
     * setting enable neither clears nor fills the message.
     */
    private boolean enable;
    private String error_message;
    /**
     * The only field PaifangConfig lacks; the other five match it by name and type.
     */
    private String yaopintips;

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

    public String getKaifangxuzhi() {
        return kaifangxuzhi;
    }

    public void setKaifangxuzhi(String kaifangxuzhi) {
        this.kaifangxuzhi = kaifangxuzhi;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getError_message() {
        return error_message;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public String getYaopintips() {
        return yaopintips;
    }

    public void setYaopintips(String yaopintips) {
        this.yaopintips = yaopintips;
    }
}
