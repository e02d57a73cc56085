/*
 * Shows the selected station in a sliding drawer: name and address, opening status, code, flag,
 * coordinates, partner site and directions. It also shows a distance button that opens driving
 * directions, and icon grids for services and facilities. The station comes from the shared
 * station model, and event bus events delivered on the main thread drive each refresh: selection,
 * list and search changes clear and redraw everything, deselection clears, and a computed distance
 * only rewrites the button. View references are looked up once in onViewCreated and used by
 * clearUI and updateUI without null checks. Facility data may be fetched asynchronously and is
 * applied only while the view exists.
 */
package com.q8.presentation.main.details;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.common.collect.Lists;
import com.q8.R;
import com.q8.business.Facility;
import com.q8.business.Station;
import com.q8.events.RealDistanceCalculated;
import com.q8.events.SearchChanged;
import com.q8.events.StationDeselectedEvent;
import com.q8.events.StationListUpdated;
import com.q8.events.StationSelectedEvent;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.BuildType;
import com.q8.presentation.views.ExpandableHeightGridView;
import com.q8.presentation.views.Q8SlidingDrawer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.osito.androidpromise.deferred.Deferred;
import org.osito.androidpromise.deferred.Promise;
import org.osito.androidpromise.deferred.Task;

public class IdsStationDetailsFragment extends Fragment {

