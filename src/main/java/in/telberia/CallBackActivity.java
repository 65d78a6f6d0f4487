/*
 * Lets the user request a call back by collecting a name, mobile number, location, time slot and
 * reason, then posting them to the server. Locations come from the local database. When none are
 * stored, a background thread downloads them first. Every background thread (location download,
 * callback post, re-login) reports back by message code through the single handler mHandler. The
 * handler then dismisses any progress dialog and refreshes the location spinner, shows an alert,
 * or navigates. When a download or post reports an expired session, the stored mobile and password
 * hash are used to log in again.
 */
package in.telberia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.GetAppNewLocationThread;
import in.telberia.threads.PostCallBackThread;
import in.telberia.util.Util;

import java.io.File;

public class CallBackActivity extends CommonActivity {

	private ImageView ivIcon, ivBack;
	private TextView tvSubTitle;
	private EditText edtDesc;
	private String desc;
	private LinearLayout titleLayout;
	private Spinner spnLocation, spntime;
	private EditText edt_name, edt_mobile;
	private ProgressBar pbrLocation;
	private DbManager mDbMgr;
	private Button btnSubmit;
	private ProgressDialog mProgressDialog;
	private ImageButton footter_Msg, footter_Appointment, footter_home,
			fotter_Post, fotter_Qa;
	private ImageView _capture_image;
	private Bitmap bitmap, bitmap_ivicon;
	private String capturedImageFilePath;
	private static byte[] data;
	private static final int CAMERA_PIC_REQUEST = 0,
			REQUEST_PICK_FILE = 1;
	private File selectedFile;
	private static final String TAG = "CallbackActivity";
	private Dialog dialog;
	private String response;
	/**
	 * Survives activity recreation as a string through onSaveInstanceState and
	 * onRestoreInstanceState.
	 */
	private Uri imageUri;
	private Exception exception = null;
	private ProgressDialog progressDialog;
	private String SessionId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		setContentView(R.layout.activity_call_back);

		titleLayout = (LinearLayout) findViewById(R.id_callback.title_layout);
		tvSubTitle = (TextView) findViewById(R.id.sub_title);
		tvSubTitle.setText(getString(R.string.title_activity_call_back));

		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		ivIcon.setOnClickListener(iconClickListener);

		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
		ivBack.setOnClickListener(iconClickListener);

		edt_name = (EditText) findViewById(R.id_callback.name);
		edt_mobile = (EditText) findViewById(R.id_callback.mobile);

		spnLocation = (Spinner) findViewById(R.id_callback.spn_location);
		pbrLocation = (ProgressBar) findViewById(R.id_callback.pbr_location);
		spntime = (Spinner) findViewById(R.id_callback.spn_pick_time);

		// Name and mobile are prefilled from the database only when a session id is stored;
		// otherwise both fields start empty.
		final String session_id = DbManager.getInstance(
				getApplicationContext()).getSessionId();
		if (session_id != null) {

			String Name = DbManager.getInstance(getApplicationContext())
					.getDispname();
			edt_name.setText(Name);

			String Mobile = DbManager.getInstance(getApplicationContext())
					.getMobile();
			edt_mobile.setText(Mobile);

		}

		edtDesc = (EditText) findViewById(R.id_callback.edt_complaint);

		btnSubmit = (Button) findViewById(R.id_callback.btn_submit);
		btnSubmit.setOnClickListener(btnOnClickListener);

		// mDbMgr must be assigned before initLocation runs, because initLocation queries it
		// straight away.
		mDbMgr = DbManager.getInstance(getApplicationContext());

