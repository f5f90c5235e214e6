// Stand-in for the chart fork's YAxis (com.github.mikephil.charting.c.i, MPAndroidChart fork, not served by any
// registry): the value range, how many labels, their formatter and the look.
package com.github.mikephil.charting.c;

import com.github.mikephil.charting.i.k;

public class i extends a {

    /** Which axis a data set is drawn against. */
    public enum a_2 {
        LEFT
    }

    /** Where the labels sit. */
    public enum b {
        OUTSIDE_CHART
    }

    public float axisMinimum = 0f;
    public float axisMaximum = 100f;
    public boolean startAtZero = false;
    public int labelCount = 6;
    /** Gap between the labels and the chart, dp. */
    public float labelOffset = 5f;
    public b labelPosition = b.OUTSIDE_CHART;
    public k valueFormatter;

    public void a(k valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void a(b position) {
        this.labelPosition = position;
    }

    public void f(float maximum) {
        this.axisMaximum = maximum;
    }

    public void e(float minimum) {
        this.axisMinimum = minimum;
    }

    public void f(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void e(int labelCount) {
        this.labelCount = labelCount;
    }

    public void c(float offset) {
        this.labelOffset = offset;
    }
}
