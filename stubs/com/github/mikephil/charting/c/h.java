// Stand-in for the chart fork's XAxis (com.github.mikephil.charting.c.h, MPAndroidChart fork, not served by any
// registry): the x slot labels come from the chart data; this keeps the marker lines, the centre labels and the look.
package com.github.mikephil.charting.c;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class h extends a {

    public enum a_2 {
        BOTH_SIDED
    }

    public String name = "";
    public a_2 position = a_2.BOTH_SIDED;
    /** Least number of slots between two drawn labels. */
    public int labelSpace = 1;
    public int nameColor = 0xFF888888;
    public final List<g> markerLines = new CopyOnWriteArrayList<g>();
    public List<String> centerLabels = new ArrayList<String>();

    /** Name of the axis. */
    public void a(String name) {
        this.name = name;
    }

    public void a(a_2 position) {
        this.position = position;
    }

    public void f(int labelSpace) {
        this.labelSpace = labelSpace;
    }

    public void c(int color) {
        this.nameColor = color;
    }

    public void a(g markerLine) {
        markerLines.add(markerLine);
    }

    /** Removes every marker line. */
    public void C() {
        markerLines.clear();
    }

    /** Labels put between two slots rather than under them. */
    public void b(List<String> labels) {
        this.centerLabels = new ArrayList<String>(labels);
    }
}
