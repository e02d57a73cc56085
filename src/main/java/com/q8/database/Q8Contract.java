package com.q8.database;

/**
 * The contract for the Q8Database.
 * This class contains all table definitions and column names
 */
public class Q8Contract {

    /**
     * One row per station, keyed by StationId, a text primary key, so a second row with the same
     * id conflicts. The projection lists columns in another order than CREATE_STATIONS; when it is
     * passed to a query, cursor column indexes follow the projection order, so look columns up by
     * name.
     */
    public static abstract class Stations {
        // Table name
        public static final String TABLE_NAME = "Stations";

        // Table columns
        public static final String COLUMN_STATION_ID = "StationId";
        public static final String COLUMN_CATEGORY = "Category";
        public static final String COLUMN_NAME = "Name";
        public static final String COLUMN_STREET = "Street";
        public static final String COLUMN_ZIP = "Zip";
        public static final String COLUMN_CITY = "City";
        public static final String COLUMN_PROVINCE = "Province";
        public static final String COLUMN_COUNTRY = "Country";
        public static final String COLUMN_EMAIL = "Email";
        public static final String COLUMN_PHONE = "Phone";
        public static final String COLUMN_FAX = "Fax";
        public static final String COLUMN_COUNTRYCODE = "CountryCode";
        public static final String COLUMN_POSTALCODE = "PostalCode";
        public static final String COLUMN_DGUIDE = "Dguide";
        public static final String COLUMN_CODE = "Code";
        public static final String COLUMN_SHORTSTATUS = "ShortStatus";
        public static final String COLUMN_LONGSTATUS = "LongStatus";
        public static final String COLUMN_ADDRESS_LINE1 = "Line1";
        public static final String COLUMN_ADDRESS_LINE2 = "Line2";
        public static final String COLUMN_ADDRESS_LINE3 = "Line3";
        public static final String COLUMN_ADDRESS_LINE4 = "Line4";
        /**
         * Longitude and latitude are real columns and come back as doubles.
         */
        public static final String COLUMN_LONGITUDE = "Longitude";
        public static final String COLUMN_LATITUDE = "Latitude";
        /**
         * IsActive and the Service flags are int columns because SQLite has no boolean type.
         */
        public static final String COLUMN_IS_ACTIVE = "IsActive";
        public static final String COLUMN_SERVICE_SHOP = "ServiceShop";
        public static final String COLUMN_SERVICE_BAKE = "ServiceBake";
        public static final String COLUMN_SERVICE_CARWASH = "ServiceCarwash";
        public static final String COLUMN_SERVICE_COFFEE = "ServiceCoffee";
        public static final String COLUMN_SERVICE_RESTAURANT = "ServiceRestaurant";
        public static final String COLUMN_SERVICE_WIFI = "ServiceWiFi";
        public static final String COLUMN_CONTACT = "Contact";
        public static final String COLUMN_TELEPHONE1 = "Telephone1";
        public static final String COLUMN_TELEPHONE2 = "Telephone2";
        public static final String COLUMN_DIRECTIONS = "Directions";
        public static final String COLUMN_PRODUCTS = "Products";
        /**
         * A new column must also go into CREATE_STATIONS and projection. Existing databases only
         * get it once DATABASE_VERSION is raised, and that drops all stored rows.
         */
        public static final String COLUMN_HOSPITALITYNAME = "HospitalityName";

        // Columns that will be used as projection. This array should contain all columns present in the database.
        public final static String[] projection = {
                COLUMN_STATION_ID,
                COLUMN_CATEGORY,
                COLUMN_PHONE,
                COLUMN_NAME,
                COLUMN_COUNTRY,
                COLUMN_POSTALCODE,
                COLUMN_IS_ACTIVE,
                COLUMN_LONGITUDE,
                COLUMN_LATITUDE,
                COLUMN_STREET,
                COLUMN_ZIP,
                COLUMN_CITY,
                COLUMN_PROVINCE,
                COLUMN_EMAIL,
                COLUMN_FAX,
                COLUMN_COUNTRYCODE,
                COLUMN_DGUIDE,
                COLUMN_CODE,
                COLUMN_SHORTSTATUS,
                COLUMN_LONGSTATUS,
                COLUMN_ADDRESS_LINE1,
                COLUMN_ADDRESS_LINE2,
                COLUMN_ADDRESS_LINE3,
                COLUMN_ADDRESS_LINE4,
                COLUMN_SERVICE_SHOP,
                COLUMN_SERVICE_BAKE,
                COLUMN_SERVICE_CARWASH,
                COLUMN_SERVICE_COFFEE,
                COLUMN_SERVICE_RESTAURANT,
                COLUMN_SERVICE_WIFI,
                COLUMN_CONTACT,
                COLUMN_TELEPHONE1,
                COLUMN_TELEPHONE2,
                COLUMN_DIRECTIONS,
                COLUMN_PRODUCTS,
                COLUMN_HOSPITALITYNAME
        };
    }

