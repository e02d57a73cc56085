/*
 * Callback that takes one Price for each call to handle.
 */
package com.q8.application;

import com.q8.business.Price;

public interface PriceHandler {
    public void handle(Price price);
}
