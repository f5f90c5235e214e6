// Stand-in for Lenovo Reaper analytics AnalyticsTracker: nothing is sent; every event it is given is
// kept in an in-memory list, readable through getEvents.
package com.lenovo.lps.reaper.sdk;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AnalyticsTracker {

    /** One tracked event. */
    public static final class Event {
        public final String category;
        public final String action;
        public final String label;
        public final int value;
        public final Map<String, String> extras;

        Event(String category, String action, String label, int value, Map<String, String> extras) {
            this.category = category;
            this.action = action;
            this.label = label;
            this.value = value;
            this.extras = extras;
        }

        @Override
        public String toString() {
            return category + "/" + action + "/" + label + "/" + value + " " + extras;
        }
    }

    private static final AnalyticsTracker instance = new AnalyticsTracker();

    private final List<Event> events = new ArrayList<Event>();

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public synchronized void trackEvent(String category, String action, String label, int value, ParamMap params) {
        Map<String, String> extras = params == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(params.toMap());
        events.add(new Event(category, action, label, value, extras));
    }

    /** The events tracked so far, oldest first. */
    public synchronized List<Event> getEvents() {
        return new ArrayList<Event>(events);
    }
}