    /**
     * Several rows may share a StationId. The column is indexed but is not a key, and the table
     * has no primary key, so duplicate rows are stored as given.
     */
    public static abstract class Services {
        // Table name
        public static final String TABLE_NAME = "Services";

        // Table columns
        public static final String COLUMN_STATION_ID = "StationId";
        public static final String COLUMN_NAME = "Name";
        /**
         * Service is stored as int and Name as text.
         */
        public static final String COLUMN_SERVICE = "Service";

        // Columns that will be used as projection. This array should contain all columns present in the database.
        public final static String[] projection = {
                COLUMN_STATION_ID,
                COLUMN_SERVICE,
                COLUMN_NAME
        };
    }

    /**
     * Several rows may share a StationId, as in Services. Here Code is text, unlike Service in
     * Services.
     */
    public static abstract class Facilities {
        // Table name
        public static final String TABLE_NAME = "Facilities";

        // Table columns
        public static final String COLUMN_STATION_ID = "StationId";
        public static final String COLUMN_CODE = "Code";
        public static final String COLUMN_NAME = "Name";

        // Columns that will be used as projection. This array should contain all columns present in the database.
        public final static String[] projection = {
                COLUMN_STATION_ID,
                COLUMN_CODE,
                COLUMN_NAME
        };
    }

    /**
     * Several rows may share a StationId. The index on StationId serves lookups per station.
     */
    public static abstract class OpeningHours {
        // Table name
        public static final String TABLE_NAME = "OpeningHours";

        // Table columns
        public static final String COLUMN_STATION_ID = "StationId";
        /**
         * Start and stop times are text, so any SQL ordering or comparison on them is by string,
         * not by time.
         */
        public static final String COLUMN_START_TIME = "StartTime";
        public static final String COLUMN_STOP_TIME = "StopTime";
        /**
         * Day is stored as int.
         */
        public static final String COLUMN_DAY = "Day";

        // Columns that will be used as projection. This array should contain all columns present in the database.
        public final static String[] projection = {
                COLUMN_STATION_ID,
                COLUMN_START_TIME,
                COLUMN_STOP_TIME,
                COLUMN_DAY
        };
    }

    /**
     * Several rows may share a StationId. It is indexed but not unique.
     */
    public static abstract class Prices {
        // Table name
        public static final String TABLE_NAME = "Prices";

        // Table columns
        public static final String COLUMN_STATION_ID = "StationId";
        /**
         * ProductType is stored as int.
         */
        public static final String COLUMN_PRODUCT_TYPE = "ProductType";
        /**
         * Price and Discount are real, meaning floating point, so stored amounts can carry
         * rounding error.
         */
        public static final String COLUMN_PRICE = "Price";
        public static final String COLUMN_DISCOUNT = "Discount";
        /**
         * EffectiveDate is text, so SQL comparisons on it are by string.
         */
        public static final String COLUMN_EFFECTIVE_DATE = "EffectiveDate";

        // Columns that will be used as projection. This array should contain all columns present in the database.
        public final static String[] projection = {
            COLUMN_STATION_ID,
            COLUMN_PRODUCT_TYPE,
            COLUMN_PRICE,
            COLUMN_DISCOUNT,
            COLUMN_EFFECTIVE_DATE
        };
    }

