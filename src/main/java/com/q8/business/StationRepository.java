/*
 * Stores and queries fuel stations, their services, opening hours and fuel prices in a SQLite
 * database. updateStations and updatePrices each run in one transaction: they empty the relevant
 * tables, then let the parser stream items to a handler that writes one station or price at a
 * time, so a runtime failure rolls back to the earlier data. Station lookups build an AND-joined
 * where clause from the build-specific category filter, one flag column per selected service and
 * optional latitude/longitude bounds, then turn the cursor rows into stations sorted by Station's
 * own ordering. Route searches repeat the bounded query around every route point and merge the
 * results.
 */
package com.q8.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.maps.android.SphericalUtil;
import com.q8.application.PriceHandler;
import com.q8.application.Route;
import com.q8.application.StationHandler;
import com.q8.database.Q8Contract;
import com.q8.database.Q8Database;
import com.q8.infrastructure.BeanProvider;
import com.q8.presentation.BuildType;
import com.q8.search.SearchSettings;
import com.q8.utils.Distance;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

public class StationRepository {
	private static final String TAG = "StationRepository";
	/**
	 * Opened writable once in the constructor; every read and write here goes through this handle,
	 * and the update methods rely on its transactions.
	 */
	private final SQLiteDatabase database;
	/**
	 * Consulted only when building the category filter, and only after the build-type check has
	 * not matched.
	 */
	private StationsValidator stationsValidator;
	@SuppressWarnings("unused")
	private Context context;

	public StationRepository(Q8Database q8Database, StationsValidator stationsValidator, Context context) {
		this.database = q8Database.getWritableDatabase();
		this.stationsValidator = stationsValidator;
		this.context = context;
	}

	/**
	 * Appends only when a stored price exists for that fuel, so fuels without a row are left out
	 * rather than added as null.
	 */
	private void addPrice(String stationId, Fuel fuel, ArrayList<Price> prices) {
		Price price = getStationPrice(stationId, fuel);

		if (price != null) {
			prices.add(price);
		}
	}

	/**
	 * Compares calendar days in the device's default time zone, so prices saved late yesterday
	 * count as stale just after midnight; a stored time of 0 gives 1 January 1970, which is before
	 * today, so prices are treated as stale.
	 */
	private boolean arePricesNotFromToday() {
		LocalDate priceDate = LocalDate.fromDateFields(new Date(BeanProvider.appSettings().getLastPricesXMLTime()));
		return priceDate.isBefore(LocalDate.now());
	}

	private void clearOpeningHoursTable() {
		database.delete("OpeningHours", null, null);
	}

	private void clearServicesTable() {
		database.delete("Services", null, null);
	}

	/**
	 * Empties stations together with their services and opening hours so no child rows outlive
	 * their station; updateStations runs this inside its transaction.
	 */
	private void clearStations() {
		clearStationsTable();
		clearServicesTable();
		clearOpeningHoursTable();
	}

	private void clearStationsTable() {
		database.delete("Stations", null, null);
	}

	/**
	 * Reads the current cursor row by column name, so the projection must include every column
	 * named here; distance is filled only when a reference location is given, and
	 * Distance.getMapDistance takes longitude before latitude for both points.
	 */
	private Station convertToStation(Cursor cursor, Location current) {
		Station station = new Station();
		station.stationId = cursor.getString(cursor.getColumnIndex("StationId"));
		station.category = cursor.getString(cursor.getColumnIndex("Category"));
		station.name = cursor.getString(cursor.getColumnIndex("Name"));
		station.phone = cursor.getString(cursor.getColumnIndex("Phone"));
		station.country = cursor.getString(cursor.getColumnIndex("Country"));
		station.isActive = cursor.getInt(cursor.getColumnIndex("IsActive"));
		station.longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"));
		station.latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"));
		station.street = cursor.getString(cursor.getColumnIndex("Street"));
		station.zip = cursor.getString(cursor.getColumnIndex("Zip"));
		station.city = cursor.getString(cursor.getColumnIndex("City"));
		station.email = cursor.getString(cursor.getColumnIndex("Email"));
		station.fax = cursor.getString(cursor.getColumnIndex("Fax"));
		if (current != null) {
			station.distance = Distance.getMapDistance(current.getLongitude(), current.getLatitude(), station.longitude, station.latitude);
		}
		return station;
	}

