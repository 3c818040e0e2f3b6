package com.c35.eq;

/**
 * Observer in observable pattern which will receive
 * notifications.
 *
 * onEvent is like notifyObservers() in Observable,
 * in which you process specified behaviors of diff. events.
 *
 */
public interface XObserver {

    /**
     * handle event
     *
     * @param eventID
     * @param arg
     * @return true stops notifying the remaining listeners of this event.
     */
    public boolean onEvent(int eventID, Object arg);
}
