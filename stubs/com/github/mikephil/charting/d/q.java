// Stand-in for the chart fork's LineDataSet (com.github.mikephil.charting.d.q, MPAndroidChart fork, not served by any
// registry): the points of one line and how the line, its circles and value labels look. Sizes are in dp.
package com.github.mikephil.charting.d;

import com.github.mikephil.charting.c.i;
import com.github.mikephil.charting.i.k;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class q {
    public final List<o> entries;
    public final String label;
    public Locale locale = Locale.getDefault();
    public String valueSuffix = "";
    public int lineColor = 0xFF000000;
    public float lineWidth = 1f;
    public int circleColor = 0xFF000000;
    public float circleRadius = 3f;
    public int circleHoleColor = 0xFFFFFFFF;
    public boolean drawCircles = true;
    public boolean drawValues = true;
    public boolean drawFilled = false;
    public boolean drawCubic = false;
    public int fillColor = 0xFF000000;
    public float valueTextSize = 10f;
    public int valueTextColor = 0xFF000000;
    public boolean highlightEnabled = true;
    public i.a_2 axisDependency = i.a_2.LEFT;
    public k valueFormatter;

    /** Points are kept sorted by x slot. */
    public q(List<o> entries, String label) {
        this.entries = new ArrayList<o>(entries);
        Collections.sort(this.entries, new Comparator<o>() {
            @Override
            public int compare(o left, o right) {
                return left.xIndex < right.xIndex ? -1 : (left.xIndex == right.xIndex ? 0 : 1);
            }
        });
        this.label = label;
    }

    /** Locale of the decimal sign in value labels. */
    public void a(Locale locale) {
        this.locale = locale;
    }

    /** Text put after each value label. */
    public void a(String suffix) {
        this.valueSuffix = suffix;
    }

    public void d(int color) {
        this.lineColor = color;
    }

    public void c(float width) {
        this.lineWidth = width;
    }

    public void h(int color) {
        this.circleColor = color;
    }

    public void b(float radius) {
        this.circleRadius = radius;
    }

    public void d(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void c(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void a(float size) {
        this.valueTextSize = size;
    }

    public void e(boolean drawCubic) {
        this.drawCubic = drawCubic;
    }

    public void i(int color) {
        this.circleHoleColor = color;
    }

    public void a(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    /** Colour of the area under the line when it is filled. */
    public void a(int color) {
        this.fillColor = color;
    }

    public void f(int color) {
        this.valueTextColor = color;
    }

    public void a(i.a_2 axisDependency) {
        this.axisDependency = axisDependency;
    }

    public void b(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void a(k valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
