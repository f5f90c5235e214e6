// Stand-in for the chart fork's value formatter (MPAndroidChart fork, not served by any registry): turns an axis or
// point value into its label.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

    String getFormattedValue(float value);
}
