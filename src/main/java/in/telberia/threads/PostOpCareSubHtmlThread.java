/*
 * Fetches one post-operative care sub-record for the current session and reports
 * POSTOPCARESUBHTML_SUCCESS or POSTOPCARESUBHTML_FAIL to the Handler. run needs a stored session
 * id. It then sends the record type and record number, and leaves interpretation of the body to
 * ResponseManager.parsePostCareContent, which is also given the Handler.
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

public class PostOpCareSubHtmlThread extends Thread {

    /**
     * These share the values 520 and 521 with PostOpCareSubViewThread, so a Handler serving both
     * threads sees the same what value from either one.
     */
    public static final int POSTOPCARESUBHTML_SUCCESS = 520;
    public static final int POSTOPCARESUBHTML_FAIL = 521;

    private final Context context;
    private final Handler mHandler;
    private final String postopcareid;
    private int recno;

    private static final String TAG = "PostOpCareSubHtmlThread";
    private static final String OPERATION = "mpostsub";

    /**
     * The int record number comes before the string id in the arguments. They are sent as "opid"
     * and "rectype" respectively.
     */
    public PostOpCareSubHtmlThread(Context context, Handler handler, int recno, String pid) {
        this.context = context;
        this.mHandler = handler;
        this.postopcareid= pid;
        this.recno = recno;
    }

    public void run() {
        String session_id = DbManager.getInstance(context).getSessionId();
        // Without a session no request is made, and the Handler still gets exactly one failure
        // message.
        if(session_id == null) {
            sendFailure();
            return;
        }
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
        nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
        nameValuePairs.add(new BasicNameValuePair("rectype", postopcareid));
        nameValuePairs.add(new BasicNameValuePair("opid", "" + recno));
        String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
        if(response != null && !response.equals("") && !response.equalsIgnoreCase("null")){
            boolean isSuccess = ResponseManager.parsePostCareContent(context, response, mHandler);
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
        mHandler.sendEmptyMessage(POSTOPCARESUBHTML_SUCCESS);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(POSTOPCARESUBHTML_FAIL);
    }
}
