/*
 * Plain holder for one day's name, action list and completion flag.
 */
package com.cylalor.thirtydaylib.model;

import java.util.ArrayList;

/**
 * 一天的锻炼内容，没有动作的是休息日
 */
public class LevelData {
    public String name;
    public ArrayList<ExerciseAction> actions;
    public boolean completed;
}
