package in.telberia;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import in.telberia.data.AppPref;

/**
 * Appointment booking page. Its callers open it only once a "quickwellid" is stored; the page is
 * the "QikwellAppUrl" stored from the dashboard reply, given that id as "userid", the name every
 * Qikwell request sends it under. The "type" extra (1, an appointment) needs nothing more here.
 */
public class BookAppointmentWebView extends CommonActivity {

	private WebView webView;
	private ImageView ivBack;
	private TextView tvSubTitle;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		setContentView(R.layout.activity_book_appointment_webview);

		tvSubTitle = (TextView) findViewById(R.id.baw_title);
		tvSubTitle.setText(getString(R.string.book_appointment));
		ivBack = (ImageView) findViewById(R.id.baw_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		webView = (WebView) findViewById(R.id.baw_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Links of the booking page open here, not in a browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgress(getString(R.string.please_wait));
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		});

		String url = getBookingUrl();
		if (url == null) {
			alertMessage(getString(R.string.baw_no_url), true, this);
		} else {
			webView.loadUrl(url);
		}
	}

	/**
	 * Null when either stored value is missing.
	 */
	private String getBookingUrl() {
		String appUrl = AppPref.getPref(getApplicationContext(), "QikwellAppUrl");
		String userId = AppPref.getPref(getApplicationContext(), "quickwellid");
		if (appUrl == null || appUrl.length() == 0 || userId == null || userId.equals("-1"))
			return null;
		return Uri.parse(appUrl).buildUpon().appendQueryParameter("userid", userId).build().toString();
	}

	private void showProgress(String title) {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, title, true);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}
}
