/*
 * Lists about-us entries read from the local database and routes taps to detail screens. onCreate
 * builds the adapter from a DbManager cursor, attaches it, then lets checkListViewCount skip the
 * list when there is only one entry. Opening the hospital info screen goes straight to
 * AboutHospitalActivity when local data exists; otherwise it starts GetHospitalServicesThread with
 * mHandler and waits for a reply message. The click listeners, mHandler and the navigation helpers
 * share mProgressDialog and flagFinish. mHandler dismisses the dialog at the start of every
 * message it receives.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.telberia.adapters.AboutUsAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.holders.AboutUsHolder;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.GetHospitalServicesThread;
import in.telberia.util.Util;

public class AboutUsListActivity extends CommonActivity {

	private static final String TAG = "HospitalInfoActivity";

	private ImageView ivBack, ivIcon;
	private TextView tvSubTitle;

	private LinearLayout titleLayout;
	private ListView lstAbout;
	private RelativeLayout list_lay;

	private AboutUsAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	private int image;
	
	/**
	 * Set only for the single-entry case, so showHInfo finishes this screen and back navigation
	 * does not return to a one-row list.
	 */
	private boolean flagFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		setContentView(R.layout.activity_about_us);

		titleLayout = (LinearLayout) findViewById(R.id_hinfo.title_layout);
		tvSubTitle = (TextView) findViewById(R.id.sub_title);
		tvSubTitle.setText(getString(R.string.title_activity_about_us));

		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		ivIcon.setOnClickListener(iconClickListener);

		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
		ivBack.setOnClickListener(iconClickListener);

		lstAbout = (ListView) findViewById(R.id_hinfo.lst);
		list_lay = (RelativeLayout) findViewById(R.id.list_lay);
		// Must run before setAdapter, because mAdapter is created here on the first call and is
		// null until then.
		updateAboutUS();

		lstAbout.setAdapter(mAdapter);
		lstAbout.setOnItemClickListener(lstItemClickListener);
		
		// Called after setAdapter because ListView.getCount reads the adapter's count, which would
		// be 0 before it is attached.
		checkListViewCount();

	}

	/**
	 * Reuses the existing adapter by swapping in the fresh cursor when one exists, so repeated
	 * calls refresh the rows in place instead of building a new adapter.
	 */
	private void updateAboutUS() {

		Cursor c = DbManager.getInstance(getApplicationContext())
				.getAboutList();

		if (mAdapter != null) {
			mAdapter.changeCursor(c);
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new AboutUsAdapter(getApplicationContext(), c);
		}
	}
	
	// With a single entry in the list, open the hospital info directly and close this screen
	private void checkListViewCount(){
		if(lstAbout.getCount()== 1){
			flagFinish = true;
			// When the info is not stored locally and the device is offline, neither branch runs,
			// so nothing visible happens.
			if (!DbManager.getInstance(getApplicationContext())
					.isHInfoDataAvailable(1)) {
		
				if (Util.isNetworkOnline(getApplicationContext())) {
					showProgress(getString(R.string.please_wait));
					new GetHospitalServicesThread(getApplicationContext(),
							mHandler).start();
				}
		
			} else {
				showHInfo();
			}
		}
		
	}

	/**
	 * Passed both to GetHospitalServicesThread and to CheckLoginThread, so its message codes cover
	 * replies from either thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			if (msg.what == 410) {
				showHInfo();

			} else if (msg.what == 411) {

				// The inherited flag is cleared before the re-login, so a later failure takes the
				// alert branch unless the flag is set again.
				if (sessionid_expired) {
					sessionid_expired = false;
					sessionExpire();
				} else {
					// The error text depends on the stored customer type: 1 and 2 each get their
					// own message, and any other value, including an unset one, gets the third.
					if(AppPref.getPrefInt(getApplicationContext(), "custtype") == 1){
					alertMessage(
							getResources()
									.getString(R.string.lbl_hinfo_error),
							false, AboutUsListActivity.this);
					}
					else if(AppPref.getPrefInt(getApplicationContext(), "custtype") == 2){
						alertMessage(
								getResources()
								.getString(R.string.lbl_clginfo_error),
								false, AboutUsListActivity.this);
					}
					else {
					alertMessage(
							getResources()
									.getString(R.string.lbl_corpinfo_error),
							false, AboutUsListActivity.this);
					}
				}

			} else if (msg.what == 120) {
				ShowHospitalLocation();

			} else if (msg.what == 121) {
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					sessionExpire();
				} else {
					alertMessage(
							getResources()
									.getString(R.string.lbl_aptlocation_error),
							false, AboutUsListActivity.this);
				}

			} else if (msg.what == 1) {
				// Clearing the top returns to an existing MainActivity instance instead of
				// stacking a new one, and this screen is closed.
				Intent newIntent = new Intent(getApplicationContext(),
						MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();

			} else if (msg.what == 2) {
				alertMessage(
						getResources().getString(
								R.string.lbl_for_session_expire), false,
						AboutUsListActivity.this);

			} else if (msg.what == 3) {
				alertMessage(
						getResources().getString(
								R.string.lbl_for_session_expire), false,
						AboutUsListActivity.this);
			}
		}
	};

	final AdapterView.OnItemClickListener lstItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View convertView,
				int position, long id) {
			// Row 0 always opens the hospital info screen, using the same cached-or-download rule
			// as checkListViewCount; every other row opens a description screen.
			if (position == 0) {

				if (!DbManager.getInstance(getApplicationContext())
						.isHInfoDataAvailable(1)) {
			
					if (Util.isNetworkOnline(getApplicationContext())) {
						showProgress(getString(R.string.please_wait));
						new GetHospitalServicesThread(getApplicationContext(),
								mHandler).start();
					}
			
				} else {
					showHInfo();
				}
			} else {
				// The row's holder, stored as the view tag by the adapter, supplies the title text
				// plus the image and summary strings sent as extras.
				AboutUsHolder mHolder = (AboutUsHolder) convertView.getTag();
				String title = mHolder.tv_title.getText().toString();
				
				String img = mHolder.img;
				String summary = mHolder.summary;

				Intent newIntent = new Intent(getApplicationContext(),
						AboutUsDescriptionActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent.putExtra("title", title);
				newIntent.putExtra("summary",summary);
				newIntent.putExtra("img",img);
				startActivity(newIntent);
			}

		}
	};

	final View.OnClickListener iconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == ivIcon) {
				Intent intent = new Intent(AboutUsListActivity.this,
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);
			} else if (v == ivBack) {
				finish();
				overridePendingTransition(R.anim.empty_anim,
						R.anim.slide_out_right);
			}

		}
	};

	private void showProgress(String title) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else {
			mProgressDialog = ProgressDialog.show(this, null, title, true);
		}
	}

	/**
	 * Starts AboutHospitalActivity and closes this screen only when flagFinish was set by the
	 * single-entry path, so a normal tap keeps the list on the back stack.
	 */
	private void showHInfo() {
		Intent newIntent = new Intent(getApplicationContext(),
				AboutHospitalActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(newIntent);
		if(flagFinish)
		finish();
	}

	private void ShowHospitalLocation() {
		Intent newIntent = new Intent(getApplicationContext(),
				HospitalListActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		newIntent.putExtra("type", 1);
		startActivity(newIntent);
	}

	/**
	 * Re-login runs only when both the stored mobile number and the password hash exist and the
	 * network is up; otherwise it returns silently.
	 */
	private void sessionExpire() {
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());

		String u_name = dbMgr.getMobile();
		String p_word = dbMgr.getPasswordMD5();

		if (u_name != null && p_word != null) {
			if (Util.isNetworkOnline(getApplicationContext())) {
				showProgress(getString(R.string.session_expiration));
				new CheckLoginThread(u_name, p_word, mHandler,
						getApplicationContext(), true).start();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.cancel();

		// Detaches the cursor from the adapter so the list no longer holds the database result
		// after the screen is gone.
		if (mAdapter != null)
			mAdapter.changeCursor(null);
	}

}
