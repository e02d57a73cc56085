/*
 * Re-sorts a range of a station list by driving distance. startReordering records the list and the
 * index range, then starts one DistanceCalculator for each station in that range and keeps each
 * station id in remainingStations. Each calculator callback removes its id. Once none remain,
 * checkIfComplete sorts the range by realDistance, joins it with the untouched stations before and
 * after it, and hands the result to the listener. The busy flag refuses a new run while one is
 * pending.
 */
package com.q8.application;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.q8.business.Station;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DistanceSorter
{
    private boolean busy;
    private LatLng currentPosition;
    private DistanceCalculator.OnDistanceCalculatedListener distanceListener = new DistanceCalculator.OnDistanceCalculatedListener()
    {
        public void onDistanceCalculatedListener(String stationId)
        {
            // Removes one matching id, so stations that share an id are each counted once.
            DistanceSorter.this.remainingStations.remove(stationId);
            DistanceSorter.this.checkIfComplete();
        }
    };
    private List<String> remainingStations = null;
    private OnResortedListener resortedListener;
    private int startIndex = -1;
    private List<Station> stationList = null;
    private int stopIndex = -1;

    public DistanceSorter(OnResortedListener listener)
    {
        this.resortedListener = listener;
        this.remainingStations = new ArrayList();
    }

    private void checkIfComplete()
    {
        if (this.remainingStations.isEmpty())
        {
            List frontStations = null;
            List middleStations;
            if (this.startIndex > 0) {
                frontStations = this.stationList.subList(0, this.startIndex);
            }
            // Example: with ten stations, start 2 and stop 5, the front is indices 0 to 1, the
            // middle 2 to 5 and the end 6 to 9. A start of 0 leaves no front, and a stop of 9
            // leaves no end.
            middleStations = this.stationList.subList(this.startIndex, this.stopIndex + 1);
            List endStations = null;
            if (this.stopIndex + 1 != this.stationList.size()) {
                endStations = this.stationList.subList(this.stopIndex + 1, this.stationList.size());
            }
            // Sorting the subList view also reorders that range of the caller's list in place, as
            // well as the copy built below.
            Collections.sort(middleStations, new Comparator<Station>()
            {
                public int compare(Station lhs, Station rhs)
                {
                    return (lhs.realDistance < rhs.realDistance ? -1 : (lhs.realDistance > rhs.realDistance ? 1 : 0));
                }
            });
            ArrayList sortedStations = new ArrayList();
            if (frontStations != null) {
                sortedStations.addAll(frontStations);
            }
            sortedStations.addAll(middleStations);
            if (endStations != null) {
                sortedStations.addAll(endStations);
            }
            if (this.resortedListener != null) {
                this.resortedListener.onResortedListener(sortedStations);
            }
            // Cleared here, or by startReordering when it started no calculation, so new work is
            // refused until every calculation has called back.
            this.busy = false;
        }
    }

    private void refreshStationDrivingDistance(int start, int stop)
    {
        if (this.stationList == null) {
            return;
        }
        // An out-of-range start or stop starts nothing, and a start above stop also starts nothing
        // because the loop never runs.
        if ((start < 0) || (start >= this.stationList.size()) || (stop < 0) || (stop >= this.stationList.size())) {
            return;
        }
        for (int i = start; i <= stop; i++)
        {
            this.remainingStations.add(this.stationList.get(i).stationId);
            DistanceCalculator calculator = new DistanceCalculator(this.stationList.get(i), this.currentPosition, this.distanceListener);
            calculator.startRequest();
        }
    }

    public boolean startReordering(List<Station> stationList, LatLng firstPosition, int start, int stop)
    {
        // A refused call returns false, and the request is dropped rather than queued.
        if (this.busy) {
            return false;
        }
        Log.e("calc", "calc" + Integer.toString(start) + "  " + Integer.toString(stop));
        this.stationList = stationList;
        this.startIndex = start;
        this.stopIndex = stop;
        this.currentPosition = firstPosition;
        this.remainingStations = new ArrayList();
        this.busy = true;
        refreshStationDrivingDistance(start, stop);
        // With no calculation started, no callback would ever clear busy.
        this.busy = !this.remainingStations.isEmpty();
        return true;
    }

    public static interface OnResortedListener
    {
        public void onResortedListener(ArrayList<Station> stations);
    }
}
