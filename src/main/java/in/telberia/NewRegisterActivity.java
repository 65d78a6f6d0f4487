/*
 * Registration screen that gathers a patient's name, mobile, email, gender, birth date and, in
 * maternity mode, a due date, and then starts a background thread to register them. The time zone,
 * location and doctor spinners are filled from DbManager cursors; if the local tables are empty,
 * worker threads fetch the data first. Each worker thread gets its own NewRegisterHandler, which
 * reads the message code and refreshes the matching spinner or shows the result dialog. The
 * location spinner drives the doctor spinner: choosing a location starts a doctor fetch for it,
 * and when that fetch succeeds updateDoctors rebuilds the doctor list from the database.
 */
package in.telberia;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.GetAppNewLocationThread;
import in.telberia.threads.GetLocationDoctorThread;
import in.telberia.threads.NewRegisterThread;
import in.telberia.threads.TimeZoneListDownloadThread;
import in.telberia.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NewRegisterActivity extends CommonActivity {

	private static final String TITLE = "New Register";
	private static final String TAG = "NewRegisterActivity";
	private LinearLayout titleLayout;
	private TextView tvSubTitle;
	private Button btnDummy, btnRegister;
	private TextView tvDob, tvEdd;
	private Spinner SpnLocation, SpnDoctor, spnTimeZone, spnGender;
	private ImageView ivIcon, ivBack;
	private ProgressBar pbrTimezone, pbrLocation, pbrRefDoc;
	private EditText edtName, edtEmail, edtMobile;
	private CheckBox AgreeChk;
	private ProgressDialog mProgressDialog;
	private DbManager mDbMgr;
	/**
	 * Set once in onCreate from the "is_maternity" preference. When true, the gender spinner is
	 * hidden, the due date field is shown and doRegister always sends gender 2.
	 */
	private boolean isMaternity = false;
	private TextView tvTeamsCondition;
	/**
	 * Both date dialogs are created on first use and then reused, so each is built at most once
	 * per activity instance.
	 */
	private CustomDialog BirthdatePickDialog;
	private CustomDialog DuedatePickDialog;

	/**
	 * Selecting a location resolves the adapter row id to a location record number and customer
	 * id. A non-zero record number starts a doctor download, whose result comes back to the
	 * handler as code 222 or 223. A zero record number resets the doctor spinner to the empty
	 * placeholder.
	 */
	final AdapterView.OnItemSelectedListener locationItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			int locationid = mDbMgr.getAptLocationRecno(id);
			String cid = mDbMgr.getAptLocationCustId(id);
			if (locationid != 0) {// Update Doctors list
				// When the device is offline, nothing is started and the doctor spinner keeps its
				// current contents.
				if (Util.isNetworkOnline(getApplicationContext())) {
					pbrRefDoc.setVisibility(View.VISIBLE); // progress bar
					GetLocationDoctorThread mThread = new GetLocationDoctorThread(getApplicationContext(), new NewRegisterHandler(), locationid, cid);
					mThread.start();
				}
			} else if (locationid == 0) {
				showEmptyDocs();
				pbrRefDoc.setVisibility(View.GONE);
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	// Listener set as birthday dialog
	final DatePickerDialog.OnDateSetListener BirthdateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, monthOfYear, dayOfMonth);
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.getDefault());
			tvDob.setText(sdf.format(cal.getTime()));
		}
	};

	// Listener set as duedate dialog
	final DatePickerDialog.OnDateSetListener DuedateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, monthOfYear, dayOfMonth);
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
			tvEdd.setText(sdf.format(cal.getTime()));
		}
	};

	/**
	 * One listener serves all clickable views here. Any view not matched by id falls through to
	 * doRegister, and only btnRegister reaches that branch.
	 */
	final View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id_newreg.tv_dob) {
				showBirthDateDialog();
			} else if (v.getId() == R.id_newreg.tv_edd) {
				showDueDateDialog();
			} else if (v.getId() == R.id_newreg.btn_Dummy) {
				Toast.makeText(getApplicationContext(), getString(R.string.lbl_newreg_pls_agree), Toast.LENGTH_SHORT).show();
			} else if (v.getId() == R.id_newreg.tv_terms_condition) {
				alertMessageForTermsCondition(getResources().getString(R.string.api_main) +"/termsofuse.html", NewRegisterActivity.this);
			} else {
				doRegister();
			}
		}
	};

	/**
	 * Needs the views looked up in onCreate, so it must run after them. The mobile field is
	 * prefilled from the saved "mobile" preference; a missing preference gives an empty field
	 * instead of null.
	 */
	private void init() {
		mDbMgr = DbManager.getInstance(getApplicationContext());

		String sMobile = AppPref.getPref(getApplicationContext(), "mobile");
		if (sMobile == null) {
			sMobile = "";
		}

		edtMobile.setText(sMobile);
		tvDob.setOnClickListener(btnOnClickListener);
		tvEdd.setOnClickListener(btnOnClickListener);
		tvTeamsCondition.setOnClickListener(btnOnClickListener);
		btnRegister.setOnClickListener(btnOnClickListener);
		btnDummy.setOnClickListener(btnOnClickListener);

		Calendar.getInstance();
		ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, getResources().getStringArray(R.array.gender));
		genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnGender.setAdapter(genderAdapter);
	}

	/**
	 * On the first call with no cached zones, this starts a download and returns. The handler's
	 * code 300 then calls this method again, and this time it takes the else branch and binds the
	 * cached list. If the device is offline, the zone progress bar stays visible.
	 */
	private void initTimeZone() {
		DbManager dbmgr = DbManager.getInstance(getApplicationContext());
		if (dbmgr.getTimeZoneCount() == 0) {
			if (Util.isNetworkOnline(getApplicationContext())) {
				TimeZoneListDownloadThread mThread = new TimeZoneListDownloadThread(getApplicationContext(), new NewRegisterHandler());
				mThread.start();
			}
		} else {
			pbrTimezone.setVisibility(View.GONE);
			Cursor c = dbmgr.getTimeZoneList();
			// The cursor is managed by the activity, so its lifecycle follows the activity and it
			// is not closed by hand here.
			startManagingCursor(c);
			SimpleCursorAdapter mZoneAdapter = new SimpleCursorAdapter(this, R.layout.custom_spn_zone, c, new String[] { "selectshow" }, new int[] { android.R.id.text1 }, 1);
			mZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnTimeZone.setAdapter(mZoneAdapter);
			// Selects row 93 of the zone list as the initial choice.
			spnTimeZone.setSelection(93);
		}
	}

	private void initLocation() {
		if (Util.isNetworkOnline(getApplicationContext())) {
			// Start Thread To Get the List
			GetAppNewLocationThread mThread = new GetAppNewLocationThread(getApplicationContext(), new NewRegisterHandler());
			mThread.start();
		}
	}

	/**
	 * Called when the location download reports success with code 120. Binding the cursor adapter
	 * makes the spinner select its first row, which fires locationItemSelectedListener and so
	 * starts that location's doctor load.
	 */
	private void updateLocation() {

		// Any record exists
		if (mDbMgr.getAptLocationCount() == 0) {
			showEmptyLocation();
		} else {
			Cursor c = mDbMgr.getAptLocationWhileRegistration();
			startManagingCursor(c);
			SimpleCursorAdapter mLocAdapter = new SimpleCursorAdapter(this,
					R.layout.custom_spn_location, c, new String[] { "locationname" }, new int[] { android.R.id.text1 }, 1);
			mLocAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			SpnLocation.setAdapter(mLocAdapter);
		}
		// The progress bar is hidden on both branches, so it also disappears when there are zero
		// locations.
		pbrLocation.setVisibility(View.GONE);
	}

	private void showEmptyLocation() {
		ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(this, R.layout.custom_spn_location, getResources().getStringArray(R.array.emptylocations));
		emptyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SpnLocation.setAdapter(emptyAdapter);
	}

	/**
	 * Update Doctors While switching the Location Dropdown.
	 */
	private void updateDoctors() {
		int locationid = mDbMgr.getAptLocationRecno(SpnLocation.getSelectedItemId());
		Cursor c = mDbMgr.getDocList_ByLocId(locationid);

		// moveToNext on a fresh cursor moves to its first row, so false means the query returned
		// no doctors; that empty cursor is closed right away.
		if (c.moveToNext()) {
			SimpleCursorAdapter mDocAdapter = new SimpleCursorAdapter(this, R.layout.custom_spinner_dr, c, new String[] { "dispname" }, new int[] { android.R.id.text1 }, 1);
			mDocAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The old adapter's cursor must be closed before setAdapter replaces it. After the
			// swap, closeDocCursor could only reach the new cursor. Doctor cursors are not handed
			// to startManagingCursor, so this close is their only cleanup.
			closeDocCursor();
			SpnDoctor.setAdapter(mDocAdapter);
		} else {
			// No Doctor for selected Locations
			c.close();
			showEmptyDocs();
		}
		pbrRefDoc.setVisibility(View.GONE);
	}

	private void showEmptyDocs() {
		ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_dr, getResources().getStringArray(R.array.emptydocs));
		emptyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		closeDocCursor();
		SpnDoctor.setAdapter(emptyAdapter);
	}

	/**
	 * Closes the doctor spinner's cursor only while a SimpleCursorAdapter is bound. Placeholder
	 * ArrayAdapters have no cursor to close.
	 */
	private void closeDocCursor() {
		if (SpnDoctor.getAdapter() instanceof SimpleCursorAdapter) {
			Cursor old = ((SimpleCursorAdapter) SpnDoctor.getAdapter()).getCursor();
			if (old != null) {
				old.close();
			}
		}
	}

	/**
	 * The dialog opens on today's date the first time it is shown.
	 */
	private void showBirthDateDialog() {
		if (BirthdatePickDialog == null) {
			Calendar cal = Calendar.getInstance();
			BirthdatePickDialog = new CustomDialog(this, BirthdateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), false);
		}
		BirthdatePickDialog.show();
	}

	private void showDueDateDialog() {
		if (DuedatePickDialog == null) {
			Calendar cal = Calendar.getInstance();
			DuedatePickDialog = new CustomDialog(this, DuedateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), true);
		}
		DuedatePickDialog.show();
	}

	/**
	 * Runs only while the device is online; offline taps do nothing. The checks run in order and
	 * stop at the first failure: blank name, a name rejected by Util.isValidText, blank mobile, a
	 * mobile shorter than 10 characters, and an email that is neither empty nor valid. Each
	 * failure shows an alert and focuses the field.
	 */
	private void doRegister() {
		if (Util.isNetworkOnline(getApplicationContext())) {
			String pname = edtName.getText().toString();
			String mobile = edtMobile.getText().toString();
			String email = edtEmail.getText().toString();

			String dob = tvDob.getText().toString();
			String edd = tvEdd.getText().toString();
			// ArrayAdapter row ids equal their positions, so position 0 gives gender 1 and
			// position 1 gives gender 2.
			int gender = (int) (spnGender.getSelectedItemId() + 1);

			if (isMaternity) {
				gender = 2;
			}

			if (pname.trim().equals("")) {
				alertMessage(getResources().getString(R.string.patient_name), false, this);
				edtName.setText("");
				edtName.requestFocus();
			} else if (!Util.isValidText(pname)) {
				alertMessage(getResources().getString(R.string.lbl_newreg_error_patternnamenotvalid), false, this);
				edtName.requestFocus();
			} else if (mobile.trim().equals("")) {
				alertMessage(getResources().getString(R.string.mobile_number), false, this);
				edtMobile.setText("");
				edtMobile.requestFocus();
			} else if (mobile.length() < 10) {
				alertMessage(getResources().getString(R.string.mobile_number_validation), false, this);
				edtMobile.requestFocus();
			} else if (email.trim().length() == 0 || Util.isValidEmail(email)) {

				// The three spinner row ids are turned into server ids through DbManager lookups.
				// Placeholder adapters carry their own row ids, so those are passed into the
				// lookups unchanged.
				int TimeZoneValue = DbManager.getInstance(getApplicationContext()).getTimeZoneId(spnTimeZone.getSelectedItemId());
				int DoctorId = mDbMgr.getLocDocId(SpnDoctor.getSelectedItemId());
				int locationid = mDbMgr.getAptLocationRecno(SpnLocation.getSelectedItemId());

					// Convert date from dd-MMM-yyyy format to dd-MM-yyyy
					String formattedDOB = null;
					// This converts the display text to numbers; for example 05-Mar-yyyy becomes
					// 05-03-yyyy. If the field cannot be parsed, the exception is only logged and
					// formattedDOB stays null, and registration still goes ahead with null. A
					// birth date later than the current moment stops registration before any
					// thread starts.
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.getDefault());
						formattedDOB = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(sdf.parse(dob));	// to number format 
						
						if(sdf.parse(dob).after(Calendar.getInstance().getTime())){
							alertMessage(getResources().getString(R.string.lbl_newreg_invalid_dob), false, this);
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Handled the same way as the birth date, but with no range check. When the
					// due date field is hidden or unset and does not parse, formattedEDD is sent
					// as null.
					String formattedEDD = null;
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.getDefault());
						formattedEDD = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(sdf.parse(edd));	// to number format 
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// The progress dialog is shown before the thread starts, and
					// NewRegisterHandler dismisses it when any message arrives.
					showProgress();
					NewRegisterThread mThread = new NewRegisterThread(getApplicationContext(), new NewRegisterHandler(), mobile, pname, gender, formattedDOB, formattedEDD, email, TimeZoneValue, DoctorId, locationid);
					mThread.start();
			} else {
				alertMessage(getResources().getString(R.string.email_validation), false, this);
				edtEmail.requestFocus();
			}
		}
	}

	private void showProgress() {
		if (mProgressDialog == null || mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true, false);
		}
	}

	/**
	 * The home icon returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP and closes this screen;
	 * the back icon only closes this screen. Each uses its own exit animation.
	 */
	final View.OnClickListener iconClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// User Clicked the HOME
			if (v == ivIcon) {
				Intent intent = new Intent(NewRegisterActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fadein, R.anim.slide_out_left);
			} else if (v == ivBack) {
				finish();
				overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_left);
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_left);
	}

	/**
	 * Cancels any progress dialog that is still showing and closes the doctor cursor, the only
	 * cursor this activity does not manage.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
		closeDocCursor();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_left, R.anim.empty_anim);
		setContentView(R.layout.new_register);

		titleLayout = (LinearLayout) findViewById(R.id_newreg.title_layout);

		tvSubTitle = (TextView) findViewById(R.id.sub_title);
		tvSubTitle.setText(getString(R.string.register_sub_title));

		tvDob = (TextView) findViewById(R.id_newreg.tv_dob);
		tvEdd = (TextView) findViewById(R.id_newreg.tv_edd);

		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);

		ivIcon.setOnClickListener(iconClickListener);
		ivBack.setOnClickListener(iconClickListener);

		spnTimeZone = (Spinner) findViewById(R.id_newreg.spn_tomezone);
		pbrTimezone = (ProgressBar) findViewById(R.id_newreg.pbr_timezone);
		pbrTimezone.setVisibility(View.VISIBLE);

		SpnLocation = (Spinner) findViewById(R.id_newreg.spn_location);
		SpnLocation.setOnItemSelectedListener(locationItemSelectedListener);
		pbrLocation = (ProgressBar) findViewById(R.id_newreg.pbr_location);
		pbrLocation.setVisibility(View.VISIBLE);
		SpnDoctor = (Spinner) findViewById(R.id_newreg.spn_selectdoc);
		pbrRefDoc = (ProgressBar) findViewById(R.id_newreg.pbr_refdoc);
		pbrRefDoc.setVisibility(View.VISIBLE);
		edtName = (EditText) findViewById(R.id_newreg.edt_patname);

		edtMobile = (EditText) findViewById(R.id_newreg.edt_mobile);

		edtEmail = (EditText) findViewById(R.id_newreg.edt_email);
		btnRegister = (Button) findViewById(R.id_newreg.btn_register);
		btnDummy = (Button) findViewById(R.id_newreg.btn_Dummy);
		spnGender = (Spinner) findViewById(R.id_newreg.spn_gender);

		AgreeChk = (CheckBox) findViewById(R.id_newreg.chk_mark_accept);

		// Only one of the two buttons is visible at a time, so the real register button can be
		// reached only while the box is checked.
		AgreeChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					btnRegister.setVisibility(View.VISIBLE);
					btnDummy.setVisibility(View.GONE) ;
				}else {
					btnRegister.setVisibility(View.GONE);
					btnDummy.setVisibility(View.VISIBLE);
				}
			}
		});
		
		tvTeamsCondition = (TextView) findViewById(R.id_newreg.tv_terms_condition);

		int maternity = AppPref.getPrefInt(getApplicationContext(), "is_maternity");
		if (maternity == 1) {
			isMaternity = true;
			spnGender.setVisibility(View.GONE);
			tvEdd.setVisibility(View.VISIBLE);
		} else {
			isMaternity = false;
		}
		
		init();
		initTimeZone();
		initLocation(); // Update Location and Doctors List
	}

	/**
	 * Created with no arguments inside UI callbacks, so it is bound to the main looper and its
	 * updates run on the UI thread. Every message, of any kind, first dismisses the progress
	 * dialog.
	 */
	private final class NewRegisterHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// Registration results: 1 means success, and the negative codes and 6 each show their
			// own error alert.
			if (msg.what == 1) {
				alertMessageGO(getResources().getString(R.string.lbl_newreg_sucessful), NewRegisterActivity.this);
			} else if (msg.what == -5) {
				alertMessage(getResources().getString(R.string.lbl_newreg_error_alreadyregistered), false, NewRegisterActivity.this);
			} else if (msg.what == -3) {
				alertMessage(getResources().getString(R.string.lbl_newreg_error_phonenumbernotvalid), false, NewRegisterActivity.this);
			} else if (msg.what == -2) {
				alertMessage(getResources().getString(R.string.lbl_newreg_error_patternnamenotvalid), false, NewRegisterActivity.this);
			} else if (msg.what == -1) {
				alertMessage(getResources().getString(R.string.lbl_newreg_error_patternname_or_phonenumber_empty), false, NewRegisterActivity.this);
			} else if (msg.what == 6) {
				alertMessage(getResources().getString(R.string.lbl_network_error), false, NewRegisterActivity.this);
			}

			// List-loading results, checked separately from the codes above: 300 and 301 for time
			// zones, 120 and 121 for locations, and 222 and 223 for doctors.
			if (msg.what == 300) {
				initTimeZone();
			} else if (msg.what == 301) {
				alertMessage(getResources().getString(R.string.lbl_network_error), false, NewRegisterActivity.this);
			} else if (msg.what == 120) {
				updateLocation();
			} else if (msg.what == 121) {
				pbrLocation.setVisibility(View.GONE);
				alertMessage(getResources().getString(R.string.lbl_aptlocation_error), false, NewRegisterActivity.this);
				showEmptyLocation(); // Show - No Locations
			} else if (msg.what == 222) {
				updateDoctors();
			} else if (msg.what == 223) {
				Toast.makeText(getApplicationContext(), "No Doctors available in selected location", Toast.LENGTH_SHORT).show();
				showEmptyDocs(); // Show - No Doctors
				pbrRefDoc.setVisibility(View.GONE);
			}
		}
	}
}
