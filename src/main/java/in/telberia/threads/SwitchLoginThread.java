/*
 * Logs in with a mobile number and password on a worker thread and reports one of three outcomes
 * to the caller's Handler. run makes sure the password is an MD5 digest, then builds the form from
 * the mobile, the digest, a fixed mode, the stored registration id when one exists and the stored
 * customer id. A null reply gives LOGIN_NETWORK_FAIL. Any other reply goes to the switch-login
 * parser, whose result picks LOGIN_SUCCESS or LOGIN_ERROR.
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

public class SwitchLoginThread extends Thread {
	public static final int LOGIN_SUCCESS = 7;
	public static final int LOGIN_ERROR = 8;
	public final static int LOGIN_NETWORK_FAIL = 9;
	private String mobile;
	private String password;
	/**
	 * False unless the five-argument constructor sets it; tells run whether password already holds
	 * the digest.
	 */
	private boolean isPasswordMD5 = false;
	private Handler mHandler;
	private final Context context;
	private static final String OPERATION = "mlogin";
	private static String regid = null;

	public SwitchLoginThread(String mobile, String password, Handler mHandler, Context context) {

		this.mobile = mobile;
		this.password = password;
		this.mHandler = mHandler;
		this.context = context;
	}

	/**
	 * For callers that already hold the MD5 digest, so run sends it unchanged instead of hashing
	 * it again.
	 */
	public SwitchLoginThread(String mobile, String passwordMD5, Handler mHandler, Context context, boolean isPasswordMD5) {

		this.mobile = mobile;
		this.isPasswordMD5 = isPasswordMD5;
		this.password = passwordMD5;
		this.mHandler = mHandler;
		this.context = context;
	}

	@Override
	public void run() {

		String md5Password;
		// Hashing a value that is already a digest would send a different string, so only plain
		// passwords go through Util.md5.
		if (isPasswordMD5)
			md5Password = password;
		else
			md5Password = Util.md5(password); // login using non md5 password
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
		nameValuePairs.add(new BasicNameValuePair("pass", md5Password));
		nameValuePairs.add(new BasicNameValuePair("mode", "1"));
		regid = AppPref.getPref(context, "regId");
		// regId is optional and is left out entirely when the stored value is null or empty.
		if(regid != null && !regid.isEmpty())
		{
			nameValuePairs.add(new BasicNameValuePair("regId", regid));
		}
		
		nameValuePairs.add(new BasicNameValuePair("cid", AppPref.getPref(context, "custid")));
		
		
		String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
		// Only a null reply counts as a network failure here; an empty or "null" body still
		// reaches the parser.
		if (response != null) {

			boolean isSuccess = ResponseManager.parseSwitchLoginResponse(context, response);
			if (isSuccess) {
				sendSuccess();

			} else {
				sendFailure();
			}

		} else {
			sendNetWorkFail();
		}
	}

	private void sendSuccess() {
		mHandler.sendEmptyMessage(LOGIN_SUCCESS);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(LOGIN_ERROR);
	}

	private void sendNetWorkFail() {
		mHandler.sendEmptyMessage(LOGIN_NETWORK_FAIL);
	}

}
