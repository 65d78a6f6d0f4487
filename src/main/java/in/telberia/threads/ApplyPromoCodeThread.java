/*
 * Checks a promo code with the server on a background thread. run builds the request from the
 * session or, if there is none, from the stored customer id, then adds the name, mobile, type and
 * code given at construction. The reply goes to ResponseManager.parsePromoCodeResponse. A
 * non-empty parsed string is delivered in msg.obj with APPLY_PROMO_SUCCESS; any other outcome
 * sends APPLY_PROMO_ERROR.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApplyPromoCodeThread extends Thread {

    private static final String TAG = "ApplyPromoCodeThread";
    private final Context context;
    private Handler mHandler;

    private static final String OPERATION = "mchkcamp";
    public final String promocode,name,mobile;
    public final int type;

    public static final int APPLY_PROMO_SUCCESS = 1111;
    public static final int APPLY_PROMO_ERROR = 1112;

    public ApplyPromoCodeThread(final Context context, final Handler mHandler, int type, String promocode, String name, String mobile) {
        this.mHandler = mHandler;
        this.context = context;
        this.type=type;
        this.promocode = promocode;
        this.name = name;
        this.mobile = mobile;
    }



    public void run() {

        String session_id = DbManager.getInstance(context).getSessionId();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);

        // Without a session an empty sessionid is still sent, together with isopen=1 and cid.
        if (session_id != null) {
            nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
        } else {
            nameValuePairs.add(new BasicNameValuePair("sessionid", ""));
            String cid = AppPref.getPref(context, "custid");
            nameValuePairs.add(new BasicNameValuePair("isopen", "1"));
            nameValuePairs.add(new BasicNameValuePair("cid", cid));
        }
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
        // type is sent as text under the key for, so type 2 becomes "2". promocode + "" turns a
        // null code into the string "null".
        nameValuePairs.add(new BasicNameValuePair("for", type + ""));
        nameValuePairs.add(new BasicNameValuePair("promocode", promocode + ""));

        String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
        // The raw reply is logged at error level whenever one arrives, before it is checked.
        if (response != null) {
            Log.e(TAG, response);
        }

        if(response == null || response.equals("") || response.equalsIgnoreCase("null"))
        {
            sendFailure();
        }
        else
        {
            String result = ResponseManager.parsePromoCodeResponse(context, response);
            // Success depends only on the parsed string being non-empty; its content is passed on
            // unchanged for the handler to read.
            if (result.length() > 0) {
                sendSuccess(result);
            } else {
                sendFailure();
            }
        }
    }

    private void sendSuccess(String result) {
        Message msg = new Message();
        msg.obj = result;
        msg.what = APPLY_PROMO_SUCCESS;

        mHandler.sendMessage(msg);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(APPLY_PROMO_ERROR);
    }
}
