/*
 * Bean of counts, a float value, an auth flag with its message and several strings, each read and
 * written through a one-field accessor.
 */
package com.velvinex.hrtdoctor.model;

public class Index {
    private String sharetitle;
    private String sharecontent;
    /**
     * Counts default to 0 and yuecount to 0.0 until set, which reads the same as a real zero;
     * nothing here tells the two apart.
     */
    private int chufangcount;//处方数量
    private int huanchecount;//患者数量
    private int pingjiacount;//评价数量
    private float yuecount;//账户余额
    /**
     * The getter is named isIs_doctor_auth, so JavaBeans introspection drops the "is" prefix once
     * and names the property is_doctor_auth, matching the field.
     */
    private boolean is_doctor_auth;//医生是否认证
    private String auth_error_message;//认证状态提示内容

    /**
     * These strings, like sharetitle, sharecontent and auth_error_message, start as null until
     * set, so callers that display them must handle null.
     */
    private String yiguanname;
    private String renzhengtag;

    public String getSharetitle() {
        return sharetitle;
    }

    public void setSharetitle(String sharetitle) {
        this.sharetitle = sharetitle;
    }

    public String getSharecontent() {
        return sharecontent;
    }

    public void setSharecontent(String sharecontent) {
        this.sharecontent = sharecontent;
    }

    public int getChufangcount() {
        return chufangcount;
    }

    public void setChufangcount(int chufangcount) {
        this.chufangcount = chufangcount;
    }

    public int getHuanchecount() {
        return huanchecount;
    }

    public void setHuanchecount(int huanchecount) {
        this.huanchecount = huanchecount;
    }

    public int getPingjiacount() {
        return pingjiacount;
    }

    public void setPingjiacount(int pingjiacount) {
        this.pingjiacount = pingjiacount;
    }

    public float getYuecount() {
        return yuecount;
    }

    public void setYuecount(float yuecount) {
        this.yuecount = yuecount;
    }

    public boolean isIs_doctor_auth() {
        return is_doctor_auth;
    }

    public void setIs_doctor_auth(boolean is_doctor_auth) {
        this.is_doctor_auth = is_doctor_auth;
    }

    public String getAuth_error_message() {
        return auth_error_message;
    }

    public void setAuth_error_message(String auth_error_message) {
        this.auth_error_message = auth_error_message;
    }

    public String getYiguanname() {
        return yiguanname;
    }

    public void setYiguanname(String yiguanname) {
        this.yiguanname = yiguanname;
    }

    public String getRenzhengtag() {
        return renzhengtag;
    }

    public void setRenzhengtag(String renzhengtag) {
        this.renzhengtag = renzhengtag;
    }
}
