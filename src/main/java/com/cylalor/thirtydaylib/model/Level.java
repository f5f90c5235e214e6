/*
 * Plain holder for one body-part category, its Day levels and their progress counters.
 */
package com.cylalor.thirtydaylib.model;

import java.util.ArrayList;

/**
 * 一个部位分类，包含六个难度
 */
public class Level {
    public String name;
    public int iconRes;
    public ArrayList<Day> levels;
    public int maxFinishedIndex;
    public int finishedCount;
    public int progress;
}
