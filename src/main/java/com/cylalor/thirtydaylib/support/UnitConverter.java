package com.cylalor.thirtydaylib.support;

import android.support.v4.util.Pair;

import java.math.BigDecimal;

public class UnitConverter {
    public static String formatDecimal(int scale, double value) {
        // BigDecimal.valueOf takes the shortest decimal form of the double, so 2.675 at scale 2
        // rounds half up to "2.68".
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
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
        // Rounded to one decimal as getInches does, so 71.96 inches gives 6 feet.
        return new BigDecimal(inches).setScale(1, BigDecimal.ROUND_HALF_EVEN).intValue() / 12;
    }

    public static double getInches(double inches) {
        // Rounding is HALF_EVEN, so 70.25 inches rounds to 70.2, which leaves 10.2; the
        // remainder is taken after rounding, so 71.96 inches gives 0.0, not 12.0.
        BigDecimal b = new BigDecimal(inches).setScale(1, BigDecimal.ROUND_HALF_EVEN);
        return b.remainder(BigDecimal.valueOf(12)).doubleValue();
    }
}
