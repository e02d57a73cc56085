/*
 * Fetches the driving distance from a start position to one station and stores it on that station.
 * startRequest launches an AsyncTask in three steps. The pre-step marks the station's realDistance
 * as unknown, the background step posts a directions request and reads the first route's distance,
 * and the UI-thread step writes that distance, or the station's distance field when none came
 * back. It then passes the station id to the listener. The station object is shared and written
 * directly, so readers see the pending value until the callback fires.
 */
package com.q8.application;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.q8.business.Station;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class DistanceCalculator
{
    private boolean alternatives;
    private OnDistanceCalculatedListener listener;
    private Station station;
    private LatLng startPosition;

    public DistanceCalculator(Station station, LatLng startPosition, OnDistanceCalculatedListener listener)
    {
        this.alternatives = false;
        this.station = station;
        this.startPosition = startPosition;
        this.listener = listener;
    }

    public void startRequest()
    {
        // Each call starts a new task, and tasks from the same instance run independently and all
        // write to the same station.
        new DistanceCalcTask().execute();
    }

    public static interface OnDistanceCalculatedListener
    {
        public void onDistanceCalculatedListener(String stationId);
    }

    private class DistanceCalcTask
            extends AsyncTask<Void, Void, Double>
    {
        private DistanceCalcTask()
        {
        }

        protected Double doInBackground(Void[] params)
        {
            String start = DistanceCalculator.this.startPosition.latitude + "," + DistanceCalculator.this.startPosition.longitude;
            String dest = DistanceCalculator.this.station.latitude + "," + DistanceCalculator.this.station.longitude;
            // Coordinates are joined as lat,lng text, and alternatives is false as set in the
            // constructor, so one route is expected.
            String url = "https://maps.googleapis.com/maps/api/directions/json?origin=" + start + "&destination=" + dest + "&sensor=false&units=metric&mode=driving&alternatives=" + String.valueOf(DistanceCalculator.this.alternatives);
            HttpClient client = new DefaultHttpClient();
            try
            {
                BasicHttpContext httpContext = new BasicHttpContext();
                HttpResponse response = client.execute(new HttpPost(url), httpContext);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    String jsonString = EntityUtils.toString(response.getEntity());
                    Directions directions = new Directions(jsonString);
                    // Only the first route counts, its legs' distance values summed and divided by
                    // 1000.
                    if (directions.getRoutes().size() > 0)
                    {
                        Route route = directions.getRoutes().get(0);
                        return route.getDistance();
                    }
                    return null;
                }
                return null;
            }
            catch (Exception e)
            {
                // Any failure, network or parsing, ends in null, just like a non-200 status.
                e.printStackTrace();
            }
            finally
            {
                // Closes the request's connection, read or not.
                client.getConnectionManager().shutdown();
            }
            return null;
        }

        protected void onPostExecute(Double result)
        {
            if (null == result)
            {
                // A null result falls back to the station's existing distance value, so
                // realDistance does not stay at UNKNOWN.
                DistanceCalculator.this.station.realDistance = DistanceCalculator.this.station.distance;
            }
            else
            {
                DistanceCalculator.this.station.realDistance = result.doubleValue();
            }
            if (DistanceCalculator.this.listener != null)
            {
                DistanceCalculator.this.listener.onDistanceCalculatedListener(DistanceCalculator.this.station.stationId);
            }
        }

        protected void onPreExecute()
        {
            // UNKNOWN marks the distance as pending until onPostExecute replaces it.
            DistanceCalculator.this.station.realDistance = Station.UNKNOWN;
        }
    }
}
