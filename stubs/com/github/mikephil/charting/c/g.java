// Stand-in for the chart fork's x marker line (com.github.mikephil.charting.c.g, MPAndroidChart fork, not served by
// any registry): a vertical line at one x slot with a label at its top.
package com.github.mikephil.charting.c;

public class g {
    public final int xIndex;
    public String label = "";
    public int lineColor = 0xFF888888;
    public int textColor = 0xFF888888;

    public g(int xIndex) {
        this.xIndex = xIndex;
    }

    public void a(String label) {
        this.label = label;
    }

    public void a(int color) {
        this.lineColor = color;
    }

    public void b(int color) {
        this.textColor = color;
    }
}
