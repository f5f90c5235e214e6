// Stand-in for the chart fork's own scroll listener (MPAndroidChart fork, not served by any registry): the chart
// calls onScrollPastStart() when dragged past its first x value and onScrollPastEnd() when dragged past its last
// one; onScrolledBack() and onScrolledForward() are called by the chart's user itself.
package com.github.mikephil.charting.listener;

public interface OnChartScrollListener {

    /** Dragged past the start: show what comes before. */
    void onScrollPastStart();

    /** Dragged past the end: show what comes after. */
    void onScrollPastEnd();

    void onScrolledBack();

    void onScrolledForward();
}
