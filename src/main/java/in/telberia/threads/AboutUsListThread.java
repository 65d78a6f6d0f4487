/*
 * Requests the about-us content on a background thread. It sends either the stored session id or,
 * without one, an open request with the customer id. The reply goes to
 * ResponseManager.parseAboutUsResponse, and the caller's Handler gets ABOUTUS_SUCCESS or
 * ABOUTUS_FAIL.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AboutUsListThread extends Thread{

	private static final String TAG = "GetABoutUsThread";
	private static final String OPERATION = "mabout"; 
	private final Context context;
	private final Handler mHandler;

	public static final int ABOUTUS_SUCCESS = 335;
	public static final int ABOUTUS_FAIL = 336;

	public AboutUsListThread(final Context context, final Handler mHandler)
	{
		this.context = context;
		this.mHandler = mHandler;
	}

	public void run(){

		String session_id = DbManager.getInstance(context).getSessionId();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

		// With a session only sessionid is sent. Without one the list grows past its initial
		// capacity of 1 to hold isopen=1 and cid.
		if (session_id != null){	

			nameValuePairs.add(new BasicNameValuePair("sessionid",session_id));
		}
		else{
			String cid=AppPref.getPref(context,"custid");			
			nameValuePairs.add(new BasicNameValuePair("isopen","1"));
			nameValuePairs.add(new BasicNameValuePair("cid",cid));
		}

		String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);

		// A null, empty or literal "null" reply counts as a failure, and the parser is not called.
		if(response == null || response.equals("") || response.equalsIgnoreCase("null"))
		{
			sendFailure();
		}
		else
		{
			boolean isSuccess = ResponseManager.parseAboutUsResponse(context, response);
			if(isSuccess){
				sendSuccess();
			}
			else{
				sendFailure();
			}
		}
	}
	
	private void sendSuccess()
	{
		mHandler.sendEmptyMessage(ABOUTUS_SUCCESS);
	}

	private void sendFailure()
	{
		mHandler.sendEmptyMessage(ABOUTUS_FAIL);
	}

}
