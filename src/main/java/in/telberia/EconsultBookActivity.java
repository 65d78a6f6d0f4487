/*
 * Runs the screen for booking an e-consultation. The user picks a speciality, a doctor, a
 * preferred method, a date from a calendar grid and a time slot, and may apply a promo code before
 * booking. Specialities and doctors come from the local DbManager tables, or are downloaded by
 * background threads when those tables are empty. Every background thread reports back through
 * mHandler with an integer message code. Pressing Book runs validateFields, then an availability
 * check whose reply (code 215) sets paymentMode and allowBoolingStatus and calls bookEconsult.
 * That call either books at once or opens the payment screen, whose result arrives through
 * mPaymentReceiver and calls bookEconsult again.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.adapters.CalendarAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.ApplyPromoCodeThread;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.EconsultBookThread;
import in.telberia.threads.EconsultDocListDownloadThread;
import in.telberia.threads.EconsultSpecialityThread;
import in.telberia.threads.GetEconsultDateSchedule;
import in.telberia.threads.GetEconsultTimeSchedule;
import in.telberia.threads.checkAvailQaAndEconsultThread;
import in.telberia.util.Util;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

public class EconsultBookActivity extends CommonActivity {
	/**
	 * Broadcast action that mPaymentReceiver is registered for in onCreate; the intent must carry
	 * a boolean "status" extra and a "payment" string extra.
	 */
	public static final String PAYMENT_NOTIFY = "in.smartrx.payment";
	private static final String TAG = "EconsultNewActivity";
	private LinearLayout layCode, layRemoveCode, titleLayout,calendarLayout;
	private RelativeLayout laySpeciality, layDoctors;
	private Spinner spnSpeciality, spnDoctor, spnPreferredMethod, spnAptTime;
	private Button btnBook, btnCancel, btnDocProfile;

	private ArrayList<String> timelist;

	private EditText edtCode;
	private TextView tv_subtitle,tvFees,tvPriceLabel,tvOldPriceLabel,tvActualFee,tvDate;
	private TextView tvRemoveCode;

	/**
	 * Time slot text saved by validateFields; ShowEmptyTimeSlot resets it to the placeholder
	 * entry.
	 */
	private String time = "";
	private ImageView ivIcon, ivBack;
	private String doa = "";
	/**
	 * specId and docId are written by validateFields only; bookEconsult reads fresh values into
	 * locals of the same names.
	 */
	int specId = 0;
	int docId = 0;

	String SpecialityId, SpecilityName, DoctorName;
	private int LocationId;

	/**
	 * Doctor id seen by the previous doctor selection; when the new selection differs, the chosen
	 * date and time slots are cleared.
	 */
	private int selectedDrId;
	private ProgressDialog mProgressDialog;

	private ProgressBar pbrSpeciality, pbrDoctor, pbrTime;
	private DbManager mDbMgr;
	/**
	 * Fee in rupees for the selected doctor, set by DoctorItemSelectedListener; 0 means the
	 * consultation is shown as free.
	 */
	private int payment = 0;
	/**
	 * Fee after a promo discount, filled by updatePricing; reset to 0 when the promo is removed or
	 * the doctor changes.
	 */
	private int discountPayment = 0;
	/**
	 * Promo id returned with an accepted code; 0 means no promo is applied, and bookEconsult
	 * passes it to the booking thread.
	 */
	private int promoId = 0;
	private int AvailEconsult = 0;

	/**
	 * spec_id and doc_id come from the launching intent, and the two flags make the preselection
	 * happen once. Each flag is cleared after its first use so later rebuilds of a list keep the
	 * user's own choice.
	 */
	private String spec_id;
	private int doc_id;
	private boolean spec_from_find_doc = false;
	private boolean doc_from_find_doc = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		// The calendar, spinners and title views below must all exist in this layout before any
		// listener or adapter is attached.
		setContentView(R.layout.activity_econsult_book);

		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		tv_subtitle = (TextView) titleLayout.findViewById(R.id.sub_title);
		tv_subtitle.setText(getString(R.string.e_consult));
		
		tvRemoveCode = (TextView) findViewById(R.id.tv_applied_code);
		tvDate = (TextView)findViewById(R.id.tv_date);
		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
		ivIcon.setOnClickListener(iconClickListener);
		ivBack.setOnClickListener(iconClickListener);
		
		laySpeciality = (RelativeLayout) findViewById(R.id.lay_speciality);
		layDoctors = (RelativeLayout) findViewById(R.id.lay_doctor);
		calendarLayout = (LinearLayout) findViewById(R.id.Calender_layout);
		layCode = (LinearLayout) findViewById(R.id.lay_code);
		layRemoveCode = (LinearLayout) findViewById(R.id.lay_remove_code);
		edtCode = (EditText) findViewById(R.id.edt_code);
		tvFees = (TextView) findViewById(R.id.tv_fee);
		tvPriceLabel = (TextView) findViewById(R.id.tv_price_label);
		tvOldPriceLabel = (TextView) findViewById(R.id.tv_old_price_label);
		tvActualFee = (TextView) findViewById(R.id.tv_actual_fee);
		spnSpeciality = (Spinner) findViewById(R.id.spn_speciality);
		spnSpeciality
				.setOnItemSelectedListener(specialityItemSelectedListener);

		spnDoctor = (Spinner) findViewById(R.id.spn_doctor);
		spnDoctor.setOnItemSelectedListener(DoctorItemSelectedListener);

		spnPreferredMethod = (Spinner) findViewById(R.id.spinner_preferedmethod);
		spnAptTime = (Spinner) findViewById(R.id.spn_pick_time);

		pbrSpeciality = (ProgressBar) findViewById(R.id.pbr_speciality);
		pbrDoctor = (ProgressBar) findViewById(R.id.pbr_doctor);
		pbrTime = (ProgressBar) findViewById(R.id.pbr_pick_date);

		btnBook = (Button) findViewById(R.id.btn_book);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnDocProfile = (Button) findViewById(R.id.btn_doc_profile);

		tvDate.setOnClickListener(ClickListener);
		calendarLayout.setOnClickListener(ClickListener);

		btnBook.setOnClickListener(ClickListener);
		btnCancel.setOnClickListener(ClickListener);

		mDbMgr = DbManager.getInstance(getApplicationContext());
		
		// Builds the calendar grid before any schedule is loaded; datelist is still null here, so
		// the grid starts without marked dates.
		getCalender();
		
		// Emptying the doctor table forces initRefDoc to download a fresh doctor list the first
		// time a speciality is selected.
		mDbMgr.clearReferalDocList();

		// Puts the "No Time Slots Available" placeholder into the time spinner until a date is
		// picked.
		ShowEmptyTimeSlot();

		// The extras must be read before initSpeciality, because updateSpeciality may run at once
		// from the cached table and use spec_from_find_doc.
		if (getIntent().hasExtra("speciality_id")) {

			spec_id = getIntent().getStringExtra("speciality_id");
			doc_id = getIntent().getIntExtra("doctor_id", 0);
			spec_from_find_doc = true;
			doc_from_find_doc = true;
		}

		initSpeciality();
		initPreferedMethod();

		AvailEconsult = AppPref.getPrefInt(getApplicationContext(),
				"availeconsult_count");
		// With remaining e-consult credits, paymentMode 1 makes the doctor listener hide the fee
		// views.
		if (AvailEconsult > 0) {
			paymentMode = 1;
		}
		
		// Registered here and unregistered in onDestroy, so payment results are received for the
		// activity's whole lifetime.
		registerReceiver(mPaymentReceiver, new IntentFilter(PAYMENT_NOTIFY));

	}

	/**
	 * Expects a result of the form "promoId***percentage" (the regex escapes each asterisk). The
	 * discounted fee is rounded up: with payment 499 and 12.5, 499 - 62.375 = 436.625 becomes 437.
	 * A non-numeric part makes parseInt or parseFloat throw, and that is not caught here.
	 */
	private void updatePricing(String result) {
		String resultArray[] = result.split("\\*\\*\\*");
		promoId = Integer.parseInt(resultArray[0]);
		float discount_percentage = Float.parseFloat(resultArray[1]);
		discountPayment = (int) Math.ceil(payment - payment
				* discount_percentage / 100);
		tvPriceLabel.setVisibility(View.VISIBLE);
		tvFees.setText("Rs." + discountPayment);
		tvOldPriceLabel.setVisibility(View.VISIBLE);
		tvActualFee.setVisibility(View.VISIBLE);
		tvActualFee.setText("Rs." + payment);
		layRemoveCode.setVisibility(View.VISIBLE);
		// Shows the applied code next to the remove button, while the code entry row is hidden.
		tvRemoveCode.setText(edtCode.getText().toString());
		layCode.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initPreferedMethod() {

		// Item ids of an ArrayAdapter equal positions, which bookEconsult turns into the method
		// number by adding 1.
		ArrayAdapter<String> preferred_method_adapter = new ArrayAdapter<String>(
				this, R.layout.custom_spinner_item,
				getResources().getStringArray(R.array.preferred_method));

		preferred_method_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spnPreferredMethod.setAdapter(preferred_method_adapter);
	}

	/**
	 * Uses the cached speciality table when it has rows; otherwise a download thread is started,
	 * and its reply is handled as code 420 (refresh) or 421 (error).
	 */
	private void initSpeciality() {

		int specCount = mDbMgr.getHSpecCount();
		if (specCount > 0) {
			updateSpeciality();
		} else {
			pbrSpeciality.setVisibility(View.VISIBLE);
			new EconsultSpecialityThread(getApplicationContext(), mHandler)
					.start();
		}

	}

	/**
	 * Rebuilds the speciality spinner from the DB and maps the "deptname" column to text1. The
	 * last adapter argument, 1, is CursorAdapter's auto-requery flag. Setting the adapter fires
	 * specialityItemSelectedListener, which loads the doctors for the selected speciality.
	 */
	private void updateSpeciality() {

		if (mDbMgr.getHSpecCount() == 0) {
			showEmptySpeciality();
		} else {

			Cursor c = mDbMgr.getHSpecList();
			SimpleCursorAdapter mLocAdapter = new SimpleCursorAdapter(this,
					R.layout.custom_spn_spec, c, new String[] { "deptname" },
					new int[] { android.R.id.text1 }, 1);

			mLocAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnSpeciality.setAdapter(mLocAdapter);
			if (spec_from_find_doc) {

				// A fresh cursor sits before its first row, so the scan in
				// setSpecialtyFromFindDoctors covers every row.
				setSpecialtyFromFindDoctors(c);
				spec_from_find_doc = false;
			}
		}

		// Runs on both branches, so the spinner's progress bar never stays visible after this
		// call.
		pbrSpeciality.setVisibility(View.GONE);

	}

	private void showEmptySpeciality() {
		ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item,
				getResources().getStringArray(R.array.emptyspeciality));
		emptyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnSpeciality.setAdapter(emptyAdapter);
	}

	/**
	 * Loads the doctor spinner for the speciality that is selected now. With an empty doctor table
	 * and a network, a download thread is started, and its reply (310 or 311) calls back here or
	 * shows the empty list. Offline with an empty table, nothing is shown or started.
	 */
	private void initRefDoc() {

		if (mDbMgr.getReferalDocCount() == 0) {
			if (Util.isNetworkOnline(getApplicationContext())) {
				pbrDoctor.setVisibility(View.VISIBLE);
				new EconsultDocListDownloadThread(getApplicationContext(),
						mHandler).start();
			}
		} else {
			pbrDoctor.setVisibility(View.GONE);

			// The spinner's item id is a row id; getHSpecRecno turns it into the speciality recno
			// used to filter doctors.
			int specId = mDbMgr.getHSpecRecno(spnSpeciality.getSelectedItemId());

			Cursor c = mDbMgr.getReferalDocListBySpecid(specId);
			SimpleCursorAdapter mDocsAdapter = new SimpleCursorAdapter(this,
					R.layout.custom_spinner_item, c,
					new String[] { "dispname" },
					new int[] { android.R.id.text1 }, 1);
			mDocsAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// changeCursor(null) closes the previous doctor cursor before the adapter is replaced.
			if (spnDoctor.getAdapter() instanceof SimpleCursorAdapter) {
				((SimpleCursorAdapter) spnDoctor.getAdapter()).changeCursor(null);
			}
			spnDoctor.setAdapter(mDocsAdapter);
			// Only the first doctor list built after launch is preselected from the intent's
			// doctor_id.
			if (doc_from_find_doc) {

				setDoctorsFromFindDoctors(c);
				doc_from_find_doc = false;
			}

		}

	}

	/**
	 * Scans every row and compares the trimmed "recno" text with spec_id, ignoring case. If
	 * several rows match, the last match's position stays selected, and the cursor is left past
	 * its end.
	 */
	private void setSpecialtyFromFindDoctors(Cursor Spec_cursor) {

		while(Spec_cursor.moveToNext()) {
		    int spec = Spec_cursor.getColumnIndex("recno");
			
			if (Spec_cursor.getString(spec).trim()
					.equalsIgnoreCase(spec_id)) {
				
		    spnSpeciality
			.setSelection(Spec_cursor.getPosition());
				
			}
		
		}
		
	}

	/**
	 * Same scan as for specialities, but compares "recno" as an int with doc_id; a doc_id of 0
	 * matches only a row whose recno is 0.
	 */
	private void setDoctorsFromFindDoctors(Cursor doc_cursor) {

		while(doc_cursor.moveToNext()) {
		    int docid = doc_cursor.getColumnIndex("recno");
			
			if (doc_cursor.getInt(docid) == doc_id) {
			
		        	spnDoctor.setSelection(doc_cursor.getPosition());
				
			}
		
		}
		
	}

	private void showEmptyDocs() {
		pbrDoctor.setVisibility(View.GONE);
		ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_dr,
				getResources().getStringArray(R.array.emptydocs));
		emptyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnDoctor.setAdapter(emptyAdapter);
	}

	/**
	 * Shows a new indeterminate dialog unless a dialog object exists that is not showing; in that
	 * case the old one is only dismissed and nothing new appears. mHandler nulls the field after
	 * each message, so the usual path creates a new dialog.
	 */
	private void showProgress(String title) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else
			mProgressDialog = ProgressDialog.show(this, null, title, true);

	}

	/**
	 * Dispatches by view id for the promo apply button, the promo remove button and the doctor
	 * profile button.
	 */
	public void buttonclick(View v) {
		if (v.getId() == R.id.btn_apply) {

			// An empty code is rejected locally. Otherwise the code is sent with the stored
			// display name and mobile, and the reply arrives as code 1111 or 1112.
			if (edtCode.getText().toString().length() == 0) {
				alertMessage(getString(R.string.promo_error), false, this);
			} else {

				String Name = DbManager.getInstance(getApplicationContext())
						.getDispname();
				String Mobile = DbManager.getInstance(getApplicationContext())
						.getMobile();
				showProgress(getString(R.string.please_wait));
				new ApplyPromoCodeThread(this, mHandler, 1, edtCode.getText()
						.toString(), Name, Mobile).start();
			}

		} else if (v.getId() == R.id.btn_reomve) {
			// Removing the promo restores the full fee display and clears both promo fields, so
			// bookEconsult charges payment again.
			tvFees.setText("Rs." + payment);
			tvPriceLabel.setVisibility(View.VISIBLE);
			layCode.setVisibility(View.VISIBLE);
			layRemoveCode.setVisibility(View.GONE);
			tvOldPriceLabel.setVisibility(View.GONE);
			tvActualFee.setVisibility(View.GONE);
			discountPayment = 0;
			promoId = 0;
		} else if (v.getId() == R.id.btn_doc_profile) {

			int docId = mDbMgr.getRefralDocId(spnDoctor.getSelectedItemId());
			int specId = mDbMgr.getHSpecRecno(spnSpeciality.getSelectedItemId());
			// Only a positive doctor id opens a profile; the -1 and 0 ids used elsewhere for no
			// specific doctor are skipped.
			if (docId > 0) {
				Cursor c = mDbMgr.getRefralDocProfile(docId,specId);

				if (c != null && c.moveToFirst()) {

					int spec_name_index = c
							.getColumnIndex("deptname");
					SpecilityName = c.getString(spec_name_index);

					int spec_id_index = c.getColumnIndex("specid");

					SpecialityId = c.getString(spec_id_index);

					int doc_name_index = c
							.getColumnIndex("dispname");
					DoctorName = c.getString(doc_name_index);

					int dspec_id_index = c
							.getColumnIndex("speciality");
					String dspeciality = c.getString(dspec_id_index);

					int dsummary_id_index = c
							.getColumnIndex("profsummary");
					c.getString(dsummary_id_index);

					int dbiography_id_index = c
							.getColumnIndex("biography");
					String dbiography = c.getString(dbiography_id_index);

					int dqualification_id_index = c
							.getColumnIndex("qualification");
					String dqualification = c
							.getString(dqualification_id_index);

					int ImgUrl_id_index = c
							.getColumnIndex("profilepic");
					String ImgUrl = c.getString(ImgUrl_id_index);

					int dexpertise_id_index = c
							.getColumnIndex("expertise");
					String dexpertise = c.getString(dexpertise_id_index);

					int dexperience_id_index = c
							.getColumnIndex("experience");
					c.getString(dexperience_id_index);

					int econ_flag_id_index = c
							.getColumnIndex("enable_econsult");
					int econ_flag = c.getInt(econ_flag_id_index);

					int docdetails_id_index = c
							.getColumnIndex("doc_details");
					String docdetails = c.getString(docdetails_id_index);

					int locid_index = c
							.getColumnIndex("locationid");
					String locdetails = c.getString(locid_index);

					// locationid may hold several ids joined by commas, and only the first is
					// passed on: "12,15" gives 12.
					if (locdetails.contains(",")) {

						LocationId = Integer.parseInt(locdetails.split(",")[0]);
					} else {
						LocationId = Integer.parseInt(locdetails);
					}

					Intent newIntent = new Intent(getApplicationContext(),
							DoctorDescriptionActivity.class);
					newIntent.putExtra("sname", SpecilityName);
					newIntent.putExtra("dname", DoctorName);
					newIntent.putExtra("dqual", dqualification);
					newIntent.putExtra("dbio", dbiography);
					newIntent.putExtra("dspec", dspeciality);
					newIntent.putExtra("dexpert", dexpertise);
					newIntent.putExtra("dimg", ImgUrl);
					newIntent.putExtra("flag_type", 1);
					newIntent.putExtra("location_id", LocationId);
					newIntent.putExtra("speciality_id", SpecialityId);
					newIntent.putExtra("doctor_id", docId);
					newIntent.putExtra("doc_details", docdetails);
					newIntent.putExtra("decon_flag", econ_flag);
					// CLEAR_TOP is set so that an instance of the profile screen already in the
					// task is reused instead of stacked.
					newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(newIntent);
				}
				// Closed whether or not a row was found, so the cursor does not outlive this
				// click.
				if (c != null) {
					c.close();
				}
			}
		}

	}

	/**
	 * Every speciality change, including the one caused by setting an adapter, rebuilds the doctor
	 * spinner.
	 */
	final AdapterView.OnItemSelectedListener specialityItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			initRefDoc();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};
	
	/**
	 * Receives every background thread's result on the main thread, and each reply first dismisses
	 * and forgets the progress dialog. Session-expired cases clear the shared sessionid_expired
	 * flag before starting a re-login through sessionExpire.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if (msg.what == 420) {
				updateSpeciality();
			} else if (msg.what == 421) {
				// The flag is reset before the re-login, so a later failure is not again treated
				// as an expired session.
				if (sessionid_expired == true) {
					pbrSpeciality.setVisibility(View.GONE);
					CommonActivity.sessionid_expired = false;
					AppPref.getPref(getApplicationContext(),
							"custid");
					sessionExpire();
				} else {
					pbrSpeciality.setVisibility(View.GONE);
					alertMessage(getResources().getString(R.string.lbl_speciality_error), false, EconsultBookActivity.this);
					showEmptySpeciality();
				}
			} else if (msg.what == 310) {
				// A download that left the table empty shows the placeholder list instead of
				// calling initRefDoc, which would only start another download.
				int cnt = mDbMgr.getReferalDocCount();
				if (cnt == 0) {
					showEmptyDocs();
				} else {
					initRefDoc();
				}
			} else if (msg.what == 311) {
				alertMessage(getResources().getString(R.string.lbl_network_error), false, EconsultBookActivity.this);
				showEmptyDocs();
			}  else if (msg.what == 150) {
                // The available dates are kept in datelist; refreshCalendar posts calendarUpdater,
                // which copies them into the grid's items.
                datelist = (ArrayList<String>) msg.obj;
                refreshCalendar();
				calendarLayout.setVisibility(View.VISIBLE);

            } else if (msg.what == 151) {
				if (sessionid_expired == true) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(),
							"custid");
					sessionExpire();
				} else
					alertMessage(getResources()
							.getString(R.string.lbl_no_slot), false, EconsultBookActivity.this);
            } else if (msg.what == 155) {
				pbrTime.setVisibility(View.GONE);
				// The received list replaces the placeholder list; an empty list leaves the time
				// spinner with no entries.
				timelist = (ArrayList<String>) msg.obj;

				showTimeSlot();
			} else if (msg.what == 156) {
				if (sessionid_expired == true) {
					pbrTime.setVisibility(View.GONE);
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(),
							"custid");
					sessionExpire();
				} else {
					pbrTime.setVisibility(View.GONE);
					alertMessage(getResources().getString(R.string.lbl_no_timeslot), false, EconsultBookActivity.this);
					ShowEmptyTimeSlot();
				}
			} else if (msg.what == 125) {
				alertMessage1(getResources().getString(R.string.lbl_econsultbook_success), true, EconsultBookActivity.this, 2);
			} else if (msg.what == 127) {

				// The front desk number from preferences is handed to the call prompt shown when
				// no e-consult credits remain.
				String mobile = AppPref.getPref(getApplicationContext(),"frontDeskNo");
				
				AlertmsgToMakeCall(getResources().getString(R.string.no_econsultcredits_avail),
						true, EconsultBookActivity.this,mobile);
			} else if (msg.what == 126) {
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(),
							"custid");
					sessionExpire();
				} else
					alertMessage(getResources().getString(R.string.lbl_econsultbook_error), false, EconsultBookActivity.this);
			} else if (msg.what == 215) {

				// Chooses how the booking is paid. The checks run in order: remaining credits give
				// mode 1, then free or fully discounted cases give mode 2 with direct booking, and
				// anything else gives mode 3 through the payment screen. For example, with no
				// credits, doctor 7, payment 500 and no promo, the last branch sets mode 3 and
				// bookEconsult opens payment for 500. This local AvailEconsult shadows the field
				// of the same name.
				int AvailEconsult = AppPref.getPrefInt(
						getApplicationContext(), "availeconsult_count");
				int paymentAmount = AppPref.getPrefInt(
						getApplicationContext(), "ecost");
				int docId = mDbMgr.getRefralDocId(spnDoctor
						.getSelectedItemId());
				
				if (AvailEconsult > 0) {
					allowBoolingStatus = true;
					paymentMode = 1;
					paymentResponse ="";
				} else if (docId == -1 && paymentAmount == 0) {
					allowBoolingStatus = true;
					paymentMode = 2;
					paymentResponse ="";
					if(apayment > 0){
						tvOldPriceLabel.setVisibility(View.VISIBLE);
						tvActualFee.setVisibility(View.VISIBLE);
						tvActualFee.setText("Rs."+apayment);	
					}
				} else if (promoId > 0 && discountPayment == 0) {
					allowBoolingStatus = true;
					paymentMode = 2;
					paymentResponse ="";
					if(apayment > 0){
						tvOldPriceLabel.setVisibility(View.VISIBLE);
						tvActualFee.setVisibility(View.VISIBLE);
						tvActualFee.setText("Rs."+apayment);	
					}
				} else if(payment == 0 && promoId == 0){
					allowBoolingStatus = true;
					paymentMode = 2;
					paymentResponse ="";
					if(apayment > 0){
						tvOldPriceLabel.setVisibility(View.VISIBLE);
						tvActualFee.setVisibility(View.VISIBLE);
						tvActualFee.setText("Rs."+apayment);	
					}	
				}else{
					allowBoolingStatus = false;
					paymentMode = 3;
				}
				// bookEconsult checks the selections again, because they may have changed while
				// the check was running.
				bookEconsult();
			} else if (msg.what == 216) {
				if (sessionid_expired) {
					sessionid_expired = false;
					sessionExpire();
				} else
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.lbl_invalid_tryagain), Toast.LENGTH_LONG)
							.show();
			} else if (msg.what == 1) {
				Intent newIntent = new Intent(getApplicationContext(),
						MainActivity.class);
				// With CLEAR_TOP, an existing MainActivity is brought forward and the screens
				// above it are removed; this screen also finishes.
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();

			} else if (msg.what == 2) {
				
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, EconsultBookActivity.this);
				
			}else if (msg.what == 3) {
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, EconsultBookActivity.this);
			} else if (msg.what == 1111) {

				String result = (String) msg.obj;
				// Any promo reply resets paymentMode to 3, even when the code is rejected.
				paymentMode = 3;
				// A one-character reply is treated as a rejected code; a longer reply is parsed by
				// updatePricing.
				if (result.length() == 1) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.promo_error), Toast.LENGTH_LONG)
							.show();
				} else {
					updatePricing(result);
				}
			} else if (msg.what == 1112) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.promo_error_other),
						Toast.LENGTH_LONG).show();
			}

		}
	};

	/**
	 * Logs in again with the stored mobile and password hash. When either is missing or the device
	 * is offline, nothing is started and no dialog is shown. The login thread replies to mHandler,
	 * which dismisses the dialog.
	 */
	private void sessionExpire() {
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		String mobile = dbMgr.getMobile();

		String passwordMD5 = dbMgr.getPasswordMD5();
		if (mobile != null && passwordMD5 != null) {
			if (Util.isNetworkOnline(getApplicationContext())) {

				showProgress(getString(R.string.session_expiration));

				new CheckLoginThread(mobile, passwordMD5,
						mHandler, getApplicationContext(),true).start();
			}

		}

	}

	/**
	 * Checks the speciality, doctor, date and time in that order, and only the first failing check
	 * shows an alert. A time equal to the placeholder text from ShowEmptyTimeSlot counts as no
	 * slot. When every check passes, the availability check runs, and its reply is handled as code
	 * 215 or 216.
	 */
	protected void validateFields() {
		specId = mDbMgr.getHSpecRecno(spnSpeciality.getSelectedItemId());
		if (specId == 0) {
			alertMessage(getString(R.string.lbl_aptspec_invalid), false,
					EconsultBookActivity.this);
		} else {
			docId = mDbMgr.getRefralDocId(spnDoctor.getSelectedItemId());
			if (docId == 0) {
				alertMessage(getString(R.string.lbl_aptspecdoc_invalid), false,
						EconsultBookActivity.this);
			} else {

				doa = tvDate.getText().toString();
				if (doa.trim().length() == 0) {
					alertMessage(getString(R.string.date_mandatory), false,
							EconsultBookActivity.this);
				} else {
					time = spnAptTime.getSelectedItem().toString();
					if (time.trim().length() == 0
							|| time.trim().equalsIgnoreCase(
									"No Time Slots Available")) {
						alertMessage(getString(R.string.lbl_apttime_invalid),
								false, EconsultBookActivity.this);
					} else {

						showProgress(getString(R.string.lbl_econsult_check));
						new checkAvailQaAndEconsultThread(
								getApplicationContext(), mHandler).start();
					}
				}
			}
		}
	}
	
	/**
	 * Runs the same checks as validateFields on fresh values, then either books or sends the user
	 * to pay. allowBoolingStatus decides which path is taken; it is set by the 215 reply or by the
	 * payment broadcast.
	 */
	protected void bookEconsult() {
		int specId = mDbMgr.getHSpecRecno(spnSpeciality.getSelectedItemId());
		if (specId == 0) {
			alertMessage(getString(R.string.lbl_aptspec_invalid), false,
					EconsultBookActivity.this);
		} else {
			int docId = mDbMgr.getRefralDocId(spnDoctor.getSelectedItemId());
			if (docId == 0) {
				alertMessage(getString(R.string.lbl_aptspecdoc_invalid), false,
						EconsultBookActivity.this);
			} else {

				String doa = tvDate.getText().toString();
				if (doa.trim().length() == 0) {
					alertMessage(getString(R.string.date_mandatory), false,
							EconsultBookActivity.this);
				} else {
					String time = spnAptTime.getSelectedItem().toString();
					if (time.trim().length() == 0
							|| time.trim().equalsIgnoreCase(
									"No Time Slots Available")) {
						alertMessage(getString(R.string.lbl_apttime_invalid),
								false, EconsultBookActivity.this);
					} else {

						// ArrayAdapter item ids equal positions, so the first method becomes 1,
						// the second 2, and so on.
						int preferedMethod = (int) (spnPreferredMethod
								.getSelectedItemId() + 1);

						if (allowBoolingStatus == true) {
							showProgress(getString(R.string.please_wait));
							// specId is sent as a string, and paymentResponse is empty unless a
							// payment broadcast supplied it.
							new EconsultBookThread(getApplicationContext(),
									mHandler, docId, doa, specId + "", time,
									preferedMethod, paymentMode,paymentResponse,promoId).start();
						} else {

							Intent newIntent = new Intent(
									getApplicationContext(),
									PaymentPagerActivity.class);
							newIntent
									.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// With a promo applied, the discounted fee is charged; otherwise the
							// full payment is.
							if(promoId != 0){
								newIntent.putExtra("amount", discountPayment);
							} 
							else{
								newIntent.putExtra("amount",payment);
							}
							startActivity(newIntent);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Recomputes pricing and resets promo state on every doctor selection, including the selection
	 * fired when a new adapter is set.
	 */
	final AdapterView.OnItemSelectedListener DoctorItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			
			promoId = discountPayment = 0;
			edtCode.setText("");
			tvOldPriceLabel.setVisibility(View.GONE);
			tvActualFee.setVisibility(View.GONE);
			layRemoveCode.setVisibility(View.GONE);
			
			int docId = mDbMgr.getRefralDocId(spnDoctor
					.getSelectedItemId());
			// An id of -1 stands for a choice with no individual doctor, so the profile button is
			// hidden.
			if(docId == -1 ){
				btnDocProfile.setVisibility(View.GONE);
			}else{
				btnDocProfile.setVisibility(View.VISIBLE);
			}

			if (selectedDrId != docId) {
				selectedDrId = mDbMgr.getRefralDocId(spnDoctor
						.getSelectedItemId());
				tvDate.setText("");
				ShowEmptyTimeSlot();
			}
		
			// A doctor-specific price above 0 wins; otherwise the default price is used. The
			// "actual" prices feed apayment, which is shown as the original fee.
			int defaultPrizing = mDbMgr.getRefralDocDefaultPrizing();
			int doctorPrizing = mDbMgr.getRefralDocEconPrizing(spnDoctor
					.getSelectedItemId());
			
			int adefaultPrizing = mDbMgr.getActualRefralDocDefaultPrizing();
			int adoctorPrizing = mDbMgr.getActualRefralDocEconPrizing(spnDoctor
					.getSelectedItemId());
			
			if(doctorPrizing > 0){
				payment = doctorPrizing;
				apayment = adoctorPrizing;
			}else{
				payment = defaultPrizing;
				apayment = adefaultPrizing;
			}
			// Free case: with payment 0, adoctorPrizing 300 and doctor 5, the screen shows "Free"
			// and Rs.300 as the original fee, and promo entry is hidden.
			if (payment == 0) {
				tvPriceLabel.setVisibility(View.VISIBLE);
				tvFees.setVisibility(View.VISIBLE);
				tvFees.setText("Free");
				if(adoctorPrizing > 0  && docId != -1){
					tvOldPriceLabel.setVisibility(View.VISIBLE);
					tvActualFee.setVisibility(View.VISIBLE);
					tvActualFee.setText("Rs."+adoctorPrizing);	
				}
				else if (adefaultPrizing > 0  && docId == -1 ){
					tvOldPriceLabel.setVisibility(View.VISIBLE);
					tvActualFee.setVisibility(View.VISIBLE);
					tvActualFee.setText("Rs."+adefaultPrizing);	
				}
				layCode.setVisibility(View.GONE);
			} else if (paymentMode == 1 || paymentMode == 2 && AppPref.getPrefInt(getApplicationContext(),"availeconsult_count") > 0) {
				tvPriceLabel.setVisibility(View.GONE);
				tvFees.setVisibility(View.GONE);
				tvOldPriceLabel.setVisibility(View.GONE);
				tvActualFee.setVisibility(View.GONE);
			}
			else{
				tvPriceLabel.setVisibility(View.VISIBLE);
				tvFees.setVisibility(View.VISIBLE);
				tvFees.setText("Rs." + payment);
				// While the auto campaign count is above 0, a higher actual price is shown beside
				// the fee and promo entry is hidden.
				if(AppPref.getPrefInt(getApplicationContext(),"econ_auto_camp_count") > 0 && apayment > payment){
					tvOldPriceLabel.setVisibility(View.VISIBLE);
					tvActualFee.setVisibility(View.VISIBLE);
					tvActualFee.setText("Rs."+apayment);
				}
				if(AppPref.getPrefInt(getApplicationContext(),"econ_auto_camp_count") == 0)
				layCode.setVisibility(View.VISIBLE);
				else
					layCode.setVisibility(View.GONE);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	/**
	 * Actual fee before any reduction, set by DoctorItemSelectedListener and shown by the 215
	 * branch of mHandler.
	 */
	private int apayment;
	/**
	 * One listener for the date field, the book button and the cancel button; a click on
	 * calendarLayout matches none of them and does nothing.
	 */
	final View.OnClickListener ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view == tvDate) {
				// An empty date fetches the schedule first: a positive doctor id is sent with mode
				// 2, and otherwise an empty id is sent with mode 1. The reply is handled as code
				// 150 or 151, and any reply dismisses the "Please wait" dialog.
				if(tvDate.getText().toString().trim().length() == 0){
				showProgress("Please wait");
				int docId = mDbMgr.getRefralDocId(spnDoctor
					.getSelectedItemId());
		
				if (docId > 0) {
				int doctorId = mDbMgr.getRefralDocId(spnDoctor
					.getSelectedItemId());
				new GetEconsultDateSchedule(getApplicationContext(),
					mHandler, doctorId + "", 2).start();
		
				} else {
				new GetEconsultDateSchedule(getApplicationContext(),
					mHandler, "", 1).start();
				}
				}
			else{
				
				// With a date already chosen, the calendar is only reopened, and the schedule is
				// not fetched again.
				calendarLayout.setVisibility(View.VISIBLE);
				
			}

			} 
			else if (view == btnBook) {
				// Booking starts with validation; the actual booking follows from the 215 reply.
				validateFields();
			}else if (view == btnCancel) {
				finish();
				overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
			}
		}
	};

	final View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == ivIcon) {
				Intent intent = new Intent(EconsultBookActivity.this,
						MainActivity.class);
				// CLEAR_TOP returns to an existing MainActivity and removes the screens above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);

			} else if (view == ivBack) {
				finish();
				overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
			}

		}
	};
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Gives the back key the same slide-out animation as the cancel and back buttons.
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}
	/**
	 * Requests slots for the date in tvDate, using the same doctor id and mode rule as the date
	 * request. The reply is handled as code 155 or 156, which also hides pbrTime.
	 */
	private void getTimeSlot() {

		String date = tvDate.getText().toString();
		int doctorId = mDbMgr.getRefralDocId(spnDoctor.getSelectedItemId());
		if (doctorId > 0) {
			new GetEconsultTimeSchedule(getApplicationContext(), mHandler,
					doctorId + "", 2, date).start();
		} else {
			new GetEconsultTimeSchedule(getApplicationContext(), mHandler, "",
					1, date).start();
		}

		pbrTime.setVisibility(View.VISIBLE);
	}

	/**
	 * The adapter wraps timelist as it is now, so a later replacement of the field needs another
	 * call here.
	 */
	private void showTimeSlot() {
		ArrayAdapter<String> preferred_method_adapter = new ArrayAdapter<String>(
				this, R.layout.custom_spn_time, timelist);

		preferred_method_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spnAptTime.setAdapter(preferred_method_adapter);
	}

	/**
	 * The placeholder entry is the exact text that validateFields and bookEconsult reject as no
	 * slot chosen.
	 */
	private void ShowEmptyTimeSlot() {

		timelist = new ArrayList<String>();
		timelist.add("No Time Slots Available");

		time = "No Time Slots Available";

		showTimeSlot();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mPaymentReceiver);

	}
	
	///calender method
	
	public CalendarAdapter adapter;
	public Handler handler;
	public ArrayList<String> items;
	private ArrayList<String> datelist;
	public GregorianCalendar month,itemmonth;
	
	/**
	 * Sets up the calendar grid, the month title, the previous/next arrows and the day click
	 * handling. Locale.setDefault changes the default locale for the whole process, not just this
	 * screen. itemmonth starts as a copy of the current month.
	 */
	private void getCalender(){
		
		Locale.setDefault(Locale.US);
        month = (GregorianCalendar) GregorianCalendar.getInstance();
        itemmonth = (GregorianCalendar) month.clone();
        items = new ArrayList<String>();
 
        adapter = new CalendarAdapter(this, month);
		GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(adapter);
 
        handler = new Handler();
		handler.post(calendarUpdater);
 
        TextView title  = (TextView) findViewById(R.id.title);
        // Title shows the full month name followed by the four-digit year.
        title.setText(DateFormat.format("MMMM yyyy", month));
        
        RelativeLayout  previous = (RelativeLayout) findViewById(R.id.previous);
 
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPreviousMonth();
                refreshCalendar();
            }
        });
        RelativeLayout next = (RelativeLayout) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNextMonth();
                refreshCalendar();
 
            }
        });
 
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                ((CalendarAdapter) parent.getAdapter()).setSelected(v);
                // dayString and isSlotAvailable are static lists in CalendarAdapter, read by grid
                // position.
                String selectedGridDate = CalendarAdapter.dayString
                        .get(position);

            	// first part of the date, without leading zeros
            	String gridvalueString = selectedGridDate.split("-")[0].replaceFirst(
                        "^0*", "");
                // Example: "05" loses its leading zero and parses to 5.
                int gridvalue = Integer.parseInt(gridvalueString);
                
                try{
					// Only a day marked available is accepted. Such a click fills tvDate, hides
					// the calendar and requests time slots. A position outside the list throws,
					// and the exception is caught and printed.
					if(CalendarAdapter.isSlotAvailable.get(position)){ 

						tvDate.setText(selectedGridDate);
                    calendarLayout.setVisibility(View.GONE);
                    getTimeSlot();
                    }
				}catch (Exception e) {
					e.printStackTrace();
				}
 
                // Cells in the first row with large day numbers belong to the previous month, and
                // late cells with small numbers belong to the next month; clicking either moves
                // the calendar.
                if ((gridvalue > 10) && (position < 8)) {
                    setPreviousMonth();
                    refreshCalendar();
                } else if ((gridvalue < 7) && (position > 28)) {
                    setNextMonth();
                    refreshCalendar();
                }
               
                ((CalendarAdapter) parent.getAdapter()).setSelected(v);
            }
        });
    }

    /**
     * At the last month of the year, the calendar moves to the first month of the next year, day
     * 1; otherwise only the month field is increased.
     */
    protected void setNextMonth() {
        if (month.get(GregorianCalendar.MONTH) == month
                .getActualMaximum(GregorianCalendar.MONTH)) {
           month.set((month.get(GregorianCalendar.YEAR) + 1),
                    month.getActualMinimum(GregorianCalendar.MONTH), 1);
        } else {
            month.set(GregorianCalendar.MONTH,
                    month.get(GregorianCalendar.MONTH) + 1);
        }

    }

    /**
     * At the first month of the year, the calendar moves to the last month of the previous year,
     * day 1; otherwise only the month field is decreased.
     */
    protected void setPreviousMonth() {
        if (month.get(GregorianCalendar.MONTH) == month
                .getActualMinimum(GregorianCalendar.MONTH)) {
            month.set((month.get(GregorianCalendar.YEAR) - 1),
                    month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            month.set(GregorianCalendar.MONTH,
                    month.get(GregorianCalendar.MONTH) - 1);
        }

    }

    /**
     * Rebuilds the day cells for month, posts calendarUpdater to reload the available dates, and
     * updates the title.
     */
    public void refreshCalendar() {
		TextView title = (TextView) findViewById(R.id.title);

		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		handler.post(calendarUpdater); // generate some calendar items

		title.setText(DateFormat.format("MMMM yyyy", month));

	}

	/**
	 * Rebuilds items from datelist on each run; with a null datelist the grid gets an empty list.
	 */
	public Runnable calendarUpdater = new Runnable() {

		@Override
		public void run() {
			items.clear();
			updateDates();
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}

		private void updateDates() {
			if (datelist != null){
				for (int i = 0; i < datelist.size(); i++) {
					items.add(datelist.get(i));
				}
			}
		}
	};
	
	/**
	 * True lets bookEconsult book directly, and false sends the user to the payment screen; it is
	 * set by the 215 reply and by the payment broadcast.
	 */
	private boolean allowBoolingStatus = false;
	/**
	 * 1 means credits are used, 2 means free or fully discounted, and 3 means payment is needed;
	 * it is sent with the booking request.
	 */
	private int paymentMode = 3;
	private String paymentResponse = "";
	
	/**
	 * On "status" true, stores the payment response and books with the current paymentMode; on
	 * false, shows the payment error. The intent must carry extras, because getExtras() is used
	 * without a null check.
	 */
	private BroadcastReceiver mPaymentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			allowBoolingStatus = intent.getExtras().getBoolean("status");
			paymentResponse = intent.getStringExtra("payment");
			
			if (allowBoolingStatus == true) {
				Toast.makeText(getApplicationContext(), "Payment Successful",
						Toast.LENGTH_LONG).show();

				bookEconsult();

			} else {
				alertMessage(getResources().getString(R.string.lbl_payment_error),
						false, EconsultBookActivity.this);
			}
		}
	};
}
