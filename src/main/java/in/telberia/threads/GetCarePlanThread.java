/*
 * Enrolls a patient in a care plan through the "maddpatwithcare" operation on a worker thread and
 * posts one of three handler codes. Every request carries sessionid (empty when logged out), an
 * isopen flag, the stored "custid" as cid, the care plan id, the patient's name, mobile and email,
 * and the promo id as campid. Payment details are added from the paymentResponse JSON when
 * flagPayment is set. ResponseManager.parseGetCarePlan returns an int that picks the outcome.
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
import org.json.JSONException;
import org.json.JSONObject;

public class GetCarePlanThread extends Thread {

    public static final int GETCAREPLAN_SUCCESS_SEND = 333;
    public static final int GETCAREPLAN_FAIL_SEND = 444;
    /**
     * Each outcome has its own what code; none carries a payload.
     */
    public static final int GETCAREPLAN_AlREADY_ASSIGNED_SEND = 555;


    private static final String OPERATION = "maddpatwithcare";
    private static final String TAG = "GetCarePlanThread";
    private final Handler mHandler;
    private final Context context;
    /**
     * recNo is sent as the care plan id "careid".
     */
    private final String name, mobile, email, recNo;
    private final int promoId;
    /**
     * When false, paytype 1 is sent with no transaction fields; when true, paymentResponse is read
     * as a JSON object holding the transaction keys used in run.
     */
    private final boolean flagPayment;
    private final String paymentResponse;

    public GetCarePlanThread(Context context, Handler handler, String name, String mobile,
                             String email, String recNo, boolean flagPayment, String paymentResponse,
                             int promoId) {
        this.context = context;
        this.mHandler = handler;
        this.name = name;
        this.mobile = mobile;
        this.email = email;
        this.recNo = recNo;
        this.promoId = promoId;
        this.flagPayment = flagPayment;
        this.paymentResponse = paymentResponse;

    }

    public void run() {
        String session_id = DbManager.getInstance(context).getSessionId();

        // Capacity 6 is a starting size; the list grows to 10 pairs without payment data and up to
        // 17 with it.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);

        // Both branches send sessionid and cid; only isopen distinguishes them: 0 with a real
        // session, 1 with an empty sessionid.
        if (session_id != null) {
            nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
            String cid = AppPref.getPref(context, "custid");
            nameValuePairs.add(new BasicNameValuePair("isopen", 0 + ""));
            nameValuePairs.add(new BasicNameValuePair("cid", cid));
        } else {
            nameValuePairs.add(new BasicNameValuePair("sessionid", ""));
            String cid = AppPref.getPref(context, "custid");
            nameValuePairs.add(new BasicNameValuePair("isopen", 1 + ""));
            nameValuePairs.add(new BasicNameValuePair("cid", cid));

        }

        nameValuePairs.add(new BasicNameValuePair("careid", recNo));

        nameValuePairs.add(new BasicNameValuePair("patient_name", name));
        nameValuePairs.add(new BasicNameValuePair("patient_mobile", mobile));
        nameValuePairs.add(new BasicNameValuePair("patient_email", email));
        // The promo id goes as a decimal string, e.g. 0 is sent as "0".
        nameValuePairs.add(new BasicNameValuePair("campid", promoId + ""));

        if (!flagPayment) {
            nameValuePairs.add(new BasicNameValuePair("paytype", 1 + ""));
        } else {
            try {
                // If paymentResponse does not parse, nothing from it is added, not even paytype.
                // If a key is missing, the pairs added before it stay. In both cases the exception
                // is only printed and the request is still sent.
                JSONObject status = new JSONObject(paymentResponse);
                // paytype 2 is added after the JSON parses but before any key is read.
                nameValuePairs.add(new BasicNameValuePair("paytype", 2 + ""));
                nameValuePairs.add(new BasicNameValuePair("TxId", status.getString("TxId")));
                nameValuePairs.add(new BasicNameValuePair("TxStatus", status.getString("TxStatus")));
                nameValuePairs.add(new BasicNameValuePair("amount", status.getString("amount")));
                nameValuePairs.add(new BasicNameValuePair("authIdCode", status.getString("authIdCode")));
                nameValuePairs.add(new BasicNameValuePair("TxMsg", status.getString("TxMsg")));
                nameValuePairs.add(new BasicNameValuePair("pgTxnNo", status.getString("pgTxnNo")));
                nameValuePairs.add(new BasicNameValuePair("paymentMode", status.getString("paymentMode")));


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
        if (response != null) {
            if (!response.equals("") && !response.equalsIgnoreCase("null")) {
                if (response != null) {
                    // Example: 57 posts GETCAREPLAN_SUCCESS_SEND, -1 posts
                    // GETCAREPLAN_AlREADY_ASSIGNED_SEND, and 0 or -2 post GETCAREPLAN_FAIL_SEND.
                    int responseCode = ResponseManager.parseGetCarePlan(context,response);
                    if (responseCode > 0) {
                        sendSuccess();
                    } else if(responseCode==-1){
                            sendAlreadyAssigned();
                        }else {
                            sendFailure();
                        }

                }

            } else {
                // An empty reply or the text "null" in any case is a failure without parsing.
                sendFailure();
            }

        } else {
            sendFailure();
        }
    }

    private void sendSuccess() {
        mHandler.sendEmptyMessage(GETCAREPLAN_SUCCESS_SEND);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(GETCAREPLAN_FAIL_SEND);
    }

    private void sendAlreadyAssigned(){
        mHandler.sendEmptyMessage(GETCAREPLAN_AlREADY_ASSIGNED_SEND);
    }
}
