/*
 * Hosts the map and station details as child fragments, picking the layout and the details class
 * by BuildType. Each child is added only when none is found under its tag, so children that the
 * fragment manager restored are reused. The fragment registers on the event bus in onCreateView
 * and unregisters in onDestroyView, and on drawer slide events it hides or shows the map when
 * isOldAndroid holds.
 */
package com.q8.presentation.main.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.q8.R;
import com.q8.events.DrawerFinishedSlidingEvent;
import com.q8.events.DrawerStartedSlidingEvent;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.BuildType;
import com.q8.presentation.main.details.IdsStationDetailsFragment;
import com.q8.presentation.main.details.StationDetailsFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapViewFragment extends Fragment{
	/**
	 * Tags under which the map and details children are added and looked up again.
	 */
	public static final String MAP_TAG = "MAP";
	public static final String DETAILS_TAG = "DETAILS";
	
	/**
	 * Does nothing when the map child is missing; showMap below works the same way.
	 */
	private void hideMap(){
		Q8SupportMapFragment mapFragment = (Q8SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP_TAG);
		if(mapFragment!=null){
			getChildFragmentManager().beginTransaction().hide(mapFragment).commit();
		}
	}
	
	private boolean isOldAndroid(){
		return false;
	}
	
	private void showMap(){
		Q8SupportMapFragment mapFragment = (Q8SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP_TAG);
		if(mapFragment!=null){
			getChildFragmentManager().beginTransaction().show(mapFragment).commit();
		}
	}
	
	/**
	 * The cast must match the details class added in onCreateView, so the same BuildType test
	 * picks it.
	 */
	public void closeDrawer(){
		if(BuildType.buildingIDSApp()){
			IdsStationDetailsFragment stationDetailsFragment = (IdsStationDetailsFragment) getChildFragmentManager().findFragmentByTag(DETAILS_TAG);
			if(stationDetailsFragment!=null){
				stationDetailsFragment.closeDrawer();
			}		
		}else{
			StationDetailsFragment stationDetailsFragment = (StationDetailsFragment) getChildFragmentManager().findFragmentByTag(DETAILS_TAG);
			if(stationDetailsFragment!=null){
				stationDetailsFragment.closeDrawer();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The IDS build and the default build use different layouts and different containers for
		// the details.
		int layout = BuildType.buildingIDSApp() ? R.layout.ids_fragment_map_view : R.layout.q8_fragment_map_view ;
		View rootView = inflater.inflate(layout, container, false);
		// Add MapFragment
		Fragment mapFragment = getChildFragmentManager().findFragmentByTag(MAP_TAG);
		// Only a missing child is created, so after recreation there is never a second map
		// fragment under the same tag.
		if(mapFragment==null){
			mapFragment = new Q8SupportMapFragment();
			getChildFragmentManager().beginTransaction().add(R.id.google_map,mapFragment,MAP_TAG).commit();
		}
		// Add Details Fragment
		Fragment stationDetailsFragment = getChildFragmentManager().findFragmentByTag(DETAILS_TAG);
		if(stationDetailsFragment==null){
			if(BuildType.buildingIDSApp()){
				stationDetailsFragment = new IdsStationDetailsFragment();
				getChildFragmentManager().beginTransaction().add(R.id.ids_station_details, stationDetailsFragment ,DETAILS_TAG).commit();
			}else{
				stationDetailsFragment = new StationDetailsFragment();
				getChildFragmentManager().beginTransaction().add(R.id.station_details, stationDetailsFragment ,DETAILS_TAG).commit();
			}
		}
		BeanProvider.eventBus().register(this);
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Paired with the register in onCreateView.
		BeanProvider.eventBus().unregister(this);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DrawerFinishedSlidingEvent event){
		if ( isOldAndroid() ) {
			showMap();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DrawerStartedSlidingEvent event){
		if ( isOldAndroid() ) {
			hideMap();
		}
	}
}
