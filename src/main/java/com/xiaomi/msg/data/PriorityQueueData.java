/*
 * Carries one outgoing packet with its destination, scheduled send time, type, priority and retry
 * count, and orders instances by send time so that a priority queue yields the earliest send
 * first. The connection, packet, stream and group identifiers are joined into dash-separated
 * string labels that name a packet or a stream group within a connection.
 */
package com.xiaomi.msg.data;

import java.net.InetSocketAddress;

public class PriorityQueueData implements Comparable<PriorityQueueData> {
    private InetSocketAddress address;
    private long sendTime;
    private byte[] data;
    private XMDPacket.PacketType packetType;
    private boolean canBeDropped;
    private XMDPacket.DataPriority dataType;
    private XMDPacket.PayLoadType payLoadType;
    private long connId;
    private long packetId;
    private int resendCount;

    private int groupId;
    private short streamId;

    /**
     * Short form for entries without payload: data and packet type are null, the entry may be
     * dropped, priority is P0, payload type is LOAD_TYPE_0, and resend count, stream id and group
     * id are all 0.
     */
    public PriorityQueueData(InetSocketAddress address, long sendTime,
                             long connId, long packetId) {
        this(address, sendTime, null, null, true, XMDPacket.DataPriority.P0,
                XMDPacket.PayLoadType.LOAD_TYPE_0, connId, packetId, 0, (short)0, 0);
    }

    public PriorityQueueData(InetSocketAddress address, long sendTime, byte[] data,
                             XMDPacket.PacketType packetType, boolean canBeDropped,
                             XMDPacket.DataPriority dataType,
                             XMDPacket.PayLoadType payLoadType,
                             long connId, long packetId, int resendCount, short streamId, int groupId) {
        this.address = address;
        this.sendTime = sendTime;
        this.data = data;
        this.packetType = packetType;
        this.canBeDropped = canBeDropped;
        this.dataType = dataType;
        this.payLoadType = payLoadType;
        this.connId = connId;
        this.packetId = packetId;
        this.resendCount = resendCount;
        this.streamId = streamId;
        this.groupId = groupId;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public long getSendTime() {
        return sendTime;
    }

    /**
     * If this entry is already inside a java.util.PriorityQueue, changing the time does not move
     * it; remove it and add it again to reorder.
     */
    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public byte[] getData() {
        return data;
    }

    public XMDPacket.PacketType getPacketType() {
        return packetType;
    }

    public XMDPacket.DataPriority getDataType() {
        return dataType;
    }

    /**
     * For connId 7 and packetId 42 this gives "7-42".
     */
    public String getConnIdPacketIdLabel(){
        return connId + "-" + packetId;
    }

    public String getConnIdStreamIdGroupIdLabel(){
        return connId + "-" + streamId + "-" + groupId;
    }

    public long getConnId(){
        return connId;
    }

    public long getPacketId(){
        return packetId;
    }

    /**
     * Earlier send times come first; equal times compare as 0 even when other fields differ.
     */
    @Override
    public int compareTo(PriorityQueueData o) {
        return Long.compare(this.sendTime, o.sendTime);
    }

    public int getResendCount() {
        return resendCount;
    }

    public void setResendCount(int resendCount) {
        this.resendCount = resendCount;
    }

    public short getStreamId() {
        return streamId;
    }

    public int getGroupId(){
        return groupId;
    }
}
