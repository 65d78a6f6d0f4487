/*
 * Asks the meflist operation for the files of one consultation on a background thread and hands
 * the parsed list to the caller's Handler. On success it posts a Message whose what is 4113 and
 * whose obj is the ArrayList of EconsultFileListResponse; each failure path posts an empty message
 * 414. The type given to the constructor is sent as is, alongside the session and consultation
 * ids.
 */
package in.telberia.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import in.telberia.business.EconsultFileListResponse;
import in.telberia.data.DbManager;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EconsultFilesGetThread extends Thread {

    private static final String TAG = "EconGetFilesThread";
    private static final String OPERATION = "meflist";
    public static final int ECONSULT_GET_FILES_SUCCESS = 4113;
    public static final int ECONSULT_GET_FILES_FAIL = 414;
    private final Context context;
    private final Handler mHandler;

    private String conid;
    private int type=0;


    public EconsultFilesGetThread(Context context, Handler mHandler, String conid,int type) {
        this.context = context;
        this.mHandler = mHandler;
        this.conid = conid;
        this.type=type;
    }

    @Override
    public void run() {

        String session_id = null;
        session_id = DbManager.getInstance(context).getSessionId();
        // With no session id no request is made, and the Handler gets the failure code straight
        // away.
        if (session_id != null) {
            // add params to list
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("sessionid", session_id));
            nameValuePairs.add(new BasicNameValuePair("conid", conid));
            nameValuePairs.add(new BasicNameValuePair("type", ""+type));


            String response = RequestManager.sendRequest(context, OPERATION, nameValuePairs);
            System.out.println("response_meflist===" + response);
            // Only a null response is treated as failure here; an empty body still goes to the
            // parser.
            if (response == null) {
                sendFailure();
            } else {
                ArrayList<EconsultFileListResponse> requestList = ResponseManager.parseEconGetFilesResponse(response, context);

                // A non-null list counts as success even when it is empty, so the Handler has to
                // cope with zero files.
                if (requestList != null) {
                    sendSuccess(requestList);
                } else {
                    sendFailure();
                }
            }
        } else {
            sendFailure();
        }

    }

    private void sendSuccess(ArrayList<EconsultFileListResponse> requestList) {
        // The list travels in msg.obj, and the receiver has to cast it back to
        // ArrayList<EconsultFileListResponse>.
        Message msg = new Message();
        msg.what = ECONSULT_GET_FILES_SUCCESS;
        msg.obj = requestList;
        mHandler.sendMessage(msg);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(ECONSULT_GET_FILES_FAIL);
    }
}
