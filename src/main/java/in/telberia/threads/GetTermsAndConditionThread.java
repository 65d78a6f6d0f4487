/*
 * Loads a TermsCondition object for the current session from the "magreeview" operation and
 * delivers it to the Handler given at construction. The session id is the only request parameter,
 * and no request is made without one. The raw reply goes to
 * ResponseManager.parseTermsConditionResponse. A non-null result travels in msg.obj under
 * TERMS_CONDITION_SUCCESS. A missing session, a blank or "null" response, or a null parse result
 * posts TERMS_CONDITION_ERROR.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import in.telberia.business.TermsCondition;
import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetTermsAndConditionThread extends Thread{


	public static final int TERMS_CONDITION_ERROR = 1122;
	public static final int TERMS_CONDITION_SUCCESS = 1121;
	private static final String OPERATION = "magreeview";
	private static final String TAG = "TermsAndConditionThread";
	private final Context context;
	private Handler mHandler;
	
	
	/**
	 * Argument order is Handler then Context, the reverse of the other threads here, so callers
	 * must not swap them.
	 */
	public GetTermsAndConditionThread(Handler mHandler, Context context){
		this.mHandler = mHandler;
		this.context = context;
	}
	
	@Override
	public void run() {
		String session_id = DbManager.getInstance(context).getSessionId();
		if (session_id != null) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
			String response = RequestManager.sendRequest(context, OPERATION,
					nameValuePairs);
			
			// Null, empty and "null" replies fail before reaching the parser.
			if(response == null || response.equals("") || response.equalsIgnoreCase("null")){			
				sendFailure();
				return;
			}
			
			TermsCondition mTermsCondition = ResponseManager.parseTermsConditionResponse(context, response);
			
			if(mTermsCondition == null){
				sendFailure();
			}else{
				sendSuccess(mTermsCondition);
			}
		}else{
			sendFailure();
		}
	}


	/**
	 * The receiver must cast msg.obj back to TermsCondition when what equals
	 * TERMS_CONDITION_SUCCESS.
	 */
	private void sendSuccess(final TermsCondition mTermsCondition) {
		final Message msg = new Message();
		msg.what = TERMS_CONDITION_SUCCESS;
		msg.obj = mTermsCondition;
		
		mHandler.sendMessage(msg);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(TERMS_CONDITION_ERROR);
	}
}
