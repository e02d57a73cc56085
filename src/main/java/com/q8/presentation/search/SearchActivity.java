/*
 * Runs the station search screen. Location and service criteria are read from its fragments into a
 * SearchBundle. That bundle goes to the station service, and the activity finishes with RESULT_OK
 * once the result is stored in the station model. The build type picks the layout and decides
 * between location and services tabs or a single location fragment. Only the latest search is
 * tracked in current; a new search or the back button cancels it, and the error callback ignores
 * canceled bundles.
 */
package com.q8.presentation.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.q8.R;
import com.q8.business.Q8Service;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.BuildType;
import com.q8.search.Search;

import java.util.List;

import org.osito.androidpromise.deferred.Task;

public class SearchActivity extends AppCompatActivity {

	public static final String SERVICES_FRAGMENT_TAG = "services_fragment";
	public static final String LOCATION_FRAGMENT_TAG = "location_fragment";
	public static final String RESULTS_TAG = "results_tag";

	/**
	 * Latest bundle sent for searching; null until the first search, and its cancel flag is read
	 * by the result callbacks.
	 */
	private SearchBundle current;

	/**
	 * Registers the fragment under LOCATION_FRAGMENT_TAG, the tag createSearchBundle looks it up
	 * by.
	 */
	private void addLocationTab(ActionBar actionBar) {
		actionBar.addTab(actionBar.newTab().setIcon(R.drawable.kaart_active).setText("   " + this.getString(R.string.action_location))
				.setTabListener(new SearchTabListener<SearchLocationFragment>(this, LOCATION_FRAGMENT_TAG, SearchLocationFragment.class)));
	}

	private void addServicesTab(ActionBar actionBar) {
		actionBar.addTab(actionBar.newTab().setIcon(R.drawable.services_active).setText("   " + this.getString(R.string.action_services))
				.setTabListener(new SearchTabListener<SearchServicesFragment>(this, SERVICES_FRAGMENT_TAG, SearchServicesFragment.class)));
	}

	/**
	 * Only marks the bundle canceled; the service call is not stopped, and the callbacks check the
	 * flags instead.
	 */
	private void cancelCurrentSearch() {
		if (current != null) {
			current.cancel();
		}
		hideLoadingView();
	}

	/**
	 * Assumes a fragment exists under LOCATION_FRAGMENT_TAG, added either by the tab listener or
	 * by the Tango setup.
	 */
	private SearchBundle createSearchBundle() {
		SearchLocationFragment locationFragment = (SearchLocationFragment) getSupportFragmentManager().findFragmentByTag(LOCATION_FRAGMENT_TAG);
		String location = locationFragment.getLocationAddress();
		String from = locationFragment.getFromAddress();
		String to = locationFragment.getToAddress();
		// IDS builds carry service and facility strings; the other builds carry Q8Service values.
		if(BuildType.buildingIDSApp()){
			List<String> facilities = getFacilities();
			List<String> idsServices = getIdsServices();
			return new SearchBundle(location, from, to, idsServices, facilities);
		}
		else{
			List<Q8Service> services = getServices();
			return new SearchBundle(location, from, to, services);
		}
	}

	/**
	 * Fallback to the station model's current bundle when no fragment is registered under
	 * SERVICES_FRAGMENT_TAG.
	 */
	private List<String> getPreviousFacilities() {
		return BeanProvider.stationModel().getCurrentSearchBundle().getFacilities();
	}

	private List<String> getPreviousIdsServices() {
		return BeanProvider.stationModel().getCurrentSearchBundle().getIdsServices();
	}

	private List<Q8Service> getPreviousServices() {
		return BeanProvider.stationModel().getCurrentSearchBundle().getServices();
	}

	/**
	 * Returns the fragment's selection when present, else the previous search's services.
	 */
	private List<Q8Service> getServices() {
		SearchServicesFragment servicesFragment = (SearchServicesFragment) getSupportFragmentManager().findFragmentByTag(SERVICES_FRAGMENT_TAG);
		if(servicesFragment != null){
			return servicesFragment.getSelectedServices();
		}
		else{
			return getPreviousServices();
		}
	}

