/*
 * Shows a hospital service page: titles come from intent extras, description HTML from DbManager
 * is rendered in a WebView, and an image is either loaded from the local cache or downloaded. When
 * the image is missing from the cache, InfoImageDownloader runs in the background and reports back
 * through mHandler, which swaps in the bitmap or a placeholder and hides the progress bar. The
 * home and back icons share one click listener that tells them apart by view identity.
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

import in.telberia.data.DbManager;
import in.telberia.threads.InfoImageDownloader;
import in.telberia.util.Util;

public class ServiceDescriptionActivity extends CommonActivity {
	private ImageView ivIcon;
	private int SERVICE_ID;
	private WebView description;
	private String DownloadFile = null;
	private String FileLocation = null;
	private boolean DownloadSuccess = true;
	private String Master_name,Service_name;
	private TextView tvServicetitle;
	private Bitmap bitmap;
	private ImageView img_info;
	private TextView tvSubTitle;
	private ImageView ivBack;
	private LinearLayout titleLayout;
	private ProgressBar pbr_downloadimg;

	private String[] imageNameSplit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);

		setContentView(R.layout.activity_service_description);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);

		ivIcon = (ImageView) titleLayout.findViewById(R.id.img);
		tvSubTitle = (TextView) findViewById(R.id.sub_title);
		ivIcon.setOnClickListener(iconClickListener);
		ivBack = (ImageView) titleLayout.findViewById(R.id.img_back);
		ivBack.setOnClickListener(iconClickListener);

		img_info = (ImageView)findViewById(R.id.img_ServiceInfo);
		pbr_downloadimg = (ProgressBar)findViewById(R.id.prg_img);
		tvServicetitle= (TextView)findViewById(R.id.txt_service_title);
		description = (WebView) findViewById(R.id.description_view);
		
		// The extras bundle must be present or getExtras() returns null and this line throws; a
		// missing serviceid yields 0, which is then used for both database lookups.
		SERVICE_ID = getIntent().getExtras().getInt("serviceid");
		Master_name = getIntent().getExtras().getString("master");
		Service_name = getIntent().getExtras().getString("service");
		String webContent = DbManager.getInstance(getApplicationContext()).getHospitalServiceDescription(SERVICE_ID);
		
		tvSubTitle.setText(Master_name);
		tvServicetitle.setText(Service_name);
		
		description.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		description.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		description.setWebChromeClient(new WebChromeClient() {});
		description.getSettings().setAllowFileAccess(false);
		description.getSettings().setPluginState(WebSettings.PluginState.ON);
		description.getSettings().setJavaScriptEnabled(true);
		// The page is loaded only when the stored description is non-null and non-empty; otherwise
		// the WebView stays blank.
		if(webContent!=null && !webContent.equalsIgnoreCase("")){
			description.loadDataWithBaseURL("", webContent, "text/html",
					"UTF-8", "");
		}
		String imgurl = DbManager.getInstance(getApplicationContext()).getHospitalServiceimgurl(SERVICE_ID);
		
		// A URL of five characters or fewer is treated like a missing one and shows the
		// placeholder drawable with the progress bar hidden.
		if(imgurl != null && imgurl.length() > 5){
			String img_name = Util.getIconName(imgurl);
			// The cached image is looked up by the file name taken from the URL, so a hit avoids
			// any download and no handler message follows.
			Bitmap bitmap_old = Util.getInfoImage(getApplicationContext(), img_name);
			if(bitmap_old != null){
				img_info.setImageBitmap(bitmap_old);
				pbr_downloadimg.setVisibility(ProgressBar.INVISIBLE);
			}else{
				// The downloader gets the handler so its result comes back on the UI thread; the
				// progress bar stays visible until code 522 or 523 arrives.
				new InfoImageDownloader(imgurl,getString(R.string.api_main),img_name,getApplicationContext(),mHandler).start();
				pbr_downloadimg.setVisibility(ProgressBar.VISIBLE);
			}
		}else{
			img_info.setImageDrawable(getResources().getDrawable(R.drawable.img_bg));
			pbr_downloadimg.setVisibility(ProgressBar.INVISIBLE);
		}
		
	}

	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Code 522 carries the downloaded Bitmap in msg.obj; code 523 falls back to the
			// placeholder, and both hide the progress bar.
			if (msg.what == 522) {
				img_info.setImageBitmap((Bitmap)msg.obj);
				pbr_downloadimg.setVisibility(ProgressBar.INVISIBLE);
			}else if(msg.what == 523){
				img_info.setImageDrawable(getResources().getDrawable(R.drawable.img_bg));
				pbr_downloadimg.setVisibility(ProgressBar.INVISIBLE);
			}
		}
		
	};
	
	
	final View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The home icon clears any activities above MainActivity so returning home does not
			// stack a new copy, while the back icon only finishes this screen; each uses its own
			// exit animation.
			if (v == ivIcon) {
				Intent intent = new Intent(ServiceDescriptionActivity.this,MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);
			} else if (v == ivBack) {
				finish();
				overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// The slide-out animation is applied after finishing so back-key exits match the back-icon
		// exit.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}
}
