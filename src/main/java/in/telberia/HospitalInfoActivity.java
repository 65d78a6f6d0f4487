/*
 * Menu screen for an entry's services, specialities, contact details and, when enabled, feedback.
 * Tapping an item either opens data already held by DbManager or, when online, starts a worker
 * thread whose success or error code comes back to mHandler, and success opens the matching
 * viewing activity. An error raised while the sessionid_expired flag is set triggers a silent
 * re-login with the stored mobile and MD5 password through CheckLoginThread. A successful re-login
 * retries the failed request recorded in sessionExipereAt, until too many renewals send the user
 * home. The "enabled" preference decides whether feedback is on, and so which item title array the
 * list and the titles use.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.telberia.adapters.HospitalInfoAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.EconsultSpecialityThread;
import in.telberia.threads.GetContactUsThread;
import in.telberia.threads.GetHospitalServicesThread;
import in.telberia.util.Util;

public class HospitalInfoActivity extends CommonActivity {
	private static final String TAG = "HospitalInfoActivity";
	private RelativeLayout titleLayout;
	private TextView tvTitle;
	private TextView tvSubTitle;
	private ImageView ivIcon;
	private ListView lstHInfo;
	private ProgressDialog mProgressDialog;
	private Bitmap bitmap;
	private int image;
	/**
	 * Raised on each renewal attempt and reset nowhere in this class, so the first and second
	 * successful renewals retry (count 1, 2) and the third (count 3) returns to MainActivity.
	 */
	private int SessionExpireCount = 0;
	private boolean bFeedback = false;
	private ImageView ivsubIcon,ivsubIcon1;

	/**
	 * Holds the error code of the request that failed with an expired session, so
	 * switchToTheProcess knows what to retry; 0 leads to the default branch.
	 */
	private int sessionExipereAt = 0;

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Every request path shows a progress dialog first, so each incoming message dismisses
			// it before acting.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// 410/420/430: services, speciality, contact loaded; 411/421/431: their errors
			// 1/2/3: session renewal success, failure, error
			if (msg.what == 410) {
				showHInfo(1);
			} else if (msg.what == 420) {
				showHospitalSpeciality();
			} else if (msg.what == 430) {
				showHInfo(3);
			} else if (msg.what == 411 || msg.what == 421 || msg.what == 431) {

				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(),
							"custid");
					// Must be set before sessionExpire starts the login thread, because the
					// success reply reads it.
					sessionExipereAt = msg.what;
					sessionExpire();
				} else if (AppPref.getPrefInt(getApplicationContext(),"custtype") == 1) {
					alertMessage(getResources().getString(R.string.lbl_hinfo_error), false,HospitalInfoActivity.this);
				}
				else if (AppPref.getPrefInt(getApplicationContext(),"custtype") == 2) {
					alertMessage(getResources().getString(R.string.lbl_clginfo_error), false,HospitalInfoActivity.this);
				}
				else {
					alertMessage(getResources().getString(R.string.lbl_corpinfo_error), false,HospitalInfoActivity.this);
				}
			} else if (msg.what == 1) {
				// Reached when CheckLoginThread reports a successful login.
				if (SessionExpireCount <= 2) {
					switchToTheProcess();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			} else if (msg.what == 2) {
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false,HospitalInfoActivity.this);
			} else if (msg.what == 3) {
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false,HospitalInfoActivity.this);
			}

		};
	};

	// ///////////////////////////////////////
	// LIst Item Click Listener // ListView
	// ////////////////////////////////////////
	final AdapterView.OnItemClickListener lstItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View convertView,
				int position, long id) {
			if (position == 0) {
				// When no data is stored and the device is offline, nothing is shown and no
				// request starts.
				if (!DbManager.getInstance(getApplicationContext())
						.isHInfoDataAvailable(1)) {
					if (Util.isNetworkOnline(getApplicationContext())) {
						showProgress(getString(R.string.please_wait));
						new GetHospitalServicesThread(getApplicationContext(),
								mHandler).start();
					}
				} else {
					showHInfo(1);
				}

			} else if (position == 1) {
				// Specialities are checked by stored row count instead of isHInfoDataAvailable,
				// and open HospitalSpecialityActivity.
				if (DbManager.getInstance(getApplicationContext())
						.getHSpecCount() > 0) {
					showHospitalSpeciality();

				} else {
					if (Util.isNetworkOnline(getApplicationContext())) {
						showProgress(getString(R.string.please_wait));
						new EconsultSpecialityThread(getApplicationContext(),
								mHandler).start();
					}
				}

			} else if (position == 2) {
				if (!DbManager.getInstance(getApplicationContext())
						.isHInfoDataAvailable(3)) {
					if (Util.isNetworkOnline(getApplicationContext())) {
						showProgress(getString(R.string.please_wait));
						new GetContactUsThread(getApplicationContext(),
								mHandler).start();
					}
				} else {
					showHInfo(3);
				}

			} else if (position == 3) { // feedback

				// Feedback opens only when online; offline taps are ignored.
				if (Util.isNetworkOnline(getApplicationContext())) {
					Intent intent = new Intent(getApplicationContext(),
							FeedbackActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

				}
			}
		}
	};

	// ///////////////////////////////////////
	// Icon ClickListener // ImageButton
	// ////////////////////////////////////////

	final View.OnClickListener iconOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			Intent intent = new Intent(HospitalInfoActivity.this,
					MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};

	// ///////////////////////////////////////
	// Activity Life Cycle Start
	// ////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hinfo);
		titleLayout = (RelativeLayout) findViewById(R.id_hinfo.title_layout);
		tvTitle = (TextView) titleLayout.findViewById(R.id_title.title);
		tvTitle.setText(Util.getAppTitle(getApplicationContext()));
		tvSubTitle = (TextView) findViewById (R.id.sub_title);
		tvSubTitle.setText(getString(R.string.hospital_sub_title));
		ivsubIcon = (ImageView) findViewById(R.id.img_sub);
		ivsubIcon.setImageDrawable(getResources().getDrawable(R.drawable.blank));
		
				
		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		ivIcon.setOnClickListener(iconOnClickListener);

		// The preference holds '*'-separated numbers, so "2*5" splits into "2" and "5", and the 5
		// turns feedback on.
		String mEnabledFeatures = AppPref.getPref(getApplicationContext(),
				"enabled");

		// loading enable features

		if (mEnabledFeatures != null && !mEnabledFeatures.equalsIgnoreCase("")) {
			String[] specList = mEnabledFeatures.split("\\*");
			// This must run before the adapter is chosen below, because bFeedback selects the item
			// array.
			enable(specList);

		}

		lstHInfo = (ListView) findViewById(R.id_hinfo.lst);
		// With feedback enabled the list shows hinfo1, otherwise hinfo2; showHInfo reads titles
		// from the same array.
		if (bFeedback) {
			lstHInfo.setAdapter(new HospitalInfoAdapter(
					getApplicationContext(), getApplicationContext()
							.getResources().getStringArray(R.array.hinfo1)));
		} else {
			lstHInfo.setAdapter(new HospitalInfoAdapter(
					getApplicationContext(), getApplicationContext()
							.getResources().getStringArray(R.array.hinfo2)));
		}
		lstHInfo.setOnItemClickListener(lstItemClickListener);

	}

	// ///////////////////////////////////////
	// Help Method Start
	// ////////////////////////////////////////
	public void enable(String[] speclist) {
		for (String sNum : speclist) {
			// A non-numeric entry makes parseInt throw NumberFormatException, which aborts
			// onCreate.
			int num = Integer.parseInt(sNum);

			// Only 5 is recognised; other numbers are ignored, and nothing here sets bFeedback
			// back to false.
			switch (num) {
			case 5:
				bFeedback = true;
			}

		}

	}
	
	/**
	 * A held dialog that is not showing is dismissed and no new one appears; with none held, or
	 * one already showing, a new indeterminate dialog is created and stored.
	 */
	private void showProgress(String title) {
		if (mProgressDialog != null && !mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		else
			mProgressDialog = ProgressDialog.show(this, null, title, true);

	}

	private void showHospitalSpeciality() {
		Intent i = new Intent(getApplicationContext(),
				HospitalSpecialityActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * Only 1 (services) and 3 (contact) are handled; any other value passes a null title and image
	 * 0 to HospitalServiceViewActivity.
	 */
	private void showHInfo(int hinfo) {

		String title = null;
		String[] items1 = getResources().getStringArray(R.array.hinfo1);
		String[] items2 = getResources().getStringArray(R.array.hinfo2);
		int img=0;
		int[] imgs = { R.drawable.service, R.drawable.contact };
		// For example, hinfo 3 with feedback enabled takes items1[2] as the title and the contact
		// drawable as the image.
		if (hinfo == 1) {
			if (bFeedback) {
				title = items1[0];

			} else {
				title = items2[0];
			}
			img = imgs[0];
		} else if (hinfo == 3) {
			if (bFeedback) {
				title = items1[2];
			} else {
				title = items2[2]; 	
			}
			img = imgs[1];
		}
		
		
		Intent intent = new Intent(getApplicationContext(),
				HospitalServiceViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("infoid", hinfo);
		intent.putExtra("title", title);
		intent.putExtra("image", img);
		startActivity(intent);

	}

	private void gotoHome() {
		Util.backToHome(this);

	}

	private void sessionExpire() {
		// The count rises even when no login is attempted, which happens when credentials are
		// missing or the device is offline; the screen then stays as it is.
		SessionExpireCount++;
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		String mobile = dbMgr.getMobile();
		String passwordMd5 = dbMgr.getPasswordMD5();
		if (mobile != null && passwordMd5 != null && Util.isNetworkOnline(getApplicationContext())) {
			showProgress(getString(R.string.session_expiration));
			// The final true argument is passed on as given, and the thread replies 1, 2 or 3 to
			// this same handler.
			new CheckLoginThread(mobile, passwordMd5, mHandler,	getApplicationContext(), true).start();
		}
	}

	private void switchToTheProcess() {
		// retry the request that failed because the session had expired
		switch (sessionExipereAt) {
		// Each error code restarts the thread that produced it, so a retried failure can cycle
		// through sessionExpire again, bounded by SessionExpireCount.
		case 411:
			if (Util.isNetworkOnline(getApplicationContext())) {
				showProgress(getString(R.string.please_wait));
				new GetHospitalServicesThread(getApplicationContext(),
						mHandler).start();
			}
			break;
		case 421:
			if (Util.isNetworkOnline(getApplicationContext())) {
				showProgress(getString(R.string.please_wait));
				new EconsultSpecialityThread(getApplicationContext(), mHandler)
						.start();
			}
			break;
		case 431:
			if (Util.isNetworkOnline(getApplicationContext())) {
				showProgress(getString(R.string.please_wait));
				new GetContactUsThread(getApplicationContext(), mHandler)
						.start();
			}
			break;

		// An unrecognised or unset code, including 0, abandons the retry and returns to
		// MainActivity.
		default:
			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
	}

	// ///////////////////////////////////////
	// Activity Life Cycle Start // overided
	// ////////////////////////////////////////

		@Override
			public void onBackPressed() {
				super.onBackPressed();
					// Back always leads to MainActivity with CLEAR_TOP, not just to whichever
					// activity lies below this one.
					Intent intent = new Intent(HospitalInfoActivity.this,
							MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();

			}
		@Override
		protected void onDestroy() {
			super.onDestroy();

			// Cancelling a dialog that is still showing keeps it from outliving the destroyed
			// activity's window.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
			
		}
		}
