/*
 * Requests a bill for an amount from the "mbill" operation without sending a session id, and hands
 * the raw reply text to the caller's Handler. Any non-empty reply counts as success and travels
 * unparsed in msg.obj, so the receiver has to parse it. A null or empty reply posts
 * BILL_GENERATE_FAIL as an empty message.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import in.telberia.network.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class getPaymentBillThread extends Thread {

    private static final String OPERATION = "mbill";
    private final Handler mHandler;
    private final Context context;

    public static final int BILL_GENERATE_SUCCESS = 346;
    public static final int BILL_GENERATE_FAIL = 347;

    /**
     * amount is sent exactly as given, with no check or formatting.
     */
    private String amount;

    private static final String TAG = "GetABoutUsThread";

    public getPaymentBillThread(Context context, Handler h, String amount) {
        this.context = context;
        this.mHandler = h;
        this.amount = amount;

    }

    @Override
    public void run() {
        String response;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("amount", amount));
        response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);

        // Only null or a zero-length string counts as failure. A reply made only of spaces is not
        // empty under TextUtils.isEmpty, so it is passed on as success.
        if (response == null || TextUtils.isEmpty(response)) {
            sendFailiure();
        } else {
            sendSuccess(response);
        }


    }

    /**
     * The reply string rides in msg.obj unchanged, and the receiver reads it when msg.what is
     * BILL_GENERATE_SUCCESS.
     */
    private void sendSuccess(String response) {
        Message msg = new Message();
        msg.what = BILL_GENERATE_SUCCESS;
        msg.obj = response;
        mHandler.sendMessage(msg);
    }

    private void sendFailiure() {
        mHandler.sendEmptyMessage(BILL_GENERATE_FAIL);

    }
}
