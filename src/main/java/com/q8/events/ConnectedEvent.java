package com.q8.events;

/**
 * Generic event raised when a successful connection to the Google API is established
 */
public class ConnectedEvent {

    /**
     * Carries no data; subscribers act on the event type alone.
     */
    public ConnectedEvent() {

    }
}
