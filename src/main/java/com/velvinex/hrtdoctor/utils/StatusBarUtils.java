/*
 * Sets the window's status bar colour from a colour resource and, on API 23 and up, switches its
 * icons between light and dark by toggling one system UI flag. setStatusBarMode always applies the
 * colour first, then the flag.
 */
package com.velvinex.hrtdoctor.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * Colours the status bar; dark asks for dark icons on it (API 23+), for light colours.
     */
    public static void setStatusBarMode(Activity activity, boolean dark, int colorRes) {
        color(activity, colorRes);
        // Reads the current flags and changes only the light-status-bar bit, so any other
        // visibility flags already set on the decor view stay as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    public static void color(Activity activity, int colorRes) {
        // Below API 21 this does nothing. The translucent flag is cleared and the bar-background
        // flag is added because setStatusBarColor only shows when the window draws the bar
        // background itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }
}
