/*
 * Holds one daily reminder: a time of day, an on/off flag, and seven weekday flags indexed 0 =
 * Sunday to 6 = Saturday, which is how ReminderManager reads them. It converts to and from the
 * JSON objects kept under "reminders".
 */
package com.dralavia.thirtydayfitnesschallenge.utils.reminder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reminder {
    /**
     * -1 marks a time that was never set; addReminder keeps -1 when it cannot parse the time text.
     */
    public int hour = -1;
    public int minute = -1;
    public boolean selected;
    public boolean[] repeat = new boolean[7];

    public Reminder() {

    }

    public Reminder(JSONObject json) {
        fromJson(json);
    }

    public void fromJson(JSONObject json) {
        if (json != null) {
            try {
                // optInt falls back to 0 for a missing or non-numeric key, so a stored object
                // without "hour" loads as 0, not -1.
                hour = json.optInt("hour");
                minute = json.optInt("minute");
                selected = json.optBoolean("isSelected");
                JSONArray array = json.optJSONArray("repeat");
                if (array != null) {
                    for (int i = 0; i < array.length(); ++i) {
                        // Entries are copied by position, so a shorter array leaves the remaining
                        // days false.
                        repeat[i] = array.getBoolean(i);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("hour", hour);
            json.put("minute", minute);
            // The key "isSelected" must match the key fromJson reads.
            json.put("isSelected", selected);
            JSONArray array = new JSONArray();
            for (boolean b : repeat) {
                array.put(b);
            }
            json.put("repeat", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
