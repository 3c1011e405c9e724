// Stand-in for Umeng's Huawei push channel (an outside host): nothing to register with.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
