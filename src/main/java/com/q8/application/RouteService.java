/*
 * Fetches routes through the directions resource, copies each route's distance and path onto the
 * station, and then posts a RealDistanceCalculated event on the event bus.
 */
package com.q8.application;

import android.location.Location;

import com.q8.business.Station;
import com.q8.events.RealDistanceCalculated;
import com.q8.rest.DirectionsResource;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RouteService
{
    private DirectionsResource directionsResource;
    private EventBus eventBus;

    public RouteService(DirectionsResource directionsResource, EventBus eventBus)
    {
        this.directionsResource = directionsResource;
        this.eventBus = eventBus;
    }

    public void calculateRouteAndUpdate(Location position, Station station)
    {
        // The route comes back from the resource before this method continues, and the station
        // fields are set before the event is posted, so subscribers read the new values.
        Route route = getRoute(position, station.getLocation());
        station.realDistance = route.getDistance();
        station.path = route.getPath();
        this.eventBus.post(new RealDistanceCalculated(station));
    }

    public void calculateRoutesAndUpdate(Location currentLocation, List<Station> stations)
    {
        // Stations are handled one after another, with one request and one event for each.
        for (Station station : stations) {
            calculateRouteAndUpdate(currentLocation, station);
        }
    }

    public Route getRoute(Location position, Location destination)
    {
        return directionsResource.get(position, destination);
    }
}
