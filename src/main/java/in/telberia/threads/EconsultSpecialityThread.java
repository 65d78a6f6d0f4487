/*
 * Loads the speciality list from the rxdxgetspl operation on a background thread and reports
 * success (420) or failure (421) to the caller's Handler. A signed-in user is identified by the
 * session id; without one the request goes out as an open request that carries the stored customer
 * id instead. The Handler is also passed to ResponseManager.parseHSpecialityResponse, whose
 * boolean result decides the reported outcome.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EconsultSpecialityThread extends Thread {
    private final Context context;
    private final Handler mHandler;
    private static final String TAG = "GetHospitalSpecialityThread";
    public static final int HSPECIALITY_SUCCESS = 420;
    public static final int HSPECIALITY_FAIL = 421;
    private static final String OPERATION = "rxdxgetspl";

    public EconsultSpecialityThread(Context context, Handler handler) {
        this.context = context;
        mHandler = handler;
    }

    /**
     * The boolean argument is not stored, so this builds the same thread as the two-argument
     * constructor.
     */
    public EconsultSpecialityThread(Context context, Handler handler,boolean check) {
        this.context = context;
        mHandler = handler;

    }

    @Override
    public void run() {
        String session_id = null;
        session_id = DbManager.getInstance(context).getSessionId();
        // add params to list
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                1);

        // take action according to session id: if session id exists, add session id
        // to the request otherwise add parameters according to case
        if (session_id != null) {
            nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
        } else {
            // The customer id is read from preferences under custid and sent together with isopen
            // set to 1.
            String cid = AppPref.getPref(context,"custid");
            nameValuePairs.add(new BasicNameValuePair("isopen", "1"));
            nameValuePairs.add(new BasicNameValuePair("cid", cid));

        }
        // request the data to the server
        String response = RequestManager.sendRequest(context,
                OPERATION, nameValuePairs);
        // An empty body or the text null, in any letter case, skips parsing and reports failure.
        if (response != null && !response.equals("")
                && !response.equalsIgnoreCase("null")) {
            boolean isSuccess = ResponseManager.parseHSpecialityResponse(
                    context, response, mHandler);

            if (isSuccess) {
                sendSuccess();
            } else {
                sendFailure();
            }
        } else {
            sendFailure();
        }
    }

    private void sendSuccess() {
        mHandler.sendEmptyMessage(HSPECIALITY_SUCCESS);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(HSPECIALITY_FAIL);
    }



}
