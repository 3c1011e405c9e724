package com.velvinex.hrtdoctor.model;

/**
 * WeChat's OAuth access-token answer; only the openid is read.
 */
public class AccessToken {
    private String openid;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
