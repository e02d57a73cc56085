/*
 * Turns a search bundle into search settings delivered through a promise. createSearchSettings
 * fetches the last known position only when the bundle asks for it. create then picks a location
 * search (no origin and no destination) or a route search (a destination given), and throws for
 * any other bundle. Typed addresses are resolved to coordinates with the platform Geocoder,
 * falling back to the Google geocoding web service when the Geocoder raises an IOException; route
 * endpoints are URL-encoded and passed to the directions resource. Both branches end by copying
 * the bundle's services, facilities and ID services onto the settings.
 */
package com.q8.application;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.search.SearchBundle;
import com.q8.search.SearchSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osito.androidpromise.deferred.Function;
import org.osito.androidpromise.deferred.Promise;

public class SearchService {

	/**
	 * Used to construct the Geocoder; it is held for the lifetime of the service.
	 */
	private Context context;

	public SearchService(Context context) {
		this.context = context;
	}
	
	/**
	 * The branch runs inside the Callable handed to Function.execute, so geocoding and directions
	 * lookups happen when that Callable runs, and the Promise from Function.execute is returned. A
	 * bundle with an origin but no destination matches neither test (e.g. from "A", to empty) and
	 * ends in the IllegalArgumentException.
	 */
	private Promise create(final SearchBundle bundle, final Location currentLocation) {
		return Function.execute(new Callable<SearchSettings>() {
			@Override
			public SearchSettings call() throws Exception {
				if (isLocationSearch(bundle)) {
					return startLocationSearch(bundle, currentLocation);
				} else if (isRouteSearch(bundle)) {
					return startRouteSearch(bundle, currentLocation);
				} else {
					throw new IllegalArgumentException("Invalid search options - display error message");
				}
			}
		});
	}
	
	/**
	 * Encodes as UTF-8 for a query string, so "Main St" becomes "Main+St"; if UTF-8 were reported
	 * unsupported, the trace is printed and an empty string is returned.
	 */
	private String encodeString(String address) {
		try {
			return URLEncoder.encode(address, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Only an IOException from the Geocoder triggers the web fallback; an empty Geocoder result
	 * throws IllegalArgumentException directly and is not retried. Web I/O or JSON errors are
	 * reported as the same IllegalArgumentException.
	 */
	private Location getAddressLocation(String address) {
		try {
			return getAddressLocationWithGeocoder(address);
		} catch (IOException e) {
			// Geocoder unavailable: fall back to the web geocoding service
			try {
				return getAddressLocationWithRest(address);
			} catch (IOException e1) {
				throw new IllegalArgumentException("No location found for " + address);
			} catch (JSONException e1) {
				throw new IllegalArgumentException("No location found for " + address);
			}
		}
	}

	private Location getAddressLocationWithGeocoder(String address) throws IOException {
		Geocoder geoCoder = new Geocoder(context);
		List<Address> addresses = geoCoder.getFromLocationName(address, 1);
		// Only the first match is used, since at most one was requested.
		if (addresses.size() > 0) {
			Location location = new Location("");
			
			location.setLatitude(addresses.get(0).getLatitude());
			location.setLongitude(addresses.get(0).getLongitude());
			return location;
		} else {
			throw new IllegalArgumentException("No location found for " + address);
		}
	}

	private Location getAddressLocationWithRest(String address) throws IOException, JSONException {
		return getLocation(getLocationInfo(encodeString(address)));
	}
	
	/**
	 * Reads results[0].geometry.location; an empty results array throws JSONException, which
	 * getAddressLocation turns into "No location found".
	 */
	public static Location getLocation(JSONObject jsonObject)
            throws JSONException {

        double lng = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                .getJSONObject("geometry").getJSONObject("location")
                .getDouble("lng");

        double lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                .getJSONObject("geometry").getJSONObject("location")
                .getDouble("lat");
        
        Location location = new Location("");
		
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
    }

	/**
	 * The address must already be URL-encoded; the whole response body is read into one string and
	 * parsed as a single JSON object.
	 */
	private static JSONObject getLocationInfo(String address) throws IOException, JSONException {
		HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?"
		+ "address=" + address + "&ka&sensor=false");
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			String data = IOUtils.toString(stream);
			return new JSONObject(data);
		} finally {
			// Closes the response stream and the client's connection.
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * True when both origin and destination are empty; the optional location field then decides
	 * between the current position and a geocoded place.
	 */
	private boolean isLocationSearch(SearchBundle bundle) {
		return StringUtils.isEmpty(bundle.getFrom())
				&& StringUtils.isEmpty(bundle.getTo());
	}
	
	/**
	 * Only the destination matters here; an empty origin means the route starts from the current
	 * position.
	 */
	private boolean isRouteSearch(SearchBundle bundle) {
		return !StringUtils.isEmpty(bundle.getTo());
	}
	
	private boolean locationIsEmpty(SearchBundle bundle) {
		return StringUtils.isEmpty(bundle.getLocation());
	}
	
	private SearchSettings startLocationSearch(SearchBundle bundle, Location currentLocation) {
		SearchSettings settings;
		// With no typed location the device position is mandatory, so a bundle that did not
		// request it but leaves location empty fails here.
		if (locationIsEmpty(bundle)) {
			if (currentLocation == null) {
				throw new IllegalArgumentException("Provided current location is null");
			}
			settings = SearchSettings.nearCurrentLocation(currentLocation, bundle);
		} else {
			settings = SearchSettings.nearLocation(getAddressLocation(bundle.getLocation()), bundle);
		}
		return settings.withServices(bundle.getServices())
				.withFacilities(bundle.getFacilities())
				.withIdsServices(bundle.getIdsServices());
	}
	
	private SearchSettings startRouteSearch(SearchBundle bundle, Location currentLocation) {
		Route route;
		if (StringUtils.isEmpty(bundle.getFrom())) {
			// Falls back to the last known location when createSearchSettings did not fetch it.
			if (currentLocation == null)
				currentLocation = BeanProvider.getLastKnownLocation();
			route = BeanProvider.directionsResource().get(
					currentLocation,
					encodeString(bundle.getTo()));
		} else {
			route = BeanProvider.directionsResource().get(
					encodeString(bundle.getFrom()),
					encodeString(bundle.getTo()));
		}
		SearchSettings settings = SearchSettings.nearRoute(route, bundle);
		return settings.withServices(bundle.getServices())
				.withFacilities(bundle.getFacilities())
				.withIdsServices(bundle.getIdsServices());
	}

	public Promise createSearchSettings(SearchBundle bundle) {
		Location currentLocation = null;
		// Skips asking for a position when the bundle will not use it; currentLocation stays null
		// otherwise.
		if (bundle.needsCurrentLocation()) {
			currentLocation = BeanProvider.getLastKnownLocation();
		}
		return create(bundle, currentLocation);
    }

}
