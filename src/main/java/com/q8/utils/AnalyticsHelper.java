/*
 * Sends user actions to Firebase Analytics, each as one logged event whose name groups the action
 * and whose bundle carries a single string parameter. Fuel and service enums are first mapped to
 * short labels. trackSearch picks the kind of search from the bundle's addresses and then logs one
 * more event per selected service. The constructor obtains the FirebaseAnalytics instance once,
 * and every tracking method reuses it.
 */
package com.q8.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.q8.business.Fuel;
import com.q8.business.Q8Service;
import com.q8.business.Station;
import com.q8.presentation.search.SearchBundle;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AnalyticsHelper {
	private Context context;
	private FirebaseAnalytics mFirebaseAnalytics;
	
	public AnalyticsHelper(Context context) {
		this.context = context;
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}
	
	/**
	 * Any fuel not listed gives an empty label, so trackFuelType then sends only the prefix "Fuel
	 * Type:".
	 */
	private String getAnalyticsFuelTypeString(Fuel fuel) {
		switch (fuel) {
		case SUPER98:
			return "98";
		case EURO95:
			return "95";
		case DIESEL:
			return "Diesel";
		case LPG:
			return "LPG";
		default:
			return "";
		}
	}
	
	/**
	 * Labels match the enum names except BAKE, which is reported as BREAD; unmapped services give
	 * an empty label.
	 */
	private String getServiceTypeString(Q8Service service) {
		switch (service) {
		case SHOP:
			return "SHOP";
		case BAKE:
			return "BREAD";
		case COFFEE:
			return "COFFEE";
		case RESTAURANT:
			return "RESTAURANT";
		case CARWASH:
			return "CARWASH";
		case WIFI:
			return "WIFI";
		default:
			return "";
		}
	}
	
	private void trackSearchByLocation(String locationName) {
		Bundle params = new Bundle();
		params.putString("Location", locationName);
		mFirebaseAnalytics.logEvent("Search", params);
	}

	/**
	 * An empty or null start is reported as current location, so a route from the device position
	 * reads From:CURRENT_LOCATION;To:<end>.
	 */
	private void trackSearchByRoute(String from, String to) {
		String routeParam = "From:";
		if (StringUtils.isEmpty(from))
			routeParam += "CURRENT_LOCATION";
		else
			routeParam += from;
		routeParam += ";To:" + to;
		
		Bundle params = new Bundle();
		params.putString("Route", routeParam);
		mFirebaseAnalytics.logEvent("Search", params);
	}

	private void trackSearchByService(Q8Service service) {
		String serviceParam = "Service:" + getServiceTypeString(service);
		
		Bundle params = new Bundle();
		params.putString("Service", serviceParam);
		mFirebaseAnalytics.logEvent("Search", params);
	}

	/**
	 * Logs a separate Search event per service, so three selected services produce three events.
	 */
	private void trackSearchByServices(List<Q8Service> services) {
			
		for (Q8Service service : services) {	
			trackSearchByService(service);
		}	
	}
	
	public void trackCall() {
		Bundle params = new Bundle();
		params.putString("Details", "Call station");
		mFirebaseAnalytics.logEvent("Distance", params);
	}

	public void trackDetailsOpened() {
        Bundle params = new Bundle();
        params.putString("Details","Show");
        mFirebaseAnalytics.logEvent("Distance", params);
	}

	public void trackDistanceViewSelected() {
		Bundle params = new Bundle();
		params.putString("ChangeView", "View type:Distance");
		mFirebaseAnalytics.logEvent("View", params);
	}

	public void trackFuelType(Fuel selectedFuel) {
		String fuelParam = "Fuel Type:" + getAnalyticsFuelTypeString(selectedFuel);
		Bundle params = new Bundle();
		params.putString("Fuel", fuelParam);
		mFirebaseAnalytics.logEvent("Wizard", params);
	}

	public void trackLibertyCard(boolean hasLiberty) {
		String cardParam = "Liberty:" + (hasLiberty ? "Yes" : "No");
		
		Bundle params = new Bundle();
		params.putString("Card", cardParam);
		mFirebaseAnalytics.logEvent("Wizard", params);
	}

	public void trackMainMenuTango() {
		Bundle params = new Bundle();
		params.putString("MainMenu", "Tango");
		mFirebaseAnalytics.logEvent("Navigation", params);
	}

	public void trackMapViewSelected() {
		Bundle params = new Bundle();
		params.putString("ChangeView", "View type:Map");

		mFirebaseAnalytics.logEvent("View", params);
	}

	/**
	 * station must be non-null, since its id is read directly.
	 */
	public void trackMapsNavigation(Station station) {
		Bundle params = new Bundle();
		params.putString("Distance", "Station:" + station.stationId);
		mFirebaseAnalytics.logEvent("Navigation", params);
	}

	public void trackPinSelected(Station station) {
		Bundle params = new Bundle();
		params.putString("Select", "Station:" + station.stationId);
		mFirebaseAnalytics.logEvent("Map", params);
	}

	public void trackRefreshButton() {
		Bundle params = new Bundle();
		params.putString("Refresh", "Refresh");
		mFirebaseAnalytics.logEvent("Distance", params);
	}

	/**
	 * A non-empty location takes precedence over a route, and a route is logged only when its end
	 * address is non-empty, so with both empty no location or route event is sent. Service events
	 * follow in every case.
	 */
	public void trackSearch(SearchBundle bundle) {
		String searchAddress = bundle.getLocation();
		String startAddress = bundle.getFrom();
		String endAddress = bundle.getTo();
		
		if (!StringUtils.isEmpty(searchAddress)) {
			trackSearchByLocation(searchAddress);
		} else if (!StringUtils.isEmpty(endAddress)) {
			trackSearchByRoute(startAddress, endAddress);
		}
		
		trackSearchByServices(bundle.getServices());
	}

	public void trackSearchButton() {
		Bundle params = new Bundle();
		params.putString("Search", "Show");
		mFirebaseAnalytics.logEvent("Distance", params);
	}

	public void trackSearchCanceled() {
		Bundle params = new Bundle();
		params.putString("Dismiss", "Cancel search");
		mFirebaseAnalytics.logEvent("Search", params);
	}

	/**
	 * A null station, as from an empty selection, logs nothing.
	 */
	public void trackSelectedStation(Station station) {
        if (station != null) {
            Bundle params = new Bundle();
            params.putString("Station", station.name);
            mFirebaseAnalytics.logEvent("Select", params);
        }
	}

	public void trackSwipeCloser() {
		Bundle params = new Bundle();
		params.putString("Swipe", "Closer");
		mFirebaseAnalytics.logEvent("Distance", params);
	}

	public void trackSwipeFarther() {
		Bundle params = new Bundle();
		params.putString("Swipe", "farther");
		mFirebaseAnalytics.logEvent("Distance", params);
	}

	/**
	 * The event carries only the fixed text Call url; the url argument is not read.
	 */
	public void trackWebView(String url) {
		Bundle params = new Bundle();
		params.putString("WebView", "Call url");
		mFirebaseAnalytics.logEvent("Navigation", params);
	}
}
