/*
 * Fetches the list of services of one type on a worker thread. run identifies the user by stored
 * session id or, without one, as an open request carrying the stored customer id, then adds the
 * service type. A non-empty reply goes to the response parser together with the Handler and the
 * type. The parser's result decides the final message: SER_LIST_SUCCESS with the type in msg.arg1,
 * or SER_LIST_FAIL.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServiceItemListThread extends Thread {
    private static final String TAG = "ServiceItemListThread";
    private static final String OPERATION = "msname";
    public static final int SER_LIST_SUCCESS = 420;
    public static final int SER_LIST_FAIL = 421;
    private final Context context;
    private final Handler mHandler;
    /**
     * Sent as service_type and echoed back in the success message, so the handler can tell which
     * list finished.
     */
    private int sType = 0;

    public ServiceItemListThread(final Context context, final Handler mHandler, int sType) {
        this.context = context;
        this.mHandler = mHandler;
        this.sType = sType;
    }

    @Override
    public void run() {
        String session_id = DbManager.getInstance(context).getSessionId();
        final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        // With a session only sessionid is sent; isopen and cid are added only on the no-session
        // path.
        if (session_id != null) {
            nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
        } else {
            String cid = AppPref.getPref(context, "custid");
            nameValuePairs.add(new BasicNameValuePair("isopen","1"));
            nameValuePairs.add(new BasicNameValuePair("cid",cid));
        }
        nameValuePairs.add(new BasicNameValuePair("service_type", "" + sType));
        String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
        if (response != null && !response.equals("")
                    && !response.equalsIgnoreCase("null")) {
                // The parser gets the handler and type as well as the reply; this thread's success
                // message carries no list of its own.
                boolean isSuccess = ResponseManager.parseServiceListResponse(context, response, mHandler, sType);
                if (isSuccess) {
                    sendSuccess();
                } else {
                    sendFailure();
                }
            } else {
                sendFailure();
            }
      }

    private void sendSuccess() {
        final Message msg = new Message();
        msg.what = SER_LIST_SUCCESS;
        // arg1 carries the requested type; for example a request for type 2 arrives as what=420,
        // arg1=2.
        msg.arg1 = sType;
        mHandler.sendMessage(msg);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(SER_LIST_FAIL);
    }


}
