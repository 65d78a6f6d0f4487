/*
 * Downloads the time zone list on a worker thread with no request parameters. The raw reply, null
 * included, goes straight to the response parser. The parser's boolean alone picks
 * TIMEZONE_SUCCESS or TIMEZONE_FAIL, sent as an empty message to the caller's Handler.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;

import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class TimeZoneListDownloadThread extends Thread {
	private static final String TAG = "TimeZoneThread";
	public static final int TIMEZONE_SUCCESS = 300;
	public static final int TIMEZONE_FAIL = 301;
	private final Context context;
	private final Handler mHandler;
	private static final String OPERATION = "mtzone";

	public TimeZoneListDownloadThread(final Context context, final Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		// The list stays empty; the operation name alone identifies the request.
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

		String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
		boolean isSuccess = ResponseManager.parseTimeZoneResponse(response, context);
		if(isSuccess)
		{
			sendSuccess();
		}else{
			sendFailure();
		}
		
	}

	private void sendSuccess() {
		

			mHandler.sendEmptyMessage(TIMEZONE_SUCCESS);
	
	}

	private void sendFailure() {
		
		mHandler.sendEmptyMessage(TIMEZONE_FAIL);
		
	}

}
