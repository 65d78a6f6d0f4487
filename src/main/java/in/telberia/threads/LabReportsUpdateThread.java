/*
 * Uploads a file, with category, description and session fields, through UploadClient to the
 * api_url string resource joined to "maddreports", and reports the result to the Handler. When the
 * path passes Util.checkImageExtension, the image is first rotated upright from its EXIF
 * orientation and re-encoded as JPEG over the original file, with the quality picked from the
 * file's size. Other paths are uploaded unchanged. A blank response, a parse result of zero or
 * below, or an exception during upload posts LABREPORT_ADDED_FAIL. A positive parse result posts
 * LABREPORT_ADDED_SUCCESS.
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

public class LabReportsUpdateThread extends Thread {

	private final String category;
	private final String files_desc;
	private final Context context;
	private final Handler mHandler;

	private static final String TAG = "AddLabReportsThread";
	private static final String OPERATION = "maddreports";

	public static final int LABREPORT_ADDED_SUCCESS = 340;
	public static final int LABREPORT_ADDED_FAIL = 341;


	private final String capturedImagePath;
	public static int hasAttachment = 0;
	private File file = null;
	private String response = null;

	public LabReportsUpdateThread(Context context, Handler mHandler, String category, String files_desc,
			String capturedImageFilePath) {
		this.context = context;
		this.mHandler= mHandler;
		this.category = category;
		this.files_desc = files_desc;
		this.capturedImagePath = capturedImageFilePath;
	}

	@Override
	public void run() {
		String tempFilePath=capturedImagePath;
		System.out.println("////////////////" + tempFilePath);
		// With a null path, file stays null and is passed to UploadClient as it is.
		if (tempFilePath != null) {
			if(Util.checkImageExtension(tempFilePath)) {
				file = new File(tempFilePath);
				try{
					// Rotate the image upright per its EXIF orientation and recompress it by file size
					ExifInterface exif = new ExifInterface(tempFilePath);
					// The default of 1 is returned when the tag is absent, and it leaves angle at
					// 0.
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
					int angle = 0;

					// Only the three plain rotations are mapped; mirrored or other orientation
					// values keep angle 0, so those images are re-encoded without turning.
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
						angle = 90;
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
						angle = 180;
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
						angle = 270;
					}

					Matrix mat = new Matrix();
					mat.postRotate(angle);
					// If decodeFile returns null, createBitmap below throws, the generic catch
					// prints it, and the untouched original file is uploaded.
					Bitmap bmp = Util.decodeFile(file);

					Bitmap correctBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// Size is measured on the original file before it is overwritten: 700000 bytes
					// gives quality 75, 2000000 gives 50, and 300000 gives 100; both bounds of the
					// middle band are inclusive.
					if(file.length() >= 512000 && file.length() <= 1024000) {
						correctBmp.compress(Bitmap.CompressFormat.JPEG, 75, out);
					}
					else if(file.length() > 1024000) {
						correctBmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
					}
					else
					{
						correctBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
					}
					file.createNewFile();
					// Opening the stream truncates the original file, so from here the upload
					// sends the re-encoded JPEG in place of the captured image.
					FileOutputStream fo = new FileOutputStream(file);
					try {
						fo.write(out.toByteArray());
					} catch (IOException e) {
						e.printStackTrace();
						// A write failure posts failure and returns, skipping the upload, while
						// the finally block still closes the stream.
						sendFailure();
						return;
					} finally {
						Util.closeQuietly(fo);
					}

					out.close();

				}catch(IOException e){

				}catch(OutOfMemoryError e){

				}catch(Exception e){
					// Any exception in the re-encode, like the two empty catches above, lets
					// execution continue to the upload, so the file is sent in whatever state it
					// was left.
					e.printStackTrace();
				}
			}
			else{
				// Non-image files skip all processing and are sent byte for byte.
				file = new File(tempFilePath);
			}


		}
		// The same mimetype is declared for every upload, images or not.
		String mimetype = "application/images";
		String session_id = DbManager.getInstance(context)
				.getSessionId();
		String session_name = DbManager.getInstance(context).getSessionName();
		UploadClient client = new UploadClient(context.getString(R.string.api_url) + OPERATION, file, mimetype,
				context, false);
		client.AddParam("sessionid", session_id);
		client.AddParam("category", category);
		client.AddParam("files_desc", files_desc);
		client.AddParam("session_name", session_name);
		System.out.println("vsession_name====="+session_name);


		try {
			client.Execute();

			response = client.getResponse();

			if (response == null || response.equals("")
					|| response.equalsIgnoreCase("null")) {
				sendFailure();
				return;
			}

			// parseAddLabReports yields a number, and only a strictly positive value counts as
			// success, so 0 or -1 fails.
			if (0 < ResponseManager.parseAddLabReports(response)) {
				sendSuccess();
			} else {
				sendFailure();
			}

		} catch (final Exception e) {
			// Exceptions from Execute or from parsing become a failure message instead of ending
			// the thread.
			e.printStackTrace();
			sendFailure();

		}
	}

	private void sendSuccess() {
		mHandler.sendEmptyMessage(LABREPORT_ADDED_SUCCESS);
	}

	private void sendFailure() {
		mHandler.sendEmptyMessage(LABREPORT_ADDED_FAIL);
	}

}
