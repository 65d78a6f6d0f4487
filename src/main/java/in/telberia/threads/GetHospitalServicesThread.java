/*
 * Fetches the general list of hospital services through the "mhservice" operation, which needs no
 * query fields beyond authentication, and reports success or failure to a Handler. The session id
 * is sent when one is stored. Otherwise the request is marked open and carries the customer id
 * from preferences. ResponseManager.parseHServiceResponse handles the reply, and only its boolean
 * reaches the Handler, as HSERVICES_SUCCESS or HSERVICES_FAIL.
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

public class GetHospitalServicesThread extends Thread {

	private static final String TAG = "GetHospitalServicesThread";

	private final Context context;
	private final Handler mHandler;

	private static final String OPERATION = "mhservice";

	public static final int HSERVICES_SUCCESS = 410;
	public static final int HSERVICES_FAIL = 411;

	public GetHospitalServicesThread(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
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
		String response = RequestManager.sendRequest(context, OPERATION,
				nameValuePairs);

		// Blank or literal "null" replies are treated like a missing one, so the parser only sees
		// text that is not empty.
		if (response != null && !response.equals("")
				&& !response.equalsIgnoreCase("null")) {

			boolean isSuccess = ResponseManager.parseHServiceResponse(context,
					response);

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
		mHandler.sendEmptyMessage(HSERVICES_SUCCESS);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(HSERVICES_FAIL);

	}
}
