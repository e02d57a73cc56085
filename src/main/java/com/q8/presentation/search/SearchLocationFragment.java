/*
 * Runs the location half of a search screen: a single place field and a from/to route pair, each
 * with place autocompletion, restored from the shared station model's current search bundle when
 * the view is built. Text watchers keep the two modes exclusive, so typing in one mode clears the
 * other and moves a location icon by changing the field's left padding. Watchers are attached in
 * onResume and detached in onPause. The keyboard search action hands off to the owning
 * SearchActivity, which also supplies the service and facility names shown in the IDS build.
 */
package com.q8.presentation.search;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gdata.util.common.base.StringUtil;
import com.q8.R;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.BuildType;
import com.q8.presentation.main.StationModel;
import com.q8.presentation.main.details.ServiceFacilityIconAdapter;
import com.q8.presentation.views.ExpandableHeightGridView;
import com.q8.presentation.views.Font;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchLocationFragment extends Fragment {

    private AutoCompleteTextView textLocation;
	private AutoCompleteTextView textFrom;
	private AutoCompleteTextView textTo;
	private View locationIcon;


    private View idsLocationIcon;
    /**
     * Start values only; calculateLocationIconPadding overwrites both statics with density-scaled
     * pixels, and because they are static every instance shares the latest values.
     */
    private static int SMALL_PADDING = 40;
    private static int LARGE_PADDING = 140;
    /**
     * Assigned only in the IDS build, as is idsLocationIcon; every use of either sits behind a
     * BuildType.buildingIDSApp() check.
     */
    private ExpandableHeightGridView gridView;
	
	public SearchLocationFragment() {}
	
	public void clearUI() {
		resetLocationField();
		resetRouteFields();
	}
	
	/**
	 * Merges product names and then facility names from the SearchActivity into one icon grid, and
	 * hides the grid when both lists are null or empty so it takes no space.
	 */
	private void addServicesAndFacilities() {
		List<String> names = new ArrayList<String>();

		List<String> products = ((SearchActivity) getActivity()).getIdsServices();

		if(products != null && products.size() > 0) {
			names.addAll(products);
		}

		List<String> facilities = ((SearchActivity) getActivity()).getFacilities();

		if(facilities != null && facilities.size() > 0) {
			names.addAll(facilities);
		}
        gridView.setAdapter(new ServiceFacilityIconAdapter(getActivity(), names));
		gridView.setExpanded(true);
		int visibility = names.isEmpty() ? View.GONE : View.VISIBLE;
		gridView.setVisibility(visibility);
	}
	
	private void calculateLocationIconPadding() {
	    DisplayMetrics metrics = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    // Scales 10dp and 40dp to pixels: at 480 dpi the density is 480 / 160 = 3, so
	    // SMALL_PADDING becomes 30 and LARGE_PADDING 120. The int cast truncates, so 10dp at 200
	    // dpi gives 12 rather than 12.5.
	    float density = metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
	    SMALL_PADDING = (int) (10 * density);
	    LARGE_PADDING = (int) (40 * density);
	}
	
	private void getViews(View currentView) {
        textLocation = (AutoCompleteTextView) currentView.findViewById(R.id.edit_text_location_autocomplete);
		textFrom = (AutoCompleteTextView) currentView.findViewById(R.id.edit_text_from_autocomplete);
		textTo = (AutoCompleteTextView) currentView.findViewById(R.id.edit_text_to_autocomplete);
		locationIcon = currentView.findViewById(R.id.my_location_icon);

        if(BuildType.buildingIDSApp()) {
            idsLocationIcon = currentView.findViewById(R.id.ids_my_location_icon);
			gridView = (ExpandableHeightGridView) currentView.findViewById(R.id.ids_servicesfacilities_container);
        }
	}
	
	private void hideIdsLocationIcon() {
        idsLocationIcon.setVisibility(View.INVISIBLE);
        textLocation.setPadding(SMALL_PADDING, 0, 0, 0);
    }

    private void hideLocationIcon() {
		locationIcon.setVisibility(View.INVISIBLE);
		textFrom.setPadding(SMALL_PADDING, 0, 0, 0);
	}
	
	/**
	 * Hides the keyboard against each of the three fields' windows, since any of them may hold
	 * focus.
	 */
	private void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = 
	        (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(textLocation.getWindowToken(), 0);
	    inputMethodManager.hideSoftInputFromWindow(textFrom.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(textTo.getWindowToken(), 0);
	}
	
	/**
	 * Runs in onCreateView, before onResume attaches the text watchers, so restoring the text here
	 * does not clear the opposite mode's fields.
	 */
	private void loadPreviousSearchData() {
		StationModel model = BeanProvider.stationModel();
		
		SearchBundle bundle = model.getCurrentSearchBundle();
		textLocation.setText(bundle.getLocation());
		textFrom.setText(bundle.getFrom());
		textTo.setText(bundle.getTo());
	}
	
	private void removeTextListeners() {
		textLocation.removeTextChangedListener(mTextWatcherLocation);
		textFrom.removeTextChangedListener(mTextWatcherRoute);
		textTo.removeTextChangedListener(mTextWatcherRoute);
	}
	
	private void resetLocationField() {
        if(BuildType.buildingIDSApp())
            showIdsLocationIcon();

        resetTextIfNecessary(textLocation);
	}
	
	private void resetRouteFields() {
		showLocationIcon();
		resetTextIfNecessary(textFrom);
		resetTextIfNecessary(textTo);
	}
	
	/**
	 * Skips setText when the field is already empty; every setText fires the field's watchers, so
	 * this keeps the location and route watchers from triggering each other needlessly.
	 */
	private void resetTextIfNecessary(AutoCompleteTextView view) {
		String content = view.getEditableText().toString();
		if (!StringUtils.isEmpty(content)) 
			view.setText("");
	}
	
	private void setAutoCompleteAdapters() {
        textLocation.setAdapter(new PlacesAutoCompleteAdapter(getActivity(), android.R.layout.select_dialog_item));
		textFrom.setAdapter(new PlacesAutoCompleteAdapter(getActivity(), android.R.layout.select_dialog_item));
		textTo.setAdapter(new PlacesAutoCompleteAdapter(getActivity(), android.R.layout.select_dialog_item));
	}
	
	private void setEditorActionListeners() {
        textLocation.setOnEditorActionListener(editorActionListener);
		textFrom.setOnEditorActionListener(editorActionListener);
		textTo.setOnEditorActionListener(editorActionListener);
	}
	
	/**
	 * Large padding leaves room for a visible icon beside the field, and small padding is used
	 * when no icon is shown; the IDS build later widens textLocation through showIdsLocationIcon.
	 */
	private void setInitialPadding() {
        textLocation.setPadding(SMALL_PADDING, 0, 0, 0);
		textFrom.setPadding(LARGE_PADDING, 0, 0, 0);
		textTo.setPadding(SMALL_PADDING, 0, 0, 0);
	}
	
	private void setTextListeners() {
        textLocation.addTextChangedListener(mTextWatcherLocation);
		textFrom.addTextChangedListener(mTextWatcherRoute);
		textTo.addTextChangedListener(mTextWatcherRoute);
	}
	
	private void setupFragmentFonts() {
		Font font = Font.NANAMI_EXLT;
        font.applyOn(textLocation);
		font.applyOn(textFrom);
		font.applyOn(textTo);
	}

    private void showIdsLocationIcon() {
        idsLocationIcon.setVisibility(View.VISIBLE);
        textLocation.setPadding(LARGE_PADDING, 0, 0, 0);
    }

    private void showLocationIcon() {
		locationIcon.setVisibility(View.VISIBLE);
		textFrom.setPadding(LARGE_PADDING, 0, 0, 0);
	}
	
	public String getFromAddress() {
		return textFrom.getText().toString();
	}

    public String getLocationAddress() {
        return textLocation.getText().toString();
    }

    public String getToAddress() {
		return textTo.getText().toString();
	}

	/**
	 * True only when both route ends hold text; for example, from filled and to empty gives false,
	 * so a half-filled route does not count as a route search.
	 */
	public boolean isRouteSearch() {
		String from = textFrom.getText().toString();
		String to = textTo.getText().toString();
		
		return !StringUtil.isEmpty(from) && !StringUtil.isEmpty(to);
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutID = BuildType.buildingIDSApp() ? R.layout.ids_fragment_search_location : R.layout.q8_fragment_search_location;
		View currentView = inflater.inflate(layoutID, container, false);
	    
	    // getViews must come first because every later step uses the fields it sets, and the
	    // padding must be calculated before setInitialPadding applies it.
	    getViews(currentView);
	    loadPreviousSearchData();
	    setAutoCompleteAdapters();
	    setEditorActionListeners();
	    calculateLocationIconPadding();
	    setInitialPadding();
	    setupFragmentFonts();
        showLocationIcon();


        if(BuildType.buildingIDSApp()) {
            showIdsLocationIcon();
            addServicesAndFacilities();
        }

		return currentView;
	}

    @Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// When hidden, the keyboard is dismissed; when shown again, focus returns to the location
		// field and the IDS grid is rebuilt from the activity's current service and facility
		// lists.
		if (hidden) 
			hideSoftKeyboard(getActivity());
		else {
			textLocation.setFocusableInTouchMode(true);
			textLocation.requestFocus();
			
			if(BuildType.buildingIDSApp())
				addServicesAndFacilities();
		}	
	}
	
	/**
	 * Fires before any change to the location text, clearing the route fields and restoring the
	 * route icon, so a location search and a route search are never both filled.
	 */
	TextWatcher mTextWatcherLocation = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			resetRouteFields();
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable s) {}
	};
		
	/**
	 * Any change to from or to clears the location field; in the IDS build resetLocationField
	 * shows the IDS icon, which is hidden again right after, shrinking that field's padding.
	 */
	TextWatcher mTextWatcherRoute = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			resetLocationField();
			if(BuildType.buildingIDSApp())
				hideIdsLocationIcon();
			else
				hideLocationIcon();
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
	      @Override
	      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
              // Only the keyboard search action starts a search and is consumed; other actions
              // return false so the default handling still runs.
              if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                  SearchActivity activity = (SearchActivity) getActivity();
                  activity.startSearch();
	          	  return true;
	          }
	          return false;
	      }
	  };
	
	@Override
	public void onPause() {
		// Detaching the watchers here, and reattaching them in onResume, keeps text that is
		// restored or changed while paused from clearing the other mode's fields.
		removeTextListeners();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    setTextListeners();	
	}

}
