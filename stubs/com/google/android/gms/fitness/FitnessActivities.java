// Stand-in for Google Fit (play-services-fitness) FitnessActivities: the activity names the code uses.
package com.google.android.gms.fitness;

public final class FitnessActivities {

    public static final String CALISTHENICS = "calisthenics";

    private FitnessActivities() {
    }
}
