// Stand-in for the chart fork's CombinedData (MPAndroidChart fork, not served by any registry): the x slot labels
// and the line data drawn over them.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class CombinedData {
    /** One label per x slot; the slot count is the size of this list. */
    public final List<String> xValues;
    public LineData lineData;

    public CombinedData(List<String> xValues) {
        this.xValues = new ArrayList<String>(xValues);
    }

    public void setData(LineData lineData) {
        this.lineData = lineData;
    }
}
