// Stand-in for Lenovo Reaper analytics ParamMap: extra name/value pairs of an event.
package com.lenovo.lps.reaper.sdk.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamMap {

    private final Map<String, String> extras = new LinkedHashMap<String, String>();

    public ParamMap() {
    }

    public void putExtra(String name, String value) {
        extras.put(name, value);
    }

    public String getExtra(String name) {
        return extras.get(name);
    }

    /** A copy of the pairs, in the order they were put. */
    public Map<String, String> toMap() {
        return new LinkedHashMap<String, String>(extras);
    }

    @Override
    public String toString() {
        return extras.toString();
    }
}
