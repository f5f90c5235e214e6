/*
 * Mutable holder for one difficulty's names, icon and progress; the constructor sets only name and
 * completed, and the rest keep Java defaults.
 */
package com.cylalor.thirtydaylib.model;

/**
 * 分类中的一个难度（30天计划）
 */
public class Day {
    public String name;
    public String shortName;
    public String planShortName;
    public int iconRes;
    /**
     * 已完成的最后一天，-1表示还没有开始
     */
    public int lastDay;
    public boolean completed;

    public Day(String name, boolean completed) {
        this.name = name;
        this.completed = completed;
    }
}
