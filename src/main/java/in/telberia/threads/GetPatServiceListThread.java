/*
 * Sends the stored session id to the "mslist" operation and reports success or failure to a
 * Handler. Without a session nothing is sent, and SERLIST_FAIL is posted. A usable reply is parsed
 * by ResponseManager.parsePatientServiceListResponse, which also receives the Handler. Its boolean
 * chooses SERLIST_SUCCESS or SERLIST_FAIL.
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

public class GetPatServiceListThread extends Thread {
	private static final String TAG = "GetPatServiceListThread";

	private final Context context;
	private final Handler mHandler;

	private static final String OPERATION = "mslist";

	public static final int SERLIST_SUCCESS = 110;
	public static final int SERLIST_FAIL = 111;

	public GetPatServiceListThread(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}
	@Override
	public void run() {
		String session_id = DbManager.getInstance(context).getSessionId();

		if (session_id != null) {
			// form the http request
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

				nameValuePairs.add(new BasicNameValuePair(
						"sessionid", session_id));
			

			String response = RequestManager.sendRequest(context, OPERATION,
					nameValuePairs);

			// A null, empty or case-insensitive "null" reply fails without reaching the parser.
			if (response != null && !response.equals("")
					&& !response.equalsIgnoreCase("null")) {

				boolean isSuccess = ResponseManager
						.parsePatientServiceListResponse(context, response,
								mHandler);

				// The message posted here has no object, so only the code tells the Handler how
				// the request ended.
				if (isSuccess) {
					sendSuccess();
				} else {
					sendFailure();
				}

			} else {
				sendFailure();
			}
		} else {
			sendFailure();
		}
	}

	private void sendSuccess() {
		mHandler.sendEmptyMessage(SERLIST_SUCCESS);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(SERLIST_FAIL);

	}
}
