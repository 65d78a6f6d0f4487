/*
 * Sends a feedback subject and question as the "mfeed" operation on a worker thread, together with
 * the stored session id. The reply goes through ResponseManager.parseFeedbackResponse, and the
 * result is posted to the handler as FEEDBACK_SUCCESS or FEEDBACK_FAIL. A null, empty or "null"
 * reply fails without parsing. A request is made only when a session id exists.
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

public class FeedBackTestingThread extends Thread {

    /**
     * Posted as Message.what with no payload.
     */
    public static final int FEEDBACK_SUCCESS = 510;
    public static final int FEEDBACK_FAIL = 511;
    private static final String OPERATION = "mfeed";
    private static final String TAG = "CreateFeedbackThread";
    private final Handler mHandler;
    private final Context context;
    /**
     * title is sent as "subj" and desc as "question".
     */
    private final String title, desc;

    public FeedBackTestingThread(Context context, Handler handler,
                                           String title, String desc) {
        this.context = context;
        this.mHandler = handler;
        this.title = title;
        this.desc = desc;
    }

    public void run() {

        String session_id = DbManager.getInstance(context).getSessionId();

        if (session_id != null) {
            // Capacity 3 matches the three pairs added: sessionid, subj and question.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    3);

            nameValuePairs.add(new BasicNameValuePair("sessionid",
                    session_id));

            nameValuePairs.add(new BasicNameValuePair("subj", title));
            nameValuePairs.add(new BasicNameValuePair("question",desc));

            String response = RequestManager.sendRequest(context,
                    OPERATION, nameValuePairs);
            if (response != null) {
                // The "null" comparison ignores case, so any casing of that text is treated as
                // failure.
                if (!response.equals("")
                        && !response.equalsIgnoreCase("null")) {

                    boolean isSuccess = ResponseManager
                            .parseFeedbackResponse(response);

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
    }

    private void sendSuccess() {
        mHandler.sendEmptyMessage(FEEDBACK_SUCCESS);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(FEEDBACK_FAIL);
    }

}
