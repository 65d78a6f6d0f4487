/*
 * Presents a sign-in screen that checks the mobile number and password on the device, then passes
 * them to a background CheckLoginThread along with mHandler. mHandler reacts to numeric message
 * codes. On code 1 it saves the mobile number and routes to a screen chosen by the "jumpto" intent
 * extra. Codes 2 to 5 show alerts, and codes 522 and 523 set the customer logo or the launcher
 * icon. onCreate wires the views and listeners and shows alerts driven by intent flags, onStart
 * refills the mobile field from preferences, and back navigation returns to
 * ValidateMobileActivity.
 */
package in.telberia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import in.telberia.data.AppPref;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.InfoImageDownloader;
import in.telberia.util.Util;

public class LoginActivity extends CommonActivity {

	/**
	 * LOGIN_MOBILE is the preference key that persistLoginData writes and onStart reads back. The
	 * other three are boolean intent extras that onCreate checks to show a one-time alert.
	 */
	public static final String LOGIN_MOBILE = "mobile";
	public static final String PASSWORD_RECOVERY = "password_recovery";
	public static final String REGISTER_DUPLICATE = "register_duplicate";
	public static final String ACCOUNT_CREATED = "account_created";
	private final static String TAG = "Login";
	private LinearLayout titleLayout;
	private EditText edtMobile, edtPassword;
	private Button btnLogin;
	private TextView btnPwdRecover, btnRegister;
	private ImageView ivIcon,ivBack,ivappIcon;
	private SharedPreferences prefs;
	private ProgressDialog mProgressDialog;
	/**
	 * Destination code taken from the "jumpto" extra. It stays 0 when the extra is absent, and 0
	 * routes to the MainActivity dashboard.
	 */
	private int switch_to = 0;
	private TextView tvSubTitle,tv_guest;
	private Context mContext;
	private Handler pHandler;
	private TextView tvInvalidLogin;
	/**
	 * These statics are set in every onCreate so that the static isGooglePlayServicesAvailable can
	 * reach a context and an activity. They hold the most recently created instance and stay null
	 * until the first onCreate.
	 */
	private static Context context;
	private static Activity activity;
	private Bitmap bitmap;

