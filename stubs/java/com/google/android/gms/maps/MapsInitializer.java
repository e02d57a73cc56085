// Stand-in for com.google.android.gms.maps.MapsInitializer of the Google Maps SDK (not available here).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * Tells whether maps can be used. The in-memory map of this stand-in needs no Play services, so
 * it always can.
 */
public final class MapsInitializer {
	private MapsInitializer() {
	}

	public static int initialize(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
