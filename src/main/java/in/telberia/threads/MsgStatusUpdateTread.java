/*
 * Sends a msgid and status pair to the "mupmsgstatus" operation under the current session, without
 * reporting back. It takes no Handler and ignores the response. No request is made when no session
 * id is stored, so the caller gets no signal of the outcome either way.
 */
package in.telberia.threads;

import android.content.Context;

import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MsgStatusUpdateTread extends Thread {
	private final Context context;
	/**
	 * Both values are sent verbatim, a null included.
	 */
	private final String msgid,status;
	private static final String TAG = "MsgStatusUpdate";
	private static final String OPERATION = "mupmsgstatus";
	public MsgStatusUpdateTread(Context context, String msgid, String status) {
		this.context = context;
		this.msgid = msgid;
		this.status=status;
		
	}

	public void run(){
		String session_id = DbManager.getInstance(context)
				.getSessionId();
		
		DbManager.getInstance(context).getSessionName();
		
		if (session_id != null) {

			// Capacity 3 matches the three parameters added below.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("sessionid",session_id));
			nameValuePairs.add(new BasicNameValuePair("msgid",msgid));
			nameValuePairs.add(new BasicNameValuePair("status",status));
			// The response is discarded and nothing is parsed.
			RequestManager.sendRequest(context,OPERATION, nameValuePairs);
			
		}
	}
	

}
