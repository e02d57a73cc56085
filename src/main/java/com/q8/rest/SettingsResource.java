/*
 * Fetches the settings path through RestResource and streams the body to the caller's handler.
 */
package com.q8.rest;

/**
 * The application parameters as JSON.
 */
public class SettingsResource extends RestResource {

    public SettingsResource(String baseUrl) {
        super(baseUrl);
    }

    public void get(DataHandler handler) {
        get("settings", handler);
    }
}
