package com.q8.events;

/**
 * Generic Event raised when a search has finished
 */
public class SearchFinished {

    /**
     * Carries no data; subscribers act on the event type alone.
     */
    public SearchFinished() {

    }
}
