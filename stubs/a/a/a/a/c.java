// Stand-in for the crash-reporting kit's entry point, called by the app as c.a(context, kit): no reports
// are sent; it keeps the context and the kits it is given, readable through getContext and getKits.
package a.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class c {

    private static Context context;
    private static final List<Object> kits = new ArrayList<Object>();

    private c() {
    }

    public static synchronized void a(Context ctx, Object... given) {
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
