/*
 * Loads server images into ImageViews in the background. DisplayImage records the URL each view
 * last asked for and shows a bitmap from the memory map at once when one is there. Otherwise it
 * hands getBitmap to a pool of three threads. getBitmap first tries the cache file named by the
 * URL's hashCode and downloads into that file only on a miss. A loaded bitmap goes into the memory
 * map and is set on the main thread only if the view still maps to the same URL.
 */
package in.telberia.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import in.telberia.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the server into ImageViews in the background. Each image is kept in memory
 * and in a file under the app's cache folder, so it is downloaded once. A view that was given
 * another URL meanwhile (a recycled list row) is left alone.
 */
public class ImageLoader {

	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Keys are weak, so a view that is no longer referenced elsewhere drops out of this map.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "imagecache");
		cacheDir.mkdirs();
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// The view's URL is recorded before the cache check, so an older load still pending for
		// this view sees a different URL and leaves the view alone.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap loaded = getBitmap(url);
				// A failed load leaves the view as it is and caches nothing, so the next
				// DisplayImage tries again.
				if (loaded == null)
					return;
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					public void run() {
						// Runs on the main looper, as setting the bitmap must, and skips views
						// that were given another URL meanwhile.
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		Bitmap cached = BitmapFactory.decodeFile(file.getPath());
		if (cached != null)
			return cached;
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and each read wait at most 30 seconds before throwing into the catch
			// block.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			is = conn.getInputStream();
			os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = is.read(buffer)) != -1;)
				os.write(buffer, 0, n);
			os.close();
			is.close();
			conn.disconnect();
			// The bitmap is decoded from the written file, so a body that is not an image yields
			// null.
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			Util.closeQuietly(os);
			// The partly written file is removed so that a later call downloads again instead of
			// decoding a truncated file.
			file.delete();
			return null;
		} finally {
			Util.closeQuietly(os);
			Util.closeQuietly(is);
			if (conn != null)
				conn.disconnect();
		}
	}
}
