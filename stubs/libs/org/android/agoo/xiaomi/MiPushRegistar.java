// Stand-in for Umeng's Xiaomi push channel (an outside host): nothing to register with.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String xiaomiId, String xiaomiKey) {
    }
}
