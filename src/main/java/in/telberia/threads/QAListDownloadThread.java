/*
 * Rebuilds the locally stored QA list. run first clears the local list, then requests the list for
 * the current session. ResponseManager.parseQAListResponse handles the body and is also given the
 * Handler. The thread then sends QALIST_SUCCESS or QALIST_FAIL.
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

public class QAListDownloadThread extends Thread {

    public static final int QALIST_SUCCESS = 310;
    public static final int QALIST_FAIL = 311;

    private final Context context;
    private final Handler mHandler;

    private static final String TAG = "MessageListThread";
    private static final String OPERATION = "mqa";

    public QAListDownloadThread(Context context, Handler handler) {
        this.context = context;
        this.mHandler = handler;
    }

    public void run() {
        // The local list is cleared before the session check, so it is already empty when a
        // missing session or a null reply is reported.
        DbManager.getInstance(context).clearQAlist();

        String session_id = DbManager.getInstance(context).getSessionId();
        if(session_id == null) {
            sendFailure();
            return;
        }

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
        String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
        System.out.println("Qa request completed..");
        
        // Only null counts as no reply here; an empty or "null" body is passed to the parser.
        if (response == null) {
            sendFailure();
        } else {
            boolean isSuccess = ResponseManager.parseQAListResponse(response,
                    context, mHandler);
            if (isSuccess)
                sendSuccess();
            else
                sendFailure();
        }
    }

    private void sendSuccess() {
        mHandler.sendEmptyMessage(QALIST_SUCCESS);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(QALIST_FAIL);
    }
}
