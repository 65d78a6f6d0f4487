/*
 * Shows an immunization schedule as HTML from string resources, with boys and girls tabs that
 * switch the schedule shown. A single click listener serves the home icon, the back icon and both
 * tabs, and branches on which view was clicked. The boys schedule is loaded at start. Slide
 * animations play on entry and on each way out.
 */
package in.telberia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImmunizationScheduleActivity extends CommonActivity {

	private LinearLayout titleLayout;
	private TextView tvSubTitle;
	private ImageView ivIcon;
	private ImageView ivBack;
	private WebView webView; 
	
	private LinearLayout laygirls;
	private LinearLayout layboys;
	private ImageView tbmView;
	private ImageView tbvView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sets the enter animation for the transition that opened this screen.
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		
		setContentView(R.layout.activity_immunization_schedule);
		
		titleLayout = (LinearLayout)findViewById(R.id.title_layout);
		ivIcon = (ImageView)titleLayout.findViewById(R.id_title.img);
		
		tvSubTitle = (TextView)findViewById(R.id.sub_title);
		tvSubTitle.setText(getString(R.string.title_activity_immunization_schedule));
		
		ivIcon.setOnClickListener(iconClickListener);
		
		ivBack = (ImageView)titleLayout.findViewById(R.id_title.img_back);
		ivBack.setOnClickListener(iconClickListener);
		layboys = (LinearLayout)findViewById(R.id.tboys);
		laygirls = (LinearLayout)findViewById(R.id.tgirls);
		tbvView = (ImageView)findViewById(R.id.img_boys);
		tbmView = (ImageView)findViewById(R.id.img_girls);
		
		// Both tabs share the icon listener; it tells them apart by comparing view identity.
		layboys.setOnClickListener(iconClickListener);
		laygirls.setOnClickListener(iconClickListener);
		
		webView = (WebView)findViewById(R.id.description_view);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		// The boys schedule is shown by default, matching the first tab.
		webView.loadData(getString(R.string.Immunization_boys),"text/html", "UTF-8");
	}
	
	
	final View.OnClickListener iconClickListener = new View.OnClickListener() {
		public void onClick(View v) {
				// Views are matched by reference against the stored fields, so a click on any
				// other view does nothing.
				if(v == ivIcon) {
				Intent intent = new Intent(ImmunizationScheduleActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				// Called after finish so that the animation applies to the transition away from
				// this screen.
				overridePendingTransition(R.anim.fadein,R.anim.slide_out_right);
			}else if(v == layboys){
				// Only the selected tab's marker image is visible; the other is GONE and takes no
				// space.
				tbvView.setVisibility(View.VISIBLE);
				tbmView.setVisibility(View.GONE);
			webView.loadData(getString(R.string.Immunization_boys),"text/html", "UTF-8");
			}else if(v == laygirls){
				tbvView.setVisibility(View.GONE);
				tbmView.setVisibility(View.VISIBLE);
				webView.loadData(getString(R.string.Immunization_girls),"text/html", "UTF-8");
			}else if(v == ivBack){
				finish();
				// Back from the header uses the same slide-out as the system back button.
				overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);
			}
				
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Slides the screen out to the right, mirroring the slide-in from onCreate.
		overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);
	}
}
