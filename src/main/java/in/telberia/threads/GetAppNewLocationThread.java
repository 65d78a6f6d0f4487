/*
 * Requests location data as the "mlocation" operation on a worker thread and reports
 * APTLOCATION_SUCCESS or APTLOCATION_FAIL to the handler. A logged-in user is identified by
 * session id. Otherwise the request is sent in open mode, with isopen=1 and the stored "custid"
 * preference as cid. ResponseManager.parseAppLocationResponse receives the context along with the
 * reply and decides the result.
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

public class GetAppNewLocationThread extends Thread {

    /**
     * Posted as Message.what with no payload.
     */
    public static final int APTLOCATION_SUCCESS = 120;
    public static final int APTLOCATION_FAIL = 121;
    private static final String OPERATION = "mlocation";
    private static final String TAG = "GetAppNewLocationThread";
    private final Handler mHandler;
    private final Context context;

    public GetAppNewLocationThread(Context context, Handler handler) {
        this.context = context;
        this.mHandler = handler;
    }

    public void run() {

        String session_id = DbManager.getInstance(context).getSessionId();

        // Capacity 1 is only an initial size; the open-mode branch adds two pairs and the list
        // grows.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        if (session_id != null) {
            nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
        } else {
            String cid = AppPref.getPref(context, "custid");
            // Open mode sends the literal "1" and never a sessionid pair, so the server sees
            // exactly one of the two identities.
            nameValuePairs.add(new BasicNameValuePair("isopen", 1 + ""));
            nameValuePairs.add(new BasicNameValuePair("cid", cid));
        }
        String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);

        if (response != null) {
            // A null, empty or "null" (any case) reply fails without parsing.
            if (!response.equals("") && !response.equalsIgnoreCase("null")) {

                boolean isSuccess = ResponseManager.parseAppLocationResponse(context, response);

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
        mHandler.sendEmptyMessage(APTLOCATION_SUCCESS);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(APTLOCATION_FAIL);
    }

}
