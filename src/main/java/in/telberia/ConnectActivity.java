/*
 * Entry screen for questions and answers, e-consultations and callbacks. onCreate reads the stored
 * session id and a '*'-separated list of enabled feature codes. Each click then either opens a
 * list screen at once or shows a progress dialog and starts a worker thread that reports back
 * through mHandler. mHandler closes the dialog and branches on the message code. When the shared
 * CommonActivity.sessionid_expired flag is set, it logs in again with the stored credentials, and
 * that result comes back to the same handler.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.GetAppointmentListThread;
import in.telberia.threads.QAListDownloadThread;
import in.telberia.threads.checkAvailQaAndEconsultThread;
import in.telberia.util.Util;

import java.io.File;

public class ConnectActivity extends  CommonActivity{
	
	private static final String TAG = "HealthRecordList";
	private ImageView ivIcon,ivBack;
	private LinearLayout titleLayout;
	private TextView tvSubTitle;
	private Bitmap bitmap;
	private int list_view_height;
	private ProgressDialog mProgressDialog;
	/**
	 * The four feature flags are set only by enable(); of them, only bQna changes behaviour in
	 * this class, gating the previous-questions entry.
	 */
	private boolean bApt =false;
	private boolean bMsg=false;
	private boolean bQna=false;
	private boolean bFeedback=false;
	/**
	 * Read once in onCreate; later clicks use this value. While it is null, each of the first
	 * three entries opens LoginActivity instead, with a jumpto extra of 5, 6 or 7.
	 */
	private String Session_Id=null;
	/**
	 * Comes from the "flag" extra; when true, new_qa is also set, and both back paths go to
	 * MainActivity instead of just closing.
	 */
	private boolean flag=false;
	/**
	 * While true, every onResume starts an availability check; message 215 clears it so the check
	 * does not repeat.
	 */
	private boolean new_qa=false;
	/**
	 * The same type value goes to the appointment thread, the local count query and the
	 * consultation screen, so all three refer to one list.
	 */
	private int apt_type=2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		
		setContentView(R.layout.activity_connect);
		
		titleLayout = (LinearLayout)findViewById(R.id.title_layout);
		tvSubTitle = (TextView)findViewById(R.id.sub_title);
		tvSubTitle.setText(getString(R.string.title_connect));
		ivIcon = (ImageView)titleLayout.findViewById(R.id.img);
		
		ivIcon=(ImageView)titleLayout.findViewById(R.id.img);
		ivIcon.setOnClickListener(iconClickListener);
		
		ivBack=(ImageView)titleLayout.findViewById(R.id.img_back);
		ivBack.setOnClickListener(iconClickListener);
		
		// A null result here means no logged-in session.
		Session_Id=DbManager.getInstance(getApplicationContext()).getSessionId();
		
		// For example "3*4" sets bQna and bApt; a missing or empty preference leaves every flag
		// false.
		String mEnabledFeatures=AppPref.getPref(getApplicationContext(), "enabled");
		if(mEnabledFeatures!=null && !mEnabledFeatures.equalsIgnoreCase("")){
			// split() takes a regular expression, so the star must be escaped to match literally.
			String delims = "\\*";//splitting
		    String[] mEnabledFeaturesTokens = mEnabledFeatures.split(delims);
		    enable(mEnabledFeaturesTokens); 	
		}
		
		
		
		if (getIntent().hasExtra("flag")) {
			flag=getIntent().getExtras().getBoolean("flag");
			if(flag){
				new_qa=true;
			}
		}
		
		// mkdirs() also creates any missing parent directories; nothing is done when the path
		// already is a directory.
		File checkDir=new File(Environment.getExternalStorageDirectory()+getResources().getString(R.string.check_lab_reports_exists));
		if(!checkDir.isDirectory())
		{
			File SmartRxDirectory=new File(checkDir.getPath());
			SmartRxDirectory.mkdirs();
		}
		
	}
	
	public void mainOnClick(View v)
	{
		// Each branch compares the clicked view with a layout looked up by id; a view that matches
		// none of them does nothing.
		if(v==(LinearLayout)findViewById(R.id.lay_previous_que))
		{			
			if(Session_Id!=null)
			{
				if(bQna)
				{
					// The id is checked against the local database so that the cached list is
					// reused only if that entry is present.
					int lastQAId=AppPref.getPrefInt(getApplicationContext(), "lqa");
					boolean check=DbManager.getInstance(getApplicationContext()).CheckQAIdExists(lastQAId);
					// A stored id of 0 opens the local list without downloading.
					if(lastQAId==0)
					{
						showQAList();
					}
					else 
					{
						
						// Reuse the cache only when the stored count equals the database's unread
						// count and the last id exists; for example, a count of 3 against 3 unread
						// with the id present skips the download.
						if(AppPref.getPrefInt(getApplicationContext(), "qna_count")==DbManager.getInstance(getApplicationContext()).getQAListUnreadCount() && check)
						{
							showQAList();
						}
						else
						{
							// Offline, the local list is shown instead of downloading.
							if (!Util.isNetworkOnline(getApplicationContext())) {
								showQAList();
							} else {
								showProgress(getString(R.string.please_wait));
								// The dialog shown here is closed by mHandler when the thread
								// posts its result.
								new QAListDownloadThread(getApplicationContext(),mHandler).start();
							}
						}
					}

				}
				else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.feature_error_string),Toast.LENGTH_SHORT).show();
				}
			}
			else 
			{
				Intent newIntent=new Intent(getApplicationContext(),LoginActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent.putExtra("jumpto", 5);
				startActivity(newIntent);
			}

		}
		else if(v==(LinearLayout)findViewById(R.id.lay_new_que))
		{
					
			if(Session_Id!=null)
			{
				// Offline, nothing happens and no message is shown.
				if(Util.isNetworkOnline(getApplicationContext())){
					showProgress(getString(R.string.please_wait));
					new checkAvailQaAndEconsultThread(getApplicationContext(),mHandler).start();
				}
			}
			else if(Session_Id==null)
			{
				Intent newIntent=new Intent(getApplicationContext(),LoginActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent.putExtra("jumpto", 6);
				startActivity(newIntent);
			}

		}
		else if(v==(LinearLayout)findViewById(R.id.lay_econ))
		{
			if(Session_Id!=null)
			{
				if(Util.isNetworkOnline(getApplicationContext())){
					// The same check as for questions, applied to the last consultation id and the
					// econ_count preference.
					int lastAptId=AppPref.getPrefInt(getApplicationContext(), "lcon");
					boolean check=DbManager.getInstance(getApplicationContext()).CheckEconIdExists(lastAptId);
					// A stored count of 0 opens the list directly.
					if(AppPref.getPrefInt(getApplicationContext(), "econ_count")==0)
					{					
						showAppList();
					}
					else if(AppPref.getPrefInt(getApplicationContext(), "econ_count")==DbManager.getInstance(getApplicationContext()).countAptList(apt_type) && check) 
					{
						
						showAppList();					
					}
					else
					{
						if (!Util.isNetworkOnline(getApplicationContext())) {
							showAppList();
						}
						showProgress(getString(R.string.please_wait));
						// Refreshes the list for apt_type; the handler opens the screen on code
						// 110 or 111.
						new GetAppointmentListThread(getApplicationContext(),mHandler,apt_type).start();
							
					}
				}
			}
			else if(Session_Id==null)
			{
				Intent newIntent=new Intent(getApplicationContext(),LoginActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent.putExtra("jumpto", 7);
				startActivity(newIntent);
			}
		}
		else if(v==(LinearLayout)findViewById(R.id.lay_callback))
		{
			// The callback screen opens only when the network is reachable.
			if(Util.isNetworkOnline(getApplicationContext())){
				Intent newIntent=new Intent(getApplicationContext(),CallBackActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
			}
		}
		
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Every message
	 * first closes the progress dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			
			if(msg.what==310)
			{
				showQAList();
			}
			else if(msg.what==311)
			{
				// The expiry flag is static in CommonActivity and shared between screens; clearing
				// it before logging in again stops the next result from being treated as another
				// expiry.
				if (CommonActivity.sessionid_expired == true)
				{
					CommonActivity.sessionid_expired =false;
					AppPref.getPref(getApplicationContext(), "custid");
					sessionExpire();
				}
				else
				{
					showQAList();
				}
				
			}
			else if(msg.what==215)
			{
				// Clearing new_qa first stops onResume from starting the check again after
				// QANewActivity returns.
				new_qa=false;
				proceedQa();
			}
			else if(msg.what==216)
			{
				if (CommonActivity.sessionid_expired==true)
				{
					CommonActivity.sessionid_expired =false;
					AppPref.getPref(getApplicationContext(), "custid");
					sessionExpire();
				}
				else
				{
					// Without an expired session, this code only shows a retry alert.
					alertMessage(getResources().getString(R.string.lbl_invalid_tryagain), false, ConnectActivity.this);
				}
				
			}
			else if(msg.what==110)
			{
				showAppList();
			}
			else if(msg.what==111)
			{
				if (CommonActivity.sessionid_expired == true)
				{
				CommonActivity.sessionid_expired =false;
				AppPref.getPref(getApplicationContext(), "custid");
				sessionExpire();
				}
				else
				{	
				showAppList();
				}
			}
			else if (msg.what == 1) {
				Intent newIntent=new Intent(getApplicationContext(),MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
                finish();
			} else if (msg.what == 2) {
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, ConnectActivity.this);
			} else if (msg.what == 3) {
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, ConnectActivity.this);
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Opened with the flag set, back goes to MainActivity with CLEAR_TOP rather than only
		// closing.
		if(flag){
			Intent intent=new Intent(ConnectActivity.this,MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
            finish();
            overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);
		}
		else
		{
			finish();
			overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate.
		if (new_qa == true) {
			if (Util.isNetworkOnline(getApplicationContext())) {
				showProgress(getString(R.string.please_wait));
				new checkAvailQaAndEconsultThread(getApplicationContext(),mHandler).start();
			}
		} 
		
	}
	
	private void showQAList()
	{
		Intent newIntent=new Intent(getApplicationContext(),QAListActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The list screen always receives flag false from here.
		newIntent.putExtra("flag", false);
		startActivity(newIntent);
	}
	
	public void proceedQa() {
		// A count of -1 is accepted like a positive count; 0 or any other negative value falls
		// through to the no-credits alert.
		int AvailQa = AppPref
				.getPrefInt(getApplicationContext(), "availqna_count");

		if (AvailQa > 0 || AvailQa == -1) {
			Intent newIntent = new Intent(getApplicationContext(),
					QANewActivity.class);
			startActivity(newIntent);
		} else {
			 DbManager dbMgr = DbManager.getInstance(getApplicationContext());
			// The front-desk number is passed to the alert so the user can call when no credits
			// remain.
			String mobile = dbMgr.getFrontDeskNo();
			AlertmsgToMakeCall(getResources().getString(
								R.string.no_credits_avail), false,
								ConnectActivity.this, mobile);
		}
	}
	
	private void showAppList()
	{
		Intent newIntent=new Intent(getApplicationContext(),ConsultationPagerActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		newIntent.putExtra("flag", false);
		newIntent.putExtra("type", apt_type);
		startActivity(newIntent);
	}
	
	/**
	 * If a dialog exists but is not showing, it is only dismissed and no new one appears;
	 * otherwise a dialog still showing is dismissed and a new one is opened. Because handleMessage
	 * nulls mProgressDialog, each worker start normally opens a fresh dialog.
	 */
	private void showProgress(String title) {
		if(mProgressDialog!=null && !mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
		else
		{
			if(mProgressDialog!=null)
			{
				mProgressDialog.dismiss();
			}
			mProgressDialog = ProgressDialog.show(ConnectActivity.this, null, title,
					true);
		}

	}

	/**
	 * The home icon always goes to MainActivity; the back icon takes the same two paths as
	 * onBackPressed, chosen by flag.
	 */
	final View.OnClickListener iconClickListener=new View.OnClickListener()
	{

		@Override
		public void onClick(View v) 
		{
			if(v==ivIcon)
			{
				Intent intent = new Intent(ConnectActivity.this,MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
	            finish();
	            overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);
			}
			else if(v==ivBack)
			{
				if(flag){
				    Intent intent=new Intent(ConnectActivity.this,MainActivity.class);
				    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            startActivity(intent);
		            finish();
		            overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);
					} 
				else
				{
				finish();
				overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);
				}
			}
		}
	};
	
	/**
	 * Does nothing when either stored credential is null or the device is offline; otherwise the
	 * login result arrives at mHandler, which closes the dialog opened here.
	 */
	private void sessionExpire() {
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		String mobile = dbMgr.getMobile();
		String passwordMD5 = dbMgr.getPasswordMD5();
		if (mobile != null && passwordMD5 != null) {
			if (Util.isNetworkOnline(getApplicationContext())) {
				showProgress(getString(R.string.session_expiration));
				new CheckLoginThread(mobile, passwordMD5, mHandler,
						getApplicationContext(), true).start(); // For session
																// expire
			}
		}
	}
	
	/**
	 * Each token must parse as an int, or parseInt throws NumberFormatException out of onCreate.
	 * Codes other than 2 to 5 are ignored, and repeating a code changes nothing.
	 */
	public void enable(String[] sNumbers) {

		for (int i = 0; i < sNumbers.length; i++) {

			int num = Integer.parseInt(sNumbers[i]);

			/* For Consultation */
			if (num == 4) {
				bApt = true;
			}

			/* For Messaging */
			if (num == 2) {
				bMsg = true;
			}

			/* For Questions and Answers */
			if (num == 3) {
				bQna = true;
			}

			/* For Feedback */
			if (num == 5) {
				bFeedback = true;
			}
			
		}

	}
	
}
