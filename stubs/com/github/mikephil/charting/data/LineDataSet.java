// Stand-in for the chart fork's LineDataSet (MPAndroidChart fork, not served by any registry): the points of one
// line and how the line, its circles and value labels look. Sizes are in dp.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LineDataSet {
    public final List<Entry> entries;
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
    public YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    public ValueFormatter valueFormatter;

    /** Points are kept sorted by x slot. */
    public LineDataSet(List<Entry> entries, String label) {
        this.entries = new ArrayList<Entry>(entries);
        Collections.sort(this.entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry left, Entry right) {
                return left.xIndex < right.xIndex ? -1 : (left.xIndex == right.xIndex ? 0 : 1);
            }
        });
        this.label = label;
    }

    /** Locale of the decimal sign in value labels. */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /** Text put after each value label. */
    public void setValueSuffix(String suffix) {
        this.valueSuffix = suffix;
    }

    public void setColor(int color) {
        this.lineColor = color;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public void setCircleSize(float radius) {
        this.circleRadius = radius;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setDrawCubic(boolean drawCubic) {
        this.drawCubic = drawCubic;
    }

    public void setCircleColorHole(int color) {
        this.circleHoleColor = color;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    /** Colour of the area under the line when it is filled. */
    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
