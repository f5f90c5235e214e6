// Stand-in for the chart fork's Entry (MPAndroidChart fork, not served by any registry): one point, its value and
// the index of its x slot.
package com.github.mikephil.charting.data;

public class Entry {
    public final float value;
    public final int xIndex;

    public Entry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }
}
