// Stand-in for the chart fork's value formatter (com.github.mikephil.charting.i.k, MPAndroidChart fork, not served by
// any registry): turns an axis or point value into its label.
package com.github.mikephil.charting.i;

public interface k {

    String a(float value);
}
