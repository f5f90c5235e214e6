/*
 * Recomputes per-category completion from stored progress and builds the preference keys that
 * progress is stored under. Each progress entry is the last finished day index, 0 to 29, saved per
 * category and level, with -1 meaning not started. updateProgress folds these entries into each
 * category's finished count, highest finished index and rounded-up percentage.
 */
package com.dralavia.thirtydayfitnesschallenge.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.dralavia.thirtydayfitnesschallenge.common.AppConstant;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.model.Day;
import com.cylalor.thirtydaylib.model.Level;
import com.cylalor.thirtydaylib.support.SettingsStore;

public class ProgressUtils {
    /**
     * Null text clears the view just as empty text does.
     */
    public static void setTextOrEmpty(TextView v, String text) {
        if (TextUtils.isEmpty(text)) {
            v.setText("");
        } else {
            v.setText(text);
        }
    }

    public static void updateProgress(Context context) {
        for (int i = 0; i < ThirtyDayManager.getInstance(context.getApplicationContext()).categories.size(); i++) {
            Level level = ThirtyDayManager.getInstance(context.getApplicationContext()).categories.get(i);
            int finishCount = 0;
            int totalCount = 0;
            int percent = 0;
            int dayIndex;
            for (dayIndex = 0; dayIndex < ThirtyDayManager.getInstance(context.getApplicationContext()).categories.get(i).levels.size(); dayIndex++) {
                Day day = ThirtyDayManager.getInstance(context.getApplicationContext()).categories.get(i).levels.get(dayIndex);
                // Writes the stored day back onto the Day, so the model mirrors the saved
                // progress.
                int lastDay = SettingsStore.getInt(context, ProgressUtils.lastDayKey(i, dayIndex), -1);
                day.lastDay = lastDay;
                // Index 29 is the thirtieth day, which counts the level as finished;
                // maxFinishedIndex is only ever raised here, never lowered.
                if (lastDay == 29) {
                    finishCount++;
                    if (dayIndex > level.maxFinishedIndex) {
                        level.maxFinishedIndex = dayIndex;
                    }
                }
                totalCount++;
                // Adds the number of days done, lastDay + 1, so a level that has not been started
                // adds 0.
                percent += lastDay + 1;
            }
            if (totalCount == 0) {
                percent = 0;
            } else {
                // Days done over total possible days, rounded up. Example: three levels at 29, 9
                // and -1 give 30 + 10 + 0 = 40 of 90 days, which is 44.4 percent and is stored as
                // 45.
                percent = (int) Math.ceil((double) (percent * 100) / (totalCount * 30));
            }
            level.finishedCount = finishCount;
            level.progress = percent;
        }
    }

    public static String lastDayKey(int categoryIndex, int dayIndex) {
        // Out-of-range indices, including the -1 defaults of the position getters below, produce
        // an empty key.
        if (categoryIndex < 0 || categoryIndex >= AppConstant.CATEGORY_NAMES.length
                || dayIndex < 0 || dayIndex >= AppConstant.LEVEL_NAMES.length) {
            return "";
        }
        return AppConstant.CATEGORY_NAMES[categoryIndex] + "_"
                + AppConstant.LEVEL_NAMES[dayIndex] + "_lastday";
    }

    public static String currentLastDayKey(Context context) {
        // The key for the category and level currently stored as selected.
        return ProgressUtils.lastDayKey(getCategoryPos(context), getLevelPos(context));
    }

    public static int getCategoryPos(Context context) {
        return SettingsStore.getInt(context, "tag_category_pos", -1);
    }

    public static int getLevelPos(Context context) {
        return SettingsStore.getInt(context, "tag_level_pos", -1);
    }

    public static int getLastCategoryPos(Context context) {
        return SettingsStore.getInt(context, "tag_category_last_pos", -1);
    }

    public static int getLastLevelPos(Context context) {
        return SettingsStore.getInt(context, "tag_level_last_pos", -1);
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values; 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * scale + 0.5f);
    }
}
