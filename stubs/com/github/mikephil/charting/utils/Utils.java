// Stand-in for the chart fork's Utils (MPAndroidChart fork, not served by any registry): the label values of an axis
// between two bounds.
package com.github.mikephil.charting.utils;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Round label values from min to max, about count steps apart: the step is 1, 2, 5 or 10
     * times a power of ten.
     */
    public static float[] computeAxisValues(double min, double max, int count) {
        double range = max - min;
        if (count < 1 || range <= 0) {
            return new float[]{(float) min};
        }
        double raw = range / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double residual = raw / magnitude;
        double step = (residual > 5 ? 10 : residual > 2 ? 5 : residual > 1 ? 2 : 1) * magnitude;
        long first = (long) Math.ceil(min / step - 1e-9);
        long last = (long) Math.floor(max / step + 1e-9);
        float[] values = new float[(int) (last - first + 1)];
        for (long n = first; n <= last; n++) {
            // Rounded to the step's decimals so 0.1 steps give 150.6, not 150.60000001
            values[(int) (n - first)] = (float) (Math.round(n * step / magnitude) * magnitude);
        }
        return values;
    }

    public static List<Float> toList(float[] values) {
        List<Float> list = new ArrayList<Float>();
        for (float v : values) {
            list.add(v);
        }
        return list;
    }
}
