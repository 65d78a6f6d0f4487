/*
 * Shows a hospital services menu whose tiles call mainOnClick, which either opens another screen
 * directly or starts a background thread that reports back through mHandler. The location fetch,
 * the about-us fetch and the session re-login all post message codes to this one handler. The
 * handler first closes any progress dialog and then opens the matching screen or shows an error.
 * enter_location_via records which tile started a location fetch, and ShowHospitalLocation passes
 * it on as the "type" extra once code 120 arrives. When a fetch fails and the inherited
 * sessionid_expired flag is set, the handler clears the flag and attempts a re-login from stored
 * credentials.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.AboutUsListThread;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.GetAppNewLocationThread;
import in.telberia.util.Util;

public class HospitalServiceActivity extends CommonActivity {

	private static final String TAG = "HealthRecordList";

	private ProgressDialog mProgressDialog;

	private int apt_type = 1;
	private int list_view_height;
	/**
	 * Set to 2 or 4 by mainOnClick before a location fetch starts, and read only later when the
	 * fetch succeeds, so it must be assigned before the thread is started.
	 */
	private int enter_location_via = 2;

	private LinearLayout titleLayout;

	private ImageView ivIcon;
	private ImageView ivBack;
	private TextView tvSubTitle;
	private Bitmap bitmap;

	/**
	 * Created on the main thread with the no-argument constructor, so it runs on the main looper
	 * and may touch views and start activities. Every incoming message, whatever its code, first
	 * dismisses and clears the progress dialog.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			if(mProgressDialog!=null)
			{
				mProgressDialog.dismiss();
				mProgressDialog=null;
			}

			// Code 120 opens the location list; code 121 shows the location error unless the
			// session flag is set.
			if (msg.what == 120) {

				ShowHospitalLocation();


			}else if (msg.what == 121) {

				// Clearing the flag before sessionExpire means the next failure shows the normal
				// error unless the flag is set again.
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					sessionExpire();

				}else
				alertMessage(getResources().getString(R.string.lbl_aptlocation_error), false, HospitalServiceActivity.this);



			} else if (msg.what == 335) {

				// Code 335 opens the about-us list; code 336 shows a toast or re-logs in,
				// following the same rule as 121.
				showAboutUs();

			} else if (msg.what == 336) {

				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					sessionExpire();

				}else
				Toast.makeText(getApplicationContext(), "Error in fetching hospital details", Toast.LENGTH_SHORT).show();
			}


			else if (msg.what == 1) {
				// FLAG_ACTIVITY_CLEAR_TOP drops any activities above an existing MainActivity
				// instance, and finish closes this screen as well.
				Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();

			}else  if ((msg.what == 2)) {

				// Codes 2 and 3 both show the same session-expired alert.
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, HospitalServiceActivity.this);

			}else  if ((msg.what == 3)) {

				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, HospitalServiceActivity.this);

			}


		}
	};

	/**
	 * Both the title icon and the back arrow close the screen with the same slide-out animation
	 * that onBackPressed uses.
	 */
	final View.OnClickListener iconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			if (v == ivIcon) {
				finish();
				overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);

			}else if (v == ivBack) {
				finish();
				overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);
			}


		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slides in from the right; every exit path pairs this with slide_out_right.
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);

		setContentView(R.layout.activity_hospital_service);

		titleLayout = (LinearLayout) findViewById(R.id_hoservice.title_layout);
		tvSubTitle=(TextView)findViewById(R.id.sub_title);
		tvSubTitle.setText(getString(R.string.hospital_sub_title));

		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);


		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		ivIcon.setOnClickListener(iconClickListener);

		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
		ivBack.setOnClickListener(iconClickListener);





	}


	/**
	 * Identifies the tile by reference equality with each layout found by id, in order; a view
	 * that matches none of them does nothing.
	 */
	public void mainOnClick(View v) {

		if (v == (LinearLayout) findViewById(R.id.lay_dr_search)) {

			// The doctor-search tile always fetches locations from the network, whereas the
			// service tile below can reuse stored ones.
			enter_location_via = 2;
			DbManager.getInstance(getApplicationContext()).getAptLocationCount();
			String lastModifiedTime = AppPref.getPref(getApplicationContext(), "lupdated");
			Util.compateTime(lastModifiedTime, DbManager.getInstance(getApplicationContext()).getLocationLastModifideDate());
			System.out.println(" IAm outside --------------------------------------");
			showProgress(getString(R.string.please_wait));
			new GetAppNewLocationThread(getApplicationContext(), mHandler).start();


		}else  if (v == (LinearLayout) findViewById(R.id.lay_service)) {

			// Type 4 is handed to HospitalListActivity when the list opens.
			enter_location_via = 4;
			int locCount = DbManager.getInstance(getApplicationContext()).getAptLocationCount();
			String lastModifiedTime = AppPref.getPref(getApplicationContext(), "lupdated");
			int compareTime = Util.compateTime(lastModifiedTime, DbManager.getInstance(getApplicationContext()).getLocationLastModifideDate());
			// Locations are fetched when none are stored or compareTime is nonzero.
			// Otherwise the stored list is shown at once, with no spinner.
			if (locCount <=0 || compareTime != 0) {
				showProgress(getString(R.string.please_wait));
				new GetAppNewLocationThread(getApplicationContext(), mHandler).start();
			} else {
				ShowHospitalLocation();
			}
		}else if(v==(LinearLayout)findViewById(R.id.lay_feedback)) {

			// Feedback and enquiry both open FeedbackActivity and are told apart by type extra 1
			// or 2; when offline, the tap is ignored without any message.
			if (Util.isNetworkOnline(getApplicationContext())) {
				Intent newIntent = new Intent(getApplicationContext(), FeedbackActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent.putExtra("type", 1);
				startActivity(newIntent);
			}

		}else if(v==(LinearLayout)findViewById(R.id.lay_enquiry)) {


			if (Util.isNetworkOnline(getApplicationContext())) {
				Intent newIntent = new Intent(getApplicationContext(), FeedbackActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent.putExtra("type", 2);
				startActivity(newIntent);
			}

		}
		else  if (v == (LinearLayout) findViewById(R.id.lay_aboutus)) {



				// Always fetches the about-us content; the result comes back to mHandler as code
				// 335 or 336.
				showProgress(getString(R.string.please_wait));
				new AboutUsListThread(getApplicationContext(), mHandler).start();


		}

	}


	private void showProgress(String title) {
		if (mProgressDialog != null && !mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		else
			mProgressDialog = ProgressDialog.show(this, null, title, true);
	}


	/**
	 * Reads enter_location_via at call time, so the type reflects the tile tapped most recently.
	 */
	private void ShowHospitalLocation() {
		Intent newIntent =new Intent(getApplicationContext(),HospitalListActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		newIntent.putExtra("type",enter_location_via);
		startActivity(newIntent);
	}


	/**
	 * Re-login needs a stored mobile number, a stored MD5 password and a network connection.
	 * Otherwise nothing starts and no message will arrive. The thread reports to mHandler, as the
	 * fetch threads do.
	 */
	private void sessionExpire() {
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		String mobile = dbMgr.getMobile();
		String password = dbMgr.getPasswordMD5();
		if (mobile != null && password != null && Util.isNetworkOnline(getApplicationContext())) {
			showProgress(getString(R.string.session_expiration));
			new CheckLoginThread(mobile, password, mHandler, getApplicationContext(), true).start();
		}

	}


	private void showAboutUs() {
		Intent newIntent = new Intent(getApplicationContext(), AboutUsListActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(newIntent);
	}

	/**
	 * overridePendingTransition is called after finish so that the slide-out animation applies to
	 * this exit.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);
	}
}
