/*
 * Holds three enums: PacketType has no constants, and DataPriority and PayLoadType have one each.
 */
package com.xiaomi.msg.data;

/**
 * Packet kinds of the XMD transport, as far as PriorityQueueData uses them.
 */
public class XMDPacket {

    public enum PacketType {
    }

    public enum DataPriority {
        P0
    }

    public enum PayLoadType {
        LOAD_TYPE_0
    }
}
