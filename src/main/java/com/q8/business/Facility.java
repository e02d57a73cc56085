/*
 * Parcelable record of a station facility, holding its station id, code and name as strings.
 */
package com.q8.business;

import android.os.Parcel;
import android.os.Parcelable;

public class Facility implements Parcelable{

    public String stationId;

    public String code;

    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.stationId);
        dest.writeString(this.code);
        dest.writeString(this.name);
    }

    /**
     * Leaves all three fields null for the caller to set.
     */
    public Facility() {
    }

    /**
     * Must read the strings in the order writeToParcel writes them: station id, code, name.
     */
    public Facility(Parcel in) {
        this.stationId = in.readString();
        this.code = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Facility> CREATOR = new Parcelable.Creator<Facility>() {
        @Override
        public Facility createFromParcel(Parcel source) {
            return new Facility(source);
        }

        @Override
        public Facility[] newArray(int size) {
            return new Facility[size];
        }
    };
}
