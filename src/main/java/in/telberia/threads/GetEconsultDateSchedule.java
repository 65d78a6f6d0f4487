/*
 * Fetches the dates on which a doctor has e-consult slots, through the "mecondt" operation, and
 * posts them to a Handler. run contacts the server only when a session id is stored.
 * ResponseManager.parseEconsultDateResponse turns the reply into a list of strings. A non-empty
 * list is sent back as the message object under DATE_AVAIL_SUCCESS. Every other outcome, including
 * a missing session, sends DATE_AVAIL_FAIL with no object.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetEconsultDateSchedule extends Thread {

	private static final String TAG = "GetEconsultDateThread";

	private final Context context;
	private final Handler mHandler;
	private final String docid;
	private final int type;

	private static final String OPERATION = "mecondt";

	public static final int DATE_AVAIL_SUCCESS = 150;
	public static final int DATE_AVAIL_FAIL = 151;

	public GetEconsultDateSchedule(Context context, Handler mHandler,
			String docid, int type) {
		this.context = context;
		this.mHandler = mHandler;
		this.docid = docid;
		this.type = type;
	}

	@Override
	public void run() {

		String session_id = DbManager.getInstance(context).getSessionId();
		// form the http request
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

		// There is no open-mode fallback here: without a session the request is not sent and the
		// failure code is posted.
		if (session_id != null) {
			nameValuePairs.add(new BasicNameValuePair(
					"sessionid", session_id));

			// Joining docid to an empty string means a null id is sent as the text "null" rather
			// than left out.
			nameValuePairs.add(new BasicNameValuePair("docid", ""
					+ docid));

			nameValuePairs.add(new BasicNameValuePair("type", ""
					+ type));

			String response = RequestManager.sendRequest(context, OPERATION,
					nameValuePairs);

			if (response != null && !response.equals("")
					&& !response.equalsIgnoreCase("null")) {

				ArrayList<String> DateResponse = ResponseManager
						.parseEconsultDateResponse(context, response);

				// An empty list is reported as failure, so a success message always carries at
				// least one date.
				if ((DateResponse != null) && (DateResponse.size() > 0)) {
					sendSuccess(DateResponse);
				} else {
					// some error code
					sendFailiure();
				}

			} else {
				// some error code
				sendFailiure();
			}
		} else {
			// some error code
			sendFailiure();
		}
	}

	private void sendSuccess(ArrayList<String> DateResponse) {
		// The list travels in msg.obj, and the receiving Handler has to cast it back to
		// ArrayList<String>.
		Message msg = new Message();
		msg.what = DATE_AVAIL_SUCCESS;
		msg.obj = DateResponse;
		mHandler.sendMessage(msg);
	}

	private void sendFailiure() {
		mHandler.sendEmptyMessage(DATE_AVAIL_FAIL);

	}
}
