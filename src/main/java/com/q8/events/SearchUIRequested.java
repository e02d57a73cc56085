package com.q8.events;

/**
 * Generic Event raised when the Search UI has been requested to be opened from an external source
 */
public class SearchUIRequested {

    /**
     * Carries no data; subscribers act on the event type alone.
     */
    public SearchUIRequested() {
        
    }
}
