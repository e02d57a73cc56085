/*
 * Holds one search's criteria: a single location or a from/to pair, plus either Q8Service values
 * or, in IDS builds, service and facility strings. getBundle writes every field into an Android
 * Bundle and fromBundle reads them back, storing Q8Service values by enum name. Whether the
 * device's current location is needed is worked out once, at construction. A cancel flag lets
 * callers abandon a search started with this bundle.
 */
package com.q8.presentation.search;

import android.os.Bundle;

import com.google.common.collect.Lists;
import com.q8.business.Q8Service;
import com.q8.presentation.BuildType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchBundle {
	
	/**
	 * Keys shared by getBundle and fromBundle; changing one side breaks reading bundles written by
	 * the other.
	 */
	private static final String LOCATION_TAG = "location_tag";
	private static final String FROM_TAG = "from_tag";
	private static final String TO_TAG = "to_tag";
	private static final String SERVICES_TAG = "services_tag";
	private static final String FACILITIES_TAG = "facilities_tag";
	private static final String IDSSERVICES_TAG = "idsservices_tag";
	
	/**
	 * All strings are empty, so the result needs the current location.
	 */
	public static SearchBundle emptySearchBundle(){
		if(BuildType.buildingIDSApp()){
			return new SearchBundle("", "", "", new ArrayList<String>(), new ArrayList<String>());
		}
		else {
			return new SearchBundle("", "", "", new ArrayList<Q8Service>());
		}
	}

	/**
	 * A null bundle gives the empty bundle; otherwise service names are mapped with
	 * Q8Service.valueOf, which throws on an unknown name.
	 */
	public static SearchBundle fromBundle(Bundle bundle){
		if(bundle == null){
			return emptySearchBundle();
		}
		else if(BuildType.buildingIDSApp()){
			ArrayList<String> idsServices = bundle.getStringArrayList(IDSSERVICES_TAG);
			ArrayList<String> facilities = bundle.getStringArrayList(FACILITIES_TAG);
			return new SearchBundle(bundle.getString(LOCATION_TAG), bundle.getString(FROM_TAG), bundle.getString(TO_TAG), idsServices, facilities);
		}
		else{
			List<Q8Service> services = new ArrayList<Q8Service>();
			for(String serviceName : bundle.getStringArrayList(SERVICES_TAG)){
				services.add(Q8Service.valueOf(serviceName));
			}
			return new SearchBundle(bundle.getString(LOCATION_TAG), bundle.getString(FROM_TAG), bundle.getString(TO_TAG), services);
		}
    }
	
	/**
	 * Only ever goes from false to true, through cancel.
	 */
	private boolean canceled;
	private boolean needCurrentLocation;
	/**
	 * The list group a constructor does not set keeps these empty ArrayLists, so getBundle can
	 * still iterate and cast them.
	 */
	private List<Q8Service> services = Lists.newArrayList();
	private List<String> facilities = Lists.newArrayList();
	private List<String> idsServices = Lists.newArrayList();
	private String location;
	private String from;
	private String to;

	private SearchBundle(){
	}

	public SearchBundle(String location, String from, String to, List<Q8Service> services) {
		this.location = location;
		this.from = from;
		this.to = to;
		this.services = services;
		// Computed once; no setter changes location or from, so it stays consistent.
		this.needCurrentLocation = isFromCurrentLocation();
	}
	
	public SearchBundle(String location, String from, String to, List<String> idsServices, List<String> facilities) {
		this.location = location;
		this.from = from;
		this.to = to;
		this.idsServices = idsServices;
		this.facilities = facilities;
		this.needCurrentLocation = isFromCurrentLocation();
	}
	
	public void cancel() {
		canceled = true;
	}
	
	/**
	 * facilities and idsServices must be ArrayList instances, or the casts below throw.
	 */
	public Bundle getBundle(){
		Bundle b = new Bundle();
		b.putString(LOCATION_TAG, location);
		b.putString(FROM_TAG, from);
		b.putString(TO_TAG, to);
		ArrayList<String> serviceNameList = new ArrayList<String>();
		for (Q8Service service : services){
			serviceNameList.add(service.name());
		}
        b.putStringArrayList(SERVICES_TAG, serviceNameList);
		b.putStringArrayList(FACILITIES_TAG, (ArrayList<String>)facilities);
		b.putStringArrayList(IDSSERVICES_TAG, (ArrayList<String>)idsServices);
		return b;
	}
	
	public List<String> getFacilities() {
		return facilities;
	}
	
	public String getFrom() {
		return from;
	}

	public List<String> getIdsServices() {
		return idsServices;
	}
	
	public String getLocation() {
		return location;
	}
	
	public List<Q8Service> getServices() {
		return services;
	}
	
	public String getTo() {
		return to;
	}
	
	public boolean isCanceled() {
		return canceled;
	}
	
	/**
	 * True only when both location and from are empty or null, e.g. location "" and from "" gives
	 * true, while from "X" gives false.
	 */
	public boolean isFromCurrentLocation() {
	    if (!StringUtils.isEmpty(location)) {
	        return false;
        }
	    return StringUtils.isEmpty(from);
	}

	public boolean needsCurrentLocation() {
		return needCurrentLocation;
	}
	
	/**
	 * Replaces the list and returns the same list that was passed in.
	 */
	public List<String> setFacilities(List<String> facilities) {
		this.facilities = facilities;
		return facilities;
	}
	
	public List<String> setIdsServices(List<String> idsServices) {
		return this.idsServices = idsServices;
	}
}
