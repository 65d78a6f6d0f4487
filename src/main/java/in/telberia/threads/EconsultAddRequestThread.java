/*
 * Adds a message to an e-consultation on the server from a background thread and tells the
 * caller's Handler the outcome. It sends the session id, the consultation id, a fixed type of "0"
 * and the message text. A missing session or a null reply is reported as failure, and otherwise
 * ResponseManager.parseEconAddRequestResponse decides the outcome.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EconsultAddRequestThread extends Thread{
	private static final String TAG = "EconAddRequestThread";
	public static final int REQUEST_ADD_SUCCESS = 419;
	public static final int REQUEST_ADD_FAIL = 420;
	private static final String OPERATION = "mereqadd"; //e-consultation add request
	
	private final Handler mHandler;
	private final Context context;
	private String request;
	private String conid;


	public EconsultAddRequestThread(Context c, Handler h, String request,
			String conid) {
		context = c;
		mHandler = h;
		this.request = request;
		this.conid = conid;
	}
	
	public void run() {
		String sessionId = DbManager.getInstance(context).getSessionId();
		 if(sessionId != null) {
			 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			 nameValuePairs.add(new BasicNameValuePair("sessionid",
					 sessionId));
			 nameValuePairs.add(new BasicNameValuePair("conid",
					 conid));
			 nameValuePairs.add(new BasicNameValuePair("type",
			 			"0"));
			 nameValuePairs.add(new BasicNameValuePair("message",
			 			request));
			 Log.d(TAG, "session_id is set");
			 
			 Log.d(TAG, "conid is "+conid);
			 Log.d(TAG, "conid is "+conid);
			 String response = RequestManager.sendRequest(context, OPERATION,
					 nameValuePairs);
			 // Only a null reply fails without parsing; empty text is still passed to the parser
			 // along with the context.
			 if(response == null) {
				 sendFailure();
			 }else {
				 boolean isSuccess = ResponseManager.parseEconAddRequestResponse(response,
							context);
				 if(isSuccess) {
					 sendSuccess();
				 }else {
					 sendFailure();
				 }
			 }
		 }else {
			 sendFailure();
		 }
	}
	
	private void sendSuccess() {
		// The success message carries the sent request text as its obj, while the failure message
		// carries nothing.
		Message msg = new Message();
		msg.what = REQUEST_ADD_SUCCESS;
		msg.obj = request;
		mHandler.sendMessage(msg);
	}
	
	private void sendFailure() {
		mHandler.sendEmptyMessage(REQUEST_ADD_FAIL);
	}
}
