// Stand-in for the crash-reporting kit's entry point (Fabric, not served by Maven Central), called by the app as
// Fabric.with(context, kit): no reports are sent; it keeps the context and the kits it is given, readable through
// getContext and getKits.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Fabric {

    private static Context context;
    private static final List<Object> kits = new ArrayList<Object>();

    private Fabric() {
    }

    public static synchronized void with(Context ctx, Object... given) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        kits.addAll(Arrays.asList(given));
    }

    public static synchronized Context getContext() {
        return context;
    }

    /** Every kit given so far, in the order of the calls. */
    public static synchronized List<Object> getKits() {
        return new ArrayList<Object>(kits);
    }
}
