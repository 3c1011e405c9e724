// Stand-in for Umeng's InAppMessageManager: in-app cards come from the push host, which is outside, so there
// is never a card to show.
package com.umeng.message.inapp;

import android.app.Activity;
import android.content.Context;

public class InAppMessageManager {
    private static final InAppMessageManager INSTANCE = new InAppMessageManager();

    public static InAppMessageManager getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Does nothing and never calls callback; Umeng's may show a card.
     */
    public void showCardMessage(Activity activity, String label, IUmengInAppMsgCloseCallback callback) {
    }
}
