/*
 * Fetches the splash image whose relative path is stored in the splash_screen preference and saves
 * it through Util.DownloadFromUrl under the name given by the splash_img string resource.
 */
package in.telberia.threads;

import android.content.Context;

import in.telberia.R;
import in.telberia.data.AppPref;
import in.telberia.util.Util;

/**
 * Downloads a file from a URL
 */
public class AppIconDownloader extends Thread {

    private static final String TAG = "AppIconDownloader";
    private final Context context;

    public AppIconDownloader(final Context context) {
        this.context = context;
    }

    public void run() {

        try {
            // Spaces are escaped to %20 before the path is appended to api_base. Any exception is
            // only printed, and no one is notified.
            String splash_path = AppPref.getPref(context, "splash_screen").replaceAll(" ", "%20");
            String DownloadSplashUrl = context.getString(R.string.api_base) + splash_path;
            Util.DownloadFromUrl(context, DownloadSplashUrl, context.getString(R.string.splash_img));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
