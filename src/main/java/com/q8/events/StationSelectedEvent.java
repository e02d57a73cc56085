package com.q8.events;

import com.q8.search.Selection;

/**
 * Generic event raised when a particular station was selected
 */
public class StationSelectedEvent {

    /**
     * Holds the reference passed in; null is not rejected.
     */
    private Selection selection;

    public StationSelectedEvent(Selection selection) {
        this.selection = selection;
    }

    public Selection getSelection() {
        return selection;
    }
}
