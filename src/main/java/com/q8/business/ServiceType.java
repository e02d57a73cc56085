/*
 * Maps numeric service codes and display titles to a fixed set of constants, with lookups in both
 * directions that scan values() in declaration order. An unknown code or title falls back to
 * SERVICE_OTHER, except in getServiceName, which returns null.
 */
package com.q8.business;

public enum ServiceType {

    /**
     * SERVICE_OTHER is the fallback for both getServiceType lookups, and its code -1 sits outside
     * the 0 to 24 range of the other constants.
     */
    SERVICE_OTHER(-1, ""),
    SERVICE_SHOP_ID(0, "shop"),
    SERVICE_MTC_CARD_ID(1, "MTC Card"),
    SERVICE_VISA_ID(2, "VISA"),
    SERVICE_AMERICAN_EXPRESS_ID(3, "American Express"),
    SERVICE_AUTOGRILL_ID(4, "Autogrill"),
    SERVICE_DKV_ID(5, "DKV"),
    SERVICE_FOODWAYS_ID(6, "Foodways"),
    SERVICE_SHOPNGO_ID(7, "shopNGo"),
    SERVICE_BANCONTACT_ID(8, "Bancontact"),
    SERVICE_TRAVELCARD_ID(9, "TravelCard"),
    SERVICE_VPAY_ID(10, "V-pay"),
    SERVICE_WIFIT_ID(11, "WIFI"),
    SERVICE_CARWASH_ID(12, "CARWASH"),
    SERVICE_Q8_LIBERTY_ID(13, "Q8 Liberty Card"),
    SERVICE_NESPRESSO_ID(14, "Nespresso"),
    SERVICE_MAESTRO_ID(15, "Maestro"),
    SERVICE_XXIMO_ID(16, "Xximo"),
    SERVICE_MASTERCARD_ID(17, "MasterCard"),
    SERVICE_FLEETPASS_ID(18, "Fleetpas+"),
    SERVICE_PINPASS_ID(19, "PINPas"),
    SERVICE_DOUWE_EGBERTS_ID(20, "Douwe Egberts"),
    SERVICE_UTA_ID(21, "UTA"),
    SERVICE_PANOS_ID(22, "Panos"),
    SERVICE_COFFEE_ID(23, "Coffee"),
    SERVICE_BAKE_OFF_ID(24, "Bake off");

    private int type;

    private String title;

    ServiceType(int type, String title) {
        this.type = type;
        this.title = title;
    }

    /**
     * Returns the title of the first constant whose code matches; for example, 17 gives
     * "MasterCard" and 99 gives null.
     */
    public static String getServiceName(int serviceType)
    {
        for(ServiceType service : values())
        {
            if(service.type == serviceType)
            {
                return service.title;
            }
        }

        return null;
    }

    /**
     * Uses the same scan as getServiceName but never returns null; for example, 99 gives
     * SERVICE_OTHER.
     */
    public static  ServiceType getServiceType(int serviceType)
    {
        for(ServiceType service : values())
        {
            if(service.type == serviceType)
            {
                return service;
            }
        }

        return SERVICE_OTHER;
    }

    /**
     * Matching ignores case, so "visa" gives SERVICE_VISA_ID. A null title matches nothing,
     * because equalsIgnoreCase(null) is false, so it yields SERVICE_OTHER.
     */
    public static ServiceType getServiceType(String title) {
        for (ServiceType type : values()) {
            if (type.title.equalsIgnoreCase(title)) {
                return type;
            }
        }
        return SERVICE_OTHER;
    }

    public int getType() {
        return type;
    }
}
