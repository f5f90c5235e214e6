/*
 * Keeps weight entries as one JSON array string under the preference key data_weight; each object
 * holds date, weight and, optionally, height. Readers parse the whole array, use 0 for a missing
 * height and sort by ascending date. Writers rewrite the whole string. Entries are matched by
 * their exact date value, so saving on an existing date replaces that entry rather than adding a
 * duplicate. A parse failure is printed: readers return what they had collected so far, and the
 * savers return false without writing.
 */
package com.dralavia.thirtydayfitnesschallenge.weight;

import android.content.Context;

import com.dralavia.thirtydayfitnesschallenge.model.WeightEntry;
import com.dralavia.thirtydayfitnesschallenge.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeightRecords {
    /**
     * Both bounds are inclusive: with start 100 and end 200, entries dated 100 and 200 are both
     * kept.
     */
    public static List<WeightEntry> getWeightsBetween(Context context, long start, long end) {
        List<WeightEntry> weights = new ArrayList<WeightEntry>();
        String WEIGHT_PREF = AppPreferences.getStringPref(context, "data_weight", "[]");
        try {
            JSONArray array = new JSONArray(WEIGHT_PREF);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                long date = o.getLong("date");
                double weight = o.getDouble("weight");
                double height = 0;
                if (o.has("height")) {
                    height = o.getDouble("height");
                }
                if (date >= start && date <= end) {
                    weights.add(new WeightEntry(height, weight, date));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sorting runs on the filtered list, so callers always receive ascending dates.
        Collections.sort(weights, new DateComparator());
        return weights;
    }

    public static List<WeightEntry> getAllWeights(Context context) {
        List<WeightEntry> weights = new ArrayList<WeightEntry>();
        String WEIGHT_PREF = AppPreferences.getStringPref(context, "data_weight", "[]");
        try {
            JSONArray array = new JSONArray(WEIGHT_PREF);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                long date = o.getLong("date");
                double weight = o.getDouble("weight");
                double height = 0;
                if (o.has("height")) {
                    height = o.getDouble("height");
                }
                weights.add(new WeightEntry(height, weight, date));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Collections.sort(weights, new DateComparator());
        return weights;
    }

    /**
     * 新加体重，或则修改已经存在时候的体重
     */
    public static boolean saveWeight(Context context, long date, double weight) {
        // If several stored entries share the date, index ends up on the last of them.
        String WEIGHT_PREF = AppPreferences.getStringPref(context, "data_weight", "[]");
        List<WeightEntry> weights = new ArrayList<WeightEntry>();
        boolean result = false;
        try {
            int index = -1;
            JSONArray array = new JSONArray(WEIGHT_PREF);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                long oDate = o.getLong("date");
                double oWeight = o.getDouble("weight");
                double oHeight = 0;
                if (o.has("height")) {
                    oHeight = o.getDouble("height");
                }
                if (oDate == date)
                    index = i;
                weights.add(new WeightEntry(oHeight, oWeight, oDate));
            }
            // The height comes from the last entry in stored order, not sorted order, and is 0
            // when nothing is stored. For example, stored [{d1, 170}, {d2, 172}] gives 172.
            double newHeight = 0;
            if (weights.size() > 0) {
                WeightEntry w = weights.get(weights.size() - 1);
                newHeight = w.height;
            }

            // A new date is appended to the parsed array, leaving the other objects untouched. An
            // existing date removes that entry from the list, appends the replacement at the end
            // and rewrites the array from the list, so the replaced entry moves to the end of the
            // stored order.
            if (index == -1) {
                JSONObject newObj = new JSONObject().put("date", date).put("weight", weight).put("height", newHeight);
                array.put(newObj);
            } else {
                weights.remove(index);
                weights.add(new WeightEntry(newHeight, weight, date));
                array = new JSONArray();
                for (WeightEntry we : weights) {
                    JSONObject newObj = new JSONObject().put("date", we.date).put("weight", we.weight)
                            .put("height", we.height);
                    array.put(newObj);
                }
            }

            // result becomes true only after the string has been written.
            AppPreferences.setStringPref(context, "data_weight", array.toString());
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Works like saveWeight but stores the given height instead of copying the last stored one.
     */
    public static boolean saveWeightWithHeight(Context context, long date, double weight, double height) {
        String WEIGHT_PREF = AppPreferences.getStringPref(context, "data_weight", "[]");
        List<WeightEntry> weights = new ArrayList<WeightEntry>();
        boolean result = false;
        try {
            int index = -1;
            JSONArray array = new JSONArray(WEIGHT_PREF);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                long oDate = o.getLong("date");
                double oWeight = o.getDouble("weight");
                double oHeight = 0;
                if (o.has("height")) {
                    oHeight = o.getDouble("height");
                }
                if (oDate == date)
                    index = i;
                weights.add(new WeightEntry(oHeight, oWeight, oDate));
            }

            if (index == -1) {
                JSONObject newObj = new JSONObject().put("date", date).put("weight", weight).put("height", height);
                array.put(newObj);
            } else {
                weights.remove(index);
                weights.add(new WeightEntry(height, weight, date));
                array = new JSONArray();
                for (WeightEntry we : weights) {
                    JSONObject newObj = new JSONObject().put("date", we.date).put("weight", we.weight)
                            .put("height", we.height);
                    array.put(newObj);
                }
            }

            AppPreferences.setStringPref(context, "data_weight", array.toString());
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Takes the last entry after the date sort in getAllWeights, which is the entry with the
     * latest date; returns 0 when none is stored.
     */
    public static double getLatestWeight(Context context) {
        double result = 0;
        List<WeightEntry> weights = getAllWeights(context);

        try {
            if (weights.size() > 0) {
                WeightEntry w = weights.get(weights.size() - 1);
                result = w.weight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the first entry whose date is exactly equal. With no match or a parse failure, it
     * falls back to AppPreferences.getLastInputWeight.
     */
    public static double getWeightOnDate(Context context, long date) {
        String WEIGHT_PREF = AppPreferences.getStringPref(context, "data_weight", "[]");
        try {
            JSONArray array = new JSONArray(WEIGHT_PREF);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                long oDate = o.getLong("date");
                double oWeight = o.getDouble("weight");
                if (date == oDate) {
                    return oWeight;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AppPreferences.getLastInputWeight(context);
    }

    /**
     * Orders entries by ascending date; both arguments must be WeightEntry instances, or the casts
     * throw.
     */
    static class DateComparator implements Comparator<Object> {
        /**
         * 日期升序排列
         */
        @Override
        public int compare(Object left, Object right) {
            // Delegates to compareByDate after casting both arguments to WeightEntry.
            return ((WeightRecords.DateComparator) this).compareByDate((WeightEntry) left, (WeightEntry) right);
        }

        public int compareByDate(WeightEntry a, WeightEntry b) {
            return a.date >= b.date ? 1 : -1;
        }
    }
}
