package com.zj.ui.resultpage.utils;

import java.math.BigDecimal;

/**
 * Display form of the burned calories: the value shown in rp_calories_burned, rounded half-up to
 * one decimal, so 123.456 becomes 123.5.
 */
public class CalorieCalculator {
    public static double calculate(double calories) {
        return new BigDecimal(calories).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
