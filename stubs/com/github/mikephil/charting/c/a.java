// Stand-in for the part the chart fork's two axes (c.h and c.i, MPAndroidChart fork, not served by any registry)
// share: grid and axis line, label text, limit lines. Sizes are in dp.
package com.github.mikephil.charting.c;

import android.graphics.Typeface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class a {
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
    public final List<e> limitLines = new CopyOnWriteArrayList<e>();

    public void d(boolean enabled) {
        this.enabled = enabled;
    }

    public void a(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void b(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void e(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public void a(int color) {
        this.gridColor = color;
    }

    public void b(int color) {
        this.axisLineColor = color;
    }

    public void a(float width) {
        this.axisLineWidth = width;
    }

    public void b(float width) {
        this.gridLineWidth = width;
    }

    public void d(int color) {
        this.textColor = color;
    }

    /** Label text size in dp, kept between 6 and 16 so labels stay readable. */
    public void d(float size) {
        this.textSize = Math.max(6f, Math.min(size, 16f));
    }

    public void a(Typeface typeface) {
        this.typeface = typeface;
    }

    public void c(boolean behindData) {
        this.limitLinesBehindData = behindData;
    }

    public void a(e limitLine) {
        limitLines.add(limitLine);
    }

    /** Removes every limit line. */
    public void h() {
        limitLines.clear();
    }
}
