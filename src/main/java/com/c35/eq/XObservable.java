/*
 * Delivers an event ID and optional argument to registered XObserver listeners in insertion order,
 * stopping at the first that returns true; duplicate adds are ignored.
 */
package com.c35.eq;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Custom Observable, Similar to java.util.Observable, but will pass parameters
 * in the notification.
 */
public class XObservable {
    private final CopyOnWriteArraySet<XObserver> obs = new CopyOnWriteArraySet<XObserver>();

    public void add(XObserver ob) {
        obs.add(ob);
    }

    public void remove(XObserver ob) {
        obs.remove(ob);
    }

    public void removeAll() {
        obs.clear();
    }

    public void fireEvent(int eventID) {
        fireEvent(eventID, null);
    }

    public void fireEvent(int eventID, Object arg) {
        // Iteration uses a snapshot, so listeners may unregister during delivery.
        for (XObserver ob : obs) {
            if (ob.onEvent(eventID, arg)) {
                break;
            }
        }
    }
}
