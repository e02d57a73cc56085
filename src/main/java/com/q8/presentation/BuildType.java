/*
 * Hard-coded flags select the app variant being built; only the IDS check returns true, the others
 * return false.
 */
package com.q8.presentation;

public class BuildType {
	
	public static final int Q8 = 1;
	public static final int Tango = 2;
	public static final int Ids = 3;
	
	public static boolean buildingQ8App() {
		return false;
	}
	
	public static boolean buildingTangoApp() {
			return false;
	}

	public static boolean buildingIDSApp() {
		return true;
	}
}
