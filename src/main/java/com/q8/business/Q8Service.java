/*
 * Names six service kinds as plain enum constants without data.
 */
package com.q8.business;

public enum Q8Service {
    SHOP,
    BAKE,
    CARWASH,
    COFFEE,
    RESTAURANT,
    WIFI
}
