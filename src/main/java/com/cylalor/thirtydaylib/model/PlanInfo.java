/*
 * Record of one finished workout, holding its id, uid, day start, end time, duration, category,
 * level and day. Fields are private and have no setters, so they change only through the
 * constructors. Start time is derived as end time minus duration. Calories are estimated from the
 * duration with the stored weight and birth date.
 */
package com.cylalor.thirtydaylib.model;

import android.content.Context;

import com.cylalor.thirtydaylib.support.CalorieCalculator;
import com.cylalor.thirtydaylib.support.SettingsStore;

/**
 * 一次完成的锻炼记录，对应workout表的一行
 */
public class PlanInfo {
    private int id = -1;
    private int uid;
    /**
     * 当天0点
     */
    private long date;
    /**
     * 完成的时间（结束时间）
     */
    private long time;
    /**
     * 用时，毫秒
     */
    private long during;
    private int category;
    private int level;
    private int day;

    public PlanInfo() {
    }

    /**
     * 新的记录，id为-1，保存时插入
     */
    public PlanInfo(long date, long time, long during, int category, int level, int day) {
        // A new record has id -1 and uid 0.
        this(-1, 0, date, time, during, category, level, day);
    }

    public PlanInfo(int id, int uid, long date, long time, long during, int category, int level, int day) {
        this.id = id;
        this.uid = uid;
        this.date = date;
        this.time = time;
        this.during = during;
        this.category = category;
        this.level = level;
        this.day = day;
    }

    public int getId() {
        return id;
    }

    public int getUid() {
        return uid;
    }

    public long getDate() {
        return date;
    }

    public long getTime() {
        return time;
    }

    public long getDurationMillis() {
        return during;
    }

    public int getCategory() {
        return category;
    }

    public int getLevel() {
        return level;
    }

    public int getDay() {
        return day;
    }

    public long getStartTime() {
        // For example, time 10,000,000 and during 1,800,000 give a start of 8,200,000.
        return time - during;
    }

    public long getEndTime() {
        return time;
    }

    /**
     * 按最后输入的体重和生日估算消耗的卡路里
     */
    public double getCalories(Context context) {
        // during / 1000 drops partial seconds, e.g. 90,500 ms becomes 90 s; the birth date reads 0
        // when none is stored.
        return CalorieCalculator.calculate(context, during / 1000, SettingsStore.getLastInputWeight(context),
                SettingsStore.getLong(context, "user_birth_date", 0L));
    }
}
