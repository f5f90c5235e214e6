/*
 * Lazily created, process-wide holder for a name and description, both starting as empty strings.
 */
package com.cylalor.thirtydaylib.common;

public class AppState {

    public String name = "";
    public String description = "";

    public static AppState getInstance() {
        if (null == instance) {
            instance = new AppState();
        }
        return instance;
    }

    public static AppState instance = null;

}
