// Stand-in for the chart fork's scroll listener (com.github.mikephil.charting.g.c, MPAndroidChart fork, not served by
// any registry): the chart calls a() when dragged past its first x value and b() when dragged past its last one;
// c() and d() are called by the chart's user itself.
package com.github.mikephil.charting.g;

public interface c {

    /** Dragged past the start: show what comes before. */
    void a();

    /** Dragged past the end: show what comes after. */
    void b();

    void c();

    void d();
}
