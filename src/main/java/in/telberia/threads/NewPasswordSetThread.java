/*
 * Submits a new password for the current session to the "mcpass" operation as txtpass, then
 * reports NEW_PASSWORD_SUCCESS or NEW_PASSWORD_ERROR to the Handler. The outcome comes from
 * ResponseManager.parseNewPasswordSetResponse. A missing session, or a null, empty or "null"
 * reply, fails before parsing. Neither message carries a payload.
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

public class NewPasswordSetThread extends Thread{

	private final Context context;
	private String pwd;
	private Handler mHandler;
	
	public static final int NEW_PASSWORD_SUCCESS = 121;
	public static final int NEW_PASSWORD_ERROR = 122;
	private static final String TAG = "NewPasswordThread";
	private static final String OPERATION = "mcpass";
	
	public NewPasswordSetThread(Context context, Handler mHandler, String pwd) {
		
		this.pwd = pwd;
		this.mHandler = mHandler;
		this.context = context;
	}

	public void run(){
		String session_id = DbManager.getInstance(context).getSessionId();
		if (session_id != null) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
			// pwd is sent exactly as given; this class applies no length or content check.
			nameValuePairs.add(new BasicNameValuePair("txtpass", pwd));
			String response = RequestManager.sendRequest(context, OPERATION,
					nameValuePairs);
			
			// Null, empty and "null" replies count as failure without reaching the parser.
			if(response == null || response.equals("") || response.equalsIgnoreCase("null")){			
				sendFailure();
				return;
			}
			
			// The parser gets context first and then the response.
			boolean isSuccess = ResponseManager.parseNewPasswordSetResponse(context,response);
			if(isSuccess){
				sendSuccess();
			} else{
				sendFailure();
			}
		}	else{
			sendFailure();
		}
	}
	
	private void sendSuccess() {
		mHandler.sendEmptyMessage(NEW_PASSWORD_SUCCESS);
		
	}



	private void sendFailure() {
		mHandler.sendEmptyMessage(NEW_PASSWORD_ERROR);

		
	}

}
