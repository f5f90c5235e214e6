// Stand-in for the chart fork's CombinedData (com.github.mikephil.charting.d.m, MPAndroidChart fork, not served by any
// registry): the x slot labels and the line data drawn over them.
package com.github.mikephil.charting.d;

import java.util.ArrayList;
import java.util.List;

public class m {
    /** One label per x slot; the slot count is the size of this list. */
    public final List<String> xValues;
    public p lineData;

    public m(List<String> xValues) {
        this.xValues = new ArrayList<String>(xValues);
    }

    public void a(p lineData) {
        this.lineData = lineData;
    }
}
