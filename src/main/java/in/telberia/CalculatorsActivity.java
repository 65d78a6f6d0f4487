/*
 * Shows one of two pregnancy calculators, chosen by the int extra "calc": 1 opens the ovulation
 * form and 2 opens the due-date form, which has three input modes picked with a radio group.
 * Picked dates are written into text views as dd-MMM-yyyy text and parsed back from that text when
 * Calculate is pressed. The parsed input goes to a calculator class, and the results are shown by
 * hiding the calculator layout and animating in a result layout and an OK bar. The shared fields
 * calc and pregananct_calculate_using decide which picker opens, where a picked date is written
 * and which calculation runs.
 */
package in.telberia;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import in.telberia.calculators.bY_LMP_calculation;
import in.telberia.calculators.by_CGA_calculation;
import in.telberia.calculators.by_EDD_calculation;
import in.telberia.calculators.ovulation_calculator;
import in.telberia.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalculatorsActivity extends CommonActivity {

	private static final String TAG = "CalculatorsActivity";
	private Bitmap bitmap;
	/**
	 * Replaced by a new instance on each ovulation calculation, so no state carries over between
	 * runs.
	 */
	private ovulation_calculator ovu_cal;

	private ProgressDialog mProgressDialog;
	/* Result Layout */
	private LinearLayout CalculatorLay, EddResultLay, resultOkLay, ovulationResultLay, ovulation_lay,
			due_date_calc_lay, due_date_second_lay, due_date_first_third_lay;
	private RelativeLayout ovulation_date_lay;

	/*
	 * Ovulation Views
	 */
	private TextView tv_ovulation_last_period_date;
	private ImageButton img_ovulation_cal;
	private Spinner spn_ovulation_cycle_length;
	/**
	 * Built on first use and reused afterwards; it serves the ovulation form and due-date mode 1.
	 */
	private CustomDialog datePickDialog;

	private RadioGroup rg_select_cal_type;

	/*
	 * Due date views
	 */
	private ImageButton img_due_date_cal;
	private TextView tv_date_dd_cals;
	/**
	 * Assigned a CustomDialog in showEDDDateDialog, so CustomDialog must be a DatePickerDialog
	 * subtype for this field to compile.
	 */
	private DatePickerDialog datePickDialogedd;
	/**
	 * Filled from EditText casts, but only their text is ever read.
	 */
	private TextView et_week, et_days;
	/**
	 * Due-date input mode: 1 parses the picked date as a last period date, 2 uses weeks plus days,
	 * and 3 parses the picked date as a due date. It starts at 1, so the picker and calculation
	 * act as mode 1 until a radio button changes it.
	 */
	private int pregananct_calculate_using = 1;

	/*
	 * Calculator Views
	 */
	private Button btn_calculate, btn_back, btn_ok;
	/**
	 * Copied from the intent extra. It selects the visible form, the text view that
	 * dateSetListener writes to, and the branch that initCalculator runs.
	 */
	private int calc;
	private LinearLayout titleLayout;
	private ImageView ivIcon, ivBack;
	private TextView tvSubTitle;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculators);
		titleLayout=(LinearLayout)findViewById(R.id.title_layout);
		tvSubTitle=(TextView)findViewById(R.id.sub_title);
		ivIcon=(ImageView)titleLayout.findViewById(R.id.img);
		ivIcon.setOnClickListener(iconOnClickListener);
		ivBack=(ImageView)titleLayout.findViewById(R.id.img_back);
		ivBack.setOnClickListener(iconOnClickListener);

		/*
		 * ovulation View
		 */
		ovulation_lay = (LinearLayout) findViewById(R.id.ovulation_lay);
		ovulation_date_lay = (RelativeLayout) findViewById(R.id.date_Layout);

		/*
		 * Due date View
		 */
		due_date_calc_lay = (LinearLayout) findViewById(R.id.due_date_lay);
		resultOkLay = (LinearLayout) findViewById(R.id.result_ok_lay);

		// The launching intent must carry extras; getInt gives 0 when "calc" is absent, and then
		// the switch shows neither form.
		Bundle bd = getIntent().getExtras();
		calc = bd.getInt("calc");
		// Any value other than 1 or 2 leaves both forms as the layout declares them.
		switch (calc) {
		case 1:

			ovulation_lay.setVisibility(View.VISIBLE);
			tvSubTitle.setText(getString(R.string.title_ovulation));
			break;
		case 2:

			due_date_calc_lay.setVisibility(View.VISIBLE);
			tvSubTitle.setText(getString(R.string.title_edd));
			break;

		}

		due_date_first_third_lay = (LinearLayout) findViewById(R.id.due_date_first_third_lay);
		due_date_second_lay = (LinearLayout) findViewById(R.id.due_date_second_lay);
		ovulationResultLay = (LinearLayout) findViewById(R.id.ovulation_result_layout);
		EddResultLay = (LinearLayout) findViewById(R.id.edd_result_layout);
		CalculatorLay = (LinearLayout) findViewById(R.id.calculator_lay);

		/*
		 * Ovulation View
		 */
		tv_ovulation_last_period_date = (TextView) findViewById(R.id.tv_date);
		img_ovulation_cal = (ImageButton) findViewById(R.id.img_date);
		spn_ovulation_cycle_length = (Spinner) findViewById(R.id.spn_days);
		/* Radio Buttons */
		rg_select_cal_type = (RadioGroup) findViewById(R.id.rg_select_calculation_type);
		rg_select_cal_type.setOnCheckedChangeListener(changeListner);
		/*
		 * Dueof date view
		 */
		img_due_date_cal = (ImageButton) findViewById(R.id.img_due_date_cals);
		tv_date_dd_cals = (TextView) findViewById(R.id.tv_date_dd_calc);
		et_week = (EditText) findViewById(R.id.edt_due_date_week);
		et_days = (EditText) findViewById(R.id.edt_due_date_days);
		/* Calculator Buttons */
		btn_calculate = (Button) findViewById(R.id.calculate_btn);
		btn_back = (Button) findViewById(R.id.back_btn);
		btn_ok = (Button) findViewById(R.id.ok_btn);

		// The adapter and initCalculator both read R.array.cycle_days, and the selected position
		// indexes straight into that array, so both must use the same resource.
		ArrayAdapter<String> cycle_length_adapter = new ArrayAdapter<String>(
				this, R.layout.custom_spinner_item, getResources().getStringArray(R.array.cycle_days));
		spn_ovulation_cycle_length.setAdapter(cycle_length_adapter);
		// Preselects the ninth entry, so the cycle_days array needs at least nine items.
		spn_ovulation_cycle_length.setSelection(8);
		/* Register Click Lisstners */
		ovulation_date_lay.setOnClickListener(ClickListener);
		img_ovulation_cal.setOnClickListener(ClickListener);
		tv_date_dd_cals.setOnClickListener(ClickListener);
		img_due_date_cal.setOnClickListener(ClickListener);
		btn_calculate.setOnClickListener(ClickListener);
		btn_back.setOnClickListener(ClickListener);
		btn_ok.setOnClickListener(ClickListener);

	}

	final View.OnClickListener ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == ovulation_date_lay || v == img_ovulation_cal) {
				showOvulationDateDialog();

			} else if (v == tv_date_dd_cals || v == img_due_date_cal) {
				// Mode 2 has no date to pick, so in that mode these clicks do nothing; modes 1 and
				// 3 use separate dialog instances.
				if (pregananct_calculate_using == 1) {
					showOvulationDateDialog();
				} else if (pregananct_calculate_using == 3) {
					showEDDDateDialog();
				}
			} else if (v == btn_back) {
				// Back and OK both just close the activity, and no result is returned to the
				// caller.
				finish();

			} else if (v == btn_calculate) {
				initCalculator();

			} else if (v == btn_ok) {
				finish();

			}

		}
	};
	final RadioGroup.OnCheckedChangeListener changeListner = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Modes 1 and 3 share one date field but read it differently, so it is cleared. A date
			// picked in one mode can then never be parsed with the other mode's meaning, and an
			// empty field fails parsing and raises the date alert.
			if (checkedId == R.id.rb_first) {
				due_date_first_third_lay.setVisibility(View.VISIBLE);
				due_date_second_lay.setVisibility(View.GONE);
				pregananct_calculate_using = 1;
				tv_date_dd_cals.setText("");
				tv_date_dd_cals.setHint("Select Date");
			} else if (checkedId == R.id.rb_second) {
				due_date_first_third_lay.setVisibility(View.GONE);
				due_date_second_lay.setVisibility(View.VISIBLE);
				// Switching to mode 2 leaves the date field as it is; it is cleared only when mode
				// 1 or 3 is chosen again.
				pregananct_calculate_using = 2;
			} else if (checkedId == R.id.rb_third) {
				due_date_first_third_lay.setVisibility(View.VISIBLE);
				due_date_second_lay.setVisibility(View.GONE);
				pregananct_calculate_using = 3;
				tv_date_dd_cals.setText("");
				tv_date_dd_cals.setHint("Select Date");
			}
		}
	};

	final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// getInstance keeps the current time of day, but the dd-MMM-yyyy format drops it, so
			// only the date reaches the text view.
			Calendar cal = Calendar.getInstance();
			cal.set(year, monthOfYear, dayOfMonth);
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy",
					Locale.getDefault());
			// Both dialogs share this listener, so the target view is chosen by calc and not by
			// which dialog fired.
			if (calc == 1) {
				tv_ovulation_last_period_date.setText(sdf.format(cal.getTime()));
			} else if (calc == 2) {
				tv_date_dd_cals.setText(sdf.format(cal.getTime()));
			}

		}
	};

	private void showOvulationDateDialog() {

		// The first call seeds the dialog with today's date; later calls reuse the same instance
		// and do not reset it to today.
		if (datePickDialog == null) {
			Calendar cal = Calendar.getInstance();
			datePickDialog = new CustomDialog(this, dateSetListener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH), false);
		}
		datePickDialog.show();
	}

	private void showEDDDateDialog() {

		if (datePickDialogedd == null) {
			Calendar cal = Calendar.getInstance();
			datePickDialogedd = new CustomDialog(this, dateSetListener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH), true);
		}
		datePickDialogedd.show();
	}

	private void initCalculator() {

		// The date round-trips through text: it is formatted and parsed with the same pattern and
		// default locale, and parsing must match how dateSetListener formatted it.
		if (calc == 1) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy",
					Locale.getDefault());
			Date last_period_date = new Date();
			String cycle;
			// The cycle length is passed on as the text of the selected array entry, not as a
			// number.
			cycle = getResources().getStringArray(R.array.cycle_days)[spn_ovulation_cycle_length.getSelectedItemPosition()];
			ovu_cal = new ovulation_calculator();
			try {
				// If no date was picked, the empty text throws ParseException, so the user sees
				// the mandatory-date alert and no result is shown.
				last_period_date = sdf.parse(tv_ovulation_last_period_date
						.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
				alertMessage(getResources().getString(R.string.date_mandatory), false, this);
				return;
			}

			// The start and end strings are read only after setCycle has received the date and
			// cycle.
			ovu_cal.setCycle(last_period_date, cycle, getApplicationContext());
			ovulation_result_dialog(ovu_cal.getStartDate(),
					ovu_cal.getEndDate());
		}
		if (calc == 2) {
			if (pregananct_calculate_using == 1) {

				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy",
						Locale.getDefault());
				Date last_period_date = new Date();

				String EDD_text, CGA_text, LMP_text, Conception_text;
				bY_LMP_calculation LMP_calc = new bY_LMP_calculation();

				try {
					last_period_date = sdf.parse(tv_date_dd_cals.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
					alertMessage(getResources().getString(R.string.date_mandatory),false,this);
					return;
				}
				LMP_calc.setLMP_date(last_period_date);
				EDD_text = LMP_calc.getEDD_date();
				Conception_text = LMP_calc.getConception_date();
				CGA_text = LMP_calc.get_EGA();
				// An empty LMP string makes Edd_result_dialog hide the LMP row, because the input
				// already is the LMP.
				LMP_text = "";

				Edd_result_dialog(LMP_text, CGA_text, EDD_text, Conception_text);
			} else if (pregananct_calculate_using == 2) {

				by_CGA_calculation CGA_calc = new by_CGA_calculation();
				String Weeks = et_week.getText().toString();
				String Days = et_days.getText().toString();

				String EDD_text, CGA_text, LMP_text, Conception_text;

				// The alert appears only when both fields are blank. A single blank or non-numeric
				// field fails parsing and silently counts as 0.
				if (Weeks.trim().length() == 0 && Days.trim().length() == 0) {
					alertMessage(getResources().getString(R.string.day_mandatory),false,this);
				} else {
					int weeks = 0, days = 0;
					try {
						weeks = Integer.parseInt(Weeks);
					} catch (Exception e) {

					}
					try {
						days = Integer.parseInt(Days);
					} catch (Exception e) {

					}
					// Converts the input to total days, e.g. weeks "12" and days "3" give 12*7+3 =
					// 87, and weeks "12" with days blank gives 84.
					CGA_calc.setDays(weeks * 7 + days);
					// The gestational age is the input here, so it is passed empty to hide its
					// row.
					CGA_text = "";
					LMP_text = CGA_calc.getLMP_Date();
					EDD_text = CGA_calc.getEDD_Date();
					Conception_text = CGA_calc.getConception_Date();
					Edd_result_dialog(LMP_text, CGA_text, EDD_text,
							Conception_text);

				}

			} else if (pregananct_calculate_using == 3) {

				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy",
						Locale.getDefault());
				Date EDD_date = new Date();
				by_EDD_calculation EDD_calc;
				try {
					EDD_date = sdf.parse(tv_date_dd_cals.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
					alertMessage(getResources().getString(R.string.date_mandatory),false,this);
					return;
				}
				String EDD_text, CGA_text, LMP_text, Conception_text;

				EDD_calc = new by_EDD_calculation();
				EDD_calc.setEDD_date(EDD_date);

				// EDD is the input in this mode, so it is passed empty. Because of the else-if
				// chain in Edd_result_dialog, its row is hidden only when the LMP and CGA texts
				// are non-blank.
				EDD_text = "";
				LMP_text = EDD_calc.getLMP_Date();
				Conception_text = EDD_calc.getConception_Date();
				CGA_text = EDD_calc.get_EGA();
				Edd_result_dialog(LMP_text, CGA_text, EDD_text, Conception_text);

			}
		}
	}

	/**
	 * Replaces the form with the result view; the result stays until OK or back closes the
	 * activity.
	 */
	public void ovulation_result_dialog(String from, String to) {
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.pull_in_from_left);
		// A 500 ms duration is set in code after loading, overriding the duration given in the
		// animation resource.
		animation.setDuration(500);
		ovulationResultLay.setVisibility(View.VISIBLE);
		ovulationResultLay.setAnimation(animation);
		animation.start();

		Animation amim_ok = AnimationUtils.loadAnimation(this,
				R.anim.abc_slide_in_bottom);
		amim_ok.setDuration(500);
		resultOkLay.setVisibility(View.VISIBLE);
		resultOkLay.setAnimation(amim_ok);
		amim_ok.start();
		CalculatorLay.setVisibility(View.GONE);
		// The result views are looked up on each call instead of being cached in fields.
		TextView tv_from = (TextView) findViewById(R.id.tv_from);
		TextView tv_to = (TextView) findViewById(R.id.tv_to);
		tv_from.setText(from);
		tv_to.setText(to);
	}

	/**
	 * The OK bar and hidden calculator layout are handled the same way as in
	 * ovulation_result_dialog, so either result path leaves the screen in the same state.
	 */
	public void Edd_result_dialog(String lmp, String cga, String edd,
			String conception) {

		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.pull_in_from_left);
		animation.setDuration(500);
		EddResultLay.setVisibility(View.VISIBLE);
		EddResultLay.setAnimation(animation);
		animation.start();

		Animation amim_ok = AnimationUtils.loadAnimation(this,
				R.anim.abc_slide_in_bottom);
		amim_ok.setDuration(500);
		resultOkLay.setVisibility(View.VISIBLE);
		resultOkLay.setAnimation(amim_ok);
		amim_ok.start();
		CalculatorLay.setVisibility(View.GONE);
		TextView tv_lmp = (TextView) findViewById(R.id.tv_lmp);
		TextView tv_cga = (TextView) findViewById(R.id.tv_cga);
		TextView tv_edd = (TextView) findViewById(R.id.tv_edd);
		TextView tv_conception = (TextView) findViewById(R.id.tv_conception);
		TextView lmp_text = (TextView) findViewById(R.id.lmp_text);
		TextView cga_text = (TextView) findViewById(R.id.cga_text);
		TextView edd_text = (TextView) findViewById(R.id.edd_text);

		tv_lmp.setText(lmp);
		tv_cga.setText(cga);
		tv_edd.setText(edd);
		tv_conception.setText(conception);

		// The else-if chain hides at most one row: the first blank one in the order LMP, CGA, EDD.
		// The conception row is never hidden. Mode 2 hides CGA, and mode 3 hides EDD only when the
		// LMP and CGA texts are non-blank.
		if (lmp.trim().length() == 0) {
			tv_lmp.setVisibility(View.GONE);
			lmp_text.setVisibility(View.GONE);
		} else if (cga.trim().length() == 0) {
			tv_cga.setVisibility(View.GONE);
			cga_text.setVisibility(View.GONE);
		} else if (edd.trim().length() == 0) {
			tv_edd.setVisibility(View.GONE);
			edd_text.setVisibility(View.GONE);
		}

	}

	private void showProgress(String message) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else {
			mProgressDialog = ProgressDialog.show(this, null, message, true);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a still-showing progress dialog so it is not left attached to the destroyed
		// activity's window.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}

	private void gotoHome(){
		Util.backToHome(this);
	}

	final View.OnClickListener iconOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==ivIcon){
				// CLEAR_TOP brings an existing MainActivity to the top and removes activities
				// above it in the task, and this activity also finishes itself.
				Intent intent=new Intent(CalculatorsActivity.this,MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}else if(v==ivBack){
				finish();
				// The exit animation is set right after finish so the screen slides out to the
				// right instead of using the default transition.
				overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);
			}
		}
	};

}
