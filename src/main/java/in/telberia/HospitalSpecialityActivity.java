/*
 * Shows a list of hospital specialities read from the local database and opens a detail screen for
 * the tapped row. updateSpecialityUI creates the adapter on its first call and swaps in a fresh
 * cursor on later calls. mHandler receives results from a login re-check thread. It always
 * dismisses the progress dialog, then reloads the list, restarts the re-login when the inherited
 * sessionid_expired flag is set, goes home, or shows an alert. onDestroy closes any showing dialog
 * and detaches the adapter's cursor.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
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

import in.telberia.adapters.HospitalSpecialityAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.CheckLoginThread;
import in.telberia.util.Util;

public class HospitalSpecialityActivity extends CommonActivity {

	private static final String TAG = "Specialties";
	
	private RelativeLayout titleLayout;
	private TextView tvTitle;
	private TextView tvSubTitle;
	private ImageView ivsubIcon;
	private ImageView ivIcon;
	private Bitmap bitmap;
	private ListView lstSpeciality;
	
	private HospitalSpecialityAdapter mSpecialityAdapter;
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_hspeciality);
		
		titleLayout = (RelativeLayout)findViewById(R.id_hspeciality.title_layout);
		tvTitle = (TextView)titleLayout.findViewById(R.id_title.title);
		ivIcon = (ImageView)titleLayout.findViewById(R.id_title.img);
		tvTitle.setText(Util.getAppTitle(getApplicationContext()));
		
		tvSubTitle = (TextView)findViewById(R.id.sub_title);
		ivsubIcon = (ImageView)findViewById(R.id.img_sub);
		ivsubIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.blank));
		tvSubTitle.setText("Specialties");
		
		ivIcon.setOnClickListener(iconClickListener);
		
		lstSpeciality = (ListView)findViewById(R.id_hspeciality.lstSpeciality);
		
		// This must run before setAdapter below, because the first call is what creates
		// mSpecialityAdapter; otherwise null would be passed to the list.
		updateSpecialityUI();
		
		lstSpeciality.setAdapter(mSpecialityAdapter);
		
		lstSpeciality.setOnItemClickListener(lstItemClickListener);
	}
	
	private void updateSpecialityUI() {
		Cursor c = DbManager.getInstance(getApplicationContext()).getHSpecList();
		if(mSpecialityAdapter != null) {
			mSpecialityAdapter.changeCursor(c);
			mSpecialityAdapter.notifyDataSetChanged();
			
		}
		else {
			mSpecialityAdapter = new HospitalSpecialityAdapter(getApplicationContext(), c);
		}
	}
	
	private void showProgress(String title) {
		// Any dialog still on screen is dismissed first, so dialogs never stack and the field
		// refers to the visible one.
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Indeterminate dialog with no title, showing the given text as its message.
		mProgressDialog = ProgressDialog.show(HospitalSpecialityActivity.this, null, title, true);
	}
	
	final View.OnClickListener iconClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(HospitalSpecialityActivity.this,MainActivity.class);
			// CLEAR_TOP together with finish returns to an existing MainActivity and drops the
			// activities above it from the stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};
	
	final AdapterView.OnItemClickListener lstItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
			// The row id comes from the clicked row view's tag, which must be a String holding an
			// integer; a non-String tag fails the cast and other text makes parseInt throw.
			int selectedRowId = Integer.parseInt((String)v.getTag());
			
			Intent newIntent = new Intent(getApplicationContext(), HospitalSpecialityDetailActivity.class);
			// The detail screen reads this int back, defaulting to -1 when it is absent.
			newIntent.putExtra(HospitalSpecialityDetailActivity.SPECIALITY_ID, selectedRowId);
			startActivity(newIntent);
		}
	};
	
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	// Dismissed before checking the code, so the dialog opened by sessionExpire closes
        	// whatever the outcome.
        	if(mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
        	// 420: speciality list loaded, 421: session expired
        	if(msg.what == 420) {
        		updateSpecialityUI();
			}
        	else if(msg.what == 421){
        		// Clearing the flag means one re-login per set flag; further 421 messages are
        		// ignored until the flag is set again.
        		if(sessionid_expired) {
					sessionid_expired = false;
        			AppPref.getPref(getApplicationContext(), "custid");
        			sessionExpire();
        		}
        	}
			else if (msg.what == 1) {
				// Code 1 sends the user back to the home screen and closes this one.
				Intent newIntent = new Intent(getApplicationContext(),
						MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();

			} else if (msg.what == 2) {
				alertMessage(getResources().getString(
						R.string.lbl_for_session_expire), false,
						HospitalSpecialityActivity.this);
			} else if (msg.what == 3) {
				alertMessage(getResources().getString(
						R.string.lbl_for_session_expire), false,
						HospitalSpecialityActivity.this);
			} else {
				// Any code not handled above, including 0 or negatives, ends up here.
				alertMessage(getResources().getString(
						R.string.lbl_speciality_error), false,
						HospitalSpecialityActivity.this);
			}
        }
	};
	

	protected void gotoHome() {
		Util.backToHome(this);		
	}
	
	private void sessionExpire() {
		DbManager dbMgr =DbManager.getInstance(getApplicationContext());
		String mobile = dbMgr.getMobile();
		String passwordMD5 = dbMgr.getPasswordMD5();
		// Re-login runs only with a stored mobile, a stored password hash and a network; otherwise
		// nothing happens and no dialog appears.
		if(mobile != null && passwordMD5 != null && Util.isNetworkOnline(getApplicationContext())) {
			showProgress(getString(R.string.session_expiration));
			// The thread reports back through mHandler, which dismisses the dialog shown just
			// above.
			new CheckLoginThread(mobile, passwordMD5,mHandler, getApplicationContext(),true).start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a dialog that is still showing so it does not outlive this activity's window.
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
		if(mSpecialityAdapter != null) {
			// Passing null detaches the list's cursor from the adapter.
			mSpecialityAdapter.changeCursor(null);
		}
	}
}
