package com.q8.business;

import java.util.Comparator;

/**
 * A comparator for stations which uses the real distance.
 */
public class RealDistanceComparator implements Comparator<Station> {

    /**
     * Retrieve the real distance from the station.
     * @param station The station.
     * @return The distance, or MAX_VALUE if not defined.
     */
    private double getRealDistance(Station station) {

        double distance = station.realDistance;

        // A negative distance means unknown, and such stations are sorted after every known
        // distance. Two unknowns compare equal.
        return (distance < 0)
                ? Double.MAX_VALUE
                : distance;
    }

    /**
     * Compare two stations.
     * @param station1 The first station.
     * @param station2 The second station.
     * @return An integer comparison value.
     */
    @Override
    public int compare(Station station1, Station station2) {

        double distance1 = getRealDistance(station1);
        double distance2 = getRealDistance(station2);

        // The sign of the difference is used instead of casting it to int, which would truncate.
        // For example, 0.4 - 0.1 = 0.3 would become 0 and wrongly report equal distances.
        double diff = distance1 - distance2;

        if (diff == 0)
            return 0;

        return (diff < 0)
                ? -1
                : 1;
    }
}
