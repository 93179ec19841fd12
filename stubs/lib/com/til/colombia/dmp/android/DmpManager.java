// Stand-in for the Colombia DMP client (com.til.colombia.dmp.android.DmpManager), a data-management
// service that is not rebuilt here: events are accepted and kept in memory, audiences stay empty.
package com.til.colombia.dmp.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DmpManager {
    private static DmpManager instance;

    private final List<String[]> events = new ArrayList<>();
    private boolean enabled = true;

    private DmpManager() {
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new DmpManager();
        }
    }

    /** Returns null until {@link #initialize(Context)} has run. */
    public static synchronized DmpManager getInstance() {
        return instance;
    }

    public static synchronized void enableDMP(Context context) {
        initialize(context);
        instance.enabled = true;
    }

    public static synchronized void disableDMP(Context context) {
        initialize(context);
        instance.enabled = false;
    }

    /** Keeps one event (name, value) while DMP is enabled. */
    public synchronized void addEvents(String eventName, String eventValue) {
        if (enabled) {
            events.add(new String[]{eventName, eventValue});
        }
    }

    /** Keeps one event of the given type whose value may list several ids. */
    public synchronized void addMultipleEvents(String eventType, String eventIds) {
        addEvents(eventType, eventIds);
    }

    /** Ends the session: the events kept so far are dropped. */
    public synchronized void completeSession() {
        events.clear();
    }

    /** No audience service: always an empty audience list. */
    public String getAuds() {
        return "";
    }

    public String[] getAudsArray() {
        return new String[0];
    }

    public void updateAuds() {
    }

    /** The events kept since the last {@link #completeSession()}, each as {name, value}. */
    public synchronized List<String[]> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
