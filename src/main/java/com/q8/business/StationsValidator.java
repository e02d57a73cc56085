/*
 * Decides which station categories to show from the build type and, for the other build, whether
 * app settings report the card, feeding StationRepository's category filter.
 */
package com.q8.business;

import com.q8.presentation.BuildType;
import com.q8.utils.AppSettings;

public class StationsValidator {

	private AppSettings appSettings;
	
	public StationsValidator(AppSettings appSettings) {
		this.appSettings = appSettings;
	}
	
	public boolean useQ8Stations() {
		return BuildType.buildingQ8App();
	}
	
	public boolean useTangoStationsWithLibertyCard() {
		return BuildType.buildingTangoApp() && appSettings.hasLibertycard();
	}
	
	public boolean useTangoStationsWithoutLibertyCard() {
		return BuildType.buildingTangoApp() && !appSettings.hasLibertycard();
	}
}
