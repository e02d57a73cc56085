/*
 * Shows the currently selected station in a sliding drawer: name, address, phone, distance,
 * services, payment logos, opening hours and fuel prices. Event-bus handlers read the selection
 * from BeanProvider.stationModel() and call updateUI, which first calls clearUI and then fills
 * contact details and distance at once. Services and payment, opening hours and prices go through
 * check* methods that return promises; those load missing data through the station service and
 * resolve with a Boolean. Each promise callback runs on the main thread and returns early unless
 * the fragment still holds its view and the same station is still selected. All view fields are
 * looked up in onViewCreated, and every update method needs them in place.
 */
package com.q8.presentation.main.details;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.common.collect.Lists;
import com.q8.R;
import com.q8.business.Day;
import com.q8.business.Facility;
import com.q8.business.OpeningHours;
import com.q8.business.Price;
import com.q8.business.Service;
import com.q8.business.Station;
import com.q8.events.PricesReset;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.osito.androidpromise.deferred.Deferred;
import org.osito.androidpromise.deferred.Promise;
import org.osito.androidpromise.deferred.Task;

public class StationDetailsFragment extends Fragment {
	public static final int MAX_PAYMENT_ICONS_PER_LINE = 5;
	public static final int MAX_SERVICE_ICONS_PER_LINE = 4;

