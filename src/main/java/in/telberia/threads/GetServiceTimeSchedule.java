/*
 * Fetches a list of time strings for the given doa value from the "mstime" operation on a worker
 * thread and hands it to the caller's Handler. It works with or without a session: a stored
 * session id is sent when present, otherwise the value saved under the "custid" preference is sent
 * as cid together with isopen=1. A non-empty parsed list is posted as TIME_AVAIL_SUCCESS with the
 * list in msg.obj. A blank response, or a null or empty list, posts TIME_AVAIL_FAIL.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetServiceTimeSchedule extends Thread {
	private final Context context;
	private final Handler mHandler;
	private final String doa;
	private static final String TAG = "GetServiceTimeSchedule";
	private static final String OPERATION = "mstime";

	public static final int TIME_AVAIL_SUCCESS = 155;
	public static final int TIME_AVAIL_FAIL = 156;

	public GetServiceTimeSchedule(Context context, Handler mHandler, String doa) {
		this.context = context;
		this.mHandler = mHandler;
		this.doa = doa;
	}

	@Override
	public void run() {

		String session_id = DbManager.getInstance(context)
				.getSessionId();
		// Capacity 3 matches the larger branch: isopen, cid and doa.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		if (session_id != null) {

			nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
		} else {
			// No session: the request is identified by the preference value instead, so this path
			// needs no login.
			String cid = AppPref.getPref(context, "custid");

			nameValuePairs.add(new BasicNameValuePair("isopen", "1"));
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
		}

		// String concatenation turns a null doa into the text "null" rather than a null parameter
		// value.
		nameValuePairs.add(new BasicNameValuePair("doa", "" + doa));
		final String response = RequestManager.sendRequest(context, OPERATION,
				nameValuePairs);

		if (response == null || response.equals("")
				|| response.equalsIgnoreCase("null")) {
			sendFailiure();
			return;
		}

		ArrayList<String> timeList = null;
		timeList = ResponseManager
				.parseServiceTimeResponse(context, response);

		// An empty list is treated as failure, so a success message always carries at least one
		// entry.
		if (timeList != null && timeList.size() > 0) {
			sendSuccess(timeList);
		} else {
			sendFailiure();
		}

	}

	private void sendSuccess(final ArrayList<String> timeList) {
		final Message msg = new Message();
		msg.what = TIME_AVAIL_SUCCESS;
		msg.obj = timeList;
		mHandler.sendMessage(msg);
	}

	private void sendFailiure() {
		mHandler.sendEmptyMessage(TIME_AVAIL_FAIL);
	}

}
