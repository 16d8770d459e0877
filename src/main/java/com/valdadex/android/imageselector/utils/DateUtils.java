/*
 * Turns a millisecond timestamp into a coarse Chinese label relative to the current time.
 * formatDate tests the narrowest range first (same day, then same week, then same month) and falls
 * back to a year/month string. The three comparison helpers are public and also usable on their
 * own.
 */
package com.valdadex.android.imageselector.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /** 格式化时间 */
    public static String formatDate(long timeMillis){
        Calendar current = Calendar.getInstance();
        current.setTime(new Date());

        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(timeMillis);

        // Order matters: a time from today also matches week and month, so the narrowest test must
        // come first.
        if(isSameDay(current,target)){
            return "今天";
        }

        if(isSameWeek(current,target)){
            return "本周";
        }

        if(isSameMonth(current,target)){
            return "本月";
        }

        // Anything outside the current month yields, e.g., 2015/03, using the default locale and
        // time zone.
        Date date=new Date(timeMillis);
        //簡單的年份+月份
        return new SimpleDateFormat("yyyy/MM").format(date);
    }

    /** 是不是同一天的时间 */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
                && (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /** 是不是同一个月的时间 */
    public static boolean isSameMonth(Calendar cal1, Calendar cal2){
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
                && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH));
    }

    /** 是不是同一个星期 */
    public static boolean isSameWeek(Calendar cal1, Calendar cal2){
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
                && (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
                && (Math.abs(cal1.get(Calendar.DAY_OF_YEAR) - cal2.get(Calendar.DAY_OF_YEAR)) < 7);
    }
}
