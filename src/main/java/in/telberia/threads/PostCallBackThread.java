/*
 * Posts a callback request (time, location, reason, name and mobile) in the background and reports
 * CALLBACK_SUCCESS or CALLBACK_FAIL to the Handler. run identifies the caller in one of two ways.
 * When the stored session id and session name both exist, it sends those. Otherwise it sends an
 * open-access flag and the customer id from preferences. ResponseManager.parseCallBackResponse
 * judges the reply, and a null, empty or literal "null" body counts as failure without being
 * parsed.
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

public class PostCallBackThread extends Thread {

    /**
     * Message what values for the Handler; each run sends exactly one of them.
     */
    public static final int CALLBACK_SUCCESS = 512;
    public static final int CALLBACK_FAIL = 513;

    private final Context context;
    private final Handler mHandler;
    private final String time;
    private final String locid;
    private final String reason;
    private String name;
    private String mobile;

    private static final String TAG = "CreatecallbackThread";
    private static final String OPERATION = "mcallback";
    private String response = null;

    public PostCallBackThread(Context context, Handler handler, String tcall, String loc, String reason,
            String pname, String mobile) {
        this.context = context;
        this.mHandler = handler;
        this.time = tcall;
        this.locid = loc;
        this.reason = reason;
        this.name = pname;
        this.mobile = mobile;
    }

    public void run() {
        String session_id = DbManager.getInstance(context).getSessionId();
        String session_name = DbManager.getInstance(context).getSessionName();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
        // Both session values must be present to use the session form, so a stored id without a
        // stored name still takes the isopen path.
        if(session_id != null && session_name != null){
            nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
            nameValuePairs.add(new BasicNameValuePair("session_name", session_name));
        } else {
            String cid = AppPref.getPref(context, "custid");
            nameValuePairs.add(new BasicNameValuePair("isopen","1"));
            nameValuePairs.add(new BasicNameValuePair("cid", cid));
        }
        nameValuePairs.add(new BasicNameValuePair("tcall", time));
        nameValuePairs.add(new BasicNameValuePair("locid", locid));
        nameValuePairs.add(new BasicNameValuePair("reason", reason));
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
        String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);

        // The "null" comparison ignores case, so "NULL" or "Null" bodies are also treated as no
        // reply.
        if(response != null && !response.equals("") && !response.equalsIgnoreCase("null")){
            boolean isSuccess = ResponseManager.parseCallBackResponse(response);
            if(isSuccess)
                sendSuccess();
            else
                sendFailure();
        }
        else {
            sendFailure();
        }
    }

    private void sendSuccess() {
        mHandler.sendEmptyMessage(CALLBACK_SUCCESS);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(CALLBACK_FAIL);
    }
}
