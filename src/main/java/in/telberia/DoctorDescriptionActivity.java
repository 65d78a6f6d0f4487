/*
 * Shows one doctor's profile from values passed in the launching intent: the name, speciality and
 * qualification, an HTML details block in a WebView, and a photo cropped to a centred square.
 * onCreate reads the extras and decides which booking buttons to show from the session, the
 * "flag_type" extra and DbManager availability. It then either draws a cached photo or starts
 * InfoImageDownloader. A single click listener routes taps to home, back, appointment booking or
 * e-consult booking. Background threads report back through mHandler by message code, and the
 * handler first closes any open progress dialog.
 */
package in.telberia;

import android.app.ProgressDialog;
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
import android.widget.Toast;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.EditProfileThreadForFetchingDetails;
import in.telberia.threads.InfoImageDownloader;
import in.telberia.util.Util;

public class DoctorDescriptionActivity extends CommonActivity{
	/**
	 * Read from the "speciality_id" extra and passed on unchanged to the e-consult booking screen.
	 */
	private String SpecialityId=null;
	private int LocationId;
	/**
	 * Used as the key for both DbManager availability lookups and forwarded as an int extra to the
	 * e-consult booking screen.
	 */
	private int DoctorId;
    /**
     * Non-null when DbManager holds a session; it only drives the first visibility pass for the
     * e-consult button, which later checks override.
     */
    private String SessionId=null;
	private LinearLayout titleLayout;
	private TextView tvSubTitle;
	private ImageView ivIcon,ivBack;
	private WebView description;
	private ImageView img_info;
	private ProgressBar pbr_downloadimg;
	private TextView tvServicetitle,tv_qualification, tv_book_apt,tv_book_econ;
	/**
	 * Shared by showProgress, mHandler and onResume; it is set to null after each dismiss so later
	 * checks see no open dialog.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The slide_in_right entry pairs with the slide_out_right exit used by back, home and
		// onBackPressed.
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		setContentView(R.layout.activity_doctor_description);

		titleLayout = (LinearLayout)findViewById(R.id.title_layout);
		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		tvSubTitle = (TextView)findViewById(R.id.sub_title);
		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
		ivBack.setOnClickListener(iconClickListener);
		description=(WebView)findViewById(R.id.description_view);
		ivIcon.setOnClickListener(iconClickListener);
		img_info = (ImageView) findViewById(R.id.img_doc);
		pbr_downloadimg = (ProgressBar) findViewById(R.id.prg_img);

		tvServicetitle = (TextView) findViewById(R.id.txt_service_title);
		tv_qualification = (TextView) findViewById(R.id.txt_qual_title);

		tv_book_apt = (TextView) findViewById(R.id.tv_book_apt);
		tv_book_apt.setOnClickListener(iconClickListener);
		tv_book_econ = (TextView) findViewById(R.id.tv_book_econ);

		SessionId = DbManager.getInstance(getApplicationContext()).getSessionId();
		// With a session, the e-consult button gets its listener and label here; its visibility is
		// decided again below, so the listener and text are the lasting effect.
		if(SessionId!=null){
		tv_book_econ.setVisibility(View.VISIBLE);
		tv_book_econ.setOnClickListener(iconClickListener);
		tv_book_econ.setText(getString(R.string.lbl_econlst_bookecon));
		}else
		{
			tv_book_econ.setVisibility(View.GONE);
		}
		// Every extra is read through getExtras(), so the activity must be started with a bundle,
		// or this line throws a NullPointerException.
		SpecialityId=getIntent().getExtras().getString("speciality_id");
		LocationId=getIntent().getExtras().getInt("location_id");
		DoctorId=getIntent().getExtras().getInt("doctor_id");
		String SpecilityName=getIntent().getExtras().getString("sname");
		String DoctorName=getIntent().getExtras().getString("dname");
		String dqualification=getIntent().getExtras().getString("dqual");
		getIntent().getExtras().getString("dbio");
		getIntent().getExtras().getString("dspec");
		getIntent().getExtras().getString("dexpert");
		String imgurl=getIntent().getExtras().getString("dimg");
		String docdetails=getIntent().getExtras().getString("doc_details");
		// Defaults to 0 when the extra is absent, which hides the e-consult button in the branch
		// below.
		int doc_econ_flag=getIntent().getIntExtra("decon_flag", 0);

		description.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		description.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		description.setWebChromeClient(new WebChromeClient() {
		});
		description.getSettings().setAllowFileAccess( true );
		description.getSettings().setPluginState(WebSettings.PluginState.ON);
		description.getSettings().setJavaScriptEnabled(true);
		
		// Only a non-empty details string is loaded; otherwise the WebView stays blank.
		if(docdetails!=null&&!docdetails.equalsIgnoreCase("")){
		description.loadDataWithBaseURL("", docdetails, "text/html", "UTF-8", "");
	    }
		tvSubTitle.setText(SpecilityName);
		tvServicetitle.setText(DoctorName);
		tv_qualification.setText(dqualification);
		
		// The mere presence of "flag_type", whatever its value, hides both booking buttons, and
		// the availability checks below also respect it.
		if(getIntent().getExtras().containsKey("flag_type")){
			tv_book_apt.setVisibility(View.GONE);
			tv_book_econ.setVisibility(View.GONE);
		}else if(doc_econ_flag>0){
			tv_book_econ.setVisibility(View.VISIBLE);
		}else{
	        tv_book_econ.setVisibility(View.GONE);
		 }
		
		// These lookups set the final visibility: each button shows only when its result is
		// exactly 1 and "flag_type" is absent, overriding the session and decon_flag choices
		// above. For example, decon_flag 1 with isAvailableForEconsult returning 0 still ends with
		// the e-consult button gone.
		int show_bk = DbManager.getInstance( getApplicationContext( ) ).isAvailableForApt(DoctorId);
		int show_ebk = DbManager.getInstance( getApplicationContext( ) ).isAvailableForEconsult(DoctorId);
		if (show_bk==1 && !getIntent().getExtras().containsKey("flag_type")) {
			tv_book_apt.setVisibility(View.VISIBLE);
		} else {
			tv_book_apt.setVisibility(View.GONE);
		}
		if (show_ebk==1 && !getIntent().getExtras().containsKey("flag_type")) {
			tv_book_econ.setVisibility(View.VISIBLE);
		} else {
			tv_book_econ.setVisibility(View.GONE);
		}
		
		// A URL of five characters or fewer counts as missing, and the placeholder drawable is
		// shown without any download.
		if(imgurl!=null && imgurl.length()>5){
			String img_name=Util.getIconName(imgurl);
			// A copy saved under a name derived from the URL is used first, so the download only
			// runs when no cached image exists.
			Bitmap bitmap_old=Util.getInfoImage(getApplicationContext(), img_name);
			if(bitmap_old!=null){
				// Crop the cached image to a centred square
				 try{
					 // The shorter side becomes the square's edge and the longer side is trimmed
					 // evenly. A 400x300 image gives x offset (400-300)/2 = 50 and a 300x300 crop
					 // from (50,0). A 300x400 image gives a crop from (0,50).
					 if(bitmap_old.getHeight()<=bitmap_old.getWidth()){
						 Bitmap resizedbitmap1=Bitmap.createBitmap(bitmap_old, (bitmap_old.getWidth()-bitmap_old.getHeight())/2,0, bitmap_old.getHeight(), bitmap_old.getHeight());
						 img_info.setImageBitmap(resizedbitmap1);
					 }else{
						 Bitmap resizedbitmap1=Bitmap.createBitmap(bitmap_old,0, (bitmap_old.getHeight()-bitmap_old.getWidth())/2, bitmap_old.getWidth(), bitmap_old.getWidth());
						 img_info.setImageBitmap(resizedbitmap1);
					 }
					}catch (Exception e)
					{
						e.printStackTrace();
						
					}
				pbr_downloadimg.setVisibility(View.INVISIBLE);
			}else{
				 // The spinner stays visible until mHandler receives code 522 with a Bitmap or
				 // code 523, which shows the placeholder.
				 new InfoImageDownloader(imgurl, getString(R.string.api_base),img_name,getApplicationContext(),mHandler).start();
			     pbr_downloadimg.setVisibility(View.VISIBLE);
			}
		}else{
			img_info.setImageDrawable(getResources().getDrawable(R.drawable.img_bg));
			pbr_downloadimg.setVisibility(View.INVISIBLE);
		}

	}
	/**
	 * One listener serves four views, told apart by reference comparison; a view it does not match
	 * is ignored.
	 */
	final View.OnClickListener iconClickListener =new  View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v==ivIcon){
				Intent intent = new Intent(DoctorDescriptionActivity.this, MainActivity.class);
				// CLEAR_TOP returns to an existing MainActivity and drops the activities above it;
				// this screen also finishes itself.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fadein,R.anim.slide_out_right);
			} else if(v==tv_book_apt){
			     System.out.println("**********************"+AppPref.getPref(getApplicationContext(), "mail"));
				// Booking needs a stored "quickwellid" that is not "-1" and a non-empty "mail"
				// preference. Otherwise a profile fetch starts behind a progress dialog, and its
				// outcome arrives in mHandler as 620 or 621.
				if(AppPref.getPref(getApplicationContext(), "quickwellid")==null||AppPref.getPref(getApplicationContext(), "quickwellid").equals("-1")||AppPref.getPref(getApplicationContext(), "mail")==null||AppPref.getPref(getApplicationContext(), "mail").isEmpty()){
					MainActivity.make_toast("Please add emailid in your profile");
					showProgress(getString(R.string.please_wait));
		    		new EditProfileThreadForFetchingDetails(getApplicationContext(), mHandler).start();
				}
				else
				{
					Intent  AptIntent = new Intent(getApplicationContext(), BookAppointmentWebView.class);
					AptIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Only the type extra is sent; the appointment screen receives no doctor or
					// speciality id from here.
					AptIntent.putExtra("type", 1);
					startActivity(AptIntent);
				}
			}
			else if (v==tv_book_econ) {
				Intent newIntent =new Intent(getApplicationContext(), EconsultBookActivityNew.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent.putExtra("speciality_id", SpecialityId);
				newIntent.putExtra("doctor_id", DoctorId);
				startActivity(newIntent);
			}else if(v==ivBack){
				finish();
				overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);
			}
		}
		
	
		
	};
	/**
	 * Created during activity construction, so it runs on the main thread and can update views
	 * directly. Every message closes the progress dialog first, whatever its code.
	 */
	private Handler mHandler = new Handler( ) {
		@Override
		public void handleMessage(Message msg)
		{
			if (mProgressDialog != null)
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if (msg.what == 522)
			{
				// Code 522 expects msg.obj to be a Bitmap, which gets the same square crop as the
				// cached image in onCreate.
				Bitmap bitmap = ( android.graphics.Bitmap )msg.obj;
				try {
				 if(bitmap.getHeight()<=bitmap.getWidth()){
					 Bitmap resizedbitmap1=Bitmap.createBitmap(bitmap, (bitmap.getWidth()-bitmap.getHeight())/2,0, bitmap.getHeight(), bitmap.getHeight());
					 img_info.setImageBitmap(resizedbitmap1);
				 }else{
					 Bitmap resizedbitmap1=Bitmap.createBitmap(bitmap,0, (bitmap.getHeight()-bitmap.getWidth())/2, bitmap.getWidth(), bitmap.getWidth());
					 img_info.setImageBitmap(resizedbitmap1);
				 }
				}catch (Exception e)
				{
					e.printStackTrace();
					
				}
				pbr_downloadimg.setVisibility(View.INVISIBLE);}
			else if(msg.what==523){
				img_info.setImageDrawable(getResources().getDrawable(R.drawable.img_bg));
				pbr_downloadimg.setVisibility(View.INVISIBLE);				
			}else if(msg.what==620){//Edit Profile Thread
				showEditProfile();
			}else if(msg.what==621){//Edit Profile Thread
				// The flag comes from the base class. When it is set, it is cleared and a re-login
				// is attempted; otherwise a profile error toast is shown.
				if(sessionid_expired){
					sessionid_expired=false;
    	   	        AppPref.getPref( getApplicationContext(), "custid" );
    	   	        sessionExpire();
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.lbl_profile_error), Toast.LENGTH_SHORT).show();
				}
			}else if ( msg.what == 1 ) {
					Intent newIntent =new Intent(getApplicationContext(), MainActivity.class);
					newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(newIntent);
					finish();
			}else if ( msg.what == 2 )
			{
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false,DoctorDescriptionActivity.this);
			}else if ( msg.what == 3 )
			{
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false,DoctorDescriptionActivity.this );
			}
		}
	};

	/**
	 * If no dialog is stored, or the stored one is showing, a new indeterminate dialog is opened
	 * and replaces the reference. A stored dialog that is not showing is only dismissed.
	 * Exceptions are printed and ignored.
	 */
	private void showProgress(String title){
		try{
			if (mProgressDialog!=null && !mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}else{
				mProgressDialog = ProgressDialog.show( DoctorDescriptionActivity.this, null, title, true );
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onStart()
	{
		super.onStart( );
	}
	/**
	 * Re-login runs only when both the mobile number and the stored password hash exist and the
	 * network is up. Otherwise nothing happens and no dialog appears; the thread's result comes
	 * back through mHandler.
	 */
	private void sessionExpire()
	{
		String mobile = null;
		String passwordMD5 = null;
    	DbManager dbMgr = DbManager.getInstance( getApplicationContext( ) );
    	mobile = dbMgr.getMobile( );
    	passwordMD5 = dbMgr.getPasswordMD5( );
    	if ( mobile != null && passwordMD5 != null && Util.isNetworkOnline( getApplicationContext( ) ) )
		{
    		showProgress(getString(R.string.session_expiration));
    		new CheckLoginThread(mobile, passwordMD5, mHandler, getApplicationContext(), true).start();
		}
	}
	private void showEditProfile(){
		Intent intent= new Intent(DoctorDescriptionActivity.this, EditProfileActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Uses the same exit animation as the back icon.
		overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);}
	@Override
	protected void onResume()
	{
		// Any dialog left over from before the pause is closed on return, so it does not stay on
		// screen when the user comes back.
		super.onResume( );
		if (mProgressDialog != null)
		{

	    mProgressDialog.dismiss();
		mProgressDialog = null;
	   
		}
	}
}
