package com.q8.events;

/**
 * Generic event raised when the station list has been updated.
 */
public class StationListUpdated {

    public StationListUpdated() {

    }
}
