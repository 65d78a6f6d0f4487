/*
 * Fetches the doctors for one speciality at one location through the "mspecdoc" operation on a
 * worker thread and posts SPECIALITY_DOC_SUCCESS or SPECIALITY_DOC_FAIL. The user is identified by
 * session id when present, else in open mode with isopen=1 and the stored "custid" as cid. specid
 * and locid follow in either case. ResponseManager.parseAppSpecialityDocResponse gets the context
 * and reply and decides the outcome.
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

public class GetAptSpecialityDoctorThread extends Thread {

    public static final int SPECIALITY_DOC_SUCCESS = 130;
    public static final int SPECIALITY_DOC_FAIL = 131;
    private static final String OPERATION = "mspecdoc";
    private static final String TAG = "GetAptSpecialityDoctorThread";
    private final Handler mHandler;
    private final Context context;
    private final int locid, specid;

    /**
     * The arguments come as specid then locid; swapping them at a call site sends the wrong ids
     * with no error.
     */
    public GetAptSpecialityDoctorThread(Context context, Handler handler, int specid, int locid) {
        this.context = context;
        this.mHandler = handler;
        this.specid = specid;
        this.locid = locid;
    }

    public void run() {
        String session_id = DbManager.getInstance(context).getSessionId();
        // Capacity 2 is only a starting size; three or four pairs are added depending on the
        // branch.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

        if (session_id != null) {
            nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
        } else {
            String cid = AppPref.getPref(context, "custid");
            nameValuePairs.add(new BasicNameValuePair("isopen", 1 + ""));
            nameValuePairs.add(new BasicNameValuePair("cid", cid));
        }

        // Ids go after the identity pairs as decimal strings, e.g. specid 4 and locid 12 are sent
        // as "4" and "12".
        nameValuePairs.add(new BasicNameValuePair("specid", specid + ""));
        nameValuePairs.add(new BasicNameValuePair("locid", locid + ""));

        String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);

        if (response != null) {
            // A null, empty or "null" (any case) reply fails without parsing.
            if (!response.equals("") && !response.equalsIgnoreCase("null")) {

                boolean isSuccess = ResponseManager.parseAppSpecialityDocResponse(context,
                        response);

                if (isSuccess) {
                    sendSuccess();
                } else {
                    sendFailure();
                }
            } else {
                sendFailure();
            }

        } else {
            sendFailure();
        }

    }

    private void sendSuccess() {
        mHandler.sendEmptyMessage(SPECIALITY_DOC_SUCCESS);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(SPECIALITY_DOC_FAIL);
    }

}
