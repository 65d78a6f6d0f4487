/*
 * Runs one server request off the UI thread: it sends the stored session id and the type code
 * under the "mgetphr" operation, then reports the outcome to the caller's Handler as a bare
 * message code. If there is no session, the response is empty, null or "null", or
 * ResponseManager.parsePhrSplitResponse returns false, it posts PHR_FAIL. Otherwise it posts
 * PHR_SUCCESS, which carries no payload.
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

public class GetPhrThread extends Thread {
	private final Context context;
	private final Handler mHandler;
	private int type;
	private static final String TAG = "GetPHRThread";
	private static final String OPERATION = "mgetphr";
	
	/**
	 * Public so the receiving Handler can switch on them; each normal return from run posts
	 * exactly one of the two.
	 */
	public static final int PHR_SUCCESS = 535;
	public static final int PHR_FAIL = 536;
	
	public GetPhrThread(Context context, Handler mHandler, int type) {
		this.context = context;
		this.mHandler = mHandler;
		this.type=type;
	}

	public void run() {
		String session_id = DbManager.getInstance(context)
				.getSessionId();
		if (session_id != null) {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
			// type is sent as its decimal text, so 3 becomes "3", and the same int is also passed
			// to the parser below.
			nameValuePairs.add(new BasicNameValuePair("type", ""+type));
			String response = RequestManager.sendRequest(context, OPERATION,
					nameValuePairs);
			
			// Treats three forms as no reply: null, an empty string and the literal text "null" in
			// any case; null is tested first so the equals calls cannot throw.
			if(response == null || response.equals("") || response.equalsIgnoreCase("null")){
				sendFailure();
				return;
			}
			
			boolean isSuccess = ResponseManager.parsePhrSplitResponse(context, response, type);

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
		final Message msg = new Message();
		msg.what = PHR_SUCCESS;
		
		mHandler.sendMessage(msg);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(PHR_FAIL);
}
}
