package com.q8.application;

import com.q8.business.Price;

/**
 * Callback that receives one Price per call.
 */
public abstract interface PriceHandler {
    public abstract void handle(Price price);
}
