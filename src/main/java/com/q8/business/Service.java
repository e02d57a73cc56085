/*
 * Represents one station service in two shapes, chosen by build type. The IDS build carries a
 * station id and name read from the database; other builds carry a ServiceType resolved from a
 * code or a name. The parcel format follows the same switch. The ServiceType drives the lookups of
 * logo and payment-card drawables.
 */
package com.q8.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Lists;
import com.q8.R;
import com.q8.presentation.BuildType;

import java.util.Collections;
import java.util.List;

public class Service implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The format depends on the build, so writer and reader must run under the same build
		// type. The IDS form is two strings, the other a single int.
		if (BuildType.buildingIDSApp()) {
			dest.writeString(stationId);
			dest.writeString(name);
		} else {
			dest.writeInt(serviceType.getType());
		}
	}

	public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
		public Service createFromParcel(Parcel in) {
			// Mirrors writeToParcel: two strings go through the Parcel constructor, one int
			// through the code constructor.
			if (BuildType.buildingIDSApp()) {
				return new Service(in);
			} else {
				return new Service(in.readInt());
			}
		}

		public Service[] newArray(int size) {
			return new Service[size];
		}
	};

	public String stationId;
	public String name;
	/**
	 * Set only by the int and String constructors.
	 */
	private ServiceType serviceType;

	public Service() {
	}

	public Service(Parcel in) {
		stationId = in.readString();
		name = in.readString();
	}

	public Service(int serviceCode) {
		serviceType = ServiceType.getServiceType(serviceCode);
	}

	public Service(String serviceName) {
		serviceType = ServiceType.getServiceType(serviceName);
	}

	/**
	 * Gets the logo Id of the service
	 *
	 * @return The int which represents id of drawable resource
	 */
	public int getServiceLogoId() {
		// Types without a logo fall to default and return -1, so callers must check the result
		// before using it as a drawable id.
		switch (serviceType) {
			case SERVICE_AUTOGRILL_ID:
				return R.drawable.custom_logo_autogrill;

			case SERVICE_CARWASH_ID:
				return R.drawable.custom_logo_carwash;

			case SERVICE_DOUWE_EGBERTS_ID:
				return R.drawable.custom_logo_douwe_egberts;

			case SERVICE_FOODWAYS_ID:
				return R.drawable.custom_logo_foodways;

			case SERVICE_NESPRESSO_ID:
				return R.drawable.custom_logo_nespresso;

			case SERVICE_PANOS_ID:
				return R.drawable.custom_logo_panos;

			case SERVICE_SHOP_ID:
				return R.drawable.custom_logo_shop;

			case SERVICE_SHOPNGO_ID:
				return R.drawable.custom_logo_shopngo;

			case SERVICE_WIFIT_ID:
				return R.drawable.custom_logo_wifi;

			default:
				return -1;
		}
	}

	/**
	 * Gets the payment logo Ids of the service
	 *
	 * @return The list fo int which represents id of drawable resource
	 */
	public List<Integer> getPaymentLogoId(String country) {
		// country is read only in the Mastercard case, where it must be non-null. Belgium gets two
		// drawables; every other country gets one.
		switch (serviceType) {
			case SERVICE_BANCONTACT_ID:
				return Collections.singletonList(R.drawable.be_bancontact);

			case SERVICE_PINPASS_ID:
				return Collections.singletonList(R.drawable.nl_pinpas);
			case SERVICE_MAESTRO_ID:
				return Collections.singletonList(R.drawable.maestro);
			case SERVICE_Q8_LIBERTY_ID:
				return Collections.singletonList(R.drawable.liberty);
			case SERVICE_VISA_ID:
				return Collections.singletonList(R.drawable.visa);
			case SERVICE_AMERICAN_EXPRESS_ID:
				return Collections.singletonList(R.drawable.amex);
			case SERVICE_TRAVELCARD_ID:
				return Collections.singletonList(R.drawable.travelcard);
			case SERVICE_MASTERCARD_ID:
				if (country.equalsIgnoreCase("Belgium")) {
					return Lists.newArrayList(R.drawable.nl_mastercard, R.drawable.be_mastercard);
				} else if (country.equalsIgnoreCase("Netherlands")) {
					return Collections.singletonList(R.drawable.nl_mastercard);
				} else {
					return Collections.singletonList(R.drawable.nl_mastercard);
				}
			case SERVICE_MTC_CARD_ID:
				return Collections.singletonList(R.drawable.mtc);
			case SERVICE_DKV_ID:
				return Collections.singletonList(R.drawable.dkv);
			case SERVICE_UTA_ID:
				return Collections.singletonList(R.drawable.uta);
			case SERVICE_VPAY_ID:
				return Collections.singletonList(R.drawable.v_pay);
			case SERVICE_XXIMO_ID:
				return Collections.singletonList(R.drawable.xximo);
			case SERVICE_FLEETPASS_ID:
				return Collections.singletonList(R.drawable.fleetpass);
		}

		// Non-payment types end here with an empty list. It cannot be modified, nor can the
		// singleton lists above; only the Belgium list is mutable.
		return Collections.emptyList();
	}

	public ServiceType getServiceType() {
		return serviceType;
	}
}
