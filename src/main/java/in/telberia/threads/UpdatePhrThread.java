/*
 * Sends a single kind of health measurement to the same "mphr" operation, choosing which fields to
 * include from a type number, and posts the outcome to the caller's Handler. run() reads the
 * session id and adds sessionid and phrid. It then casts PhrClass to the class that matches
 * PhrType, adds that class's fields plus a "type" pair, and appends the test date and time. The
 * reply is checked as in UpdateHealthRecordThread, except that a parsed code outside 540 to 543
 * posts nothing.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;

import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;
import in.telberia.phrclass.BloodSugarClass;
import in.telberia.phrclass.BmiBusinessClass;
import in.telberia.phrclass.BpClss;
import in.telberia.phrclass.DailyActivityClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdatePhrThread extends Thread {
    private static final String OPERATION = "mphr";
    private final Handler mHandler;
    private final Context context;

    /**
     * Same codes as UpdateHealthRecordThread, so one Handler can serve both threads.
     */
    public static final int PHR_ADDED_SUCCESS = 540;
    public static final int PHR_ADDED_FAIL = 541;
    public static final int PHR_UPDATED_SUCCESS = 542;
    public static final int PHR_UPDATED_FAIL = 543;
    /**
     * The type of PhrClass depends on PhrType: BmiBusinessClass for 1, BloodSugarClass for 2,
     * DailyActivityClass for 3, BpClss for 4, and a plain String holding the value itself for 5
     * and 6. A mismatch throws ClassCastException inside run(), which ends the thread without
     * posting any message.
     */
    private final Object PhrClass;
    private final String tested_date;
    private final int PhrType;
    private final String tested_time;
    private final String PhrId;
    private static final String TAG = "UpdateHealthRecordThread";

    public UpdatePhrThread(Context context, Handler h,
                           Object PhrClass, int PhrType,
                           String PhrId,
                           String tested_date, String tested_time) {
        this.context = context;
        this.mHandler = h;
        this.PhrClass = PhrClass;
        this.PhrType = PhrType;
        this.PhrId = PhrId;
        this.tested_date = tested_date;
        this.tested_time = tested_time;

    }

    @Override
    public void run() {
        DbManager dbManager = DbManager.getInstance(context);
        String session_id = dbManager.getSessionId();
        // Without a stored session id nothing is sent and the handler gets PHR_ADDED_FAIL.
        if (session_id != null) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
            nameValuePairs.add(new BasicNameValuePair("phrid", PhrId));
            // Each branch sends only that type's fields plus the type as text. For example,
            // PhrType 4 yields sbp, dbp and "type"="4". A PhrType outside 1 to 6 matches no
            // branch, so only sessionid, phrid, date and time are sent.
            if (PhrType == 1) {
                // bmi
                BmiBusinessClass BmiClass = (BmiBusinessClass) PhrClass;
                nameValuePairs.add(new BasicNameValuePair("height", BmiClass.getHeight()));
                nameValuePairs.add(new BasicNameValuePair("height_unit", BmiClass.getHeight_unit()));
                nameValuePairs.add(new BasicNameValuePair("weight", BmiClass.getWeight()));
                nameValuePairs.add(new BasicNameValuePair("weight_unit", BmiClass.getWeight_unit()));
                nameValuePairs.add(new BasicNameValuePair("type", PhrType + ""));
            } else if (PhrType == 2) {
                // blood sugar
                BloodSugarClass BloodSugarClass = (BloodSugarClass) PhrClass;
                nameValuePairs.add(new BasicNameValuePair("sugar", BloodSugarClass.getSugar()));
                nameValuePairs.add(new BasicNameValuePair("sugar_unit", BloodSugarClass.getSugarUnit()));
                nameValuePairs.add(new BasicNameValuePair("sugar_check", BloodSugarClass.getSugarCheckAt()));
                nameValuePairs.add(new BasicNameValuePair("check_with", BloodSugarClass.getSugarCheckWith()));
                nameValuePairs.add(new BasicNameValuePair("type", PhrType + ""));
            } else if (PhrType == 3) {
                // daily activity
                DailyActivityClass ActivityClass = (DailyActivityClass) PhrClass;
                nameValuePairs.add(new BasicNameValuePair("daily_activity", ActivityClass.getActivityTime()));
                nameValuePairs.add(new BasicNameValuePair("daily_act_type", ActivityClass.getActivity()));
                nameValuePairs.add(new BasicNameValuePair("type", PhrType + ""));
            } else if (PhrType == 4) {
                // blood pressure
                BpClss BPClass = (BpClss) PhrClass;
                nameValuePairs.add(new BasicNameValuePair("sbp", BPClass.getSbp()));
                nameValuePairs.add(new BasicNameValuePair("dbp", BPClass.getDbp()));
                nameValuePairs.add(new BasicNameValuePair("type", PhrType + ""));
            } else if (PhrType == 5) {
                // pulse rate
                String pulse = (String) PhrClass;
                nameValuePairs.add(new BasicNameValuePair("pulse", pulse));
                nameValuePairs.add(new BasicNameValuePair("type", PhrType + ""));
            } else if (PhrType == 6) {
                // temperature
                String Temp = (String) PhrClass;
                nameValuePairs.add(new BasicNameValuePair("temp", Temp));
                nameValuePairs.add(new BasicNameValuePair("type", PhrType + ""));
            }

            // Date and time are appended after the type-specific fields in every case, including
            // an unmatched type.
            nameValuePairs.add(new BasicNameValuePair("tested_date", tested_date));
            nameValuePairs.add(new BasicNameValuePair("tested_time", tested_time));
            String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
            // A null reply, an empty one, or the text "null" in any case is reported as an add
            // failure.
            if (response == null || response.equals("") || response.equalsIgnoreCase("null")) {
                sendAddedFailure();
            } else {
                // Only the four known codes post a message. Any other parsed value falls through
                // every branch, and the Handler receives nothing from this run.
                int response_code = ResponseManager.parsePhrEditResponse(response);
                if (response_code == PHR_ADDED_SUCCESS) {
                    sendAddedSuccess();
                } else if (response_code == PHR_UPDATED_SUCCESS) {
                    sendUpdatedSuccess();
                } else if (response_code == PHR_ADDED_FAIL) {
                    sendAddedFailure();
                } else if (response_code == PHR_UPDATED_FAIL) {
                    sendUpdatedFailure();
                }
            }
        } else {
            sendAddedFailure();
        }
    }

    /**
     * Each helper posts an empty message carrying only its code in msg.what.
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
