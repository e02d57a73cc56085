/*
 * Pager adapter that turns a list of stations into one page per entry: a StationFragment for a
 * station, or a LoadingFragment for a null entry, each given its index. When the list is replaced,
 * getItemPosition keeps a page only if its index still holds the same content, so the pager
 * rebuilds just the pages that changed.
 */
package com.q8.presentation.main.distance;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.google.common.collect.Lists;
import com.q8.business.Station;
import com.q8.presentation.main.LoadingFragment;

import java.util.Arrays;
import java.util.List;

public class StationsPageAdapter extends FragmentStatePagerAdapter {

  public static final String STATION_INDEX = "station_index";

  /**
   * Replaced as a whole by setStations; null entries become loading pages.
   */
  private List<Station> stations;

  public StationsPageAdapter(FragmentManager fragmentManager) {
    super(fragmentManager);
    stations = Lists.newArrayList();
  }

  private Fragment createFragment(Station station, int index) {
    if (station == null) return createLoadingFragment(index);

    Bundle bundle = new Bundle();
    bundle.putParcelable(AbstractStationFragment.STATION, station);
    bundle.putInt(STATION_INDEX, index);

    Fragment fragment = new StationFragment();
    fragment.setArguments(bundle);

    return fragment;
  }

  private LoadingFragment createLoadingFragment(int index) {
    LoadingFragment loadingFragment = new LoadingFragment();
    Bundle b = new Bundle();
    b.putInt(STATION_INDEX, index);
    loadingFragment.setArguments(b);
    return loadingFragment;
  }

  private boolean hasSameIndex(Object object) {
    if (object instanceof LoadingFragment) {
      LoadingFragment loadingFragment = (LoadingFragment) object;
      // A loading page survives only while its index is still in range and the entry there is
      // still null.
      return loadingFragment.getStationIndex() < stations.size() && stations.get(loadingFragment.getStationIndex()) == null;
    } else if (object instanceof AbstractStationFragment) {
      AbstractStationFragment stationFragment = ((AbstractStationFragment) object);

      final int index = stationFragment.getStationIndex();
      if (index >= stations.size()) return false;

      // Kept only when the station at its index equals the one it shows; a changed or shifted list
      // gives POSITION_NONE and the page is rebuilt.
      return stationFragment.getStation().equals(stations.get(index));
    }
    // Any other fragment type is reported unchanged.
    return true;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return "station " + position;
  }

  @Override
  public int getCount() {
    return stations.size();
  }

  @Override
  public Fragment getItem(int position) {
    return createFragment(stations.get(position), position);
  }

  @Override
  public Parcelable saveState() {
    final Bundle savedState = (Bundle) super.saveState();
    // A null parent state becomes an empty bundle. Otherwise only the last three saved fragment
    // states are kept, each at its own page's index, since restoreState pairs them by index.
    if (savedState != null) {
      final Parcelable[] states = savedState.getParcelableArray("states");
      if (states != null) {
        // With 5 saved states, indices 0 and 1 are set to null and indices 2 to 4 are kept; with 3
        // or fewer nothing is cleared. This relies on the parent storing its states under the key
        // "states".
        Arrays.fill(states, 0, Math.max(states.length > 3 ? states.length - 3 : 0, 0), null);
      }
      savedState.putParcelableArray("states", states);
    } else {
      return new Bundle();
    }
    return savedState;
  }

  @Override
  public int getItemPosition(Object object) {
    return hasSameIndex(object) ? PagerAdapter.POSITION_UNCHANGED : PagerAdapter.POSITION_NONE;
  }

  public void setStations(List<Station> stationList) {
    // The list is copied, so later changes to the caller's list do not reach the pager until
    // setStations is called again.
    this.stations = Lists.newArrayList(stationList);
    notifyDataSetChanged();
  }
}
