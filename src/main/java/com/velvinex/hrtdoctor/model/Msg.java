/*
 * Envelope that UserManager serialises with fastjson as the MIMC payload and that comes back
 * inside ChatMsg; MsgHelper and NotificationUtils read its msgId, timestamp, payload and sender
 * nickname.
 */
package com.velvinex.hrtdoctor.model;

import java.util.UUID;

/**
 * The envelope UserManager sends as the MIMC payload (fastjson). A new Msg gets a random msgId,
 * which sendMsg prefixes with the biz type; payload is the text or the picture URL.
 */
public class Msg {
    private int version;
    /**
     * Every new instance draws a fresh random UUID, so a message gets a unique id without asking
     * the server; setMsgId replaces it, as when sendMsg prefixes it or a received envelope is
     * parsed.
     */
    private String msgId = UUID.randomUUID().toString();
    private long timestamp;
    /**
     * payload is raw bytes; MsgHelper decodes it with the platform default charset and stores null
     * as an empty string, while NotificationUtils falls back to its fixed text.
     */
    private byte[] payload;
    private int fromUserId;
    private String fromNickname;
    private String fromAvatar;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(int fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromNickname() {
        return fromNickname;
    }

    public void setFromNickname(String fromNickname) {
        this.fromNickname = fromNickname;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }
}
