/*
 * Refreshes dashboard data from the server on a background thread and reports DASHBOARD_UPDATE or
 * DASHBOARD_FAIL to the caller's Handler. It sends only the stored session id, and without one no
 * request is made and the failure message is sent.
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

public class DashboardUpdateThread extends Thread {
	private static final String TAG = "DashboardUpdateThread";
	public static final int DASHBOARD_UPDATE = 21;
	public static final int DASHBOARD_FAIL = 22;

	private static final String OPERATION = "mdash";
	private final Handler mHandler;
	private final Context context;

	public DashboardUpdateThread(Context c, Handler h) {
		context = c;
		mHandler = h;
	}

	public void run() {
		String sessionId =DbManager.getInstance(
				this.context).getSessionId();
		if(sessionId == null) {
			sendFailure();
		}else {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("sessionid", sessionId));
			String response = RequestManager.sendRequest(context, OPERATION,
					nameValuePairs);
			// Only a null reply fails here; any other text, even empty, goes to
			// parseDashboardResponse, whose boolean result decides between success and failure.
			if(response != null) {
				boolean result =ResponseManager.parseDashboardResponse(response,
						context);
				if(result) {
					sendSuccess();
				}else {
					sendFailure();
				}
			}else {
				sendFailure();
			}
		}
	}

	private void sendSuccess() {
		mHandler.sendEmptyMessage(DASHBOARD_UPDATE);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(DASHBOARD_FAIL);
	}
}
