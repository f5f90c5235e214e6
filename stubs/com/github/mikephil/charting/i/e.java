// Stand-in for the chart fork's utilities (com.github.mikephil.charting.i.e, MPAndroidChart fork, not served by any
// registry): the axis steps between two bounds.
package com.github.mikephil.charting.i;

import java.util.ArrayList;
import java.util.List;

public class e {

    /**
     * count + 1 evenly spaced values from min to max, both included.
     */
    public static float[] a(double min, double max, int count) {
        if (count < 1) {
            count = 1;
        }
        float[] values = new float[count + 1];
        double step = (max - min) / count;
        for (int n = 0; n <= count; n++) {
            values[n] = (float) (min + step * n);
        }
        return values;
    }

    public static List<Float> a(float[] values) {
        List<Float> list = new ArrayList<Float>();
        for (float v : values) {
            list.add(v);
        }
        return list;
    }
}
