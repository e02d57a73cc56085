package com.q8;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nineoldandroids.animation.ValueAnimator;
import com.q8.business.Fuel;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.main.MainActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import org.osito.androidpromise.deferred.Promise;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StationServer;

/**
 * The host's part of a run: the stand-in server, the location permission and fix, and running the
 * main looper while the app's background work completes.
 */
public class AppHost {
	public static final double ANTWERPEN_LAT = 51.2194, ANTWERPEN_LNG = 4.4025;

	public static StationServer startServer() throws IOException {
		return StationServer.start(8765);
	}

	public static void grantLocation(double latitude, double longitude) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).simulateLocation(fix);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static boolean runUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Starts MainActivity past the first run, at Antwerpen, and runs until the first station is
	 * selected and the pager shows it.
	 */
	public static MainActivity startMainWithStations() {
		// The host drops the main thread's messages between tests, so an animation frame loop left
		// running by an earlier test would never be called again and would hold up new animations.
		ValueAnimator.clearAllAnimations();
		BeanProvider.appSettings().setFuelType(Fuel.DIESEL);
		grantLocation(ANTWERPEN_LAT, ANTWERPEN_LNG);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (!runUntil(() -> BeanProvider.stationModel().getSelectedStationIndex() == 0
				&& ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount() > 1)) {
			throw new AssertionError("the pager got no stations");
		}
		return activity;
	}

	/** Runs the main looper until the promise settles; returns its value, or its error (a Throwable). */
	public static Object await(Promise<?> promise) {
		CompletableFuture<Object> outcome = new CompletableFuture<>();
		promise.then(outcome::complete).onError(outcome::complete);
		if (!runUntil(outcome::isDone)) {
			throw new AssertionError("The promise did not settle");
		}
		return outcome.getNow(null);
	}

	public static void settle() {
		long end = System.currentTimeMillis() + 3000;
		runUntil(() -> System.currentTimeMillis() > end);
	}

	public static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	public static void screenshot(Activity activity, String file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
