/*
 * Loads the view for one post-operative care entry, identified by the id given to the constructor,
 * and tells the Handler whether it worked. The session id is required before any network call. The
 * response body goes to ResponseManager.parsePostOpCareSubResponse together with the Handler and
 * the same id, and the boolean it returns picks the message sent.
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

public class PostOpCareSubViewThread extends Thread {

    /**
     * Same numbers as the PostOpCareSubHtmlThread success and failure codes.
     */
    public static final int POSTOPCARESUB_SUCCESS = 520;
    public static final int POSTOPCARESUB_FAIL = 521;

    private final Context context;
    private final Handler mHandler;
    private final String postopcareid;
    private static final String TAG = "PostOperateCareThread";
    private static final String OPERATION = "mpostopview";

    public PostOpCareSubViewThread(Context context, Handler handler, String opid) {
        this.context = context;
        this.mHandler = handler;
        this.postopcareid= opid;
    }

    public void run() {
        String session_id = DbManager.getInstance(context).getSessionId();
        if(session_id == null) {
            sendFailure();
            return;
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
        // The id is already a String, so the empty-string prefix only changes a null id into the
        // text "null".
        nameValuePairs.add(new BasicNameValuePair("opid", "" + postopcareid));
        String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
        // Null, empty or any-case "null" bodies skip parsing and report failure.
        if(response != null && !response.equals("") && !response.equalsIgnoreCase("null")){
            boolean isSuccess = ResponseManager.parsePostOpCareSubResponse(context, response, mHandler, postopcareid);
            if(isSuccess)
                sendSuccess();
            else
                sendFailure();
        }
        else{
            sendFailure();
        }
    }

    private void sendSuccess(){
        mHandler.sendEmptyMessage(POSTOPCARESUB_SUCCESS);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(POSTOPCARESUB_FAIL);
    }
}
