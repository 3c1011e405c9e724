/*
 * Bean pairing a float amount with a BankAccount, a flag and a description string, each behind a
 * plain getter and setter.
 */
package com.velvinex.hrtdoctor.model;

public class WithDrawInfo {
    private float amount;//余额
    /**
     * Stored apart from bankaccount, so setting one does not change the other; the flag can read
     * true while bankaccount is still null.
     */
    private boolean hasbankaccount;//是否设置了银行账号
    private BankAccount bankaccount;
    private String desc;


    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public boolean isHasbankaccount() {
        return hasbankaccount;
    }

    public void setHasbankaccount(boolean hasbankaccount) {
        this.hasbankaccount = hasbankaccount;
    }

    public BankAccount getBankaccount() {
        return bankaccount;
    }

    public void setBankaccount(BankAccount bankaccount) {
        this.bankaccount = bankaccount;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