    // SQL statement that creates the Stations table
    public static final String CREATE_STATIONS = "CREATE TABLE " + Stations.TABLE_NAME + " (" +
            Stations.COLUMN_STATION_ID + " text PRIMARY KEY, " +
            Stations.COLUMN_CATEGORY + " text, " +
            Stations.COLUMN_NAME + " text, " +
            Stations.COLUMN_STREET + " text, " +
            Stations.COLUMN_ZIP + " text, " +
            Stations.COLUMN_CITY + " text, " +
            Stations.COLUMN_PROVINCE + " text, " +
            Stations.COLUMN_COUNTRY + " text, " +
            Stations.COLUMN_EMAIL + " text, " +
            Stations.COLUMN_PHONE + " text, " +
            Stations.COLUMN_FAX + " text, " +
            Stations.COLUMN_COUNTRYCODE + " text, " +
            Stations.COLUMN_POSTALCODE + " text, " +
            Stations.COLUMN_DGUIDE + " text, " +
            Stations.COLUMN_CODE + " text, " +
            Stations.COLUMN_SHORTSTATUS + " text, " +
            Stations.COLUMN_LONGSTATUS + " text, " +
            Stations.COLUMN_ADDRESS_LINE1 + " text, " +
            Stations.COLUMN_ADDRESS_LINE2 + " text, " +
            Stations.COLUMN_ADDRESS_LINE3 + " text, " +
            Stations.COLUMN_ADDRESS_LINE4 + " text, " +
            Stations.COLUMN_LONGITUDE + " real, " +
            Stations.COLUMN_LATITUDE + " real, " +
            Stations.COLUMN_IS_ACTIVE + " int, " +
            Stations.COLUMN_SERVICE_SHOP + " int, " +
            Stations.COLUMN_SERVICE_BAKE + " int, " +
            Stations.COLUMN_SERVICE_CARWASH + " int, " +
            Stations.COLUMN_SERVICE_COFFEE + " int, " +
            Stations.COLUMN_SERVICE_RESTAURANT + " int, " +
            Stations.COLUMN_SERVICE_WIFI + " int," +
            Stations.COLUMN_CONTACT + " text, " +
            Stations.COLUMN_TELEPHONE1 + " text, " +
            Stations.COLUMN_TELEPHONE2 + " text, " +
            Stations.COLUMN_DIRECTIONS + " text, " +
            Stations.COLUMN_PRODUCTS + " text, " +
            Stations.COLUMN_HOSPITALITYNAME + " text)";

    // SQL statement that creates the Services table
    public static final String CREATE_SERVICES = "CREATE TABLE " + Services.TABLE_NAME + " (" +
            Services.COLUMN_STATION_ID + " text, " +
            Services.COLUMN_NAME + " text, " +
            Services.COLUMN_SERVICE + " int)";
    // SQL statement that creates an index for the StationId field inside the Services table
    public static final String CREATE_SERVICES_INDEX = "CREATE INDEX idxServices ON " + Services.TABLE_NAME+"(" + Services.COLUMN_STATION_ID + ")";

    // SQL statement that creates the Facilities table
    public static final String CREATE_FACILITIES = "CREATE TABLE " + Facilities.TABLE_NAME + " (" +
            Facilities.COLUMN_STATION_ID + " text, " +
            Facilities.COLUMN_CODE + " text, " +
            Facilities.COLUMN_NAME + " text)";
    // SQL statement that creates an index for the StationId field inside the Facilities table
    public static final String CREATE_FACILITIES_INDEX = "CREATE INDEX idxFacilities ON " + Facilities.TABLE_NAME + "(" + Facilities.COLUMN_STATION_ID + ")";

    // SQL statement that creates the OpeningHours table
    public static final String CREATE_OPENING_HOURS = "CREATE TABLE " + OpeningHours.TABLE_NAME + " (" +
            OpeningHours.COLUMN_STATION_ID + " text, " +
            OpeningHours.COLUMN_START_TIME + " text, " +
            OpeningHours.COLUMN_STOP_TIME + " text, " +
            OpeningHours.COLUMN_DAY + " int)";
    // SQL statement that creates an index for the StationId field inside the OpeningHours table
    public static final String CREATE_OPENING_HOURS_INDEX = "CREATE INDEX idxOpeningHours ON " + OpeningHours.TABLE_NAME + "(" + OpeningHours.COLUMN_STATION_ID + ")";

    // SQL statement that creates the Prices table
    public static final String CREATE_PRICES = "CREATE TABLE " + Prices.TABLE_NAME + " (" +
            Prices.COLUMN_STATION_ID + " text, " +
            Prices.COLUMN_PRODUCT_TYPE + " int, " +
            Prices.COLUMN_PRICE + " real, " +
            Prices.COLUMN_DISCOUNT + " real, " +
            Prices.COLUMN_EFFECTIVE_DATE + " text)";
    // SQL statement that creates an index for the StationId field inside the Prices table
    public static final String CREATE_PRICES_INDEX = "CREATE INDEX idxPrices ON " + Prices.TABLE_NAME+"(" + Prices.COLUMN_STATION_ID + ")";
}
