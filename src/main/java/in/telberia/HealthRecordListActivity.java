/*
 * Presents the health record menu, whose entries come from one of two string arrays chosen by the
 * "is_maternity" preference, and opens the screen for the tapped entry. The lab reports entry
 * either opens the stored reports directly or first runs LabReportsDownloadThread. That thread's
 * message to mHandler opens the reports on success or, on an expired session, starts a background
 * re-login. Leaving through the back image or the back key returns to MainActivity with the
 * activities above it cleared.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.adapters.HealthRecordAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.LabReportsDownloadThread;
import in.telberia.util.Util;

import java.io.File;

public class HealthRecordListActivity extends CommonActivity {

	
	private static final String TAG = "HealthRecordList";
	private LinearLayout titleLayout;
	private ImageView  ivIcon,ivsubIcon,ivBack;
	private TextView tvSubTitle;
	
	private ListView lstHealthRcrd;
	private ProgressDialog mProgressDialog;
	private Bitmap bitmap;
	
	/**
	 * Runs on the main thread; each message first dismisses the wait dialog started before the
	 * download or re-login.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if (msg.what == 48) {
				// lab reports downloaded
				showLabRecordListActivity();
			}else if (msg.what == 49) {
				// An expired session triggers a re-login with the stored credentials; any other
				// download failure only shows a toast, and this list stays open.
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					sessionExpire();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.lbl_for_labrecord_error),
							Toast.LENGTH_SHORT).show();
				}
			}
			else if (msg.what == 1) {
				Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);	
				finish();
			} else if (msg.what == 2) {
				alertMessage(getResources().getString(
						R.string.lbl_for_session_expire), false,
						HealthRecordListActivity.this);
			}
			else if (msg.what == 3) {
				alertMessage(getResources().getString(
						R.string.lbl_for_session_expire), false,
						HealthRecordListActivity.this);

			}			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		setContentView(R.layout.activity_health_record_list);
		
		titleLayout = (LinearLayout) findViewById(R.id_healthrcrd.title_layout);
		tvSubTitle = (TextView)findViewById(R.id.sub_title);
		tvSubTitle.setText(getString(R.string.health_record_list));
		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);		
		ivIcon = (ImageView)titleLayout.findViewById(R.id_title.img);
		ivIcon.setOnClickListener(iconOnClickListener);
		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
		ivBack.setOnClickListener(iconOnClickListener);
		AppPref.getPref(getApplicationContext(), "enabled");

		// The lab reports folder under the external storage root is created when it is missing.
		File f = new File(Environment.getExternalStorageDirectory()
				+ getResources().getString(R.string.check_lab_reports_exists));
		// mkdirs also creates any missing parent folders of the path.
		if (!f.isDirectory()) {

			File SmartRxDirectory = new File(
					f.getPath());
			SmartRxDirectory.mkdirs();
		}

	
		lstHealthRcrd = (ListView) findViewById(R.id_healthrcrd.lst);
		int flag=AppPref.getPrefInt(getApplicationContext(),"is_maternity");
	
		// Only the value 1 selects the maternity entries; any other value selects the standard
		// array.
		if (flag==1){
			lstHealthRcrd.setAdapter(new HealthRecordAdapter(getApplicationContext(),
							getApplicationContext().getResources().getStringArray(
									R.array.healthrecord_maternity)));
		}else{
		       lstHealthRcrd.setAdapter(new HealthRecordAdapter(getApplicationContext(),
						getApplicationContext().getResources().getStringArray(
								R.array.healthrecord)));
			
		}
		
		lstHealthRcrd.setOnItemClickListener(lstItemClickListener);
		
	}
	final AdapterView.OnItemClickListener lstItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View convertView,
				int position, long id) {
			// Rows are matched to screens by index, so reordering either string array changes
			// which screen each row opens.
			if (position == 0) {
				Intent newIntent = new Intent(getApplicationContext(),
						PHRsplitActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				

			} else if (position == 1) {
				// Offline, the reports already stored are shown without trying to download.
				if (!Util.isNetworkOnline(getApplicationContext())) {
					showLabRecordListActivity();
				} else {
					// Online, a download runs only when the last lab id saved under "llab" is not
					// yet in the database; if it is found, the stored reports are shown as they
					// are.
					int lastLabId = AppPref.getPrefInt(getApplicationContext(),
							"llab");
					boolean check = DbManager.getInstance(
							getApplicationContext()).LabRcdIdExists(lastLabId);
					if (check) {
						showLabRecordListActivity();
					} else {
						showProgress(getString(R.string.please_wait));
						new LabReportsDownloadThread(getApplicationContext(),mHandler).start();
					}
				}
			} else if (position == 2) {
				Intent intent = new Intent(HealthRecordListActivity.this, ImmunizationScheduleActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				
			} else if (position == 3) {
				// Both calculator rows open the same activity and differ only by the "calc" extra,
				// 1 or 2.
				Intent intent = new Intent(HealthRecordListActivity.this, CalculatorsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("calc",1);
				startActivity(intent);

			}else if (position == 4) {
				Intent intent = new Intent(HealthRecordListActivity.this, CalculatorsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("calc",2);
				startActivity(intent);

			}
		}
	};
	
	final View.OnClickListener iconOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The title icon only closes this screen, while the back image goes to MainActivity
			// the same way the back key does.
			if (v == ivIcon) {
					finish();
				overridePendingTransition(R.anim.empty_anim,
						R.anim.slide_out_right);

			}else if (v == ivBack) {
				Intent intent = new Intent(HealthRecordListActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fadein,
						R.anim.slide_out_right);

			}
		}
	};

	/**
	 * Same rule as the graph screen: a held dialog that is not showing is only dismissed;
	 * otherwise a new one is shown.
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
	private void sessionExpire() {
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		String mobile = dbMgr.getMobile();
		String passwordMD5 = dbMgr.getPasswordMD5();
		if (mobile != null && passwordMD5 != null && Util.isNetworkOnline(getApplicationContext())) {
			showProgress(getString(R.string.session_expiration));
			new CheckLoginThread(mobile, passwordMD5, mHandler,
					getApplicationContext(), true).start();
		}
	}
	
	/**
	 * Used by the offline path, by the already-downloaded path and by download-complete message
	 * 48.
	 */
	private void showLabRecordListActivity() {
		Intent newIntent = new Intent(getApplicationContext(),
				LabReportsActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(newIntent);
	}
	
	/**
	 * After the default back handling, MainActivity is started with the stack above it cleared, so
	 * back lands on the home screen rather than on the previous activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(HealthRecordListActivity.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.fadein,
				R.anim.slide_out_right);
	
	
	}
	/**
	 * A dialog still showing when the activity is destroyed is cancelled so it does not outlive
	 * its window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null) {
			if(mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
			}
		}
	}
	
}
