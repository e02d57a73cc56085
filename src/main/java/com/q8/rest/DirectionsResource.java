package com.q8.rest;

import android.location.Location;

import com.q8.application.Directions;
import com.q8.application.Route;

import java.util.List;

/**
 * Driving directions between two points, each a Location or an already URL-encoded address.
 * Returns the first route; no route, or no location to start from, throws
 * IllegalArgumentException.
 */
public class DirectionsResource extends RestResource {

    public DirectionsResource(String baseUrl) {
        super(baseUrl);
    }

    public Route get(Location from, Location to) {
        return get(toParameter(from), toParameter(to));
    }

    public Route get(Location from, String to) {
        return get(toParameter(from), to);
    }

    public Route get(String from, String to) {
        List<Route> routes = new Directions(getString("directions?origin=" + from + "&destination=" + to)).getRoutes();
        if (routes.isEmpty()) {
            throw new IllegalArgumentException("No route found from " + from + " to " + to);
        }
        return routes.get(0);
    }

    private String toParameter(Location location) {
        // Null when no location is known yet, e.g. a route search from the current position.
        if (location == null) {
            throw new IllegalArgumentException("No location to route from");
        }
        return location.getLatitude() + "," + location.getLongitude();
    }
}
