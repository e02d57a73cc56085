package com.q8.rest;

/**
 * The IDS stations: the whole collection as JSON, or one station's id and state.
 */
public class IdsStationResource extends RestResource {

    public IdsStationResource(String baseUrl) {
        super(baseUrl);
    }

    public void get(DataHandler handler) {
        get("stations", handler);
    }

    public void getLightweightDetails(String stationId, DataHandler handler) {
        get("stations/" + stationId, handler);
    }
}
