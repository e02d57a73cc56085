package com.q8.application;

import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONObject;

/**
 * Holds the routes of a directions response. Callers take the first route from getRoutes.
 */
public class Directions
{
    public Directions()
    {
    }

    public Directions(String jsonString)
    {
    }

    /**
     * Each call returns a new mutable list.
     */
    public List<Route> getRoutes()
    {
        return Lists.newArrayList();
    }

    public Route parseDirections(JSONObject routeObject)
    {
        throw new UnsupportedOperationException();
    }
}
