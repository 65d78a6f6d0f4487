/*
 * Logs a user in by mobile number and password on a background thread and reports the outcome to a
 * Handler as one of five LOGIN_ codes. run hashes the password with Util.md5 unless the second
 * constructor marked it as already hashed. The request also carries the regId preference when it
 * is set, and always the customer id.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;

import in.telberia.data.AppPref;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;
import in.telberia.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckLoginThread extends Thread
{

	private String password;
	private final Context context;
	private String mobile;
	private Handler mHandler;
	/**
	 * Static, so all instances share it and it keeps the last value read in run.
	 */
	private static String regid = null;
	private boolean isPasswordMD5 = false;

	private static final String OPERATION = "mlogin";

	public static final int LOGIN_SUCCESS = 1;
	public static final int LOGIN_ERROR = 2;
	public static final int LOGIN_NETWORK_FAIL = 3;
	public static final int LOGIN_ACCOUNT_LOCKED = 4;
	public static final int LOGIN_ACCOUNT_INACTIVE = 5;

	public CheckLoginThread(String mobile, String password, Handler mHandler,Context context)
	{
		this.mobile = mobile;
		this.password = password;
		this.mHandler = mHandler;
		this.context = context;
	}

	/**
	 * Use this constructor with isPasswordMD5 true when the caller already holds the hash, so that
	 * run sends it without hashing it again.
	 */
	public CheckLoginThread(String mobile, String passwordMD5, Handler mHandler,Context context,boolean isPasswordMD5)
	{
		this.mobile = mobile;
		this.isPasswordMD5 = isPasswordMD5;
		this.password = passwordMD5;
		this.mHandler = mHandler;
		this.context = context;
	}

	public void run()
	{		
		String md5Password = null;
		
		if ( isPasswordMD5 )
		{
			md5Password = password;
		}
		else
		{
			md5Password = Util.md5(password);
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
		nameValuePairs.add(new BasicNameValuePair("pass", md5Password));
		nameValuePairs.add(new BasicNameValuePair("mode", "1"));
		regid=AppPref.getPref(context, "regId");	
		// regId is left out when the preference is null or empty; cid is always sent.
		if(regid!=null && !regid.equals(""))
			nameValuePairs.add(new BasicNameValuePair("regId", regid));

		nameValuePairs.add(new BasicNameValuePair("cid", AppPref.getPref(context, "custid")));
		
	

		String response = RequestManager.sendRequest(context, OPERATION,nameValuePairs);
		// Only a null reply is a network failure; an empty reply still goes to the parser.
		if (response != null)
		{
			int isSuccess = ResponseManager.parseLoginResponse(context,response);
			// Parser codes are remapped: 1 gives LOGIN_SUCCESS (1), 2 gives LOGIN_ACCOUNT_LOCKED
			// (4), 3 gives LOGIN_ACCOUNT_INACTIVE (5), and any other value gives LOGIN_ERROR (2).
			if(isSuccess == 1)
			{
				sendSuccess();
			}
			else if (isSuccess == 2)
			{
				sendLocked();
			}
			else if (isSuccess == 3)
			{
				sendInactive();			
			}
			else
			{
				sendFailure();
			}
		}
		else
		{
			sendNetWorkFail();
		}
	}

	private void sendSuccess()
	{
		mHandler.sendEmptyMessage(LOGIN_SUCCESS);
	}
	private void sendLocked()
	{
		mHandler.sendEmptyMessage(LOGIN_ACCOUNT_LOCKED);
	}
	private void sendInactive()
	{
		mHandler.sendEmptyMessage(LOGIN_ACCOUNT_INACTIVE);
	}
	private void sendFailure()
	{
		mHandler.sendEmptyMessage(LOGIN_ERROR);
	}

	private void sendNetWorkFail()
	{
		mHandler.sendEmptyMessage(LOGIN_NETWORK_FAIL);
	}

}
