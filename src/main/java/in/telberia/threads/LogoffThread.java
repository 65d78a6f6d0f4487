/*
 * Tells the server to end the session through the "mlogout" operation and then posts LOGOFF_DONE.
 * A missing session skips the request and a null response skips parsing, but neither changes the
 * message sent.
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

public class LogoffThread extends Thread{
	private final Context context;
	private final Handler mHandler;
	private static final String TAG = "LogoffThread";
	private static final String OPERATION = "mlogout";
	public static final int LOGOFF_DONE=323423;
	public static final int LOGOFF_ERROR=323424;
	public LogoffThread(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}

	public void run(){
		String session_id = DbManager.getInstance(context)
				.getSessionId();
		
		if (session_id != null) {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("sessionid",session_id));
			String response = RequestManager.sendRequest(context,OPERATION, nameValuePairs);
			if(response!=null){
				// The parser's result is not checked, so a rejected logout still ends in
				// LOGOFF_DONE.
				ResponseManager.parseLogoutResponse(response);
			}
			
		}
		
		// Every path through run reaches this line, including no session and a null response.
		sendSuccess();
	}

	private void sendSuccess() {
		mHandler.sendEmptyMessage(LOGOFF_DONE);
	}

}
