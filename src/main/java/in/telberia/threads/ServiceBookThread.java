/*
 * Submits a service booking on a worker thread and reports the outcome to the caller's Handler.
 * run first adds identity fields, which depend on whether a session id is stored. It then adds the
 * service, date, time, price and campaign fields, the consult-type id from preferences, and the
 * payment fields, plus the gateway transaction fields when paymentMode is 3. The reply is parsed
 * into a string: "0" means failure, and a longer value is split on '|' to take the status text,
 * which reaches the handler as msg.obj with SERVICE_BOOK_SUCCESS_SEND.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceBookThread extends Thread {
	private static final String TAG = "ServiceBookThread";
	private static final String OPERATION = "msbook";
	public static final int SERVICE_BOOK_SUCCESS_SEND = 125;
	public static final int SERVICE_BOOK_FAIL_SEND = 126;
	public static final int SERVICE_BOOK_SUCCESS = 1;
	public static final int SERVICE_BOOK_FAIL = 0;
	private final Context context;
	private final Handler mHandler;
	private final int type;
	private final int serid;
	private final String doa;
	private final String apttime;
	private final int Paytype;
	private final String paymentResponse;
	private final int paymentMode;
	private final int promoId;
	private final int amt;
	/**
	 * Set only in run, from the second '|' field of the parsed reply, just before sendSuccess
	 * reads it.
	 */
	private String status_msg;
	private final String name;
	private final String mobile;

	public ServiceBookThread(final Context context, final Handler mHandler,
			final String name, final String mobile, final int type,
			final int serid, final String doa, final String apttime,
			final int amt, final int Paytype,final int paymentMode, final String paymentResponse,
			final int promoId) {
		this.context = context;
		this.mHandler = mHandler;
		this.type = type;
		this.serid = serid;
		this.doa = doa;
		this.apttime = apttime;
		this.Paytype = Paytype;
		this.paymentResponse = paymentResponse;
		this.paymentMode = paymentMode;
		this.promoId = promoId;
		this.amt = amt;
		this.name = name;
		this.mobile = mobile;
	}

	@Override
	public void run() {
		String session_id = DbManager.getInstance(context).getSessionId();
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				6);
		// A logged-in user is identified by session id with isopen 0. Otherwise the request is
		// sent open, with isopen 1, an empty session id, the stored customer id, and the given
		// name and mobile.
		if (session_id != null) {

			nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
			nameValuePairs.add(new BasicNameValuePair("isopen","0"));
		} else {
			nameValuePairs.add(new BasicNameValuePair("sessionid", ""));
			String cid = AppPref.getPref(context, "custid");
			nameValuePairs.add(new BasicNameValuePair("isopen", "1"));
			nameValuePairs.add(new BasicNameValuePair("cid", cid));
			nameValuePairs.add(new BasicNameValuePair("name", name));
			nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
		}
		nameValuePairs
				.add(new BasicNameValuePair("service_type", "" + type));
		nameValuePairs.add(new BasicNameValuePair("service_name", "" + serid));
		nameValuePairs.add(new BasicNameValuePair("doa", doa));
		nameValuePairs.add(new BasicNameValuePair("toa", apttime));
		nameValuePairs.add(new BasicNameValuePair("service_price", "" + amt));
		nameValuePairs.add(new BasicNameValuePair("campid", "" + promoId));

		// The consult-type id comes from preferences rather than the constructor, so it reflects
		// whatever was last stored under that key.
		int paymentId = AppPref.getPrefInt(context, "ecostid");
		nameValuePairs.add(new BasicNameValuePair("econ_consult_type", ""+ paymentId));

		// paymentMode 3 maps to payment_type 1, and every other mode maps to 0; for example mode 3
		// sends payment_type=1 and payoption=3.
		if (paymentMode == 3) {
			nameValuePairs
					.add(new BasicNameValuePair("payment_type", "" + 1));
		} else {
			nameValuePairs
					.add(new BasicNameValuePair("payment_type", "" + 0));
		}
		nameValuePairs.add(new BasicNameValuePair("payoption", ""
				+ paymentMode));
		nameValuePairs.add(new BasicNameValuePair("payraw", paymentResponse));
		// For mode 3 the raw payment reply is parsed as JSON and seven transaction fields are
		// copied out. If parsing fails or a key is missing, JSONException is thrown and its stack
		// trace printed, and the pairs added before that point stay in the list.
		if (paymentMode == 3) {
			JSONObject status;
			try {
				status = new JSONObject(paymentResponse);
				nameValuePairs.add(new BasicNameValuePair("TxId", status
						.getString("TxId")));
				nameValuePairs.add(new BasicNameValuePair("TxStatus", status
						.getString("TxStatus")));
				nameValuePairs.add(new BasicNameValuePair("amount", status
						.getString("amount")));
				nameValuePairs.add(new BasicNameValuePair("authIdCode", status
						.getString("authIdCode")));
				nameValuePairs.add(new BasicNameValuePair("TxMsg", status
						.getString("TxMsg")));
				nameValuePairs.add(new BasicNameValuePair("pgTxnNo", status
						.getString("pgTxnNo")));
				nameValuePairs.add(new BasicNameValuePair("paymentMode", status
						.getString("paymentMode")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String response = RequestManager.sendRequest(context, OPERATION,
				nameValuePairs);

		if (response != null && !response.equals("")
				&& !response.equalsIgnoreCase("null")) {
			if (response != null) {
				String res = ResponseManager.parseBookServiceResponse(context,
						response);
				// A reply of exactly "0" is failure. A longer reply is read as "x|text"; for
				// example "1|Booked" yields status_msg "Booked".
				if (res.equalsIgnoreCase("0") && res.length() == 1) {
					sendFailure();
				} else if (res.length() > 1) {
					status_msg = res.split("\\|")[1];
					sendSuccess();

				}
			} else {
				sendFailure();
			}
		} else {
			sendFailure();
		}
	}

	/**
	 * The server's status text travels in msg.obj alongside the success code.
	 */
	private void sendSuccess() {
		final Message msg = new Message();
		msg.obj = status_msg;
		msg.what = SERVICE_BOOK_SUCCESS_SEND;
		mHandler.sendMessage(msg);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(SERVICE_BOOK_FAIL_SEND);
	}
}
