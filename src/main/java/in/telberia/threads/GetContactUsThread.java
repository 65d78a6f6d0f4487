/*
 * Fetches contact details as the "mcontact" operation on a worker thread and posts
 * HCONTACT_SUCCESS or HCONTACT_FAIL to the handler. With a session id the request carries only
 * sessionid. Without one it is sent in open mode as isopen=1, plus the stored "custid" preference
 * as cid. ResponseManager.parseHContactUsResponse receives the context and the reply and decides
 * the outcome. A null, empty or "null" reply fails before parsing.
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

public class GetContactUsThread extends Thread {

    /**
     * Posted as Message.what with no payload.
     */
    public static final int HCONTACT_SUCCESS = 430;
    public static final int HCONTACT_FAIL = 431;
    private static final String OPERATION = "mcontact";
    private static final String TAG = "GetContactUsThread";
    private final Handler mHandler;
    private final Context context;

    /**
     * Only stores the context and handler; start() must be called so the request runs off the
     * caller's thread.
     */
    public GetContactUsThread(Context context, Handler handler
    ) {
        this.context = context;
        this.mHandler = handler;

    }

    public void run() {
        String session_id = DbManager.getInstance(context).getSessionId();
        // Capacity 1 fits the logged-in case; the open-mode branch adds two pairs and the list
        // grows.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

        if (session_id != null) {
            nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
        } else {
            String cid = AppPref.getPref(context, "custid");
            nameValuePairs.add(new BasicNameValuePair("isopen", 1 + ""));
            nameValuePairs.add(new BasicNameValuePair("cid", cid));
        }

        String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);

        if (response != null) {
            // The "null" comparison ignores case, so any casing of that text fails without
            // parsing.
            if (!response.equals("") && !response.equalsIgnoreCase("null")) {

                boolean isSuccess = ResponseManager.parseHContactUsResponse(context,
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
        mHandler.sendEmptyMessage(HCONTACT_SUCCESS);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(HCONTACT_FAIL);
    }

}
