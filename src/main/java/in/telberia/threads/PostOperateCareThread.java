/*
 * Downloads the post-operative care list for the current session and reports POSTOPCARE_SUCCESS or
 * POSTOPCARE_FAIL to the Handler. The session id is the only request parameter. The body goes to
 * ResponseManager.parsePostOpCareResponse, which is also given the Handler, and the boolean it
 * returns decides the message.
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

public class PostOperateCareThread extends Thread {

    public static final int POSTOPCARE_SUCCESS = 420;
    public static final int POSTOPCARE_FAIL = 421;

    private final Context context;
    private final Handler mHandler;

    private static final String TAG = "PostOperateCareThread";
    private static final String OPERATION = "mpostop";
    

    public PostOperateCareThread(Context context, Handler handler) {
        this.context = context;
        this.mHandler = handler;
    }

    public void run() {
        String session_id = DbManager.getInstance(context).getSessionId();
        // A missing session ends the run with a failure message and no network call.
        if(session_id == null) {
            sendFailure();
            return;
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
        String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
        // An unusable body (null, empty, or "null" in any case) is reported as failure without
        // being parsed.
        if(response != null && !response.equals("") && !response.equalsIgnoreCase("null")){
            boolean isSuccess = ResponseManager.parsePostOpCareResponse(context, response, mHandler);
            if(isSuccess)
                sendSuccess();
            else
                sendFailure();
        }
        else{
            sendFailure();
        }
    }

    private void sendFailure(){
        mHandler.sendEmptyMessage(POSTOPCARE_FAIL);
    }

    private void sendSuccess() {
        mHandler.sendEmptyMessage(POSTOPCARE_SUCCESS);
    }
}
