package com.q8.rest;

/**
 * The fuel prices as XML (non-IDS builds).
 */
public class PriceResource extends RestResource {

    public PriceResource(String baseUrl) {
        super(baseUrl);
    }

    public void get(DataHandler handler) {
        get("prices.xml", handler);
    }
}
