/*
 * Shows the message for the check result passed in the arguments and re-runs the system check
 * while the screen is visible. onResume runs a check and registers a connectivity receiver, and
 * onPause unregisters it and removes location updates, so the two calls must stay paired.
 * Returning connectivity and location provider callbacks trigger further checks. A NO_ERROR result
 * hands over to the host activity's navigation once, guarded by the resolved flag; any other
 * result rewrites the texts.
 */
package com.q8.presentation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.q8.R;
import com.q8.infrastructure.BeanProvider;
import com.q8.infrastructure.CheckResult;
import com.q8.presentation.views.Font;
import com.q8.utils.Keys;

import org.osito.androidpromise.deferred.Task;

public class ErrorFragment extends Fragment {
    /**
     * Set after the first navigation, so that several checks finishing with NO_ERROR don't start
     * the next screen twice.
     */
    private boolean resolved;
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Re-check only once connectivity is back.
        	if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
        		reCheckEnvironmentConditions();
        	}
         }
    };
	
    /**
     * Every provider callback except a plain location fix re-runs the system check.
     */
    private LocationListener locationListener = new LocationListener() {
    	// Location changes - receive event and return to application.
    	@Override
		public void onLocationChanged(Location location) { }

		@Override
		public void onProviderDisabled(String provider) {
			reCheckEnvironmentConditions();
		}

		@Override
		public void onProviderEnabled(String provider) {
			reCheckEnvironmentConditions();
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			reCheckEnvironmentConditions();
		}
    };

	/**
	 * The cast assumes the host is ErrorActivity and throws ClassCastException under any other
	 * activity.
	 */
	private void navigateToMainActivity() {
		if (!resolved) {
			((ErrorActivity) getActivity()).navigateToMainActivity();
			resolved = true;
		}
	}
	
	private void parseBundleData(final Bundle bundleExtras, final View contentView) {
		// A missing bundle or key leaves the layout's default texts; a string that names no
		// CheckResult makes valueOf throw IllegalArgumentException.
		if (bundleExtras != null && bundleExtras.containsKey(Keys.CHECK_RESULT)) {
			setupTexts(CheckResult.valueOf(bundleExtras.getString(Keys.CHECK_RESULT)), contentView);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void reCheckEnvironmentConditions() {
		// Error occurred last run - will re-check system conditions until user will redeem the handling, if needed.
		BeanProvider.systemCheck().check().thenOnMainThread(new Task<CheckResult>() {
			@Override
			public void run(final CheckResult result) {
				// This runs on the main thread, so views can be updated here, unless the user left
				// the screen meanwhile. Any remaining error replaces the texts with the error now
				// reported.
				if (getView() == null) {
					return;
				}
				if (result == CheckResult.NO_ERROR) {
					navigateToMainActivity();
				} else {
					setupTexts(result, getView());
				}
			}	
		});
	}

	private void setupTexts(final CheckResult checkResult, final View contentView) {
		TextView title, text;
		
		// Each error case fills the title and body from its own pair of strings, for example
		// ERROR_WIFI shows the no-internet texts.
		switch (checkResult) {
			case ERROR_MAPS :
				title = (TextView) contentView.findViewById(R.id.q8_error_title);
				title.setText(getResources().getString(R.string.text_error_screen_no_google_play_services_title));
				
				text = (TextView) contentView.findViewById(R.id.q8_error_text);
				text.setText(getResources().getString(R.string.text_error_screen_no_google_play_services));
				break;
				
			case ERROR_WIFI :
				title = (TextView) contentView.findViewById(R.id.q8_error_title);
				title.setText(getResources().getString(R.string.text_error_screen_no_internet_title));
				
				text = (TextView) contentView.findViewById(R.id.q8_error_text);
				text.setText(getResources().getString(R.string.text_error_screen_no_internet));
				break;
		
			case ERROR_SERVICE_PROVIDERS :
				title = (TextView) contentView.findViewById(R.id.q8_error_title);
				title.setText(getResources().getString(R.string.text_error_screen_no_location_services_title));
				
				text = (TextView) contentView.findViewById(R.id.q8_error_text);
				text.setText(getResources().getString(R.string.text_error_screen_no_location_services));
				break;
				
			case NO_ERROR :
				// Do nothing, just fail safe.
				break;
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View contentView = inflater.inflate(R.layout.q8_activity_error, container, false);
		
		// Start setup.
		setScreenFonts(contentView);
		parseBundleData(getArguments(), contentView);
		return contentView;
	}

	@Override
	public void onPause() {
        super.onPause();
       
        // This must match the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mConnReceiver);
        
        final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(locationListener);
	}

	@Override
	public void onResume() {
        super.onResume();
        
        reCheckEnvironmentConditions();
        
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering can deliver the current state
        // at once and start a second check right after the one above.
        getActivity().registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	protected void setScreenFonts(View view) {
		Font.NANAMI_LT.applyOn((TextView) (view.findViewById(R.id.q8_error_text)));
		Font.NANAMI_MED.applyOn((TextView) (view.findViewById(R.id.q8_error_title)));		
	}
}
