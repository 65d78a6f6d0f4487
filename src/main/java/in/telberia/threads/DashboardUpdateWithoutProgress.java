/*
 * Sends the same dashboard request as DashboardUpdateThread on a background thread, but holds no
 * Handler, so the caller gets no message. When a session id is stored, it sends the request and
 * passes any non-null reply to ResponseManager.parseDashboardResponse with the context, ignoring
 * the boolean that call returns.
 */
package in.telberia.threads;

import android.content.Context;

import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DashboardUpdateWithoutProgress extends Thread {
	private static final String TAG = "DashboardUpdateThread";
	public static final int DASHBOARD_FAIL = 22;
	public static final int DASHBOARD_UPDATE = 21;

	private static final String OPERATION = "mdash";
	private final Context context;

	public DashboardUpdateWithoutProgress(Context c) {
		context = c;
	}

	public void run() {
		String sessionId =DbManager.getInstance(
				this.context).getSessionId();
		// With no stored session id, the thread ends at once without a request.
		if(sessionId != null ) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					1);
			nameValuePairs.add(new BasicNameValuePair("sessionid", sessionId));
			String response = RequestManager.sendRequest(context, OPERATION,
					nameValuePairs);
			if (response != null) {
				ResponseManager.parseDashboardResponse(response, context);
			}
		}
	}
}
