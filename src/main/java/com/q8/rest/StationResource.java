package com.q8.rest;

/**
 * The stations as XML (non-IDS builds).
 */
public class StationResource extends RestResource {

    public StationResource(String baseUrl) {
        super(baseUrl);
    }

    public void get(DataHandler handler) {
        get("stations.xml", handler);
    }
}
