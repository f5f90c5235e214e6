// Stand-in for the Vungle publisher SDK 4.x VunglePub: keeps the event listeners it is given; no ads.
package com.vungle.publisher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {

    private static final VunglePub instance = new VunglePub();

    private final List<EventListener> eventListeners = new ArrayList<EventListener>();

    private VunglePub() {
    }

    public static VunglePub getInstance() {
        return instance;
    }

    /** Replaces the listeners; null (or nothing) clears them. Null entries are skipped. */
    public synchronized void setEventListeners(EventListener... listeners) {
        eventListeners.clear();
        if (listeners != null) {
            for (EventListener listener : Arrays.asList(listeners)) {
                if (listener != null) {
                    eventListeners.add(listener);
                }
            }
        }
    }

    public synchronized List<EventListener> getEventListeners() {
        return new ArrayList<EventListener>(eventListeners);
    }
}
