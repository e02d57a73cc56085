package com.q8.application;

import org.json.JSONObject;

/**
 * One step of a route leg, kept as its JSON object.
 */
public class Steps
{
    private JSONObject step;

    public Steps(JSONObject step)
    {
        this.step = step;
    }
}
