/*
 * Event carrying one float bearing, set at construction and read through getBearing.
 */
package com.q8.events;

public class SensorChangedEvent {

    private float bearing;

    public SensorChangedEvent(float bearing) {
        this.bearing = bearing;
    }

    public float getBearing() {
        return bearing;
    }
}
