package com.zj.ui.resultpage.view;

/**
 * Colours of the six BMI segments, from severely underweight to severely obese (ARGB).
 */
public class BMIColors {
    public static int[] getSegmentColors() {
        return new int[]{
                0xFF1E88E5, // severely underweight
                0xFF81D4FA, // underweight
                0xFF66BB6A, // healthy weight
                0xFFFFEE58, // overweight
                0xFFFFA726, // moderately obese
                0xFFEF5350  // severely obese
        };
    }
}
