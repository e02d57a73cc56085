/*
 * Drives the Tango menu screen under Robolectric and checks which activity each button starts,
 * reading every started intent from the application's shadow queue. The second test advances the
 * main looper's clock to find when the new-app dialog is launched. It then builds that dialog from
 * its own intent and closes it with its close button.
 */
package com.q8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.q8.presentation.main.MainActivity;
import com.q8.presentation.tangomenu.TangoMenuActivity;
import com.q8.presentation.tangomenu.TangoNewAppDialog;
import com.q8.presentation.webview.EmbeddedWebviewActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 12: the Tango menu, its buttons and the new-app dialog. */
@RunWith(RobolectricTestRunner.class)
public class TangoMenuTest {

	/**
	 * Takes the oldest intent not yet read from the application's started-activity queue, or null
	 * when the queue is empty. Each click's intent must therefore be read before the next click
	 * queues another one.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void buttonsOpenMainScreenOrWebViewWithTheirUrl() {
		Activity menu = Robolectric.buildActivity(TangoMenuActivity.class).setup().get();
		menu.findViewById(R.id.buttonTankstations).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

		// The buttons and urls arrays are paired by index: the button at position i must open the
		// web view with the url at position i.
		int[] buttons = {R.id.buttonAutodelen, R.id.buttonLaadpunten, R.id.buttonverzekering};
		String[] urls = {"https://carsharing.example/", "https://charging.example", "https://www.insurance.example/"};
		Intent web = null;
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			web = nextStarted();
			assertEquals(EmbeddedWebviewActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(urls[i], web.getStringExtra("url"));
		}
		// After the loop, web holds the intent of the last button, so the page built from it must
		// load urls[2].
		Activity page = Robolectric.buildActivity(EmbeddedWebviewActivity.class, web).setup().get();
		// The web view is taken as the first child of the content frame, so this lookup only works
		// while the page sets the web view as its whole content.
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(urls[2], shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void newAppDialogOpensHalfASecondAfterTheMenu() {
		Robolectric.buildActivity(TangoMenuActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // setup itself moves the clock a few frames on
		// Nothing has started 400 ms in, and the next 100 ms reaches the half-second mark, so the
		// dialog must be queued by then and not before.
		assertNull(nextStarted());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent dialog = nextStarted();
		assertEquals(TangoNewAppDialog.class.getName(), dialog.getComponent().getClassName());

		Activity shown = Robolectric.buildActivity(TangoNewAppDialog.class, dialog).setup().get();
		shown.findViewById(R.id.tango_new_app_close).performClick();
		assertTrue(shown.isFinishing());
	}
}
