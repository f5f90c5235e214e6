package com.cylalor.thirtydaylib.support;

import android.support.v4.util.Pair;

import java.math.BigDecimal;

public class UnitConverter {
    public static String formatDecimal(int scale, double value) {
        // new BigDecimal(double) keeps the exact binary value, so 2.675 is really 2.67499 and, at
        // scale 2, becomes "2.67" instead of "2.68".
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);//保留scale位小数
        return bigDecimal.toString();
    }

    public static double convertFromUnit(double height, int unit) {
        switch (unit) {
            case 0:
                return height;
            case 1:
                // Units 1 and 3 both take centimetres to inches, 2 takes centimetres to metres,
                // and an unknown unit returns 0.
                return height / 2.54;
            case 2:
                return height / 100;
            case 3:
                return height / 2.54;
            default:
                return 0;
        }
    }

    public static double convertToUnit(double height, int unit) {
        switch (unit) {
            case 0:
                return height;
            case 1:
                return height * 2.54;
            case 2:
                return height * 100;
            case 3:
                return height * 2.54;
            default:
                return 0;
        }
    }

    /**
     * @param unit   0, LB; 1, KG
     */
    public static double convertFromWeightUnit(double weight, int unit) {
        switch (unit) {
            case 0:
                return weight;
            case 1:
                // Kilograms are converted to pounds by this factor, so 10 lb gives about 4.536 kg;
                // an unknown unit returns 0.
                return weight / 2.2046226218488;
            default:
                return 0;
        }
    }

    /**
     * @param unit   0, LB; 1, KG
     */
    public static double convertToWeightUnit(double weight, int unit) {
        switch (unit) {
            case 0:
                return weight;
            case 1:
                return weight * 2.2046226218488;
            default:
                return 0;
        }
    }


    public static Pair<Integer, Double> splitFeetInches(double inches) {
        return new Pair<Integer, Double>(getFeet(inches), getInches(inches));
    }

    public static int getFeet(double inches) {
        int feet = (int) (inches / 12);
        return feet;
    }

    public static double getInches(double inches) {
        BigDecimal b = new BigDecimal(inches % 12);
        // Rounding mode 6 is HALF_EVEN, so 70.25 inches gives 10.25 % 12, which rounds to 10.2;
        // values near 11.95 can round to 12.0 while the feet stay the same.
        inches = b.setScale(1, 6).doubleValue();
        return inches;
    }
}
