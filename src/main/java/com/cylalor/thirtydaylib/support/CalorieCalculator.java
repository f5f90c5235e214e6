package com.cylalor.thirtydaylib.support;

import android.content.Context;

/**
 * 估算运动消耗的卡路里（kcal）
 */
public class CalorieCalculator {
    /**
     * 徒手训练的MET值
     */
    private static final double MET = 3.8;

    /**
     * @param seconds   运动时长，秒
     * @param weightLb  体重，磅
     * @param birthDate 生日，毫秒（按MET估算时不用）
     */
    public static double calculate(Context context, long seconds, double weightLb, long birthDate) {
        double kg = weightLb * 0.45359237;
        return MET * kg * seconds / 3600.0;
    }
}
