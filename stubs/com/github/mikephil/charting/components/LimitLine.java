// Stand-in for the chart fork's LimitLine (MPAndroidChart fork, not served by any registry): a horizontal line at
// one value of the y axis. Width in dp.
package com.github.mikephil.charting.components;

public class LimitLine {
    public final float value;
    public int color = 0xFFFF0000;
    public float lineWidth = 1f;
    public boolean dashed = false;

    public LimitLine(float value) {
        this.value = value;
    }

    /** Draws the line dashed. */
    public void enableDashedLine() {
        this.dashed = true;
    }

    public void setLineColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
