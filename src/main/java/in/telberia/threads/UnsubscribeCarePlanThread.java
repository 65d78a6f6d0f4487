/*
 * Unsubscribes the user from one care plan on a worker thread. run requires a stored session id,
 * sends it with the care plan id and asks the response parser how many entries were removed. A
 * count above zero yields UNSUBSCRIBE_SUCCESS with the care plan id in msg.arg1. A missing
 * session, a null reply, or a count of zero or less yields an empty UNSUBSCRIBE_FAIL.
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

public class UnsubscribeCarePlanThread extends Thread {
    private static final String TAG = "UnsubCareplanThread";
    private static final String OPERATION = "mdcare";
    public static final int UNSUBSCRIBE_SUCCESS = 211;
    public static final int UNSUBSCRIBE_FAIL = 222;
    private final Context context;
    private final Handler mHandler;
    private final int careid;

    public UnsubscribeCarePlanThread(final Context context, final Handler mHandler, final int careid) {
        this.context = context;
        this.mHandler = mHandler;
        this.careid = careid;

    }

    @Override
    public void run() {
        String session_id = DbManager.getInstance(context).getSessionId();
        // Without a session nothing is sent, and failure is reported straight away.
        if (session_id != null) {
            final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
            nameValuePairs.add(new BasicNameValuePair("careid", "" + careid));
            String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
            if (response != null) {
                int removed = ResponseManager.parseUnsubscribeCarePlan(context, response);
                // The parser returns a removal count: 1 means success for this plan, while zero or
                // a negative value means nothing was removed.
                if (removed > 0) {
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
        final Message msg = new Message();
        msg.what = UNSUBSCRIBE_SUCCESS;
        // Echoing the id tells the handler which plan was removed; for example careid 42 arrives
        // as arg1=42.
        msg.arg1 = careid;
        mHandler.sendMessage(msg);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(UNSUBSCRIBE_FAIL);
    }

}
