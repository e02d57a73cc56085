/*
 * Holds the parameters of one station search: a reference point, an optional route, the search
 * bundle, and three filter lists for facilities, ids and services. Instances come only from the
 * static factories. A route search takes its reference point from the route's start, and a
 * non-null route is what marks a search as near a route. The add and with methods append to the
 * lists and return this, so filters can be chained after a factory call. Cancel and the canceled
 * and current-location flags are delegated to the bundle.
 */
package com.q8.search;

import android.location.Location;

import com.google.common.collect.Lists;
import com.q8.application.Route;
import com.q8.business.Q8Service;
import com.q8.presentation.search.SearchBundle;

import java.util.List;

public class SearchSettings {
	private List<String> facilities = Lists.newArrayList();
	private List<String> products = Lists.newArrayList();
	private List<Q8Service> services = Lists.newArrayList();
	private Location referencePoint;
	private Route route;
	private SearchBundle searchBundle = SearchBundle.emptySearchBundle();
	
	private SearchSettings(Location referencePoint, SearchBundle searchBundle) {
		this.referencePoint = referencePoint;
		this.searchBundle = searchBundle;
	}
	
	private SearchSettings(SearchBundle searchBundle) {
		this.searchBundle = searchBundle;
	}
	
	/**
	 * route must be non-null; its start becomes the reference point, so getReferencePoint behaves
	 * alike for point and route searches.
	 */
	private SearchSettings(Route route, SearchBundle searchBundle) {
		this.searchBundle = searchBundle;
		this.referencePoint = route.getStartLocation();
		this.route = route;
	}
	public static SearchSettings emptySearch() {
		return new SearchSettings(SearchBundle.emptySearchBundle());
	}
	
	/**
	 * Built the same way as nearLocation; whether the search is from the current location is read
	 * from the bundle, not from which factory was called.
	 */
	public static SearchSettings nearCurrentLocation(Location referencePoint, SearchBundle searchBundle) {
		return new SearchSettings(referencePoint, searchBundle);
	}
	
	public static SearchSettings nearLocation(Location referencePoint, SearchBundle searchBundle) {
		return new SearchSettings(referencePoint, searchBundle);
	}

	public static SearchSettings nearRoute(Route route, SearchBundle searchBundle) {
		return new SearchSettings(route, searchBundle);
	}
	
	public SearchSettings addFacility(String facility) {
		facilities.add(facility);
		return this;
	}
	
	public SearchSettings addIdsService(String ids) {
		products.add(ids);
		return this;
	}
	
	public SearchSettings addService(Q8Service service) {
		this.services.add(service);
		return this;	
	}
	
	public void cancel() {
		searchBundle.cancel();
	}
	
	public Location getReferencePoint() {
		return referencePoint;
	}
	
	public Route getRoute() {
		return route;
	}
	
	public SearchBundle getSearchBundle() {
		return searchBundle;
	}
	
	/**
	 * Returns the live list, so changes a caller makes alter these settings.
	 */
	public List<String> getSelectedFacilities() {
		return facilities;
	}
	
	public List<String> getSelectedIdsServices() {
		return products;
	}
	
	public List<Q8Service> getSelectedServices() {
		return services;
	}
	
	/**
	 * Null for any search without a route.
	 */
	public Location getTo() {
		return route == null ? null : route.getEndLocation();
	}
	
	public boolean isCanceled() {
		return searchBundle.isCanceled();
	}
	
	public boolean isFromCurrentLocation() {
		return searchBundle.isFromCurrentLocation();
	}
	
	public boolean isSearchNearRoute() {
		return route != null;
	}
	
	public SearchSettings withFacilities(List<String> facilities) {
		this.facilities.addAll(facilities);
		return this;
	}
	
	public SearchSettings withIdsServices(List<String> ids) {
		this.products.addAll(ids);
		return this;
	}
	
	public SearchSettings withServices(List<Q8Service> services) {
		this.services.addAll(services);
		return this;
	}
}
