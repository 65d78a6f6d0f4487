/*
 * Requests the content for one hospital service id through the "mhoffdetail" operation and reports
 * success or failure to a Handler. Signed-in users send their session id; otherwise the request
 * goes in open mode with the customer id from preferences. The reply, the Handler and the service
 * id are passed to ResponseManager.parseHospitalServiceContent. Its boolean result picks the
 * message code, and the posted message carries no data.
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

public class GetHospitalServiceDescriptionThread extends Thread {

	private static final String TAG = "ServiceDescriptionThread";

	private final Context context;
	private final Handler mHandler;
	private final int serviceid;
	private static final String OPERATION = "mhoffdetail";
	public static final int SERVICE_DESCRIPTION_SUCCESS = 522;
	public static final int SERVICE_DESCRIPTION_FAIL = 523;

	public GetHospitalServiceDescriptionThread(Context context,
			Handler mHandler, int Serviceid) {
		this.context = context;
		this.mHandler = mHandler;
		this.serviceid = Serviceid;
	}

	@Override
	public void run() {

		String session_id = DbManager.getInstance(context).getSessionId();
		// form the http request
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

		// The service id is added in both branches, and only the authentication fields differ
		// between them.
		if (session_id != null) {
			nameValuePairs.add(new BasicNameValuePair(
					"sessionid", session_id));
			nameValuePairs.add(new BasicNameValuePair("serviceid",
					"" + serviceid));
		} else {
			String cid = AppPref.getPref(context, "custid");
			nameValuePairs.add(new BasicNameValuePair("serviceid",
					"" + serviceid));
			nameValuePairs.add(new BasicNameValuePair("isopen", "1"));
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
		}

		String response = RequestManager.sendRequest(context, OPERATION,
				nameValuePairs);

		// A null, empty or "null" reply skips parsing and posts SERVICE_DESCRIPTION_FAIL.
		if (response != null && !response.equals("")
				&& !response.equalsIgnoreCase("null")) {

			boolean isSuccess = ResponseManager.parseHospitalServiceContent(
					context, response, mHandler, serviceid);

			// Any false result from the parser is reported with the same failure code as a missing
			// reply, so the Handler cannot tell the two apart.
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
		mHandler.sendEmptyMessage(SERVICE_DESCRIPTION_SUCCESS);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(SERVICE_DESCRIPTION_FAIL);

	}
}