	/**
	 * Adds inclusive BETWEEN ranges from the south-west to the north-east corner; a null bounds
	 * adds nothing, so the query is not limited by area.
	 */
	private void createBoundsWhere(List<String> clauses, LatLngBounds bounds) {
		if (bounds != null) {
			clauses.add("Latitude BETWEEN " + bounds.southwest.latitude + " AND " + bounds.northeast.latitude);
			clauses.add("Longitude BETWEEN " + bounds.southwest.longitude + " AND " + bounds.northeast.longitude);
		}
	}

	private ContentValues createContentValue(Station station) {
		ContentValues values = new ContentValues();
		values.put("StationId", station.stationId);
		values.put("Category", station.category);
		values.put("Phone", station.phone);
		values.put("Name", station.name);
		values.put("Country", station.country);
		values.put("IsActive", station.isActive);
		values.put("Latitude", station.latitude);
		values.put("Longitude", station.longitude);
		values.put("Street", station.street);
		values.put("Zip", station.zip);
		values.put("City", station.city);
		values.put("Email", station.email);
		values.put("Fax", station.fax);
		// Several service ids collapse into one flag column each. These columns are what service
		// filters in getColumns test against "=1".
		// Flags for the service columns, derived from the station's service list
		boolean shop = false;
		boolean bake = false;
		boolean carwash = false;
		boolean coffee = false;
		boolean restaurant = false;
		boolean wifi = false;
		// A null service list leaves every flag at 0, and service ids without a case fall to
		// default and set nothing.
		if (station.services != null) {
			for (Service service : station.services) {
				switch (service.getServiceType()) {
				case SERVICE_SHOP_ID:
				case SERVICE_SHOPNGO_ID:
					shop = true;
					break;
				case SERVICE_PANOS_ID:
				case SERVICE_BAKE_OFF_ID:
					bake = true;
					break;
				case SERVICE_CARWASH_ID:
					carwash = true;
					break;
				case SERVICE_DOUWE_EGBERTS_ID:
				case SERVICE_COFFEE_ID:
				case SERVICE_NESPRESSO_ID:
					coffee = true;
					break;
				case SERVICE_AUTOGRILL_ID:
				case SERVICE_FOODWAYS_ID:
					restaurant = true;
					break;
				case SERVICE_WIFIT_ID:
					wifi = true;
					break;
				default:
					break;
				}
			}
		}

		values.put("ServiceShop", shop ? 1 : 0);
		values.put("ServiceBake", bake ? 1 : 0);
		values.put("ServiceCarwash", carwash ? 1 : 0);
		values.put("ServiceCoffee", coffee ? 1 : 0);
		values.put("ServiceRestaurant", restaurant ? 1 : 0);
		values.put("ServiceWiFi", wifi ? 1 : 0);

		return values;
	}

	/**
	 * Maps one parsed price onto a Prices row keyed by station id and the fuel's numeric product
	 * type.
	 */
	private ContentValues createPriceContentValue(Price price) {
		ContentValues values = new ContentValues();
		values.put("StationId", price.stationId);
		values.put("ProductType", price.fuel.getType());
		values.put("Price", price.proposedPrice);
		values.put("Discount", price.discount);
		values.put("EffectiveDate", price.effectiveDate);
		return values;
	}

	/**
	 * Adds one "column=1" condition per selected service; since conditions are AND-joined, a
	 * station must offer every selected service, not just one.
	 */
	private void createServicesWhere(List<String> clause, List<Q8Service> services) {
		clause.addAll(getColumns(services));
	}

