/*
 * Opens settings from the main screen's overflow popup and checks that choices made in the
 * preference list reach AppSettings. The fuel type row opens a list dialog whose second item is
 * picked, and the looper is run until the new fuel type is read back; the Liberty card row changes
 * the setting directly. The main activity is only used for its overflow menu.
 */
package com.q8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.q8.business.Fuel;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.SettingsActivityLegacy;
import com.q8.presentation.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewConfiguration;

/** Job 11: settings from the overflow menu, read back through AppSettings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void overflowOpensSettingsWhoseChoicesAppSettingsReads() {
		BeanProvider.appSettings().setFuelType(Fuel.DIESEL);
		AppHost.grantLocation(AppHost.ANTWERPEN_LAT, AppHost.ANTWERPEN_LNG);
		ShadowViewConfiguration.setHasPermanentMenuKey(false); // a device with a navigation bar shows the overflow button
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		main.findViewById(R.id.action_button_overflow).performClick();
		// The overflow opens a popup window whose content view is the menu list.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The row view is made from the adapter so a view exists to pass; entry 0 opens settings.
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SettingsActivityLegacy.class.getName(), next.getComponent().getClassName());

		PreferenceActivity settings = Robolectric.buildActivity(SettingsActivityLegacy.class, next).setup().get();
		ListView list = settings.getListView();
		// Preference rows are clicked by position with a null view; row 0 is the fuel type, which
		// opens a dialog.
		list.performItemClick(null, 0, 0);
		AlertDialog fuels = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(AppHost.runUntil(fuels.getWindow().getDecorView()::isAttachedToWindow)); // on screen from the next frame
		shadowOf(fuels).clickOnItem(1); // the second entry, Super 98
		// The choice is stored after the dialog click, so the looper is run until AppSettings
		// reads it.
		assertTrue(AppHost.runUntil(() -> BeanProvider.appSettings().getFuelType() == Fuel.SUPER98));

		assertFalse(BeanProvider.appSettings().hasLibertycard());
		// Row 1 is the Liberty card setting; it is stored with no looper step.
		list.performItemClick(null, 1, 1);
		assertTrue(BeanProvider.appSettings().hasLibertycard());
	}
}
