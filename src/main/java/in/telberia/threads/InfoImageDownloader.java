/*
 * Downloads an image to a named local file and posts the decoded Bitmap to the Handler.
 * Util.DownloadFromUrl writes the fetched data under filename and Util.getInfoImage reads it back
 * from that name, so the two calls must use the same filename. A null bitmap or any exception
 * posts SERVICEIMAGEDOWNLOADER_FAIL. Otherwise the bitmap rides in msg.obj with
 * SERVICEIMAGEDOWNLOADER_SUCCESS.
 */
package in.telberia.threads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import in.telberia.util.Util;

public class InfoImageDownloader extends Thread {
	private String imgURL, filename, api;
	private Bitmap bitmap;
	private final Context context;
	private Handler handler;
	private static final String TAG = "ServiceImageDownloader";
	public static final int SERVICEIMAGEDOWNLOADER_SUCCESS = 522;
	public static final int SERVICEIMAGEDOWNLOADER_FAIL = 523;

	public InfoImageDownloader(String imgURL, String api, String FileName,
			Context context, Handler handler) {
		this.imgURL = imgURL;
		this.filename = FileName;
		this.context = context;
		this.handler = handler;
		this.api = api;

	}

	@Override
	public void run() {
		try {
			// Only spaces are escaped, so "a b.png" becomes "a%20b.png" and other characters pass
			// unchanged; a null imgURL throws here and is caught below as a failure.
			imgURL = imgURL.replaceAll(" ", "%20");
			// The api prefix is joined directly to the path with no separator added, so any slash
			// must already be in one of them.
			String DownloadProfileUrl = api + imgURL;
			Util.DownloadFromUrl(context, DownloadProfileUrl, filename);
			bitmap = Util.getInfoImage(context, filename);
			if (bitmap != null) {
				sendSuccess(bitmap);

			} else {
				sendFailure();
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendFailure();
		}

	}

	private void sendSuccess(Bitmap bitmap) {
		final Message msg = new Message();
		msg.what = SERVICEIMAGEDOWNLOADER_SUCCESS;
		msg.obj = bitmap;
		handler.sendMessage(msg);
	}

	private void sendFailure() {
		handler.sendEmptyMessage(SERVICEIMAGEDOWNLOADER_FAIL);
	}

}
