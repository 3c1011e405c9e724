/*
 * Config bean with the same five fields as KaifangConfig but no yaopintips, declared as its own
 * type so neither can be passed where the other is expected.
 */
package com.velvinex.hrtdoctor.model;

public class PaifangConfig {
    private float zhiliaofuwufei;
    private float zhenjin;
    private String kaifangxuzhi;
    /**
     * Defaults to false with error_message null, and the two are set independently.
     */
    private boolean enable;
    private String error_message;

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
}
