package com.q8.events;

/**
 * Generic Event raised when a user logs in/logs off from Liberty
 */
public class LibertyCardChangedEvent {
    /**
     * Carries no data; subscribers must read the login state elsewhere.
     */
    public LibertyCardChangedEvent() {
    }
}
