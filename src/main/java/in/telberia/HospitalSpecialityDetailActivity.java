/*
 * Displays one speciality from the local database, chosen by the row id passed under
 * SPECIALITY_ID. onCreate sets up the header and the description web view and reads the id.
 * onStart calls init, which queries that row and fills the subtitle with its title and the web
 * view with its HTML description. Because this happens on every start, the content is reloaded
 * whenever the screen becomes visible again. The header icon returns to the home screen.
 */
package in.telberia;

import android.content.Intent;
import android.database.Cursor;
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

public class HospitalSpecialityDetailActivity extends CommonActivity{

	/**
	 * Extra key shared with the list screen, which stores an int row id under it.
	 */
	public static final String SPECIALITY_ID = "speciality";
	
	private RelativeLayout titleLayout;
	private TextView tvTitle;
	private TextView tvSubTitle;
	private ImageView ivIcon;
	private ImageView ivsubIcon;
	private TextView tvDescription;
	private TextView tvAbout;
	private Bitmap bitmap;
	
	private WebView abouWebView;
	private WebView descriptionWebView;
	
	private int rowid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hspeciality_detail);
		
		titleLayout = (RelativeLayout)findViewById(R.id_title.title_layout);
		
		tvTitle = (TextView)titleLayout.findViewById(R.id_title.title);
		tvTitle.setText(Util.getAppTitle(getApplicationContext()));
		tvSubTitle = (TextView)findViewById(R.id.sub_title);
		tvSubTitle.setText(getString(R.string.hospital_sub_title));
		tvSubTitle.setText(Util.getAppTitle(getApplicationContext()));
		ivsubIcon = (ImageView)findViewById(R.id.img_sub);
		ivsubIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.blank));
		ivIcon = (ImageView)titleLayout.findViewById(R.id_title.img);
		
		
		ivIcon.setOnClickListener(iconClickListener);
		
		
		Intent newIntent = getIntent();
		// When the extra is missing this is -1, and that value is passed to the query unchanged.
		rowid = newIntent.getIntExtra(SPECIALITY_ID, -1);
		
		descriptionWebView = (WebView)findViewById(R.id_hspec_detail.description_webview);
		descriptionWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		descriptionWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		descriptionWebView.getSettings().setJavaScriptEnabled(true);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		init();
	}
	
	private void init() {

		Cursor c = DbManager.getInstance(getApplicationContext()).getHSpec(rowid);
		// If no row matches, the views keep what onCreate set, so the subtitle still shows the app
		// title.
		if(c.moveToFirst()) {
			
			int indexTitle = c.getColumnIndex("title");
			String title = c.getString(indexTitle);
			// Replaces the app title placed in the subtitle during onCreate.
			tvSubTitle.setText(title);
					
			
			int indexDesc = c.getColumnIndex("description");
			String desc = c.getString(indexDesc);
			
			int indexAbout = c.getColumnIndex("AboutSpeciality");
			c.getString(indexAbout); 
		
			// The description is hidden when it is null, empty, or the literal text "null" in any
			// letter case.
			if(desc!=null && !desc.equals("") && !desc.equalsIgnoreCase("null")){
				// The HTML is loaded with an empty base URL, so it is rendered from the string
				// alone.
				descriptionWebView.loadDataWithBaseURL("", desc, "text/html", "UTF-8", "");
				descriptionWebView.setVisibility(WebView.VISIBLE);
			}
			else {
				// INVISIBLE keeps the web view's layout space, unlike GONE.
				descriptionWebView.setVisibility(WebView.INVISIBLE);
			}
			
			
		}
		// Closed whether or not a row was found.
		c.close();
	}
	
	final View.OnClickListener iconClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(HospitalSpecialityDetailActivity.this,MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};
}
