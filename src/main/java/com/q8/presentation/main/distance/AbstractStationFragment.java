/*
 * Base fragment for one station page: it shows the distance to the station, says whether that
 * distance is from the user's or a chosen location, shows either service icons or the current fuel
 * price, and turns a round map by the station's bearing corrected by the compass heading. onCreate
 * reads the station and shared state and registers on the event bus until onDestroy. onCreateView
 * then builds the view, and bus events later refresh price, distance and rotation. The layout
 * scale is computed once, on the first layout, and kept in static fields that every instance
 * shares.
 */
package com.q8.presentation.main.distance;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationListener;
import com.q8.R;
import com.q8.business.Fuel;
import com.q8.business.Price;
import com.q8.business.Station;
import com.q8.events.FuelTypeChangedEvent;
import com.q8.events.PricesReset;
import com.q8.events.RealDistanceCalculated;
import com.q8.events.SensorChangedEvent;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.views.RoundedLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.osito.androidpromise.deferred.Task;

import static android.util.TypedValue.COMPLEX_UNIT_PX;
import static com.q8.infrastructure.BeanProvider.appSettings;
import static com.q8.infrastructure.BeanProvider.eventBus;
import static com.q8.infrastructure.BeanProvider.sensorClient;
import static com.q8.infrastructure.BeanProvider.stationModel;
import static com.q8.infrastructure.BeanProvider.stationService;
import static com.q8.presentation.BuildType.buildingIDSApp;

public abstract class AbstractStationFragment extends Fragment implements LocationListener {
    public static final String REFERENCE = "reference";
    /**
     * Argument key for the Parcelable station read in onCreate.
     */
    public static final String STATION = "station";
    /**
     * Design sizes in dp of the round map and the info label; their sum, 470dp, is the height the
     * height ratio is measured against.
     */
    public static final int SIZE_CIRCLE_IN_DP = 320;
    public static final int SIZE_INFO_IN_DP = 150;
    private NumberFormat distanceFormat;
    private TextView distanceView;
    private float lastBearing;
    private Location lastLocation;
    private RoundedLayout roundedLayout;
    private Station station;
    private int stationIndex;
    /**
     * Shared by every instance: -1 means not yet computed, and once the first laid-out page sets
     * it, it is never recomputed; scaledSize holds the matching pixel side of the map container.
     */
    public static float scaleFactor = -1;
    public static int scaledSize;
    /**
     * Keeps scaleView to a single adjustment per page, because the global layout listener fires on
     * every layout pass.
     */
    public boolean viewScaled;

    /**
     * Sets the map container to the square scaledSize and multiplies the current pixel text sizes
     * and the info label width by scaleFactor; running it twice on one view would shrink
     * everything twice.
     */
    private void adjustView(View view) {
        View mapContainer = view.findViewById(R.id.map_container);
        ViewGroup.LayoutParams lp = mapContainer.getLayoutParams();
        lp.width = lp.height = scaledSize;
        mapContainer.setLayoutParams(lp);

        TextView labelDistance = (TextView)view.findViewById(R.id.label_distance);
        labelDistance.setTextSize(COMPLEX_UNIT_PX, labelDistance.getTextSize() * scaleFactor);
        TextView labelDistanceUnit = (TextView)view.findViewById(R.id.label_distance_unit);
        labelDistanceUnit.setTextSize(COMPLEX_UNIT_PX, labelDistanceUnit.getTextSize() * scaleFactor);

        TextView labelInfo = (TextView)view.findViewById(R.id.label_info);
        lp = labelInfo.getLayoutParams();
        // The compound assignment narrows the float product back to int, so a 300 px width at 0.85
        // becomes 255.
        lp.width *= scaleFactor;
        labelInfo.setTextSize(COMPLEX_UNIT_PX, labelInfo.getTextSize() * scaleFactor);
    }

