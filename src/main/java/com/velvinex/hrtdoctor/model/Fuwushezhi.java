/*
 * Plain holder of float prices and int settings whose accessors each touch one field with no
 * checks, so any value a caller passes in, including a negative one, is kept as is.
 */
package com.velvinex.hrtdoctor.model;

public class Fuwushezhi {

    /**
     * Amounts are float, so decimal values are approximated. For example, 0.1f holds
     * 0.100000001490116, and sums or equality tests on prices can differ in the last digits.
     */
    private float guahaofei;//挂号费
    private float zhiliaofei;
    private float zhenjin;
    /**
     * An int, not a boolean, and nothing here limits it to 0 or 1, so readers must decide how
     * other values count. The same holds for is_yiguan_show and the *_open fields.
     */
    private int is_fuzhenlvrenshu_show;//复诊率人数是否显示
    private int is_yiguan_show;//医馆是否显示
    private int yikaiyaofanggoumaiyici;
    private int saomiaozengsongtiwencishu;//扫描赠送提问次数
    /**
     * Each *_open int sits beside a *_price float, but the two are set independently. A price is
     * still stored and returned when its *_open value is 0.
     */
    private int tuwen_open;
    private float tuwen_price;
    private int tel_open;
    private float tel_price;
    private int zhenhou_open;
    private float zhenhou_price;

    public float getGuahaofei() {
        return guahaofei;
    }

    public void setGuahaofei(float guahaofei) {
        this.guahaofei = guahaofei;
    }

    public int getIs_yiguan_show() {
        return is_yiguan_show;
    }

    public void setIs_yiguan_show(int is_yiguan_show) {
        this.is_yiguan_show = is_yiguan_show;
    }

    public int getIs_fuzhenlvrenshu_show() {
        return is_fuzhenlvrenshu_show;
    }

    public void setIs_fuzhenlvrenshu_show(int is_fuzhenlvrenshu_show) {
        this.is_fuzhenlvrenshu_show = is_fuzhenlvrenshu_show;
    }

    public int getYikaiyaofanggoumaiyici() {
        return yikaiyaofanggoumaiyici;
    }

    public void setYikaiyaofanggoumaiyici(int yikaiyaofanggoumaiyici) {
        this.yikaiyaofanggoumaiyici = yikaiyaofanggoumaiyici;
    }

    public int getSaomiaozengsongtiwencishu() {
        return saomiaozengsongtiwencishu;
    }

    public void setSaomiaozengsongtiwencishu(int saomiaozengsongtiwencishu) {
        this.saomiaozengsongtiwencishu = saomiaozengsongtiwencishu;
    }

    public int getTuwen_open() {
        return tuwen_open;
    }

    public void setTuwen_open(int tuwen_open) {
        this.tuwen_open = tuwen_open;
    }

    public float getTuwen_price() {
        return tuwen_price;
    }

    public void setTuwen_price(float tuwen_price) {
        this.tuwen_price = tuwen_price;
    }

    public int getTel_open() {
        return tel_open;
    }

    public void setTel_open(int tel_open) {
        this.tel_open = tel_open;
    }

    public float getTel_price() {
        return tel_price;
    }

    public void setTel_price(float tel_price) {
        this.tel_price = tel_price;
    }

    public int getZhenhou_open() {
        return zhenhou_open;
    }

    public void setZhenhou_open(int zhenhou_open) {
        this.zhenhou_open = zhenhou_open;
    }

    public float getZhenhou_price() {
        return zhenhou_price;
    }

    public void setZhenhou_price(float zhenhou_price) {
        this.zhenhou_price = zhenhou_price;
    }

    public float getZhiliaofei() {
        return zhiliaofei;
    }

    public void setZhiliaofei(float zhiliaofei) {
        this.zhiliaofei = zhiliaofei;
    }

    public float getZhenjin() {
        return zhenjin;
    }

    public void setZhenjin(float zhenjin) {
        this.zhenjin = zhenjin;
    }
}
