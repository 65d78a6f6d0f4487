/*
 * Refreshes the stored messages. It clears them through DbManager, fetches the list from "mmsg"
 * with the session id, and passes the reply, the Context and the Handler to
 * ResponseManager.parseMessagesResponse. MSGLIST_SUCCESS or MSGLIST_FAIL follows from the parser's
 * boolean. Because clearMessages runs before the session check and the request, it runs even when
 * the fetch fails.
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

public class MessageListThread extends Thread {

	private final Context context;
	private final Handler mHandler;	
	private static final String TAG = "MessageListThread";
	private static final String OPERATION = "mmsg";
	
	public static final int MSGLIST_SUCCESS = 210;
	public static final int MSGLIST_FAIL = 211;
	
	public MessageListThread(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
	}
	

	public void run() {
	  // Runs first and unconditionally, so a missing session or a null response still comes after
	  // the clear.
	  DbManager.getInstance(context).clearMessages();
	  String session_id = DbManager.getInstance(context).getSessionId();
	  
	  
	  if(session_id  != null){
		  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		  nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
		  String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
		  
		  // Only null is rejected; an empty or "null" string goes on to the parser.
		  if(response == null){	
			  sendFailure();
				return;
		  }
	
		  
		  // The same Handler that receives the codes below is also handed to the parser.
		  boolean isSuccess = ResponseManager.parseMessagesResponse(response, context,mHandler);
		  if(isSuccess){
			  sendSuccess();
			  
		  }else{
			  sendFailure();
		  }
	  }else{
		  sendFailure();
	  }
	}


	private void sendSuccess() {
		
		mHandler.sendEmptyMessage(MSGLIST_SUCCESS);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(MSGLIST_FAIL);
		
		
	}

}
