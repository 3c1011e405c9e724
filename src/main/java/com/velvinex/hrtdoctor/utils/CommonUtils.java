/*
 * Small UI helpers that convert dp to pixels and read numbers typed into text views, with 0 as the
 * fallback.
 */
package com.velvinex.hrtdoctor.utils;

import android.content.Context;
import android.widget.TextView;

public class CommonUtils {

    /**
     * dp to pixels for the context's screen density, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values: 10dp at density 1.5 gives 15.5, cut
        // to 15, and 3dp gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The view's text as an int, 0 when it is empty or not a number.
     */
    public static int intOf(TextView view) {
        try {
            // trim lets " 12 " parse to 12, while "1.5" or an empty field throws and returns 0.
            return Integer.parseInt(view.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The view's text as a float, 0 when it is empty or not a number.
     */
    public static float floatOf(TextView view) {
        try {
            // "2.5" gives 2.5, and text such as "abc" falls back to 0.
            return Float.parseFloat(view.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
