/*
 * Bean for one row of the prescription lists, filled by Gson from backend JSON whose keys are the
 * underscore field names.
 */
package com.velvinex.hrtdoctor.model;

/**
 * One prescription row of the doctor's prescription lists; url is its detail page.
 */
public class Chufang {
    /**
     * Any of these fields stays null when the answer omits its key, since Gson leaves missing keys
     * unset.
     */
    private String xingming;
    private String xingbie;
    private String nianling;
    /**
     * order_status, create_time and order_amount are kept as strings; nothing here parses them, so
     * a screen that sorts or sums must convert them itself.
     */
    private String order_status;
    private String sn;
    private String create_time;
    private String order_amount;
    /**
     * url is kept exactly as received, with no check that it is set or well formed.
     */
    private String url;

    public String getXingming() {
        return xingming;
    }

    public void setXingming(String xingming) {
        this.xingming = xingming;
    }

    public String getXingbie() {
        return xingbie;
    }

    public void setXingbie(String xingbie) {
        this.xingbie = xingbie;
    }

    public String getNianling() {
        return nianling;
    }

    public void setNianling(String nianling) {
        this.nianling = nianling;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
