/*
 * Loads the specialities available at one location on a worker thread and passes them to the
 * caller's Handler. run sends the location id and parses the reply into speciality models. It then
 * posts either the success code with the non-empty list in msg.obj or an empty failure message.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import in.telberia.data.QikwellSpecialityModel;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QikwellSpecialityThread extends Thread{

	public static int QikwellSpecialityThread_SUCCESS  = 800;
	public static int QikwellSpecialityThread_FAIL     = 801;

	private String OPERATION         = "rxdxgetspl";

	private Context context;
	private Handler mHandler;
	private String locId;

	public QikwellSpecialityThread(final Context context, final Handler mHandler, final String locId)
	{
		this.context = context;
		this.mHandler  = mHandler;
		this.locId = locId;
	}

	@Override
	public void run() {
		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("locid", locId));

		String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
		// Null, empty or literal "null" bodies are failures, and an empty parsed list is also a
		// failure, so the success list is never empty.
		if(response != null && !response.equals("") && !response.equalsIgnoreCase("null"))
		{
			ArrayList<QikwellSpecialityModel> loArrayList = ResponseManager.parseQikwellSpeciality(context,response);
			if(loArrayList != null && loArrayList.size() > 0)
			{
				sendSuccess(loArrayList);

			}else{ sendFailure();}
		}else{		sendFailure();}
	}

	/**
	 * The handler receives the list itself as msg.obj and must cast it back to an ArrayList of
	 * speciality models.
	 */
	private void sendSuccess(ArrayList<QikwellSpecialityModel> specialityList) {
		final Message msg = new Message();
		msg.what = QikwellSpecialityThread_SUCCESS;
		msg.obj = specialityList;
		mHandler.sendMessage(msg);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(QikwellSpecialityThread_FAIL);
	}
}
