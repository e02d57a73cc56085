package com.q8.events;

import com.q8.search.Selection;

/**
 * Generic event raised when the selected station has been deselected from the fragment that was
 * informing the user about that particular selected station.
 */
public class StationDeselectedEvent {

    /**
     * The selection is stored as passed. The constructor does not reject null, so receivers must
     * check.
     */
    private Selection selection;

    public StationDeselectedEvent(Selection selection) {
        this.selection = selection;
    }

    public Selection getSelection() {
        return selection;
    }
}
