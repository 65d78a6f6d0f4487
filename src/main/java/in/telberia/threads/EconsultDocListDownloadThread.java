/*
 * Fetches a doctor list from the mlocdoc operation on a background thread and tells the caller's
 * Handler whether ResponseManager.parseReferalDocResponse accepted it, posting 310 on success or
 * 311 otherwise. The message carries no data, only the outcome.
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

public class EconsultDocListDownloadThread extends Thread {
    private static final String TAG = "EconsultDocThread";
    private static final String OPERATION = "mlocdoc";
    public static final int REFERAL_DOC_SUCCESS = 310;
    public static final int REFERAL_DOC__FAIL = 311;

    private final Context context;
    private final Handler mHandler;

    public EconsultDocListDownloadThread(Context context, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
    }

    @Override
    public void run() {

        String session_id = null;
        session_id = DbManager.getInstance(context).getSessionId();
        // add params to list
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        // The session id is added without a null check, and the response goes to the parser as it
        // comes back, so the parser's boolean alone picks the message.
        nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
        // These values are fixed: every call sends an empty location id and type 1.
        nameValuePairs.add(new BasicNameValuePair("locid", ""));
        nameValuePairs.add(new BasicNameValuePair("type", "1"));
        // request the data to the server
        String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
        // parse Response

        boolean isSuccess = ResponseManager.parseReferalDocResponse(response, context);
        if (isSuccess) {
            sendSuccess();
        } else {
            sendFailure();
        }
    }

    private void sendSuccess() {
        mHandler.sendEmptyMessage(REFERAL_DOC_SUCCESS);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(REFERAL_DOC__FAIL);
    }

}
