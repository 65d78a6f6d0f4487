package in.telberia;

import android.app.Application;

import in.telberia.business.ValidateAccountResponse;

import java.util.ArrayList;

/**
 * The application: holds what the screens share while the app runs. validateResponce keeps the
 * accounts that a mobile number matched until the user picks one; mRoom, mStream and
 * isStreamResume keep the e-consultation video call.
 */
public class AppDelegate extends Application {

	public ArrayList<ValidateAccountResponse> validateResponce;
	public Object mRoom;
	public Object mStream;
	public boolean isStreamResume;
}