	private Q8SlidingDrawer drawer;
	private Button buttonDistance;
	private LinearLayout layoutPricesContainer, layoutHoursContainer, layoutDiscountDiesel, layoutDiscountEuro95,
			layoutDiscountSuper98, layoutDiscountGPL;
	private RelativeLayout layoutPaymentContainer, layoutServicesContainer;
	private TextView textViewCity, textViewName, textViewPhone, textViewClock, textViewStreetAddress,
			textViewOpeningHoursTitle, textViewAsterisc;
	private TextView textViewDieselDiscountInteger, textViewEuro95DiscountInteger, textViewSuper98DiscountInteger,
			textViewGPLDiscountInteger;
	private TextView textViewDieselDiscountDecimal, textViewEuro95DiscountDecimal, textViewSuper98DiscountDecimal,
			textViewGPLDiscountDecimal;
	private TextView textViewDieselPrice, textViewEuro95Price, textViewSuper98Price, textViewGPLPrice;
	private TextView textViewDieselTitle, textViewEuro95Title, textViewSuper98Title, textViewGPLTitle;
	private ImageView imageViewClock, imageViewPhone;
	/**
	 * Each list holds seven rows, Monday first (index 0) through Sunday (index 6), as filled in
	 * getOpeningHoursViews; the left row is the day label and the right row is the hours text. Day
	 * indexes from getDayIndex and updateOpeningHoursForDay address both lists.
	 */
	private List<TextView> openingHoursLeft;
	private List<TextView> openingHoursRight;
	/**
	 * Does nothing when no station is selected. Any exception thrown while tracking or launching
	 * navigation is printed and dropped, so the tap has no effect instead of crashing the app.
	 */
	OnClickListener buttonDistanceClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (BeanProvider.stationModel().getSelectedStation().getStation() == null) {
				return;
			}
			try {
				if (BeanProvider.analyticsHelper() != null) {
					BeanProvider.analyticsHelper().trackMapsNavigation(BeanProvider.stationModel().getSelectedStation().getStation());
				}
				openGoogleMaps();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * trackCall runs after the dial attempt whether or not getDialingIntent produced an intent.
	 */
	OnClickListener textViewPhoneClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			dialPhoneNumber();
			if (BeanProvider.analyticsHelper() != null) {
				BeanProvider.analyticsHelper().trackCall();
			}
		}
	};

	private void addClickListeners() {
		buttonDistance.setOnClickListener(buttonDistanceClickListener);
		textViewPhone.setOnClickListener(textViewPhoneClickListener);
	}

	/**
	 * Needs station.openingHours to be loaded, which updateOpeningHours arranges through
	 * checkOpeningHours. With no hours, the table and the clock are hidden and nothing else is
	 * touched.
	 */
	private void addOpeningHours(Station station) {
		boolean isClosed = true;

		if (station.openingHours == null) {
			hideOpeningHours();
			hideClock();
			return;
		}

		// updateOpeningHoursForDay is evaluated first in the condition, so every day's row is
		// refreshed on every pass. Once any day returns true, !isClosed keeps isClosed false.
		// isClosed therefore ends true only when none of the seven days has both times; for
		// example, hours on Tuesday only still give false.
		for (int i = 0; i < 7; i++) {
			if (updateOpeningHoursForDay(station.openingHours, i) || !isClosed) {
				isClosed = false;
			} else {
				isClosed = true;
			}
		}
		update24hSign(station, isClosed);
		updateOpeningHoursTitle(station);
		highlightCurrentDay();
	}

	/**
	 * Copies and sorts the services with ServiceComparator, so the order of payment logos does not
	 * depend on the order of station.services. A service can add several logo ids, chosen by
	 * station.country. The whole payment block is GONE when no service adds a logo.
	 */
	private void addPayment(Station station) {
		ExpandableHeightGridView container = (ExpandableHeightGridView) getView().findViewById(R.id.payment_container);
		List<Integer> logos = Lists.newArrayList();
		for (Service service : sort(station.services)) {
			logos.addAll(service.getPaymentLogoId(station.country));
		}
		container.setAdapter(new LogoAdapter(getActivity(), logos));
		container.setExpanded(true);
		int visibility = logos.isEmpty() ? View.GONE : View.VISIBLE;
		layoutPaymentContainer.setVisibility(visibility);
	}

	/**
	 * Each fuel line found in station.prices is filled and its flag set. Lines for fuels that
	 * never appear are hidden afterwards, and the whole container is shown only if at least one of
	 * the four fuels had a price.
	 */
	private void addPrices(Station station) {
		updateAsteriscString(station);
		boolean hasDiesel = false;
		boolean hasEuro95 = false;
		boolean hasSuper98 = false;
		boolean hasGPL = false;

		for (Price price : station.prices) {
			switch (price.fuel) {
				case DIESEL:
					updateDieselPrice(price);
					hasDiesel = true;
					break;
				case EURO95:
					updateEuro95Price(price);
					hasEuro95 = true;
					break;
				case SUPER98:
					updateSuper98Price(price);
					hasSuper98 = true;
					break;
				case LPG:
					updateLPGPrice(price);
					hasGPL = true;
					break;
				// Fuels other than the four with a line in the layout are ignored and do not count
				// toward showing the container.
				default:
					break;
			}
		}

		hideEmptyLines(hasDiesel, hasEuro95, hasSuper98, hasGPL);
		hideContainerIfEmpty(hasDiesel || hasEuro95 || hasSuper98 || hasGPL);
	}

	/**
	 * getServiceLogoId returns -1 for a service with no logo, and such services are skipped. Logos
	 * keep the order of station.services; they are not sorted as in addPayment. An empty result
	 * hides the services block.
	 */
	private void addServices(Station station) {
		ExpandableHeightGridView container = (ExpandableHeightGridView) layoutServicesContainer.findViewById(R.id.services_container);
		List<Integer> logos = Lists.newArrayList();
		for (Service service : station.services) {
			int id = service.getServiceLogoId();
			if (id != -1) {
				logos.add(id);
			}
		}
		container.setAdapter(new LogoAdapter(getActivity(), logos));
		container.setExpanded(true);
		int visibility = logos.isEmpty() ? View.GONE : View.VISIBLE;
		layoutServicesContainer.setVisibility(visibility);
	}

	/**
	 * Adds a partly filled last row to the container, padded with transparent images up to size so
	 * its icons get the same widths as full rows. A null or empty row adds nothing.
	 */
	private void checkAndAddLastServicesRow(LinearLayout currentLayout, LinearLayout container, int size, int transparentPictureID) {
		if (currentLayout == null || currentLayout.getChildCount() == 0) {
			return;
		}
		fillLayout(currentLayout, size, transparentPictureID);
		container.addView(currentLayout);
	}

	/**
	 * Resolves with true when the station has at least one facility. A null list first triggers a
	 * load through the station service, then the loaded result.facilities is checked. A failed
	 * load resolves with false and does not reject, so callers see only a Boolean.
	 */
	private Promise checkFacilities(final Station station) {
		final Deferred deferred = Deferred.newDeferred();
		List<Facility> facilities = station.facilities;
		if (facilities == null) {
			BeanProvider.stationService().updateStationFacilities(station).thenOnMainThread(new Task<Station>() {
				@Override
				public void run(Station result) {
					deferred.resolve(!result.facilities.isEmpty());
				}
			}).onErrorOnMainThread(new Task<Throwable>() {
				@Override
				public void run(Throwable result) {
					deferred.resolve(false);
				}
			});
		} else {
			deferred.resolve(!facilities.isEmpty());
		}
		return deferred;
	}

	/**
	 * Returns the row that the next icon should go into. A null row is replaced by a new one. A
	 * row that already holds size children is appended to container and a fresh row is returned;
	 * for size 4, the fifth icon starts row two.
	 */
	private LinearLayout checkHorizontalLayout(LinearLayout currentLayout, LinearLayout container, int size) {
		if (currentLayout == null) {
			currentLayout = createLinearLayout();
		}
		if (currentLayout.getChildCount() == size) {
			container.addView(currentLayout);
			currentLayout = createLinearLayout();
		}
		return currentLayout;
	}

	/**
	 * Unlike the other checks, this one stores the loaded hours on the station itself, so
	 * addOpeningHours can read station.openingHours afterwards. A null result resolves false;
	 * already loaded hours resolve true without checking their content.
	 */
	private Promise checkOpeningHours(final Station station) {
		final Deferred deferred = Deferred.newDeferred();
		if (station.openingHours == null) {
			BeanProvider.stationService().getStationOpeningHours(station).thenOnMainThread(new Task<OpeningHours>() {
				@Override
				public void run(OpeningHours result) {
					station.openingHours = result;
					deferred.resolve(result != null);
				}
			}).onErrorOnMainThread(new Task<Throwable>() {
				@Override
				public void run(Throwable result) {
					deferred.resolve(false);
				}
			});
		} else {
			deferred.resolve(true);
		}
		return deferred;
	}

	/**
	 * Resolves true only when at least one price exists; the loaded result is also checked for
	 * null prices. Errors resolve false, so the caller hides the prices container.
	 */
	private Promise checkPrices(final Station station) {
		final Deferred deferred = Deferred.newDeferred();
		List<Price> prices = station.prices;
		if (prices == null) {
			BeanProvider.stationService().updateStationPrices(station).thenOnMainThread(new Task<Station>() {
				@Override
				public void run(Station result) {
					deferred.resolve(result.prices != null && !result.prices.isEmpty());
				}
			}).onErrorOnMainThread(new Task<Throwable>() {
				@Override
				public void run(Throwable result) {
					deferred.resolve(false);
				}
			});
		} else {
			deferred.resolve(!prices.isEmpty());
		}
		return deferred;
	}

	/**
	 * A null services list is loaded through the station service; an already loaded empty list
	 * resolves false at once without another load. Errors resolve false, and
	 * updateServicesAndPayment then hides both services and payment.
	 */
	private Promise checkServices(final Station station) {
		final Deferred deferred = Deferred.newDeferred();
		List<Service> services = station.services;
		if (services == null) {
			BeanProvider.stationService().updateStationServices(station).thenOnMainThread(new Task<Station>() {
				@Override
				public void run(Station result) {
					deferred.resolve(!result.services.isEmpty());
				}
			}).onErrorOnMainThread(new Task<Throwable>() {
				@Override
				public void run(Throwable result) {
					deferred.resolve(false);
				}
			});
		} else {
			deferred.resolve(!services.isEmpty());
		}
		return deferred;
	}

	/**
	 * highlightCurrentDay replaces one day label with the "today" text, so all seven names are
	 * restored here before a new day is highlighted. Index 0 must stay Monday to match
	 * getOpeningHoursViews.
	 */
	private void clearBoldDays() {
		for (int i = 0; i < 7; i++) {
			openingHoursLeft.get(i).setTypeface(null, Typeface.NORMAL);
			openingHoursRight.get(i).setTypeface(null, Typeface.NORMAL);
		}
		openingHoursLeft.get(0).setText(getResources().getString(R.string.monday));
		openingHoursLeft.get(1).setText(getResources().getString(R.string.tuesday));
		openingHoursLeft.get(2).setText(getResources().getString(R.string.wednesday));
		openingHoursLeft.get(3).setText(getResources().getString(R.string.thursday));
		openingHoursLeft.get(4).setText(getResources().getString(R.string.friday));
		openingHoursLeft.get(5).setText(getResources().getString(R.string.saturday));
		openingHoursLeft.get(6).setText(getResources().getString(R.string.sunday));
	}

	/**
	 * Puts every section into its empty state so values of the previous station never show while
	 * the async loads for the new one are still running. Also used on deselection.
	 */
	private void clearUI() {
		buttonDistance.setText("");
		textViewName.setText("");
		textViewPhone.setText("");
		imageViewPhone.setVisibility(View.GONE);
		textViewStreetAddress.setText("");
		textViewCity.setText("");

		layoutServicesContainer.setVisibility(View.GONE);
		layoutPaymentContainer.setVisibility(View.GONE);

		layoutHoursContainer.setVisibility(View.GONE);
		textViewClock.setVisibility(View.INVISIBLE);
		imageViewClock.setVisibility(View.INVISIBLE);
		textViewOpeningHoursTitle.setText("");

		layoutPricesContainer.setVisibility(View.GONE);
		textViewAsterisc.setText("");
		textViewDieselTitle.setVisibility(View.GONE);
		textViewEuro95Title.setVisibility(View.GONE);
		textViewSuper98Title.setVisibility(View.GONE);
		textViewGPLTitle.setVisibility(View.GONE);
		textViewDieselPrice.setVisibility(View.GONE);
		textViewEuro95Price.setVisibility(View.GONE);
		textViewSuper98Price.setVisibility(View.GONE);
		textViewGPLPrice.setVisibility(View.GONE);
		textViewDieselDiscountInteger.setText("");
		textViewEuro95DiscountInteger.setText("");
		textViewSuper98DiscountInteger.setText("");
		textViewGPLDiscountInteger.setText("");
		textViewDieselDiscountDecimal.setText("");
		textViewEuro95DiscountDecimal.setText("");
		textViewSuper98DiscountDecimal.setText("");
		textViewGPLDiscountDecimal.setText("");
		// INVISIBLE keeps the discount column's space so the price lines stay aligned. hide*Line
		// uses GONE when a whole fuel line is removed.
		layoutDiscountDiesel.setVisibility(View.INVISIBLE);
		layoutDiscountEuro95.setVisibility(View.INVISIBLE);
		layoutDiscountSuper98.setVisibility(View.INVISIBLE);
		layoutDiscountGPL.setVisibility(View.INVISIBLE);
	}

	/**
	 * Weight 1 gives every icon in a row an equal share of the row width, so padded rows line up
	 * with full ones.
	 */
	private ImageView createImageView(int resourceId) {
		ImageView image = new ImageView(getActivity());
		image.setImageResource(resourceId);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f;
		image.setLayoutParams(params);
		return image;
	}

	/**
	 * Horizontal full-width row with 20 px bottom padding as spacing between icon rows.
	 */
	private LinearLayout createLinearLayout() {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setPadding(0, 0, 0, 20);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		return layout;
	}

	private void dialPhoneNumber() {
		Intent myIntent = getDialingIntent();
		if (myIntent != null) {
			startActivity(myIntent);
		}
	}

	/**
	 * Appends transparent images until the row has exactly size children. For a row of 2 with size
	 * 4, two spacers are added.
	 */
	private void fillLayout(LinearLayout layout, int size, int transparentPictureID) {
		while (layout.getChildCount() != size) {
			layout.addView(createImageView(transparentPictureID));
		}
	}

	/**
	 * A null zip gives just the city; otherwise zip, a space, then the city.
	 */
	private String getCityAddress(Station station) {
		return (station.zip != null ? station.zip + " " : "") + station.city;
	}

	/**
	 * Turns Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7, into the Monday-first row
	 * index used by the opening-hours lists. Calendar.WEDNESDAY (4) gives 2. Any other value gives
	 * -1.
	 */
	private int getDayIndex(int day) {
		switch (day) {
			case Calendar.MONDAY:
				return 0;
			case Calendar.TUESDAY:
				return 1;
			case Calendar.WEDNESDAY:
				return 2;
			case Calendar.THURSDAY:
				return 3;
			case Calendar.FRIDAY:
				return 4;
			case Calendar.SATURDAY:
				return 5;
			case Calendar.SUNDAY:
				return 6;
			default:
				return -1;
		}
	}

	/**
	 * The result is passed to String.split, which takes a regex, so a dot is returned escaped. The
	 * string comes from DecimalFormat, whose separator follows the default locale. With neither
	 * comma nor dot, the space before "cent" is used as the split point.
	 */
	private String getDecimalSeparator(String discountString) {
		if (discountString.contains(",")) {
			return ",";
		}
		if (discountString.contains(".")) {
			return "\\.";
		}
		return " ";
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call. Returns
	 * null when no station is selected, and dialPhoneNumber then does nothing.
	 */
	private Intent getDialingIntent() {
		String phoneNumber = getPhoneNumber();
		if (phoneNumber == null) {
			return null;
		}
		String phoneToDial = "tel:" + phoneNumber;
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse(phoneToDial));
		return callIntent;
	}

	/**
	 * Turns a euro discount into cents with one decimal in the default locale: a discount of 0.035
	 * gives "3.5 cent/" plus the localized liter text, or "3,5 cent/…" where the comma is the
	 * separator.
	 */
	private String getDiscountString(Price price) {
		return new DecimalFormat("0.0").format(price.discount * 100) + " cent/" + getResources().getString(R.string.text_liter);
	}

	private void getFacilitiesViews(View fragmentView) {
		layoutServicesContainer = (RelativeLayout) fragmentView.findViewById(R.id.layout_services_container);
	}

	/**
	 * Values of 1000 or more show as ">999", and negative values give an empty string;
	 * updateRealDistance then shows only " KM". Otherwise one decimal is kept, so 12.34 shows
	 * "12.3".
	 */
	private String getFormattedDistance(Station station) {
		DecimalFormat decimalFormat = new DecimalFormat("0.0");

		double distance = station.realDistance;
		String result = "";
		if (distance >= 1000.) {
			result = ">999";
		} else if (distance < 0) {
			result = "";
		} else {
			result = decimalFormat.format(distance);
		}
		return result;
	}

	/**
	 * Underscores become spaces; updatePhone later removes all spaces from the shown text.
	 */
	private String getFormattedPhoneNumber(Station station) {
		return station.phone.replace("_", " ");
	}

	/**
	 * Joins the day's opening and closing times with the localized connector word between them.
	 */
	private String getHoursString(Day day) {
		return day.openingTime + " " + getResources().getString(R.string.text_detail_hours_connection) + " " + day.closingTime;
	}

	/**
	 * Rows are added in Monday-to-Sunday order; that order is what every day index in this class
	 * relies on.
	 */
	private void getOpeningHoursViews(View fragmentView) {
		layoutHoursContainer = (LinearLayout) fragmentView.findViewById(R.id.layout_hours_container);
		textViewOpeningHoursTitle = (TextView) fragmentView.findViewById(R.id.text_hours_title);

		openingHoursLeft = new ArrayList<>();
		openingHoursLeft.add((TextView) fragmentView.findViewById(R.id.text_monday_label));
		openingHoursLeft.add((TextView) fragmentView.findViewById(R.id.text_tuesday_label));
		openingHoursLeft.add((TextView) fragmentView.findViewById(R.id.text_wednesday_label));
		openingHoursLeft.add((TextView) fragmentView.findViewById(R.id.text_thursday_label));
		openingHoursLeft.add((TextView) fragmentView.findViewById(R.id.text_friday_label));
		openingHoursLeft.add((TextView) fragmentView.findViewById(R.id.text_saturday_label));
		openingHoursLeft.add((TextView) fragmentView.findViewById(R.id.text_sunday_label));

		openingHoursRight = new ArrayList<>();
		openingHoursRight.add((TextView) fragmentView.findViewById(R.id.text_monday_value));
		openingHoursRight.add((TextView) fragmentView.findViewById(R.id.text_tuesday_value));
		openingHoursRight.add((TextView) fragmentView.findViewById(R.id.text_wednesday_value));
		openingHoursRight.add((TextView) fragmentView.findViewById(R.id.text_thursday_value));
		openingHoursRight.add((TextView) fragmentView.findViewById(R.id.text_friday_value));
		openingHoursRight.add((TextView) fragmentView.findViewById(R.id.text_saturday_value));
		openingHoursRight.add((TextView) fragmentView.findViewById(R.id.text_sunday_value));

	}

	private void getPaymentViews(View fragmentView) {
		layoutPaymentContainer = (RelativeLayout) fragmentView.findViewById(R.id.layout_payment_container);
	}

	/**
	 * Strips dashes, spaces and underscores so the tel: URI holds only the digits and other
	 * characters: "+32 3-123_45" becomes "+32312345".
	 */
	private String getPhoneNumber() {
		if (BeanProvider.stationModel().getSelectedStation().getStation() == null) {
			return null;
		}
		String phone = BeanProvider.stationModel().getSelectedStation().getStation().phone;
		return phone.replace("-", "").replace(" ", "").replace("_", "").trim();
	}

	private void getPricesViews(View fragmentView) {
		layoutPricesContainer = (LinearLayout) fragmentView.findViewById(R.id.layout_prices_container);
		textViewAsterisc = (TextView) fragmentView.findViewById(R.id.text_asterisc);

		textViewDieselPrice = (TextView) fragmentView.findViewById(R.id.diesel_euro_price);
		textViewEuro95Price = (TextView) fragmentView.findViewById(R.id.euro95_euro_price);
		textViewSuper98Price = (TextView) fragmentView.findViewById(R.id.euro98_euro_price);
		textViewGPLPrice = (TextView) fragmentView.findViewById(R.id.lpg_euro_price);

		textViewDieselDiscountInteger = (TextView) fragmentView.findViewById(R.id.diesel_euro_discount_integer);
		textViewEuro95DiscountInteger = (TextView) fragmentView.findViewById(R.id.euro95_euro_discount_integer);
		textViewSuper98DiscountInteger = (TextView) fragmentView.findViewById(R.id.euro98_euro_discount_integer);
		textViewGPLDiscountInteger = (TextView) fragmentView.findViewById(R.id.lpg_euro_discount_integer);

		textViewDieselDiscountDecimal = (TextView) fragmentView.findViewById(R.id.diesel_euro_discount_decimal);
		textViewEuro95DiscountDecimal = (TextView) fragmentView.findViewById(R.id.euro95_euro_discount_decimal);
		textViewSuper98DiscountDecimal = (TextView) fragmentView.findViewById(R.id.euro98_euro_discount_decimal);
		textViewGPLDiscountDecimal = (TextView) fragmentView.findViewById(R.id.lpg_euro_discount_decimal);

		layoutDiscountDiesel = (LinearLayout) fragmentView.findViewById(R.id.layout_discount_diesel);
		layoutDiscountEuro95 = (LinearLayout) fragmentView.findViewById(R.id.layout_discount_euro95);
		layoutDiscountSuper98 = (LinearLayout) fragmentView.findViewById(R.id.layout_discount_euro98);
		layoutDiscountGPL = (LinearLayout) fragmentView.findViewById(R.id.layout_discount_lpg);

		textViewDieselTitle = (TextView) fragmentView.findViewById(R.id.diesel_title);
		textViewEuro95Title = (TextView) fragmentView.findViewById(R.id.euro95_title);
		textViewSuper98Title = (TextView) fragmentView.findViewById(R.id.euro98_title);
		textViewGPLTitle = (TextView) fragmentView.findViewById(R.id.lpg_title);
	}

	private void getServicesViews(View fragmentView) {
		layoutServicesContainer = (RelativeLayout) fragmentView.findViewById(R.id.layout_services_container);
	}

	/**
	 * Produces "latitude,longitude" from the selected station's coordinates, in the same format
	 * openGoogleMaps builds inline.
	 */
	private String getStationLocationString() {
		Station station = BeanProvider.stationModel().getSelectedStation().getStation();
		return Double.toString(station.latitude) + "," + Double.toString(station.longitude);
	}

	private void getTopAreaViews(View fragmentView) {
		drawer = (Q8SlidingDrawer) fragmentView.findViewById(R.id.inner_container);
		buttonDistance = (Button) fragmentView.findViewById(R.id.detail_distance_button);
		textViewPhone = (TextView) fragmentView.findViewById(R.id.text_phone);
		imageViewPhone = (ImageView) fragmentView.findViewById(R.id.ic_phone);
		textViewStreetAddress = (TextView) fragmentView.findViewById(R.id.detail_station_address);
		textViewCity = (TextView) fragmentView.findViewById(R.id.detail_station_city);
		textViewName = (TextView) fragmentView.findViewById(R.id.detail_station_name);
		textViewClock = (TextView) fragmentView.findViewById(R.id.clock_text);
		imageViewClock = (ImageView) fragmentView.findViewById(R.id.ic_clock);
	}

	private void hideClock() {
		textViewClock.setVisibility(View.INVISIBLE);
		imageViewClock.setVisibility(View.INVISIBLE);
	}

	private void hideContainerIfEmpty(boolean hasPrices) {
		layoutPricesContainer.setVisibility(hasPrices ? View.VISIBLE : View.GONE);
	}

	private void hideDieselLine() {
		textViewDieselPrice.setVisibility(View.GONE);
		layoutDiscountDiesel.setVisibility(View.GONE);
		textViewDieselTitle.setVisibility(View.GONE);
	}

	/**
	 * Only fuels that were absent are hidden; fuels that were present were made visible by
	 * updatePrice earlier in addPrices.
	 */
	private void hideEmptyLines(boolean hasDiesel, boolean hasEuro95, boolean hasSuper98, boolean hasGPL) {
		if (!hasDiesel) {
			hideDieselLine();
		}
		if (!hasEuro95) {
			hideEuro95Line();
		}
		if (!hasSuper98) {
			hideSuper98Line();
		}
		if (!hasGPL) {
			hideGPLLine();
		}
	}

	private void hideEuro95Line() {
		textViewEuro95Price.setVisibility(View.GONE);
		layoutDiscountEuro95.setVisibility(View.GONE);
		textViewEuro95Title.setVisibility(View.GONE);
	}

	private void hideGPLLine() {
		textViewGPLPrice.setVisibility(View.GONE);
		layoutDiscountGPL.setVisibility(View.GONE);
		textViewGPLTitle.setVisibility(View.GONE);
	}

	private void hideOpeningHours() {
		layoutHoursContainer.setVisibility(View.GONE);
	}

	private void hideSuper98Line() {
		textViewSuper98Price.setVisibility(View.GONE);
		layoutDiscountSuper98.setVisibility(View.GONE);
		textViewSuper98Title.setVisibility(View.GONE);
	}

	/**
	 * Needs the row lists filled and runs after clearBoldDays has reset all rows. Today's row is
	 * made bold and its label replaced with the "today" text; Wednesday, for example, maps to
	 * index 2.
	 */
	private void highlightCurrentDay() {
		clearBoldDays();
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int selectedDay = getDayIndex(currentDay);
		TextView leftTextView = openingHoursLeft.get(selectedDay);
		TextView rightTextView = openingHoursRight.get(selectedDay);
		leftTextView.setTypeface(null, Typeface.BOLD);
		rightTextView.setTypeface(null, Typeface.BOLD);
		leftTextView.setText(getResources().getString(R.string.today));
	}

	/**
	 * A station counts as open round the clock only if all seven days exist and each reports
	 * is24Hours; one missing day gives false.
	 */
	private boolean is24HourStation(OpeningHours openingHours) {
		for (int i = 0; i < 7; i++) {
			Day day = openingHours.getDay(i);
			if (day == null) {
				return false;
			}
			if (!day.is24Hours()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares with equals against the model's current selection; async callbacks use it to drop
	 * results for a station that is no longer shown.
	 */
	private boolean isSelected(Station station) {
		return station.equals(BeanProvider.stationModel().getSelectedStation().getStation());
	}

	/**
	 * Builds a driving-directions maps URL from the last known device location (saddr) to the
	 * selected station (daddr), each as "lat,long" from Double.toString. ACTION_VIEW lets the
	 * system choose an app that handles the URL. Any exception is caught by the distance button
	 * listener.
	 */
	private void openGoogleMaps() {
		Location currentLocation = BeanProvider.getLastKnownLocation();
		String currentLocationString = Double.toString(currentLocation.getLatitude()) + "," + Double.toString(currentLocation.getLongitude());

		Station station = BeanProvider.stationModel().getSelectedStation().getStation();
		String stationLocationString = Double.toString(station.getLocation().getLatitude()) + "," + Double.toString(station.getLocation().getLongitude());

		String navigationURI = "http://maps.google.com/maps?directionsmode=driving&saddr=" + currentLocationString + "&daddr=" + stationLocationString;

		Intent googleMapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigationURI));
		startActivity(googleMapsIntent);
	}

	/**
	 * Uses drawer and textViewPhone, so it must run after getTopAreaViews in onViewCreated; the
	 * orange bar and the phone text are given to the drawer as its excepted views.
	 */
	private void setTouchableViews(View view) {
		List<View> exceptedViews = new ArrayList<>(2);
		exceptedViews.add(view.findViewById(R.id.orange_bar_right));
		exceptedViews.add(textViewPhone);
		drawer.setExceptedViews(exceptedViews);
	}

	/**
	 * Sorts a copy so the station's own services list keeps its order for addServices.
	 */
	private Iterable<Service> sort(List<Service> services) {
		List<Service> clonedServices = new ArrayList<>(services);
		Collections.sort(clonedServices, new ServiceComparator());
		return clonedServices;
	}

	/**
	 * A 24-hour station shows the clock badge instead of the hours table; any other station hides
	 * the clock, and the table depends on isClosed.
	 */
	private void update24hSign(Station station, boolean isClosed) {
		if (is24HourStation(station.openingHours)) {
			updateUIFor24hStation();
		} else {
			updateUIForNon24hStation(station, isClosed);
		}
	}

	/**
	 * Tango and CA partner stations get their own note in any build. In the Q8 build (only while
	 * attached), Q8 Easy stations get a Belgium or a Netherlands note chosen by a case-insensitive
	 * country match. All other builds get the generic note.
	 */
	private void updateAsteriscString(Station station) {
		if (station.isTango() || station.isCAPartner()) {
			textViewAsterisc.setText(getResources().getString(R.string.discount_asterisc_tango));
		} else if (isAdded() && BuildType.buildingQ8App()){
			// Non-Easy stations in the Q8 build keep the empty note that clearUI set.
			if (!station.isQ8Easy()){
				return;
			}
			if (station.country.compareToIgnoreCase("Belgium")==0){
				textViewAsterisc.setText(getResources().getString(R.string.discount_asterisc_Q8_easy_belgium));
			} else {
				textViewAsterisc.setText(getResources().getString(R.string.discount_asterisc_Q8_easy_netherlands));
			}

		}else {
			textViewAsterisc.setText(R.string.discount_asterisc);
		}
	}


	/**
	 * The phone is shown in the Q8 build only for stations that are neither Tango nor CA partner
	 * and have a phone, and in the IDS build for any station with a phone. Otherwise both the
	 * number and its icon are hidden.
	 */
	private void updateContactInformation(Station station) {
		textViewName.setText(station.name);
		textViewStreetAddress.setText(station.street);
		textViewCity.setText(getCityAddress(station));
		if ((BuildType.buildingQ8App() && ((!station.isTango() && !station.isCAPartner()) && (station.phone != null))) || (BuildType.buildingIDSApp() && station.phone != null)) {
			updatePhone(getFormattedPhoneNumber(station), true);
		} else {
			updatePhone(null, false);
		}
	}

	private void updateDieselPrice(Price price) {
		updatePrice(textViewDieselTitle, textViewDieselPrice, textViewDieselDiscountInteger, textViewDieselDiscountDecimal, layoutDiscountDiesel, price);
	}

	/**
	 * A zero discount hides the block but keeps its space. Otherwise the formatted string is split
	 * at the decimal separator into an integer part and the rest: "3.5 cent/l" becomes "3" and ".5
	 * cent/l", shown in two text views.
	 */
	private void updateDiscount(TextView textViewDiscountInteger, TextView textViewDiscountDecimal, LinearLayout layoutDiscount, Price price) {
		if (price.discount == 0) {
			layoutDiscount.setVisibility(View.INVISIBLE);
			return;
		}

		String discountString = getDiscountString(price);
		String decimalSeparator = getDecimalSeparator(discountString);
		// The split keeps only the text before and after the first separator when the unit text
		// holds no other separator.
		String[] discountArray = discountString.split(decimalSeparator);
		// the separator is a regex for split; show it unescaped
		if (decimalSeparator.contains(".")){
			decimalSeparator = ".";
		}
		// With one piece, all text goes into the integer view and the decimal view is emptied;
		// with no pieces both are emptied.
		if (discountArray.length < 2) {
			if (discountArray.length == 1) {
				textViewDiscountInteger.setText(discountArray[0]);
			} else {
				textViewDiscountInteger.setText("");
			}
			textViewDiscountDecimal.setText("");
		} else {
			textViewDiscountInteger.setText(discountArray[0]);
			textViewDiscountDecimal.setText(decimalSeparator+discountArray[1]);
		}

		layoutDiscount.setVisibility(View.VISIBLE);
	}

	private void updateEuro95Price(Price price) {
		updatePrice(textViewEuro95Title, textViewEuro95Price, textViewEuro95DiscountInteger, textViewEuro95DiscountDecimal, layoutDiscountEuro95, price);
	}

	private void updateLPGPrice(Price price) {
		updatePrice(textViewGPLTitle, textViewGPLPrice, textViewGPLDiscountInteger, textViewGPLDiscountDecimal, layoutDiscountGPL, price);
	}

	/**
	 * Hours are loaded if needed, then shown or hidden. The callback returns early if the fragment
	 * was detached or the selection changed while loading.
	 */
	private void updateOpeningHours(final Station station) {
		checkOpeningHours(station).thenOnMainThread(new Task<Boolean>() {
			@Override
			public void run(Boolean result) {
				// The result can arrive after the fragment is detached, or after another station
				// was selected. In that case no view may be touched.
				if (!isAdded() || !isSelected(station)){
					return;
				}
				if (!result) {
					layoutHoursContainer.setVisibility(View.GONE);
				} else {
					addOpeningHours(station);
				}
			}
		});
	}

	/**
	 * Hides the day's row and returns false when the day is missing or either time is empty.
	 * Otherwise it fills the hours text, shows both views and returns true. The same index selects
	 * the day from openingHours and the row from both lists.
	 */
	private boolean updateOpeningHoursForDay(OpeningHours openingHours, int dayOfWeek) {
		Day day = openingHours.getDay(dayOfWeek);
		TextView leftTextView = openingHoursLeft.get(dayOfWeek);
		TextView rightTextView = openingHoursRight.get(dayOfWeek);
		if (day == null || StringUtils.isEmpty(day.openingTime) || StringUtils.isEmpty(day.closingTime)) {
			leftTextView.setVisibility(View.GONE);
			rightTextView.setVisibility(View.GONE);
			return false;
		} else {
			String dayString = getHoursString(day);
			rightTextView.setText(dayString);
			leftTextView.setVisibility(View.VISIBLE);
			rightTextView.setVisibility(View.VISIBLE);
			return true;
		}
	}

	/**
	 * Q8 stations get the shop-hours title and Tango or CA partner stations the general title. Any
	 * other station keeps the empty title from clearUI.
	 */
	private void updateOpeningHoursTitle(Station station) {
		if (station.isQ8()) {
			textViewOpeningHoursTitle.setText(getString(R.string.title_opening_hours_shop));
		} else if (station.isTango() || station.isCAPartner()) {
			textViewOpeningHoursTitle.setText(getString(R.string.title_opening_hours));
		}
	}

	/**
	 * The number and its icon are shown separately: the text follows whether phone is null, the
	 * icon follows the flag. Spaces are removed from the shown text, so "012 34" shows "01234".
	 */
	private void updatePhone(String phone, boolean visibility) {
		int phoneVisibility = phone != null ? View.VISIBLE : View.GONE;
		textViewPhone.setVisibility(phoneVisibility);
		phoneVisibility = visibility ? View.VISIBLE : View.GONE;
		imageViewPhone.setVisibility(phoneVisibility);
		if (phone != null) {
			textViewPhone.setText(phone.replace(" ", ""));
		}
	}

	/**
	 * Shows the fuel's title and price and fills or hides its discount. Lines of absent fuels are
	 * hidden afterwards by hideEmptyLines.
	 */
	private void updatePrice(TextView title, TextView price, TextView priceDiscountInteger, TextView priceDiscountDecimal, LinearLayout layoutDiscount, Price currentPrice) {
		title.setVisibility(View.VISIBLE);
		updateRegularPrice(price, currentPrice);
		updateDiscount(priceDiscountInteger, priceDiscountDecimal, layoutDiscount, currentPrice);
	}

	/**
	 * Also called when PricesReset arrives. The callback drops results for a detached fragment or
	 * for a station that is no longer selected.
	 */
	private void updatePrices(final Station station) {
		checkPrices(station).thenOnMainThread(new Task<Boolean>() {
			@Override
			public void run(Boolean result) {
				// A load can end after another station was selected.
				if (!isAdded() || !isSelected(station)){
					return;
				}
				if (!result) {
					layoutPricesContainer.setVisibility(View.GONE);
				} else {
					addPrices(station);
				}
			}
		});

	}

	/**
	 * Called on every update and again when RealDistanceCalculated reports a new distance for the
	 * selected station.
	 */
	private void updateRealDistance(Station station) {
		String distance = getFormattedDistance(station);
		buttonDistance.setText(distance + " KM");
	}

	/**
	 * Float.toString always uses a dot, whatever the locale, so 1.659f shows "1.659 €/" plus the
	 * liter text. The discount text, in contrast, follows the locale.
	 */
	private void updateRegularPrice(TextView price, Price currentPrice) {
		String priceUnit = " \u20ac/" + getResources().getString(R.string.text_liter);
		price.setText(Float.toString(currentPrice.proposedPrice) + priceUnit);
		price.setVisibility(View.VISIBLE);

	}

	/**
	 * Services and payment share one load: the payment logos come from the same services list. The
	 * callback checks getView() instead of isAdded(), so it also returns early once the view has
	 * been destroyed.
	 */
	private void updateServicesAndPayment(final Station station) {
		checkServices(station).thenOnMainThread(new Task<Boolean>() {
			@Override
			public void run(Boolean result) {
				if (getView() == null || !isSelected(station)) {
					return;
				}
				if (!result) {
					layoutServicesContainer.setVisibility(View.GONE);
					layoutPaymentContainer.setVisibility(View.GONE);
				} else {
					addServices(station);
					addPayment(station);
				}
			}
		});
	}

	private void updateSuper98Price(Price price) {
		updatePrice(textViewSuper98Title, textViewSuper98Price, textViewSuper98DiscountInteger, textViewSuper98DiscountDecimal, layoutDiscountSuper98, price);
	}

	/**
	 * Safe to call repeatedly; each call starts from the cleared state. A null station leaves the
	 * cleared UI. The IDS build shows neither opening hours nor prices.
	 */
	private void updateUI(Station station) {
		if (!isAdded()){
			return;
		}
		// Clearing first stops old values from showing until the async loads below resolve.
		clearUI();
		if (station != null) {
			updateContactInformation(station);
			updateRealDistance(station);
			updateServicesAndPayment(station);
			if (!BuildType.buildingIDSApp()) {
				updateOpeningHours(station);
				updatePrices(station);
			}
		}
	}

	/**
	 * The clock badge stands in for the hours table, which is hidden.
	 */
	private void updateUIFor24hStation() {
		imageViewClock.setVisibility(View.VISIBLE);
		textViewClock.setVisibility(View.VISIBLE);
		layoutHoursContainer.setVisibility(View.GONE);
	}

	/**
	 * The table also stays hidden for Q8 Easy stations, even with hours present.
	 */
	private void updateUIForNon24hStation(Station station, boolean isClosed) {
		imageViewClock.setVisibility(View.INVISIBLE);
		textViewClock.setVisibility(View.INVISIBLE);
		layoutHoursContainer.setVisibility(isClosed || station.isQ8Easy() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Needs drawer, so it can only run after onViewCreated has found the views.
	 */
	public void addSliderListener() {
		drawer.setOnDrawerOpenListener(BeanProvider.analyticsMonitor());
	}

	public void closeDrawer() {
		drawer.close();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and unregistered in onDestroy, so events can arrive when there is
		// no view. Every handler therefore checks isAdded before touching views.
		BeanProvider.eventBus().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BeanProvider.eventBus().unregister(this);
	}

	/**
	 * The IDS and Q8 builds inflate different layouts. clearUI in onViewCreated touches every view
	 * that is looked up, so each layout must contain all of those ids.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(BuildType.buildingIDSApp() ? R.layout.ids_station_detail_fragment : R.layout.q8_station_detail_fragment, container, false);
	}

	/**
	 * Reloads prices for the current selection without clearing the rest of the UI.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(PricesReset event) {
		if (!isAdded()) {
			return;
		}
		updatePrices(BeanProvider.stationModel().getSelectedStation().getStation());
	}

	/**
	 * Distance results for any other station than the selected one are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RealDistanceCalculated event) {
		if (!isAdded()) {
			return;
		}
		if (!event.getStation().equals(BeanProvider.stationModel().getSelectedStation().getStation())){
			return;
		}
		updateRealDistance(event.getStation());
	}

	/**
	 * A refreshed station list can change the selection's data, so the whole UI is rebuilt.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(StationListUpdated event) {
		if (!isAdded()) {
			return;
		}
		updateUI(BeanProvider.stationModel().getSelectedStation().getStation());
	}
	
	/**
	 * Uses the station carried by the event instead of reading the model again.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(StationSelectedEvent event) {
		if (!isAdded()) {
			return;
		}
		updateUI(event.getSelection().getStation());
	}

	/**
	 * Rebuilds the UI from the model's current selection after a search change.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMain(SearchChanged event) {
		if (!isAdded()) {
			return;
		}
		updateUI(BeanProvider.stationModel().getSelectedStation().getStation());
	}

	/**
	 * Only clears the views; no async load is started.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMain(StationDeselectedEvent event) {
		if (!isAdded()) {
			return;
		}
		clearUI();
	}

	/**
	 * The view lookups must come first, since setTouchableViews, addClickListeners,
	 * addSliderListener and clearUI all read the fields they set.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getServicesViews(view);
		getPaymentViews(view);
		getTopAreaViews(view);
		getPricesViews(view);
		getOpeningHoursViews(view);
		setTouchableViews(view);
		addClickListeners();
		addSliderListener();
		clearUI();
		// An empty model has no selection to read, so the UI stays cleared until an event arrives.
		if (!BeanProvider.stationModel().isEmpty()) {
			updateUI(BeanProvider.stationModel().getSelectedStation().getStation());
		}
	}
}
