// Stand-in for the part the chart fork's two axes (XAxis and YAxis, MPAndroidChart fork, not served by any registry)
// share: grid and axis line, label text, limit lines. Sizes are in dp.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AxisBase {
    public boolean enabled = true;
    public boolean drawGridLines = true;
    public boolean drawAxisLine = true;
    public boolean drawLabels = true;
    public int gridColor = 0xFFDDDDDD;
    public int axisLineColor = 0xFF888888;
    public float axisLineWidth = 1f;
    public float gridLineWidth = 1f;
    public int textColor = 0xFF000000;
    public float textSize = 10f;
    public Typeface typeface;
    public boolean limitLinesBehindData = false;
    /** Read while drawing on the UI thread, changed from any thread. */
    public final List<LimitLine> limitLines = new CopyOnWriteArrayList<LimitLine>();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public void setAxisLineWidth(float width) {
        this.axisLineWidth = width;
    }

    public void setGridLineWidth(float width) {
        this.gridLineWidth = width;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /** Label text size in dp, kept between 6 and 16 so labels stay readable. */
    public void setTextSize(float size) {
        this.textSize = Math.max(6f, Math.min(size, 16f));
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setDrawLimitLinesBehindData(boolean behindData) {
        this.limitLinesBehindData = behindData;
    }

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    /** Removes every limit line. */
    public void removeAllLimitLines() {
        limitLines.clear();
    }
}
