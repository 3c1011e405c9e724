/*
 * Holds one withdrawal account as the backend sends it; Gson in JsonUtils sets the private fields
 * by their names, so renaming a field breaks the mapping.
 */
package com.velvinex.hrtdoctor.model;

/**
 * Withdrawal account shown on the withdrawal screen.
 */
public class BankAccount {
    private int id;
    private String bankname;
    private String xingming;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getXingming() {
        return xingming;
    }

    public void setXingming(String xingming) {
        this.xingming = xingming;
    }
}
