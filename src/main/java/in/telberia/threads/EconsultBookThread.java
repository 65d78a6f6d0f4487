/*
 * Books an e-consultation on a background thread: run reads the session id, packs the booking
 * fields given to a constructor into form parameters, posts them to the rxdxbookecon operation and
 * reports the parsed outcome to the caller's Handler. Both constructors set the shared booking
 * fields, but only the second fills the location, name, procedure, price and slot fields, which
 * run sends either way. The Handler gets one of three empty messages (125, 126, 127) with no
 * payload, so the caller has to keep its own record of what it asked to book.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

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

public class EconsultBookThread extends Thread {

    private final Context context;
    private final Handler mHandler;
    private static final String TAG = "EconsultBookThread";
    private static final String OPERATION = "rxdxbookecon";
    /**
     * Status values returned by ResponseManager.parseBookEconsultResponse; run maps 1 to success,
     * 0 to failure and any other value, such as -1, to the no-credits message.
     */
    public static final int ECONSULT_BOOK_FAIL = 0;
    public static final int ECONSULT_BOOK_SUCCESS = 1;
    public static final int ECONSULT_BOOK_NOCREDITS = -1;

    //Parameters
    private final String docid;
    private final String specid;
    private final String doa;
    private final String apttime;
    private final int preferedMethod;
    private final int paymentMode;
    private final int promoId;
    private final String paymentResponse;

    private String qikWellLocId;
    private String qikwellDocName;
    private String qikWellSpecName;
    private String perform_procedure_id;
    private String price;
    private String org_price;

    /**
     * Message codes posted to the Handler; a receiving Handler should switch on these, not on the
     * status values above.
     */
    public static final int ECONSULT_BOOK_SUCCESS_SEND = 125;
    public static final int ECONSULT_BOOK_FAIL_SEND = 126;
    public static final int ECONSULT_BOOK_NOCREDITS_SEND = 127;
    public static final int ECONSULT_NO_CREDITS_FAIL = 0;
    private String slot_id;



    /**
     * Takes the doctor id as an int and stores it as text, e.g. 42 becomes "42"; the location,
     * name, procedure, price and slot fields are left unset.
     */
    public EconsultBookThread(Context context, Handler mHandler, int docid, String doa, String specid, String apttime, int preferedMethod, int paymentMode, String paymentResponse, int promoId) {
        this.context = context;
        this.mHandler = mHandler;
        this.docid = "" + docid;
        this.specid = specid;
        this.doa = doa;
        this.apttime = apttime;
        this.preferedMethod = preferedMethod;
        this.paymentMode = paymentMode;
        this.paymentResponse = paymentResponse;
        this.promoId = promoId;
    }

    /**
     * Here docid is already text, and the extra arguments fill the fields that run sends as locid,
     * doc_name, spl_name, perform_procedure_id, price, org_price and slot_id.
     */
    public EconsultBookThread(Context context, Handler mHandler, String locationId, String specid, String docid, String doa,String apttime, String docname, String specialization, String performProcedureId, String price, String org_price, int preferedMethod, int paymentMode, String paymentResponse, int promoId, String slot_id) {
        this.context = context;
        this.mHandler = mHandler;
        this.docid = docid;
        this.specid = specid;
        this.doa = doa;
        this.apttime = apttime;
        this.preferedMethod = preferedMethod;
        this.paymentMode = paymentMode;
        this.paymentResponse = paymentResponse;
        this.promoId = promoId;
        this.slot_id = slot_id;

        qikWellLocId = locationId;
        qikwellDocName = docname;
        qikWellSpecName = specialization;
        this.perform_procedure_id = performProcedureId;
        this.price = price;
        this.org_price = org_price;

    }

    @Override
    public void run() {
        String session_id = null;
        // Without a session id nothing is sent and the Handler gets the failure message at once.
        session_id = DbManager.getInstance(context).getSessionId();

        // add params to list
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);

        // book only when a session exists, otherwise report failure
        if (session_id != null) {
            nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));

            nameValuePairs.add(new BasicNameValuePair("docid", "" + docid));
            nameValuePairs.add(new BasicNameValuePair("splid", "" + specid));
            nameValuePairs.add(new BasicNameValuePair("doa", doa));
            nameValuePairs.add(new BasicNameValuePair("apt_time", apttime));
            nameValuePairs.add(new BasicNameValuePair("econ_method", "" + preferedMethod));

            nameValuePairs.add(new BasicNameValuePair("campid", "" + promoId));

            // The consult type comes from the stored preference under ecostid, not from a
            // constructor argument, so whatever was last saved there is what gets sent.
            int paymentId = AppPref.getPrefInt(context, "ecostid");
            nameValuePairs.add(new BasicNameValuePair("econ_consult_type", "" + paymentId));

            nameValuePairs.add(new BasicNameValuePair("payoption", "" + paymentMode));
            nameValuePairs.add(new BasicNameValuePair("payraw", paymentResponse));


            // These are concatenated with "", so a field that was never set reaches the server as
            // the text null rather than being left out.
            nameValuePairs.add(new BasicNameValuePair("locid", "" + qikWellLocId));
            nameValuePairs.add(new BasicNameValuePair("doc_name", "" + qikwellDocName));
            nameValuePairs.add(new BasicNameValuePair("spl_name", "" + qikWellSpecName));
            nameValuePairs.add(new BasicNameValuePair("perform_procedure_id", "" + perform_procedure_id));
            nameValuePairs.add(new BasicNameValuePair("price", "" + price));
            nameValuePairs.add(new BasicNameValuePair("slot_id", "" + slot_id));
            nameValuePairs.add(new BasicNameValuePair("org_price", "" + org_price));

            // When paymentMode is 3, the raw payment response is also read as JSON and seven of
            // its fields are copied out as separate parameters alongside payraw.
            if (paymentMode == 3) {
                JSONObject jsRespo = null;
                try {
                    jsRespo = new JSONObject(paymentResponse);
                    nameValuePairs.add(new BasicNameValuePair("TxId", jsRespo.getString("TxId")));
                    nameValuePairs.add(new BasicNameValuePair("TxStatus", jsRespo.getString("TxStatus")));
                    nameValuePairs.add(new BasicNameValuePair("amount", jsRespo.getString("amount")));
                    nameValuePairs.add(new BasicNameValuePair("authIdCode", jsRespo.getString("authIdCode")));
                    nameValuePairs.add(new BasicNameValuePair("TxMsg", jsRespo.getString("TxMsg")));
                    nameValuePairs.add(new BasicNameValuePair("pgTxnNo", jsRespo.getString("pgTxnNo")));
                    nameValuePairs.add(new BasicNameValuePair("paymentMode", jsRespo.getString("paymentMode")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            String response = null;
            response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
            Log.e(TAG, "response is " + response);
            // An empty body or the literal text null, in any letter case, counts as a failed
            // request and is never parsed.
            if (response != null && !response.equals("") && !response.equalsIgnoreCase("null")) {
                if (response != null) {
                    // Only the int result of parsing is used; it alone decides which of the three
                    // messages is sent.
                    int status = ResponseManager.parseBookEconsultResponse(context, response);
                    if (status == ECONSULT_BOOK_SUCCESS) {
                        sendSuccess();
                    } else if(status == ECONSULT_BOOK_FAIL) {
                        sendFailure();
                    } else {
                        sendNoCredits();
                    }
                }
            } else {
                sendFailure();
            }
        } else {
            sendFailure();
        }

    }

    private void sendSuccess() {
        mHandler.sendEmptyMessage(ECONSULT_BOOK_SUCCESS_SEND);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(ECONSULT_BOOK_FAIL_SEND);
    }

    private void sendNoCredits() {
        mHandler.sendEmptyMessage(ECONSULT_BOOK_NOCREDITS_SEND);
    }

}
