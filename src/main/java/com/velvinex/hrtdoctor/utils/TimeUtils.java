package com.velvinex.hrtdoctor.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

public class TimeUtils {

    public static String getShowTime(long timestamp){
        PrettyTime p = new PrettyTime();
        return p.format(new Date(timestamp));
    }

    /**
     * Null stringFormat falls back to "yyyy-MM-dd HH:mm:ss". The UTC string is turned into local
     * time by convert2LocalUTCTime with the same pattern, and then rendered relative to now by
     * PrettyTime (for example "3 minutes ago"). On a ParseException the input string is returned
     * unchanged.
     */
    public static String getShowTime(String time, String stringFormat){
        if (null == stringFormat)
            stringFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(stringFormat);
        PrettyTime p = new PrettyTime();
        try {
            time = p.format(sdf.parse( convert2LocalUTCTime(time, stringFormat) ));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /** 把 UTC 时间字符串转为默认时区的时间字符串 */
    public static String convert2LocalUTCTime(String date){
        return convert2LocalUTCTime(date, "yyyy-MM-dd HH:mm:ss");
    }

    /** 把 UTC 时间字符串转为默认时区的时间字符串；无法解析时原样返回 */
    public static String convert2LocalUTCTime(String date, String stringFormat){
        String format = null;
        if (date != null){
            try {
                // 空字符串的时间返回空的情况
                if(date.equals(""))
                {
                    return "";
                }
                SimpleDateFormat sdf = new SimpleDateFormat(stringFormat);
                Date utcDate = null;
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    utcDate = sdf.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return date;
                }
                sdf.setTimeZone(TimeZone.getDefault());
                format = sdf.format(utcDate);
            } catch (Exception e) {

                e.printStackTrace();
            }
            return format;
        }
        return "";
    }

    /**
     * 当地时间转时间戳是UTC0时间的时间戳。
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param min
     * @return
     */
    public static Long local2UTC(int year,int month,int day,int hour,int min){
        Calendar mCalendar = Calendar.getInstance();
        GregorianCalendar gg = new GregorianCalendar(year,month,day,hour,min);
        mCalendar.setTime(gg.getTime());
        return mCalendar.getTimeInMillis();
    }

    /**
     * 传递本地时间,本地默认格式转化自UTC的时间
     * @param time
     * @return 无法解析时为 null
     */
    public static Long local2UTC(String time){
        Calendar mCalendar = Calendar.getInstance();
        try {
            mCalendar.setTime(DateFormat.getDateInstance().parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return mCalendar.getTimeInMillis();
    }

    /**
     * UTC时间戳转当地时间
     * UTC时间转换为yyyy-MM-dd HH:mm:ss格式的时间。
     * @param UTCTimeStamp
     * @return
     */
    public static String utc2Local(Long UTCTimeStamp){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(UTCTimeStamp));
    }


}
