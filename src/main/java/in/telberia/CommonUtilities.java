package in.telberia;

import android.content.Context;

/**
 * Common constants for GCM push notifications.
 */
public final class CommonUtilities {

	// GCM sender id
	public final static String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "AndroidHive GCM";

	/**
	 * Broadcast action for displaying a push message; EXTRA_MESSAGE is the extra key carrying its
	 * text.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "in.smartrx.PudhService.DISPLAY_MESSAGE";

	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Does nothing.
	 */
	static void displayMessage1(Context context, String message) {
	}
}
