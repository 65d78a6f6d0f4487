/*
 * Fetches the available date strings for one doctor on a worker thread and reports back through
 * the caller's Handler. run reads the stored session id and posts it with the doctor id and type.
 * It parses the reply into a list of dates and then sends exactly one message: DATE_AVAIL_SUCCESS
 * with the list in msg.obj, or DATE_AVAIL_FAIL with no payload.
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

public class QikWellGetEconsultDateSchedule extends Thread {

	private static final String TAG = "GetEconsultDateThread";
	private static final String OPERATION = "rxdxdates";
	/**
	 * Codes the Handler receives in msg.what; callers switch on these values to tell the two
	 * outcomes apart.
	 */
	public static final int DATE_AVAIL_SUCCESS = 150;
	public static final int DATE_AVAIL_FAIL = 151;
	private final Context context;
	private final Handler mHandler;
	private final String docid;
	private final int type;

	public QikWellGetEconsultDateSchedule(final Context context,
			final Handler mHandler, final String docid, final int type) {
		this.context = context;
		this.mHandler = mHandler;
		this.docid = docid;
		this.type = type;
	}

	@Override
	public void run() {
		String session_id = DbManager.getInstance(context).getSessionId();
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				3);
		// Without a stored session the request is never sent, and the caller gets DATE_AVAIL_FAIL
		// at once.
		if (session_id != null) {
			nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
			nameValuePairs.add(new BasicNameValuePair("docid", "" + docid));
			nameValuePairs.add(new BasicNameValuePair("type", "" + type));
			String response = RequestManager.sendRequest(context, OPERATION,
					nameValuePairs);
			// A null reply, an empty body and the literal text "null" are all treated as no data
			// and skip parsing.
			if (response != null && !response.equals("")
					&& !response.equalsIgnoreCase("null")) {

				ArrayList<String> dateList = ResponseManager
						.parseEconsultDateResponse(context, response);

				// An empty parsed list counts as failure, so a success message always carries at
				// least one date.
				if (dateList != null && dateList.size() > 0) {
					sendSuccess(dateList);

				} else {
					sendFailiure();
				}
			} else {
				sendFailiure();
			}
		} else {
			sendFailiure();
		}
	}

	private void sendSuccess(ArrayList<String> timeList) {
		final Message msg = new Message();
		msg.what = DATE_AVAIL_SUCCESS;
		msg.obj = timeList;
		mHandler.sendMessage(msg);
	}

	private void sendFailiure() {
		mHandler.sendEmptyMessage(DATE_AVAIL_FAIL);
	}
}
