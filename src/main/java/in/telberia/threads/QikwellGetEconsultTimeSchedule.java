/*
 * Requests a doctor's time slots for one date at a given location and speciality on a worker
 * thread, and reports through the caller's Handler. run reads the session id and posts it with the
 * location, speciality, doctor and date, logging the inputs and the raw reply. It parses the reply
 * into time-slot models and sends one message: TIME_AVAIL_SUCCESS with the non-empty list, or
 * TIME_AVAIL_FAIL whose msg.obj is whatever timeList held at that point.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import in.telberia.data.DbManager;
import in.telberia.data.QikwellTimeslotModel;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QikwellGetEconsultTimeSchedule extends Thread {

	private static final String TAG = "GetEconsultTimeThread";
	private static final String OPERATION = "rxdxgetdocsch";
	public static final int TIME_AVAIL_SUCCESS = 155;
	public static final int TIME_AVAIL_FAIL = 156;
	private final Context context;
	private final Handler mHandler;
	/**
	 * Set by run from the parsed reply; it stays null until a reply has been parsed.
	 */
	ArrayList<QikwellTimeslotModel> timeList;
	private String locid;;
	private String splid;;
	private String docid;;
	private String doa;
	private String type;;

	public QikwellGetEconsultTimeSchedule(final Context context,
			final Handler mHandler, final String locid, final String splid,
			final String docid, final String doa) {
		this.context = context;
		this.mHandler = mHandler;
		this.locid = locid;
		this.splid = splid;
		this.docid = docid;
		this.doa = doa;
	}

	@Override
	public void run() {
		String session_id = DbManager.getInstance(context).getSessionId();
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				3);
		if (session_id != null) {

			nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
			// Prefixing with "" turns a null field into the text "null" rather than a null value.
			nameValuePairs.add(new BasicNameValuePair("locid", "" + locid));
			nameValuePairs.add(new BasicNameValuePair("splid", "" + splid));
			nameValuePairs.add(new BasicNameValuePair("docid", "" + docid));
			nameValuePairs.add(new BasicNameValuePair("doa", "" + doa));
			Log.d(TAG, "locid=" + locid);
			Log.d(TAG, "docid=" + docid);
			Log.d(TAG, "specid=" + splid);
			Log.d(TAG, "doa=" + doa);
			String response = RequestManager.sendRequest(context, OPERATION,
					nameValuePairs);
			// Null, empty and literal "null" replies all go to the failure branch without parsing.
			if (response != null && !response.equals("")
					&& !response.equalsIgnoreCase("null")) {
				Log.d(TAG, "response coming=" + response);
				System.out.println("response coming=" + response);

				timeList = ResponseManager.parseQikwellTimeslot(context,
						response);
				Log.d(TAG, "timeList=" + timeList);

				if (timeList != null && timeList.size() > 0) {
					sendSuccess(timeList);

				} else {
					// Here timeList is the parser's result, so the failure message may carry an
					// empty list or null.
					sendFailiure(timeList);
				}
			} else {
				// No parse has happened on this path, so timeList is still null and msg.obj is
				// null.
				sendFailiure(timeList);
			}
		} else {
			sendFailiure(timeList);
		}
	}

	private void sendSuccess(ArrayList<QikwellTimeslotModel> timeList) {
		final Message msg = new Message();
		msg.what = TIME_AVAIL_SUCCESS;
		msg.obj = timeList;
		mHandler.sendMessage(msg);
	}

	/**
	 * Failure still sends a full Message with msg.obj set, so a handler reading msg.obj on failure
	 * must allow it to be null or empty.
	 */
	private void sendFailiure(ArrayList<QikwellTimeslotModel> timeList) {
		final Message msg = new Message();
		msg.what = TIME_AVAIL_FAIL;
		msg.obj = timeList;
		mHandler.sendMessage(msg);
	}
}
