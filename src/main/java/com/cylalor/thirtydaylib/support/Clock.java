package com.cylalor.thirtydaylib.support;

import java.util.Calendar;

/**
 * 时间工具，全部为本地时区的毫秒值
 */
public class Clock {

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * 当天0点
     */
    public static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * 两个时间之间相隔的天数（按日期算）
     */
    public static int daysBetween(long from, long to) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startOfDay(from));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(startOfDay(to));
        int days = 0;
        while (start.before(end)) {
            start.add(Calendar.DAY_OF_MONTH, 1);
            days++;
        }
        return days;
    }
}
