/*
 * Posts a new question addressed to a doctor list on a background thread and tells the caller's
 * Handler the result as QANEW_SUCCESS, QANEW_NO_CREDITS or QANEW_FAIL. Without an image path, run
 * sends the fields as a form request. With an image path, uploadImage rotates and recompresses the
 * picture in place and sends it with the same fields as a multipart upload. In both paths
 * ResponseManager.parseQANewResponse turns the reply into a code: 1 means success, 2 means no
 * credits, and any other value means failure.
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

public class CreateNewQuestionThread extends Thread {
	private static final String TAG = "CreateNewQuestionThread";
	public static final int QANEW_SUCCESS = 350;
	public static final int QANEW_FAIL = 351;
	/**
	 * Sent when the parsed reply is 2, so the handler can tell a lack of credits apart from other
	 * failures.
	 */
	public static final int QANEW_NO_CREDITS = 352;
	private static final String OPERATION = "mnewqa";
	private final Handler mHandler;
	private final Context context;
	private final String title;
	private final String desc;
	/**
	 * Sent to the server as the doclist parameter.
	 */
	private final String docid;
	private final String capturedImagePath;
	/**
	 * Set by uploadImage to the file that is uploaded; it stays null when uploadImage is given a
	 * null path.
	 */
	private File file = null;
	private String response;

	public CreateNewQuestionThread(Context c, Handler h, String docid,
			String q, String desc, String capturedImageFilePath) {
		context = c;
		mHandler = h;
		this.docid = docid;
		this.title = q;
		this.desc = desc;
		this.capturedImagePath = capturedImageFilePath;
	}

	public void run() {
		if (capturedImagePath == null) {
			String session_id = DbManager.getInstance(context).getSessionId();
			String session_name = DbManager.getInstance(context)
					.getSessionName();

			// Without a session id no request is made and the handler gets the failure.
			if (session_id != null) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						5);
				nameValuePairs
						.add(new BasicNameValuePair("sessionid", session_id));
				nameValuePairs.add(new BasicNameValuePair("doclist", docid));
				nameValuePairs.add(new BasicNameValuePair("subj", title));
				nameValuePairs.add(new BasicNameValuePair("question", desc));
				nameValuePairs.add(new BasicNameValuePair("session_name",
						session_name));
				String response = RequestManager.sendRequest(context, OPERATION,
						nameValuePairs);

				// A reply that is null, empty, or the text "null" in any letter case counts as
				// failure without being parsed.
				if (response != null && !response.equals("")
						&& !response.equalsIgnoreCase("null")) {
					int success = ResponseManager.parseQANewResponse(response);
					if (success == 1) {
						sendSuccess();
					} else if (success == 2) {
						sendNoCredits();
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
			uploadImage(capturedImagePath, "Description");
		}
	}

	private void sendSuccess() {
		mHandler.sendEmptyMessage(QANEW_SUCCESS);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(QANEW_FAIL);
	}

	private void sendNoCredits() {
		mHandler.sendEmptyMessage(QANEW_NO_CREDITS);
	}

	protected void uploadImage(String imagePath, String descString) {
		String img_path = null;
		img_path = imagePath;
		System.out.println("////////////////" + img_path);
		if (img_path != null) {
			// Only files that pass the extension check are rotated and recompressed; others are
			// uploaded unchanged.
			if (Util.checkImageExtension(img_path)) {
				file = new File(img_path);
				// An IOException while reading, decoding or rewriting the image, or running out of
				// memory, ends the method with a failure message before any upload. Other
				// exceptions are only printed, and the upload still goes ahead.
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
						// The size checks use the original file length, because the file is
						// overwritten only afterwards. For example, a 1228800-byte (1200 KiB)
						// photo is above 1000 KiB and is compressed at quality 50, while one under
						// 500 KiB keeps quality 100.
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
						// The recompressed bytes replace the original file, and closing the stream
						// in finally releases it even when the write throws.
						file.createNewFile();
						FileOutputStream fo = new FileOutputStream(file);
						try {
							fo.write(out.toByteArray());
						} finally {
							fo.close();
						}
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
						sendFailure();
						return;
					}

				} catch (OutOfMemoryError oe) {
					sendFailure();
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				file = new File(img_path);
			}
		}

		String mimetype = "application/images";
		// The stored session values are read here and passed to the upload as they are, with no
		// null check as in run.
		String session_id = DbManager.getInstance(context).getSessionId();
		String session_name = DbManager.getInstance(context).getSessionName();
		UploadClient up = new UploadClient(context.getString(R.string.api_url)
				+ "mnewqa", file, mimetype, context, false);

		up.AddParam("sessionid", session_id);

		// Concatenating with an empty string turns a null docid into the text "null".
		up.AddParam("doclist", "" + docid);

		up.AddParam("subj", title);

		up.AddParam("question", desc);

		up.AddParam("session_name", session_name);
		try {
			// Execute must run before getResponse, and any exception thrown by the upload or the
			// parsing is reported as failure.
			up.Execute();
			response = up.getResponse();
			if (response != null && !response.equals("")
					&& !response.equalsIgnoreCase("null")) {
				int success = ResponseManager.parseQANewResponse(response);
				if (success == 1) {
					sendSuccess();
				} else if (success == 2) {
					sendNoCredits();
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

	}
}
