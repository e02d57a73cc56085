/*
 * Station page that adds a StationMapFragment under the station details and keeps its bearing
 * updated from sensor events. The map fragment is created with the station, the reference point
 * and the rounded layout's width, and it is looked up by tag on each event.
 */
package com.q8.presentation.main.distance;

import android.os.Bundle;
import android.view.View;

import com.q8.R;
import com.q8.events.SensorChangedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StationFragment extends AbstractStationFragment {

  public static final String GOOGLE_MAP_TAG = "GOOGLE_MAP";

  @Override
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(SensorChangedEvent event) {
    super.onEvent(event);
    StationMapFragment mapFragment = getMapFragment();
    // The map fragment is added by an asynchronous commit, so it can be absent on early events;
    // those events skip the map.
    if (mapFragment != null) mapFragment.setBearing(event.getBearing());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.google_map).setVisibility(View.VISIBLE);
    this.addMapFragment();
  }

  @Override
  public void onResume() {
    super.onResume();
    StationMapFragment fragment =
        (StationMapFragment) getChildFragmentManager().findFragmentById(R.id.google_map);
    // Passes the map fragment as its own ready callback, so its onMapReady runs on each resume.
    fragment.getMapAsync(fragment);
  }

  private void addMapFragment() {
    getChildFragmentManager()
        .beginTransaction()
        .replace(R.id.google_map, this.createMapFragment(), GOOGLE_MAP_TAG)
        .commit();
  }

  private StationMapFragment createMapFragment() {
    StationMapFragment fragment = new StationMapFragment();
    Bundle args = new Bundle();
    args.putParcelable(STATION, getStation());
    args.putParcelable(REFERENCE, getReferencePoint(null));
    // This width can be 0 if the layout has not been measured yet; the map fragment then falls
    // back to its own view width.
    args.putInt(StationMapFragment.ROUNDED_LAYOUT_WIDTH, getRoundedLayout().getWidth());
    fragment.setArguments(args);
    return fragment;
  }

  private StationMapFragment getMapFragment() {
    return (StationMapFragment) getChildFragmentManager().findFragmentByTag(GOOGLE_MAP_TAG);
  }
}