	/**
	 * Skips hiding when nothing has focus or the focused view has no window token.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null && view.getWindowToken() != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void hideLoadingView() {
		findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
	}

	private ActionBar setupActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setIcon(android.R.color.transparent);
		return actionBar;
	}

	/**
	 * Exactly one branch runs per build type; if none matches, no tabs or fragments are added.
	 */
	private void setupContent() {
		if (BuildType.buildingQ8App()) {
			setupContentForQ8();
        }
        else if (BuildType.buildingTangoApp()){
			setupContentForTango();
        }
        else if (BuildType.buildingIDSApp()){
			setupContentForIDS();
        }
	}

	private void setupContentForIDS(){
		final ActionBar actionBar = setupActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		addLocationTab(actionBar);
		addServicesTab(actionBar);
	}

	private void setupContentForQ8(){
	final ActionBar actionBar = setupActionBar();
	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		addLocationTab(actionBar);
	addServicesTab(actionBar);
	}

	/**
	 * No tabs here; the location fragment is added directly to root_container under its tag so
	 * createSearchBundle can find it.
	 */
	private void setupContentForTango(){
		setupActionBar();

		SearchLocationFragment fragment = new SearchLocationFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.root_container, fragment, LOCATION_FRAGMENT_TAG).commit();
	}

	private void showLoadingView() {
		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	}

	private void showNoRouteFoundErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.no_route_text).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * A bundle canceled before this point sends no request.
	 */
	private void startSearch(final SearchBundle searchBundle, Location location) {
		hideKeyboard();
		if (!searchBundle.isCanceled()) {
			BeanProvider.stationService().search(searchBundle).thenOnMainThread(new Task<Search>() {
				public void run(Search search) {
					// Checks the Search's own cancel flag rather than the bundle's.
					if (!search.isCanceled()) {
						BeanProvider.stationModel().setSearch(search);
						hideLoadingView();
						setResult(RESULT_OK);
						finish();
					}
				}
			}).onErrorOnMainThread(new Task<Throwable>() {
				public void run(Throwable error) {
					// The dialog is shown only while the activity is still open and the bundle was
					// not canceled in the meantime.
					if (!isFinishing() && !searchBundle.isCanceled()) {
						Log.e("Search", "No route found", error);
						hideLoadingView();
						showNoRouteFoundErrorDialog();
					}
				}
			});
		}
	}

	/**
	 * Same fragment-or-previous-search fallback as getServices, for IDS facilities.
	 */
	public List<String> getFacilities() {
		SearchServicesFragment servicesFragment = (SearchServicesFragment) getSupportFragmentManager().findFragmentByTag(SERVICES_FRAGMENT_TAG);
		if(servicesFragment != null){
			return servicesFragment.getFacilities();
		}
		else{
			return getPreviousFacilities();
		}
	}

	public List<String> getIdsServices() {
		SearchServicesFragment servicesFragment = (SearchServicesFragment) getSupportFragmentManager().findFragmentByTag(SERVICES_FRAGMENT_TAG);
		if(servicesFragment != null){
			return servicesFragment.getIdsServices();
		}
		else{
			return getPreviousIdsServices();
		}
	}

	@Override
	public void onBackPressed() {
        // The cancel is tracked before the search is canceled and the result set.
        if(BeanProvider.analyticsHelper() != null) {
            BeanProvider.analyticsHelper().trackSearchCanceled();
        }
		cancelCurrentSearch();
		// The result must be set before super.onBackPressed finishes the activity.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// IDS builds use their own layout; every other build shares the Q8 layout.
		int layoutID = BuildType.buildingIDSApp() ? R.layout.ids_search_activity : R.layout.q8_search_activity;
		setContentView(layoutID);

		setupContent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_screen, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.fragment_action_button_search) {
			startSearch();
		}
		// Returns false whether or not the search item was chosen.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// IDS builds reload stations on every resume.
		if(BuildType.buildingIDSApp()){
			BeanProvider.downloadService().loadStations();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Cancels the previous search, shows progress and builds a new bundle, e.g. empty location and
	 * from fields make needsCurrentLocation true.
	 */
	public void startSearch() {
		cancelCurrentSearch();
		showLoadingView();
		current = createSearchBundle();
		if (current.needsCurrentLocation()) {
			// With neither location permission granted, the search still runs, with a null
			// location.
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				startSearch(current,null);
				return;
			}
			Location lastKnownLocation = BeanProvider.getLastKnownLocation();
			startSearch(current, lastKnownLocation);
		}
		else{
			startSearch(current, null);
		}
	}
}
