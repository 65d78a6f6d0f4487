/*
 * Updates the user's profile on a worker thread and reports the outcome to a Handler as
 * EDITPROFILE_SUCCESS or EDITPROFILE_FAIL. With no image path, run sends the profile fields as the
 * "muppro" operation through RequestManager. With a path, uploadImage first rewrites the image
 * file upright and recompressed, then posts the same fields plus the file through
 * UploadProfileImage. Both routes reject a null or empty response, or the text "null", before
 * ResponseManager.parseEditProfileResponse decides success.
 */
package in.telberia.threads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.Log;

import in.telberia.R;
import in.telberia.data.DbManager;
import in.telberia.http.imagemanager.UploadProfileImage;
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

public class EditProfileThread extends Thread {

    /**
     * Operation name for the RequestManager route; uploadImage builds its URL with the same
     * literal rather than this constant.
     */
    private static final String OPERATION = "muppro";
    private static final String TAG = "EditProfileThread";

    /**
     * Posted as Message.what with no payload; the receiving handler matches on these values.
     */
    public static final int EDITPROFILE_SUCCESS = 510;
    public static final int EDITPROFILE_FAIL = 511;
    private final Handler mHandler;
    private final Context context;
    private final String pname, mobile, email, dob, edd;
    /**
     * checkedIndex goes to the server as "mnotify", dataId as "mweek" and gender as its decimal
     * number.
     */
    private final int checkedIndex,dataId,gender;
    private final String capturedImagePath;
    /**
     * Set by uploadImage to the image file, which is overwritten in place before it is handed to
     * UploadProfileImage.
     */
    private File file=null;
    /**
     * Holds only the upload reply; the run route keeps its reply in a local of the same name.
     */
    private String response;

    /**
     * Only stores the arguments; all network and file work happens in run, so start() must be
     * called to keep it off the caller's thread.
     */
    public EditProfileThread(Context context, Handler handler,
            String pname, String mobile,
            String email,
            String dob, String edd, int gender,String capturedImageFilePath,int dataId,int checkedIndex) {
        this.context = context;
        this.mHandler = handler;
        this.pname = pname;
        this.email = email;
        this.mobile = mobile;
        this.dob = dob;
        this.edd = edd;
        this.gender = gender;
        this.dataId=dataId;
        this.checkedIndex=checkedIndex;
        this.capturedImagePath = capturedImageFilePath;
    }

