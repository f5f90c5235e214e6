// Stand-in for Google Fit (play-services-fitness) Field: one named value of a data point.
package com.google.android.gms.fitness.data;

public final class Field {

    public static final Field FIELD_CALORIES = new Field("calories");

    private final String name;

    private Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
