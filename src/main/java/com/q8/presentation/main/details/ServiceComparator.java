/*
 * Sorts services by where their type sits in a fixed ranking array, comparing the two positions by
 * subtraction.
 */
package com.q8.presentation.main.details;

import com.q8.business.Service;
import com.q8.business.ServiceType;

import java.util.Comparator;

public class ServiceComparator implements Comparator<Service> {
	private ServiceType[] order = { ServiceType.SERVICE_PINPASS_ID, ServiceType.SERVICE_Q8_LIBERTY_ID, ServiceType.SERVICE_BANCONTACT_ID, ServiceType.SERVICE_MAESTRO_ID,
									ServiceType.SERVICE_VISA_ID, ServiceType.SERVICE_MASTERCARD_ID, ServiceType.SERVICE_AMERICAN_EXPRESS_ID };

	private int indexOf(Service service) {
		for (int i = 0; i < order.length; i++) {
			if (service.getServiceType() == order[i])
				return i;
		}
		// Every type outside the ranking gets 7, so it sorts after all ranked types and ties with
		// other unranked ones.
		return order.length;
	}

	public int compare(Service lhs, Service rhs) {
		return (indexOf(lhs) - indexOf(rhs));
	}
}
