// Stand-in for Google Play services (base) Result: anything a PendingResult answers with.
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
