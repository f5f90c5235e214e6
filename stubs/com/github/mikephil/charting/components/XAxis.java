// Stand-in for the chart fork's XAxis (MPAndroidChart fork, not served by any registry): the x slot labels come
// from the chart data; this keeps the x limit lines, the centre labels and the look.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTH_SIDED
    }

    public String name = "";
    public XAxisPosition position = XAxisPosition.BOTH_SIDED;
    /** Least number of slots between two drawn labels. */
    public int labelSpace = 1;
    public int nameColor = 0xFF888888;
    public final List<XLimitLine> xLimitLines = new CopyOnWriteArrayList<XLimitLine>();
    public List<String> centerLabels = new ArrayList<String>();

    /** Name of the axis. */
    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setSpaceBetweenLabels(int labelSpace) {
        this.labelSpace = labelSpace;
    }

    public void setNameColor(int color) {
        this.nameColor = color;
    }

    public void addXLimitLine(XLimitLine xLimitLine) {
        xLimitLines.add(xLimitLine);
    }

    /** Removes every x limit line. */
    public void removeAllXLimitLines() {
        xLimitLines.clear();
    }

    /** Labels put between two slots rather than under them. */
    public void setCenterLabels(List<String> labels) {
        this.centerLabels = new ArrayList<String>(labels);
    }
}
