/*
 * Sends only the session id to the "mpack" operation and turns the parsed boolean from the reply
 * into one of two message codes for the caller's Handler. A non-null reply is read by
 * ResponseManager.parseQAandEconsultValidateResponse, which also receives the Handler. A null
 * reply or a missing session id is reported as failure.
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

public class checkAvailQaAndEconsultThread extends Thread {

    private static final String OPERATION = "mpack";
    private final Handler mHandler;
    private final Context context;

    /**
     * These are the only two codes this class posts, and it posts one per run.
     */
    public static final int VALIDATE_QA_ECONSULT_SUCCESS = 215;
    public static final int VALIDATE_QA_ECONSULT_FAIL = 216;

    private static final String TAG = "Validate_qa_econsultThread";

    public checkAvailQaAndEconsultThread(Context context, Handler h) {
        this.context = context;
        this.mHandler = h;

    }

    @Override
    public void run() {
        String response;
        DbManager dbManager = DbManager.getInstance(context);
        String session_id = dbManager.getSessionId();
        // Without a stored session id nothing is sent and the handler gets the failure.
        if (session_id != null) {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));

            response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);

            // Only null counts as no reply here. An empty string still goes to the parser.
            if (response == null) {
                sendFailure();
            } else {

                // The Handler is passed into the parser as well as being used below for the result
                // code.
                boolean status = ResponseManager.parseQAandEconsultValidateResponse(response, context, mHandler);

                if (status) {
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

        mHandler.sendEmptyMessage(VALIDATE_QA_ECONSULT_SUCCESS);

    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(VALIDATE_QA_ECONSULT_FAIL);

    }

}
