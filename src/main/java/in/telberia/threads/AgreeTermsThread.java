/*
 * Sends the terms-agreed operation for the current session on a background thread and reports
 * AGREE_TERMS_SUCCESS or AGREE_TERMS_ERROR to the Handler given at construction.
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

public class AgreeTermsThread extends Thread {
	
	private static final String TAG = "TermsAgreedThread";
	private final Context context;
	private Handler mHandler;
	private static final String OPERATION = "magree";	
		
	/**
	 * These values are the same as ApplyPromoCodeThread's result codes, so a Handler that runs
	 * both threads cannot tell their messages apart by what alone.
	 */
	public static final int AGREE_TERMS_SUCCESS = 1111;
	public static final int AGREE_TERMS_ERROR 	= 1112;

	public AgreeTermsThread(final Context context,final Handler mHandler)
	{
		this.mHandler = mHandler;
		this.context = context;
	}

	public void run()
	{		
		String session_id = DbManager.getInstance(context).getSessionId();

		// Without a session no request is made, and the handler gets AGREE_TERMS_ERROR at once.
		if (session_id != null)
		{						
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("sessionid",session_id));

		String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);

		// Null, empty or "null" replies are failures; otherwise parseTermsAgreedResponse decides
		// the outcome.
		if(response == null || response.equals("") || response.equalsIgnoreCase("null"))
		{
			sendFailure();
		}
		else
		{
			boolean isSuccess = ResponseManager.parseTermsAgreedResponse(context, response);
			if(isSuccess){
				sendSuccess();
			}
			else{
				sendFailure();
			}
		}
	}
		else{
			sendFailure();
		}
	}
	private void sendSuccess()
	{
		mHandler.sendEmptyMessage(AGREE_TERMS_SUCCESS);
	}

	private void sendFailure()
	{
		mHandler.sendEmptyMessage(AGREE_TERMS_ERROR);
	}
}
