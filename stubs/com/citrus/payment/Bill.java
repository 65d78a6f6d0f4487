// Stand-in for the Citrus card payments SDK (a billing service no registry serves): the bill the merchant's server signed, as JSON.
package com.citrus.payment;

import org.json.JSONException;
import org.json.JSONObject;

public class Bill {

	private final JSONObject mJson;

	/** A text that is no JSON object gives a bill with no fields, which no charge accepts. */
	public Bill(String bill) {
		JSONObject json;
		try {
			json = new JSONObject(bill);
		} catch (JSONException e) {
			json = null;
		}
		mJson = json;
	}

	public boolean isValid() {
		return mJson != null && mJson.has("amount");
	}

	/** The amount is either {"value": ..., "currency": ...} or a plain value. */
	public String getAmount() {
		if (mJson == null)
			return "";
		JSONObject amount = mJson.optJSONObject("amount");
		return amount != null ? amount.optString("value") : mJson.optString("amount");
	}

	public String getCurrency() {
		JSONObject amount = mJson == null ? null : mJson.optJSONObject("amount");
		return amount != null ? amount.optString("currency", "INR") : "INR";
	}
}
