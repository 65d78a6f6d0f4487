/*
 * Loads the user's appointment list on a worker thread and reports APPLIST_SUCCESS or APPLIST_FAIL
 * to the handler. The type chooses between two services. For -4, the stored "quickwellid"
 * preference is sent as userid to "rxdxapt" through sendRequestForQikwell, and the parsed
 * AppointmentModel list rides on the success message as Message.obj. Any other type sends
 * sessionid and type to "mapt", where parseAppListResponse gets the handler and type and the
 * success message carries no payload. A receiver finds a list in msg.obj only from the -4 route.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import in.telberia.data.AppPref;
import in.telberia.data.AppointmentModel;
import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetAppointmentListThread extends Thread {

    /**
     * The same what codes serve both routes, so a receiver cannot tell the routes apart by code
     * alone.
     */
    public static final int APPLIST_SUCCESS = 110;
    public static final int APPLIST_FAIL = 111;
    private static final String OPERATION = "mapt";
    /**
     * Used only on the -4 route; OPERATION serves every other type.
     */
    private static final String Q_OPERATION = "rxdxapt";
    private static final String TAG = "GetAppointmentListThread";
    private final Handler mHandler;
    private final Context context;
    /**
     * -4 marks the quickwell route; any other value, positive or negative, is sent to the server
     * as "type".
     */
    private final int type;

    public GetAppointmentListThread(Context context, Handler handler, int type) {
        this.context = context;
        this.mHandler = handler;
        this.type = type;
    }
    /**
     * This form fixes type at -4 and so always takes the quickwell route.
     */
    public GetAppointmentListThread(Context context, Handler handler) {
        this.context = context;
        this.mHandler = handler;
        this.type = -4;
    }
    public void run() {
        String session_id = DbManager.getInstance(context).getSessionId();
        // Both paths need a session id, even the -4 path that does not send it. Without one, the
        // handler gets the failure.
        if (session_id != null) {
            Log.e(TAG,"type:"+type);
            if(type==-4){
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                // userid comes from preferences, not from the session.
                nameValuePairs.add(new BasicNameValuePair("userid",
                        AppPref.getPref(context, "quickwellid")));
                System.out.println("USERID="+AppPref.getPref(context, "quickwellid"));
                String response = RequestManager.sendRequestForQikwell(context, Q_OPERATION,
                        nameValuePairs);
                System.out.println("TTTTTTTs    "+response);
                if (response != null) {
                    if (!response.equals("") && !response.equalsIgnoreCase("null")) {
                        ArrayList<AppointmentModel> arraylist = ResponseManager.parseAptlistRes(context, response);
                        // Only a null list counts as failure; a non-null list, even an empty one,
                        // is posted as success.
                        if (arraylist != null) {
                            // The receiver gets this list instance as msg.obj under
                            // APPLIST_SUCCESS.
                            Message msg = new Message();
                            msg.obj = arraylist;
                            msg.what = APPLIST_SUCCESS;
                            mHandler.sendMessage(msg);
                        } else {
                            sendFailure();
                        }
                    } else {
                        sendFailure();
                    }
                } else {
                    sendFailure();
                }
            }else {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
                // The type goes as its decimal string, e.g. 3 is sent as "3".
                nameValuePairs.add(new BasicNameValuePair("type", type + ""));
                String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
                if (response != null) {
                    if (!response.equals("") && !response.equalsIgnoreCase("null")) {
                        // The parser is handed mHandler and type as well; the APPLIST_SUCCESS
                        // posted after it carries no list.
                        boolean isSuccess = ResponseManager.parseAppListResponse(context, response, mHandler, type);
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
        } else {
            sendFailure();
        }
    }

    private void sendSuccess() {
        mHandler.sendEmptyMessage(APPLIST_SUCCESS);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(APPLIST_FAIL);
    }
}
