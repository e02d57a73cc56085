/*
 * Stores stations and their facility and service rows in a SQLite database and reads them back as
 * Station objects. A parser calls back once per station, and each feed is written inside one
 * transaction. A full feed also deletes stations it no longer carries, using a static list of ids
 * taken before parsing. Searches either filter the whole Stations table by facilities or, along a
 * route, query a small box around every path point. They then drop stations that lack any selected
 * product and sort the rest. Reading a row in the IDS build also queries that station's services
 * and facilities.
 */
package com.q8.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.maps.android.SphericalUtil;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Abstraction on top of database.
 */
public class IdsStationRepository {
    /**
     * Shared by every instance. updateStations overwrites it at the start of each call with all
     * stored ids, strikes each id the feed delivers, and deletes the ids that remain.
     */
    private static List<String> deletionStationIds;
    private static final String TAG = "IdsStationRepository";
    /**
     * Opened writable once in the constructor; every read, write and transaction in this class
     * goes through it.
     */
    private final SQLiteDatabase database;
    private Context context;

    public IdsStationRepository(Q8Database q8database, Context context) {
        database = q8database.getWritableDatabase();
        this.context = context;
    }

    /**
     * Builds a Station from the cursor's current row without moving the cursor. Columns are looked
     * up by name, so the cursor's projection must include each of them. A null referencePoint, as
     * passed by getStation, leaves distance unset.
     */
    private Station convertToStation(Cursor cursor, Location referencePoint) {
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
        station.addressLine1 = cursor.getString(cursor.getColumnIndex("Line1"));
        station.addressLine2 = cursor.getString(cursor.getColumnIndex("Line2"));
        station.addressLine3 = cursor.getString(cursor.getColumnIndex("Line3"));
        station.addressLine4 = cursor.getString(cursor.getColumnIndex("Line4"));
        station.postalCode = cursor.getString(cursor.getColumnIndex("PostalCode"));
        station.province = cursor.getString(cursor.getColumnIndex("Province"));
        station.city = cursor.getString(cursor.getColumnIndex("City"));
        station.shortStatus = cursor.getString(cursor.getColumnIndex("ShortStatus"));
        station.longStatus = cursor.getString(cursor.getColumnIndex("LongStatus"));
        station.contact = cursor.getString(cursor.getColumnIndex("Contact"));
        station.telephone1 = cursor.getString(cursor.getColumnIndex("Telephone1"));
        station.telephone2 = cursor.getString(cursor.getColumnIndex("Telephone2"));
        station.fax = cursor.getString(cursor.getColumnIndex("Fax"));
        station.directions = cursor.getString(cursor.getColumnIndex("Directions"));
        station.code = cursor.getString(cursor.getColumnIndex("Code"));
        station.countryCode = cursor.getString(cursor.getColumnIndex("CountryCode"));

        // Products are stored as one pipe-joined string; the pipe is escaped because split takes a
        // regex. For example "A|B|" splits to [A, B], since split drops trailing empty strings. A
        // null or empty column leaves products unset.
        String productString = cursor.getString(cursor.getColumnIndex("Products"));
        if (productString != null && productString.length() > 0) {
            station.products = productString.split("\\|");
        }

        // In the IDS build each converted row runs two more queries, on Services and Facilities,
        // keyed by the id just read.
        if (BuildType.buildingIDSApp()) {
            station.services = getStationServices(station.stationId);
            station.facilities = getStationFacilities(station.stationId);
        }
        if (referencePoint != null) {
            // Both points are passed longitude first, then latitude.
            station.distance = Distance.getMapDistance(referencePoint.getLongitude(),
                    referencePoint.getLatitude(), station.longitude, station.latitude);
        }
        station.hospitalityName = cursor.getString(cursor.getColumnIndex("HospitalityName"));
        return station;
    }

    /**
     * Adds two BETWEEN conditions that form a box, with the southwest corner as lower bound and
     * the northeast corner as upper bound. The doubles are written into the SQL text, not bound as
     * arguments. Null bounds add nothing.
     */
    private void createBoundsWhere(List<String> wheres, LatLngBounds bounds) {
        if (bounds != null) {
            wheres.add("Latitude" + " BETWEEN " + bounds.southwest.latitude + " AND "
                    + bounds.northeast.latitude);
            wheres.add("Longitude" + " BETWEEN " + bounds.southwest.longitude + " AND "
                    + bounds.northeast.longitude);
        }
    }

