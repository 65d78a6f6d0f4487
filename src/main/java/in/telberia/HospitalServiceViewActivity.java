/*
 * Shows a stored hospital information entry as HTML in a WebView, with the subtitle taken from the
 * launching intent. onCreate sets up the title bar and the WebView settings. onStart loads the
 * HTML for the infoid extra from DbManager each time the screen becomes visible. The title icon
 * returns to MainActivity.
 */
package in.telberia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.telberia.data.DbManager;
import in.telberia.util.Util;

public class HospitalServiceViewActivity extends Activity {

	/**
	 * Intent extra keys that callers use to pass the entry id, the subtitle and an image.
	 */
	public static final String EXTRA_INFOID = "infoid";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_IMAGE = "image";

    private RelativeLayout titleLayout;
    private ImageView ivIcon;
    private ImageView ivsubIcon;
    private TextView tvTitle;
    private TextView tvSubTitle;
    private TextView tvServices;
    private WebView webView;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hservices);

        getIntent().getIntExtra(EXTRA_IMAGE, 0);

        titleLayout = (RelativeLayout) findViewById(R.id_hservice.title_layout);
        tvTitle = (TextView) titleLayout.findViewById(R.id_title.title);
        tvTitle.setText(Util.getAppTitle(getApplicationContext()));

        tvSubTitle =(TextView)findViewById(R.id.sub_title);
        ivsubIcon =(ImageView)findViewById(R.id.img_sub);
        ivsubIcon.setImageDrawable(getResources().getDrawable(R.drawable.blank));

        String mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // Without a title extra, the app title is reused as the subtitle.
        if (mTitle != null) {
            tvSubTitle.setText(mTitle);
        } else {
            tvSubTitle.setText(Util.getAppTitle(getApplicationContext()));
        }

        ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
        ivIcon.setOnClickListener(iconOnClickListener);

        webView = (WebView) findViewById(R.id_hservice.content);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);


    }

    final View.OnClickListener iconOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            // FLAG_ACTIVITY_CLEAR_TOP drops any activities above an existing MainActivity, and
            // this screen is finished.
            Intent intent = new Intent(HospitalServiceViewActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            HospitalServiceViewActivity.this.finish();
            HospitalServiceViewActivity.this.onDestroy();

        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // A missing infoid yields -1, and any id of 0 or below leaves the WebView empty.
        int infoId = getIntent().getIntExtra(EXTRA_INFOID, -1);
        if (infoId > 0) {
            DbManager dbMgr = DbManager.getInstance(getApplicationContext());
            String strServices = dbMgr.getHInfoData(infoId);
            // Because this runs in onStart, returning to the screen reloads the stored HTML; the
            // base and history URLs are empty strings.
            webView.loadDataWithBaseURL("", strServices, "text/html", "UTF-8", "");
        }
    }

    private void goToHome() {
        Util.backToHome(this);
    }
}
