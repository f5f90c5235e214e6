// Stand-in for the chart fork's LineData (com.github.mikephil.charting.d.p, MPAndroidChart fork, not served by any
// registry): the line data sets of a chart.
package com.github.mikephil.charting.d;

import java.util.ArrayList;
import java.util.List;

public class p {
    public final List<q> dataSets = new ArrayList<q>();

    public p() {
    }

    public void a(q dataSet) {
        dataSets.add(dataSet);
    }
}
