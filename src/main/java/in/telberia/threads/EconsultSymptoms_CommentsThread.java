/*
 * Posts the symptoms text for one consultation to the mesubadd operation on a background thread.
 * Success sends a Message with code 415 whose obj is the same symptoms string, so the receiving
 * screen can show what was saved without keeping its own copy; each failure path sends an empty
 * 416.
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

public class EconsultSymptoms_CommentsThread extends Thread {

    private static final String TAG = "EconSumptomsColseThread";
    private static final String OPERATION = "mesubadd";
    public static final int SYMPTOMS_POST_SUCCESS = 415;
    public static final int SYMPTOMS_POST_FAIL = 416;
    private final Context context;
    private final Handler mHandler;
    private String symptoms;

    private String conid;

    public EconsultSymptoms_CommentsThread(Context context, Handler mHandler, String symptoms, String conid) {
        this.context = context;
        this.mHandler = mHandler;
        this.symptoms = symptoms;
        this.conid = conid;
    }

    @Override
    public void run() {

        String session_id = null;
        session_id = DbManager.getInstance(context).getSessionId();
        // Without a session id nothing is posted and failure is reported at once.
        if (session_id != null) {
            // add params to list
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);


            nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
            nameValuePairs.add(new BasicNameValuePair("conid", conid));
            nameValuePairs.add(new BasicNameValuePair("symptoms", symptoms));

            String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
            // Only a null response fails here; an empty body is still passed to the parser, whose
            // boolean then picks the message.
            if (response == null) {
                sendFailure();
            } else {
                boolean isSuccess = ResponseManager.parseEconSymptoms_CloseResponse(response, context);

                if (isSuccess) {
                    sendSuccess();
                } else {
                    sendFailure();
                }
            }
        } else {
            sendFailure();
        }

    }

    private void sendSuccess() {
        Message msg = new Message();
        msg.what = SYMPTOMS_POST_SUCCESS;
        // The text that was sent comes back unchanged in msg.obj as a String.
        msg.obj = symptoms;
        mHandler.sendMessage(msg);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(SYMPTOMS_POST_FAIL);
    }
}
