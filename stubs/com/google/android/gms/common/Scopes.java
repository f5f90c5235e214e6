// Stand-in for Google Play services (base) Scopes: the OAuth scope names the code asks for.
package com.google.android.gms.common;

public final class Scopes {

    public static final String FITNESS_ACTIVITY_WRITE = "https://www.googleapis.com/auth/fitness.activity.write";
    public static final String FITNESS_BODY_WRITE = "https://www.googleapis.com/auth/fitness.body.write";

    private Scopes() {
    }
}
