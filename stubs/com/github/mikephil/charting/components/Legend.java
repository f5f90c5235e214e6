// Stand-in for the chart fork's Legend (MPAndroidChart fork, not served by any registry): only whether it is shown.
package com.github.mikephil.charting.components;

public class Legend {
    public boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
