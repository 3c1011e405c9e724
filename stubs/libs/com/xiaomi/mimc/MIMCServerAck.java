// Stand-in for Xiaomi MIMC SDK's MIMCServerAck: the MIMC service's receipt of a sent message.
package com.xiaomi.mimc;

/**
 * Has no fields here; MIMC's ack carries a packet id, sequence and timestamp.
 */
public class MIMCServerAck {
}
