/*
 * Fetches the current profile on a worker thread by sending only the stored session id as the
 * "mprofile" operation. The reply goes to a ResponseManager.parseEditProfileResponse overload that
 * also receives the context and mHandler, and its boolean result picks EDITPROFILE_SUCCESS or
 * EDITPROFILE_FAIL. A null, empty or "null" reply fails without parsing.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditProfileThreadForFetchingDetails extends Thread {

    /**
     * These differ from EditProfileThread's 510 and 511, so a handler receiving both can tell them
     * apart.
     */
    public static final int EDITPROFILE_SUCCESS = 620;
    public static final int EDITPROFILE_FAIL = 621;
    private static final String OPERATION = "mprofile";
    private static final String TAG = "EditProfile";
    private final Handler mHandler;
    private final Context context;

    public EditProfileThreadForFetchingDetails(Context context, Handler handler) {
        this.context = context;
        this.mHandler = handler;

    }

    public void run() {
        String session_id = DbManager.getInstance(context).getSessionId();

        // Without a session id, no request is made and EDITPROFILE_FAIL is posted.
        if (session_id != null) {
            // Only the sessionid pair is sent, so capacity 1 is exact.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

              nameValuePairs.add(new BasicNameValuePair("sessionid",
                        session_id));

                String response = RequestManager.sendRequest(context,
                        OPERATION, nameValuePairs);
                Log.d(TAG,"session id is null"+response);
                if (response != null) {
                    if (!response.equals("")
                            && !response.equalsIgnoreCase("null")) {

                        // This overload is given the context and mHandler as well as the reply;
                        // the code posted below depends only on its boolean result.
                        boolean isSuccess = ResponseManager
                                .parseEditProfileResponse(context, response, mHandler);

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

        } else {
            sendFailure();
        }

    }

    private void sendSuccess() {
        mHandler.sendEmptyMessage(EDITPROFILE_SUCCESS);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(EDITPROFILE_FAIL);
    }


}
