/*
 * Lets the user book an appointment or an e-consult by choosing a location, speciality, doctor,
 * date and time slot, along with the patient's name, mobile and reason. The spinners read their
 * rows from local tables through DbManager, and worker threads refresh those tables and report
 * back to mHandler with a message code. Each success code refills the next spinner in the chain
 * location, speciality, doctor, date, time. A failure code that comes with the sessionid_expired
 * flag set starts an automatic relogin instead of showing an error. When the intent carries
 * preselected ids, init selects them directly, and two one-shot flags stop the resulting selection
 * callbacks from fetching again.
 */
package in.telberia;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.AppointmentBookThread;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.GetAppNewLocationThread;
import in.telberia.threads.GetDoctorAvailabilityThread;
import in.telberia.threads.GetLocationDoctorThread;
import in.telberia.threads.checkAvailQaAndEconsultThread;
import in.telberia.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

/**
 * Spinner selection listeners and worker-thread replies through mHandler drive this screen; none
 * of the network calls block the UI thread.
 */
public class AppointmentBookActivity extends CommonActivity {
	private static final String TAG = "AppointmentNewActivity";
	private ProgressBar pbrLocation, pbrSpeciality, pbrDoctor, pbrPickDate;
	private Spinner spnLocation, spnSpeciality, spnDoctor, spnAptTime;
	private DbManager mDbMgr;
	private ProgressDialog mProgressDialog;
	private Bitmap bitmap = null;
	private String doa = null;
	/**
	 * showEmptySpeciality, showEmptyDocs and showEmptyLocation clear doctoravailable, which gates
	 * the date reset on doctor selection. CheckSession is false while an automatic relogin is
	 * running. enable only ever sets bApt, bMsg, bQna and bFeedback to true.
	 */
	private boolean bApt = false, bMsg = false, bQna = false,bFeedback = false, doctoravailable = true, CheckSession = true;
	private TextView dateTv, tv_subtitle;
	private CustomDialog datePickDialog;
	private LinearLayout titleLayout;
	private Button btnCancel, btnBook;
	private EditText edtReason;
	private RelativeLayout btnDatePick;
	private EditText edt_name, edt_mobile;
	private String SpecialityId;
	/**
	 * LocationId starts from the intent on the preselect path and is then replaced by each valid
	 * location selection; updateSpeciality uses it when code 222 arrives.
	 */
	private int DoctorId, LocationId;
	private ImageView ivBack, ivIcon;
	private String SessionId = null;
	/**
	 * A value of 1 selects the appointment title; any other value selects the e-consult title, and
	 * only 2 runs the credit check before booking.
	 */
	private int apt_type = 1;
	/**
	 * Both flags are true only when the intent carries speciality_id. Each one makes a single
	 * selection callback skip its fetch and then resets to false, so later user choices load data
	 * normally.
	 */
	private boolean loc_trogh_find_dr=false,doc_trogh_find_dr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The empty exit animation keeps the previous screen still while this one slides in from
		// the right.
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		setContentView(R.layout.activity_book_apt);

		titleLayout = (LinearLayout) findViewById(R.id_aptnew.title_layout);
		tv_subtitle = (TextView) titleLayout.findViewById(R.id.sub_title);
		edt_name = (EditText)findViewById(R.id.apt_name);
		edt_mobile = (EditText)findViewById(R.id.apt_mobile);
		dateTv = (TextView) findViewById(R.id_aptnew.tv_pick_date);
		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
		ivIcon.setOnClickListener(iconClickListener);
		ivBack.setOnClickListener(iconClickListener);


		spnLocation = (Spinner) findViewById(R.id_aptnew.spn_location);
		spnLocation.setOnItemSelectedListener(locationItemSelectedListener);
		spnSpeciality = (Spinner) findViewById(R.id_aptnew.spn_speciality);
		spnDoctor = (Spinner) findViewById(R.id_aptnew.spn_doctor);
		spnAptTime = (Spinner) findViewById(R.id_aptnew.spn_pick_time);
		pbrLocation = (ProgressBar) findViewById(R.id_aptnew.pbr_location);
		pbrSpeciality = (ProgressBar) findViewById(R.id_aptnew.pbr_speciality);
		pbrDoctor = (ProgressBar) findViewById(R.id_aptnew.pbr_doctor);
		pbrPickDate = (ProgressBar) findViewById(R.id_aptnew.pbr_pick_date);
		btnDatePick = (RelativeLayout) findViewById(R.id_aptnew.btn_pick_date);
		btnBook = (Button) findViewById(R.id_aptnew.btn_book);
		btnCancel = (Button) findViewById(R.id_aptnew.btn_cancel);
		edtReason = (EditText) findViewById(R.id_aptnew.edt_reason);
		// A non-null session id prefills the name and mobile fields and makes a successful booking
		// use alertMessage1 with apt_type.
		SessionId = DbManager.getInstance(getApplicationContext()).getSessionId();

