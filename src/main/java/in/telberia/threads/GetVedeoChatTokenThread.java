/*
 * Requests a token for the conid value from the "metoken" operation using the stored session id,
 * and posts it to the caller's Handler. Only a null response is rejected before parsing; any other
 * text, blank included, goes to ResponseManager.parseVideoChatTokenResponse. A null or zero-length
 * token posts VIDEOCHAT_TOKEN_FAIL. A non-empty token is sent as a String in msg.obj with
 * VIDEOCHAT_TOKEN_SUCCESS. A missing session fails without any request.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetVedeoChatTokenThread extends Thread {
	private final Context context;
	private String conid;
	private final Handler mHandler;

	private static final String TAG = "VideoChatTokenThread";
	private static final String OPERATION = "metoken";

	public static final int VIDEOCHAT_TOKEN_SUCCESS = 315;
	public static final int VIDEOCHAT_TOKEN_FAIL = 316;

	public GetVedeoChatTokenThread(Context context, Handler mHandler,
			String conid) {
		this.context = context;
		this.mHandler = mHandler;
		this.conid = conid;
	}

	@Override
	public void run() {

		String token = null;

		String session_id = DbManager.getInstance(context)
				.getSessionId();

		if (session_id != null) {
			// Two parameters are added; the list grows past its initial capacity of 1 as needed.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
			nameValuePairs.add(new BasicNameValuePair("conid", conid));

			String response = RequestManager.sendRequest(context, OPERATION,
					nameValuePairs);
			if (response == null) {
				sendFailure();
				return;
			} else {

				// Argument order here is response then context.
				token = ResponseManager.parseVideoChatTokenResponse(response,
						context);
				// An empty string counts as failure, so a success message always carries at least
				// one character.
				if (token == null || token.length() == 0) {
					sendFailure();
				} else {

					sendSuccess(token);
				}
			}

		} else {
			sendFailure();
		}

	}

	private void sendSuccess(final String token) {
		final Message msg = new Message();
		msg.what = VIDEOCHAT_TOKEN_SUCCESS;
		msg.obj = token;
		mHandler.sendMessage(msg);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(VIDEOCHAT_TOKEN_FAIL);
	}

}
