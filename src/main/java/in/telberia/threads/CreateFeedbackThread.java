/*
 * Sends a user's feedback to the server on a background thread and reports the outcome to the
 * caller's Handler as an empty message, FEEDBACK_SUCCESS or FEEDBACK_FAIL. With no image path, run
 * posts the fields as a form request through RequestManager. With an image path, uploadImage first
 * rewrites the image on disk and then sends it with the same fields as a multipart upload. Both
 * paths treat a null, empty or "null" reply as failure and otherwise let
 * ResponseManager.parseFeedbackResponse decide. The text path works without a login by falling
 * back to a stored customer id, but the upload path needs a stored session.
 */
package in.telberia.threads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;

import in.telberia.R;
import in.telberia.data.AppPref;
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

public class CreateFeedbackThread extends Thread {
	private static final String TAG = "CreateFeedbackThread";
	public static final int FEEDBACK_SUCCESS = 510;
	public static final int FEEDBACK_FAIL = 511;
	private static final String OPERATION = "mfeed";
	private final Handler mHandler;
	private final Context context;
	private final String title;
	private final String desc;
	private String name, mobile;
	private final String capturedImagePath;
	/**
	 * Set by uploadImage to the file that is uploaded; it stays null when uploadImage is given a
	 * null path.
	 */
	private File file = null;
	/**
	 * Holds the reply from the upload path only; the text path in run keeps its reply in a local
	 * variable of the same name.
	 */
	private String response = null;

	public CreateFeedbackThread(Context c, Handler h, String q, String desc,
			String capturedImagePath, String name, String mobile) {
		context = c;
		mHandler = h;
		this.title = q;
		this.desc = desc;
		this.capturedImagePath = capturedImagePath;
		this.name = name;
		this.mobile = mobile;
	}

	public void run() {
		if (capturedImagePath == null) {
			String session_id = DbManager.getInstance(context).getSessionId();
			String session_name = DbManager.getInstance(context)
					.getSessionName();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			// Both session values must be present to send as a logged-in user; otherwise the
			// request is flagged open with "isopen" set to 1 and carries the customer id read from
			// preferences.
			if (session_id != null && session_name != null) {
				nameValuePairs.add(new BasicNameValuePair("sessionid",
						session_id));
				nameValuePairs.add(new BasicNameValuePair("session_name",
						session_name));
			} else {
				String cid = AppPref.getPref(context, "custid");
				nameValuePairs.add(new BasicNameValuePair("isopen", "1"));
				nameValuePairs.add(new BasicNameValuePair("cid", cid));
			}
			nameValuePairs.add(new BasicNameValuePair("name", name));
			nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
			nameValuePairs.add(new BasicNameValuePair("subj", title));
			nameValuePairs.add(new BasicNameValuePair("question", desc));

			String response = RequestManager.sendRequest(context, OPERATION,
					nameValuePairs);

			// A reply that is null, empty, or the text "null" in any letter case counts as failure
			// without being parsed.
			if (response != null && !response.equals("")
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
			uploadImage(capturedImagePath, "Description");
		}
	}

	private void sendSuccess() {
		mHandler.sendEmptyMessage(FEEDBACK_SUCCESS);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(FEEDBACK_FAIL);
	}

	protected void uploadImage(String imagePath, String descString) {
		String img_path = null;
		img_path = imagePath;
		System.out.println("////////////////" + img_path);
		if (img_path != null) {
			// Only files that pass the extension check are rotated and recompressed; any other
			// file is uploaded unchanged.
			if (Util.checkImageExtension(img_path)) {
				file = new File(img_path);
				// Errors while reading, decoding or rewriting the image, and running out of
				// memory, are caught here, and the upload below still goes ahead with whatever
				// file is at the path.
				try {
					try {
						// Rotate the image per its EXIF orientation and
						// recompress it in place, with quality by file size
						ExifInterface exif;
						exif = new ExifInterface(imagePath);
						// A missing orientation tag reads as 1, and that value or any value other
						// than the three rotations leaves the angle at 0, so the bitmap is only
						// copied.
						int orientation = exif.getAttributeInt(
								ExifInterface.TAG_ORIENTATION, 1);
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
						Bitmap correctBmp = Bitmap.createBitmap(bmp, 0, 0,
								bmp.getWidth(), bmp.getHeight(), mat, true);

						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// The thresholds compare the original size on disk, because the file is
						// not rewritten until after compression. For example, 716800 bytes (700
						// KiB) lies in the 500 to 1000 KiB range and gets quality 75, anything
						// above 1000 KiB gets 50, and anything below 500 KiB keeps 100.
						if (file.length() >= 500 * 1024
								&& file.length() <= 1000 * 1024) {
							correctBmp
									.compress(
											android.graphics.Bitmap.CompressFormat.JPEG,
											75, out);
						} else if (file.length() > 1000 * 1024) {
							correctBmp
									.compress(
											android.graphics.Bitmap.CompressFormat.JPEG,
											50, out);
						} else if (file.length() < 500 * 1024) {
							correctBmp
									.compress(
											android.graphics.Bitmap.CompressFormat.JPEG,
											100, out);
						}
						// The JPEG bytes overwrite the original file at the same path, so the
						// image the caller pointed to is replaced by the rotated copy.
						file.createNewFile();
						FileOutputStream fo = new FileOutputStream(file);
						fo.write(out.toByteArray());
						fo.close();
						out.close();
					} catch (IOException e) {
					}

				} catch (OutOfMemoryError oe) {
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				file = new File(img_path);
			}
		}

		String mimetype = "application/images";
		String session_id = DbManager.getInstance(context).getSessionId();
		String session_name = DbManager.getInstance(context).getSessionName();
		// Image feedback is only sent with both session values present. There is no open-customer
		// fallback as in run, so without them the handler gets the failure.
		if (session_id != null && session_name != null) {
			// The endpoint is the configured API base URL followed by the same operation name that
			// the text path uses.
			UploadClient up = new UploadClient(context.getString(R.string.api_url)
					+ "mfeed", file, mimetype, context, false);
			up.AddParam("sessionid", session_id);

			up.AddParam("name", name);

			up.AddParam("mobile",mobile );

			up.AddParam("subj", title);

			up.AddParam("question", desc);

			up.AddParam("session_name", session_name);
			try {
				// Execute must run before getResponse, and any exception thrown by the upload is
				// reported to the handler as failure.
				up.Execute();
				response = up.getResponse();
				if (response != null && !response.equals("")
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
			} catch (Exception ex) {
				ex.printStackTrace();
				sendFailure();
			}
		} else {
			sendFailure();
		}

	}
}
