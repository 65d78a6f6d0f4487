/*
 * Shows the stored multi-user accounts from the local database in a list and lets the user switch
 * to one of them. Tapping a row does one of two things: for a locked or inactive account it shows
 * a message worded for the customer type, and otherwise it starts a background switch-login thread
 * behind a progress dialog. The login threads report back through one Handler, whose message code
 * decides whether to reopen the main screen, retry login after a session expiry or show an error.
 * The title bar icons either return to the main screen or simply close this screen.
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
import android.widget.TextView;

import in.telberia.adapters.MultiUserAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.holders.MultiUserHolder;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.SwitchLoginThread;
import in.telberia.util.Util;

public class MultipleUserActivity extends CommonActivity{
	private String TAG ="Multiple User Activity";
	private LinearLayout titleLayout;
	private TextView tvSubTitle;
	private ImageView ivAppIcon,ivBack;
	private MultiUserAdapter mAdapter;
	private ListView lstMulti;
	private ProgressDialog mProgressDialog;
	/**
	 * Receives results from the login threads on the main thread; every message first dismisses
	 * and clears any progress dialog, so the dialog does not outlive the request.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}			
			// Code 7 reopens the main screen with the "dash" extra set; CLEAR_TOP removes any
			// screens stacked above an existing main screen.
			if (msg.what == 7) {
				Intent newIntent = new Intent(getApplicationContext(),MainActivity.class);
				newIntent.putExtra("dash", true);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();

			} else if (msg.what == 8) {
				// On an expired session the flag is reset before the re-login starts, so a later
				// failure message shows the invalid-login alert unless the flag is set again.
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(),"custid");
					sessionExpire();
				}else{
					alertMessage(getResources().getString(R.string.lbl_invalid_login),false,MultipleUserActivity.this);
				}
			} else if (msg.what == 9) {
				//Showing Network error				
				alertMessage(getResources().getString(R.string.lbl_network_error),false,MultipleUserActivity.this);
			} else if (msg.what == 1) {
				// Code 1 also returns to the main screen, but without the "dash" extra that code 7
				// adds.
				Intent newIntent = new Intent(getApplicationContext(),MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();
				} else if (msg.what == 2) {
					// Codes 2 and 3 both show the session-expiry message.
					alertMessage(getResources().getString(R.string.lbl_for_session_expire),false,MultipleUserActivity.this);
				} else if (msg.what == 3) {
					alertMessage(getResources().getString(R.string.lbl_for_session_expire),false,MultipleUserActivity.this);
				} 
		}
	};
	/**
	 * The holder set as the row view's tag carries the account status and password hash used
	 * below.
	 */
	final AdapterView.OnItemClickListener lstOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View convertView, final int position, final long id) {
			MultiUserHolder mHolder = (MultiUserHolder) convertView.getTag();			
			String status = mHolder.status;
			// Status matching ignores case; customer type 1 picks the hospital wording, 2 the
			// college wording, and any other value the corporate wording.
			if (status.equalsIgnoreCase("Locked")) {				
				if (AppPref.getPrefInt(getApplicationContext(), "custtype") == 1) {
					alertMessage(getResources().getString(R.string.lbl_multi_account_locked_hospital),false,MultipleUserActivity.this);
				}else if (AppPref.getPrefInt(getApplicationContext(), "custtype") == 2) {
					alertMessage(getResources().getString(R.string.lbl_multi_account_locked_college),false,MultipleUserActivity.this);
				}else{
					alertMessage(getResources().getString(R.string.lbl_multi_account_locked_corporate),false,MultipleUserActivity.this);
				}
			}else if (status.equalsIgnoreCase("Inactive")) {
				if (AppPref.getPrefInt(getApplicationContext(), "custtype") == 1) {
					alertMessage(getResources().getString(R.string.lbl_multi_account_inactive_hospital),false,MultipleUserActivity.this);
				}else if (AppPref.getPrefInt(getApplicationContext(), "custtype") == 2) {
					alertMessage(getResources().getString(R.string.lbl_multi_account_inactive_college),false,MultipleUserActivity.this);
				}else{
					alertMessage(getResources().getString(R.string.lbl_multi_account_inactive_corporate),false,MultipleUserActivity.this);
				}
			} else {				
				// The switch uses the stored mobile number with the selected row's password hash;
				// if either is null or the network is offline, the tap does nothing and shows no
				// message.
				DbManager dbMgr = DbManager.getInstance(getApplicationContext());
				String mobile = dbMgr.getMobile();
				String passwordMD5 = mHolder.password;
				if (mobile != null && passwordMD5 != null && Util.isNetworkOnline(getApplicationContext())) {
					showProgress(getString(R.string.please_wait));
					// The thread reports back through mHandler, so the dialog shown here is
					// dismissed in handleMessage.
					new SwitchLoginThread(mobile, passwordMD5, mHandler,getApplicationContext(), true).start();
				}
			}			
		}
	};
	/**
	 * Compares the clicked view by reference against the two title bar images, so any other view
	 * passed in is ignored.
	 */
	final View.OnClickListener iconClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if(v== ivAppIcon){
				Intent intent = new Intent(MultipleUserActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);
			}else if (v== ivBack){
				finish();
				overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_left);
			}
			
		}
	};	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_left, R.anim.empty_anim);
		setContentView(R.layout.activity_multiple_user);		
		titleLayout = (LinearLayout)findViewById(R.id.title_layout);
		tvSubTitle = (TextView) titleLayout.findViewById(R.id.sub_title);
		tvSubTitle.setText(R.string.title_activity_multiple_user);
		ivAppIcon = (ImageView) titleLayout.findViewById(R.id.img);
		ivBack = (ImageView) titleLayout.findViewById(R.id.img_back);
		lstMulti = (ListView)findViewById(R.id.lst);
		ivAppIcon.setOnClickListener(iconClickListener);
		ivBack.setOnClickListener(iconClickListener);
		lstMulti.setOnItemClickListener(lstOnItemClickListener);
		// updateList must run before setAdapter because its first call is what creates mAdapter.
		updateList();
		lstMulti.setAdapter(mAdapter);		
	}
	private void updateList(){
		// Later calls keep the same adapter, swapping in the new cursor and notifying the list to
		// redraw.
		Cursor c = DbManager.getInstance(getApplicationContext()).getMultiUserList();
		if (mAdapter == null) {
			mAdapter = new MultiUserAdapter(c, getApplicationContext());
		} else {
			mAdapter.changeCursor(c);
			mAdapter.notifyDataSetChanged();
		}		
	}
	@Override
	protected void onDestroy() {
		// Passing null detaches the adapter's cursor when the screen is destroyed.
		if (mAdapter != null) {
			mAdapter.changeCursor(null);
		}
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {		
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_left);
	}
	/**
	 * The dialog is indeterminate and cannot be cancelled by the user, so it stays until the
	 * handler dismisses it.
	 */
	private void showProgress(String message) {
		if (mProgressDialog == null || mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(this, null, message, true, false);
		}
	}
	//Method for session expire
		private void sessionExpire() {
			// Re-logs in with the stored mobile number and stored password hash rather than a
			// selected row's, and the CheckLoginThread result returns through the same handler.
			DbManager dbMgr = DbManager.getInstance(getApplicationContext());
			String mobile = dbMgr.getMobile();
			String passwordMD5 = dbMgr.getPasswordMD5();
			if (mobile != null && passwordMD5 != null && Util.isNetworkOnline(getApplicationContext())) {
				showProgress(getString(R.string.session_expiration));
				new CheckLoginThread(mobile, passwordMD5, mHandler, getApplicationContext(), true).start();
			}
		}
}
