/*
 * Runs three checks in order in a task started by Function.execute and yields the first failure as
 * a CheckResult. It yields NO_ERROR when maps initialise, a connected network exists and the GPS
 * or network provider is enabled.
 */
package com.q8.infrastructure;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.MapsInitializer;

import java.util.concurrent.Callable;

import org.osito.androidpromise.deferred.Function;
import org.osito.androidpromise.deferred.Promise;

/**
 * Checks that maps, a network connection and a location provider are available.
 */
public class SystemCheck {
	private Context context;

	public SystemCheck(Context context) {
		this.context = context;
	}

	public Promise<CheckResult> check() {
		return Function.execute(new Callable<CheckResult>() {
			@Override
			public CheckResult call() {
				// A maps failure ends the check before the network or location are looked at.
				if (MapsInitializer.initialize(context) != ConnectionResult.SUCCESS) {
					return CheckResult.ERROR_MAPS;
				}
				NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				// A null active network or one that is not connected yields ERROR_WIFI; the
				// network type is not checked.
				if (network == null || !network.isConnected()) {
					return CheckResult.ERROR_WIFI;
				}
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				// Either provider being enabled is enough; only both disabled fails.
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					return CheckResult.ERROR_SERVICE_PROVIDERS;
				}
				return CheckResult.NO_ERROR;
			}
		});
	}
}
