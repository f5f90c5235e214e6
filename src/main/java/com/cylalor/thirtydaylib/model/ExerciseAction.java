/*
 * Serializable, so it can be put in intents or streams.
 */
package com.cylalor.thirtydaylib.model;

import java.io.Serializable;

/**
 * 一天里的一个动作及其次数（计时动作为秒数）
 */
public class ExerciseAction implements Serializable {
    public int actionId;
    public int count;
}
