// Stand-in for Xiaomi MIMC SDK's MIMCMessage: a one-to-one message as the MIMC service (stub server) stores it.
package com.xiaomi.mimc;

/**
 * No getters for packet id, sequence, timestamp or toAccount, unlike MIMC's.
 */
public class MIMCMessage {
    String packetId;
    long sequence;
    String fromAccount;
    String toAccount;
    String bizType;
    byte[] payload;

    MIMCMessage(String packetId, String fromAccount, String toAccount, byte[] payload, String bizType) {
        this.packetId = packetId;
        this.fromAccount = fromAccount;
        this.toAccount = toAccount;
        this.payload = payload;
        this.bizType = bizType;
    }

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
