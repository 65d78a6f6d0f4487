/*
 * Hosts a web payment page in a WebView, loading the address passed in the "url" intent extra, and
 * turns the page's result into a broadcast. The page reports back by calling pgResponse through
 * the JavaScript bridge. A JSON body whose TxStatus equals SUCCESS, in any letter case, leads to
 * transactionSuccess, and anything else leads to transactionFailed. Both outcomes send the same
 * broadcast action with a boolean status and then finish the activity.
 */
package in.telberia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentGatewayActivity extends Activity {
	WebView webView;
	private LinearLayout titleLayout;
	private ImageView ivIcon,ivBack;
	private TextView tv_subtitle;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_gateway);
		titleLayout=(LinearLayout)findViewById(R.id.title_layout);
		tv_subtitle=(TextView)titleLayout.findViewById(R.id.sub_title);
		tv_subtitle.setText(getString(R.string.title_activity_payment_gateway));
		ivIcon=(ImageView)titleLayout.findViewById(R.id_title.img);
		ivBack=(ImageView)titleLayout.findViewById(R.id_title.img_back);
		ivIcon.setVisibility(View.INVISIBLE);
		ivBack.setImageResource(R.drawable.blank);
		String url = getIntent().getStringExtra("url");
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		// The payment page reports its result through this bridge
		webView.addJavascriptInterface(new JsInterface(), "CitrusResponse");
		// Each navigation is loaded in this same WebView, and returning true keeps the system from
		// passing the link to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				view.loadUrl(url);

				return true;
			}
		});
		webView.loadUrl(url);
	}

	private class JsInterface {
		@JavascriptInterface
		public void pgResponse(String s) {
			if (!TextUtils.isEmpty(s)) {
				JSONObject status;
				try {
					status = new JSONObject(s);
					if (!TextUtils.isEmpty(status.getString("TxStatus"))) {
						if (status.getString("TxStatus").equalsIgnoreCase(
								"SUCCESS")) {
							transactionSuccess(s);
						} else {
							transactionFailed();
						}
					} else {
						transactionFailed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					transactionFailed();
				}
			} else {
				transactionFailed();
			}
		}
	}

	/**
	 * The raw JSON string goes out as the payment extra, so a receiver can read every field the
	 * page sent.
	 */
	private void transactionSuccess(String s) {
		Intent newintent = new Intent("in.smartrx.payment");
		newintent.putExtra("status", true);
		newintent.putExtra("payment", s);
		getApplicationContext().sendBroadcast(newintent);
		finish();
	}

	/**
	 * Failure carries no payload, only status false, so a receiver cannot tell a declined payment
	 * from malformed input.
	 */
	private void transactionFailed() {
		Intent newintent = new Intent("in.smartrx.payment");
		newintent.putExtra("status", false);
		getApplicationContext().sendBroadcast(newintent);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
