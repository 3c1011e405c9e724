/*
 * Row type of the local chat table: MsgHelper copies each ChatMsg into one, saves it with FinalDb
 * and later scans all rows to count unread messages, mark them read and find a chat's newest
 * message.
 */
package com.velvinex.hrtdoctor.model;

/**
 * A chat message kept on the phone by MsgHelper (FinalDb, primary key id). payload is the text
 * or picture URL; is_read is 0 for a received message not yet read, 1 otherwise.
 */
public class LocalImMsg {
    /**
     * id is the table's primary key and is distinct from msgId, which only copies the chat
     * message's own id.
     */
    private int id;
    private String msgId;
    private String fromAccount;
    private String toAccount;
    private String bizType;
    private String payload;
    /**
     * timestamp is the millisecond time copied from Msg; getlastMessage compares it to pick the
     * newest row of a chat.
     */
    private long timestamp;
    /**
     * MsgHelper writes only 0 or 1 here and treats exactly 0 as unread.
     */
    private int is_read;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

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

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }
}
