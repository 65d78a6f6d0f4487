/*
 * Downloads the list handled by ResponseManager.parseQADocsResponse on a background thread,
 * sending only the stored session id, and reports QADOCS_SUCCESS or QADOCS_FAIL to the caller's
 * Handler. The parser also receives the context along with the reply.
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

public class DoctorListDownloadThread extends Thread{
	private static final String TAG = "DoctorListDownloadThread";
	public static final int QADOCS_SUCCESS = 330;
	public static final int QADOCS_FAIL = 331;
	private static final String OPERATION = "mdocs";
	private final Handler mHandler;
	private final Context context;
	public DoctorListDownloadThread(Context c, Handler h) {
		context = c;
		mHandler = h;
	}
	
	public void run() {
		String sessionId = DbManager.getInstance(context).getSessionId();
		// With no stored session id, run returns without making a request and without sending any
		// message to the handler.
		if(sessionId != null) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("sessionid",
					sessionId));
			String response = RequestManager.sendRequest(context, OPERATION,
					nameValuePairs);

			// A reply that is null, empty, or the text "null" in any letter case counts as failure
			// without being parsed.
			if (response != null && !response.equals("")
					&& !response.equalsIgnoreCase("null")) {
				boolean isSuccess = ResponseManager.parseQADocsResponse(response,context);
				if (isSuccess) {
					sendSuccess();
				} else {
					sendFailure();
				}
			} else {
				sendFailure();
			}
		}
	}
	
	private void sendSuccess() {
		mHandler.sendEmptyMessage(QADOCS_SUCCESS);
	}
	
	private void sendFailure() {
		mHandler.sendEmptyMessage(QADOCS_FAIL);
	}
}
