/*
 * Takes a mobile number and asks the server to reset the password for it, then sends the user to
 * the login screen. The field is filled in beforehand from the "mobile" preference. Both the
 * recover button and the Enter key run the same checks: the field must not be blank and must be at
 * least 10 characters long. Then a progress dialog shows and ResetPasswordThread starts. mHandler
 * takes the result on the main thread. Code 11 opens LoginActivity with the "password_recovery"
 * extra set to true, and any other code shows a reset-error alert.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.telberia.data.AppPref;
import in.telberia.threads.ResetPasswordThread;
import in.telberia.util.Util;

@SuppressWarnings("unused")
public class PasswordRecoveryActivity extends CommonActivity {
	// Layout objects
	private LinearLayout titleLayout;
	private EditText edtMobile;
	private Button btnPwdRecover;
	private ProgressDialog mProgressDialog;
	private ImageView ivBack,ivIcon;
	private Bitmap bitmap;
	private TextView tvSubTitle;

	// Handler
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// The field is cleared after dismissing so that the next showProgress creates a new
			// dialog.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// The login screen opens without CLEAR_TOP, and this activity is finished behind it.
			if(msg.what == 11) {
				Intent newIntent = new Intent(getApplicationContext(),
						LoginActivity.class);
				newIntent.putExtra("password_recovery", true);
				startActivity(newIntent);
				finish();
			} else {
				alertMessage(getResources().getString(R.string.lbl_pwdreset_error), false, PasswordRecoveryActivity.this);
			}
		}

	};

	final View.OnClickListener btnOnClickListener= new View.OnClickListener() {

		public void onClick(View v) {
			// While offline, a press does nothing and shows no alert.
			if (Util.isNetworkOnline(getApplicationContext())) {

				String mobile = edtMobile.getText().toString();

				/*
				 * If the mobile is empty, then show a alert dialog. Else check
				 * for the invalid mobile number and if it is invalid, then show
				 * an alert dialog. Else request the password reset.
				 */
				if (mobile.trim().equals("")) {
					alertMessage(getResources().getString(
							R.string.lbl_invalid_mobile), false,
							PasswordRecoveryActivity.this);
					edtMobile.setText("");
					edtMobile.requestFocus();
				} else if (mobile.length() < 10) {
					alertMessage(getResources().getString(
							R.string.mobile_number_validation), false,
							PasswordRecoveryActivity.this);
					edtMobile.requestFocus();
				} else {

					// The keyboard is hidden here before the dialog appears; the Enter-key path
					// skips this step.
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtMobile.getWindowToken(), 0);

					showProgress();
					new ResetPasswordThread(mobile, mHandler,
							getApplicationContext()).start();
				}

			}
		}
	};

	final View.OnClickListener iconClickListener= new View.OnClickListener() {

		public void onClick(View v) {
			if (v == ivIcon) {
				Intent intent = new Intent(PasswordRecoveryActivity.this,
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fadein,
						R.anim.slide_out_left);
			} else if(v == ivBack) {
				finish();
				overridePendingTransition(R.anim.empty_anim,
						R.anim.slide_out_left);
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_left, R.anim.empty_anim);

		setContentView(R.layout.activity_pwd_recover);
		setTitle(Util.getAppTitle(getApplicationContext()));

		titleLayout = (LinearLayout) findViewById(R.id_pwd_recover.title_layout);
		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
		// The home icon is hidden, so only the back arrow gets a click listener.
		ivIcon.setVisibility(View.GONE);
		ivBack.setOnClickListener(iconClickListener);

		edtMobile = (EditText) findViewById(R.id_pwd_recover.edt_mobile);
		String sMobile = AppPref.getPref(getApplicationContext(), "mobile");
		// A missing preference becomes an empty field instead of null text.
		if (sMobile == null)
			sMobile = "";
		edtMobile.setText(sMobile);

		// Only a key-down Enter starts the same validation as the button; the matching key-up does
		// not.
		edtMobile.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (Util.isNetworkOnline(getApplicationContext())) {

						String mobile = edtMobile.getText().toString();

						/*
						 * If the mobile is empty, then show a alert dialog.
						 * Else check for the invalid mobile number and if it
						 * is invalid, then show an alert dialog. Else request
						 * the password reset.
						 */
						if (mobile.trim().equals("")) {
							alertMessage(getResources().getString(
									R.string.lbl_invalid_mobile), false,
									PasswordRecoveryActivity.this);
							edtMobile.setText("");
							edtMobile.requestFocus();
						} else if (mobile.length() < 10) {
							alertMessage(getResources().getString(
									R.string.mobile_number_validation), false,
									PasswordRecoveryActivity.this);
							edtMobile.requestFocus();
						} else {

							showProgress();
							new ResetPasswordThread(mobile, mHandler,
									getApplicationContext()).start();
						}

					}
				}
				// The key event is never consumed, so the EditText still handles Enter and every
				// other key as usual.
				return false;
			}
		});

		tvSubTitle=(TextView)findViewById(R.id.sub_title);
		tvSubTitle.setText(getString(R.string.password_sub_title));

		btnPwdRecover = (Button) findViewById(R.id_pwd_recover.btn_pwd_recover);
		btnPwdRecover.setOnClickListener(btnOnClickListener);
	}

	// This will display the progress dialog
	private void showProgress() {
		// A new dialog is created only when none is showing, so repeated presses do not stack
		// dialogs.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(PasswordRecoveryActivity.this,
					null, getString(R.string.please_wait), true);
		}
	}

	// If the user press the back button, fade the images properly
	// as specified in the animation files.
	public void onBackPressed() {
		// The exit animation must be set after finishing to take effect for this transition.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.empty_anim,
				R.anim.slide_out_left);
	}

	protected void onDestroy() {
		super.onDestroy();

		// A dialog still on screen is cancelled so that it does not stay attached to the destroyed
		// activity's window.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}
}
