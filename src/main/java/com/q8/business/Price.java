/*
 * Carries a proposed price and discount for one fuel at one station. Its parcel form writes fuel
 * type, station id, effective date and the two floats in a fixed order.
 */
package com.q8.business;

import android.os.Parcel;
import android.os.Parcelable;

public class Price implements Parcelable {
	public Fuel fuel;
	public float proposedPrice;
	public float discount; // defaults to 0.00
	public String effectiveDate;
	public String stationId;

	public Price() {
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them; changing one side alone
	 * misreads every later field.
	 */
	public Price(Parcel in) {
		fuel = Fuel.getFuel(in.readInt());
		stationId = in.readString();
		effectiveDate = in.readString();
		proposedPrice = in.readFloat();
		discount = in.readFloat();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// fuel must be set before parceling; Fuel.getFuel maps its int type back on reading.
		dest.writeInt(fuel.getType());
		dest.writeString(stationId);
		dest.writeString(effectiveDate);
		dest.writeFloat(proposedPrice);
		dest.writeFloat(discount);
	}

	public static final Parcelable.Creator<Price> CREATOR = new Parcelable.Creator<Price>() {
		public Price createFromParcel(Parcel in) {
			return new Price(in);
		}

		public Price[] newArray(int size) {
			return new Price[size];
		}
	};

	public void setFuel(Fuel fuel) {
		this.fuel = fuel;
	}
}
