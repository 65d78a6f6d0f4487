/*
 * Displays one post-op care topic: the "title" extra fills the header and the "webcontent" extra
 * is rendered as HTML in a WebView. The WebView uses single-column layout, built-in zoom,
 * JavaScript, plugins and a default font size of 22. The header's home icon returns to
 * MainActivity, and the back icon and back key close the screen with a slide-out animation. The
 * "enabled" preference is parsed into the same feature flags as on the list screen.
 */
package in.telberia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.data.AppPref;

public class PostOpViewActivity extends Activity {

	/**
	 * Key names for extras; onCreate reads the literal "title" and "webcontent" keys directly.
	 */
	public static final String TITLE = "title";
	public static final String CONTENT_ID = "id";
	public static final String WEBCONTENT = "webcontent";

	private LinearLayout titleLayout;
	private ImageView ivIcon;
	private ImageView ivBack;
	private WebView mWebView;
	private TextView tvSubTitle;
	private Toast m_currentToast;
	private boolean bApt=false;
	private boolean bMsg=false;
	private boolean bQna=false;
	private boolean bFeedback=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right,R.anim.empty_anim);
		setContentView(R.layout.postopview);
		getIntent().getIntExtra("image", 0);
		titleLayout = (LinearLayout) findViewById(R.id_postopview.title_layout);
		String title = getIntent().getStringExtra("title");
		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		tvSubTitle = (TextView) findViewById(R.id.sub_title);
		if (title != null) {
			tvSubTitle.setText(title);
		}
		ivBack = (ImageView) titleLayout
				.findViewById(R.id_title.img_back);
		ivBack.setOnClickListener(iconClickListener);
		ivIcon.setOnClickListener(iconClickListener);
		String htmlContent= getIntent().getStringExtra("webcontent");
		mWebView = (WebView) findViewById(R.id_postopview.webview);
		mWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
		});
		
		// File access stays off while JavaScript and plugins are on for the loaded HTML.
		mWebView.getSettings().setAllowFileAccess(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setDefaultFontSize(22);
		// When the extra is missing or empty nothing is loaded, leaving the WebView blank.
		if ((htmlContent!=null) && !(htmlContent.equalsIgnoreCase(""))) {
			
			mWebView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
		}
		
		String mEnabledFeatures = AppPref.getPref(getApplicationContext(),"enabled");
		if (mEnabledFeatures != null && !(mEnabledFeatures.equalsIgnoreCase(""))) {
			enable(mEnabledFeatures.split("\\*"));
		}
	}

	
	public void showToast(String text) {
		if (m_currentToast != null) {
			m_currentToast.cancel();
		}
		m_currentToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		m_currentToast.show();
	}
	
	/**
	 * Each item must be numeric or parseInt throws NumberFormatException; codes 4, 2, 3 and 5 set
	 * bApt, bMsg, bQna and bFeedback.
	 */
	public void enable(String[] items) {
		for (String sNum : items) {
			if(Integer.parseInt(sNum)==4)
			{
				bApt=true;
			}if(Integer.parseInt(sNum)==2)
			{
				bMsg=true;
			}if(Integer.parseInt(sNum)==3)
			{
				bQna=true;
			}if(Integer.parseInt(sNum)==5)
			{
				bFeedback=true;
			}
		}
		
	}
	
	final View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The home icon clears activities above MainActivity before this screen finishes; back
			// only finishes.
			if (v == ivIcon) {
				Intent intent = new Intent(PostOpViewActivity.this,
						MainActivity.class);
				
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(intent);

				finish();
				PostOpViewActivity.this.overridePendingTransition(R.anim.fadein,
						R.anim.slide_out_right);
			} else if (v == ivBack) {
				finish();
				PostOpViewActivity.this.overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
			}
		}
	};
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		finish();
		PostOpViewActivity.this.overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}
}
