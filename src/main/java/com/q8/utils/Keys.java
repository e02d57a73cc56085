/*
 * Preference key names read and written by AppSettings. Each string is the stored key, so changing
 * a value leaves saved data under the old key, and reads fall back to their defaults.
 */
package com.q8.utils;

public class Keys {
	public final static String 
		TIMESTAMP_PRICES = "timestamp_prices",
		TIMESTAMP_STATIONS = "timestamp_stations",
		TIMESTAMP_SETTINGS = "timestamp_settings",
		TIMESTAMP_CALL_PRICES = "timestamp_call_prices",
		SETTINGS_FUEL_TYPE = "settings_fuel_type",
		SETTINGS_TUTORIAL_STATUS = "settings_tutorial_status",
		SETTINGS_LIBERTY_CARD = "settings_liberty_card",
		SETTINGS_TC_SHOWN = "settings_tc_shown",
		SETTINGS_TC_ACCEPTED = "settings_tc_accepted",
		ROUTE_SEARCH_RADIUS = "route_search_radius",
		ROUTE_SEARCH_EXTENDED_RADIUS = "route_search_extended_radius",
		SEGMENT_SIZE = "segment_size",
		SEGMENT_THRESHOLD = "3",
		CHECK_RESULT = "check_result";
}
