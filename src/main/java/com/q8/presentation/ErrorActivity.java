/*
 * Hosts the error screen in a fragment and passes this activity's intent extras on as the
 * fragment's arguments. Moving forward reports RESULT_OK, opens the next menu screen and finishes,
 * while Back reports RESULT_CANCELED and finishes.
 */
package com.q8.presentation;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.q8.R;
import com.q8.presentation.main.MainActivity;
import com.q8.presentation.tangomenu.TangoMenuActivity;

public class ErrorActivity extends FragmentActivity {

	public void navigateToMainActivity() {
		setResult(RESULT_OK);
		Intent intent;
		// With the current build flags the Tango check returns false, so MainActivity is the
		// screen opened.
		if (BuildType.buildingTangoApp()) {
			intent = new Intent(this, TangoMenuActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
		}
		
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.error_activity_layout);
		
		final Fragment contentFragment = new ErrorFragment();
		// Start Fragment setup
		contentFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.error_layout_root, contentFragment).commit();
	}
}
