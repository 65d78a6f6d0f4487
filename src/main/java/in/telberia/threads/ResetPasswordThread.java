/*
 * Asks the server to reset the password for a mobile number on a worker thread and tells the
 * caller's Handler whether it worked. run reads the customer id from preferences, sends it with
 * the mobile number and lets the response parser decide success. A missing, empty or "null" reply
 * counts as failure. Both outcomes are empty messages identified only by msg.what.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;

import in.telberia.data.AppPref;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ResetPasswordThread extends Thread {
	private static final String TAG = "ResetPasswordThread";
	private String mobile;
	private Handler mHandler;
	private static final String OPERATION = "mreset";
	public static final int PASSWORD_RECOVER_SUCCESS = 11;
	public static final int PASSWORD_RECOVER_ERROR = 12;
	private final Context context;

	public ResetPasswordThread(String mobile, Handler mHandler, Context context) {

		this.mobile = mobile;
		this.mHandler = mHandler;
		this.context = context;
	}

	@Override
	public void run() {
		// Read on each run, so the request carries whatever customer id is stored at that moment.
		String cid = AppPref.getPref(context, "custid");
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));

		String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
		// The parser is consulted only for a non-empty body that is not the text "null".
		if (response != null && !response.equals("") && !response.equalsIgnoreCase("null")) {
			boolean isSuccess = ResponseManager.parsePasswordRecoverResponse(context, response);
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
		mHandler.sendEmptyMessage(PASSWORD_RECOVER_SUCCESS);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(PASSWORD_RECOVER_ERROR);
	}

}
