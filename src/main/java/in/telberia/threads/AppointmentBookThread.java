/*
 * Books an appointment on a background thread. run sends the doctor, date, location, specialty,
 * time, reason and appointment type, along with either the session id or an open-mode customer id.
 * It then maps the code from ResponseManager.parseBookAptResponse onto one of three Handler
 * messages.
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

public class AppointmentBookThread extends Thread{

	private static final String TAG = "AppointmentBookThread";

	private final Context context;
	private final Handler mHandler;
	private final String specid, apttime, reason;
	private final int docid, locationid, AptType;
	private final String doa;
	private static final String OPERATION = "maddapt";

	/**
	 * APTBOOK_SUCCESS, APTBOOK_FAIL and APTBOOK_ERROR are compared with the parser's return value;
	 * the _SEND codes are what the Handler actually receives.
	 */
	public static final int APTBOOK_SUCCESS = 1;
	public static final int APTBOOK_FAIL = 0;
	public static final int APTBOOK_ERROR	= -1;
	public static final int APTBOOK_SUCCESS_SEND = 133;
	public static final int APTBOOK_FAIL_SEND 	= 144;
	public static final int APTBOOK_ERROR_SEND 	= 155;

    	
	public AppointmentBookThread(final Context context, final Handler mHandler, final int docid,final String doa, final int locationid, final String specid, final String apttime, final String reason,final int AptType)
	{
		this.context = context;
		this.mHandler = mHandler;
		this.docid = docid;
		this.doa = doa;
		this.locationid = locationid;
		this.specid = specid;
		this.apttime = apttime;
		this.reason = reason;
		this.AptType = AptType;
	}

	public void run()
	{
		String session_id = DbManager.getInstance(context).getSessionId();		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);

			if (session_id != null)
			{
				nameValuePairs.add(new BasicNameValuePair("sessionid",session_id));
			}
			else
			{
				// Open mode sends an empty sessionid plus isopen=1, mode=1 and cid. With a session
				// none of these three is added.
				nameValuePairs.add(new BasicNameValuePair("sessionid",""));
				String cid=AppPref.getPref(context,"custid");				
				nameValuePairs.add(new BasicNameValuePair("isopen","1"));
				nameValuePairs.add(new BasicNameValuePair("mode","1"));
				nameValuePairs.add(new BasicNameValuePair("cid",cid));
			}							
				// Prefixing with "" turns the int fields into text, so docid 42 becomes "42". For
				// the String specid it only turns null into "null".
				nameValuePairs.add(new BasicNameValuePair("docid", ""+docid));
				nameValuePairs.add(new BasicNameValuePair("doa", doa));
				nameValuePairs.add(new BasicNameValuePair("hosploc", ""+locationid));
				nameValuePairs.add(new BasicNameValuePair("specilty", ""+specid));
				nameValuePairs.add(new BasicNameValuePair("apttime", apttime));
				nameValuePairs.add(new BasicNameValuePair("reason", reason));
				nameValuePairs.add(new BasicNameValuePair("apptype", ""+AptType));

			String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);

			// An unusable reply is reported as APTBOOK_FAIL_SEND (144), not as the error code.
			if(response == null || response.equals("") || response.equalsIgnoreCase("null"))
			{
				sendFailure();
			}
			else
			{
				if (response != null)
				{
					int responseCode = ResponseManager.parseBookAptResponse(context,response);
					// Parser code 1 gives 133 and 0 gives 144. Every other value, such as -1,
					// gives APTBOOK_ERROR_SEND (155).
					if(responseCode == APTBOOK_SUCCESS)
					{
						sendSuccess();
					}
					else if (responseCode == APTBOOK_FAIL)
					{
						sendFailure();
					}
					else
					{
						sendNetWorkFail();
					}
				}
			}
		}

	private void sendSuccess()
	{
		mHandler.sendEmptyMessage(APTBOOK_SUCCESS_SEND);
	}

	private void sendFailure()
	{
		mHandler.sendEmptyMessage(APTBOOK_FAIL_SEND);
	}

	private void sendNetWorkFail()
	{
		mHandler.sendEmptyMessage(APTBOOK_ERROR_SEND);
	}


}
