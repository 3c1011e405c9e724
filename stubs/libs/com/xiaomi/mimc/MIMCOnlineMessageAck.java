// Stand-in for Xiaomi MIMC SDK's MIMCOnlineMessageAck (the ack type of online messages, which the app never sends).
package com.xiaomi.mimc;

public class MIMCOnlineMessageAck {
}
