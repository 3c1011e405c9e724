/*
 * Turns a millisecond timestamp into text in the device's default locale and time zone.
 */
package com.velvinex.hrtdoctor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Formats a millisecond timestamp in the default time zone, e.g. "MM-dd HH:mm".
     */
    public static String timeStamp2Date(long timestamp, String format) {
        // A new SimpleDateFormat per call means no formatter is shared between threads; an invalid
        // pattern throws IllegalArgumentException.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(timestamp));
    }
}
