/*
 * Converts between pounds and kilograms with the international pound factor 0.45359237 and its
 * reciprocal.
 */
package com.dralavia.thirtydayfitnesschallenge.views.weightsetdialog;

public class WeightUnitUtil {

    public static double poundsToKilograms(double pounds) {
        return pounds * 0.45359237D;
    }

    public static double kilogramsToPounds(double kilograms) {
        return 2.2046226218487757D * kilograms;
    }

}
