/*
 * Shows the user's lab reports stored in the local database as a list of rows, and lets the user
 * open or download each report's attached file. A download thread started in onCreate, and a
 * re-login thread started after an expired session, both report back through mHandler. Through
 * that handler the screen rebuilds the rows, shows the empty-state layout, closes itself, or
 * returns to MainActivity. Each row's click listener opens a file already on external storage by
 * its type, or downloads it once the network and free space have been checked.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.holders.LabListHolder;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.LabReportsDownloadThread;
import in.telberia.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LabReportsActivity extends CommonActivity{

	private static final String TAG = "HealthRecordList";
	private String[] Labfilename;
	private LinearLayout titleLayout;
	private LinearLayout contentLayout;
	private ImageView ivIcon;
	private ImageView ivBack;
	private Button addReports;
	private ProgressDialog mProgressDialog;
	private boolean flagRefresh = false;
	private ScrollView mScrollView;
	private Bitmap bitmap;
	private LinearLayout noLabReports;
	private TextView tvSubTitle;

	/**
	 * Every message first closes any progress dialog, so whichever result arrives ends the
	 * spinner. Code 48 rebuilds the rows from the refreshed database and toggles the empty-state
	 * layout. Code 49 starts a re-login if the shared sessionid_expired flag was set, or shows an
	 * error toast and closes the screen otherwise. Codes 1 to 3 share this handler with the
	 * CheckLoginThread started in sessionExpire.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			if(msg.what == 48){

				initLabReportsAdapter();

				if(DbManager.getInstance(getApplicationContext()).getLabReportsCount() == 0){
					noLabReports.setVisibility(View.VISIBLE);
				}else{
					noLabReports.setVisibility(View.GONE);
				}

			}else if(msg.what == 49){

				if(CommonActivity.sessionid_expired){
					// The shared flag is reset before re-login so that a later failure message is
					// not treated as another expired session.
					CommonActivity.sessionid_expired = false ;
					String customerId= AppPref.getPref(getApplicationContext(), "custid");
					sessionExpire();
				}else {
					Toast.makeText(getApplicationContext(), getString(R.string.lbl_for_labrecord_error),
							Toast.LENGTH_SHORT).show();
					LabReportsActivity.this.finish();
				}

			}else if (msg.what == 1) {

				Intent newIntent = new Intent(getApplicationContext(),
						MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();


			}else if(msg.what == 2){

				alertMessage(getResources().getString(R.string.lbl_for_session_expire),
						false, LabReportsActivity.this);

			}else if(msg.what ==3){
				alertMessage(getResources().getString(R.string.lbl_for_session_expire),false, LabReportsActivity.this);
			}


		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		setContentView(R.layout.activity_lab_reports);

		titleLayout = (LinearLayout)findViewById(R.id_labreports.title_layout);

		tvSubTitle = (TextView)findViewById(R.id.sub_title);
		tvSubTitle.setText(getString(R.string.title_lab_reports));

		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		ivIcon.setOnClickListener(iconClickListener);

		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
		ivBack.setOnClickListener(iconClickListener);

		String enabled = AppPref.getPref(getApplicationContext(), "enabled");

		addReports = (Button)findViewById(R.id.btn_add_reports);
		addReports.setOnClickListener(iconClickListener);

		mScrollView = (ScrollView)findViewById(R.id_labreports.scroller);
		contentLayout = (LinearLayout)findViewById(R.id_labreports.content_layout);

		noLabReports = (LinearLayout)findViewById(R.id.no_labrcd_layout);

		// With the "refresh" extra set, the rows are filled only after the download thread posts
		// code 48. Without it, they come straight from the local database.
		flagRefresh = getIntent().getBooleanExtra("refresh",false);

		if(flagRefresh){
			showProgress(getString(R.string.please_wait));
			new LabReportsDownloadThread(getApplicationContext(), mHandler).start();
		}else{
			initLabReportsAdapter();
		}

		// This runs at once even while a refresh is pending, so the empty-state layout reflects
		// the database before the download. The handler sets it again after code 48.
		if(DbManager.getInstance(getApplicationContext()).getLabReportsCount() == 0){
			noLabReports.setVisibility(View.VISIBLE);
		}else{
			noLabReports.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills contentLayout with one row per lab report from the database cursor, in cursor order,
	 * and closes the cursor at the end. Row i reuses child view i and its LabListHolder tag when
	 * that child exists, so a second call after a refresh updates the rows in place instead of
	 * adding duplicates.
	 */
	private void initLabReportsAdapter() {

		Cursor c = DbManager.getInstance(getApplicationContext()).getLabReportsList();

		if(c.moveToFirst()){

			for(int i=0; i<c.getCount(); i++){	

				c.moveToPosition(i);

				// reuse views
				LabListHolder mHolder;
				View v = contentLayout.getChildAt(i);
				if (v == null) {

					v = getLayoutInflater().inflate(R.layout.item_labreports, null);
					// configure view holder
					mHolder = new LabListHolder();

					mHolder.uploadby =(ImageView)v.findViewById(R.id_lab.img_uploadby);
					mHolder.category =(TextView)v.findViewById(R.id_lab.category);
					mHolder.description =(TextView)v.findViewById(R.id_lab.description);
					mHolder.date =(TextView)v.findViewById(R.id_lab.date);
					mHolder.Img_download =(ImageView)v.findViewById(R.id_lab.img_download);
					mHolder.img_view = (ImageView)v.findViewById(R.id_lab.img_view);

					v.setTag(mHolder);
					contentLayout.addView(v);
				} else {
					mHolder = (LabListHolder) v.getTag();
				}

				int uniqueid = c.getColumnIndex("unique_id");
				String Uniqueid = c.getString(uniqueid);

				//Category
				try{

					// The stored category is 1-based and is shifted to index the labcategory
					// string array, so category 1 shows entry 0. A missing column or an
					// out-of-range value throws and shows "Others" instead.
					int category = c.getColumnIndex("category");
					int Category = c.getInt(category) - 1;

					String CATEGORY = getResources().getStringArray(R.array.labcategory)[Category];

				mHolder.category.setText(CATEGORY);

			}catch(Exception e1){

				mHolder.category.setText("Others");
			}

				int by = c.getColumnIndex("uploaded_by");
				String By =c.getString(by);

				String Patientid = DbManager.getInstance(getApplicationContext()).getPatientId();

				// A report is marked as uploaded by the user when its uploaded_by value equals the
				// patient id, ignoring case. Any other value is marked as uploaded by the
				// hospital.
				if(Patientid.equalsIgnoreCase(By)){
					mHolder.uploadby.setImageResource(R.drawable.by_me);		      	  
				}else{
					mHolder.uploadby.setImageResource(R.drawable.by_hospital);
				}

				int discription = c.getColumnIndex("description");
				String Discription =c.getString(discription);


				mHolder.description.setText(Html.fromHtml(Discription));


				int indexModified = c.getColumnIndex("uploaded_date");
				String strModified = c.getString(indexModified);

				// The stored timestamp is reformatted to a day, short month name and two-digit
				// year, with a trailing space. If parsing fails, the raw string is shown. A null
				// value leaves the date text untouched.
				if(strModified != null){
					try{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()); 
						String formattedDOB = new SimpleDateFormat("dd-MMM-yy ", Locale.getDefault()).format(sdf.parse(strModified));
						mHolder.date.setText(formattedDOB);
					}
					catch(Exception e1)
					{
						e1.printStackTrace();
						mHolder.date.setText(strModified);
					}
				}

				int attachfile = c.getColumnIndex("path");
				String AttachFile = c.getString(attachfile);				
				// Spaces are encoded so the path can be appended to the API base as a URL.
				AttachFile = AttachFile.replaceAll(" ", "%20");

				final String DownloadFile =getString(R.string.api_labrecord) + AttachFile;

				// The local file name keeps only the text after the last underscore or, when the
				// URL has none, after the last slash. That text is prefixed with the report's
				// unique id, so ".../7_scan.pdf" for report id "R1" saves as "R1scan.pdf".
				if(DownloadFile.contains("_")){        				
					Labfilename = DownloadFile.split("_");        				
				}else{
					Labfilename = DownloadFile.split("/");
				}

				final String SaveFileAs = Uniqueid
						+ Labfilename[Labfilename.length -1];


				// One listener serves both the view and download icons of a row. It opens an
				// existing image or PDF locally, or starts a download when the file is absent and
				// the device is online. When the file is absent and the device is offline, nothing
				// happens.
				final View.OnClickListener DownloadOnClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						try {

							File file = new File(Environment.getExternalStorageDirectory()
									+ getResources().getString(R.string.check_lab_reports_exists), SaveFileAs);

							if (file.exists()) {

								if(Util.checkImageExtension(SaveFileAs)){


									String imagePath = Environment
											.getExternalStorageDirectory().toString() + getResources().getString(R.string.check_lab_reports_slash) + SaveFileAs;

									showProgress(getString(R.string.please_wait));
									imgShow(imagePath, LabReportsActivity.this); 

									if (mProgressDialog != null) {
										mProgressDialog.dismiss();
										mProgressDialog = null;
									}

								}else if(SaveFileAs.endsWith(".pdf") || SaveFileAs.endsWith(".PDF")){

									String PdfPath = Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.check_lab_reports_slash) + SaveFileAs;

									if(Util.canDisplayPdf(getApplicationContext())){
										PDFdisplay(PdfPath, LabReportsActivity.this);
									} 
									else {
										Toast.makeText(getApplicationContext(),
												"Pleast install the PDF reader"
												,Toast.LENGTH_SHORT).show();
									}

								} else{
									Toast.makeText(getApplicationContext(),
											getResources().getString(R.string.file_exists_in_folder) ,
											Toast.LENGTH_SHORT).show();									
								}

							}else if (Util.isNetworkOnline(getApplicationContext())) {
								//check if there is memory in sdcard or not
								double externalMemory = getAvailableExternalMemory() * 1024;
								// The free space is in megabytes here, and only its first printed
								// digit is tested. For example, 3072.0 gives "3" and allows the
								// download, while 0.75 gives "0" and shows the no-space toast.
								int value_external = Integer.parseInt(String.valueOf(externalMemory).substring(0,1));

								if(externalMemory !=0){
									if (value_external >= 1) {
										new DownloadFileFromURL().execute(DownloadFile, "LabReports",SaveFileAs);
									}else{
										Toast.makeText(getApplicationContext(),"There is no enough space in sdcard, please remove some content",Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(getApplicationContext(),"Please insert memory card to download files.",Toast.LENGTH_SHORT).show();
								}

							}

						} catch (Exception e) {
							e.printStackTrace();

							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}

						}
					}
				};

				mHolder.img_view.setOnClickListener(DownloadOnClickListener);
				mHolder.Img_download.setOnClickListener(DownloadOnClickListener);
			}
		}
		c.close();
	}


	/**
	 * A single listener handles the home icon, the add-report button and the back icon,
	 * distinguishing them by view identity. Home and add both use CLEAR_TOP. Only home and back
	 * close this screen.
	 */
	final View.OnClickListener iconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == ivIcon){

				Intent i = new Intent(LabReportsActivity.this, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();


			}else if( v == addReports){

				Intent i = new Intent(LabReportsActivity.this, AddLabReportsActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);

			}else if(v == ivBack){

				LabReportsActivity.this.finish();
				overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);

			}
		}

	};

	/**
	 * Shows an indeterminate dialog with the given text and keeps it in mProgressDialog, so the
	 * handler and the click listener can close it later.
	 */
	private void showProgress(String title) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else {
			mProgressDialog = ProgressDialog.show(this, null, title, true);
		}
	}

	private void gotoHome() {

		Util.backToHome(this);

	}

	/** Session expired **/
	private void sessionExpire() {
		DbManager dbMgr = DbManager
				.getInstance(getApplicationContext());
		String mobile = dbMgr.getMobile();
		String passwordMD5 = dbMgr.getPasswordMD5();
		if (mobile != null && passwordMD5 != null) {
			if (Util.isNetworkOnline(getApplicationContext())) {
				showProgress(getString(R.string.session_expiration));
				new CheckLoginThread(
						mobile, passwordMD5, mHandler,
						getApplicationContext(), true).start();
			}
		}

	}


	/**
	 * Returns free space on external storage in gigabytes, as available blocks times block size
	 * divided by 2^30. The cast to double before multiplying keeps large card sizes from
	 * overflowing int arithmetic.
	 */
	private double getAvailableExternalMemory() {
		final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		final double gigaAvailable = (double) stat.getAvailableBlocks()
				* stat.getBlockSize() / 1073741824;// byte to gb 
		return gigaAvailable;
	}


	@Override
	public void onBackPressed() {
		// The screen is closed explicitly so the slide-out animation applies to this exit.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing is cancelled so it does not outlive the destroyed activity's
		// window.
		if(mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.cancel();
		}
	}

}
