/*
 * Fetches the doctors at a location through the "mlocdoc" operation and reports success or failure
 * to a Handler. Unlike the other open-mode requests, the customer id is supplied by the caller
 * rather than read from preferences. It is sent whether or not a session exists.
 * ResponseManager.parseHospitalDoctorResponse gets the reply together with the location id.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;

import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetLocationDoctorThread extends Thread {

	private static final String TAG = "GetLocationDoctorThread";

	private final Context context;
	private final Handler mHandler;
	private int locid;
	private String cid;

	private static final String OPERATION = "mlocdoc";

	public static final int CARE_DOCTORS_SUCCESS = 222;
	public static final int CARE_DOCTORS_FAIL = 223;

	public GetLocationDoctorThread(Context context, Handler mHandler,
			int locid, String cid) {
		this.context = context;
		this.mHandler = mHandler;
		this.locid = locid;
		this.cid = cid;
	}

	@Override
	public void run() {

		String session_id = DbManager.getInstance(context).getSessionId();
		// form the http request
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

		// Without a session, only the open flag is added here. The cid and locid fields follow in
		// both cases.
		if (session_id != null) {
			nameValuePairs.add(new BasicNameValuePair(
					"sessionid", session_id));
		} else {
			nameValuePairs.add(new BasicNameValuePair("isopen", "1"));
		}
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("locid", ""
				+ locid));

		String response = RequestManager.sendRequest(context, OPERATION,
				nameValuePairs);

		// A null, empty or case-insensitive "null" reply fails without being parsed.
		if (response != null && !response.equals("")
				&& !response.equalsIgnoreCase("null")) {
			boolean isSuccess = ResponseManager.parseHospitalDoctorResponse(
					context, response, locid);

			// The parser's boolean alone selects CARE_DOCTORS_SUCCESS or CARE_DOCTORS_FAIL, and
			// neither message carries data.
			if (isSuccess) {
				sendSuccess();
			} else {
				sendFailure();
			}

		} else {
			sendFailure();
		}
	}

	private void sendSuccess() {
		mHandler.sendEmptyMessage(CARE_DOCTORS_SUCCESS);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(CARE_DOCTORS_FAIL);

	}
}
