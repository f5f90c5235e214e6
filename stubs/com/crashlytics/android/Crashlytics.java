// Stand-in for the crash-reporting kit handed to Fabric.with (Crashlytics, not served by Maven Central): a kit that
// does nothing.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }

    @Override
    public String toString() {
        return "Crashlytics";
    }
}
