/*
 * Submits a name, mobile number and customer code to the "mnewreg" operation with mode fixed at
 * "1", then posts the result to the caller's Handler as an empty message. Any non-null reply goes
 * to ResponseManager.parseNewValidateMobileResponse, and the int it returns is posted directly as
 * the message code.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;

import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ValidateMobileThread extends Thread {
    private static final String OPERATION = "mnewreg";
    private final Handler mHandler;
    private final String name;
    private final String mobile;
    private final String custcode;
    private final Context context;

    /**
     * The receiver compares msg.what against these codes. Because the parser's value is posted as
     * is, it has to use these numbers for the receiver to recognise the result.
     */
    public static final int VALIDATEMOBILE_SUCCESS = 3;
    public static final int VALIDATEMOBILE_FAIL = 4;
    public static final int VALIDATEMOBILE_NEWREG = 5;
    public static final int VALIDATEMOBILE_NETWORK_FAIL = 6;
    private static final String TAG = "ValidateMobileThread";

    public ValidateMobileThread(Context context, Handler h, String name, String custcode, String mobile) {
        this.context = context;
        this.mHandler = h;
        this.name = name;
        this.custcode = custcode;
        this.mobile = mobile;
    }

    @Override
    public void run() {
        String response;

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("name", name));
        nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
        nameValuePairs.add(new BasicNameValuePair("code", custcode));
        nameValuePairs.add(new BasicNameValuePair("mode", "1"));

        response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
        // Only a null reply yields VALIDATEMOBILE_NETWORK_FAIL. An empty string is not treated as
        // a network failure and goes to the parser like any other reply.
        if (response != null) {
            int status = ResponseManager.parseNewValidateMobileResponse(context, response);
            mHandler.sendEmptyMessage(status);
        } else {
            mHandler.sendEmptyMessage(VALIDATEMOBILE_NETWORK_FAIL);
        }
    }
}
