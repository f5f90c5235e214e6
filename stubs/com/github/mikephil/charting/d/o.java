// Stand-in for the chart fork's Entry (com.github.mikephil.charting.d.o, MPAndroidChart fork, not served by any
// registry): one point, its value and the index of its x slot.
package com.github.mikephil.charting.d;

public class o {
    public final float value;
    public final int xIndex;

    public o(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }
}
