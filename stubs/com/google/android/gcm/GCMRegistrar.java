// Stand-in for the old GCM client library (not served by any registry): registers the device and hands the id to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String EXTRA_MESSAGE_TYPE = "message_type";
	static final String EXTRA_TOTAL_DELETED = "total_deleted";
	static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The stored registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Starts the app's GCMIntentService (the class of that name in the app's package) with a
	 * registration: an id made from the package and the sender ids, or the error INVALID_SENDER
	 * when no sender id is given. The service stores the id and calls onRegistered.
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService"));
		String senders = senderIds == null ? "" : TextUtils.join(",", senderIds);
		if (senders.trim().length() == 0) {
			intent.putExtra(EXTRA_ERROR, "INVALID_SENDER");
		} else {
			String id = UUID.nameUUIDFromBytes((context.getPackageName() + "|" + senders).getBytes()).toString();
			intent.putExtra(EXTRA_REGISTRATION_ID, id);
		}
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
