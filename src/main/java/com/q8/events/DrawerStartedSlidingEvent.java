package com.q8.events;

/**
 * Generic event raised when the Navigation Drawer started a sliding animation
 */
public class DrawerStartedSlidingEvent {

    /**
     * Carries no data; subscribers act on the event type alone.
     */
    public DrawerStartedSlidingEvent() {

    }
}