	/**
	 * Decides by build type first; for the other build type the two settings-based checks decide,
	 * and when none applies no category condition is added, so every category matches.
	 */
	private void createStationCategoryWhereClause(List<String> whereClause) {
		String clause;
		if (BuildType.buildingQ8App()) {
			clause = "Category not like 'Tango' AND Category not like 'CA'";
		} else if (stationsValidator.useTangoStationsWithoutLibertyCard()) {
			clause = "Category like 'Tango'";
		} else if (stationsValidator.useTangoStationsWithLibertyCard()) {
			clause = "Category in ('Tango', 'CA')";
		} else {
			return;
		}
		whereClause.add(clause);

	}

	/**
	 * Consumes and closes the cursor, so callers must not use it afterwards.
	 */
	private List<Station> fromCursorToStations(Cursor cursor, Location current) {
		List<Station> stations = Lists.newArrayList();
		while (cursor.moveToNext()) {
			stations.add(convertToStation(cursor, current));
		}
		cursor.close();
		Collections.sort(stations);
		return stations;
	}

	/**
	 * Returns an empty string for any value without a case.
	 */
	private String getColumn(Q8Service service) {
		switch (service) {
		case SHOP:
			return "ServiceShop";
		case BAKE:
			return "ServiceBake";
		case CARWASH:
			return "ServiceCarwash";
		case COFFEE:
			return "ServiceCoffee";
		case RESTAURANT:
			return "ServiceRestaurant";
		case WIFI:
			return "ServiceWiFi";
		}
		return "";
	}

	/**
	 * Copies the list before transforming and returns an immutable list, e.g. [SHOP, WIFI] becomes
	 * ["ServiceShop=1", "ServiceWiFi=1"].
	 */
	private List<String> getColumns(List<Q8Service> services) {
		return FluentIterable.from(Lists.newArrayList(services)).transform(new Function<Q8Service, String>() {
			@Override
			public String apply(Q8Service input) {
				return getColumn(input) + "=1";
			}
		}).toList();
	}

	/**
	 * With no conditions the joined clause is an empty string, which the query treats as no WHERE,
	 * so every station is returned.
	 */
	private Cursor getStationsCursor(List<Q8Service> selectedServices, LatLngBounds bounds) {
		List<String> whereClause = Lists.newArrayList();
		createStationCategoryWhereClause(whereClause);
		createServicesWhere(whereClause, selectedServices);
		createBoundsWhere(whereClause, bounds);
		String clause = Joiner.on(" AND ").join(whereClause);
		return database.query("Stations", Q8Contract.Stations.projection, clause, null, null, null, null, null);
	}

	/**
	 * For each route point, builds a box from points offset by radius metres at headings 0, 90,
	 * 180 and 270 (north, east, south, west), so a radius of 1000 gives a box about 2 km across;
	 * each point runs its own query, and the HashSet merges stations found near several points
	 * when Station's equality treats them as the same.
	 */
	private List<Station> getStationsOnRoute(SearchSettings searchSettings, double radius) {
		Route route = searchSettings.getRoute();
		Set<Station> stations = Sets.newHashSet();
		for (LatLng point : route.getPath()) {

			LatLngBounds bounds = LatLngBounds
					.builder()
					.include(SphericalUtil.computeOffset(point, radius, 0))
					.include(SphericalUtil.computeOffset(point, radius, 90))
					.include(SphericalUtil.computeOffset(point, radius, 180))
					.include(SphericalUtil.computeOffset(point, radius, 270)).build();

			List<Q8Service> selectedServices = searchSettings.getSelectedServices();
			Cursor cursor = getStationsCursor(selectedServices, bounds);
			List<Station> closeStations = fromCursorToStations(cursor, searchSettings.getReferencePoint());
			stations.addAll(closeStations);
		}
		// The set has no order, so the merged list is sorted again.
		ArrayList<Station> stationsNearPosition = Lists.newArrayList(stations);
		Collections.sort(stationsNearPosition);
		return stationsNearPosition;
	}

