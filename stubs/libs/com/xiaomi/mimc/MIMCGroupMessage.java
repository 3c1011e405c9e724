// Stand-in for Xiaomi MIMC SDK's MIMCGroupMessage: a group message's sender, type and payload.
package com.xiaomi.mimc;

/**
 * Nothing sets these fields here, so every getter returns null.
 */
public class MIMCGroupMessage {
    private String fromAccount;
    private String bizType;
    private byte[] payload;

    public String getFromAccount() {
        return fromAccount;
    }

    public String getBizType() {
        return bizType;
    }

    public byte[] getPayload() {
        return payload;
    }
}
