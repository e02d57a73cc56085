package com.q8.events;

/**
 * Generic Event raised when the Fuel Type to display in the StationDetailFragment has changed
 */
public class FuelTypeChangedEvent {
    /**
     * Carries no data; subscribers must read the current fuel type elsewhere.
     */
    public FuelTypeChangedEvent() {

    }
}
