/*
 * Sends a reply to the QA item identified by qaid, together with a close flag, a rating and a
 * comment, and reports QAREPLY_SUCCESS or QAREPLY_FAIL to the Handler. run takes one of two
 * routes. Without an image path it posts form fields through RequestManager. With an image path it
 * calls uploadImage, which may re-encode the picture in place and then sends the same fields plus
 * the file through UploadClient. In both routes ResponseManager.parseQAReplyResponse decides
 * success, and the success message's arg1 tells the Handler whether an image was part of the
 * reply.
 */
package in.telberia.threads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;

import in.telberia.R;
import in.telberia.data.DbManager;
import in.telberia.http.imagemanager.UploadClient;
import in.telberia.network.RequestManager;
import in.telberia.network.ResponseManager;
import in.telberia.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QAReplyThread extends Thread {

    public static final int QAREPLY_SUCCESS = 340;
    public static final int QAREPLY_FAIL = 341;

    private final Context context;
    private final Handler mHandler;
    private final int qaid;
    private final String reply;
    private final int markAsCompleted;
    private final String rating;
    private final String comment;

    private static final String TAG = "QAReplyThread";
    private static final String OPERATION = "mreply";

    /**
     * Null selects the text-only route in run; any other value selects the upload route.
     */
    private final String capturedImagePath;
    /**
     * Set by uploadImage and handed to UploadClient. When the image is re-encoded, this is also
     * the file that gets overwritten.
     */
    private File file = null;
    private String response = null;

    public QAReplyThread(Context context, Handler handler, int qaid,
            String reply, int markascomplete, String rating, String comment,
            String capturedImageFilePath) {
        this.context = context;
        this.mHandler = handler;
        this.qaid = qaid;
        this.reply = reply;
        this.markAsCompleted = markascomplete;
        this.rating = rating;
        this.comment = comment;
        this.capturedImagePath = capturedImageFilePath;
    }

    public void run() {
        if (capturedImagePath == null) {
            String session_id = DbManager.getInstance(context).getSessionId();
            String session_name = DbManager.getInstance(context)
                    .getSessionName();
            // Only the session id is checked; session_name is sent as it is.
            if (session_id != null) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        7);
                nameValuePairs.add(new BasicNameValuePair("sessionid",
                        session_id));
                nameValuePairs.add(new BasicNameValuePair("qid", "" + qaid));
                nameValuePairs.add(new BasicNameValuePair("reply", reply));
                nameValuePairs.add(new BasicNameValuePair("close", ""
                        + markAsCompleted));
                nameValuePairs.add(new BasicNameValuePair("session_name",
                        session_name));
                nameValuePairs
                        .add(new BasicNameValuePair("comments", comment));
                nameValuePairs.add(new BasicNameValuePair("value", rating));
                String response = RequestManager.sendRequest(context, OPERATION,
                        nameValuePairs);
                if (response != null && !response.equals("")
                        && !response.equalsIgnoreCase("null")) {
                    boolean isSuccess = ResponseManager
                            .parseQAReplyResponse(response);
                    if (isSuccess)
                        sendSuccess();
                    else
                        sendFailure();
                } else {
                    sendFailure();
                }
            } else {
                sendFailure();
            }
        } else {
            uploadImage(capturedImagePath, "Description");
        }
    }

    private void sendSuccess() {
        // arg1 is 1 for a reply sent with an image and 0 otherwise; arg2 is always 0.
        Message msg = mHandler.obtainMessage(QAREPLY_SUCCESS,
                capturedImagePath != null ? 1 : 0, 0);
        mHandler.sendMessage(msg);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(QAREPLY_FAIL);
    }

    /**
     * Runs on the worker thread when called from run. It prepares the file at the given path,
     * uploads it with the reply fields, and reports through sendSuccess or sendFailure.
     */
    protected void uploadImage(String _path, String _description) {
        String path = _path;
        if (path != null) {
            // Only paths that pass Util.checkImageExtension are rotated and re-encoded; any other
            // file is uploaded as it is.
            if (Util.checkImageExtension(path)) {
                file = new File(path);
                // Errors during re-encoding are caught here: an IOException, an OutOfMemoryError
                // or any other exception. The upload below still runs with whatever the file then
                // holds.
                try {
                    try {
                        ExifInterface exif = new ExifInterface(_path);
                        // A missing orientation tag defaults to 1 (normal), which matches none of
                        // the branches below. In that case angle stays 0 and the matrix applies no
                        // rotation.
                        int orientation = exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION, 1);
                        int angle = 0;
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                            angle = 90;
                        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                            angle = 180;
                        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                            angle = 270;
                        Matrix mat = new Matrix();
                        mat.postRotate(angle);
                        // createBitmap applies the EXIF rotation with filtering to the decoded
                        // bitmap, so the saved pixels come out upright.
                        Bitmap bmp = Util.decodeFile(file);
                        Bitmap correctBmp = Bitmap.createBitmap(bmp, 0, 0,
                                bmp.getWidth(), bmp.getHeight(), mat, true);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // JPEG quality depends on the original file size. For example, a
                        // 700,000-byte file falls within 512,000 to 1,024,000 and is saved at 75.
                        // A 1,500,000-byte file is saved at 50, and a 300,000-byte file at 100.
                        if (file.length() >= 512000 && file.length() <= 1024000)
                            correctBmp.compress(Bitmap.CompressFormat.JPEG, 75,
                                    out);
                        else if (file.length() > 1024000)
                            correctBmp.compress(Bitmap.CompressFormat.JPEG, 50,
                                    out);
                        else
                            correctBmp.compress(Bitmap.CompressFormat.JPEG,
                                    100, out);
                        // The re-encoded JPEG replaces the contents of the file at the same path,
                        // so the caller's image is changed on disk.
                        file.createNewFile();
                        FileOutputStream fo = new FileOutputStream(file);
                        fo.write(out.toByteArray());
                        fo.close();
                        out.close();
                    } catch (IOException e) {
                    }
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                file = new File(path);
            }
        }
        String mimetype = "application/images";
        String session_id = DbManager.getInstance(context).getSessionId();
        String session_name = DbManager.getInstance(context).getSessionName();
        // The upload URL is the api_url string resource followed by OPERATION, and the file is
        // sent with the given MIME type.
        UploadClient client = new UploadClient(context.getString(R.string.api_url)
                + OPERATION, file, mimetype, context, false);
        // These are the same fields as the text-only route, sent here as upload parameters.
        client.AddParam("sessionid", session_id);
        client.AddParam("qid", "" + qaid);
        client.AddParam("reply", reply);
        client.AddParam("close", "" + markAsCompleted);
        client.AddParam("comments", comment);
        client.AddParam("value", rating);
        client.AddParam("session_name", session_name);
        // Any exception from Execute or getResponse is reported as failure, so the Handler still
        // gets exactly one message.
        try {
            client.Execute();
            response = client.getResponse();
            if (response != null && !response.equals("")
                    && !response.equalsIgnoreCase("null")) {
                boolean isSuccess = ResponseManager
                        .parseQAReplyResponse(response);
                if (isSuccess)
                    sendSuccess();
                else
                    sendFailure();
            } else {
                sendFailure();
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendFailure();
        }
    }
}
