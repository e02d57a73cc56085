/*
 * Fuel kinds, each with a label, a numeric type and a small nozzle drawable, with lookups by type
 * or by label.
 */
package com.q8.business;

import com.q8.R;

public enum Fuel {

    EURO95("EURO95", 1, R.drawable.nozzle_euro_95_small),
    SUPER98("SUPER98", 2, R.drawable.nozzle_super_plus_98_q8_small),
    DIESEL("DIESEL", 3, R.drawable.nozzle_diesel_small),
    LPG("LPG", 4, R.drawable.nozzle_lpg_small);

    private String label;
    private int type;
    private int iconId;

    Fuel(String label, int type, int iconId) {
        this.label = label;
        this.type = type;
        this.iconId = iconId;
    }

    public int getIconId() {
        return iconId;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    /**
     * Scans all values; getFuel(3) returns DIESEL, and an unknown type such as 0 returns null.
     */
    public static Fuel getFuel(int type) {

        for (Fuel fuel : values()) {
            if (fuel.getType() == type) {
                return fuel;
            }
        }

        return null;
    }

    /**
     * Matches labels ignoring case, so "lpg" gives LPG; a null or unknown label returns null.
     */
    public static Fuel getFuel(String label) {

        for (Fuel fuel : values()) {
            if (fuel.label.equalsIgnoreCase(label)) {
                return fuel;
            }
        }

        return null;
    }
}
