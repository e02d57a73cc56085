package com.q8.presentation.search;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.common.collect.Lists;
import com.q8.infrastructure.BeanProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list comes from resultList, filled by the filter, rather than from ArrayAdapter's own
 * storage, so getCount and getItem are overridden.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

	private static final String LOG_TAG = "Q8Autocomplete";

	private List<String> resultList;
	private Timer requestTimer = new Timer();
	private volatile boolean doSearch = true;

	public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		return resultList != null ? resultList.size() : 0;
	}

	@Override
	public String getItem(int index) {
		// An index at or past the end gives null instead of throwing.
		return resultList != null && resultList.size() > index ? resultList.get(index) : null;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			// One result object is shared by all calls, so a null constraint returns the previous
			// predictions again.
			Filter.FilterResults filterResults = new Filter.FilterResults();

			@Override
			protected Filter.FilterResults performFiltering(CharSequence constraint) {
				// A null constraint sends no request. One arriving within 250 ms of the last request
				// waits until then, so the last text typed is always sent.
				while (constraint != null && !doSearch) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						return filterResults;
					}
				}
				if (constraint != null) {
					List<String> predictions = autocomplete(constraint.toString());
					filterResults.values = predictions;
					filterResults.count = predictions.size();
					// Throttle requests: allow the next search only after 250 ms
					doSearch = false;
					requestTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            doSearch = true;
                        }
                    }, 250);
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results != null) {
					resultList = (List<String>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

	/**
	 * Never returns null: if the request or parsing fails, the list is empty, or partial when the
	 * failure happens part-way through the loop.
	 */
	private List<String> autocomplete(String input) {
		ArrayList<String> results = Lists.newArrayList();
		JSONObject jsonObj;
		try {
			jsonObj = BeanProvider.placesResource().getPlaces(input);
			// Extract the Place descriptions from the results
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
			results = new ArrayList<String>(predsJsonArray.length());
			for (int i = 0; i < predsJsonArray.length(); i++) {
				results.add(predsJsonArray.getJSONObject(i).getString("description"));
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Cannot process JSON results", e);
		}
		return results;

	}
}
