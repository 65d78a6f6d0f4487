// Stand-in for the Citrus card payments SDK (a billing service no registry serves): the paying customer's details.
package com.citrus.payment;

import org.json.JSONObject;

public class UserDetails {

	private final JSONObject mCustomer;

	/** Keys such as firstName, lastName, email, mobileNo and the address fields. */
	public UserDetails(JSONObject customer) {
		mCustomer = customer;
	}

	public JSONObject getCustomer() {
		return mCustomer;
	}
}
