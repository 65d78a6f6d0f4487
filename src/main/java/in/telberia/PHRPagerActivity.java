/*
 * Lets the user add or edit one health tracker reading of six kinds (BMI, blood sugar, daily
 * activity, blood pressure, pulse, temperature), chosen by the "phrtype" extra, whose value 1 to 6
 * picks a page of a pager that cannot be swiped. A blank "phrid" extra starts a new reading
 * stamped with the current date and time; otherwise the stored date and time are read through
 * DbManager, shown, and parsed into int arrays that seed the pickers. The update button runs
 * initUpdatePHR, which reads the page's values from PhrPagerAdapter, validates and converts them,
 * shows a progress dialog and starts UpdatePhrThread with mHandler. On success mHandler calls
 * showTrackerResult, which grades the values initUpdatePHR left in fields, so the two must run in
 * that order. On failure with an expired session, sessionExpire starts a CheckLoginThread whose
 * replies also arrive at mHandler.
 */
package in.telberia;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import in.telberia.adapters.PhrPagerAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.fragments.CommonFragmentActivity;
import in.telberia.fragments.CustomViewPager;
import in.telberia.phrclass.BloodSugarClass;
import in.telberia.phrclass.BmiBusinessClass;
import in.telberia.phrclass.BpClss;
import in.telberia.phrclass.DailyActivityClass;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.UpdatePhrThread;
import in.telberia.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class PHRPagerActivity extends CommonFragmentActivity {
	
	private Button update, back;
	/**
	 * Tracker kind, 1 to 6; it also gives the pager page as PhrType - 1 and picks the branch in
	 * initUpdatePHR and showTrackerResult.
	 */
	private int PhrType = 0;
	private CustomViewPager pager;
	private PhrPagerAdapter pageAdapter;
	/**
	 * phrid is blank for a new entry and otherwise parsed as an int row id; pulse and Temp keep
	 * the text last sent so showTrackerResult can grade it after the thread replies.
	 */
	private String phrid, pulse, Temp;
	private ProgressDialog mProgressDialog;
	private LinearLayout titleLayout;
	private TextView tvSubTitle;
	private String TAG = "PhrPagerActivity";
	private BpClss Bp_class;
	private BmiBusinessClass Bmi_class;
	private BloodSugarClass blood_sugar_class;
	private DailyActivityClass activity_class;
	private TextView tv_date, tv_time;
	private String date ,time;
	/**
	 * Filled only for an existing entry, from a stored yyyy-MM-dd date, so the order is year,
	 * month (1-based), day; null means the pickers start from now.
	 */
	private int[] Date_items ;
	/**
	 * Hour, minute and second parsed from the stored HH:mm:ss time; only indices 0 and 1 are used
	 * by the update time picker.
	 */
	private int[] Time_items ;
	private ImageView ivIcon,ivBack;
	/**
	 * Built on first use and reused, so later opens keep the last picked date.
	 */
	private CommonFragmentActivity.CustomDialog datePickDialog;
	
	// Handler definition
	private Handler mHandler = new Handler() {
		// Every reply first dismisses and clears the progress dialog, so the next showProgress
		// call creates a fresh one, then acts on msg.what.
		public void handleMessage(Message msg) {

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			
			// tracker update succeeded
			if (msg.what == UpdatePhrThread.PHR_ADDED_SUCCESS) {					
				
				// Grades the values initUpdatePHR stored before starting the thread, for both add
				// and update.
				showTrackerResult(PhrType);
				
			} 
			else if (msg.what == UpdatePhrThread.PHR_UPDATED_SUCCESS) {
				
				showTrackerResult(PhrType);
				
			} 
			// tracker update failed
			else if ((msg.what == UpdatePhrThread.PHR_ADDED_FAIL) || (msg.what == UpdatePhrThread.PHR_UPDATED_FAIL)) {
				
				// The shared static flag is reset before re-login, so a later failure only
				// triggers re-login again if the flag is set again.
				if(CommonActivity.sessionid_expired){
					CommonActivity.sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					sessionExpire();
				}
				else{
					alertMessage(getResources().getString(R.string.phr_added_fail), false, PHRPagerActivity.this);
				}
			}
			else if (msg.what == 1) {
				
				// Codes 1, 2 and 3 are handled alongside the tracker codes; 1 goes back to
				// MainActivity and ends this screen, 2 and 3 both show the session-expired alert.
				Intent newIntent = new Intent(getApplicationContext(),MainActivity.class);
				// With CLEAR_TOP, if MainActivity is already in the task, the activities above it
				// are removed instead of stacking a new copy.
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();
				
			} else if (msg.what == 2) {
				
				alertMessage(getResources().getString(R.string.lbl_for_session_expire),false, PHRPagerActivity.this);
				
			} else if (msg.what == 3) {
				
				alertMessage(getResources().getString(R.string.lbl_for_session_expire),false, PHRPagerActivity.this);
				
			}

		};

	};

	/**
	 * The views are looked up before the date and time setup, because updateTime and FetchDateTime
	 * write to tv_date and tv_time, and the pager must have its adapter before setUpTracker
	 * selects a page.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		setContentView(R.layout.activity_phrpager);
		
		titleLayout = (LinearLayout) findViewById(R.id.Phr_title_layout);

		tvSubTitle = (TextView) findViewById(R.id.sub_title);
		tvSubTitle.setText(getString(R.string.hospital_sub_title));
		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		ivIcon.setOnClickListener(iconClickListener);
		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
		ivBack.setOnClickListener(iconClickListener);
		
		pageAdapter = new PhrPagerAdapter(getSupportFragmentManager());
		pager = (CustomViewPager) findViewById(R.id.tracker_viewPager);
		pager.setAdapter(pageAdapter);
		// To disable swipe left and right
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch stops swiping, so only setUpTracker's setCurrentItem
				// changes the page.
				return true;
			}
		});
		
		// The launching intent must carry both extras; phrid is trimmed below, so it must not be
		// null.
		PhrType = getIntent().getExtras().getInt("phrtype");
		phrid = getIntent().getExtras().getString("phrid");
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_date.setOnClickListener(ClickListener);
		tv_time.setOnClickListener(ClickListener);	
		update = (Button) findViewById(R.id.update_btn);
		back = (Button) findViewById(R.id.back_btn);
		
		// A blank id means a new reading: the button reads ADD and Date_items and Time_items stay
		// null, so the pickers open on today and now.
		if(phrid.trim().length() == 0){
			update.setText("ADD");
			//format date
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy",
						Locale.getDefault());
				// get today date
				Date now = new Date();
				// The pattern has no space, so index 0 is the whole formatted date.
				String[] TODAY = sdf.format(now).split(" ");
				tv_date.setText(TODAY[0]);		
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			//set current time
			setCurrentTimeOnView();
			
		}
		else{
			// For an existing reading, FetchDateTime fills both labels and the picker seed arrays.
			FetchDateTime(PhrType);
		}
		
		setUpTracker(PhrType);
		
		// Click Listener
		update.setOnClickListener(ClickListner);
		back.setOnClickListener(ClickListner);

	}
	
	
	/**
	 * Looks up the stored row for the tracker kind by phrid and copies checked_date and
	 * checked_time from its first row; the rest of the method expects them as yyyy-MM-dd and
	 * HH:mm:ss.
	 */
	@SuppressWarnings("deprecation")
	private void FetchDateTime(int phrType){
		int Date , Time;
		Cursor cursor = null;
		
		switch(phrType){
		
		case 1: 
			///BMI
			cursor = DbManager.getInstance(getApplicationContext()).getBMIItem(Integer.parseInt(phrid));
			
			if (cursor.moveToFirst()) {
				Date = cursor.getColumnIndex("checked_date");
				Time = cursor.getColumnIndex("checked_time");
				date = cursor.getString(Date);
				time = cursor.getString(Time);
			}
			break;
		
		case 2: 
			//sugar
			cursor = DbManager.getInstance(getApplicationContext()).getBloodSugarItem(Integer.parseInt(phrid));
			
			if (cursor.moveToFirst()) {
				Date = cursor.getColumnIndex("checked_date");
				Time = cursor.getColumnIndex("checked_time");
				date = cursor.getString(Date);
				time = cursor.getString(Time);
			}
			break;
			
		case 3: 
			//activity
			cursor = DbManager.getInstance(getApplicationContext()).getActivityItem(Integer.parseInt(phrid));
			
			if (cursor.moveToFirst()) {
				Date = cursor.getColumnIndex("checked_date");
				Time = cursor.getColumnIndex("checked_time");
				date = cursor.getString(Date);
				time = cursor.getString(Time);
			}
			break;
			
		case 4: 
			//Bp
			cursor = DbManager.getInstance(getApplicationContext()).getBPItem(Integer.parseInt(phrid));
			
			if (cursor.moveToFirst()) {
				Date = cursor.getColumnIndex("checked_date");
				Time = cursor.getColumnIndex("checked_time");
				date = cursor.getString(Date);
				time = cursor.getString(Time);
			}
			break;
			
		case 5: 
			//Pulse
			cursor = DbManager.getInstance(getApplicationContext()).getPulseItem(Integer.parseInt(phrid));
			
			if (cursor.moveToFirst()) {
				Date = cursor.getColumnIndex("checked_date");
				Time = cursor.getColumnIndex("checked_time");
				date = cursor.getString(Date);
				time = cursor.getString(Time);
			}
			break;
			
		case 6: 
			//temperature
			cursor = DbManager.getInstance(getApplicationContext()).getTemperatureItem(Integer.parseInt(phrid));
			
			if (cursor.moveToFirst()) {
				Date = cursor.getColumnIndex("checked_date");
				Time = cursor.getColumnIndex("checked_time");
				date = cursor.getString(Date);
				time = cursor.getString(Time);
			}
			break;
		}	
		
		// The two strings have already been copied out, so the cursor can be closed before
		// parsing.
		if (cursor != null)
			cursor.close();
		
		// for date
		StringTokenizer Datetokenizer = new StringTokenizer(date, "-");
		int D_count = Datetokenizer.countTokens();
		Date_items = new int[D_count];
		int j = 0;
		while (Datetokenizer.hasMoreElements()) { // while loop begin
			String item1 = Datetokenizer.nextToken().toString();
			Date_items[j] = Integer.parseInt(item1);
			j++;
		}
		
		// for time
		StringTokenizer Timetokenizer = new StringTokenizer(time, ":");
		int T_count = Timetokenizer.countTokens();
		Time_items = new int[T_count];
		int k = 0;
		while (Timetokenizer.hasMoreElements()) { // while loop begin
			String item1 = Timetokenizer.nextToken().toString();
			Time_items[k] = Integer.parseInt(item1);
			k++;
		}		
		
		try
		{
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
			// Converts to the same dd-MMM-yyyy display pattern used for new entries, so
			// initUpdatePHR can parse the label either way.
			String formattedDOB = new SimpleDateFormat("dd-MMM-yyyy",Locale.getDefault()).format(sdf1.parse(date));

			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss",Locale.getDefault());
			// Shows a 12-hour time with a locale AM/PM marker and a trailing space, so "14:05:30"
			// becomes "02:05 PM "; this label text is sent unchanged on update.
			String formattedTime = new SimpleDateFormat("hh:mm a ",Locale.getDefault()).format(sdf2.parse(time));
			
			tv_date.setText(formattedDOB);
			tv_time.setText(formattedTime);
			
		}catch (Exception e) {
				e.printStackTrace();
		}
		
	}

	/**
	 * Page index is phrType - 1, so type 1 shows page 0. A type outside 1 to 6 keeps the subtitle
	 * set in onCreate.
	 */
	public void setUpTracker(int phrType) {
		pager.setCurrentItem(phrType-1);

		switch (phrType) {

		case 1:
			tvSubTitle.setText("BMI");
			break;

		case 2:
			tvSubTitle.setText("Blood Sugar");
			break;

		case 3:
			tvSubTitle.setText("Daily Activities");
			break;
			
		case 4:
			tvSubTitle.setText("Blood Pressure");
			break;
		case 5:
			tvSubTitle.setText("Pulse");
			break;
		case 6:
			tvSubTitle.setText("Temperature");
			break;

		}
	}

	/**
	 * Serves only the update and back buttons; the date and time labels use ClickListener below.
	 */
	View.OnClickListener ClickListner = new View.OnClickListener() {
		public void onClick(View v) {

			if (v == update) {
				
				initUpdatePHR();
				
			} 
			else if (v == back) {
				onBackPressed();
			}
		}
	};
	
	final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// monthOfYear from the picker is 0-based, as Calendar.set expects, so it passes
			// straight through; the result is written in the format initUpdatePHR parses.
			Calendar cal = Calendar.getInstance();
		    cal.set(year, monthOfYear, dayOfMonth);
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
			tv_date.setText(sdf.format(cal.getTime()));
		}
	};
	
	/**
	 * A non-null seed array means an existing entry, so its stored date or time seeds the picker;
	 * otherwise the picker starts from today or the current hour and minute.
	 */
	final View.OnClickListener ClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v == tv_date) {
				if (Date_items != null) {
					if (Date_items.length > 0) {
						// Index 2 is the day, 1 the month and 0 the year, matching the day, month,
						// year order of showDateDialog.
						showDateDialog(Date_items[2], Date_items[1], Date_items[0]);
					}
				} else
					showDateDialog();
			} else if (v == tv_time) {
				if (Time_items != null) {
					if (Time_items.length > 0) {
						// showDialog builds each id's dialog once through onCreateDialog and
						// reuses it afterwards.
						showDialog(UPDATE_TIME_DIALOG);
					}
				} else
					showDialog(TIME_DIALOG_ID);
			}
		}

	};
	
	final View.OnClickListener iconClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The home icon returns to MainActivity, clearing activities above it; the back icon
			// just closes this screen.
			if (v == ivIcon) {
				Intent intent = new Intent(PHRPagerActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);
			} else if (v == ivBack) {
				finish();
				overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);				
			}
		}
	};
	
	/**
	 * Does nothing while offline. The date label is checked against now and sent as dd-MM-yyyy;
	 * the time label is sent as shown. Each branch then replaces its model with the adapter's
	 * copy, validates it, derives values and starts UpdatePhrThread.
	 */
	private void initUpdatePHR(){
		
		if (Util.isNetworkOnline(getApplicationContext())) {
			String dob = tv_date.getText().toString();
			String formattedDOB = null;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
				formattedDOB = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(sdf.parse(dob));
				// The parsed date is midnight of the chosen day, so today passes while any later
				// day raises the alert and stops before anything is sent.
				if (sdf.parse(dob).after(Calendar.getInstance().getTime())) {
					alertMessage(getResources().getString(R.string.lbl_newreg_invalid_date),false, this);
					return;
				}
			} catch (ParseException e) {
				// An unparsable label is sent as its raw text rather than blocking the update.
				formattedDOB = dob;
				e.printStackTrace();
			}
			
			String formattedTime = tv_time.getText().toString();
			
			if (PhrType == 1) {
				Bmi_class = new BmiBusinessClass();
				Bmi_class = pageAdapter.getBmi();
				if (Bmi_class.getWeight() == null || Bmi_class.getHeight() == null|| Bmi_class.getWeight().equalsIgnoreCase("")|| Bmi_class.getHeight().equalsIgnoreCase("")) {
					alertMessage(getResources().getString(R.string.weight_mandatory), false, this);
				} 
				else {
					try {
						double bmi_weight, bmi_height;
						// Unit "1" takes the weight as given; any other unit multiplies it by
						// 0.453, so 154 becomes 69.762. A stored weight may have decimals, such
						// as "70.5".
						if (Bmi_class.getWeight_unit().equalsIgnoreCase("1"))
							bmi_weight = Double.parseDouble(Bmi_class.getWeight());
						else
							bmi_weight = Double.parseDouble(Bmi_class.getWeight())* 0.453;
						
						// Unit "1" multiplies by 0.01, so 170 gives 1.7; otherwise the text is
						// split at the dot and the whole part times 0.304 plus the part after it
						// times 0.0254 is used, so "5.7" gives 1.52 + 0.1778 = 1.6978.
						if (Bmi_class.getHeight_unit().equalsIgnoreCase("1"))
							bmi_height = Double.parseDouble(Bmi_class.getHeight())* 0.01;
						else {
							String[] heightInFt = Bmi_class.getHeight().trim().split("\\.");
							bmi_height = Double.parseDouble(heightInFt[0])* 0.304+ Double.parseDouble(heightInFt[1])* 0.0254;
						}
						
						// Weight over height squared, e.g. 70 and 1.7 give 70 / 2.89 = 24.221...,
						// then passed through Util.round with 2.
						Bmi_class.setBmi(bmi_weight / (bmi_height* bmi_height));
						Bmi_class.setBmi(Util.round(Bmi_class.getBmi(), 2));
					} 
					catch (Exception e) {
						// Any parse failure, such as a height with no dot in the second unit,
						// leaves BMI 0, which showTrackerResult places in the lowest band.
						Bmi_class.setBmi(0);
					}
					showProgress(getString(R.string.please_wait));
					new UpdatePhrThread(getApplicationContext(), mHandler,Bmi_class, PhrType, phrid,formattedDOB, formattedTime).start();
				}
			} 
			
			
			else if (PhrType == 2) {
				blood_sugar_class = new BloodSugarClass();
				blood_sugar_class = pageAdapter.getBloodSugar();
				// A sugar value or check time of "0" or "0.0" counts as not entered.
				if (blood_sugar_class.getSugar() == null || blood_sugar_class.getSugar().equalsIgnoreCase("0")|| blood_sugar_class.getSugar().equalsIgnoreCase("0.0")) {
					alertMessage(getResources().getString(R.string.sugar_mandatory), false,this);
				} 
				else if (blood_sugar_class.getSugarCheckAt() == null||blood_sugar_class.getSugarCheckAt().equalsIgnoreCase("0")|| blood_sugar_class.getSugarCheckAt().equalsIgnoreCase("0.0")) {
					alertMessage(getResources().getString(R.string.sugar_at_mandatory), false, this);
				} 
				else {
					try {
						// Unit "1" needs a whole number, since "5.5" fails Integer.parseInt and
						// falls to 0; other units are multiplied by 18 and rounded with 0 places,
						// so 5.5 gives 99.
						if (blood_sugar_class.getSugarUnit().equalsIgnoreCase("1")){
							blood_sugar_class.setSugarInMmol(Integer.parseInt(blood_sugar_class.getSugar()));
						}
						else {
							blood_sugar_class.setSugarInMmol(Util.round(Double.parseDouble(blood_sugar_class.getSugar())* 18, 0));
						}
					} 
					catch (Exception e) {
						// Zero makes showTrackerResult show the plain success message instead of a
						// graded result.
						blood_sugar_class.setSugarInMmol(0);
					}
					showProgress(getString(R.string.please_wait));
					new UpdatePhrThread(getApplicationContext(), mHandler,blood_sugar_class, PhrType, phrid,formattedDOB, formattedTime).start();
				}
			} 	
			
			
			else if (PhrType == 3) {
				activity_class = new DailyActivityClass();
				activity_class = pageAdapter.getActivityDetails();
				// Both the activity and its time must be non-blank after trimming.
				if (activity_class.getActivity() == null|| activity_class.getActivity().trim().length() == 0|| activity_class.getActivityTime() == null|| activity_class.getActivityTime().trim().length() == 0) {
					alertMessage(getResources().getString(R.string.sugar_mandatory), false, this);
				}
				else{
					showProgress(getString(R.string.please_wait));
					new UpdatePhrThread(getApplicationContext(), mHandler,activity_class, PhrType, phrid,formattedDOB, formattedTime).start();
				}

			}
			
			
			else if (PhrType == 4) {
				
				Bp_class = new BpClss();
				Bp_class = pageAdapter.getBp();
				// Only both values missing is rejected; a missing or unparsable side becomes 0
				// below, which showTrackerResult treats as not given.
				if (Bp_class.getSbp() == null && Bp_class.getDbp() == null) {
					alertMessage(getResources().getString(R.string.phr_add_atleast), false, this);
				} 
				else {
					try {
						Bp_class.setTrackSbp(Integer.parseInt(Bp_class.getSbp()));
					} 
					catch (Exception e) {
						Bp_class.setTrackSbp(0);
					}
					try {
						Bp_class.setTrackDbp(Integer.parseInt(Bp_class.getDbp()));
					} 
					catch (Exception e) {
						Bp_class.setTrackDbp(0);
					}
					showProgress(getString(R.string.please_wait));
					new UpdatePhrThread(getApplicationContext(), mHandler,Bp_class, PhrType, phrid,formattedDOB, formattedTime).start();
				}
			} 	
			
			
			else if (PhrType == 5) {
				pulse = pageAdapter.getPulseDetails();
				// The literal text "null" counts as empty, like a null or blank value.
				if (pulse == null || pulse.trim().equalsIgnoreCase("null")|| pulse.trim().length() == 0) {
					alertMessage(getResources().getString(R.string.pulse_mandatory),false, this);
				}
				else{
					showProgress(getString(R.string.please_wait));
					new UpdatePhrThread(getApplicationContext(), mHandler,pulse, PhrType, phrid,formattedDOB, formattedTime).start();
				}
			} 	
			
			
			else if (PhrType == 6){
				Temp = pageAdapter.getTempDetails();
				if (Temp == null|| Temp.trim().equalsIgnoreCase("null")|| Temp.trim().length() == 0) {
					alertMessage(getResources().getString(R.string.temp_mandatory),false, this);
				}
				else{
					showProgress(getString(R.string.please_wait));
					new UpdatePhrThread(getApplicationContext(), mHandler,Temp, PhrType, phrid,formattedDOB, formattedTime).start();
				}
			}
		}
	}

	/**
	 * When no dialog is held, or the held one is showing, a new indeterminate dialog is shown and
	 * stored; a held dialog that is not showing is dismissed and nothing new appears.
	 */
	private void showProgress(String title) {

		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else {
			mProgressDialog = ProgressDialog.show(this, null, title,true);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showDateDialog() {
		// Starts the picker on today. Like the other overload, the dialog is kept after
		// the first call.
		if (datePickDialog == null) {
			Calendar cal = Calendar.getInstance();
			int current_yearr = cal.get(Calendar.YEAR);
			int current_monthh = cal.get(Calendar.MONTH);
			int current_dayy = cal.get(Calendar.DAY_OF_MONTH);
			Calendar c = new GregorianCalendar(current_yearr, current_monthh,current_dayy);
			datePickDialog = new CustomDialog(this, dateSetListener,c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH), false);
		}
		datePickDialog.show();
	}
	
	/**
	 * Takes the stored day, a 1-based month and the year, and subtracts 1 from the month for the
	 * 0-based picker. The stored date is applied only when the dialog is first built, and an
	 * all-zero triple leaves it on today.
	 */
	@SuppressWarnings("deprecation")
	private void showDateDialog(int day, int month, int year) {
		if (datePickDialog == null) {
			Calendar cal = Calendar.getInstance();
			datePickDialog = new CustomDialog(this, dateSetListener,cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH), false);
			if (day != 0 || month != 0 || year != 0) {
				datePickDialog.updateDate(year, (month - 1), day);
			}
		}
		datePickDialog.show();
	}
	
	// Time Picker code
		private int hour, minute;
		/**
		 * Dialog ids passed to showDialog and switched on in onCreateDialog.
		 */
		static final int TIME_DIALOG_ID = 999;
		static final int UPDATE_TIME_DIALOG = 888;

		/** Displays the current time on the screen */
		public void setCurrentTimeOnView() {
			final Calendar c = Calendar.getInstance();
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
			// display the current time
			updateTime(hour, minute);

		}

		/**
		 * Because showDialog keeps each dialog, the new-entry picker starts at the hour and minute
		 * held when it is first opened. false asks for a 12-hour clock, and any other id returns
		 * null.
		 */
		protected Dialog onCreateDialog(int id) {
			switch (id) {
			case TIME_DIALOG_ID:
				// time picker dialog
				return new TimePickerDialog(this, timePickerListener, hour,minute, false);
			case UPDATE_TIME_DIALOG:
				// time picker dialog
				return new TimePickerDialog(this, timePickerListener,Time_items[0], Time_items[1], false);
			}
			return null;
		}

		// Time Picker Listener code
		private TimePickerDialog.OnTimeSetListener timePickerListener = 
		new TimePickerDialog.OnTimeSetListener() {
		
		// Keeps the choice in hour and minute, then writes it to the label.
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			hour = selectedHour;
			minute = selectedMinute;
			// set selected time into textview
			updateTime(hour, minute);
		}
		};

	/**
	 * Converts 24-hour input to 12-hour text with padded minutes and an unpadded hour: 0:05 gives
	 * "12:05 AM", 12:00 gives "12:00 PM", 14:30 gives "2:30 PM".
	 */
	private void updateTime(int hours, int mins) {

		String timeSet = "";
		if (hours > 12) {
			hours -= 12;
			timeSet = "PM";
		} else if (hours == 0) {
			hours += 12;
			timeSet = "AM";
		} else if (hours == 12)
			timeSet = "PM";
		else
			timeSet = "AM";

		String minutes = "";
		if (mins < 10)
			minutes = "0" + mins;
		else
			minutes = String.valueOf(mins);

		// Append in a StringBuilder
		String aTime = new StringBuilder().append(hours).append(':')
				.append(minutes).append(" ").append(timeSet).toString();

		tv_time.setText(aTime);
	}
	
	/**
	 * Re-login runs only when both stored credentials are non-null and the device is online;
	 * otherwise nothing is shown. Its reply reaches mHandler, which dismisses this progress
	 * dialog.
	 */
	private void sessionExpire(){
		String mobile;
		String passwordMD5;
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		mobile = dbMgr.getMobile();
		passwordMD5 = dbMgr.getPasswordMD5();
		if((mobile != null) && (passwordMD5 != null)){
			if (Util.isNetworkOnline(getApplicationContext())) {
				showProgress(getString(R.string.session_expiration));
				new CheckLoginThread(mobile, passwordMD5, mHandler,getApplicationContext(), true).start();
			}
		}
	}

	
	/**
	 * Shows a graded dialog for the reading just saved. Type 3 and any unknown type get the plain
	 * success message from the default branch.
	 */
	public void showTrackerResult(int phrType)
	{	
		switch (phrType) {

		case 1:	
			
			// Bands are below 18.5, 18.5 to 24.9, above 24.9 to 29.9, and above 29.9; 24.22 gets
			// the excellent message.
			if (Bmi_class.getBmi() < 18.5) {			
				bmi_result_dialog(""+Bmi_class.getBmi(),
						getResources().getString(R.string.bmi_needimprovement_iflow),
						PHRPagerActivity.this, PhrType);
			} 
			else if ((Bmi_class.getBmi() >= 18.5)
					&& (Bmi_class.getBmi() <= 24.9)) {
				bmi_result_dialog(""+Bmi_class.getBmi(),
						getResources().getString(R.string.bmi_excellent),
						PHRPagerActivity.this, PhrType);
			}
			else if ((Bmi_class.getBmi() > 24.9)
					&& (Bmi_class.getBmi() <= 29.9)) {
				bmi_result_dialog(""+Bmi_class.getBmi(),
						getResources().getString(R.string.bmi_needimprovement_ifhigh),
						PHRPagerActivity.this, PhrType);
			}
			else if (Bmi_class.getBmi() > 29.9) {
				bmi_result_dialog(""+Bmi_class.getBmi(),
						getResources().getString(R.string.bmi_needimprovement_ifobese),
						PHRPagerActivity.this, PhrType);
			}
					
			break;
			
		case 2:
			
			// Below 60 and above 250 are graded first, whatever the check time. Between them,
			// check time "1" counts values under 126 as excellent and any other check time uses
			// 140, so 130 needs improvement with "1" but is excellent otherwise.
			if( blood_sugar_class.getSugarInMmol() == 0)
			{	
				alertMessage_PHRgraphActivity(getResources().getString(R.string.phr_added_sucessful),PHRPagerActivity.this, PhrType);
			}
			else if(blood_sugar_class.getSugarInMmol() <60)
			{	
				gulcose_result_dialog(""+blood_sugar_class.getSugarInMmol() , 1,getResources().getString(R.string.sugar_low),
							PHRPagerActivity.this, PhrType);
			}
			else if(blood_sugar_class.getSugarInMmol() >250)
			{	
				gulcose_result_dialog(""+blood_sugar_class.getSugarInMmol() , 1,getResources().getString(R.string.sugar_high),
							PHRPagerActivity.this, PhrType);
			}
			else if (blood_sugar_class.getSugarCheckAt().equalsIgnoreCase("1")) {
				
				if(blood_sugar_class.getSugarInMmol() >=60 && blood_sugar_class.getSugarInMmol() <126)
				{
					gulcose_result_dialog(""+blood_sugar_class.getSugarInMmol() , 1,getResources().getString(R.string.sugar_excellent),
							PHRPagerActivity.this, PhrType);
				}
				else
				{
					gulcose_result_dialog(""+blood_sugar_class.getSugarInMmol() , 1,getResources().getString(R.string.sugar_needimprove),
							PHRPagerActivity.this, PhrType);				
				}
				
			}
			else
			{
				if(blood_sugar_class.getSugarInMmol() >=60 && blood_sugar_class.getSugarInMmol() <140)
				{
					gulcose_result_dialog(""+blood_sugar_class.getSugarInMmol() , 2,getResources().getString(R.string.sugar_excellent),
							PHRPagerActivity.this, PhrType);
				}
				else
				{
					gulcose_result_dialog(""+blood_sugar_class.getSugarInMmol() , 3,getResources().getString(R.string.sugar_needimprove),
							PHRPagerActivity.this, PhrType);
				}
			}
			
			break;
			
		case 4:	
											
			// With both values present the worst band is tested first: systolic above 180 or below
			// 90, or diastolic above 110, gives warning2; then above 140 or 90 gives warning1;
			// then above 120 or 80 needs improvement. For example 130/85 needs improvement.
			if(Bp_class.getTrackSbp() != 0 && Bp_class.getTrackDbp() != 0){
			
				if(Bp_class.getTrackSbp() > 180 || Bp_class.getTrackSbp() < 90 || Bp_class.getTrackDbp() > 110){
					bp_result_dialog("" + Bp_class.getTrackSbp(), "" + Bp_class.getTrackDbp(),getResources().getString(R.string.bp_warning2),
							PHRPagerActivity.this, PhrType);
				}
				else if(Bp_class.getTrackSbp() > 140 || Bp_class.getTrackDbp() > 90){
					bp_result_dialog("" + Bp_class.getTrackSbp(), "" + Bp_class.getTrackDbp(),getResources().getString(R.string.bp_warning1),
							PHRPagerActivity.this, PhrType);
				}
				else if(Bp_class.getTrackSbp() > 120 || Bp_class.getTrackDbp() > 80){
					bp_result_dialog("" + Bp_class.getTrackSbp(), "" + Bp_class.getTrackDbp(),getResources().getString(R.string.bp_needimprovement),
							PHRPagerActivity.this, PhrType);
		
				}
				else{
					bp_result_dialog("" + Bp_class.getTrackSbp(), "" + Bp_class.getTrackDbp(),getResources().getString(R.string.bp_excellent),
							PHRPagerActivity.this, PhrType);
				}
			}
			else{
				// With one side 0, only the other side's thresholds apply, and the lower systolic
				// limit of 90 applies only when systolic is given; both 0 falls to the plain
				// success message.
				if(Bp_class.getTrackSbp() == 0 && Bp_class.getTrackDbp() > 0){
					
					if(Bp_class.getTrackDbp() > 110){
						bp_result_dialog("" + Bp_class.getTrackSbp(), "" + Bp_class.getTrackDbp(),getResources().getString(R.string.bp_warning2),
								PHRPagerActivity.this, PhrType);
					}
					else if(Bp_class.getTrackDbp() > 90){
						bp_result_dialog("" + Bp_class.getTrackSbp(), "" + Bp_class.getTrackDbp(),getResources().getString(R.string.bp_warning1),
								PHRPagerActivity.this, PhrType);
					}
					else if(Bp_class.getTrackDbp() > 80){
						bp_result_dialog("" + Bp_class.getTrackSbp(), "" + Bp_class.getTrackDbp(),getResources().getString(R.string.bp_needimprovement),
								PHRPagerActivity.this, PhrType);
			
					}
					else{
						bp_result_dialog("" + Bp_class.getTrackSbp(), "" + Bp_class.getTrackDbp(),getResources().getString(R.string.bp_excellent),
								PHRPagerActivity.this, PhrType);
					}
					
				}
				else if(Bp_class.getTrackSbp() > 0 && Bp_class.getTrackDbp() == 0){
					
					if(Bp_class.getTrackSbp() > 180 || Bp_class.getTrackSbp() < 90){
						bp_result_dialog("" + Bp_class.getTrackSbp(), "" + Bp_class.getTrackDbp(),getResources().getString(R.string.bp_warning2),
								PHRPagerActivity.this, PhrType);
					}
					else if(Bp_class.getTrackSbp() > 140){
						bp_result_dialog("" + Bp_class.getTrackSbp(), "" + Bp_class.getTrackDbp(),getResources().getString(R.string.bp_warning1),
								PHRPagerActivity.this, PhrType);
					}
					else if(Bp_class.getTrackSbp() > 120){
						bp_result_dialog("" + Bp_class.getTrackSbp(), "" + Bp_class.getTrackDbp(),getResources().getString(R.string.bp_needimprovement),
								PHRPagerActivity.this, PhrType);
		
					}
					else{
						bp_result_dialog("" + Bp_class.getTrackSbp(), "" + Bp_class.getTrackDbp(),getResources().getString(R.string.bp_excellent),
								PHRPagerActivity.this, PhrType);
					}
				}
				else
					alertMessage_PHRgraphActivity(getResources().getString(R.string.phr_update_sucessful),PHRPagerActivity.this, PhrType);
			}
			
			break;
			
		case 5:
			double pulseRange=0.0;
			try
			{	pulseRange=Double.parseDouble(pulse);
			if(pulseRange > 150){
				alert_response_Tracker(getResources().getString(R.string.pulse_high), "",PHRPagerActivity.this, PhrType);
			}
			else if(pulseRange < 60){
				alert_response_Tracker(getResources().getString(R.string.pulse_low), "",PHRPagerActivity.this, PhrType);
			}
			else
				alertMessage_PHRgraphActivity(getResources().getString(R.string.phr_update_sucessful),PHRPagerActivity.this, PhrType);
			}
			catch(Exception e){
				alertMessage_PHRgraphActivity(getResources().getString(R.string.phr_update_sucessful),PHRPagerActivity.this, PhrType);
			}
			break;
		
		case 6:
			double temp;
			try{
				// Above 100 is high and below 95 is low; 95 to 100, or text that does not parse,
				// gives the plain success message.
				temp = Double.parseDouble(Temp);
				if(temp > 100){
					alert_response_Tracker(getResources().getString(R.string.temperature_Warning_high), "",PHRPagerActivity.this, PhrType);
				}
				else if(temp < 95){
					alert_response_Tracker(getResources().getString(R.string.temperature_Warning_low), "",PHRPagerActivity.this, PhrType);
				}
				else
					alertMessage_PHRgraphActivity(getResources().getString(R.string.phr_update_sucessful),PHRPagerActivity.this, PhrType);
			}
			catch(Exception e)
			{
				alertMessage_PHRgraphActivity(getResources().getString(R.string.phr_update_sucessful),PHRPagerActivity.this, PhrType);
			}	
			break;

		default:
				alertMessage_PHRgraphActivity(getResources().getString(R.string.phr_update_sucessful),PHRPagerActivity.this, PhrType);
				
		}	
	}

	@Override
	public void onBackPressed() {
		// The superclass call already finishes the activity; the explicit finish and transition
		// set the closing animation.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);	
	}

}
