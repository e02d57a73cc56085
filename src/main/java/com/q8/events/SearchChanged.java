package com.q8.events;

import com.q8.search.Search;

/**
 * Generic Event raised when the configuration of the current Search has been changed in some way.
 */
public class SearchChanged {

    /**
     * Holds the reference passed in, so receivers share the sender's object.
     */
    private Search search;

    public SearchChanged(Search search) {
        this.search = search;
    }

    public Search getSearch() {
        return search;
    }
}
