/*
 * A comparator for sorting Reminder objects by time of day; an element of any other type makes the
 * casts throw ClassCastException.
 */
package com.dralavia.thirtydayfitnesschallenge.utils;

import com.dralavia.thirtydayfitnesschallenge.utils.reminder.Reminder;

import java.util.Comparator;

/**
 * Orders reminders by hour, then minute. Equal times return 0.
 */
public class ReminderComparator implements Comparator {

    public int compare(Object elemA, Object elemB) {
        Reminder a = (Reminder) elemA;
        Reminder b = (Reminder) elemB;

        // Starts at 1, so a later hour, or the same hour with a later minute, falls through as
        // greater.
        int result = 1;

        if (a.hour <= b.hour) {
            if (a.hour == b.hour) {
                if (a.minute < b.minute) {
                    result = -1;
                } else if (a.minute == b.minute) {
                    result = 0;
                }
            } else {
                result = -1;
            }
        }

        return result;
    }
}
