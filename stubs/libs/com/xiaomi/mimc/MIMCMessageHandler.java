// Stand-in for Xiaomi MIMC SDK's MIMCMessageHandler: receives MIMCUser's messages, acks and timeouts.
package com.xiaomi.mimc;

import java.util.List;

public interface MIMCMessageHandler {
    boolean handleMessage(List<MIMCMessage> packets);

    boolean handleGroupMessage(List<MIMCGroupMessage> packets);

    boolean handleUnlimitedGroupMessage(List<MIMCGroupMessage> packets);

    void handleServerAck(MIMCServerAck serverAck);

    void handleSendMessageTimeout(MIMCMessage message);

    void handleSendGroupMessageTimeout(MIMCGroupMessage groupMessage);

    void handleSendUnlimitedGroupMessageTimeout(MIMCGroupMessage groupMessage);

    boolean onPullNotification();

    void handleOnlineMessage(MIMCMessage message);

    void handleOnlineMessageAck(MIMCOnlineMessageAck onlineMessageAck);
}