	/**
	 * Built with the no-argument Handler constructor while the activity is constructed, so it is
	 * bound to the constructing thread's looper. Background threads that hold this handler can
	 * therefore trigger view updates here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Every message dismisses the progress dialog first, including the logo codes 522 and
			// 523.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			if (msg.what == 1) {
				// Post sucess code
				persistLoginData();
				switchToTheProcess(switch_to);

			} else if (msg.what == 2) {
				edtMobile.setVisibility(View.VISIBLE);
				alertMessage(
						getResources().getString(R.string.lbl_invalid_login),
						false, LoginActivity.this);
			} else if (msg.what == 3) {
				alertMessage(
						getResources().getString(R.string.lbl_network_error),
						false, LoginActivity.this);
			}
			else if (msg.what == 4) {
				// The locked-account text depends on the stored "custtype" value: 1 selects the
				// hospital wording, 2 the college wording, and any other value the corporate
				// wording.
				if(AppPref.getPrefInt(getApplicationContext(), "custtype")== 1)
					alertMessage(getResources().getString(R.string.lbl_account_locked_hospital),	false,	LoginActivity.this);
				else if(AppPref.getPrefInt(getApplicationContext(), "custtype")== 2)
					alertMessage(getResources().getString(R.string.lbl_account_locked_college),	false,	LoginActivity.this);
				else
					alertMessage(getResources().getString(R.string.lbl_account_locked_corporate),	false,	LoginActivity.this);
			}
			else if (msg.what == 5) {
				// Inactive accounts use the same custtype split as locked accounts: 1 is hospital,
				// 2 is college, anything else is corporate.
				if(AppPref.getPrefInt(getApplicationContext(), "custtype")== 1)
					alertMessage(getResources().getString(R.string.lbl_account_inactive_hospital),	false,	LoginActivity.this);
				else if(AppPref.getPrefInt(getApplicationContext(), "custtype")== 2)
					alertMessage(getResources().getString(R.string.lbl_account_inactive_college),	false,	LoginActivity.this);
				else
					alertMessage(getResources().getString(R.string.lbl_account_inactive_corporate),	false,	LoginActivity.this);
			}else if (msg.what == 522) {
				// Code 522 carries the downloaded logo as a Bitmap in msg.obj; code 523 falls back
				// to the launcher icon.
				ivappIcon.setImageBitmap((Bitmap) msg.obj);
			}else if (msg.what == 523) {
				ivappIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
			}

		};
	};

	final OnClickListener btnLoginOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// When the network is offline the tap does nothing and shows no alert. Otherwise the
			// checks run in order and only the first failure alerts: empty mobile, then fewer than
			// 10 characters, then empty password. The length check uses the untrimmed text, so
			// "98765" fails it but " 987654321" (10 characters including the space) passes.
			if (Util.isNetworkOnline(getApplicationContext())) {
				String mobile = edtMobile.getText().toString();
				String pwd = edtPassword.getText().toString();

				if (mobile.trim().equals("")) {
					alertMessage(getResources().getString(R.string.mobile_number),	false, LoginActivity.this);
					edtMobile.setVisibility(View.VISIBLE);
					edtMobile.setText("");
					edtMobile.requestFocus();
				} else if (!(mobile.length() >= 10)) {
					alertMessage(getResources().getString(R.string.mobile_number_validation), false, LoginActivity.this);
					edtMobile.setVisibility(View.VISIBLE);
					edtMobile.requestFocus();
				} else if (pwd.trim().equals("")) {
					alertMessage(getResources().getString(R.string.pwd_validation),	false, LoginActivity.this);
					edtPassword.setText("");
					edtPassword.requestFocus();
				} else {
					// The keyboard is hidden before the modal progress dialog appears over the
					// form.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
					showProgress(getString(R.string.log_in));
					new CheckLoginThread(edtMobile.getText().toString(),	edtPassword.getText().toString(), mHandler, getApplicationContext()).start();
				}
			}
		}
	};

	final OnClickListener btnPwdRecoverOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent newIntent = new Intent(getApplicationContext(), PasswordRecoveryActivity.class);
			startActivity(newIntent);
		}
	};

	/**
	 * The back icon clears the activities above ValidateMobileActivity, reopens it and finishes
	 * this screen. The ivIcon branch does the same with MainActivity.
	 */
	final View.OnClickListener iconClickListener = new OnClickListener() {

		public void onClick(View v) {
			if (v == ivIcon) {

				Intent i = new Intent(LoginActivity.this, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.fadein, R.anim.slide_out_left);
				
			} else if (v == ivBack) {

				Intent i = new Intent(LoginActivity.this,
						ValidateMobileActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.fadein, R.anim.slide_out_left);
			}
		}
	};
	final OnClickListener btnRegisterOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Registration restarts at ValidateMobileActivity and closes the login screen.
			Intent newIntent = new Intent(getApplicationContext(), ValidateMobileActivity.class);
			startActivity(newIntent);
			finish();
		}
	};
	
	final OnClickListener btnGuestOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Guest access opens MainActivity without the "dash" extra that a successful login
			// adds.
			Intent i = new Intent(LoginActivity.this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_left, R.anim.empty_anim);
		setContentView(R.layout.activity_login);
		context = getApplicationContext();
		activity = this;

		// PushService is started only when no "regId" is stored, whether it is null or empty.
		if(AppPref.getPref(getApplicationContext(), "regId")==null || "".equals(AppPref.getPref(getApplicationContext(), "regId"))){
			Intent i = new Intent(getApplicationContext(), PushService.class);
			startService(i);
		}

		titleLayout = (LinearLayout) findViewById(R.id_login.title_layout);
		
		tvSubTitle = (TextView) findViewById(R.id.sub_title);
		tvSubTitle.setText(getString(R.string.login_subtitle)+" to "+Util.getAppTitle(getApplicationContext()));
		
		ivappIcon = (ImageView) findViewById(R.id.img_app_icon);

		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		
		ivIcon.setVisibility(View.GONE);
		
		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);

		ivBack.setOnClickListener(iconClickListener);	
		
		edtMobile = (EditText) findViewById(R.id_login.edt_mobile);
		edtPassword = (EditText) findViewById(R.id_login.edt_pwd);
		if (getIntent().hasExtra("jumpto"))
			switch_to = getIntent().getExtras().getInt("jumpto");

		// Pressing Enter in the password field runs the same validation as the login button but
		// leaves the keyboard open. Returning false leaves the key event unconsumed, so default
		// handling still sees it.
		edtPassword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (Util.isNetworkOnline(getApplicationContext())) {
						String mobile = edtMobile.getText().toString();
						String pwd = edtPassword.getText().toString();

						if (mobile.trim().equals("")) {
							alertMessage(getResources().getString(R.string.mobile_number), false, LoginActivity.this);
							edtMobile.setVisibility(View.VISIBLE);
							edtMobile.setText("");

							edtMobile.requestFocus();
						} else if (!(mobile.length() >= 10)) {
							alertMessage(getResources().getString(R.string.mobile_number_validation), false, LoginActivity.this);
							edtMobile.setVisibility(View.VISIBLE);
							edtMobile.requestFocus();
						} else if (pwd.trim().equals("")) {
							alertMessage(getResources().getString(R.string.pwd_validation), false, LoginActivity.this);
							edtPassword.setText("");
							edtPassword.requestFocus();
						} else {
							showProgress(getString(R.string.log_in));
							new CheckLoginThread(edtMobile.getText().toString(),
									edtPassword.getText().toString(), mHandler, getApplicationContext()).start();
						}
					}
				}
				return false;
			}
		});

		// Get the logo and set the icon 
		

		updateCustomerLogo();

		btnLogin = (Button) findViewById(R.id_login.btn_login);
		btnRegister = (TextView) findViewById(R.id_login.btn_register);
		btnPwdRecover = (TextView) findViewById(R.id_login.btn_pwd_recover);
		tv_guest = (TextView) findViewById(R.id_login.btn_guest);
		btnLogin.setOnClickListener(btnLoginOnClickListener);
		btnRegister.setOnClickListener(btnRegisterOnClickListener);
		btnPwdRecover.setOnClickListener(btnPwdRecoverOnClickListener);
		tv_guest.setOnClickListener(btnGuestOnClickListener);
		// Each flag is checked on its own, so an intent that sets several of them triggers one
		// alertMessage call per flag.
		boolean isRegisterDuplicate = getIntent().getBooleanExtra(REGISTER_DUPLICATE, false);
		if(isRegisterDuplicate){
			alertMessage(getResources().getString(R.string.lbl_duplicate_register), false, LoginActivity.this);
		}
		boolean isPwdReset = getIntent().getBooleanExtra(PASSWORD_RECOVERY, false);
		if(isPwdReset){
			alertMessage(getResources().getString(R.string.lbl_reset_pwd), false, LoginActivity.this);
		}
		boolean isAccountCrted = getIntent().getBooleanExtra(ACCOUNT_CREATED, false);
		if(isAccountCrted){
			alertMessage(getResources().getString(R.string.lbl_newreg_sucessful), false, LoginActivity.this);
		}
 		
		mContext = this;
		
	}

	// Update the customer logo if its available , else replace with App icon
	private void updateCustomerLogo() {

		// A stored path of 5 characters or fewer, such as "a.png", is treated as no logo and the
		// launcher icon is shown. A longer path is first looked up in the local image store by its
		// icon name. If nothing is found there, InfoImageDownloader fetches it on a background
		// thread and is given mHandler.
		String Logo_path = AppPref.getPref(LoginActivity.this, "mlogo");

		if (Logo_path != null && Logo_path.length() > 5) {
			
			String icon_name = Util.getIconName(Logo_path);
			Bitmap bitmap_old = Util.getInfoImage(getApplicationContext(), icon_name);
			if (bitmap_old != null) {
				ivappIcon.setImageBitmap(bitmap_old);
			} 
			else {
				new InfoImageDownloader(Logo_path, getString(R.string.api_base),
						icon_name, getApplicationContext(), mHandler).start();
			}

		} else {
			ivappIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
		}
	}

	/**
	 * Cases 0, 1, 3, 7 and default call finish(), while cases 2, 4, 5 and 6 leave this screen on
	 * the back stack. Cases 3 and 7 open the same pager, with "type" set to 1 and 2 respectively.
	 * The default case matches case 0, so any unknown code goes to the dashboard.
	 */
	private void switchToTheProcess(int type) {
		Intent intent = new Intent();

		switch (type) {
		case 0:
			intent = new Intent(LoginActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("dash", true);
			startActivity(intent);
			finish();
			break;

		case 1:
			intent = new Intent(getApplicationContext(),	HealthRecordListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;

		case 2:
			Intent newIntent = new Intent(getApplicationContext(), NewMessageListActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			newIntent.putExtra("flag",true);
			startActivity(newIntent);
			break;
			
		case 3:
			intent = new Intent(LoginActivity.this, ConsultationPagerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("flag", true);
			intent.putExtra("type", 1);
			startActivity(intent);
			finish();
			break;
		case 4:
			intent = new Intent(getApplicationContext(), PostOpCareActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Case 4 puts the int 4 under the key "boolean".
			intent.putExtra("boolean", type);
			startActivity(intent);
			break;

		case 5:
			intent = new Intent(getApplicationContext(), QAListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("flag", true);
			startActivity(intent);
			break;

		case 6:
			intent = new Intent(getApplicationContext(), ConnectActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("flag", true);
			startActivity(intent);
			break;
			
		case 7:
			intent = new Intent(LoginActivity.this, ConsultationPagerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("flag", true);
			intent.putExtra("type", 2);
			startActivity(intent);
			finish();
			break;
			
		default:
			intent = new Intent(LoginActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("dash", true);
			startActivity(intent);
			finish();
			break;
		}
		// The exit transition is applied after whichever screen was started.
		overridePendingTransition(R.anim.fadein, R.anim.slide_out_left);
	}

	@Override
	protected void onStart() {
	
		super.onStart();
		
		String sMobile = AppPref.getPref(getApplicationContext(), LOGIN_MOBILE);
		AppPref.getPref(getApplicationContext(), "custid");

		// When no mobile number has been saved yet, the null is turned into "" so the field is
		// simply cleared.
		sMobile = (sMobile == null) ? "" : sMobile;

		edtMobile.setText(sMobile);
		edtMobile.requestFocus();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void persistLoginData() {
		// Stored under LOGIN_MOBILE, which onStart reads back so the field is prefilled on the
		// next visit.
		AppPref.updatePref(getApplicationContext(), LOGIN_MOBILE, edtMobile
				.getText().toString());
	}

	private void showProgress(String message) {
		// A new dialog is created only if none is showing, so submitting twice (button then Enter)
		// does not stack dialogs. The dialog is indeterminate and cannot be cancelled by the user.
		if (mProgressDialog == null || !mProgressDialog.isShowing())
			mProgressDialog = ProgressDialog.show(LoginActivity.this, null,
					message, true, false);
	}

	@Override
	public void onBackPressed() {
		// The superclass call finishes this activity; ValidateMobileActivity is then started with
		// the top of the stack cleared.
		super.onBackPressed();

		Intent i = new Intent(LoginActivity.this, ValidateMobileActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.slide_out_left);
	}

	/**
	 * Returns false for any result other than SUCCESS. When the error can be resolved by the user,
	 * Google's error dialog is shown over the static activity with request code 2404. Both statics
	 * come from the most recent onCreate.
	 */
	public static boolean isGooglePlayServicesAvailable() {
		boolean isgooglePlayServiceAvailable = true;
		final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 2404;

		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(context);
		if (result != ConnectionResult.SUCCESS) {
			isgooglePlayServiceAvailable = false;

			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(activity, result,
						CONNECTION_FAILURE_RESOLUTION_REQUEST).show();
			}
		}

		return isgooglePlayServiceAvailable;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed mid-login is cancelled, so it is
		// not left attached to a dead window.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.cancel();
	}
}