    /**
     * When capturedImagePath is null and there is no session id, nothing is sent and the handler
     * gets EDITPROFILE_FAIL.
     */
    public void run() {
        // A null path selects the plain form request; any non-null path goes to the multipart
        // upload.
        if(capturedImagePath == null){
            String session_id = DbManager.getInstance(context).getSessionId();
            String session_name=DbManager.getInstance(context).getSessionName();
            if (session_id != null) {
                // Capacity 10 matches the ten pairs added below, in the same order uploadImage
                // adds its parameters.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        10);

                nameValuePairs.add(new BasicNameValuePair("sessionid",
                        session_id));
                nameValuePairs.add(new BasicNameValuePair("name", pname));
                nameValuePairs.add(new BasicNameValuePair("email", email));
                nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
                nameValuePairs.add(new BasicNameValuePair("dob",
                        dob));
                nameValuePairs.add(new BasicNameValuePair("edd",
                        edd));
                // Ints become decimal strings by concatenation, e.g. checkedIndex 2 is sent as
                // "2".
                nameValuePairs.add(new BasicNameValuePair("mnotify",checkedIndex+""));
                nameValuePairs.add(new BasicNameValuePair("session_name",session_name));
                nameValuePairs.add(new BasicNameValuePair("mweek",dataId+""));
                nameValuePairs.add(new BasicNameValuePair("gender", gender+""));

                String response = RequestManager.sendRequest(context,
                        OPERATION, nameValuePairs);
                Log.d("response1",String.valueOf(response));
                if (response != null) {
                    // The text "null" is compared ignoring case, so "NULL" is also a failure
                    // without parsing.
                    if (!response.equals("")
                            && !response.equalsIgnoreCase("null")) {

                        boolean isSuccess = ResponseManager
                                .parseEditProfileResponse(response);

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
        }else{
            // The image route posts its own success or failure from inside uploadImage, so nothing
            // more is sent here.
            uploadImage(capturedImagePath,"Description");
        }
    }

    private void sendSuccess() {
        // The message runs on the handler's own looper, not on this worker thread.
        mHandler.sendEmptyMessage(EDITPROFILE_SUCCESS);
    }

    private void sendFailure() {
        mHandler.sendEmptyMessage(EDITPROFILE_FAIL);
    }

    /**
     * Rewrites the file at _path in place as an upright, recompressed JPEG, then uploads it. If
     * writing the recompressed bytes fails, failure is reported and nothing is uploaded. If any
     * other step of the rewrite throws, including OutOfMemoryError, the upload still goes ahead
     * with the file as it is. A null path leaves file null.
     */
    protected void uploadImage(String _path,String _description) {
        // Defaults to 1, the EXIF normal orientation, which is also what getAttributeInt returns
        // when the tag is missing.
        int orientation= 1 ;
        String path = _path;
        System.out.println("////////////////" + path);

        if (path != null) {

            file = new File(path);
            try {
                try {
                    orientation = new ExifInterface(_path)
                            .getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

                    int angle = 0;

                    // Only the three rotation orientations map to an angle; any other value, such
                    // as a mirrored orientation, leaves angle at 0 and the bitmap is re-encoded
                    // unrotated. E.g. ORIENTATION_ROTATE_90 gives a 90 degree rotation, turning a
                    // 4000x3000 bitmap into 3000x4000.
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

                    // The filter flag smooths the rotated pixels; this rotated copy, not bmp, is
                    // what gets compressed.
                    Bitmap correctBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);

                    ByteArrayOutputStream out = new ByteArrayOutputStream();

                    // larger files get stronger JPEG compression
                    if (file.length() >= (500 * 1024) && file.length() <= (1000 * 1024))
                        correctBmp.compress(Bitmap.CompressFormat.JPEG,

                                75, out);
                    else if (file.length() > (1000 * 1024)) {
                        // file.length() is still the original size here, since the file is not yet
                        // overwritten: 300 KB keeps quality 100, 600 KB gets 75, 1200 KB gets 50,
                        // and exactly 512000 or 1024000 bytes both fall in the 75 band.
                        correctBmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    } else

                        correctBmp.compress(Bitmap.CompressFormat.JPEG,

                                100, out);

                    // createNewFile does nothing when the file exists; the FileOutputStream below
                    // truncates it, so the original image is replaced by the recompressed bytes.
                    file.createNewFile();

                    FileOutputStream fo = new FileOutputStream(file);

                    try {
                        fo.write(out.toByteArray());
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendFailure();
                        return;
                    } finally {
                        // Runs on both success and write failure, so the stream is closed before
                        // the early return.
                        Util.closeQuietly(fo);
                    }

                    out.close();

                } catch (IOException e) {

                }

            } catch (OutOfMemoryError e) {

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        // The rewrite always produces JPEG; when it was skipped, the original file is sent under
        // the same type.
        String mimetype = "image/jpeg";
        String session_id = DbManager.getInstance(context).getSessionId();
        String session_name=DbManager.getInstance(context).getSessionName();
        // "muppro" is appended to the api_url resource with no separator between them.
        UploadProfileImage client = new UploadProfileImage(context.getString(R.string.api_url)
                + "muppro", file, mimetype, context);
        // The same ten fields the form request in run sends, in the same order.
        client.AddParam("sessionid", session_id);
        client.AddParam("name", pname);
        client.AddParam("email", email);
        client.AddParam("mobile", mobile);
        client.AddParam("dob", dob);
        client.AddParam("edd", edd);
        client.AddParam("mnotify",checkedIndex+"");
        client.AddParam("session_name",session_name);
        client.AddParam("mweek",dataId+"");
        client.AddParam("gender",gender+"");

        Log.d("session_name",session_name);

        try {
            // Execute performs the upload on this thread; the response is read only after it
            // returns.
            client.Execute();
            response = client.getResponse();
            System.out.println("client-" + client.toString());
            Log.d("response", response);
            if (response != null) {
                // Same acceptance rule as the form route: non-null, non-empty and not "null" in
                // any case.
                if (!response.equals("") && !response.equalsIgnoreCase("null")) {
                    boolean isSuccess = ResponseManager.parseEditProfileResponse(response);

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
        } catch (Exception e) {
            // Any exception from the upload, logging or parsing becomes EDITPROFILE_FAIL.
            e.printStackTrace();
            sendFailure();
        }
    }
}
