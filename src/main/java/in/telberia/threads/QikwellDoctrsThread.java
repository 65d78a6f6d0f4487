/*
 * Downloads the doctors for a given location and speciality on a worker thread and hands the
 * result to the caller's Handler. run sends both ids to the server and parses the reply into
 * doctor models. It then posts one message: the success code with the non-empty list as msg.obj,
 * or the failure code with nothing attached.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import in.telberia.data.QikwellDoctorsModel;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QikwellDoctrsThread extends Thread{

	/**
	 * Values placed in msg.what; the success message carries an ArrayList of doctor models in
	 * msg.obj.
	 */
	public static int QikwellDoctrsThread_SUCCESS  = 810;
	public static int QikwellDoctrsThread_FAIL     = 811;

	private String OPERATION = "rxdxgetdoc";

	String TAG = "QikwellDoctrsThread";
	private Context context;
	private Handler mHandler;
	private String locId, specId;

	public QikwellDoctrsThread(final Context context, final Handler mHandler, final String locId, final String specId)
	{
		this.context = context;
		this.mHandler  = mHandler;
		this.locId = locId;
		this.specId = specId;
	}

	@Override
	public void run() {
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("locid", locId));
		nameValuePairs.add(new BasicNameValuePair("splid", specId));

		String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
		// Null, empty or literal "null" replies skip parsing. Only this branch logs, so an empty
		// parse result reaches sendFailure without a log line.
		if(response != null && !response.equals("") && !response.equalsIgnoreCase("null"))
		{
			ArrayList<QikwellDoctorsModel> loArrayList = ResponseManager.parseQikwellDoctrs(context,response);
			if(loArrayList != null && loArrayList.size() > 0)
			{
				sendSuccess(loArrayList);

			}else{ sendFailure();}
		}else{		sendFailure();
		Log.d(TAG,"response is null");}
	}

	private void sendSuccess(ArrayList<QikwellDoctorsModel> doctorList) {
		final Message msg = new Message();
		msg.what = QikwellDoctrsThread_SUCCESS;
		msg.obj = doctorList;
		mHandler.sendMessage(msg);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(QikwellDoctrsThread_FAIL);
	}
}
