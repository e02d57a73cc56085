/*
 * Holds one fuel station's data in public fields that other code fills in, and derives display
 * flags from them: category checks, service-based show flags, opening-hours validity and distance.
 * Equality and hashing use stationId alone, while ordering uses distance. Parcel writing and
 * reading mirror each other field for field, and both branch on BuildType.buildingIDSApp(), so the
 * writer and the reader must run in the same build. The route path is parcelled twice, first as
 * Point wrappers and then as a LatLng array; the reader rebuilds the path from the Points and
 * reads the array only to move past it.
 */
package com.q8.business;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.q8.presentation.BuildType;

import java.io.Serializable;
import java.util.List;

public class Station implements Comparable<Station>, Serializable, Parcelable {

    public static final String STATION_TYPE_Q8 = "Q8";
    public static final String STATION_TYPE_CA = "CA";
    public static final String STATION_TYPE_TANGO = "Tango";
    public static final String STATION_TYPE_Q8_EASY = "Q8 easy";
    /**
     * UNKNOWN marks a distance that is not yet known; hasRealDistance treats any negative
     * realDistance as missing.
     */
    public static final int UNKNOWN = -1;

    public List<Service> services;
    public List<LatLng> path = Lists.newArrayList();
    /**
     * Starts at UNKNOWN (-1), so hasRealDistance stays false until a non-negative value is
     * assigned.
     */
    public double realDistance = UNKNOWN;
    /**
     * Sort key for compareTo; it is parcelled separately from realDistance.
     */
    public float distance;
    public String category;
    public String name;
    public String contact;
    public String street;
    public String zip;
    public String city;
    public String province;
    public String country;
    public String fax;
    public double latitude;
    public double longitude;
    public String telephone1;
    public String telephone2;
    public String email;
    public int isActive;
    public String addressLine1;
    public String addressLine2;
    public String addressLine3;
    public String addressLine4;
    public String postalCode;
    public String phone;
    public OpeningHours openingHours;
    public List<Price> prices;
    public List<Facility> facilities;
    public String stationId;
    public String countryCode;
    public String dguide;
    public String code;
    public String directions;
    public String shortStatus;
    public String longStatus;
    /**
     * In the IDS build, hasServices checks this array instead of the services list.
     */
    public String[] products;
    public String hospitalityName;
    public static final String[] allProducts = new String[]{"001","000","003","020","019","030","076"};
    public static final String[] AllFacilities = new String[]{"cafe", "change", "fastfood", "hotel", "internet", "intpress", "jacuzzi", "lorrywash", "lubes", "parking", "restaurant", "sauna", "shop", "shower", "snowchain", "spares", "tankclean", "tel", "toilet", "tyres", "tyrework", "video", "workshop"};

    public Station() {
    }

    /**
     * Looks only at day indices 0 through 5 and stops at the first non-null day, so count is 0 or
     * 1. The result is whether any of those days has hours. openingHours must be non-null, which
     * hasOpeningHours checks before calling.
     */
    public boolean areOpeningHoursValid() {
        int count = 0;
        for (int i = 0; i < 6; i++) {
            if (openingHours.getDay(i) != null) {
                count++;
                break;
            }
        }
        return count != 0;
    }

