// Stand-in for the chart fork's YAxis (MPAndroidChart fork, not served by any registry): the value range, how many
// labels, their formatter and the look.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {

    /** Which axis a data set is drawn against. */
    public enum AxisDependency {
        LEFT
    }

    /** Where the labels sit. */
    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    public float axisMinimum = 0f;
    public float axisMaximum = 100f;
    public boolean startAtZero = false;
    public int labelCount = 6;
    /** Gap between the labels and the chart, dp. */
    public float xOffset = 5f;
    public YAxisLabelPosition labelPosition = YAxisLabelPosition.OUTSIDE_CHART;
    public ValueFormatter valueFormatter;

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.labelPosition = position;
    }

    public void setAxisMaxValue(float maximum) {
        this.axisMaximum = maximum;
    }

    public void setAxisMinValue(float minimum) {
        this.axisMinimum = minimum;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }

    public void setXOffset(float offset) {
        this.xOffset = offset;
    }
}
