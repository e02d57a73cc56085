package com.q8.events;

/**
 * Generic Event raised when the price filter was changed from the Drawer and its values were reset
 */
public class PricesReset {
    /**
     * Carries no data; subscribers must read the reset prices elsewhere.
     */
    public PricesReset() {
    }
}
