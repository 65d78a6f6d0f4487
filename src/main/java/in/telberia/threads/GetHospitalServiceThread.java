/*
 * Downloads the services offered at one location through the "mhoffer" operation and reports the
 * outcome to a Handler as an empty message. It authenticates with the stored session id when there
 * is one, and otherwise uses open mode with the customer id from preferences.
 * ResponseManager.parseHospitalServiceResponse receives the reply and the location id, and its
 * boolean decides between CARE_SERVICES_SUCCESS and CARE_SERVICES_FAIL.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetHospitalServiceThread extends Thread {

	private static final String TAG = "GetHospitalServicesThread";

	private final Context context;
	private final Handler mHandler;
	private final int locid;

	private static final String OPERATION = "mhoffer";

	public static final int CARE_SERVICES_SUCCESS = 412;
	public static final int CARE_SERVICES_FAIL = 413;

	public GetHospitalServiceThread(Context context, Handler mHandler, int locid) {
		this.context = context;
		this.mHandler = mHandler;
		this.locid = locid;
	}

	@Override
	public void run() {

		String session_id = DbManager.getInstance(context).getSessionId();
		// form the http request
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

		if (session_id != null) {
			nameValuePairs.add(new BasicNameValuePair(
					"sessionid", session_id));
		} else {
			String cid = AppPref.getPref(context, "custid");
			nameValuePairs.add(new BasicNameValuePair("isopen", "1"));
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
		}
		// This is added after the branch so that signed-in and open requests both carry the
		// location.
		nameValuePairs.add(new BasicNameValuePair("locid", ""
				+ locid));

		String response = RequestManager.sendRequest(context, OPERATION,
				nameValuePairs);

		// A null, empty or "null" reply goes straight to failure without calling the parser.
		if (response != null && !response.equals("")
				&& !response.equalsIgnoreCase("null")) {

			boolean isSuccess = ResponseManager
					.parseHospitalServiceResponse(context, response, locid);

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
		mHandler.sendEmptyMessage(CARE_SERVICES_SUCCESS);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(CARE_SERVICES_FAIL);

	}
}
