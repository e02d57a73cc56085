/*
 * Builds the action bar row. Two toggle buttons swap the host activity's root_container between a
 * distance fragment and a map fragment, and other buttons reload nearby stations, open search or
 * show an overflow menu. The instance is retained across configuration changes, so viewType
 * outlives the view. When the view is rebuilt, the setup methods re-check the toggle for the
 * current view without replacing the content again. onCreateView must assign both toggle fields
 * before setupDistanceView and setupMapView run, because every toggle method uses them.
 */
package com.q8.presentation.main.actionbar;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.q8.R;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.BuildType;
import com.q8.presentation.main.MainActivity;
import com.q8.presentation.main.distance.DistanceViewFragment;
import com.q8.presentation.main.map.MapViewFragment;
import com.q8.presentation.search.SearchActivity;

public class ActionBarFragment extends Fragment {

	/**
	 * Null until a view has been shown; setupDistanceView treats null like DISTANCE, so the
	 * distance view is the default.
	 */
	private ViewType viewType;
	private ToggleButton distanceViewToggle;
	private ToggleButton mapViewToggle;
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private boolean hasMenuKey() {
	    // True on devices with a hardware menu key, in which case adjustOverflowMenu hides the
	    // on-screen overflow button.
	    return ViewConfiguration.get(getActivity()).hasPermanentMenuKey();
	}
	
	private void setupDistanceView(View view) {
		if(viewType == ViewType.DISTANCE || viewType == null)
			toggleDistanceView();
		
		distanceViewToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleDistanceView();
			}
		});
	}
	
	private void setupMapView(View view) {
		if(viewType == ViewType.MAP) {
			toggleMapView();
		}
		
		mapViewToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				toggleMapView();
			}});
	}
	
	/**
	 * Replaces whatever is in the activity's root_container with a fresh DistanceViewFragment; the
	 * host layout must have that container.
	 */
	private void showDistanceView() {
		FragmentManager fragMgr = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fragMgr.beginTransaction();
		transaction.replace(R.id.root_container, new DistanceViewFragment());
		transaction.commit();
	}
	
	private void showMapView() {
		FragmentManager fragMgr = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fragMgr.beginTransaction();
		transaction.replace(R.id.root_container, new MapViewFragment());
		transaction.commit();
	}
	
	private void showTopMenu(View v) {
		PopupMenu popup = new PopupMenu(getActivity(), v);
	    MenuInflater inflater = popup.getMenuInflater();
	    inflater.inflate(R.menu.overflow_menu, popup.getMenu());
	    
	    // Any item of the overflow menu opens settings, and the cast needs the host activity to be
	    // a MainActivity.
	    popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				((MainActivity)getActivity()).startSettingsActivity();
				return true;
			}
		});
	    
	    popup.show();
	}
	
	/**
	 * A ToggleButton flips its own state when clicked, so both states are set here every time to
	 * keep exactly one toggle checked, even after a click on the one already checked.
	 */
	private void toggleDistanceView() {
		distanceViewToggle.setChecked(true);
		mapViewToggle.setChecked(false);
		// Content is only replaced on a real change, so a repeated click or a rebuilt view does
		// not recreate the fragment.
		if(viewType != ViewType.DISTANCE) {
			showDistanceView();
			viewType = ViewType.DISTANCE; 
		}
	}
	
	private void toggleMapView() {
		mapViewToggle.setChecked(true);
		distanceViewToggle.setChecked(false);		
		if(viewType != ViewType.MAP) {
			showMapView();
			viewType = ViewType.MAP; 
		}
	}
	
	protected void adjustOverflowMenu(View rootView) {
		// With a hardware menu key, the overflow button and its separator are hidden and
		// action_search gets a width from a dimension resource. Its LayoutParams are changed in
		// place before the first layout, so no new params need to be set.
		if(hasMenuKey()) {
			View sep = rootView.findViewById(R.id.menu_separator3);
			sep.setVisibility(View.GONE);

			View button = rootView.findViewById(R.id.action_button_overflow);
			button.setVisibility(View.GONE);

			button = rootView.findViewById(R.id.action_search);
			ViewGroup.LayoutParams params = button.getLayoutParams();

			Resources resources = getResources();

			params.width = (int) resources.getDimension(R.dimen.station_details_main_details_right_button_width); 
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Keeps this fragment, and with it viewType, across configuration changes such as
		// rotation.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(BuildType.buildingIDSApp() ? R.layout.ids_fragment_main_menu : R.layout.q8_fragment_main_menu, container, false);

		distanceViewToggle = (ToggleButton)root.findViewById(R.id.action_button_distance);
		mapViewToggle = (ToggleButton)root.findViewById(R.id.action_button_map);

		adjustOverflowMenu(root);

		root.findViewById(R.id.action_button_overflow).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				if(clickedView.getVisibility() == View.VISIBLE) {
					showTopMenu(clickedView);
				}
			}});

		// Must follow the findViewById calls above. setupDistanceView runs first, so on first
		// creation the distance view is shown before the map listener is set.
		setupDistanceView(root);
		setupMapView(root);

		View btn = root.findViewById(R.id.action_button_reset);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the shared station model to reload stations around the current location.
				BeanProvider.stationModel().loadStationsNearCurrentLocation();
			}
		});

		btn = root.findViewById(R.id.action_button_search);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchActivity.class));
			}
		});

		return root;
	}
}
