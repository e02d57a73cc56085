package com.q8.events;

/**
 * Generic event raised when the Navigation Drawer finished its sliding animation
 */
public class DrawerFinishedSlidingEvent {

    /**
     * Carries no data; subscribers act on the event type alone.
     */
    public DrawerFinishedSlidingEvent() {

    }
}
