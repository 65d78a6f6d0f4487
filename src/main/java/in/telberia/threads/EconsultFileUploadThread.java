/*
 * Uploads one file to the meconaddfile operation for a given consultation on a background thread.
 * When the path names an image, run first reads its EXIF orientation, rotates the decoded bitmap
 * upright, re-encodes it as JPEG at a quality chosen from the original file size and writes the
 * result back over the same file; other files are sent unchanged. The upload goes through
 * UploadClient with the session id, session name and consultation id as extra parameters. The
 * parsed status then picks which of two empty messages reaches the Handler.
 */
package in.telberia.threads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;

import in.telberia.R;
import in.telberia.data.DbManager;
import in.telberia.http.imagemanager.UploadClient;
import in.telberia.network.ResponseManager;
import in.telberia.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EconsultFileUploadThread extends Thread {

    private static final String TAG = "EconAddReportsThread";
    private static final String OPERATION = "meconaddfile";
    public static final int ECON_REPORT_ADDED_SUCCESS = 340;
    public static final int ECON_REPORT_ADDED_FAIL = 341;
    /**
     * Set in run from capturedImagePath and then handed to UploadClient; it stays null when the
     * path is null.
     */
    private File file = null;
    private String response = null;
    private final Context context;
    private final Handler mHandler;
    private final String capturedImagePath;


    private String conid;

    public EconsultFileUploadThread(Context context, Handler mHandler, String capturedImageFilePath, String conId) {
        this.context = context;
        this.mHandler = mHandler;
        this.capturedImagePath = capturedImageFilePath;
        this.conid = conId;
    }

    @Override
    public void run() {
        if (capturedImagePath != null) {
            if (Util.checkImageExtension(capturedImagePath)) {

                file = new File(capturedImagePath);
                try {
                    ExifInterface exif = new ExifInterface(capturedImagePath);
                    // A missing orientation defaults to 1; that and any value other than the three
                    // rotations leave angle at 0, so the bitmap is copied without turning.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                    int angle = 0;
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        angle = 90;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        angle = 180;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        angle = 270;
                    }
                    Matrix mat = new Matrix();
                    mat.postRotate(angle);
                    Bitmap bmp = Util.decodeFile(file);

                    Bitmap correctBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    // larger files are compressed harder
                    if (file.length() >= 512000 && file.length() <= 1024000) {

                        correctBmp.compress(Bitmap.CompressFormat.JPEG, 75, bos);
                    } else if (file.length() > 1024000) {
                        correctBmp.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                    } else {
                        correctBmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    }

                    // overwrite the original file with the rotated, compressed image
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(bos.toByteArray());
                    } finally {
                        fos.close();
                    }
                    bos.close();
                } catch (IOException ioe) {
                } catch (OutOfMemoryError e) {

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                file = new File(capturedImagePath);
            }
        }

        // The same mimetype string is sent for every file, whether it is an image or not.
        String mimetype = "application/images";
        String session_id = DbManager.getInstance(context).getSessionId();
        String session_name = DbManager.getInstance(context).getSessionName();

        UploadClient uploadClient = new UploadClient(context.getString(R.string.api_url) + OPERATION, file, mimetype, context, false);

        uploadClient.AddParam("sessionid", session_id);
        uploadClient.AddParam("session_name", session_name);
        uploadClient.AddParam("econid", conid);

        try {
            uploadClient.Execute(); // Execute the Server Upload Request
            response = uploadClient.getResponse();
            // An empty or literal null body counts as failure; otherwise
            // ResponseManager.parseEconAddReports must return a positive status for success, so 0
            // or a negative value fails.
            if (response != null && !response.equals("") && !response.equalsIgnoreCase("null")) {
                int status = ResponseManager.parseEconAddReports(response);
                if (status > 0) {
                    sendSuccess();
                } else {
                    sendFailure();
                }
            } else {
                sendFailure();
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendFailure();
        }
    }

    private void sendSuccess() {
        mHandler.sendEmptyMessage(ECON_REPORT_ADDED_SUCCESS);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(ECON_REPORT_ADDED_FAIL);
    }
}
