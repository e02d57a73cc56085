/*
 * Reads and writes the app's persisted preferences in the default SharedPreferences: the chosen
 * fuel, card and terms flags, tutorial state, download timestamps, and the route-search and
 * segment parameters. Each getter supplies its own default when a key is absent. Each setter
 * writes one key and commits synchronously. setApplicationParameters copies four values through
 * the individual setters, and setFuelType also marks the tutorial as shown.
 */
package com.q8.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.q8.application.ApplicationParameters;
import com.q8.business.Fuel;

import java.util.Date;

import org.joda.time.LocalDateTime;

public class AppSettings {
	private Context context;
	
	public AppSettings(Context context) {
		this.context = context;
	}
	
	public Fuel getFuelType() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// The fuel is stored as the string form of its numeric type and parsed back, defaulting to
		// EURO95's type when unset; a stored value that is not an integer makes parseInt throw.
		return Fuel.getFuel(Integer.parseInt(preferences.getString(Keys.SETTINGS_FUEL_TYPE, Integer.toString(Fuel.EURO95.getType()))));
	} 
	
	public LocalDateTime getLastPricesTime() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With nothing stored, 0 gives the epoch start, so any age check treats the last price
		// call as very old.
		Date date = new Date(prefs.getLong(Keys.TIMESTAMP_CALL_PRICES, 0));
		
		return LocalDateTime.fromDateFields(date);
	}
	
	public long getLastPricesXMLTime() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getLong(Keys.TIMESTAMP_PRICES, 0);
	}

	public long getLastSettingsFileTime() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getLong(Keys.TIMESTAMP_SETTINGS, 0);
	}
	
	public long getLastStationsXMLTime() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getLong(Keys.TIMESTAMP_STATIONS, 0);
	}

	public int getRouteSearchExtendedRadius() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The default applies until setApplicationParameters or the setter stores a value.
		return prefs.getInt(Keys.ROUTE_SEARCH_EXTENDED_RADIUS, 20000);
	}
	
	public int getRouteSearchNormalRadius() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(Keys.ROUTE_SEARCH_RADIUS, 5000);
	}
	
	public int getSegmentSizeForCalculating() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(Keys.SEGMENT_SIZE, 5);
	}
	
	public int getSegmentThreshold() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(Keys.SEGMENT_THRESHOLD, 3);
	}
	
	public boolean hasAcceptedTermsAndConditions() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true, so terms count as accepted until false is explicitly stored.
		return prefs.getBoolean(Keys.SETTINGS_TC_ACCEPTED, true);
	}
	
	public boolean hasLibertycard() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(Keys.SETTINGS_LIBERTY_CARD, false); 
	}
	
	public boolean hasShownTermsAndConditions() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(Keys.SETTINGS_TC_SHOWN, false);
	}

	public void setAcceptedTermsAndConditions(boolean accepted) {
		SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		
		prefsEditor.putBoolean(Keys.SETTINGS_TC_ACCEPTED, accepted);
		// commit writes synchronously and returns a success flag that is not checked here; the
		// same holds for every setter below.
		prefsEditor.commit();
	}

	/**
	 * Four separate commits, one per value; if a later getter on the parameters throws, the
	 * earlier values stay stored.
	 */
	public void setApplicationParameters(ApplicationParameters applicationParameters) {
		setSegmentSizeForCalculating(applicationParameters.getSegmentSize());
		setSegmentThreshold(applicationParameters.getSegmentThreshold());
		setRouteSearchNormalRadius(applicationParameters.getRouteSearchNormalRadius());
		setRouteSearchExtendedRadius(applicationParameters.getRouteSearchExtendedRadius());
	}

	public void setFuelType(Fuel fuel) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(Keys.SETTINGS_FUEL_TYPE, Integer.toString(fuel.getType()));
		editor.commit();

		// Choosing a fuel also clears the tutorial flag, so showTutorial returns false afterwards.
		setTutorialShown();
	}

	public void setLastPricesXMLTime(long lastPricesTime) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong(Keys.TIMESTAMP_PRICES, lastPricesTime);
		editor.commit();
	}
		
	public void setLastSettingsFileTime(long lastSettingsFileTime) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong(Keys.TIMESTAMP_SETTINGS, lastSettingsFileTime);
		editor.commit();
	}
	
	public void setLastStationsXMLTime(long lastStationsTime) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong(Keys.TIMESTAMP_STATIONS, lastStationsTime);
		editor.commit();
	}
	
	public void setLibertyCard(boolean hasLibertyCard) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(Keys.SETTINGS_LIBERTY_CARD, hasLibertyCard);
		editor.commit();
	}
	
	public void setRouteSearchExtendedRadius(int radius) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(Keys.ROUTE_SEARCH_EXTENDED_RADIUS, radius);
		editor.commit();
	}
	
	public void setRouteSearchNormalRadius(int radius) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(Keys.ROUTE_SEARCH_RADIUS, radius);
		editor.commit();
	}

	public void setSegmentSizeForCalculating(int size) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(Keys.SEGMENT_SIZE, size);
		editor.commit();	
	}
	
	public void setSegmentThreshold(int threshold) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(Keys.SEGMENT_THRESHOLD, threshold);
		editor.commit();
	}

	public void setShownTermsAndConditions() {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(Keys.SETTINGS_TC_SHOWN, true);
		editor.commit();
	}

	public void setTutorialShown() {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// The key holds whether the tutorial should still be shown, so marking it shown writes
		// false.
		editor.putBoolean(Keys.SETTINGS_TUTORIAL_STATUS, false);
		editor.commit();
	}

	public boolean showTutorial() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// True until setTutorialShown or setFuelType has run.
		return prefs.getBoolean(Keys.SETTINGS_TUTORIAL_STATUS, true);
	}

	public void updateLastPricesTime() {		
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Stores the current local time as epoch milliseconds, which getLastPricesTime turns back
		// into a LocalDateTime.
		editor.putLong(Keys.TIMESTAMP_CALL_PRICES, LocalDateTime.now().toDate().getTime());
		editor.commit();
	}
}
