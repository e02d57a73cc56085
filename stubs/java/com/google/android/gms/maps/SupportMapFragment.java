// Stand-in for com.google.android.gms.maps.SupportMapFragment of the Google Maps SDK (not available here).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment holding one GoogleMap for its whole life, shown in a plain FrameLayout.
 */
public class SupportMapFragment extends Fragment {
	private GoogleMap map;
	private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		if (map == null) {
			map = new GoogleMap();
		}
		map.setView(view);
		deliverMap();
		return view;
	}

	/**
	 * Hands the map to the callback on the main thread, once the fragment's view exists.
	 */
	public void getMapAsync(OnMapReadyCallback callback) {
		waiting.add(callback);
		if (map != null) {
			deliverMap();
		}
	}

	private void deliverMap() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A view destroyed meanwhile keeps the callbacks until the next one exists.
				if (getView() == null) {
					return;
				}
				List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(waiting);
				waiting.clear();
				for (OnMapReadyCallback callback : callbacks) {
					callback.onMapReady(map);
				}
			}
		});
	}
}
