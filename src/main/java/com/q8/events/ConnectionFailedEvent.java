package com.q8.events;

import com.google.android.gms.common.ConnectionResult;

/**
 * Generic event raised when the connection to the Google API failed
 */
public class ConnectionFailedEvent {

    /**
     * Stored as passed; the constructor does not reject null.
     */
    private ConnectionResult connectionResult;

    public ConnectionFailedEvent(ConnectionResult connectionResult) {
        this.connectionResult = connectionResult;
    }

    public ConnectionResult getConnectionResult() {
        return connectionResult;
    }
}
