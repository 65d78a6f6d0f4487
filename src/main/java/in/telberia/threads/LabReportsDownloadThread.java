/*
 * Asks the "rxreport" operation for lab reports using the session id plus the values from
 * DbManager's getMobile and getPatientId. ResponseManager.parseLabReportsResponse then judges the
 * reply. Messages carry only a code: LAB_REPORTS_SUCCESS when the parser returns true, and
 * LAB_REPORTS_FAIL when there is no session, the response is null, or the parser returns false. A
 * blank or "null" response string is not rejected here and goes on to the parser.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LabReportsDownloadThread extends Thread {

	private final Context context;
	private final Handler mHandler;
	private static final String TAG = "LabReportsDownloadThread";
	private static final String OPERATION = "rxreport";

	public static final int LAB_REPORTS_SUCCESS = 48;
	public static final int LAB_REPORTS_FAIL = 49;

	public LabReportsDownloadThread(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {

		String session_id = DbManager.getInstance(context)
				.getSessionId();
		// mobile and patid are read even when no session exists and are sent as they are, null
		// included; only session_id decides whether a request is made.
		String mobile = DbManager.getInstance(context)
				.getMobile();
		String patid = DbManager.getInstance(context)
				.getPatientId();

		if (session_id != null) {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
			nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
			nameValuePairs.add(new BasicNameValuePair("patid", patid));
			
			String response = RequestManager.sendRequest(context, OPERATION,
					nameValuePairs);
			// The empty-string concatenation lets a null response be logged as "null" instead of
			// throwing.
			Log.i("labreports",""+response);
			if (response == null) {
				sendFailure();
				return;
			} else {
				boolean isSuccess = ResponseManager.parseLabReportsResponse(
						response, context);
				if (isSuccess) {
					sendSuccess();

				} else {
					sendFailure();
				}

			}

		} else {
			sendFailure();
		}
	}


	private void sendSuccess() {
		mHandler.sendEmptyMessage(LAB_REPORTS_SUCCESS);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(LAB_REPORTS_FAIL);

	}

}
