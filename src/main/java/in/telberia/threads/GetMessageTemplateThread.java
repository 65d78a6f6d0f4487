/*
 * Requests, through the "mpostsub" operation, the content for an operation id and a rehab type,
 * and delivers the parsed PostOpCareSubHtmlBusiness object to a Handler. A stored session id is
 * required. Without one, or when the reply is null, empty or the text "null",
 * POSTOPCARESUBHTML_FAIL is posted. The parser also receives the Handler. A non-null result is
 * sent as the object of POSTOPCARESUBHTML_SUCCESS.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import in.telberia.business.PostOpCareSubHtmlBusiness;
import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetMessageTemplateThread extends Thread {

	private static final String TAG = "PostOpCareSubHtmlThread";

	private final Context context;
	private final Handler mHandler;
	private final String rehab_type;
	private int postopid;

	private static final String OPERATION = "mpostsub";

	public static final int POSTOPCARESUBHTML_SUCCESS = 520;
	public static final int POSTOPCARESUBHTML_FAIL = 521;

	public GetMessageTemplateThread(Context context, Handler mHandler,
			int postopid, String rehab_type) {
		this.context = context;
		this.mHandler = mHandler;
		this.rehab_type = rehab_type;
		this.postopid = postopid;
	}

	@Override
	public void run() {

		String session_id = DbManager.getInstance(context).getSessionId();

		if (session_id != null) {
			// form the http request
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

			nameValuePairs.add(new BasicNameValuePair(
					"sessionid", session_id));

			// The rehab type is sent under the key "rectype", and the id under "opid".
			nameValuePairs.add(new BasicNameValuePair("rectype",
					rehab_type));

			nameValuePairs.add(new BasicNameValuePair("opid",
					"" + postopid));

			String response = RequestManager.sendRequest(context, OPERATION,
					nameValuePairs);

			// The check is written in the negative form: any of the three unusable replies fails
			// before the parser runs.
			if (response == null || response.equals("")
					|| response.equalsIgnoreCase("null")) {
				sendFailure();
			} else {
				PostOpCareSubHtmlBusiness mResponsePostCareSubBusiness = ResponseManager
						.parsePostOpSubHtmlResponse(context, response, mHandler);
				// A null result from the parser is the only way a usable reply ends in failure.
				if (mResponsePostCareSubBusiness != null) {
					sendSuccess(mResponsePostCareSubBusiness);
				} else {
					sendFailure();
				}
			}
		} else {
			sendFailure();
		}
	}

	private void sendSuccess(
			PostOpCareSubHtmlBusiness mResponsePostCareSubBusiness) {
		// The receiver has to cast msg.obj back to PostOpCareSubHtmlBusiness.
		Message msg = new Message();
		msg.what = POSTOPCARESUBHTML_SUCCESS;
		msg.obj = mResponsePostCareSubBusiness;
		mHandler.sendMessage(msg);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(POSTOPCARESUBHTML_FAIL);

	}
}
