/*
 * Fetches a doctor's e-consult time slots for one date through the "meconslot" operation and posts
 * them to a Handler. A stored session id is required. The doctor id, type and date are sent, and
 * ResponseManager.parseEconsultTimeResponse turns the reply into a list of strings. A non-empty
 * list is delivered as the object of TIME_AVAIL_SUCCESS, and every other branch posts
 * TIME_AVAIL_FAIL with no data.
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

public class GetEconsultTimeSchedule extends Thread {

	private static final String TAG = "GetEconsultTimeThread";

	private final Context context;
	private final Handler mHandler;
	private final String docid, doa;
	private final int type;

	private static final String OPERATION = "meconslot";

	public static final int TIME_AVAIL_SUCCESS = 155;
	public static final int TIME_AVAIL_FAIL = 156;

	public GetEconsultTimeSchedule(Context context, Handler mHandler,
			String docid, int type, String doa) {
		this.context = context;
		this.mHandler = mHandler;
		this.docid = docid;
		this.type = type;
		this.doa = doa;
	}

	@Override
	public void run() {

		String session_id = DbManager.getInstance(context).getSessionId();
		// form the http request
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

		if (session_id != null) {

			nameValuePairs.add(new BasicNameValuePair(
					"sessionid", session_id));

			nameValuePairs.add(new BasicNameValuePair("docid", ""
					+ docid));

			nameValuePairs.add(new BasicNameValuePair("type", ""
					+ type));

			// Because the date is joined to an empty string, a null doa is sent as the text "null"
			// instead of being left out.
			nameValuePairs.add(new BasicNameValuePair("doa", "" + doa));

			String response = RequestManager.sendRequest(context, OPERATION,
					nameValuePairs);

			// A null, empty or case-insensitive "null" reply fails without reaching the parser.
			if (response != null && !response.equals("")
					&& !response.equalsIgnoreCase("null")) {

				ArrayList<String> DateResponse = ResponseManager
						.parseEconsultTimeResponse(context, response);

				// Both a null list and an empty list end in failure, so success always carries at
				// least one slot.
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
		// The Handler receives the slots in msg.obj and has to cast them back to
		// ArrayList<String>.
		Message msg = new Message();
		msg.what = TIME_AVAIL_SUCCESS;
		msg.obj = DateResponse;
		mHandler.sendMessage(msg);
	}

	private void sendFailiure() {
		mHandler.sendEmptyMessage(TIME_AVAIL_FAIL);

	}
}
