/*
 * Sends a doctor id, a date, a hospital location, a time and a reason for the stored session, then
 * forwards the code from ResponseManager.parseBookAptResponse to the Handler. run builds the form
 * fields and sends them through RequestManager. An unusable reply is reported as APTBOOK_ERROR.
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

public class ProfileUpdateThread extends Thread {

    /**
     * Codes the Handler may receive. This class sends APTBOOK_ERROR itself when the reply is
     * unusable; any other value comes straight from the parser.
     */
    public static final int APTBOOK_SUCCESS = 1;
    public static final int APTBOOK_ERROR = -1;
    public static final int APTBOOK_FAIL = 0;

    private final Context context;
    private final Handler mHandler;
    private final int docid;
    private final String doa;
    private final int locationid;
    private final String apttime;
    private final String reason;

    private static final String TAG = "AppointmentBookThread";
    private static final String OPERATION = "maddapt";

    public ProfileUpdateThread(Context context, Handler mHandler, int docid, String doa, int locationid,
            String apttime, String reason) {
        this.context = context;
        this.mHandler = mHandler;
        this.docid = docid;
        this.doa = doa;
        this.locationid = locationid;
        this.apttime = apttime;
        this.reason = reason;
    }

    public void run() {
        String session_id = DbManager.getInstance(context).getSessionId();
        // When no session id is stored, nothing is requested and no message is sent.
        if (session_id != null) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
            nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
            nameValuePairs.add(new BasicNameValuePair("docid", "" + docid));
            nameValuePairs.add(new BasicNameValuePair("doa", doa));
            // The location is sent under the key "hosploc". Numeric ids become decimal text; for
            // example, 12 becomes "12".
            nameValuePairs.add(new BasicNameValuePair("hosploc", "" + locationid));
            nameValuePairs.add(new BasicNameValuePair("apttime", apttime));
            nameValuePairs.add(new BasicNameValuePair("reason", reason));
            String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);

            if (response != null && !response.equals("") && !response.equalsIgnoreCase("null")) {
                // The parser's int is used as the message's what without any mapping, so the
                // Handler sees whatever code that parser returns.
                int responseCode = ResponseManager.parseBookAptResponse(context, response);
                sendResponse(responseCode);
            }
            else{
                sendResponse(APTBOOK_ERROR);
            }
        }
    }

    private void sendResponse(int code) {
        mHandler.sendEmptyMessage(code);
    }
}
