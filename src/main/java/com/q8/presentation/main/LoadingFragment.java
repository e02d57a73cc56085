/*
 * Shows a loading screen for one station page, reading the page's index from the arguments. The
 * wait message ends in an icon, and the title's trailing dots cycle once a second. A Timer started
 * in onStart and cancelled in onStop drives the dots, posting each update to the UI thread.
 */
package com.q8.presentation.main;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.q8.R;
import com.q8.presentation.main.distance.StationsPageAdapter;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class LoadingFragment extends Fragment {

	private int dotsCount = 0;
	private TextView infoMessage;
	private String loadingString;
	/**
	 * Stays -1 when there are no arguments or they carry no index.
	 */
	private int stationIndex = -1;
	private Timer timer;
	private TextView title;

	/**
	 * Created lazily because a cancelled Timer cannot schedule again; stopUpdatingDots clears it
	 * so that the next start gets a new one.
	 */
	private Timer getTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		return timer;
	}

	public int getStationIndex() {
		return stationIndex;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			stationIndex = getArguments().getInt(StationsPageAdapter.STATION_INDEX, -1);
		}
		loadingString = getString(R.string.loading);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		View v = inflater.inflate(R.layout.loading, container, false);
		infoMessage = (TextView) v.findViewById(R.id.waiting_text);
		title = (TextView) v.findViewById(R.id.waiting_title);
		
		// here I add an icon to my textbox...
		String text = getString(R.string.please_wait);
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// The icon replaces the last eight characters of the please-wait string, so that string
		// needs at least eight characters or setSpan throws.
		builder.setSpan(new ImageSpan(getActivity(), R.drawable.ic_action_search_text), text.length() - 8, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoMessage.setText(builder);
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		startUpdatingDots();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		stopUpdatingDots();
	}
	
	private void startUpdatingDots() {
		// The first tick comes after one second and each later tick one second after that.
		getTimer().schedule(new TimerTask() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateDots();
					}
				});
			}
		}, 1000, 1000);
	}

	private void stopUpdatingDots() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	private void updateDots() {
		// The count cycles through 0, 1, 2, 3 and back to 0, so after three dots the title shows
		// the bare loading text again.
		dotsCount = ((dotsCount < 3) ? ++dotsCount : 0);
			String currentLoadingString = loadingString + StringUtils.rightPad("", dotsCount, '.');
			title.setText(currentLoadingString);
	}
}
