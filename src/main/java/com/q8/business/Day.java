/*
 * Holds one day's opening and closing times as strings, parsed from "open-close" text or given
 * directly, and carries them across Android parcels.
 */
package com.q8.business;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.StringUtils;

public class Day implements Parcelable {

    public String openingTime;

    public String closingTime;

    /**
     * Blank text, or text without a hyphen, leaves both times null; "08:00-20:00" gives 08:00 and
     * 20:00, and with more hyphens only the first two parts are kept.
     */
    public Day(String formattedHours) {

        if (StringUtils.isBlank(formattedHours)) {
            return;
        }

        String[] openingClosingTimes = formattedHours.split("-");
        if (openingClosingTimes.length < 2) {
            return;
        }

        openingTime = openingClosingTimes[0];
        closingTime = openingClosingTimes[1];
    }

    public Day(String openingTime, String closingTime) {
        this.openingTime = openingTime;
        this.closingTime = closingTime;
    }

    public boolean is24Hours() {

        if (openingTime == null) {
            return false;
        }

        if (closingTime == null) {
            return false;
        }

        // True only for exactly "00:00" to "24:00"; a missing time means the day is not 24 hours.
        return openingTime.compareTo("00:00") == 0 && closingTime.compareTo("24:00") == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(openingTime);
        dest.writeString(closingTime);
    }

    /**
     * Reads in the order writeToParcel writes, opening time before closing time; changing one
     * order without the other swaps the fields.
     */
    public Day(Parcel in) {
        openingTime = in.readString();
        closingTime = in.readString();
    }

    public static final Creator<Day> CREATOR = new Creator<Day>() {
        @Override
        public Day createFromParcel(Parcel source) {
            return new Day(source);
        }

        @Override
        public Day[] newArray(int size) {
            return new Day[size];
        }
    };
}
