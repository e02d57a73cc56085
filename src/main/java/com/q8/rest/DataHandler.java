package com.q8.rest;

import java.io.InputStream;

/**
 * Receives the body of a successful REST answer. The resource closes the stream after handle
 * returns.
 */
public interface DataHandler {
    void handle(InputStream stream);
}
