// Stand-in for the old GCM client library (not served by any registry): turns registration and message intents into the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	private final String[] mSenderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		mSenderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/** Returning true registers again with the service's sender ids. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	/**
	 * A REGISTRATION intent carries "registration_id" (stored, then onRegistered),
	 * "unregistered" (cleared, then onUnregistered with the old id) or "error"
	 * (SERVICE_NOT_AVAILABLE goes to onRecoverableError, any other to onError). A RECEIVE intent
	 * goes to onMessage, or to onDeletedMessages when its "message_type" is "deleted_messages".
	 */
	@Override
	public void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
				String oldId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldId);
			} else if (GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
				if (onRecoverableError(context, error))
					GCMRegistrar.register(context, mSenderIds);
			} else if (error != null) {
				onError(context, error);
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra(GCMRegistrar.EXTRA_MESSAGE_TYPE))) {
				int total = 0;
				try {
					total = Integer.parseInt(intent.getStringExtra(GCMRegistrar.EXTRA_TOTAL_DELETED));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				onDeletedMessages(context, total);
			} else {
				onMessage(context, intent);
			}
		}
	}
}