		initLocation();
		initTimeSlot();
	}

	/**
	 * Fills the time spinner from the call_back_schedule array. Position order matters, because
	 * sendCallback turns the selected position into the slot number it posts.
	 */
	private void initTimeSlot() {
		ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spn_time, getResources().getStringArray(
						R.array.call_back_schedule));
		genderAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spntime.setAdapter(genderAdapter);
	}

	/**
	 * Decides whether locations can be shown at once from the database or must first be
	 * downloaded. The download thread answers with message 120 or 121.
	 */
	@SuppressWarnings("deprecation")
	private void initLocation() {
		int customerType = AppPref.getPrefInt(getApplicationContext(),
				"custtype");
		String cid = AppPref
				.getPref(getApplicationContext(), "custid");
		Cursor cloc;
		// Customer type 1 uses getAptLocation; any other type uses the college locations for the
		// stored custid.
		if (customerType == 1) {
			cloc = mDbMgr.getAptLocation();
		} else
			cloc = mDbMgr.getServiceLocationForCollege(cid);

		// The cursor is only needed for its row count, so it is closed here; updateLocation runs
		// its own query.
		int count = cloc.getCount();
		cloc.close();
		if (count > 0) {
			updateLocation();
		} else {
			// Show progressbar
			pbrLocation.setVisibility(View.VISIBLE);

			// Get Location from Server & populate
			new GetAppNewLocationThread(getApplicationContext(), mHandler)
					.start();
		}
	}

	/**
	 * Called both from initLocation and after a successful download. It re-queries the same source
	 * that initLocation chose, so the spinner shows whatever is now stored.
	 */
	private void updateLocation() {
		int customerType = AppPref.getPrefInt(getApplicationContext(),
				"custtype");
		String cid = AppPref
				.getPref(getApplicationContext(), "custid");
		Cursor cloc;
		if (customerType == 1) {
			cloc = mDbMgr.getAptLocation();
		} else
			cloc = mDbMgr.getServiceLocationForCollege(cid);

		if (cloc.getCount() == 0) {
			cloc.close();
			showEmptyLocation();
		} else {
			// The activity takes over this cursor's lifetime, so it is not closed here while the
			// adapter still reads it.
			startManagingCursor(cloc);
			SimpleCursorAdapter mLocAdapter = new SimpleCursorAdapter(this,
					R.layout.custom_spn_location, cloc, new String[] { "locationname" }, new int[] { android.R.id.text1 }, SimpleCursorAdapter.FLAG_AUTO_REQUERY);
			mLocAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnLocation.setAdapter(mLocAdapter);
		}

		// Hidden in both branches, including the path from initLocation where it was never made
		// visible.
		pbrLocation.setVisibility(View.GONE);
	}

	/**
	 * Shows the placeholder entries from emptylocations so the spinner is not blank when no real
	 * locations exist.
	 */
	private void showEmptyLocation() {
		ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spn_location,
				getResources().getStringArray(R.array.emptylocations));
		emptyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnLocation.setAdapter(emptyAdapter);
	}

	private void gotoHome() {
		Util.backToHome(this);
	}

	/**
	 * Attached only to btnSubmit, so the cast to Button holds.
	 */
	final View.OnClickListener btnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Button btn = (Button) view;
			if (btn.getId() == R.id_callback.btn_submit) {
				sendCallback();
			}
		}
	};

	/**
	 * Shows a progress dialog with the given message, or dismisses an
	 * existing dialog that is not showing.
	 */
	private void showProgress(String title) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else {
			mProgressDialog = ProgressDialog.show(this, null, title, true);
		}
	}

	private void clearUI() {

		edtDesc.setText("");
	}

	/**
	 * Returns without any message when the network is offline. Otherwise it validates the input
	 * and starts PostCallBackThread, which replies with 512 on success or 513 on failure.
	 */
	private void sendCallback() {

		if (!Util.isNetworkOnline(getApplicationContext())) {
			return;
		}

		desc = edtDesc.getText().toString();
		String name = edt_name.getText().toString();
		String mobile = edt_mobile.getText().toString();

		// The spinner's selected row id is mapped through the database to a location number, and 0
		// is treated below as no valid location.
		int locationid = mDbMgr.getAptLocationRecno(spnLocation
				.getSelectedItemId());

		// Checks run in this order and only the first failure is reported: name, empty mobile,
		// short mobile, location, description.
		if (name.trim().equals("")) {

			alertMessage(getResources().getString(R.string.patient_name),
					false, this);
			edt_name.setText("");
			edt_name.requestFocus();
		} else if (mobile.trim().equals("")) {

			alertMessage(getResources().getString(R.string.mobile_number),
					false, this);
			edt_mobile.setText("");
			edt_mobile.requestFocus();
		} else if (mobile.length() < 10) {
			alertMessage(
					getResources().getString(R.string.mobile_number_validation),
					false, this);
			edt_mobile.requestFocus();
		} else if (locationid == 0) {
			alertMessage(
					getResources().getString(R.string.lbl_aptlocation_invalid),
					false, this);
		}

		else if (desc.trim().equals("")) {
			alertMessage(
					getResources()
							.getString(R.string.callback_reason_not_empty),
					false, this);
			edtDesc.setText("");
			edtDesc.requestFocus();
		} else {
			// Selected callback time slot, 1-based
			int time = (int) (spntime.getSelectedItemId() + 1);

			showProgress(getString(R.string.please_wait));
			// Every value is passed as a string. For example, selecting the third time slot
			// (position 2) sends "3".
			new PostCallBackThread(getApplicationContext(), mHandler,
					(time + ""), (locationid + ""), desc, name, mobile).start();

		}
	}

	/**
	 * Needs both the stored mobile and the password hash, and a live network; otherwise it
	 * silently does nothing. CheckLoginThread replies to mHandler with 1, 2 or 3.
	 */
	private void sessionExpire() {
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		String mobile = dbMgr.getMobile();
		String passwordMD5 = dbMgr.getPasswordMD5();

		if (mobile == null || passwordMD5 == null)
			return;

		if (!Util.isNetworkOnline(getApplicationContext()))
			return;

		showProgress(getString(R.string.session_expiration));

		// Start CheckLogin Thread.
		new CheckLoginThread(mobile, passwordMD5, mHandler,
				getApplicationContext(), true).start();
	}

	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread.
	 * Messages from the worker threads are therefore handled there and may touch views.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// Every reply ends any wait, so the dialog is closed before the message code is
			// examined.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// Location download complete
			if (msg.what == 120) {
				updateLocation();
			// Location download error
			} else if (msg.what == 121) {
				pbrLocation.setVisibility(View.GONE);
				// The flag is cleared before re-login starts, so a later failure is judged afresh
				// instead of triggering another re-login.
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(),
							"custid");
					sessionExpire();
				} else {
					alertMessage(
							getResources().getString(
									R.string.lbl_aptlocation_error), false,
							CallBackActivity.this);
					showEmptyLocation();
				}
			// Callback request sent
			} else if (msg.what == 512) {
				@SuppressWarnings("unused")
				String msgString = getString(R.string.lbl_callback_sent);
				// The schedule text is picked by the selected position, without the +1 used when
				// posting. For example, position 2 names the third entry. If the lookup throws,
				// the plain sent message is shown instead.
				try {
					alertMessage_HomescreenNavigation(
							getString(R.string.lbl_callback_sent)
									+ " "
									+ getResources()
											.getStringArray(
													R.array.call_back_schedule)[(int) spntime
													.getSelectedItemId()],
							true, CallBackActivity.this);
				} catch (Exception e) {
					alertMessage_HomescreenNavigation(
							getString(R.string.lbl_callback_sent), true,
							CallBackActivity.this);
				}
			// Callback request failed
			} else if (msg.what == 513) {
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(),
							"custid");
					sessionExpire();
				} else {
					alertMessage(
							getString(R.string.lbl_callback_error), false,
							CallBackActivity.this);
				}
			}

			// response from session expire: login succeeded
			else if (msg.what == 1) {
				// After a successful re-login the user returns to MainActivity; CLEAR_TOP removes
				// the activities above it and this one is finished.
				Intent i = new Intent(getApplicationContext(),
						MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			} else if (msg.what == 2) {
				alertMessage(
						getResources().getString(R.string.lbl_for_session_expire),
						false, CallBackActivity.this);
			} else if (msg.what == 3) {
				alertMessage(
						getResources().getString(R.string.lbl_for_session_expire),
						false, CallBackActivity.this);
			}
		}
	};

	/**
	 * Views are compared by identity. The title icon returns to MainActivity, while the back arrow
	 * only closes this screen.
	 */
	final View.OnClickListener iconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == ivIcon) {
				Intent intent = new Intent(CallBackActivity.this,
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				CallBackActivity.this.overridePendingTransition(R.anim.fadein,
						R.anim.slide_out_right);
			} else if (v == ivBack) {
				CallBackActivity.this.finish();
				CallBackActivity.this.overridePendingTransition(
						R.anim.empty_anim, R.anim.slide_out_right);
			}
		}
	};

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the camera image URI is added to the saved state, and only when one is set.
		super.onSaveInstanceState(outState);

		// camera image uri - camera
		if (imageUri != null)
			outState.putString("cameraImageUri", imageUri.toString());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The key is present only if onSaveInstanceState stored a URI before the activity was
		// recreated.
		if (savedInstanceState.containsKey("cameraImageUri"))
			imageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing is cancelled so its window does not outlive the destroyed
		// activity.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}
}
