/*
 * Shows stations as swipeable pages, with a details pane and a loading pane, and keeps the pager
 * and a controller agreeing on which station is selected. The controller supplies the stations and
 * the selected index, and it calls back into notifyStationsChanged and setSelectedStation. A user
 * drag sets an animating flag. Page changes during a drag are only recorded and reach the
 * controller once scrolling goes idle, while page changes made in code reach it at once. Lifecycle
 * calls are forwarded to the controller, and the sensor client is connected from onStart to
 * onStop.
 */
package com.q8.presentation.main.distance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.q8.R;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.BuildType;
import com.q8.presentation.main.LoadingFragment;
import com.q8.presentation.main.details.IdsStationDetailsFragment;
import com.q8.presentation.main.details.StationDetailsFragment;
import com.q8.presentation.views.SmoothViewPager;
import com.q8.search.InvalidSearch;

public class DistanceViewFragment extends Fragment implements ViewPager.OnPageChangeListener {

  private static final int NONE = -1;
  private static final String LOADING_TAG = "LOADING";
  private static final String DETAILS_TAG = "DETAILS";

  private View previous;
  private View next;
  private SmoothViewPager pager;
  private StationsPageAdapter adapter;
  /**
   * True from the start of a user drag until the pager settles to idle; while it is set,
   * selections are deferred and setSelectedStation will not move the pager.
   */
  private boolean animating;

  /**
   * Page chosen during a drag, applied to the controller on idle; NONE means nothing is pending.
   */
  private int selectionToSetAfterAnimation = NONE;
  private DistanceViewController controller;

  /**
   * Position 0 hides previous and the last page hides next, so a single page hides both; with no
   * pages, position 0 hides previous while next stays shown because the last index is -1.
   */
  private void showOrHideNavigationButtons(int position) {
    previous.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    next.setVisibility(position == adapter.getCount() - 1 ? View.GONE : View.VISIBLE);
  }

  /**
   * Compares the new position with the controller's current selection: going from 3 to 2 reports a
   * swipe closer, and going from 3 to 4 (or staying at an equal index) reports farther. Nothing is
   * reported when no analytics helper is available.
   */
  private void trackSwipe(int position) {
    if (BeanProvider.analyticsHelper() != null) {
      if (controller.getSelectedIndex() > position) {
        BeanProvider.analyticsHelper().trackSwipeCloser();
      } else {
        BeanProvider.analyticsHelper().trackSwipeFarther();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    adapter = new StationsPageAdapter(getChildFragmentManager());
    controller = BeanProvider.distanceViewController();
  }

  @Override
  public View onCreateView(
      LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
    final View view =
        layoutInflater.inflate(
            (BuildType.buildingIDSApp())
                ? R.layout.ids_fragment_distance_view
                : R.layout.q8_fragment_distance_view,
            container,
            false);

    // After recreation the child fragment manager restores the tagged details fragment itself, so
    // a new one is added only when none exists.
    if (getChildFragmentManager().findFragmentByTag(DETAILS_TAG) == null) {
      Fragment fragmentInstance =
          (BuildType.buildingIDSApp())
              ? new IdsStationDetailsFragment()
              : new StationDetailsFragment();

      int stationDetailsLayout =
          (BuildType.buildingIDSApp()) ? R.id.ids_station_details : R.id.station_details;

      getChildFragmentManager()
          .beginTransaction()
          .add(stationDetailsLayout, fragmentInstance, DETAILS_TAG)
          .commit();
    }

    previous = view.findViewById(R.id.previous_route);
    next = view.findViewById(R.id.next_route);
    pager = view.findViewById(R.id.pager);
    pager.setOffscreenPageLimit(1);
    pager.setAdapter(adapter);
    pager.setOnPageChangeListener(this);

    // Sets the buttons for the initial page, for which no page change has been reported.
    showOrHideNavigationButtons(pager.getCurrentItem());

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    controller.onViewCreated(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    controller.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
    // The sensor is connected before the controller starts and disconnected only after it stops,
    // so the controller's start-to-stop span lies inside the sensor's connection.
    BeanProvider.sensorClient().connect();
    controller.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    controller.onStop();
    BeanProvider.sensorClient().disconnect();
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

  @Override
  public void onPageSelected(int position) {
    showOrHideNavigationButtons(position);

    // During a drag the selection is only remembered, and the swipe direction is reported against
    // the controller's old selection. Otherwise the page change came from code and the controller
    // is told at once.
    if (animating) {
      selectionToSetAfterAnimation = position;
      trackSwipe(position);
    } else {
      controller.setSelectedStation(position);
      pager.setOriginalScroller();
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // Settling applies any deferred selection first, then re-reads the model's selected index so
    // the pager matches the model even if it differs from the page the user left.
    if (state == ViewPager.SCROLL_STATE_IDLE) {
      animating = false;

      if (selectionToSetAfterAnimation != NONE) {
        controller.setSelectedStation(selectionToSetAfterAnimation);
        selectionToSetAfterAnimation = NONE;
      }
      setSelectedStation(BeanProvider.stationModel().getSelectedStationIndex());
    } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
      animating = true;
    }
  }

  public void notifyStationsChanged() {
    adapter.setStations(controller.getStations());
    adapter.notifyDataSetChanged();
    // The count may change while the current item stays, and then no page is selected anew.
    showOrHideNavigationButtons(pager.getCurrentItem());

    // A negative selected index keeps the loading pane up; any valid selection removes it.
    if (controller.getSelectedIndex() >= 0) {
      hideLoading();
    }
  }

  public void setSelectedStation(int stationIndex) {
    // Skipped while dragging so code does not move the pager under the user's swipe; the jump is
    // unanimated.
    if (pager.getCurrentItem() != stationIndex && !animating) {
      pager.setCurrentItem(stationIndex, false);
    }

    // -1 means no station is selected: the loading pane is shown unless the current search is an
    // InvalidSearch, in which case the panes are left as they are.
    if (stationIndex == -1) {
      if (!(BeanProvider.stationModel().getSearch() instanceof InvalidSearch)) {
        showLoading();
      }
    } else {
      hideLoading();
    }
  }

  public void hideLoading() {
    final View view = getView();
    // getView is null before onCreateView and after the view is destroyed, so the call then does
    // nothing.
    if (view != null) {
      view.findViewById(R.id.station_pager).setVisibility(View.VISIBLE);
      view.findViewById(R.id.root_container_loading).setVisibility(View.INVISIBLE);

      final Fragment fragment = getChildFragmentManager().findFragmentByTag(LOADING_TAG);
      if (fragment != null) {
        getChildFragmentManager().beginTransaction().remove(fragment).commit();
      }
    }
  }

  public void showLoading() {
    final View view = getView();
    if (view != null) {
      view.findViewById(R.id.station_pager).setVisibility(View.INVISIBLE);
      view.findViewById(R.id.root_container_loading).setVisibility(View.VISIBLE);

      // Checking the tag keeps repeated calls from stacking loading fragments.
      if (getChildFragmentManager().findFragmentByTag(LOADING_TAG) == null) {
        getChildFragmentManager()
            .beginTransaction()
            .replace(R.id.root_container_loading, new LoadingFragment(), LOADING_TAG)
            .commit();
      }
    }
  }
}
