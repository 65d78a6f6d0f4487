/*
 * Registers a new user on a background thread. run reads the stored customer id, posts the
 * registration fields with a fixed mode flag through RequestManager, and reports the outcome to
 * the caller's Handler as an empty message. A non-null reply is handed to ResponseManager, and the
 * int status it returns becomes the message's what value unchanged. Only a null reply is reported
 * as NEWREGISTER_NETWORK_FAIL.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;

import in.telberia.data.AppPref;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewRegisterThread extends Thread {

    /**
     * Status codes the Handler can receive. Positive values mean success or network failure, and
     * negative values name validation or duplicate-registration outcomes. Apart from the network
     * failure, the one that arrives is whatever the response parser returns.
     */
    public static final int NEWREGISTER_SUCCESS = 1;
    public static final int NEWREGISTER_NETWORK_FAIL = 6;
    public static final int NEWREGISTER_PATIENTNAMEORPHONE_EMPTY = -1;
    public static final int NEWREGISTER_PATIENTNAME_NOTVALID = -2;
    public static final int NEWREGISTER_PHONENUMBER_NOTVALID = -3;
    public static final int NEWREGISTER_ALREADYREGISTERED = -5;

    private final Context context;
    private final Handler mHandler;
    private final String mobile;
    private final String name;
    private final int gender;
    private final String dob;
    private final String edd;
    private final String email;
    private final int timezoneID;
    private final int DoctorID;
    private final int Locid;


    private static final String TAG = "NewRegisterThread";
    private static final String OPERATION = "mreghims";

    public NewRegisterThread(Context ctx, Handler handler, String mob, String name, int gender, String dob, String edd, String Email, int tmzone,
            int docid, int locid) {
        this.context = ctx;
        this.mHandler = handler;
        this.mobile = mob;
        this.name = name;
        this.gender = gender;
        this.dob = dob;
        this.edd = edd;
        this.email = Email;
        this.timezoneID = tmzone;
        this.DoctorID = docid;
        this.Locid = locid;

    }

    public void run() {
        // The customer id is read from preferences at run time, so the value stored when the
        // thread starts is the one sent.
        String cid = AppPref.getPref(context, "custid");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);
        nameValuePairs.add(new BasicNameValuePair("mobile", this.mobile));
        nameValuePairs.add(new BasicNameValuePair("cid", cid));
        nameValuePairs.add(new BasicNameValuePair("name", this.name));
        // Numeric fields are sent as decimal text; for example, a gender of 2 becomes "2".
        nameValuePairs.add(new BasicNameValuePair("gender", "" + this.gender));
        nameValuePairs.add(new BasicNameValuePair("dob", this.dob));
        nameValuePairs.add(new BasicNameValuePair("edd", this.edd));
        nameValuePairs.add(new BasicNameValuePair("email", this.email));
        nameValuePairs.add(new BasicNameValuePair("tzone", "" + this.timezoneID));
        nameValuePairs.add(new BasicNameValuePair("refdoc", "" + this.DoctorID));
        nameValuePairs.add(new BasicNameValuePair("location", "" + this.Locid));
        nameValuePairs.add(new BasicNameValuePair("mode", "1"));
        String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
        // Unlike the sibling threads, this check does not filter an empty or "null" string; such a
        // body goes to the parser like any other.
        if (response != null) {
            int status = ResponseManager.parseNewRegisterResponse(context, response);
            mHandler.sendEmptyMessage(status);
            return;
        }
        mHandler.sendEmptyMessage(NEWREGISTER_NETWORK_FAIL);
    }
}