    /**
     * With density 2 and an 800 px tall view, this gives 800 / (2*470) ≈ 0.85.
     */
    private float calculateHeightScaleFactor(View view) {
        // 470 = 150 info + 320 circle

        float layoutHeight = density() * (SIZE_INFO_IN_DP + SIZE_CIRCLE_IN_DP);

        return view.getHeight() / layoutHeight;
    }

    /**
     * Uses the tighter of the width and height ratios, and also passes it to RoundedLayout. It
     * only runs while scaleFactor is -1, so the measurements of the first page fix the scale for
     * all pages.
     */
    private void calculateScaleFactor(View view) {
        if (scaleFactor == -1) {
            float widthScaleFactor = calculateWidthScaleFactor(view);
            float heightScaleFactor = calculateHeightScaleFactor(view);

            // Example at density 2, 720x800 px: width ratio (720-200)/640 = 0.8125 beats height
            // ratio 0.85, so scaledSize is 720*0.8125 = 585.
            if (widthScaleFactor < heightScaleFactor) {
                scaleFactor = widthScaleFactor;
                scaledSize = (int)(view.getWidth() * scaleFactor);
            } else {
                scaleFactor = heightScaleFactor;
                scaledSize = (int)(SIZE_CIRCLE_IN_DP * density() * scaleFactor);
            }

            RoundedLayout.setScale(scaleFactor);
        }
    }

    private float calculateWidthScaleFactor(View view) {
        // width left after a 50dp margin on both sides, relative to the circle
        float density = density();
        return (view.getWidth() - density * 50 * 2) / (SIZE_CIRCLE_IN_DP * density);
    }

