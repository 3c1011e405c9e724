// Stand-in for Xiaomi MIMC SDK's MIMCConstant: the online states MIMCUser reports.
package com.xiaomi.mimc.common;

public class MIMCConstant {
    public enum OnlineStatus { OFFLINE, ONLINE }
}
