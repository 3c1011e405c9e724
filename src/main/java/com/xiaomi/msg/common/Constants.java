/*
 * Holds protocol framing sizes and transport tuning values as static fields; the final ones are
 * fixed, while the non-final ones may be reassigned by any code at runtime.
 */
package com.xiaomi.msg.common;

public class Constants {
    public static final short VERSION = 1;
    public static final short MAGIC = 3117;
    public static final byte HEADER_SIZE = 3;
    public static final int SESSION_KEY_LEN = 4;
    public static final byte CRC_SIZE = 4;

    public static int STREAM_PAYLOAD_LEN_SIZE = 2;

    public static final int RECEIVE_BUFFER_SIZE = 4096;
    public static final int CREATE_CONNECTION_DEFAULT_TIMEOUT_MS = 3000;

    public static int MAX_PACKET_DATA_SIZE = 1400;

    public static double DEFAULT_PACKET_REDUNDANCY = 0.05;
    public static double MAX_PACKET_REDUNDANCY = 0.25; // 尽量让- DEFAULT_PACKET_REDUNDANCY为0.05整数倍

    public static int MAX_FECOPN_IN_PARTITION = 40;
    public static int STREAM_DATA_PROCESSOR_COUNT = 3;

    public static int PING_PONG_PACKET_INTERVAL = 1000; // 1000 ms
    public static int PING_PACKET_TIMEOUT_MS = 200; // 200 ms

    /**
     * Evaluated once at class initialization from the two ping values above, so later changes to
     * them do not update it; with 200 and 1000, integer division gives 400/1000 = 0, then (0 + 1)
     * * 2 + 100 = 102.
     */
    public static int PACKET_RTT_COUNT = (Constants.PING_PACKET_TIMEOUT_MS * 2/ Constants.PING_PONG_PACKET_INTERVAL + 1) * 2 + 100;

    public static int PRIORITY_QUEUE_INIT_SIZE = 10000;
    public static float SEND_BUFFER_USAGE_THRESHOLD_80 = 0.8f;
    public static float SEND_BUFFER_USAGE_THRESHOLD_90 = 0.9f;
    public static float SEND_BUFFER_USAGE_THRESHOLD_100 = 1.0f;

    /**
     * Equals 524288.
     */
    public static int MAX_SEND_DATA_LEN = 512 * 1024;

    public static int LIMIT_DATA_COUNT_IN_MS = 2;

    public static int ACK_STREAM_DATA_RESEND_OVERTIME = 100;// ACK STREAM data重发的超时时间
    public static int UNLIMITED_RESEND_TIMES_LABEL = -1;// 有些包需要无限制的重传，用次参数标记

    public static int CREATE_CONNECTION_RESEND_TIME = 3;
    public static int MAX_TTL_GROUP_PACKET = 60000;
    /**
     * Has no initializer, so it is 0 until some code assigns it.
     */
    public static int GROUP_PACKET_RAW_DATA_MAX_WAIT_TIME;

    public static String CREATE_CONNECTION_LABEL = "create_onnection";
}
