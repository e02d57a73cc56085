/*
 * Holds the routes parsed from a directions JSON response, building one Route for each element of
 * its routes array.
 */
package com.q8.application;

import android.util.Log;

import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Directions
{
    private List<Route> routes = Lists.newArrayList();

    public Directions()
    {
    }

    /**
     * Parses the routes array of a directions response. Text that is not such a response leaves
     * no routes.
     */
    public Directions(String jsonString)
    {
        try
        {
            JSONArray routeArray = new JSONObject(jsonString).getJSONArray("routes");
            for (int i = 0; i < routeArray.length(); i++)
            {
                this.routes.add(parseDirections(routeArray.getJSONObject(i)));
            }
        }
        catch (JSONException e)
        {
            // Routes parsed before the failing element stay in the list.
            Log.e("Directions", e.getMessage(), e);
        }
    }

    public List<Route> getRoutes()
    {
        // Hands out a fresh copy, so callers cannot add or remove routes here.
        return Lists.newArrayList(this.routes);
    }

    /**
     * Each route object is parsed by Route, which logs bad content rather than throwing.
     */
    public Route parseDirections(JSONObject routeObject)
    {
        return new Route(routeObject);
    }
}
