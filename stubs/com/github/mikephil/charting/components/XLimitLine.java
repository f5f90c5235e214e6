// Stand-in for the chart fork's own x limit line (MPAndroidChart fork, not served by any registry): a vertical line
// at one x slot with a label at its top.
package com.github.mikephil.charting.components;

public class XLimitLine {
    public final int xIndex;
    public String label = "";
    public int lineColor = 0xFF888888;
    public int textColor = 0xFF888888;

    public XLimitLine(int xIndex) {
        this.xIndex = xIndex;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }
}