    /**
     * Set by the get*Views methods in onViewCreated and replaced whenever the view is recreated.
     */
    private RelativeLayout layoutFacilitiesContainer;
    private RelativeLayout layoutServicesContainer;
    private Q8SlidingDrawer drawer;
    private TextView textViewName;
    private TextView shortStatus;
    private TextView longStatus;
    private TextView stationCodeTextView;
    private TextView flagTextView;
    private TextView gpsCoordinatesTextView;
    private Button buttonDistance;
    private LinearLayout partnerSiteLayout;
    private TextView partnerSiteTextView;
    private TextView directionsTitleTextView;
    private TextView directionsValueTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events can arrive while the
        // fragment is not added. Each handler checks isAdded first.
        BeanProvider.eventBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BeanProvider.eventBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Whichever layout is chosen must contain every id looked up in the get*Views methods,
        // because clearUI touches all of them.
        return inflater.inflate(BuildType.buildingIDSApp() ? R.layout.ids_station_detail_fragment : R.layout.q8_station_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be found before clearUI and updateUI run, and getDetailsViews must come
        // before setTouchableViews and addSliderListener, which use the drawer.
        getDetailsViews(view);
        getServicesViews(view);
        getFacilitiesViews(view);
        setTouchableViews(view);
        addClickListeners();
        addSliderListener();
        clearUI();
        // Shows the current selection right away, for example when the view is rebuilt while a
        // station is already selected.
        if (!BeanProvider.stationModel().isEmpty()) {
            updateUI(BeanProvider.stationModel().getSelectedStation().getStation());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onEvent(StationDeselectedEvent event) {
        if (isAdded()) {
            clearUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onEvent(StationSelectedEvent event) {
        if (isAdded()) {
            // Uses the station carried by the event, not the one held by the model.
            updateUI(event.getSelection().getStation());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onEvent(RealDistanceCalculated event) {
        // Distances can arrive for any station; only one that equals the selected station updates
        // the button.
        if (isAdded() && event.getStation().equals(BeanProvider.stationModel().getSelectedStation().getStation())) {
            updateRealDistance(event.getStation());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onEvent(StationListUpdated ignored) {
        if (isAdded()) {
            // Redraws from the model's selection, which may be null, in which case updateUI only
            // clears.
            updateUI(BeanProvider.stationModel().getSelectedStation().getStation());
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SearchChanged ignored) {
        if (isAdded()) {
            updateUI(BeanProvider.stationModel().getSelectedStation().getStation());
        }
    }

    /**
     * Shared click handler for the distance button, attached in addClickListeners.
     */
    View.OnClickListener buttonDistanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Station station = BeanProvider.stationModel().getSelectedStation().getStation();

            if (station == null) {
                return;
            }

            // Analytics tracking runs only when the helper exists. Any exception from it or from
            // starting the maps activity is printed, so the click never throws.
            try {
                if(BeanProvider.analyticsHelper() != null) {
                    BeanProvider.analyticsHelper().trackMapsNavigation(BeanProvider.stationModel().getSelectedStation().getStation());
                }
                openGoogleMaps();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void getServicesViews(View view) {
        layoutServicesContainer = (RelativeLayout) view.findViewById(R.id.ids_layout_services_container);
    }

    private void getFacilitiesViews(View view) {
        layoutFacilitiesContainer = (RelativeLayout) view.findViewById(R.id.layout_facilities_container);
    }

    private void getDetailsViews(View view) {
        drawer = (Q8SlidingDrawer) view.findViewById(R.id.inner_container);
        buttonDistance = (Button) view.findViewById(R.id.detail_distance_button);
        textViewName = (TextView) view.findViewById(R.id.detail_station_name);
        shortStatus = ((TextView) view.findViewById(R.id.detail_station_status));
        longStatus = ((TextView) view.findViewById(R.id.detail_station_status2));
        stationCodeTextView = (TextView) view.findViewById(R.id.detail_station_code);
        flagTextView = (TextView) view.findViewById(R.id.detail_station_flag);
        gpsCoordinatesTextView = (TextView) view.findViewById(R.id.detail_station_gps);
        partnerSiteLayout = (LinearLayout) view.findViewById(R.id.partnersite_container);
        partnerSiteTextView = (TextView) view.findViewById(R.id.detail_station_valuepartnersite);
        directionsTitleTextView = (TextView)view.findViewById(R.id.ids_direction_title);
        directionsValueTextView = (TextView)view.findViewById(R.id.ids_directions_value);
    }

    private void setTouchableViews(View view) {
        // Capacity 2 is only an initial size; the drawer is given one excepted view, the orange
        // right bar.
        List<View> exceptedViews = new ArrayList<View>(2);

        exceptedViews.add(view.findViewById(R.id.orange_bar_right));

        drawer.setExceptedViews(exceptedViews);
    }

    private void addClickListeners() {
        buttonDistance.setOnClickListener(buttonDistanceClickListener);
    }

    public void addSliderListener() {
        drawer.setOnDrawerOpenListener(BeanProvider.analyticsMonitor());
    }

    public void closeDrawer() {
        drawer.close();
    }

    private void updateUI(Station station) {
        if (!isAdded()) {
            return;
        }

        // Clearing first drops the previous station's data, including sections this method only
        // sets when a value is present.
        clearUI();

        if (station != null) {
            updateContactInformation(station);
            updateRealDistance(station);
            updateServicesAndFacilities(station);
        }
    }

    private String getCityAddress(Station station) {
        // With postal code "1000" and city "Town" this gives "1000 Town".
        return (station.postalCode + " " + station.city);
    }

    private void updateContactInformation(final Station station) {
        final String formattedName = station.name + "\n\n";

        String address = station.addressLine1;

        if (station.addressLine2 != null) {
            address += " " + station.addressLine2;
            if (station.addressLine3 != null) {
                address += " " + station.addressLine3;

                if (station.addressLine4 != null) {
                    address += " " + station.addressLine4;
                }
            }
        }

        address += "\n";

        if (station.postalCode != null && station.postalCode.length() > 0) {
            address += (station.postalCode + " ");
        }

        if (station.city != null && station.city.length() > 0) {
            address += station.city;
        }

        // The name block keeps its two trailing newlines, so a blank line separates it from the
        // address and the span boundary falls after them.
        String fullText = formattedName + address;

        SpannableString styledText = new SpannableString(fullText);
        ForegroundColorSpan fcsBlue = new ForegroundColorSpan(getResources().getColor(R.color.q8_text_blue));
        ForegroundColorSpan fcsBlack = new ForegroundColorSpan(Color.BLACK);
        // Spans split at the end of the name block: before it blue, bold typeface and bold style;
        // after it black, regular typeface and a fixed 13 dp size.
        styledText.setSpan(fcsBlue, 0, formattedName.length(), 0);
        styledText.setSpan(fcsBlack, formattedName.length(), fullText.length(), 0);

        TypefaceSpan tfBold = new TypefaceSpan("FSALbert-Bold");
        TypefaceSpan tf = new TypefaceSpan("FSALbert");

        styledText.setSpan(tfBold, 0, formattedName.length(), 0);
        styledText.setSpan(tf, formattedName.length(), fullText.length(), 0);

        // For text size
        float scale = getResources().getDisplayMetrics().density;
        // Converts 13 dp to pixels: at density 2.0 this is 26 px, and at 1.5 it is 19 after
        // truncating 19.5.
        int pixels = (int) (13 * scale);

        AbsoluteSizeSpan addressSizeSpan = new AbsoluteSizeSpan(pixels);
        styledText.setSpan(addressSizeSpan, formattedName.length(), fullText.length(), 0);

        styledText.setSpan(new StyleSpan(Typeface.BOLD), 0, formattedName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textViewName.setText( styledText);


        // status
        shortStatus.setText(station.shortStatus);

        // The long status is shown only when its text differs from the short status, so the same
        // words never appear twice.
        if (station.shortStatus.equals(station.longStatus)) {
            longStatus.setVisibility(View.GONE);
        } else {
            longStatus.setVisibility(View.VISIBLE);
            longStatus.setText(station.longStatus);
        }

        // Any short status containing "open" in any case, such as "Open 24h", is shown in dark
        // green; everything else is shown in dark red.
        if (station.shortStatus.toLowerCase().contains("open")) {
            shortStatus.setTextColor(Color.rgb(0, 100, 0));
        } else {
            shortStatus.setTextColor(Color.rgb(130, 0, 0));
        }

        // long status same color as short status
        longStatus.setTextColor(shortStatus.getCurrentTextColor());

        // station code
        stationCodeTextView.setText(station.code);

        // flag - regional indicator symbols starting at U+1F1E6
        String two_char_country_code = station.countryCode;
        flagTextView.setText(countryCodeToEmoji(two_char_country_code));

        // gps
        String gpsCoordinates = station.latitude + "N " + station.longitude + "E";
        // Coordinates are printed as plain doubles with N and E appended, so latitude 51.5 and
        // longitude 4.25 give "51.5N 4.25E".
        gpsCoordinatesTextView.setText(gpsCoordinates);

        // partner site
        if (station.hospitalityName != null && station.hospitalityName.length() > 0) {
            partnerSiteTextView.setText(station.hospitalityName);
            partnerSiteLayout.setVisibility(View.VISIBLE);
        } else {
            // Hides the partner row when the hospitality name is null or empty.
            partnerSiteLayout.setVisibility(View.GONE);
        }

        //directions
        if(station.directions != null && station.directions.length() > 0) {
            // Directions are only ever made visible here; for stations without directions, they
            // stay hidden because clearUI ran first.
            directionsTitleTextView.setVisibility(View.VISIBLE);
            directionsValueTextView.setVisibility(View.VISIBLE);
            directionsValueTextView.setText(station.directions);
        }
    }

    /**
     * Converts two-letter country codes to emoji flags
     */
    private String countryCodeToEmoji(String countryCode) {
        countryCode = countryCode.toUpperCase();

        // Each letter is shifted from 'A' onto the regional indicator block. For "de", 'D' is
        // 0x44, 3 past 0x41, giving U+1F1E9, and 'E' gives U+1F1EA; together the pair forms a flag
        // emoji.
        int firstLetter = countryCode.codePointAt(0) - 0x41 + 0x1F1E6;
        int secondLetter = countryCode.codePointAt(1) - 0x41 + 0x1F1E6;
        return new String(Character.toChars(firstLetter)) + new String(Character.toChars(secondLetter));
    }

    private void updateRealDistance(final Station station) {
        String formattedString = getFormattedDistance(station);

        // A negative distance gives an empty number, so the button then reads " KM".
        buttonDistance.setText(formattedString + " KM");
    }

    private String getFormattedDistance(final Station station) {
        // Checks the upper bound first: 1000 or more gives ">999", a negative value gives "", and
        // anything else gets one decimal, so 12.34 gives "12.3".
        DecimalFormat df = new DecimalFormat("0.0");
        double value = station.realDistance;

        if (value >= 1000) {
            return ">999";
        }

        if (value < 0) {
            return "";
        }

        return df.format(value);
    }

    private void updateServicesAndFacilities(final Station station) {
        // Services and facilities are checked independently, and each callback shows or hides only
        // its own section.
        checkProducts(station).thenOnMainThread(new Task<Boolean>() {
            @Override
            public void run(Boolean hasProducts) {
                // The fragment's view can be gone by the time the callback runs on the main
                // thread.
                if (getView() == null) {
                    return;
                }

                // No products hides the services section and skips building the grid.
                if (!hasProducts) {
                    layoutServicesContainer.setVisibility(View.GONE);
                    return;
                }

                addServices(station);
            }
        });

        checkFacilities(station).thenOnMainThread(new Task<Boolean>() {
            @Override
            public void run(Boolean hasFacility) {
                // A fetch can end after another station was selected.
                if (getView() == null || !station.equals(BeanProvider.stationModel().getSelectedStation().getStation())) {
                    return;
                }

                if (!hasFacility) {
                    layoutFacilitiesContainer.setVisibility(View.GONE);
                    return;
                }

                addFacilities(station);

            }
        });
    }

    private Promise<Boolean> checkFacilities(final Station station) {
        // Facilities already loaded resolve at once. A null list triggers a fetch through the
        // station service, which resolves true when the result is non-empty and false on error,
        // and false hides the section.
        final Deferred<Boolean> deferred = Deferred.newDeferred();

        List<Facility> facilities = station.facilities;

        if (facilities == null) {
            BeanProvider.stationService().updateStationFacilities(station).thenOnMainThread(new Task<Station>() {
                @Override
                public void run(Station result) {
                    // The fetched station's facilities list is read directly, so the service must
                    // return a non-null list.
                    boolean hasFacilities = !result.facilities.isEmpty();

                    deferred.resolve(hasFacilities);
                }
            }).onErrorOnMainThread(new Task<Throwable>() {
                @Override
                public void run(Throwable result) {
                    deferred.resolve(false);
                }
            });
        } else {
            boolean hasFacilities = !facilities.isEmpty();

            deferred.resolve(hasFacilities);
        }

        return deferred;
    }

    private Promise<Boolean> checkProducts(final Station station) {
        // Resolves immediately, to true only for a non-null, non-empty products array. The promise
        // lets both sections follow the same path in updateServicesAndFacilities.
        final Deferred<Boolean> deferred = Deferred.newDeferred();

        String[] products = station.products;

        boolean hasProducts = false;

        if (products != null && products.length > 0) {
            hasProducts = true;
        }

        deferred.resolve(hasProducts);

        return deferred;
    }

    private void addServices(Station station) {
        // Copies the product codes into a list for ServiceIconAdapter and shows the section only
        // if that list is non-empty.
        ExpandableHeightGridView grid = (ExpandableHeightGridView) layoutServicesContainer.findViewById(R.id.ids_services_container);

        List<String> products = Lists.newArrayList();

        for (int i = 0; i < station.products.length; i++) {
            products.add(station.products[i]);
        }

        ServiceIconAdapter adapter = new ServiceIconAdapter(getActivity(), products);
        grid.setAdapter(adapter);
        grid.setExpanded(true);

        boolean hasServices = !products.isEmpty();

        if (!hasServices) {
            layoutServicesContainer.setVisibility(View.GONE);
        } else {
            layoutServicesContainer.setVisibility(View.VISIBLE);
        }
    }

    private void addFacilities(Station station) {
        // Each facility contributes its code, which FacilityIconAdapter turns into the drawable
        // name ids_ plus the code.
        ExpandableHeightGridView grid = (ExpandableHeightGridView) layoutFacilitiesContainer.findViewById(R.id.facilities_container);

        List<String> kqFacilities = Lists.newArrayList();

        for (Facility facility : station.facilities) {
            kqFacilities.add(facility.code);
        }

        FacilityIconAdapter adapter = new FacilityIconAdapter(getActivity(), kqFacilities);
        grid.setAdapter(adapter);
        grid.setExpanded(true);

        boolean hasFacilities = !kqFacilities.isEmpty();

        int viewState = hasFacilities ? View.VISIBLE : View.GONE;

        layoutFacilitiesContainer.setVisibility(viewState);
    }

    private void openGoogleMaps() {
        // Builds a driving-directions URL from the last known location to the selected station,
        // such as saddr=51.0,4.0&daddr=52.1,5.2, and lets the system pick an app for ACTION_VIEW.
        Location currentLocation = BeanProvider.getLastKnownLocation();

        String currentLocationString = Double.toString(currentLocation.getLatitude()) + ","
                + Double.toString(currentLocation.getLongitude());

        String stationLocationString = Double
                .toString(BeanProvider.stationModel().getSelectedStation().getStation().getLocation().getLatitude())
                + ","
                + Double.toString(BeanProvider.stationModel().getSelectedStation().getStation().getLocation()
                .getLongitude());

        String uri = "http://maps.google.com/maps?directionsmode=driving&saddr=" + currentLocationString + "&daddr=" + stationLocationString;

        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    private void clearUI() {
        // Empties every text and hides every optional section; updateUI relies on this to drop the
        // previous station's data.
        buttonDistance.setText("");
        textViewName.setText("");
        shortStatus.setText("");
        longStatus.setText("");
        layoutServicesContainer.setVisibility(View.GONE);
        layoutFacilitiesContainer.setVisibility(View.GONE);
        stationCodeTextView.setText("");
        flagTextView.setText("");
        gpsCoordinatesTextView.setText("");
        directionsTitleTextView.setVisibility(View.GONE);
        directionsValueTextView.setVisibility(View.GONE);
        directionsValueTextView.setText("");
        partnerSiteLayout.setVisibility(View.GONE);
        partnerSiteTextView.setText("");
    }
}
