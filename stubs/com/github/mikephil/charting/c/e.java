// Stand-in for the chart fork's LimitLine (com.github.mikephil.charting.c.e, MPAndroidChart fork, not served by any
// registry): a horizontal line at one value of the y axis. Width in dp.
package com.github.mikephil.charting.c;

public class e {
    public final float value;
    public int color = 0xFFFF0000;
    public float lineWidth = 1f;
    public boolean dashed = false;

    public e(float value) {
        this.value = value;
    }

    /** Draws the line dashed. */
    public void d() {
        this.dashed = true;
    }

    public void a(int color) {
        this.color = color;
    }

    public void a(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
