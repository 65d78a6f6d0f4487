/*
 * Asks the "rxdxeconbookvalidate" operation to validate a booking for a doctor, location and
 * speciality at a given date and time, and reports to the caller's Handler whether the server's
 * status was "1". run() reads the session id, builds the pairs, logs them without the session id,
 * sends the request and passes any reply to ResponseManager.parseValidatePaymentResponse, which
 * also receives the Handler. A status of "1" posts VALIDATE_Payment_SUCCESS as an empty message.
 * Any other outcome posts VALIDATE_Payment_Fail with the status string in msg.obj.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ValidatePaymentThread extends Thread {
    private static final String OPERATION = "rxdxeconbookvalidate";
    private final Handler mHandler;
    private final Context context;
    private final String docid;
    private final String splid;
    private final String locid;

    private final String apttime;

    /**
     * doa holds the constructor's djoin argument and is sent under the key "doa".
     */
    private final String doa;
    private final String doc_name;
    private final String loc_name;
    private final String spl_name;

    /**
     * These are the what values posted to the Handler: 1 for success and 0 for failure.
     */
    public static final int VALIDATE_Payment_SUCCESS = 1;
    public static final int VALIDATE_Payment_Fail = 0;

    /**
     * status belongs to this instance and holds the value parsed by this run. On a null reply the
     * failure message carries "".
     */
    private String status = "";

    private static final String TAG = "ValidatePayment";

    /**
     * Arguments are stored as given except docid, which goes through string concatenation. As a
     * result, a null docid is sent as the four-character text "null".
     */
    public ValidatePaymentThread(Context context, Handler h, String docid, String locid, String splid, String apttime, String djoin, String doc_name, String loc_name, String spl_name) {
        this.context = context;
        this.mHandler = h;
        this.docid = "" + docid;
        this.splid = splid;
        this.locid = locid;

        this.apttime = apttime;

        this.doa = djoin;
        this.doc_name = doc_name;
        this.loc_name = loc_name;
        this.spl_name = spl_name;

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
            nameValuePairs.add(new BasicNameValuePair("locid", locid));
            nameValuePairs.add(new BasicNameValuePair("splid", splid));
            nameValuePairs.add(new BasicNameValuePair("docid", docid));
            nameValuePairs.add(new BasicNameValuePair("doa", doa));
            nameValuePairs.add(new BasicNameValuePair("apt_time", apttime));
            nameValuePairs.add(new BasicNameValuePair("doc_name", doc_name));
            nameValuePairs.add(new BasicNameValuePair("loc_name", loc_name));
            nameValuePairs.add(new BasicNameValuePair("spl_name", spl_name));
            // the session id (first pair) is left out of the logs
            List<NameValuePair> loggedPairs = nameValuePairs.subList(1, nameValuePairs.size());
            Log.d("ValidatePayment", "nameValuePairs" + loggedPairs.toString());
            System.out.println("nameValuePairs=====" + loggedPairs);
            response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);

            if (response == null) {
                sendFailure(status);
            } else {
                // The parser is handed the Handler as well as the reply. The string it returns is
                // kept in status and decides success or failure below.
                status = ResponseManager.parseValidatePaymentResponse(response, context, mHandler);
                // The comparison ignores case. For example, a parsed "1" succeeds, while "0" or ""
                // goes to sendFailure carrying that same value.
                if (status.equalsIgnoreCase("1")) {
                    sendSuccess();
                } else {
                    sendFailure(status);
                }
            }
        } else {
            sendFailure(status);
        }
    }

    private void sendSuccess() {
        mHandler.sendEmptyMessage(VALIDATE_Payment_SUCCESS);
    }

    private void sendFailure(String status) {
        // msg.obj carries the status so the receiver can inspect it. It may be "".
        Message msg = new Message();
        msg.what = VALIDATE_Payment_Fail;
        msg.obj = status;

        mHandler.sendMessage(msg);
    }
}
