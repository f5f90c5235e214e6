package com.dralavia.thirtydayfitnesschallenge.common;

import com.dralavia.thirtydayfitnesschallenge.R;
import com.cylalor.thirtydaylib.common.ExerciseData;

/**
 * App-wide flags and tables.
 */
public class AppConstant {
    public static boolean debugMode = false;
    public static boolean dataLoaded = false;
    /**
     * Turned off when the main tab is created and back on once its tabs are ready.
     */
    public static boolean showAds = false;
    public static boolean adsBlocked = false;

    /**
     * The library's own names, so the progress keys built here equal the ones the workout writes.
     */
    public static final String[] CATEGORY_NAMES = ExerciseData.bodyParts;
    public static final String[] LEVEL_NAMES = ExerciseData.levelNames;

    public static final int[] STAR_ICONS = new int[]{
            R.drawable.icon_star_0,
            R.drawable.icon_star_1,
            R.drawable.icon_star_2,
            R.drawable.icon_star_3,
            R.drawable.icon_star_4,
            R.drawable.icon_star_5
    };
}