		// getExtras() must not be null here. A missing "type" reads as 0, which gives the
		// e-consult subtitle without the credit check.
		apt_type = getIntent().getExtras().getInt("type");

		if(apt_type==1)
			tv_subtitle.setText(getString(R.string.book_appointment));
		else
			tv_subtitle.setText(getString(R.string.book_econsult));


		// The intent comes from a doctor search. Speciality is read as a string, while location
		// and doctor are ints that default to 0 when absent.
		if(getIntent().getExtras().containsKey("speciality_id")){
			loc_trogh_find_dr= true;
			doc_trogh_find_dr=true;
			SpecialityId= getIntent().getExtras().getString("speciality_id");
			LocationId  = getIntent().getExtras().getInt("location_id");
			DoctorId = getIntent().getExtras().getInt("doctor_id");
		}
		if(SessionId!=null)
		{
			String Name = DbManager.getInstance(getApplicationContext()).getDispname();

			edt_name.setText(Name);

			String Mobile = DbManager.getInstance(getApplicationContext()).getMobile();

			edt_mobile.setText(Mobile);
		}

		// init must run after the preselect ids and flags above are set, because it reads them to
		// choose its path.
		init();

		String mEnabledFeatures = AppPref.getPref(getApplicationContext(), "enabled");
		if(mEnabledFeatures!=null && !mEnabledFeatures.equalsIgnoreCase("")){
			// The pattern is escaped because a bare * is a regex metacharacter; the preference
			// holds numbers separated by '*'.
			enable(mEnabledFeatures.split("\\*"));
		}
	}

	private Handler mHandler = new Handler() {
		// The handler is created with the activity on the UI thread, so this runs there. Every
		// reply first dismisses any progress dialog.
		public void handleMessage(Message msg) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// Check for the service response
			if (msg.what == 120) {
				// locations loaded
				updateLocation();
			} else if (msg.what == 121) {
				// loading locations failed
				pbrLocation.setVisibility(View.GONE);
				if (sessionid_expired) {
					// The flag is cleared before relogin so that the next failure is judged
					// afresh.
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					// This skips starting a second relogin while one is still in progress.
					if (CheckSession) {
						sessionExpire();
					}
				} else {
					alertMessage(getResources().getString(R.string.lbl_aptlocation_error),
							false, AppointmentBookActivity.this);
					showEmptyLocation();
				}
			}else if (msg.what == 215) {
				// e-consult availability checked
				proceedBooking();
			} else if (msg.what == 216) {
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					if (CheckSession) {
						sessionExpire();
					}
				} else {
					alertMessage(getResources().getString(
							R.string.lbl_invalid_tryagain), false,
							AppointmentBookActivity.this);
				}
			} else if (msg.what == 222) {
				// doctors of the selected location loaded
				updateSpeciality(LocationId);
			} else if (msg.what == 223) {
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					if (CheckSession) {
						sessionExpire();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"No Doctors available in selected location", Toast.LENGTH_SHORT)
							.show();
					// A failed doctor fetch empties both the speciality and doctor spinners,
					// because both depend on the location's doctor list.
					showEmptySpeciality();
					showEmptyDocs();
					pbrSpeciality.setVisibility(View.GONE);
					pbrDoctor.setVisibility(View.GONE);
				}
			} else if (msg.what == 150) {
				// doctor availability loaded
				pbrPickDate.setVisibility(View.GONE);
				// updateAptTime reads the slots the availability thread stored and also hides
				// pbrPickDate.
				updateAptTime();
			} else if (msg.what == 151) {
				if (sessionid_expired) {
					pbrPickDate.setVisibility(View.GONE);
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					if (CheckSession) {
						sessionExpire();
					}
				} else {
					pbrPickDate.setVisibility(View.GONE);
					alertMessage(getResources().getString(
							R.string.lbl_docavail_error), false,
							AppointmentBookActivity.this);
					showEmptyAptTime();
				}
			} else if (msg.what == 133) {
				// appointment booked
				if(SessionId!=null) {
					// Logged-in users get alertMessage1 with apt_type; guests get the plain
					// success alert.
					alertMessage1(getResources().getString(
										R.string.lbl_aptbook_success), true,
										AppointmentBookActivity.this,apt_type);
				}else {
					alertMessage(getResources().getString(
								R.string.lbl_aptbook_success), true,
								AppointmentBookActivity.this);

				}
			} else if (msg.what == 144) {
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					if (CheckSession) {
						sessionExpire();
					}
				} else {
					alertMessage(getResources().getString(
							R.string.lbl_aptbook_error), false,
							AppointmentBookActivity.this);
				}
			} else if (msg.what == 155) {
				// Code 155 shows the booking error without checking for an expired session.
				alertMessage(getResources().getString(
						R.string.lbl_aptbook_error), false,
						AppointmentBookActivity.this);
			}else if (msg.what == 1) {
				// The branches for 1, 2 and 3 are the only places that set CheckSession back to
				// true, which re-enables relogin on a later failure. Code 1 also returns to
				// MainActivity with CLEAR_TOP and closes this screen.
				CheckSession = true;
				Intent newIntent = new Intent(getApplicationContext(),
						MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();
			} else if (msg.what == 2) {
				CheckSession = true;
				alertMessage(getResources().getString(R.string.lbl_for_session_expire),
						false, AppointmentBookActivity.this);
			} else if (msg.what == 3) {
				CheckSession = true;
				alertMessage(getResources().getString(
						R.string.lbl_for_session_expire), false,
						AppointmentBookActivity.this);
			}
		}
	};



	/**
	 * Runs after code 215. A positive availeconsult_count books at once; with a count of 0 or
	 * below, a dialog offers to call the front desk number from the local database instead.
	 */
	public void proceedBooking(){
		int AvailEconsult  = AppPref.getPrefInt(getApplicationContext(),"availeconsult_count");
		if(AvailEconsult>0){
			bookAppointment();
		}else{
			DbManager dbMgr = DbManager.getInstance(getApplicationContext());
			String mobile = dbMgr.getFrontDeskNo();
			AlertmsgToMakeCall(getResources().getString(R.string.no_econsultcredits_avail), false,
					this,mobile);

		}
	}

	/**
	 * Re-enables the book button 1500 ms after a tap, so a quick double tap cannot start two
	 * bookings.
	 */
	private Handler HandleBookAptButton = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				btnBook.setEnabled(true);
			}
		}
	};

	public void enable(String[] items) {
		// Each token must be numeric, or parseInt throws NumberFormatException. Tokens other than
		// 2, 3, 4 and 5 are ignored. For example, "2*4" sets bMsg and bApt.
		for (String sNum : items) {
			if (Integer.parseInt(sNum) == 4)
				bApt = true;
			if (Integer.parseInt(sNum) == 2)
				bMsg = true;
			if (Integer.parseInt(sNum) == 3)
				bQna = true;
			if (Integer.parseInt(sNum) == 5)
				bFeedback = true;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only delegates to the superclass.
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Wires the buttons, resets the date label and fills the time spinner from cached schedule
	 * rows before loading locations.
	 */
	private void init() {
		mDbMgr = DbManager.getInstance(getApplicationContext());
		btnCancel.setOnClickListener(btnOnClickListener);

		btnBook.setOnClickListener(btnOnClickListener);
		btnDatePick.setOnClickListener(btnOnClickListener);
		initAptDate();
		updateAptTime();

		// Without preselected ids, locations come from cache or the network. Otherwise the chain
		// is filled synchronously from local tables and each spinner is positioned on the
		// requested row.
		if(!loc_trogh_find_dr)
			initLocation();
		else{
			updateLocation();
			int customerType = AppPref.getPrefInt(getApplicationContext(), "custtype");
			String cid = AppPref.getPref(getApplicationContext(), "custid");
			Cursor cloc;
			// The same query as updateLocation is used, so cursor positions match the adapter's
			// rows. Customer type 1 sees all locations; other types are filtered by custid.
			if(customerType==1){
				cloc=mDbMgr.getAptLocation();
			}else{
				cloc=mDbMgr.getAptLocationForCollege(cid);
			}

			while (cloc.moveToNext()) {
				int loc = cloc.getColumnIndex("recno");

				if (cloc.getInt(loc) == LocationId) {
					// setSelection delivers its callback later. loc_trogh_find_dr, still true at
					// that point, stops that callback from refetching doctors.
					spnLocation.setSelection(cloc.getPosition());
				}
			}
			cloc.close();

			updateSpeciality(LocationId);
			Cursor c = mDbMgr.getLocSpecialityListByLocId(LocationId);

			while (c.moveToNext()) {
				int spec = c.getColumnIndex("specid");

				// Speciality ids are compared as strings ignoring case; doctor and location ids
				// are compared as ints.
				if (c.getString(spec).equalsIgnoreCase(SpecialityId)) {
					spnSpeciality.setSelection(c.getPosition());
				}
			}
			c.close();

			// SpecialityId is passed as a string; on a fresh intent it can be null, which makes
			// this argument "null".
			updateDoctors("" + SpecialityId, LocationId);

			Cursor cdoc = mDbMgr.getDocList_byLocSpec_and_ByLocId(SpecialityId, LocationId);
			while (cdoc.moveToNext()) {
				int doc = cdoc.getColumnIndex("recno");

				if (cdoc.getInt(doc) == DoctorId) {
					spnDoctor.setSelection(cdoc.getPosition());

				}

			}
			cdoc.close();


		}
	}

	final View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel finishes the screen. The id checks below cannot match the cancel button, so
			// the missing else has no effect.
			if (v.getId() == R.id_aptnew.btn_cancel) {
				finish();
				overridePendingTransition(R.anim.empty_anim,
						R.anim.slide_out_right);
			}
			if (v.getId() == R.id_aptnew.btn_pick_date)
				showDateDialog();
			else if (v.getId() == R.id_aptnew.btn_book) {
				// The button is disabled before the network check, so even an offline tap locks it
				// for 1.5 s. Offline taps do nothing else and show no message.
				btnBook.setEnabled(false);
				HandleBookAptButton.sendEmptyMessageDelayed(1, 1500);

				if (Util.isNetworkOnline(getApplicationContext())) {
					if(apt_type==2){
						showProgress(getString(R.string.lbl_econsult_check));
						// The credit check replies with 215, which leads to proceedBooking, or 216
						// on failure.
						new checkAvailQaAndEconsultThread(getApplicationContext(), mHandler).start();
					}else
						bookAppointment();
				}
			}
		}
	};

	private void initLocation() {
		int customerType = AppPref.getPrefInt(getApplicationContext(), "custtype");
		String cid = AppPref.getPref(getApplicationContext(), "custid");
		Cursor cloc;
		if(customerType==1){
			cloc=mDbMgr.getAptLocation();
		}else{
			cloc=mDbMgr.getAptLocationForCollege(cid);
		}
		// Only the row count is needed here, so the cursor is closed at once. An empty cache
		// triggers a fetch whose reply 120 calls updateLocation.
		int count = cloc.getCount();
		cloc.close();
		if (count > 0)
			updateLocation();
		else {
			pbrLocation.setVisibility(View.VISIBLE);
			new GetAppNewLocationThread(getApplicationContext(), mHandler).start();
		}
	}

	private void updateLocation() {
		int customerType = AppPref.getPrefInt(getApplicationContext(), "custtype");
		String cid = AppPref.getPref(getApplicationContext(), "custid");
		Cursor cloc;
		if(customerType==1){
			 cloc=mDbMgr.getAptLocation();
		}else{
			cloc=mDbMgr.getAptLocationForCollege(cid);
		}

		// With no rows, a placeholder array is shown, so the location listener maps its item id
		// through getAptLocationRecno like any other row.
		if (cloc.getCount() == 0) {
			ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(this,
					R.layout.custom_spn_location, getResources().getStringArray(R.array.emptylocations));
			emptyAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnLocation.setAdapter(emptyAdapter);
		} else {
			// startManagingCursor hands the cursor's lifecycle to the activity, because the
			// adapter keeps reading it after this method returns.
			startManagingCursor(cloc);
			SimpleCursorAdapter mLocAdapter = new SimpleCursorAdapter(this,
					R.layout.custom_spn_location, cloc,
					new String[] { "locationname" },
					new int[] { android.R.id.text1 },
					1);
			mLocAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnLocation.setAdapter(mLocAdapter);
		}
		pbrLocation.setVisibility(View.GONE);
	}

	final AdapterView.OnItemSelectedListener locationItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {

			// The item id is the cursor row id, which is mapped to the location's recno and its
			// customer id. A recno of 0 leaves everything unchanged.
			int locationid = mDbMgr.getAptLocationRecno(id);
			String cid = mDbMgr.getAptLocationCustId(id);
			if (locationid != 0) {
				LocationId = locationid;
				if (!loc_trogh_find_dr) {
					if (!Util.isNetworkOnline(getApplicationContext()))
						return;
					pbrDoctor.setVisibility(View.VISIBLE);
					pbrSpeciality.setVisibility(View.VISIBLE);
					// The reply 222 rebuilds the speciality spinner for LocationId; 223 empties
					// both dependent spinners.
					new GetLocationDoctorThread(getApplicationContext(), mHandler,
							locationid, cid).start();
				}
				loc_trogh_find_dr = false;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private void updateSpeciality(int locationid) {
		Cursor c = mDbMgr.getLocSpecialityListByLocId(locationid);
		startManagingCursor(c);
		// moveToNext serves only as a non-empty test. The selection listener is attached only when
		// rows exist, so the placeholder never triggers a doctor load.
		if (c.moveToNext()) {
			SimpleCursorAdapter mSpecAdapter = new SimpleCursorAdapter(this,
					R.layout.custom_spn_spec, c, new String[] { "deptname" },
					new int[] { android.R.id.text1 },
					1);
			mSpecAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnSpeciality.setAdapter(mSpecAdapter);
			spnSpeciality
					.setOnItemSelectedListener(specialityItemSelectedListener);
 
		} else {
			showEmptySpeciality();
		}
		pbrSpeciality.setVisibility(View.GONE);
	}

	final AdapterView.OnItemSelectedListener specialityItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			// The selected row id is mapped to the speciality record number, which updateDoctors
			// receives as a string.
			int specid = mDbMgr.getLocSpecRecno((int) id);
			if (!doc_trogh_find_dr)
				updateDoctors("" + specid, LocationId);

			doc_trogh_find_dr = false;

		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private void updateDoctors(String specid, int locid) {
		// Doctors are filtered by both speciality and location.
		Cursor c = mDbMgr.getDocList_byLocSpec_and_ByLocId(specid, locid);
		startManagingCursor(c);

		if (c.moveToNext()) {
			SimpleCursorAdapter mDocAdapter = new SimpleCursorAdapter(this,
					R.layout.custom_spinner_dr, c,
					new String[] { "dispname" },
					new int[] { android.R.id.text1 },
					1);
			mDocAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnDoctor.setAdapter(mDocAdapter);
			spnDoctor.setOnItemSelectedListener(doctorItemSelectedListener);
		} else {
			showEmptyDocs();
		}
		pbrDoctor.setVisibility(View.GONE);
	}

	final AdapterView.OnItemSelectedListener doctorItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			// Changing the doctor always drops the listed time slots. The date label resets only
			// while doctoravailable is true.
			showEmptyAptTime();
			if (doctoravailable)
				initAptDate();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private void showEmptySpeciality() {
		doctoravailable = false;
		ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spn_spec, getResources()
						.getStringArray(R.array.emptyspeciality));
		emptyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnSpeciality.setAdapter(emptyAdapter);
	}

	private void showEmptyDocs() {
		doctoravailable = false;
		ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_dr, getResources().getStringArray(
						R.array.emptydocs));
		emptyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnDoctor.setAdapter(emptyAdapter);
	}
	
	private void showEmptyLocation() {
		doctoravailable = false;
		ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spn_location, getResources().getStringArray(
						R.array.emptylocations));
		emptyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnLocation.setAdapter(emptyAdapter);
	}

	/**
	 * The first entry of this placeholder array is what bookAppointment compares against to detect
	 * that no real slot was chosen.
	 */
	private void showEmptyAptTime() {
		ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spn_time, getResources().getStringArray(
						R.array.emptyapttime));
		emptyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnAptTime.setAdapter(emptyAdapter);
	}

	private void initAptDate() {
		Calendar cal = Calendar.getInstance();
		// "Select Date" cannot be parsed as dd-MM-yyyy, so bookAppointment rejects the booking
		// until a date is picked.
		dateTv.setText("Select Date");
		// The dialog exists only after the first date pick; resetting it makes the next open start
		// at today.
		if (datePickDialog != null)
			datePickDialog.updateDate(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	private void updateAptTime() {
		// The time slots come from a single schedule table, not from the currently selected
		// doctor; the availability thread refills that table.
		if (mDbMgr.getDocSchedCount() == 0) {
			showEmptyAptTime();
		} else {
			Cursor c = mDbMgr.getDocSchedList();
			startManagingCursor(c);
			SimpleCursorAdapter mTimeAdapter = new SimpleCursorAdapter(this,
					R.layout.custom_spn_time, c, new String[] { "slots" },
					new int[] { android.R.id.text1 },
					1);
			mTimeAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnAptTime.setAdapter(mTimeAdapter);
		}
		pbrPickDate.setVisibility(View.GONE);
	}

	private void showDateDialog() {
		// The dialog is built once and reused, so it reopens on the last date picked unless
		// initAptDate has reset it.
		if (datePickDialog == null) {
			Calendar cal = Calendar.getInstance();
			int current_yearr = cal.get(Calendar.YEAR);
			int current_monthh = cal.get(Calendar.MONTH);
			int current_dayy = cal.get(Calendar.DATE);

			// Rebuilding the calendar from year, month and day drops the time of day.
			Calendar c = new GregorianCalendar(current_yearr, current_monthh,
					current_dayy);
			datePickDialog = new CustomDialog(this, dateSetListener, c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),true);
		}
		datePickDialog.show();
	}

	final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			// The month is zero-based, as DatePicker delivers it, which matches Calendar.set.
			cal.set(year, monthOfYear, dayOfMonth);
			// dd-MM-yyyy gives a two-digit day and month; bookAppointment parses the label back
			// with the same pattern.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
			dateTv.setText(sdf.format(cal.getTime()));
			updateAppointmentSchedule(cal.getTime());
		}
	};

	private void showProgress(String title) {
		// A non-null but hidden dialog is only dismissed, and no new one is shown; otherwise a new
		// indeterminate dialog is shown and stored.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else {
			mProgressDialog = ProgressDialog.show(this, null, title, true);
		}
	}
	
	private void updateAppointmentSchedule(Date aDate) {
		try {
			// The doctor spinner's row id maps to the doctor id, and the location row id maps to
			// its recno, as in bookAppointment.
			int id = (int) spnDoctor.getSelectedItemId();

			int docid = mDbMgr.getLocDocId(id);
			int locationid = mDbMgr.getAptLocationRecno(spnLocation.getSelectedItemId());
			String doa =  new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(aDate);

			// The reply 150 refills the slots and 151 reports a failure; both hide pbrPickDate
			// again.
			new GetDoctorAvailabilityThread(getApplicationContext(), mHandler, docid, doa,
					locationid,apt_type).start();
			pbrPickDate.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in a fixed order, and the first failure shows its alert and returns false: name,
	 * name pattern, mobile, mobile length, location, doctor, speciality, date, then time slot.
	 */
	private boolean bookAppointment() {
		boolean res = false;
		int locationid = mDbMgr.getAptLocationRecno(spnLocation.getSelectedItemId());
		String name = edt_name.getText().toString();
		String mobile = edt_mobile.getText().toString();

		if (name.trim().equals("")) {
			alertMessage(getResources().getString(R.string.patient_name),
					false, AppointmentBookActivity.this);
			edt_name.setText("");
			edt_name.requestFocus();
			return false;
		}if (!Util.isValidText(name)) {
			alertMessage(getResources().getString(R.string.lbl_newreg_error_patternnamenotvalid),
					false, AppointmentBookActivity.this);
			edt_name.requestFocus();
			return false;
		} else if (mobile.trim().equals("")) {
			alertMessage(getResources().getString(R.string.mobile_number),
					false, AppointmentBookActivity.this);
			edt_mobile.setText("");
			edt_mobile.requestFocus();
			return false;
		} else if (mobile.length()<10) {
			alertMessage(getResources().getString(R.string.mobile_number_validation),
					false, AppointmentBookActivity.this);
			edt_mobile.requestFocus();
			return false;
		} else if (locationid == 0) {
			alertMessage(getResources().getString(R.string.lbl_aptlocation_invalid),
					false, AppointmentBookActivity.this);
			return false;
		}
		int docid = mDbMgr.getLocDocId(spnDoctor.getSelectedItemId());
		if (docid == 0) {
			alertMessage(getResources().getString(R.string.lbl_aptspecdoc_invalid),
					false, AppointmentBookActivity.this);
			return false;
		}
		// The speciality is looked up from the selected doctor row rather than from the speciality
		// spinner.
		String specid = mDbMgr.getLocSpecId(spnDoctor.getSelectedItemId());

		if (specid.length() == 0) {
			alertMessage(getResources().getString(R.string.lbl_aptspec_invalid),
					false, AppointmentBookActivity.this);
			return false;
		}
		String doa;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
			String sPickedDate = dateTv.getText().toString();
			// Parsing the label both checks that a date was picked and normalises it to the same
			// pattern.
			Date aDate = sdf.parse( sPickedDate );
			doa = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format( aDate );
		} catch (ParseException e) {
			alertMessage(getResources().getString(R.string.lbl_aptdate_invalid),
					false, AppointmentBookActivity.this);
			return false;

		}

		String emptyAppTime = getResources().getStringArray(
				R.array.emptyapttime)[0];
		// Reads the slot text from the selected row's view, because cursor and array adapters
		// expose different item types.
		String apttime = ((TextView) spnAptTime.getSelectedView().findViewById(
				android.R.id.text1)).getText().toString();
		if (apttime.equalsIgnoreCase(emptyAppTime)) {
			alertMessage(getResources().getString(R.string.lbl_apttime_invalid),
					false, AppointmentBookActivity.this);
			return false;

		}
		String reason = edtReason.getText().toString();
		// The booking thread replies 133 on success, or 144 or 155 on failure.
		showProgress(getString(R.string.please_wait));
		// patient name, mobile and reason are sent joined by "***"
		new AppointmentBookThread(getApplicationContext(),mHandler, docid, doa, locationid, specid, apttime,
				name+"***"+mobile + "***" + reason,apt_type).start();
		res = true;
		return res;
	}

	/**
	 * Splits on a literal separator, not a regex, and keeps empty pieces. A null input returns
	 * null. For example, "a***b***" with "***" gives "a", "b" and "". The first match yields "a"
	 * and leaves "b***"; the second yields "b" and leaves ""; the empty remainder is added last.
	 */
	public static String[] splitStringWithSeparator(String original,
			String separator) {
		String[] result = null;

		if (original == null) {
			result = null;
		} else {
			Vector<String> nodes = new Vector<String>();
			String string = separator;

			// Parse nodes into vector
			int index = original.indexOf(string);
			while (index >= 0) {
				nodes.addElement(original.substring(0, index));
				original = original.substring(index + string.length());
				index = original.indexOf(string);
			}
			// Get the last node
			nodes.addElement(original);

			// Create splitted string array
			result = new String[nodes.size()];
			if (nodes.size() > 0) {
				for (int loop = 0; loop < nodes.size(); loop++) {
					result[loop] = (String) nodes.elementAt(loop);
				}
			}
			nodes.removeAllElements();
		}
		return result;
	}

	final View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The home icon clears the stack back to MainActivity, while the back arrow only
			// closes this screen.
			if (v == ivIcon) {
				Intent intent = new Intent(AppointmentBookActivity.this,
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fadein,
						R.anim.slide_out_right);
			} else if (v == ivBack) {
				finish();
				overridePendingTransition(R.anim.empty_anim,
						R.anim.slide_out_right);
			}
		}

	};

	/**
	 * CheckSession is set to false only when a login starts. If the stored credentials are missing
	 * or the device is offline, no login starts and a later refusal may try again.
	 */
	private void sessionExpire() {
		// The stored mobile number serves as the login identifier, together with the MD5 password
		// hash.
		String mAutoLoginEmail = null, mAutoLoginPassword = null;
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		mAutoLoginEmail = dbMgr.getMobile();
		mAutoLoginPassword = dbMgr.getPasswordMD5();
		if (mAutoLoginEmail != null && mAutoLoginPassword != null) {
			if (Util.isNetworkOnline(getApplicationContext())) {
				CheckSession = false;
				showProgress(getString(R.string.session_expiration));
				new CheckLoginThread(mAutoLoginEmail, mAutoLoginPassword,
						mHandler, getApplicationContext(), true).start();

			}
		}
	}

	@Override
	public void onBackPressed() {
		// The superclass already finishes the activity; the calls after it set the slide-out
		// animation.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a showing progress dialog so it does not outlive the activity's window.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}

}