    /**
     * Sorts ascending by distance; for example, 1.5 against 2.0 gives -1. Different stations with
     * equal distances compare as 0.
     */
    public int compareTo(Station another) {
        return distance < another.distance ? -1 : distance > another.distance ? 1 : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Station)) {
            return false;
        }

        Station station = (Station) o;

        if (stationId != null ? !stationId.equals(station.stationId) : station.stationId != null) {
            return false;
        }

        return true;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public Location getLocation() {
        // The Location carries only the coordinates, with no accuracy, time or altitude set.
        Location location = new Location("");
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        return location;
    }

    /**
     * Fuel is compared by reference and the first match is returned. The result is null when
     * prices is null or no entry matches.
     */
    public Price getPrice(Fuel fuelType) {
        if (prices == null) return null;
        for (Price p : prices) {
            if (p.fuel == fuelType) {
                return p;
            }
        }
        return null;
    }

    /**
     * An empty facilities list still counts as having facilities; only null does not.
     */
    public boolean hasFacilities() {
        return (facilities != null);
    }

    public boolean hasOpeningHours() {
        return (openingHours != null && areOpeningHoursValid());
    }

    public boolean hasRealDistance() {
        return realDistance >= 0;
    }

    public boolean hasServices() {
        // The IDS build checks the products array and other builds check the services list; a
        // non-null but empty value counts as present in both cases.
        return BuildType.buildingIDSApp() ? products != null : services != null;
    }

    @Override
    public int hashCode() {
        return stationId != null ? stationId.hashCode() : 0;
    }

    /**
     * category must be non-null, because compareToIgnoreCase is called on it and a null category
     * throws NullPointerException; the same holds for isQ8, isQ8Easy and isTango.
     */
    public boolean isCAPartner() {
        return category.compareToIgnoreCase(STATION_TYPE_CA) == 0;
    }

    public boolean isEmptyStation() {
        // A coordinate of exactly 0 on either axis is treated as a missing position.
        return latitude == 0 || longitude == 0;
    }

    public boolean isQ8() {
        return category.compareToIgnoreCase(STATION_TYPE_Q8) == 0;
    }

    public boolean isQ8Easy() {
        return category.compareToIgnoreCase(STATION_TYPE_Q8_EASY) == 0;
    }

    public boolean isTango() {
        return category.compareToIgnoreCase(STATION_TYPE_TANGO) == 0;
    }

    /**
     * Compares each service's ServiceType by identity and returns false when services is null.
     */
    private boolean stationHasService(ServiceType serviceType) {
        if (services == null) {
            return false;
        }

        for (Service s : services) {
            if (s.getServiceType() == serviceType) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each show flag is true when the station has at least one of the listed service types; for
     * example, a station with Bake off but no Panos still shows bread.
     */
    public boolean showBread() {
        return stationHasService(ServiceType.SERVICE_PANOS_ID) || stationHasService(ServiceType.SERVICE_BAKE_OFF_ID);
    }

    public boolean showCoffee() {
        return stationHasService(ServiceType.SERVICE_NESPRESSO_ID) || stationHasService(ServiceType.SERVICE_DOUWE_EGBERTS_ID) || stationHasService(ServiceType.SERVICE_COFFEE_ID);
    }

    public boolean showRestaurant() {
        return stationHasService(ServiceType.SERVICE_FOODWAYS_ID) || stationHasService(ServiceType.SERVICE_AUTOGRILL_ID);
    }

    public boolean showShop() {
        return stationHasService(ServiceType.SERVICE_SHOPNGO_ID) || stationHasService(ServiceType.SERVICE_SHOP_ID);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match Station(Parcel) exactly; adding or reordering a field in
        // one place without the other shifts every field read after it.
        dest.writeString(stationId);
        dest.writeString(category);
        dest.writeString(name);
        dest.writeString(street);
        dest.writeString(zip);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(fax);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(isActive);
        dest.writeTypedList(services);
        dest.writeParcelable(openingHours, 0);
        dest.writeTypedList(prices);
        // Facilities are written only in the IDS build, and the reader applies the same guard.
        if (BuildType.buildingIDSApp()) {
            dest.writeTypedList(facilities);
        }
        dest.writeFloat(distance);
        dest.writeDouble(realDistance);
        // Each LatLng is wrapped in a Point, which writes latitude and then longitude as two
        // doubles.
        dest.writeTypedList(FluentIterable.from(path).transform(new Function<LatLng, Point>() {
            @Override
            public Point apply(LatLng latLng) {
                return new Point(latLng);
            }
        }).toList());
        // The reader consumes this second copy of the path and discards it. It must still be read
        // so that the IDS fields that follow stay aligned.
        dest.writeParcelableArray(path.toArray(new LatLng[0]), 0);
        //ids
        if (BuildType.buildingIDSApp()) {
            dest.writeString(countryCode);
            dest.writeString(dguide);
            dest.writeString(code);
            dest.writeString(shortStatus);
            dest.writeString(longStatus);
            dest.writeStringArray(products);
            dest.writeString(hospitalityName);
        }
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. The services and prices lists are
     * created fresh before they are filled.
     */
    public Station(Parcel in) {
        stationId = in.readString();
        category = in.readString();
        name = in.readString();
        street = in.readString();
        zip = in.readString();
        city = in.readString();
        country = in.readString();
        email = in.readString();
        phone = in.readString();
        fax = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        isActive = in.readInt();
        services = Lists.newArrayList();
        in.readTypedList(services, Service.CREATOR);
        openingHours = in.readParcelable(OpeningHours.class.getClassLoader());
        prices = Lists.newArrayList();
        in.readTypedList(prices, Price.CREATOR);
        if (BuildType.buildingIDSApp()) {
            facilities = Lists.newArrayList();
            in.readTypedList(facilities, Facility.CREATOR);
        }
        distance = in.readFloat();
        realDistance = in.readDouble();
        List<Point> points = Lists.newArrayList();
        in.readTypedList(points, Point.CREATOR);
        // Converts each Point back to a LatLng, and a null Point becomes a null path entry.
        path = Lists.newArrayList(FluentIterable.from(points).transform(new Function<Point, LatLng>() {
            @Override
            public LatLng apply(Point point) {
                return point != null ? point.latLng : null;
            }
        }));
        // The same path, written again as a LatLng array.
        in.readParcelableArray(LatLng.class.getClassLoader());
        //ids
        if (BuildType.buildingIDSApp()) {
            countryCode = in.readString();
            dguide = in.readString();
            code = in.readString();
            shortStatus = in.readString();
            longStatus = in.readString();
            // Any exception from createStringArray is swallowed, which leaves products null.
            try {
                products = in.createStringArray();
            } catch (Exception e) {
                ;
            }
            hospitalityName = in.readString();
        }
    }

    /**
     * Android calls this to rebuild a Station or an array of Stations from a Parcel.
     */
    public static final Parcelable.Creator<Station> CREATOR = new Parcelable.Creator<Station>() {
        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }

        @Override
        public Station createFromParcel(Parcel in) {
            return new Station(in);
        }
    };

    /**
     * Parcelable wrapper that stores one LatLng as two doubles.
     */
    private static class Point implements Parcelable {

        private LatLng latLng;

        public Point(LatLng latLng) {
            this.latLng = latLng;
        }

        public Point(Parcel parcel) {
            // Java evaluates arguments left to right, so latitude is read before longitude,
            // matching the order writeToParcel uses.
            latLng = new LatLng(parcel.readDouble(), parcel.readDouble());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(latLng.latitude);
            dest.writeDouble(latLng.longitude);
        }

        public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
            @Override
            public Point[] newArray(int size) {
                return new Point[size];
            }

            @Override
            public Point createFromParcel(Parcel in) {
                return new Point(in);
            }
        };
    }
}
