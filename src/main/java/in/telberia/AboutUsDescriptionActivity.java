/*
 * Detail screen showing one entry's title, HTML summary and image, all taken from the launching
 * intent's extras. The image is read from a local cache when present; otherwise a background
 * downloader fetches it and reports through the handler. That reply either sets the bitmap or
 * falls back to a placeholder, and in both cases hides the progress bar.
 */
package in.telberia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.telberia.threads.InfoImageDownloader;
import in.telberia.util.Util;

public class AboutUsDescriptionActivity extends CommonActivity {

    private LinearLayout titleLayout;
    private ImageView ivIcon, ivBack, img_info;
    private TextView tvSubTitle, tvServicetitle;
    private String title, summary, img;
    private String DownloadFile = null, FileLocation = null;
    private boolean DownloadSuccess = true;

    private WebView description;
    private ProgressBar pbr_downloadimg;
    private String[] imageNameSplit;

    /**
     * Receives the downloader's result: code 522 carries the decoded Bitmap in msg.obj, and code
     * 523 means the placeholder is shown instead.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 522) { // image download complete

                img_info.setImageBitmap((Bitmap) msg.obj);
                pbr_downloadimg.setVisibility(View.INVISIBLE);
            } else if (msg.what == 523) { // failed to download image

                img_info.setImageDrawable(getResources().getDrawable(
                        R.drawable.img_bg));
                pbr_downloadimg.setVisibility(View.INVISIBLE);
            }
        };
    };

    private Bitmap bitmap;

    /**
     * The home icon clears back to MainActivity with a fade, and the back arrow just finishes with
     * a slide to the right.
     */
    final View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == ivIcon) {
                Intent intent = new Intent(AboutUsDescriptionActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fadein,
                        R.anim.slide_out_right);
            } else if (v == ivBack) {
                finish();
                overridePendingTransition(R.anim.empty_anim,
                        R.anim.slide_out_right);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.empty_anim);
        setContentView(R.layout.activity_service_description);

        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
        tvSubTitle = (TextView) findViewById(R.id.sub_title);
        ivIcon.setOnClickListener(iconClickListener);
        ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
        ivBack.setOnClickListener(iconClickListener);
        img_info = (ImageView) findViewById(R.id.img_ServiceInfo);
        pbr_downloadimg = (ProgressBar) findViewById(R.id.prg_img);
        tvServicetitle = (TextView) findViewById(R.id.txt_service_title);
        description = (WebView) findViewById(R.id.description_view);

        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle; missing keys give null values.
        title = getIntent().getExtras().getString(
                "title");
        summary = getIntent().getExtras()
                .getString("summary");
        img = getIntent().getExtras()
                .getString("img");

        tvSubTitle.setText(title);
        tvServicetitle.setText(title);
        description.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        description.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        description.setWebChromeClient(new WebChromeClient() {
        });

        description.getSettings().setAllowFileAccess(true);
        description.getSettings().setPluginState(WebSettings.PluginState.ON);
        description.getSettings().setJavaScriptEnabled(true);
        // An absent or empty summary leaves the web view blank rather than loading an empty
        // document.
        if (summary != null && !summary.equalsIgnoreCase("")) {
            description.loadDataWithBaseURL("", summary, "text/html", "UTF-8", "");
        }

        // Only strings longer than five characters count as an image reference. For example,
        // "a.png" (five characters) gets the placeholder, while "x/a.png" is looked up.
        if (img != null && img.length() > 5) {
            // The same derived name is used both to look up the cached image and to store the
            // download, so the two must agree.
            String img_name = Util.getIconName(img);

            // A cache hit shows the image immediately and hides the progress bar, and no download
            // starts.
            Bitmap bitmap_old = Util.getInfoImage(getApplicationContext(), img_name);
            if (bitmap_old != null) {
                img_info.setImageBitmap(bitmap_old);
                pbr_downloadimg.setVisibility(View.INVISIBLE);
            } else {
                // download new image
                new InfoImageDownloader(img, getString(R.string.api_main), img_name, getApplicationContext(), mHandler).start();
                // The progress bar stays visible until the handler receives 522 or 523 and hides
                // it.
                pbr_downloadimg.setVisibility(View.VISIBLE);
            }
        } else {

            // set image not available
            img_info.setImageDrawable(getResources().getDrawable(
                    R.drawable.img_bg));
            // The no-image branch hides the progress bar itself, because no downloader will send a
            // message.
            pbr_downloadimg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishing and overriding the transition here gives the same right-slide exit as the back
        // arrow.
        finish();
        overridePendingTransition(R.anim.empty_anim,
                R.anim.slide_out_right);
    }
}