    /**
     * Uses the default locale's number format; when that is a DecimalFormat, the 0.0 pattern gives
     * one decimal, so 12.345 shows as 12.3 with the locale's separator.
     */
    private void createDistanceFormat() {
        distanceFormat = NumberFormat.getInstance();

        if (distanceFormat instanceof DecimalFormat) {
            ((DecimalFormat) distanceFormat).setDecimalSeparatorAlwaysShown(true);
            ((DecimalFormat) distanceFormat).applyPattern("0.0");
        }
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        // Both layouts must hold every view id this class looks up, since findViewById results are
        // used without null checks.
        final View view = inflater.inflate(buildingIDSApp() ? R.layout.ids_fragment_station : R.layout.q8_fragment_station, container, false);

        // The view starts invisible and is shown on its first global layout, when its width and
        // height are known, so scaleView can measure it before unscaled content appears.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.setVisibility(View.VISIBLE);
                scaleView(view);
            }
        });

        view.setVisibility(View.INVISIBLE);
        return view;
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    private int getIDSIcon() {
        return R.drawable.icon_ids;
    }

    private TextView getLabelInfo(View view) {
        return (TextView) view.findViewById(R.id.label_info);
    }

    private int getQ8EasyIcon() {
        return R.drawable.icon_q8_easy;
    }

    private int getQ8Icon() {
        return R.drawable.icon_q8;
    }

    private int getTangoIcon() {
        return R.drawable.icon_tango;
    }
    /**
     * Returns early when detached, because density() reads the fragment's resources, or when
     * already scaled. It only scales down: a factor of 1 or more leaves the layout as designed.
     */
    private void scaleView(View view) {
        if (!isAdded() || viewScaled)
            return;

        calculateScaleFactor(view);
        if (scaleFactor < 1)
            adjustView(view);

        viewScaled = true;
    }

    private void setFuelIcon(View view, Fuel fuelType) {
        ImageView icon = (ImageView)view.findViewById(R.id.image_fuel);
        icon.setImageDrawable(getResources().getDrawable(fuelType.getIconId()));
    }

    /**
     * Only non-IDS builds with non-Q8 stations show a price. Missing prices are fetched first and
     * shown on the main thread once they resolve. The bus handlers call this with getView(), which
     * may be null; showFuel checks for that.
     */
    private void setFuelPrice(final View view) {
        if (buildingIDSApp() || station.isQ8())
            return;

        if (station.prices == null) {
            stationService().updateStationPrices(station).thenOnMainThread(new Task<Station>() {
                @Override
                public void run(Station resolved) {
                    showFuel(view);
                }
            });
        } else
            showFuel(view);
    }

    private void setFuelPrice(View view, Price price) {
        // Shows the raw float text with a euro-per-liter suffix, so 1.659 becomes "1.659 €/"
        // followed by the localized liter word.
        String sPrice = Float.toString(price.proposedPrice) + " €/" + getString(R.string.text_liter);

        TextView text = (TextView) view.findViewById(R.id.text_price);
        text.setText(sPrice);
    }

    /**
     * The counterpart of setFuelPrice: services show only in IDS builds or for Q8 stations, and
     * are fetched first when the station has none.
     */
    private void setServices(final View view) {
        if (!buildingIDSApp() && !station.isQ8())
            return;

        if (station.services == null) {
            stationService().updateStationServices(station).thenOnMainThread(new Task<Station>() {
                @Override
                public void run(Station resolved) {
                    showServices(view);
                }
            });
        } else
            showServices(view);
    }

    /**
     * Hides the services row, and shows the price row only when the station has a price for the
     * fuel chosen in app settings.
     */
    private void showFuel(View view) {
        if (!isAdded() || view == null)
            return;

        view.findViewById(R.id.layout_services).setVisibility(View.INVISIBLE);

        Fuel fuel = appSettings().getFuelType();
        Price price = station.getPrice(fuel);

        if (price == null)
            view.findViewById(R.id.layout_fuel_price).setVisibility(View.INVISIBLE);
        else {
            view.findViewById(R.id.layout_fuel_price).setVisibility(View.VISIBLE);
            setFuelPrice(view, price);
            setFuelIcon(view, fuel);
        }
    }

    private void showService(View service, boolean canShow) {
        int visibility = canShow ? View.VISIBLE : View.GONE;
        service.setVisibility(visibility);
    }

    private void showServices(View view) {
        if (!isAdded())
            return;

        // In the IDS build the four icon slots show the first four station products as ids_prod_
        // drawables. A slot with no product, or whose drawable lookup throws, keeps its icon and
        // visibility from the layout.
        if (buildingIDSApp()) {
            String packageName = view.getContext().getPackageName();
            Resources resources = view.getContext().getResources();

            view.findViewById(R.id.layout_services).setVisibility(View.VISIBLE);
            ImageView shopIcon = (ImageView)view.findViewById(R.id.service_shop);
            ImageView coffeeIcon = (ImageView)view.findViewById(R.id.service_coffee);
            ImageView foodIcon = (ImageView)view.findViewById(R.id.service_food);
            ImageView breadIcon = (ImageView)view.findViewById(R.id.service_bread);

            List<ImageView > serviceIcons = new ArrayList<>();

            serviceIcons.add(shopIcon);
            serviceIcons.add(coffeeIcon);
            serviceIcons.add(foodIcon);
            serviceIcons.add(breadIcon);

            for (int i = 0; i < 4; i++) {
                if(station.products != null && station.products.length > i) {
                    try {
                        Drawable imgDrawable = resources.getDrawable(resources.getIdentifier("@drawable/ids_prod_" + station.products[i], "drawable", packageName));
                        serviceIcons.get(i).setImageDrawable(imgDrawable);
                        serviceIcons.get(i).setVisibility(View.VISIBLE);

                    }catch (Exception ex){

                    }

                }
            }

            return;
        }

        view.findViewById(R.id.layout_fuel_price).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.layout_services).setVisibility(View.VISIBLE);

        // Other builds toggle each fixed service icon by the station's flags, using GONE so hidden
        // icons take no space.
        showService(view.findViewById(R.id.service_shop), station.showShop());
        showService(view.findViewById(R.id.service_coffee), station.showCoffee());
        showService(view.findViewById(R.id.service_food), station.showRestaurant());
        showService(view.findViewById(R.id.service_bread), station.showBread());
    }

    private void updateRealDistance() {
        String distance;
        double d = station.realDistance;

        // Distances of 1000 or more show as ">999"; smaller ones use the one-decimal format, so
        // 4.26 shows as 4.3.
        if (d >= 1000)
            distance = ">999";
        else {
            distance = distanceFormat.format(d);
        }

        distanceView.setText(distance);
    }

    /**
     * IDS builds always use the IDS icon; otherwise isQ8 is tested before isQ8Easy, and every
     * other station falls back to the last icon.
     */
    private void updateStationIcon() {
        if (buildingIDSApp())
            roundedLayout.setIcon(getIDSIcon());
        else
        if (station.isQ8())
            roundedLayout.setIcon(getQ8Icon());
        else
        if (station.isQ8Easy())
            roundedLayout.setIcon(getQ8EasyIcon());
        else
            roundedLayout.setIcon(getTangoIcon());
    }

    public float getLastBearing() {
        return lastBearing;
    }

    /**
     * Prefers the model's reference point and falls back to the given location; returns null when
     * both are missing.
     */
    protected Location getReferencePoint(Location lastLocation) {
        Location reference = stationModel().getReferencePoint();
        return reference == null ? lastLocation : reference;
    }

    public RoundedLayout getRoundedLayout() {
        return roundedLayout;
    }

    public Station getStation() {
        return station;
    }

    public int getStationIndex() {
        return stationIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Seeds location and compass bearing from the last known values, so the first rotation
        // needs no new fix. The index falls back to -1 when the argument is absent.
        lastLocation = BeanProvider.getLastKnownLocation();
        createDistanceFormat();
        station = getArguments().getParcelable(STATION);
        stationIndex = getArguments().getInt(StationsPageAdapter.STATION_INDEX, -1);
        lastBearing = sensorClient().getLastBearing();

        // Registration lasts until onDestroy, so events still arrive after the view is destroyed;
        // the handlers check isAdded, isResumed or a null view for that.
        eventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container);
        roundedLayout = (RoundedLayout) view.findViewById(R.id.mapmaskrotator2);

        distanceView = (TextView) view.findViewById(R.id.label_distance);

        // Without a known distance the label keeps its layout text until a RealDistanceCalculated
        // event fills it in.
        if (station.hasRealDistance()) {
            updateRealDistance();
        }

        if (stationModel().getSearch().isFromCurrentLocation()) {
            getLabelInfo(view).setText(getString(R.string.from_your_location));
        } else {
            getLabelInfo(view).setText(getString(R.string.from_chosen_location));
        }

        // Picks the services row or the price row; setFuelPrice checks the same condition again
        // because the bus handlers call it directly.
        if (buildingIDSApp() || station.isQ8()) {
            setServices(view);
        } else {
            setFuelPrice(view);
        }
        updateStationIcon();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FuelTypeChangedEvent event) {
        setFuelPrice(getView());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PricesReset event) {
        setFuelPrice(getView());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RealDistanceCalculated event) {
        // Every page receives every distance event, so only the event for this page's station
        // updates it, and only while attached.
        if(!event.getStation().equals(station))
            return;
        if(isAdded())
            updateRealDistance();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SensorChangedEvent event) {
        // Compass events are ignored unless the page is resumed, so pages that are not showing
        // keep their last rotation until the next event.
        if (!isResumed())
            return;

        lastBearing = event.getBearing();
        rotateStation();
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        rotateStation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rotates at start and again after the view is created, so the map is turned before any
        // sensor or location event arrives.
        rotateStation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rotateStation();
    }

    /**
     * Turns the map by the station's bearing to the reference point, minus the compass heading,
     * plus 90 degrees: bearing 45 with heading 30 gives 105. Does nothing without a reference
     * point.
     */
    public void rotateStation() {
        Location reference = getReferencePoint(lastLocation);

        if (reference == null)
            return;

        float offsetDegrees = 90;
        float degreesRotate = station.getLocation().bearingTo(reference) - getLastBearing() + offsetDegrees;
        roundedLayout.rotate(degreesRotate);

    }
}