    /**
     * Maps a Station to Stations column values, the write side of convertToStation. Category,
     * phone and email are read there but not put here.
     */
    private ContentValues createContentValue(Station station) {

        ContentValues values = new ContentValues();
        values.put("StationId", station.stationId);
        values.put("Name", station.name);
        values.put("Country", station.country);
        values.put("IsActive", station.isActive);
        values.put("Latitude", station.latitude);
        values.put("Longitude", station.longitude);
        values.put("Street", station.street);
        values.put("Zip", station.zip);
        values.put("City", station.city);
        values.put("ShortStatus", station.shortStatus);
        values.put("LongStatus", station.longStatus);

        values.put("Line1", station.addressLine1);
        values.put("Line2", station.addressLine2);
        values.put("Line3", station.addressLine3);
        values.put("Line4", station.addressLine4);
        values.put("PostalCode", station.postalCode);
        values.put("Province", station.province);
        values.put("City", station.city);
        values.put("Contact", station.contact);
        values.put("Telephone1", station.telephone1);
        values.put("Telephone2", station.telephone2);
        values.put("Fax", station.fax);
        values.put("Directions", station.directions);
        values.put("Code", station.code);
        values.put("CountryCode", station.countryCode);

        // Each product is followed by a pipe, so [A, B] is stored as "A|B|". With no products the
        // key is left out, so an update keeps the stored Products column as it was.
        if (station.products != null && station.products.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String product : station.products) {
                sb.append(product).append("|");
            }
            values.put("Products", sb.toString());
        }
        values.put("HospitalityName", station.hospitalityName);
        return values;
    }

    /**
     * Converts a Cursor with Q8Contract.Stations information to a domain model list.
     * <p/>
     * Caution: this method closes the cursor.
     *
     * @param cursor
     * @return
     */
    private List<Station> fromCursorToStations(Cursor cursor, List<String> selectedIdsServices, Location referencePoint) {
        // selectedIdsServices must not be null; an empty list keeps every row.
        List<Station> stations = Lists.newArrayList();
        while (cursor.moveToNext()) {
            Station station = convertToStation(cursor, referencePoint);
            //Filter if user has selected products
            if(selectedIdsServices.size() > 0) {
                // A row is kept only if its products contain every selected entry. With [X, Y]
                // selected, products [X, Y, Z] pass, [X] fails at Y, and a station without
                // products is skipped at once.
                String [] products = station.products;
                if (products == null || products.length == 0) {
                    continue;
                }
                List<String> productsList = Arrays.asList(products);
                boolean selectionMatches = true;
                for (String selectedProduct : selectedIdsServices) {
                    if (!productsList.contains(selectedProduct)) {
                        selectionMatches = false;
                        break;
                    }
                }
                if (!selectionMatches) {
                    continue;
                }
            }
            stations.add(station);
        }
        // The cursor is closed here, so callers must not reuse it.
        cursor.close();
        // Sorted by Station's natural ordering.
        Collections.sort(stations);
        return stations;
    }

    /**
     * Queries the database for stations.
     *
     * @param selectedFacilityCodes  Q8Contract.Facilities to filter for
     * @param bounds         the geographical area in which to filter
     * @return a cursor containing all stations matching the filters
     */
    private Cursor getStationsCursor(List<String> selectedFacilityCodes, LatLngBounds bounds) {
        // Collected conditions are joined with AND. With neither facilities nor bounds no
        // condition is added, and the whole table is read.
        List<String> wheres = Lists.newArrayList();
        String[] whereArgs = null;

        // Facilities
        if (selectedFacilityCodes != null && selectedFacilityCodes.size() > 0) {
            // Returns only ids of stations that have all the selected facilities. See
            // facilitiesQuery.
            List<String> filteredStationIds = facilitiesQuery(selectedFacilityCodes);

            // facilities
            if (filteredStationIds != null) {
                // Equivalent to StationId IN (?,?,?,?...)
                wheres.add("StationId" + " IN (" + TextUtils.join(",", Collections.nCopies(filteredStationIds.size(), "?")) +")");
                // The ids are bound in list order, one per placeholder of the IN list. An empty id
                // list from facilitiesQuery still adds the IN clause, with no placeholders.
                whereArgs = new String[filteredStationIds.size()];
                whereArgs = filteredStationIds.toArray(whereArgs);
            }
        }

        // Bounds conditions use no placeholders, so whereArgs holds only facility ids.
        createBoundsWhere(wheres, bounds);
        String selection = Joiner.on(" AND ").join(wheres);
        return database.query("Stations", Q8Contract.Stations.projection, selection, whereArgs, null,
                null, null, null);
    }

    /**
     * Get stations around the route.
     *
     * @param searchSettings
     * @param radius
     * @return A sorted list of stations
     */
    private List<Station> getStationsOnRoute(SearchSettings searchSettings, double radius) {
        // Runs one query per path point, so the cost grows with the number of points on the route.
        Route route = searchSettings.getRoute();
        // The hash set merges stations found from several overlapping boxes, as far as Station's
        // equals and hashCode treat them as the same.
        Set<Station> stations = Sets.newHashSet();
        for (LatLng point : route.getPath()) {
            // Offsetting the point by radius metres at headings 0, 90, 180 and 270 gives its
            // north, east, south and west extremes. The box spanned by them encloses the circle of
            // that radius; its corners reach farther than radius.
            LatLngBounds bounds = LatLngBounds.builder()
                    .include(SphericalUtil.computeOffset(point, radius, 0))
                    .include(SphericalUtil.computeOffset(point, radius, 90))
                    .include(SphericalUtil.computeOffset(point, radius, 180))
                    .include(SphericalUtil.computeOffset(point, radius, 270)).build();

            Cursor cursor = getStationsCursor(searchSettings.getSelectedFacilities(), bounds);

            stations.addAll(fromCursorToStations(cursor, searchSettings.getSelectedIdsServices(), searchSettings.getReferencePoint()));
        }
        ArrayList<Station> stationList = Lists.newArrayList(stations);
        // The set has no order, so the merged list is sorted again.
        Collections.sort(stationList);
        return stationList;
    }

    /**
     * Maintain the facilities table.
     * <p/>
     * Note: no performance tweaks here: delete all for given station id and
     * insert.
     *
     * @param station
     */
    private void updateFacilitiesTable(Station station) {
        // First delete all relevant records
        database.delete("Facilities", "StationId" + " = ?", new String[] {String.valueOf(station.stationId)});

        // Now insert
        if (station.hasFacilities()) {
            // One ContentValues is reused for every row; all three keys are overwritten on each
            // pass, so no value carries over from the previous facility.
            ContentValues values = new ContentValues();
            for (Facility facility : station.facilities) {
                values.put("StationId", station.stationId);
                values.put("Code", facility.code);
                values.put("Name", facility.name);
                // On failure insertOrThrow raises an SQLException. It leaves the parser callback,
                // and updateStations then ends the transaction without marking it successful, so
                // the whole feed is rolled back.
                database.insertOrThrow("Facilities", null, values);
            }
        }
    }

    /**
     * Maintain the services table.
     * <p/>
     * Note: no performance tweaks here: delete all for given station id and
     * insert.
     *
     * @param station
     */
    private void updateServicesTable(Station station) {
        // First delete all relevant records
        database.delete("Services", "StationId" + " = ?", new String[] {String.valueOf(station.stationId)});

        // Now insert
        if (station.hasServices()) {
            // Both keys are overwritten on each pass, so reusing one ContentValues carries nothing
            // over.
            ContentValues values = new ContentValues();
            for (Service service : station.services) {
                values.put("StationId", station.stationId);
                values.put("Name", service.name);
                database.insertOrThrow("Services", null, values);
            }
        }
    }

    /**
     * Maintain the stations table.
     * <p/>
     * Inserts the station if not present yet, replaces otherwise.
     *
     * @param station The station to be updated.
     */
    private void updateStationsTable(Station station) {
        ContentValues values = createContentValue(station);
        int updateCount = database.update("Stations", values, "StationId" + " = ?", new String[] {String.valueOf(station.stationId)});
        // Update first, insert on a miss. Any count other than one, such as zero for an id not yet
        // stored, leads to an insert of the same values.
        if (updateCount != 1) {
            database.insertOrThrow("Stations", null, values);
        }
    }

    /**
     * Get All the stations with required facilities
     *
     * @param facilityCodes Required Facilities codes
     * @return List<String> Ids
     */
    public List<String> facilitiesQuery(List<String> facilityCodes) {
        // Null or empty codes return null, which getStationsCursor treats as no facility filter.
        // Otherwise the result is a list, possibly empty.
        if (facilityCodes == null || facilityCodes.size() == 0) {
            return null;
        }

        String[] projection = new String[] {
                "StationId",
                "Code",
        };

        List<String> stationIds = new ArrayList<String>();
        //Request stationids for a single Facility code
        for (String facilityCode : facilityCodes) {
            String selection = "Code" + "=?";
            String[] selectionArgs = new String[] {facilityCode};

            // Ids are deduplicated per code, so each station counts at most once for each code
            // below.
            List<String> facilityStationIds = new ArrayList<String>();
            Cursor cursor = database.query("Facilities", projection, selection, selectionArgs, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    try {
                        String stationId = cursor.getString(cursor.getColumnIndex("StationId"));
                        if (! facilityStationIds.contains(stationId))
                            facilityStationIds.add(stationId);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                cursor.close();
                // Added in finally, so ids gathered before an error on this code still count.
                stationIds.addAll(facilityStationIds);
            }
        }
        // Counts how many codes each station matched and keeps those whose count equals the number
        // of codes. With codes [A, B], where A matches s1 and s2 and B matches s2 and s3, the
        // counts are s1=1, s2=2, s3=1 and the result is [s2].
        if (stationIds.size() > 0) {
            // Now check if the occurrence matches with facilityCodes length

            Map<String, Integer> stationIdMap = new TreeMap<String, Integer>();
            for (String stationId : stationIds) {
                Integer refCount = stationIdMap.get(stationId);
                if (refCount == null) {
                    stationIdMap.put(stationId, new Integer(1));
                } else {
                    stationIdMap.put(stationId, new Integer(refCount + 1));
                }
            }

            stationIds = new ArrayList<String>();
            Set<Map.Entry<String, Integer>> idSets = stationIdMap.entrySet();
            // The TreeMap yields the surviving ids sorted by id.
            for (Map.Entry<String, Integer> stationEntry : idSets) {
                // A code listed twice counts twice for each station, so [A, A] keeps exactly the
                // stations that have A.
                if (stationEntry.getValue() == facilityCodes.size()) {
                    stationIds.add(stationEntry.getKey());
                }
            }
        }
        return stationIds;
    }

    /**
     * delete stations
     */
    public void deleteStations(List<String> stationIds) {
        // Null or empty input does nothing. Each id is deleted with its own statement, and only
        // from the Stations table.
        if ((stationIds == null) || stationIds.isEmpty()) {
            return;
        }
        for (String stationId : stationIds) {
            database.delete(
                    "Stations",
                    "StationId" + " = ?", new String[] {String.valueOf(stationId)});
        }
    }

    //Get a list of all the stations in the system
    public List<String> getAllStationIds() {
        String[] projection = new String[] {"StationId",};

        // No selection, so every Stations row is read. The returned ArrayList is mutable, which
        // updateStations relies on when it removes ids.
        Cursor cursor = database.query("Stations", projection, null, null, null,
                null, null, null);
        try {
            List<String> stationsList = new ArrayList<String>();
            while (cursor.moveToNext()) {
                // A failing row is logged and skipped instead of ending the loop; the other
                // readers below handle rows the same way.
                try {
                    String stationId = cursor.getString(cursor.getColumnIndex("StationId"));
                    stationsList.add(stationId);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
            return stationsList;
        } finally {
            cursor.close();
        }
    }

    /**
     * Get a station by id.
     *
     * @param stationId
     * @return the station, or null when none is stored under that id
     */
    public Station getStation(String stationId) {
        // The id is bound as an argument, and only the first matching row is converted.
        Cursor cursor = database.query("Stations", Q8Contract.Stations.projection, "StationId" + " = ?",
                new String[] {String.valueOf(stationId)}, null, null, null, null);

        try {
            if (!cursor.moveToNext()) {
                return null;
            }
            return convertToStation(cursor, null);
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns a list of station facilities for a given station identifier
     *
     * @param stationId Facilities of interest
     * @return Facilities within the station
     */
    public List<Facility> getStationFacilities(String stationId) {
        // Reads every Facilities row for the id; an unknown id gives an empty list, not null.
        Cursor cursor = database.query("Facilities", Q8Contract.Facilities.projection,
                "StationId" + " = ?", new String[] {String.valueOf(stationId)}, null, null, null, null);
        try {
            List<Facility> stationFacilities = new ArrayList<Facility>();
            while (cursor.moveToNext()) {
                try {
                    Facility facility = new Facility();
                    facility.stationId = cursor.getString(cursor.getColumnIndex("StationId"));
                    facility.code = cursor.getString(cursor.getColumnIndex("Code"));
                    facility.name = cursor.getString(cursor.getColumnIndex("Name"));
                    stationFacilities.add(facility);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
            return stationFacilities;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns a list of services names for a given station identifier
     *
     * @param stationId
     * @return a list of services names
     */
    public List<String> getStationServiceNames(String stationId) {
        String[] projection = new String[] {"Name",};

        String selection = "StationId" + " = ?";
        Cursor cursor = database.query("Services", projection, selection, new String[] {String.valueOf(stationId)},
                null, null, null, null);
        List<String> stationServiceNames = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                try {
                    // If the Name column is missing, the row is skipped instead of calling
                    // getString with -1.
                    int nameIndex = cursor.getColumnIndex("Name");
                    if (nameIndex >= 0) {
                        String serviceName = cursor.getString(nameIndex);
                        stationServiceNames.add(serviceName);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        } finally {
            cursor.close();
        }
        return stationServiceNames;
    }

    /**
     * Returns a list of services for a given station identifier
     *
     * @param stationId
     * @return a list of services
     */
    public List<Service> getStationServices(String stationId) {
        // Reads station id and name from each Services row; an unknown id gives an empty list.
        Cursor cursor = database.query("Services", Q8Contract.Services.projection,
                "StationId" + " = ?", new String[] {String.valueOf(stationId)}, null, null, null, null);
        try {
            List<Service> stationServices = new ArrayList<Service>();
            while (cursor.moveToNext()) {
                try {
                    Service service = new Service();
                    service.stationId = cursor.getString(cursor.getColumnIndex("StationId"));
                    service.name = cursor.getString(cursor.getColumnIndex("Name"));
                    stationServices.add(service);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
            return stationServices;
        } finally {
            cursor.close();
        }
    }

    /**
     * Get stations based on the search settings.
     *
     * @param searchSettings
     * @return A list of stations
     */
    public List<Station> getStations(SearchSettings searchSettings) {
        // Route search tries the normal radius first. It repeats the whole per-point search with
        // the extended radius only when the first pass found nothing.
        if (searchSettings.isSearchNearRoute()) {
            List<Station> stations = getStationsOnRoute(searchSettings, BeanProvider.appSettings().getRouteSearchNormalRadius());
            if (stations.isEmpty()) {
                stations = getStationsOnRoute(searchSettings, BeanProvider.appSettings()
                        .getRouteSearchExtendedRadius());
            }
            return stations;
        } else {
            // Without a route only the facility filter applies. Bounds are null, so the whole
            // table is searched, and distances are measured from the reference point.
            Cursor cursor = getStationsCursor(searchSettings.getSelectedFacilities(), null);

            return fromCursorToStations(cursor, searchSettings.getSelectedIdsServices(), searchSettings.getReferencePoint());
        }
    }

    /**
     * Updates the stations and services tables for changed stations.
     *
     * @param inputStream
     */
    public void updateIdsStation(final InputStream inputStream) {
        // All callbacks run inside one transaction. A RuntimeException is logged and rethrown, and
        // endTransaction in finally rolls everything back unless setTransactionSuccessful was
        // reached.
        try {
            database.beginTransaction();
            BeanProvider.stationParser().parseIdsUpdateStation(inputStream, new StationHandler() {
                @Override
                public void handle(Station station) {
                    Station existingStation = BeanProvider.idsStationRepository().getStation(station.stationId);
                    // A station that is not stored yet has nothing to update.
                    if (existingStation == null) {
                        return;
                    }

                    // The Stations row is rewritten only when the short status changed. The stored
                    // station's shortStatus must not be null. The feed carries only the id and the
                    // state, so the stored station is written back with its new state.
                    if (! existingStation.shortStatus.equals(station.shortStatus)) {
                        existingStation.shortStatus = station.shortStatus;
                        existingStation.longStatus = station.longStatus;
                        updateStationsTable(existingStation);
                    }
                    // Compares list references, not contents; when they differ, the service rows
                    // are replaced from the feed's station.
                    if (existingStation.facilities != station.facilities) {
                        updateServicesTable(station);
                    }
                }
            });
            // Reached only when parsing finished without throwing.
            database.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("StationRepository", e.getMessage(), e);
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Updates the stations and facilities tables and removes stations that are no longer delivered.
     *
     * @param inputStream
     */
    public void updateStations(final InputStream inputStream) {
        try {
            // Taken before the transaction begins, so it holds every id stored before this feed.
            deletionStationIds = getAllStationIds();

            database.beginTransaction();
            BeanProvider.stationParser().parseIdsStations(inputStream, new StationHandler() {
                @Override
                public void handle(Station station) {
                    // Each feed station is upserted and its facility rows are replaced. Its id is
                    // then struck from the deletion list.
                    updateStationsTable(station);
                    updateFacilitiesTable(station);
                    if (! deletionStationIds.isEmpty()) {
                        deletionStationIds.remove(station.stationId);
                    }
                }
            });
            database.setTransactionSuccessful();
            // Runs inside the same transaction after it is marked successful, so the deletes are
            // committed together with the updates when endTransaction runs.
            deleteStations(deletionStationIds);
        } catch (RuntimeException e) {
            Log.e("StationRepository", e.getMessage(), e);
            throw e;
        } finally {
            database.endTransaction();
        }
    }
}
