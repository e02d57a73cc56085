/*
 * Parses one leg of a directions route from JSON. It reads the steps, the start and end addresses,
 * the total duration and distance values, and the start and end locations. Each field is read only
 * when it is present and not null, so missing parts leave null references or zero totals.
 */
package com.q8.application;

import android.location.Location;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Leg
{
    private Location end;
    private String endAddress;
    private Location start;
    private String startAddress;
    private ArrayList<Steps> steps = new ArrayList();
    private int totalDistance;
    private int totalDuration;

    /**
     * Any JSONException, such as a field of the wrong type, is rethrown unchecked, so no partly
     * built Leg reaches the caller. Route catches it and keeps the legs it parsed before.
     */
    public Leg(JSONObject legObject)
    {
        try
        {
            parseSteps(legObject);
            parseAddresses(legObject);
            parseDuration(legObject);
            parseDistance(legObject);
            parseLocations(legObject);
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
    }

    private Location createLocation(double lat, double lon)
    {
        // The location carries an empty provider name, and only latitude and longitude are set.
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    private void parseAddresses(JSONObject legObject)
            throws JSONException
    {
        if (!legObject.isNull("start_address")) {
            this.startAddress = legObject.getString("start_address");
        }
        if (!legObject.isNull("end_address")) {
            this.endAddress = legObject.getString("end_address");
        }
    }

    private void parseDistance(JSONObject legObject)
            throws JSONException
    {
        if (!legObject.isNull("distance")) {
            // Takes the value field of the distance object, which Route sums across legs and
            // divides by 1000.
            this.totalDistance = legObject.getJSONObject("distance").getInt("value");
        }
    }

    private void parseDuration(JSONObject legObject)
            throws JSONException
    {
        if (!legObject.isNull("duration")) {
            // Takes the value field of the duration object, which Route sums across legs without
            // scaling.
            this.totalDuration = legObject.getJSONObject("duration").getInt("value");
        }
    }

    private void parseEndLocation(JSONObject legObject)
            throws JSONException
    {
        if (!legObject.isNull("end_location"))
        {
            JSONObject loc = legObject.getJSONObject("end_location");
            // Locations use the lat and lng keys of the nested object, and a missing key throws.
            this.end = createLocation(loc.getDouble("lat"), loc.getDouble("lng"));
        }
    }

    private void parseLocations(JSONObject legObject)
            throws JSONException
    {
        parseStartLocation(legObject);
        parseEndLocation(legObject);
    }

    private void parseStartLocation(JSONObject legObject)
            throws JSONException
    {
        if (!legObject.isNull("start_location"))
        {
            JSONObject loc = legObject.getJSONObject("start_location");
            this.start = createLocation(loc.getDouble("lat"), loc.getDouble("lng"));
        }
    }

    private void parseSteps(JSONObject legObject)
            throws JSONException
    {
        if (!legObject.isNull("steps"))
        {
            // Steps keep the order of the JSON array, and each element becomes one Steps object.
            JSONArray stepArray = legObject.getJSONArray("steps");
            for (int i = 0; i < stepArray.length(); i++)
            {
                JSONObject step = stepArray.getJSONObject(i);
                this.steps.add(new Steps(step));
            }
        }
    }

    public Location getEnd()
    {
        return this.end;
    }

    public Location getStart()
    {
        return this.start;
    }

    public ArrayList<Steps> getSteps()
    {
        // Returns the internal list itself, so changes a caller makes show up in this leg.
        return this.steps;
    }

    public int getTotalDistance()
    {
        return this.totalDistance;
    }

    public int getTotalDuration()
    {
        return this.totalDuration;
    }
}
