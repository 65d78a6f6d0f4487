package in.telberia.http.log;

import android.util.Log;

/**
 * Debug log of the upload clients.
 */
public class LogDumper {

	public static void d(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}
}
