package in.telberia;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gcm.GCMRegistrar;

import in.telberia.data.AppPref;

/**
 * Registers the device for push messages. The GCM client hands the id to GCMIntentService,
 * whose onRegistered stores it under "regId". A device that holds an id already just stores it.
 */
public class PushService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
		if (regId.equals("")) {
			GCMRegistrar.register(getApplicationContext(), CommonUtilities.SENDER_ID);
		} else {
			AppPref.updatePref(getApplicationContext(), "regId", regId);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