	/**
	 * Deletes this station's hours first so a re-imported station replaces its rows instead of
	 * adding to them; days 0 to 6 are checked and a day gets a row only when both times are
	 * present.
	 */
	private void updateOpeningHoursTable(Station station) {
		database.delete("OpeningHours", "StationId = ?", new String[] { String.valueOf(station.stationId) });

		if (station.hasOpeningHours()) {
			// One ContentValues is reused; each put overwrites the previous day's value before the
			// next insert.
			ContentValues values = new ContentValues();

			for (int day = 0; day < 7; day++) {
				Day hours = station.openingHours.getDay(day);
				if (hours != null && hours.openingTime != null && hours.closingTime != null) {
					values.put("StationId", station.stationId);
					values.put("StartTime", hours.openingTime);
					values.put("StopTime", hours.closingTime);
					values.put("Day", day);
					database.insertOrThrow("OpeningHours", null, values);
				}
			}
		}
	}

	/**
	 * Deletes this station's service rows first, then inserts one row per service with its numeric
	 * type.
	 */
	private void updateServicesTable(Station station) {
		database.delete("Services", "StationId = ?", new String[] { String.valueOf(station.stationId) });

		if (station.hasServices()) {
			ContentValues values = new ContentValues();

			for (Service service : station.services) {
				values.put("StationId", station.stationId);
				values.put("Service", service.getServiceType().getType());
				database.insertOrThrow("Services", null, values);
			}
		}
	}

	/**
	 * Updates the row with this StationId and inserts when the count is anything but 1; because
	 * updateStations clears the table first, the insert path is the usual one there.
	 */
	private void updateStationsTable(Station station) {
		ContentValues values = createContentValue(station);

		String whereClause = "StationId = ?";
		int updatedRows = database.update("Stations", values, whereClause, new String[] { String.valueOf(station.stationId) });

		// Insert the station when no existing row was updated
		if (updatedRows != 1) {
			database.insertOrThrow("Stations", null, values);
		}
	}

	/**
	 * Clears the station tables and then prices, without a transaction of its own.
	 */
	public void clearDatabase() {
		clearStations();
		clearPrices();
	}

	public void clearPrices() {
		database.delete("Prices", null, null);
	}

	/**
	 * Returns null for a null id or when no hours are stored; otherwise each stored row fills its
	 * day, and days without a row stay unset.
	 */
	public OpeningHours getStationOpeningHours(String stationId) {
		if (stationId == null)
			return null;
		Cursor cursor = database.query("OpeningHours", Q8Contract.OpeningHours.projection, "StationId = ? ",
				new String[] { stationId }, null, null, null, null);

		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		OpeningHours openingHours = new OpeningHours();

		while (cursor.moveToNext()) {
			String opening = cursor.getString(cursor.getColumnIndex("StartTime"));
			String closing = cursor.getString(cursor.getColumnIndex("StopTime"));
			int day = cursor.getInt(cursor.getColumnIndex("Day"));

			openingHours.setDay(new Day(opening, closing), day);
		}

		cursor.close();

		return openingHours;
	}

