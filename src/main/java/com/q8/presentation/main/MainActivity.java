package com.q8.presentation.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.q8.R;
import com.q8.infrastructure.BeanProvider;
import com.q8.infrastructure.CheckResult;
import com.q8.presentation.ErrorActivity;
import com.q8.presentation.LibertyCard;
import com.q8.presentation.SettingsActivityLegacy;
import com.q8.presentation.main.actionbar.ActionBar;
import com.q8.utils.Keys;

import org.osito.androidpromise.deferred.Task;

/**
 * The main screen: the action-bar row above the distance or map view. On a fresh start it runs the
 * first-run screens, the environment check, the location permission request and the downloads.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BeanProvider.appSettings().showTutorial()) {
			startActivity(new Intent(this, LibertyCard.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		if (savedInstanceState == null) {
			ActionBar.createActionBarFor(this, R.id.action_bar_container);
			BeanProvider.systemCheck().check().thenOnMainThread(new Task<CheckResult>() {
				@Override
				public void run(CheckResult result) {
					if (result != CheckResult.NO_ERROR) {
						startActivity(new Intent(MainActivity.this, ErrorActivity.class).putExtra(Keys.CHECK_RESULT, result.name()));
						finish();
					} else if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
					} else {
						loadData();
					}
				}
			});
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		loadData();
	}

	/**
	 * The repository has nothing to search before the first download, so the search waits for the
	 * stations.
	 */
	private void loadData() {
		BeanProvider.downloadService().loadSettings();
		BeanProvider.downloadService().loadStations().thenOnMainThread(new Task<Object>() {
			@Override
			public void run(Object result) {
				BeanProvider.stationModel().loadStationsNearCurrentLocation();
			}
		});
	}

	/**
	 * On devices with a menu key the action bar hides its overflow button, and the key opens the
	 * same menu here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.overflow_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startSettingsActivity();
		return true;
	}

	public void startSettingsActivity() {
		startActivity(new Intent(this, SettingsActivityLegacy.class));
	}
}
