/*
 * Carries one chat message from UserManager to MsgHelper, which stores it as a LocalImMsg, and to
 * NotificationUtils, which notifies it; both compare fromAccount with the logged-in account to
 * tell sent from received.
 */
package com.velvinex.hrtdoctor.model;

/**
 * One chat message as UserManager hands it on: the MIMC accounts, the biz type (TEXT, PIC_FILE,
 * TUWEN_ZIXUN...) and the Msg envelope. showTimestamp tells the chat list to show the time row.
 */
public class ChatMsg {
    private String fromAccount;
    private String toAccount;
    private String bizType;
    /**
     * The Msg holds msgId, timestamp and payload bytes; MsgHelper and NotificationUtils
     * dereference it without a null check, so it must be set before either of them is called.
     */
    private Msg msg;
    private boolean single;
    private boolean showTimestamp;

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public String getToAccount() {
        return toAccount;
    }

    public void setToAccount(String toAccount) {
        this.toAccount = toAccount;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }

    public boolean isSingle() {
        return single;
    }

    public void setSingle(boolean single) {
        this.single = single;
    }

    public boolean getShowTimestamp() {
        return showTimestamp;
    }

    public void setShowTimestamp(boolean showTimestamp) {
        this.showTimestamp = showTimestamp;
    }
}
