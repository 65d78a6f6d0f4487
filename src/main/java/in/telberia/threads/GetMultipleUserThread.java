/*
 * Sends the stored session id to the "mmulti" operation and reports success or failure to a
 * Handler. Nothing is sent without a stored session id. ResponseManager.parseMultipleUserResponse
 * receives the reply and the context. Its boolean picks MULTI_USER_SUCCESS or MULTI_USER_FAIL, and
 * the message carries no data.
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

public class GetMultipleUserThread extends Thread {

	private static final String TAG = "MultiUserDownloadThread";

	private final Context context;
	private final Handler mHandler;

	private static final String OPERATION = "mmulti";

	public static final int MULTI_USER_SUCCESS = 58;
	public static final int MULTI_USER_FAIL = 59;

	public GetMultipleUserThread(Context context, Handler mHandler) {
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
			// This line is printed to standard output before the reply is checked, whatever the
			// reply is.
			System.out.println("multiuser request completed..");

			// Only null is rejected here. Empty or "null" text is left for the parser to judge.
			if (response == null) {
				sendFailure();
			} else {

				boolean isSuccess = ResponseManager.parseMultipleUserResponse(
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
		mHandler.sendEmptyMessage(MULTI_USER_SUCCESS);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(MULTI_USER_FAIL);

	}

}
