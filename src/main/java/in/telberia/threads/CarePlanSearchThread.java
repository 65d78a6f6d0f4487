/*
 * Searches care plans on a background thread and delivers the parsed list to the Handler. Every
 * request is sent in open mode with an empty sessionid and the stored customer id, whether or not
 * a session exists. It also carries the mode and search text given at construction.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import in.telberia.business.CarePlanSearchResponse;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CarePlanSearchThread extends Thread {
	private static final String TAG = "SearchCarePLan";
	private final Context context;
	private final Handler mHandler;
	private final int mode;
	private final String search;
	private static final String OPERATION = "mcare";
	
	public static final int CAREPLAN_LIST_SUCCESS	= 120 ;
	public static final int CAREPLAN_LIST_FAIL		= 121;

	public CarePlanSearchThread(Context context,final Handler mHandler, String search, int mode)
	{
		this.context = context;
		this.mHandler = mHandler;
		this.search = search;
		this.mode = mode;
	}

	public void run()
	{
		String session_id = DbManager.getInstance(context).getSessionId();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
		
				nameValuePairs.add(new BasicNameValuePair("sessionid",""));				
				String cid=AppPref.getPref(context,"custid");				
				nameValuePairs.add(new BasicNameValuePair("isopen","1"));
				nameValuePairs.add(new BasicNameValuePair("cid",cid));
				nameValuePairs.add(new BasicNameValuePair("mode",""+mode));			
				// The search text is sent under a parameter whose name is a single space.
				nameValuePairs.add(new BasicNameValuePair(" ",search));			
				
				
				
				
			String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);

			// Only a null reply is treated as a failure here; an empty string still goes to
			// parseCarePlanSearch. A null list from the parser also gives CAREPLAN_LIST_FAIL.
			if(response != null)
			{
				ArrayList<CarePlanSearchResponse> carePlanList = ResponseManager.parseCarePlanSearch( context,response) ;
				if ( carePlanList == null )
				{
					sendFailiure();
				}
				else
				{
					 Message msg 	= new Message();
					 // The ArrayList of CarePlanSearchResponse travels in msg.obj, so the handler
					 // must cast it back when it gets CAREPLAN_LIST_SUCCESS.
					 msg.obj 		= carePlanList;
					 msg.what 		= CAREPLAN_LIST_SUCCESS; 
					 mHandler.sendMessage(msg);					
				}
			}
			else
			{
				sendFailiure();
			}
		}
	
	public void sendFailiure()
	{
		mHandler.sendEmptyMessage(CAREPLAN_LIST_FAIL);
	}
	

}