	/**
	 * Binds the station id as an argument while the fuel's numeric type goes straight into the
	 * clause; only the first matching row is read, and the Fuel is looked up again from its type.
	 */
	public Price getStationPrice(String stationId, Fuel fuel) {
		Cursor cursor = database.query(
				"Prices",
				Q8Contract.Prices.projection,
				"StationId = ? and ProductType = " + fuel.getType(), new String[] { String.valueOf(stationId) }, null, null,
				null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();

		Price price = new Price();
		price.stationId = stationId;
		price.fuel = Fuel.getFuel(fuel.getType());
		price.effectiveDate = cursor.getString(cursor.getColumnIndex("EffectiveDate"));
		price.proposedPrice = cursor.getFloat(cursor.getColumnIndex("Price"));
		price.discount = cursor.getFloat(cursor.getColumnIndex("Discount"));

		cursor.close();

		return price;
	}

	/**
	 * Returns an empty list when the last price import is not from today, so callers get no stale
	 * prices; otherwise checks four fuels and keeps them in the order diesel, Euro 95, LPG, Super
	 * 98.
	 */
	public ArrayList<Price> getStationPrices(String stationId) {
		if (arePricesNotFromToday()) {
			return Lists.newArrayList();
		}
		ArrayList<Price> prices = new ArrayList<Price>();
		addPrice(stationId, Fuel.DIESEL, prices);
		addPrice(stationId, Fuel.EURO95, prices);
		addPrice(stationId, Fuel.LPG, prices);
		addPrice(stationId, Fuel.SUPER98, prices);
		return prices;
	}

	public List<Service> getStationServices(String stationId) {
		Cursor cursor = database.query("Services", Q8Contract.Services.projection, "StationId = ? ", new String[] { String.valueOf(stationId) }, null,
				null, null, null);
		try {
			List<Service> services = new ArrayList<Service>();

			while (cursor.moveToNext()) {
				// A row whose id the Service constructor rejects with an exception is logged and
				// skipped, so one bad row does not lose the rest.
				try {
					int serviceId = cursor.getInt(cursor.getColumnIndex("Service"));
					services.add(new Service(serviceId));
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}

			return services;

		} finally {
			cursor.close();
		}
	}

	/**
	 * Route searches try the normal radius first and fall back to the extended radius only when
	 * that finds nothing; other searches apply no bounds and return every station passing the
	 * category and service filters.
	 */
	public List<Station> getStations(SearchSettings searchSettings) {
		if (searchSettings.isSearchNearRoute()) {
			List<Station> stations = getStationsOnRoute(searchSettings, BeanProvider.appSettings().getRouteSearchNormalRadius());
			if (stations.isEmpty()) {
				stations = getStationsOnRoute(searchSettings, BeanProvider.appSettings().getRouteSearchExtendedRadius());
			}
			return stations;

		} else {
			List<Q8Service> selectedServices = searchSettings.getSelectedServices();
			Cursor cursor = getStationsCursor(selectedServices, null);
			return fromCursorToStations(cursor, searchSettings.getReferencePoint());
		}
	}

	/**
	 * Looks only at the Stations table; stored prices do not count.
	 */
	public boolean isDatabaseEmpty() {
		Cursor cursor = database.query("Stations", Q8Contract.Stations.projection, null, null, null, null, null, null);
		if (cursor == null) {
			cursor.close();
			return true;
		}
		try {
			return cursor.getCount() <= 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Inserts only; updatePrices calls it after clearPrices, so no existing row is updated.
	 */
	public void updatePrice(Price price) {
		ContentValues values = createPriceContentValue(price);
		database.insertOrThrow("Prices", null, values);
	}

	/**
	 * Clearing and re-inserting share one transaction: if parsing or an insert throws, the
	 * exception is logged and rethrown, and endTransaction without setTransactionSuccessful rolls
	 * back, keeping the old prices.
	 */
	public void updatePrices(InputStream inputStream) {
		try {
			database.beginTransaction();
			clearPrices();
			BeanProvider.stationParser().getPrices(inputStream, new PriceHandler() {
				@Override
				public void handle(Price price) {
					updatePrice(price);
				}
			});
			database.setTransactionSuccessful();
		} catch (RuntimeException e) {
			Log.e(TAG, e.getMessage(), e);
			throw e;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Same all-or-nothing pattern as updatePrices; each parsed station writes its station row,
	 * then its services, then its opening hours, and prices are left untouched.
	 */
	public void updateStations(InputStream inputStream) {
		try {
			database.beginTransaction();
			clearStations();
			BeanProvider.stationParser().parseStations(inputStream, new StationHandler() {
				@Override
				public void handle(Station station) {
					updateStationsTable(station);
					updateServicesTable(station);
					updateOpeningHoursTable(station);
				}
			});

			database.setTransactionSuccessful();
		} catch (RuntimeException e) {
			Log.e(TAG, e.getMessage(), e);
			throw e;
		} finally {
			database.endTransaction();
		}
	}
}
