package com.q8.events;

import com.q8.business.Station;

/**
 * Generic event raised when the real distance between the current location and a particular station
 * has been calculated.
 */
public class RealDistanceCalculated {

    /**
     * Holds the reference passed in, so receivers share the sender's object.
     */
    private Station station;

    public RealDistanceCalculated(Station station) {
        this.station = station;
    }

    public Station getStation() {
        return station;
    }
}
