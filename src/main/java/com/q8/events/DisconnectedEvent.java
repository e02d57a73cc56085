/*
 * Event with no fields; its type alone carries the meaning.
 */
package com.q8.events;

public class DisconnectedEvent {

    public DisconnectedEvent() {

    }
}
