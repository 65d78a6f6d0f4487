/*
 * Loads the list of e-consult requests for a consultation id and a type through the "mereqlist"
 * operation and reports it to a Handler. Without a stored session id nothing is sent, and
 * ECONSULT_REQUEST_LIST_FAIL is posted. ResponseManager.parseEconSendRequestResponse parses the
 * reply into EconsultRequestListResponse objects. That list becomes the object of the success
 * message.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import in.telberia.business.EconsultRequestListResponse;
import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetEconsultRequestListThread extends Thread {

	private static final String TAG = "EconSumptomsColseThread";
	private final Context context;
	private final Handler mHandler;
	private String conid;
	/**
	 * The default of 0 is replaced by the constructor before run can read it.
	 */
	private int type = 0;

	private static final String OPERATION = "mereqlist";

	public static final int ECONSULT_REQUEST_LIST_SUCCESS = 417;
	public static final int ECONSULT_REQUEST_LIST_FAIL = 418;

	public GetEconsultRequestListThread(Context context, Handler mHandler,
			String conid, int type) {
		this.context = context;
		this.mHandler = mHandler;
		this.conid = conid;
		this.type = type;
	}

	@Override
	public void run() {

		String session_id = DbManager.getInstance(context).getSessionId();

		if (session_id != null) {

			// form the http request
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair(
					"sessionid", session_id));

			nameValuePairs.add(new BasicNameValuePair("conid",
					conid));

			// The type is sent as its decimal text, so 2 becomes "2".
			nameValuePairs.add(new BasicNameValuePair("type",
					String.valueOf(type)));

			String response = RequestManager.sendRequest(context, OPERATION,
					nameValuePairs);

			// Only a null reply is rejected here. An empty or "null" text goes on to the parser,
			// and a null result from the parser then leads to failure.
			if (response == null) {
				sendFailure();
			} else {

				ArrayList<EconsultRequestListResponse> mEconsultRequestListResponse = ResponseManager
						.parseEconSendRequestResponse(response, context);

				// A non-null list counts as success even when it is empty, so the Handler must
				// cope with zero entries.
				if (mEconsultRequestListResponse != null) {
					sendSuccess(mEconsultRequestListResponse);
				} else {
					sendFailure();
				}
			}

		} else {
			sendFailure();
		}

	}

	private void sendSuccess(
			ArrayList<EconsultRequestListResponse> mEconsultRequestListResponse) {
		Message msg = new Message();
		msg.what = ECONSULT_REQUEST_LIST_SUCCESS;
		msg.obj = mEconsultRequestListResponse;
		mHandler.sendMessage(msg);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(ECONSULT_REQUEST_LIST_FAIL);

	}

}
