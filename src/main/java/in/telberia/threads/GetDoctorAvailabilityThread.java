/*
 * Asks the server, through the "mavail" operation, about a doctor's availability for a date,
 * location and appointment type, and reports the result to a Handler. The constructor stores the
 * query values. run builds the form fields, sends them with RequestManager and hands any usable
 * reply to ResponseManager.parseDocAvailResponse. Running it as a thread keeps the network call
 * off the thread that started it.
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

public class GetDoctorAvailabilityThread extends Thread {

	private static final String TAG = "GetDoctorAvailabilityThread";
	private final Context context;
	private final Handler mHandler;
	private final String doa;
	private final int docid, locationid, apptype;
	private static final String OPERATION = "mavail";
	/**
	 * These are the message codes the Handler receives. Success or failure comes from the parser's
	 * result, while the error code marks a reply that could not be used.
	 */
	public static final int APTDOCTOR_AVAIL_SUCCESS = 150;
	public static final int APTDOCTOR_AVAIL_FAIL = 151;
	public static final int APTDOCTOR_AVAIL_ERROR = 153;
	
	public GetDoctorAvailabilityThread(Context context, Handler mHandler,
			 int docid, String doa,int locationid,int apptype) {
		this.context = context;
		this.mHandler = mHandler;
		this.docid = docid;
		this.doa = doa;
		this.locationid = locationid;
		this.apptype = apptype;
	}
	
	@Override
	public void run() {

		// A stored session id selects a signed-in request. Without one, the request is sent in
		// open mode and carries the customer id read from preferences instead.
		String session_id = DbManager.getInstance(context).getSessionId();
		// form the http request
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

		if (session_id != null) {
			nameValuePairs.add(new BasicNameValuePair(
					"sessionid", session_id));
		} else {
			String cid = AppPref.getPref(context, "custid");
			nameValuePairs.add(new BasicNameValuePair("isopen", "1"));
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
		}

		// Numeric ids become text by joining them to an empty string, so docid 42 is sent as "42".
		nameValuePairs.add(new BasicNameValuePair("docid", ""
				+ docid));
		nameValuePairs.add(new BasicNameValuePair("doa", doa));
		nameValuePairs.add(new BasicNameValuePair("locid", ""
				+ locationid));
		nameValuePairs.add(new BasicNameValuePair("apptype", ""
				+ apptype));

		String response = RequestManager.sendRequest(context, OPERATION,
				nameValuePairs);

		// A null reply, an empty body or the text "null" in any letter case all count as no reply,
		// and parsing is skipped.
		if (response != null && !response.equals("")
				&& !response.equalsIgnoreCase("null")) {

			// The parser's int is passed through unchanged as the message code, so the Handler
			// sees whatever value it returns.
			int feesResponse = ResponseManager.parseDocAvailResponse(context,
					response);

			sendResponse(feesResponse);

		} else
			sendResponse(APTDOCTOR_AVAIL_ERROR);

	}
	
	private void sendResponse(int feesResponse) {
		mHandler.sendEmptyMessage(feesResponse);
	}

}
