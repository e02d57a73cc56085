package com.q8.events;

/**
 * Generic Event raised when a search has started
 */
public class SearchStarted {

    /**
     * Carries no data; subscribers act on the event type alone.
     */
    public SearchStarted() {

    }
}
