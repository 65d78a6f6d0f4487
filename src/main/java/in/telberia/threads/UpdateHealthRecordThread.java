/*
 * Sends one personal health record, with every measurement field at once, to the server's "mphr"
 * operation on a background thread and reports the outcome to the caller's Handler as an empty
 * message. The constructor only stores the values. run() reads the session id from DbManager,
 * builds the form pairs, calls RequestManager.sendRequest and hands a usable reply to
 * ResponseManager.parsePhrEditResponse. The parsed code then selects one of the four send helpers,
 * so each run posts one of the codes 540 to 543.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;

import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateHealthRecordThread extends Thread {
    /**
     * Operation name passed to RequestManager.sendRequest. UpdatePhrThread sends to the same
     * operation.
     */
    private static final String OPERATION = "mphr";
    private final Handler mHandler;
    private final Context context;

    /**
     * These are the message codes posted to the Handler. They are also the values the parsed
     * server code is compared against, so a server code of 542 reaches the receiver unchanged as
     * PHR_UPDATED_SUCCESS.
     */
    public static final int PHR_ADDED_SUCCESS = 540;
    public static final int PHR_ADDED_FAIL = 541;
    public static final int PHR_UPDATED_SUCCESS = 542;
    public static final int PHR_UPDATED_FAIL = 543;

    /**
     * Measurements arrive as strings and are forwarded without parsing or range checks. A null
     * value still becomes a pair, just with a null value.
     */
    private final String height;
    private final String height_unit;
    private final String weight;
    private final String weight_unit;
    private final String sugar;
    private final String sugar_check;
    private final String sugar_unit;
    private final String check_with;
    private final String sbp;
    private final String dbp;
    private final String pulse;
    private final String temp;
    private final String daily_activity;
    private final String daily_act_type;
    private final String tested_date;
    private final String tested_time;
    /**
     * phrid is sent along with the other fields. Whether the result counts as an add or an update
     * is decided by the code in the server's reply, not by anything in this class.
     */
    private final String phrid;
    private static final String TAG = "UpdateHealthRecordThread";

    /**
     * Argument order matters: sugar_check comes before sugar_unit here, and every argument is a
     * String. Swapping two values at a call site still compiles and sends the wrong data under
     * each key.
     */
    public UpdateHealthRecordThread(Context context, Handler h,
                                    String height,
                                    String height_unit,
                                    String weight,
                                    String weight_unit,
                                    String sugar, String sugar_check,
                                    String sugar_unit, String check_with,
                                    String sbp,
                                    String dbp,
                                    String pulse,
                                    String temp,
                                    String daily_activity,
                                    String daily_act_type,
                                    String tested_date,
                                    String tested_time,
                                    String phrid) {
        this.context = context;
        this.mHandler = h;
        this.height = height;
        this.height_unit = height_unit;
        this.weight = weight;
        this.weight_unit = weight_unit;
        this.sugar = sugar;
        this.sugar_unit = sugar_unit;
        this.sugar_check = sugar_check;
        this.check_with = check_with;
        this.sbp = sbp;
        this.dbp = dbp;
        this.pulse = pulse;
        this.temp = temp;
        this.daily_activity = daily_activity;
        this.daily_act_type = daily_act_type;
        this.tested_date = tested_date;
        this.tested_time = tested_time;
        this.phrid = phrid;


    }

    @Override
    public void run() {
        DbManager dbManager = DbManager.getInstance(context);
        String session_id = dbManager.getSessionId();
        // Without a stored session id nothing is sent and PHR_ADDED_FAIL is posted, so the
        // caller still gets a callback.
        if (session_id != null) {

            // Pair order follows the fields: sessionid first, then every measurement, then date,
            // time and phrid.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));


            nameValuePairs.add(new BasicNameValuePair("height", height));

            nameValuePairs.add(new BasicNameValuePair("height_unit", height_unit));

            nameValuePairs.add(new BasicNameValuePair("weight", weight));

            nameValuePairs.add(new BasicNameValuePair("weight_unit", weight_unit));

            nameValuePairs.add(new BasicNameValuePair("sugar", sugar));
            nameValuePairs.add(new BasicNameValuePair("sugar_unit", sugar_unit));
            nameValuePairs.add(new BasicNameValuePair("sugar_check", sugar_check));
            nameValuePairs.add(new BasicNameValuePair("check_with", check_with));
            nameValuePairs.add(new BasicNameValuePair("sbp", sbp));
            nameValuePairs.add(new BasicNameValuePair("dbp", dbp));
            nameValuePairs.add(new BasicNameValuePair("pulse", pulse));
            nameValuePairs.add(new BasicNameValuePair("temp", temp));
            nameValuePairs.add(new BasicNameValuePair("daily_activity", daily_activity));
            nameValuePairs.add(new BasicNameValuePair("daily_act_type", daily_act_type));
            nameValuePairs.add(new BasicNameValuePair("tested_date", tested_date));
            nameValuePairs.add(new BasicNameValuePair("tested_time", tested_time));
            nameValuePairs.add(new BasicNameValuePair("phrid", phrid));
            // This is a blocking network call, which is why the work runs on its own thread
            // started with start().
            String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);

            // An empty body or the literal text "null" (in any case) is treated the same as a null
            // reply and reported as an add failure.
            if (response == null || response.equals("") || response.equalsIgnoreCase("null")) {
                sendAddedFailure();
            } else {

                // A code other than 540 to 543 is reported as PHR_ADDED_FAIL.
                int response_code = ResponseManager.parsePhrEditResponse(response);
                if (response_code == PHR_ADDED_SUCCESS) {
                    sendAddedSuccess();
                } else if (response_code == PHR_UPDATED_SUCCESS) {
                    sendUpdatedSuccess();
                } else if (response_code == PHR_ADDED_FAIL) {
                    sendAddedFailure();
                } else if (response_code == PHR_UPDATED_FAIL) {
                    sendUpdatedFailure();
                } else {
                    sendAddedFailure();
                }

            }

        } else {
            sendAddedFailure();
        }


    }

    /**
     * Each helper posts an empty message whose what is the matching code, so the receiver can
     * switch on msg.what alone.
     */
    private void sendAddedSuccess() {
        mHandler.sendEmptyMessage(PHR_ADDED_SUCCESS);
    }

    private void sendAddedFailure() {
        mHandler.sendEmptyMessage(PHR_ADDED_FAIL);
    }

    private void sendUpdatedSuccess() {
        mHandler.sendEmptyMessage(PHR_UPDATED_SUCCESS);
    }

    private void sendUpdatedFailure() {
        mHandler.sendEmptyMessage(PHR_UPDATED_FAIL);
    }

}
