package com.q8;

import android.app.Activity;
import android.content.Intent;

import com.q8.presentation.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import server.StationServer;

/**
 * Example, run only by the README's start command (`mvn test -Dtest=StartApp`): starts the app as
 * a user would, with the stand-in server, a location fix and the permission granted, then prints
 * what the screen shows and writes it to target/start.png. It taps nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StationServer server = AppHost.startServer();
		try {
			AppHost.grantLocation(AppHost.ANTWERPEN_LAT, AppHost.ANTWERPEN_LNG);
			Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			AppHost.settle();
			Intent next;
			while (activity.isFinishing() && (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				AppHost.settle();
			}
			List<String> texts = new ArrayList<>();
			AppHost.collectTexts(activity.getWindow().getDecorView(), texts);
			System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + texts);
			AppHost.screenshot(activity, "target/start.png");
		} finally {
			server.stop();
		}
	}
}
