/*
 * Checks the error screen that MainActivity hands over to when the network or the location
 * providers are missing, and how that screen ends. Each start test builds MainActivity, runs the
 * main looper until it finishes, takes the next started intent from the application shadow and
 * builds ErrorActivity from it, checking the check-result extra and both texts. The tests then
 * change the shadowed connectivity or location providers and watch whether the error screen
 * finishes, with which result code, and whether MainActivity is started again. The
 * started-activity queue is shared across a test's steps, so each nextStarted call consumes one
 * intent.
 */
package com.q8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.q8.business.Fuel;
import com.q8.infrastructure.BeanProvider;
import com.q8.infrastructure.CheckResult;
import com.q8.presentation.ErrorActivity;
import com.q8.presentation.main.MainActivity;
import com.q8.utils.Keys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 2: the environment check and its error screen. */
@RunWith(RobolectricTestRunner.class)
public class ErrorScreenTest {
	/**
	 * Held for the whole test so their shadows can be changed between its steps.
	 */
	private final ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
	private final LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);

	/**
	 * This suite treats a stored fuel type as leaving the first run behind; StartTest shows that
	 * without one, MainActivity starts the LibertyCard screen, so no error intent would come next.
	 */
	@Before
	public void skipFirstRun() {
		BeanProvider.appSettings().setFuelType(Fuel.DIESEL);
	}

	/**
	 * Pops the oldest intent started through the application and not yet taken, or returns null
	 * when none is left; the tests use null to show that nothing more was started.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts MainActivity, which must hand over to the error screen with this check result. */
	private ActivityController<ErrorActivity> startExpectingError(CheckResult expected, int title, int text) {
		// runUntil gives up after ten seconds and returns false, which fails the assertion if
		// MainActivity never finishes.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(AppHost.runUntil(main::isFinishing));
		Intent next = nextStarted();
		assertEquals(ErrorActivity.class.getName(), next.getComponent().getClassName());
		// The extra carries the enum constant's name, so the expected result is compared as a
		// string.
		assertEquals(expected.name(), next.getStringExtra(Keys.CHECK_RESULT));
		// Built from the very intent MainActivity sent, so it gets the same extras; the controller
		// is returned so a caller can pause and resume it.
		ActivityController<ErrorActivity> error = Robolectric.buildActivity(ErrorActivity.class, next).setup();
		assertEquals(error.get().getString(title), ((TextView) error.get().findViewById(R.id.q8_error_title)).getText().toString());
		assertEquals(error.get().getString(text), ((TextView) error.get().findViewById(R.id.q8_error_text)).getText().toString());
		return error;
	}

	@Test
	public void noNetworkShowsErrorUntilConnectivityBroadcastReportsItBack() {
		// Permission and a fix are granted, so only the missing network can make the check fail.
		AppHost.grantLocation(AppHost.ANTWERPEN_LAT, AppHost.ANTWERPEN_LNG);
		// The current network info is kept for restoring later; setting null makes
		// getActiveNetworkInfo report no connection.
		NetworkInfo connected = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ErrorActivity error = startExpectingError(CheckResult.ERROR_WIFI, R.string.text_error_screen_no_internet_title, R.string.text_error_screen_no_internet).get();
		long end = System.currentTimeMillis() + 500; // the re-check of onResume still sees no network
		// Runs the looper for half a second so any re-check started by the resume can finish
		// before asserting that nothing was started.
		AppHost.runUntil(() -> System.currentTimeMillis() > end);
		assertNull(nextStarted());

		// The network is restored first and the connectivity broadcast sent after, so that a
		// re-check triggered by the broadcast sees it.
		shadowOf(connectivity).setActiveNetworkInfo(connected);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(AppHost.runUntil(error::isFinishing));
		// RESULT_OK together with a fresh MainActivity intent is what a recovered check looks
		// like.
		assertEquals(Activity.RESULT_OK, shadowOf(error).getResultCode());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void noLocationProviderShowsErrorUntilResumedWithOneEnabled() {
		AppHost.grantLocation(AppHost.ANTWERPEN_LAT, AppHost.ANTWERPEN_LNG);
		// grantLocation enabled GPS; turning both GPS and network off leaves no provider at all.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ActivityController<ErrorActivity> error = startExpectingError(CheckResult.ERROR_SERVICE_PROVIDERS,
				R.string.text_error_screen_no_location_services_title, R.string.text_error_screen_no_location_services);

		// Pausing and resuming runs the screen's resume again, and this time the network provider
		// is on.
		error.pause();
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		error.resume();
		assertTrue(AppHost.runUntil(error.get()::isFinishing));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Null shows that only one activity start followed the resume.
		assertNull(nextStarted());
	}

	@Test
	public void backEndsErrorScreenCanceled() {
		// Built by hand, so ErrorActivity runs without MainActivity having started it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorActivity.class).putExtra(Keys.CHECK_RESULT, CheckResult.ERROR_WIFI.name());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// The check that the screen's resume starts is still on its way when Back ends the screen.
		ActivityController<ErrorActivity> controller = Robolectric.buildActivity(ErrorActivity.class, intent).create().start().resume();
		ErrorActivity error = controller.get();
		error.onBackPressed();
		// Checked before any looper step: Back finishes the screen at once.
		assertTrue(error.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(error).getResultCode());
		// The screen is torn down while its check may still be pending; the half-second run
		// afterwards gives a late result time to start an activity, and none may.
		controller.pause().stop().destroy();
		long end = System.currentTimeMillis() + 500;
		AppHost.runUntil(() -> System.currentTimeMillis() > end);
		assertNull(nextStarted());
	}
}
