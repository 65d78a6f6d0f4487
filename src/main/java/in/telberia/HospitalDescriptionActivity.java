/*
 * Shows the details of one entry whose name, HTML address, contact number, map destination and
 * image URL arrive as intent extras. The address HTML is rendered in a WebView, the contact feeds
 * the dialer and the map value becomes a directions destination. The image comes from a local copy
 * through Util when one exists; otherwise an InfoImageDownloader thread fetches it and reports
 * back through mHandler, and both paths hide the progress bar. The subtitle depends on the stored
 * custtype preference, and one click listener serves the home, back, call and map images.
 */
package in.telberia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.telberia.data.AppPref;
import in.telberia.threads.InfoImageDownloader;
import in.telberia.util.Util;

public class HospitalDescriptionActivity extends CommonActivity {
	
	private LinearLayout titleLayout;
	private ImageView ivIcon;
	private ImageView ivBack;
	private TextView tvSubTitle;
	
	private String HospitalName;
	private String HospitalAddress;
	private ImageView img_call, map_call;
	private String HospitalContact;
	private TextView tvServicetitle;
	private ImageView img_info;
	private WebView description;
	private ProgressBar pbr_downloadimg;
	private String ImgUrl;
	
	
	private String MapUrl, VideoUrl;
	private Bitmap bitmap;

	/**
	 * Built with the no-argument constructor during activity construction, so it runs on the main
	 * thread and the downloader thread can reach the views only by posting here.
	 */
	private Handler mHandler = new Handler() {

		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			// 522: info image downloaded, 523: download failed
			if (msg.what == 522) {
				img_info.setImageBitmap((Bitmap) msg.obj);
				pbr_downloadimg.setVisibility(View.INVISIBLE);
			} else if (msg.what == 523) {
				img_info.setImageDrawable(getResources().getDrawable(
						R.drawable.img_bg));
				pbr_downloadimg.setVisibility(View.INVISIBLE);
			}
		};
	};

	// ///////////////////////////////////////
	// Icon ClickListener // ImageButton
	// ////////////////////////////////////////

	final View.OnClickListener iconClickListener = new View.OnClickListener() {
		// The home icon, back arrow, call and map images all share this listener, and it tells
		// them apart by comparing view references.
		public void onClick(View v) {
			if (v == ivIcon) {
				Intent intent = new Intent(HospitalDescriptionActivity.this,
						MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity forward and closes the activities
				// above it instead of stacking a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition (R.anim.fadein,R.anim.slide_out_right);
			}

			else if (v == img_call) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + HospitalContact)));

			} else if (v == map_call) {
				// open directions from the current location to the hospital

				String mAddress = "";
				StringBuffer mContact = new StringBuffer();

				// The map extra is converted from HTML to plain text before it is appended to the
				// query as the directions destination.
				Spanned fu2 = Html.fromHtml(MapUrl);
				
				String newUrl="http://maps.google.co.in/maps?saddr=Current+Location&daddr=" + mAddress + fu2 + mContact;

				Uri uri = Uri.parse(newUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			} else if (v == ivBack) {
				finish();
				overridePendingTransition (R.anim.empty_anim,R.anim.slide_out_right);
			}

		}
	};
	

	// ///////////////////////////////////////
	// Activity Life Cycle Start // overided
	// ////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right,R.anim.empty_anim);
		setContentView(R.layout.activity_hospital_description);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		
		// The home and back images are looked up inside the title bar layout, using the R.id_title
		// ids.
		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		tvSubTitle = (TextView) findViewById(R.id.sub_title);
		ivIcon.setOnClickListener(iconClickListener);
		
		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
		ivBack.setOnClickListener(iconClickListener);

		img_info = (ImageView) findViewById(R.id.img_ServiceInfo);
		pbr_downloadimg = (ProgressBar) findViewById(R.id.prg_img);

		tvServicetitle = (TextView) findViewById(R.id.txt_service_title);
		description = (WebView) findViewById(R.id.description_view);
		img_call = (ImageView) findViewById(R.id.img_call);
		img_call.setOnClickListener(iconClickListener);
		map_call = (ImageView) findViewById(R.id.img_map);
		map_call.setOnClickListener(iconClickListener);

		// getting the details from intent

		HospitalName = getIntent().getExtras().getString("name");
		HospitalAddress = getIntent().getExtras().getString("address");
		HospitalContact = getIntent().getExtras().getString("contact");
		ImgUrl = getIntent().getExtras().getString("img");
		MapUrl = getIntent().getExtras().getString("murl");
		VideoUrl = getIntent().getExtras().getString("vurl");
		
		// custtype 1 selects the hospital subtitle, 2 the college one, and any other value,
		// including an unset one, the corporate one.
		if(AppPref.getPrefInt(getApplicationContext(), "custtype")==1)
		{
		tvSubTitle.setText(getString(R.string.title_activity_hospital_description));
		}else if(AppPref.getPrefInt(getApplicationContext(), "custtype")==2)
		{
			tvSubTitle.setText(getString(R.string.title_activity_college_description));	
		}else
			tvSubTitle.setText(getString(R.string.title_activity_corporate_description));

		tvServicetitle.setText(HospitalName);

		description.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		description.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		description.setWebChromeClient(new WebChromeClient() {

		});

		description.getSettings().setAllowFileAccess(false);
		description.getSettings().setPluginState(WebSettings.PluginState.ON);
		// JavaScript is enabled so that scripts inside the address HTML can run when it is loaded
		// below.
		description.getSettings().setJavaScriptEnabled(true);

		// An empty value or the literal text "null" leaves the WebView blank.
		if (HospitalAddress != null && !HospitalAddress.equalsIgnoreCase("")&& !HospitalAddress.equalsIgnoreCase("null")) {

			description.loadDataWithBaseURL("", HospitalAddress, "text/html","UTF-8", "");

		}

		// A URL of five or fewer characters counts as absent, and the placeholder image is shown.
		if (ImgUrl != null && ImgUrl.length() > 5) {
			// The same derived name is used for the local lookup and passed to the downloader.
			String img_name = Util.getIconName(ImgUrl);
			Bitmap bitmap_old = Util.getInfoImage(getApplicationContext(),img_name);
			if (bitmap_old != null) {
				img_info.setImageBitmap(bitmap_old);
				pbr_downloadimg.setVisibility(View.INVISIBLE);
			} else {
				new InfoImageDownloader(ImgUrl, getString(R.string.api_base),img_name, getApplicationContext(), mHandler).start();
				// The bar stays visible until mHandler receives the success or failure message
				// from the downloader.
				pbr_downloadimg.setVisibility(View.VISIBLE);
			}

		} else {
			img_info.setImageDrawable(getResources().getDrawable(
					R.drawable.img_bg));
			pbr_downloadimg.setVisibility(View.INVISIBLE);
		}


	}

	@Override
	   public void onBackPressed() {
	      super.onBackPressed();
	      // The exit animation is applied after finishing so that leaving this screen slides it
	      // out to the right.
	      finish();
	      overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	   }
}
