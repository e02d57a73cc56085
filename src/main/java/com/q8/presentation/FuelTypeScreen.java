/*
 * Lets the user pick one of four fuel types, saves the choice in the app settings, reports it to
 * analytics when a helper is available, then opens the next menu screen and finishes. setFuelType
 * receives the clicked view and maps its id to a Fuel value.
 */
package com.q8.presentation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.q8.R;
import com.q8.business.Fuel;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.main.MainActivity;
import com.q8.presentation.tangomenu.TangoMenuActivity;
import com.q8.presentation.views.Font;

public class FuelTypeScreen extends FragmentActivity {

	private Fuel getSelectedFuelType(final int id) throws Exception {
		Fuel selectedFuelType = null; 

		// The euro98 button maps to SUPER98, and any id without a case throws.
		switch (id) {
			case R.id.button_fuel_diesel:
				selectedFuelType = Fuel.DIESEL;
				break;
				
			case R.id.button_fuel_euro95:
				selectedFuelType = Fuel.EURO95;
				break;
				
			case R.id.button_fuel_euro98:
				selectedFuelType = Fuel.SUPER98;
				break;
				
			case R.id.button_fuel_lpg:
				selectedFuelType = Fuel.LPG;
				break;
	
			default:
				throw new Exception("Unknown fuel type");
		}

		return selectedFuelType;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.q8_activity_fuel_type);
		
		setScreenFonts();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	public void setFuelType(final View view) {
		int id = view.getId();
		// For an unknown id the exception is only logged and the stored fuel type is left
		// unchanged, but the screen still moves on.
		try {
			Fuel type = getSelectedFuelType(id);
			BeanProvider.appSettings().setFuelType(type);
			if (BeanProvider.analyticsHelper() != null) {
				BeanProvider.analyticsHelper().trackFuelType(type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Intent intent;
		// This is the same target choice as the error screen; with the current build flags
		// MainActivity is opened.
		if (BuildType.buildingTangoApp()) {
			intent = new Intent(this, TangoMenuActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
		}
		
		startActivity(intent);
		finish();
	}

	protected void setScreenFonts() {
		Font.NANAMI_MED.applyOn((Button) (findViewById(R.id.button_fuel_diesel)));
		Font.NANAMI_MED.applyOn((Button) (findViewById(R.id.button_fuel_euro95)));
		Font.NANAMI_MED.applyOn((Button) (findViewById(R.id.button_fuel_euro98)));
		Font.NANAMI_MED.applyOn((Button) (findViewById(R.id.button_fuel_lpg)));
		Font.NANAMI_EXLT.applyOn((TextView) (findViewById(R.id.text_fuel_screen_title)));
	}
}
