/*
 * Fetches the details of one QA item for the current session and reports QAVIEW_SUCCESS or
 * QAVIEW_FAIL to the Handler. The session id and the item id are the request fields. The body goes
 * to ResponseManager.parseQAViewResponse. On success the item's qaid travels with the message, so
 * the receiver knows which item was loaded.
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

public class QAViewDownloadThread extends Thread {

    public static final int QAVIEW_SUCCESS = 320;
    public static final int QAVIEW_FAIL = 321;

    private final Context context;
    private final Handler mHandler;
    private final int qaid;

    private static final String TAG = "QAViewDownloadThread";
    private static final String OPERATION = "mviewqa";

    public QAViewDownloadThread(Context context, Handler handler, int qaid) {
        this.context = context;
        this.mHandler = handler;
        this.qaid = qaid;
    }

    public void run() {

        String session_id = DbManager.getInstance(context).getSessionId();
        // A missing session produces one failure message and no network call.
        if(session_id == null) {
            sendFailure();
            return;
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
        nameValuePairs.add(new BasicNameValuePair("qid", "" + qaid));
        String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
        if(response != null && !response.equals("") && !response.equalsIgnoreCase("null")){
            boolean isSuccess = ResponseManager.parseQAViewResponse(response, context);
            if (isSuccess)
                sendSuccess();
            else
                sendFailure();
        }  
        else{
            sendFailure();
        }
    }

    private void sendSuccess() {
        // arg1 carries qaid; for example, item 57 arrives as what 320 with arg1 57. The failure
        // message carries no id.
        Message msg = mHandler.obtainMessage(QAVIEW_SUCCESS, qaid, 0);
        mHandler.sendMessage(msg);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(QAVIEW_FAIL);
    }
}
