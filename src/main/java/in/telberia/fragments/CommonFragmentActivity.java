/*
 * Builds and shows the app's modal dialogs: plain messages, a prompt to dial a number, HTML
 * guideline text, and result screens for BMI, blood pressure and blood sugar readings with an
 * animated seek bar and sliding web content. Every builder shares the single dialog field: it
 * dismisses whatever that field holds, then creates a new themed, full-width, dim-behind,
 * non-cancelable dialog in its place. Each call therefore replaces the previous dialog. OK buttons
 * either just close, finish this activity, or restart MainActivity or HealthRecordGraphActivity
 * with CLEAR_TOP. Result dialogs hand the scaled reading to the moveSeekbar thread, and
 * CustomDialog is a date picker held to one side of today.
 */
package in.telberia.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import in.telberia.HealthRecordGraphActivity;
import in.telberia.MainActivity;
import in.telberia.R;

import java.util.Calendar;

public class CommonFragmentActivity extends FragmentActivity {
	/**
	 * The one dialog all builders share; the click listeners read this field when clicked, so they
	 * dismiss whichever dialog it holds at that moment.
	 */
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	/**
	 * Shows a one-button message; tofinish decides whether OK also ends this activity. mContext
	 * supplies the dialog's window, while finish() always acts on this activity.
	 */
	public void alertMessage(String message, final boolean tofinish,final Context mContext){
		// On the first call the field is null and nothing is dismissed; afterwards this keeps an
		// older dialog from staying under the new one.
		if(dialog!=null)
		{
			dialog.dismiss();
		}
		dialog = new Dialog(mContext,R.style.CustomDialogTheme);
		// requestWindowFeature must run before setContentView below, or Android throws when the
		// feature is requested.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
	    		 WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.alert_dialog_layout);
		Button ok = (Button) dialog.findViewById(R.id.button1);
		TextView dialogTxt=(TextView)dialog.findViewById(R.id.textView1);
		dialogTxt.setText(message);
		// With cancel disabled, back presses and outside taps do nothing, so the button is the
		// only way to close it.
		dialog.setCancelable(false);
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(tofinish)
					finish();
				
			}
		});
		// show() can throw, for example when mContext's window is no longer valid; the exception
		// is dropped and the dialog just does not appear.
		try{
			dialog.show();
		}catch (Exception e) {
		}
	
	}


	/**
	 * Shows a message with Call and Cancel buttons; only Cancel dismisses the dialog and, with
	 * tofinish, finishes the activity, while Call leaves it open.
	 */
	public void AlertmsgToMakeCall(String message,final boolean tofinish,final Context mContext,final String MobileNo){
		if(dialog!=null)
		{
			dialog.dismiss();
		}

		dialog = new Dialog(mContext,R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.alert_dialog_for_nocredits);
		Button call = (Button) dialog.findViewById(R.id.callbtn);
		Button cancel=(Button)dialog.findViewById(R.id.canclbtn);
		TextView dialogTxt=(TextView)dialog.findViewById(R.id.textView1);
		dialogTxt.setText(message);
		dialog.setCancelable(false);
		call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ACTION_DIAL opens the dialer with "tel:" plus MobileNo filled in; the user still
				// places the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ MobileNo )));

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(tofinish)
					finish();
			}
		});
		try{
			dialog.show();
		}catch (Exception e) {
		}

	}


	/**
	 * Same dialog as alertMessage, but OK always returns to MainActivity and finishes this one;
	 * tofinish is not read.
	 */
	public void alertMessage_HomescreenNavigation(String message,final boolean tofinish,final Context mContext){
		if(dialog!=null)
		{
			dialog.dismiss();
		}
		dialog = new Dialog(mContext,R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.alert_dialog_layout);
		Button ok = (Button) dialog.findViewById(R.id.button1);
		TextView dialogTxt=(TextView)dialog.findViewById(R.id.textView1);
		dialogTxt.setText(message);
		dialog.setCancelable(false);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog.dismiss();
				// CLEAR_TOP brings an existing MainActivity forward and closes activities above it
				// in the task; the "dash" extra is passed for MainActivity to read.
				Intent intent=new Intent(getApplicationContext(), MainActivity.class);
				intent.putExtra("dash", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		try{
			dialog.show();
		}catch (Exception e) {
		}

	}

	/**
	 * Shows message as HTML in a WebView with an optional title; OK reopens the health-record
	 * graph for type without finishing this activity.
	 */
	public void alert_response_Tracker(String message,String title,final Context mContext,final int type){
		if(dialog!=null)
		{
			dialog.dismiss();
		}
		dialog = new Dialog(mContext,R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.tracker_response_dialog);
		Button ok = (Button) dialog.findViewById(R.id.button1);
		WebView webview=(WebView)dialog.findViewById(R.id.webView1);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadData(message,"text/html","utf-8");
		TextView title_tv=(TextView)dialog.findViewById(R.id.title);
		// An empty title leaves the title view as the layout defines it; a null title throws here,
		// before show() is reached.
		if(title.length()>0){
			title_tv.setVisibility(View.VISIBLE);
			title_tv.setText(title);
		}
		dialog.setCancelable(false);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// type selects which record the graph shows and refresh=true is passed along;
				// CLEAR_TOP closes activities above an existing graph screen.
				Intent newIntent = new Intent(getApplicationContext(), HealthRecordGraphActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent.putExtra("type", type);
				newIntent.putExtra("refresh", true);
				startActivity(newIntent);
			}
		});
		try{
			dialog.show();
		}catch (Exception e) {
		}

	}

	/**
	 * Plain-text version of alert_response_Tracker, with the same OK navigation to the graph
	 * screen.
	 */
	public void alertMessage_PHRgraphActivity(String message,final Context mContext,final int type){
		if(dialog!=null)
		{
			dialog.dismiss();
		}
		dialog = new Dialog(mContext,R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.alert_dialog_layout);
		Button ok = (Button) dialog.findViewById(R.id.button1);
		TextView dialogTxt=(TextView)dialog.findViewById(R.id.textView1);
		dialogTxt.setText(message);
		dialog.setCancelable(false);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent newIntent = new Intent(getApplicationContext(), HealthRecordGraphActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent.putExtra("type", type);
				newIntent.putExtra("refresh", true);
				startActivity(newIntent);
			}
		});
		try{
			dialog.show();
		}catch (Exception e) {
		}

	}

	/**
	 * message is the BMI as text, shown as given in tv_bmi; the bar is animated to BMI times 100
	 * and webcontent slides in below it. OK opens the graph for type.
	 */
	public void bmi_result_dialog(String message,String webcontent,final Context mContext,final int type){
		if(dialog!=null)
		{
			dialog.dismiss();
		}
		dialog = new Dialog(mContext,R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.bmi_dialog);
		Button ok = (Button) dialog.findViewById(R.id.btn_ok);
		TextView tv_bmi=(TextView)dialog.findViewById(R.id.tv_bmi);
		SeekBar sb=(SeekBar)dialog.findViewById(R.id.frequency_slider);
		WebView webview=(WebView)dialog.findViewById(R.id.webView1);
		webview.getSettings().setJavaScriptEnabled(true);
		// Disabled, the bar only displays the value and cannot be dragged.
		sb.setEnabled(false);
		tv_bmi.setText(message);
		dialog.setCancelable(false);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent newIntent = new Intent(getApplicationContext(), HealthRecordGraphActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent.putExtra("type", type);
				newIntent.putExtra("refresh", true);
				startActivity(newIntent);
			}
		});
		try{
			dialog.show();
			// If loading or parsing throws, the catch sets the progress in one step from message
			// parsed as a whole number times 100; if that parse also fails, the outer catch skips
			// the slide-in below.
			try{
				webview.loadData(webcontent,"text/html","utf-8");
				double BMI=Double.parseDouble(message);
				// The value is multiplied before the cast, so the fraction is kept: "23.7" gives
				// about 2370. The bar moves in steps of 3 every 4 ms, about 790 steps or roughly
				// 3 seconds.
				int bmi=(int)(BMI*100);
				new moveSeekbar(sb,""+bmi, 4,3).start();
			}catch (Exception e) {
				sb.setProgress(Integer.parseInt(message)*100);
			}
			// The WebView is made visible and slides in over 4000 ms, which overrides the duration
			// set in the animation resource.
			Animation animation= AnimationUtils.loadAnimation(this, R.anim.push_right_in);
			animation.setDuration(4000);
			webview.setVisibility(View.VISIBLE);
			webview.setAnimation(animation);
			animation.start();
		}catch (Exception e) {
		}

	}

	/**
	 * sbp and dbp are shown as given; each bar animates to ten times its value, and OK opens the
	 * graph for type.
	 */
	public void bp_result_dialog(String sbp,String dbp,String webcontent,final Context mContext,final int type){
		if(dialog!=null)
		{
			dialog.dismiss();
		}
		dialog = new Dialog(mContext,R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.bp_dialog);
		Button ok = (Button) dialog.findViewById(R.id.btn_ok);
		TextView tv_sbp=(TextView)dialog.findViewById(R.id.tv_sbp);
		TextView tv_dbp=(TextView)dialog.findViewById(R.id.tv_dbp);
		SeekBar sb_sbp=(SeekBar)dialog.findViewById(R.id.sbp_frequency_slider);
		SeekBar sb_dbp=(SeekBar)dialog.findViewById(R.id.dbp_frequency_slider);
		WebView webview=(WebView)dialog.findViewById(R.id.webView1);
		webview.getSettings().setJavaScriptEnabled(true);
		sb_sbp.setEnabled(false);
		sb_dbp.setEnabled(false);
		tv_sbp.setText(sbp);
		tv_dbp.setText(dbp);
		dialog.setCancelable(false);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent newIntent = new Intent(getApplicationContext(), HealthRecordGraphActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent.putExtra("type", type);
				newIntent.putExtra("refresh", true);
				startActivity(newIntent);
			}
		});
		try{
			dialog.show();
			try{
				webview.loadData(webcontent,"text/html","utf-8");	
				// Appending "0" multiplies a whole number by ten: "120" becomes 1200, reached in
				// steps of 1 every 4 ms, about 4.8 seconds. "120.5" becomes "120.50", which the
				// moveSeekbar constructor rejects, and the catch's parseInt fails as well, ending
				// in the outer catch.
				new moveSeekbar(sb_sbp,sbp + "0", 4,1).start();
				new moveSeekbar(sb_dbp,dbp + "0", 4,1).start();
			}catch (Exception e) {
				sb_sbp.setProgress(Integer.parseInt(sbp)*10);
				sb_dbp.setProgress(Integer.parseInt(dbp)*10);
			}
			Animation animation= AnimationUtils.loadAnimation(this, R.anim.push_right_in);
			animation.setDuration(4000);
			webview.setVisibility(View.VISIBLE);
			webview.setAnimation(animation);
			animation.start();	
		}catch (Exception e) {
		}

	}

	/**
	 * type picks the scale layout and Phrtype goes to the graph screen; the two are separate
	 * values.
	 */
	public void gulcose_result_dialog(String message,int type,String webcontent,final Context mContext,final int Phrtype){
		if(dialog!=null)
		{
			dialog.dismiss();
		}
		dialog = new Dialog(mContext,R.style.CustomDialogTheme);
		// This parse is outside any try, so a message that is not a number throws out of this
		// method. The reading is scaled by ten before the cast: "6.8" gives 68.
		int level=(int)(Float.parseFloat(message)*10);
		// Msg holds the scaled level as whole-number text, the only form the moveSeekbar
		// constructor can parse.
		final String Msg=""+level;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.blood_sugar_result_dialog);
		LinearLayout fasting_lay=(LinearLayout)dialog.findViewById(R.id.fasting_scale);
		LinearLayout postmeal_lay=(LinearLayout)dialog.findViewById(R.id.postmeal_scale);
		Button ok = (Button) dialog.findViewById(R.id.btn_ok);
		TextView tv_sugar=(TextView)dialog.findViewById(R.id.tv_sugar);
		SeekBar sb=(SeekBar)dialog.findViewById(R.id.sugar_frequency_slider);
		WebView webview=(WebView)dialog.findViewById(R.id.webView1);
		webview.getSettings().setJavaScriptEnabled(true);
		sb.setEnabled(false);
		// The label shows the value as given, not the scaled level the bar uses.
		tv_sugar.setText(message+" mmol/L");

		// Only type 1 shows the fasting scale; any other value, including 0, shows the post-meal
		// scale.
		if(type==1){
			fasting_lay.setVisibility(View.VISIBLE);
		}else{
			postmeal_lay.setVisibility(View.VISIBLE);
		}
		dialog.setCancelable(false);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent newIntent = new Intent(getApplicationContext(), HealthRecordGraphActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent.putExtra("type", Phrtype);
				newIntent.putExtra("refresh", true);
				startActivity(newIntent);
			}
		});
		try{
			dialog.show();
			try{
				webview.loadData(webcontent,"text/html","utf-8");
				// Steps of 1 every 1 ms: a level of 68 means 68 steps.
				new moveSeekbar(sb,Msg, 1,1).start();
			}catch (Exception e) {
				sb.setProgress(level);
			}
			Animation animation= AnimationUtils.loadAnimation(this, R.anim.push_right_in);
			animation.setDuration(4000);
			webview.setVisibility(View.VISIBLE);
			webview.setAnimation(animation);
			animation.start();
		}catch (Exception e) {
		}

	}

	/**
	 * Uses the same layout as alert_response_Tracker, but OK only dismisses; there is no
	 * navigation and the activity stays open.
	 */
	public void alert_econ_guidelines(String message,String title,final Context mContext){
		if(dialog!=null)
		{
			dialog.dismiss();
		}

		dialog = new Dialog(mContext,R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.tracker_response_dialog);
		Button ok = (Button) dialog.findViewById(R.id.button1);
		WebView webview=(WebView)dialog.findViewById(R.id.webView1);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadData(message,"text/html","utf-8");
		TextView title_tv=(TextView)dialog.findViewById(R.id.title);
		if(title.length()>0){
			title_tv.setVisibility(View.VISIBLE);
			title_tv.setText(title);
		}
		dialog.setCancelable(false);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		try{
			dialog.show();
		}catch (Exception e) {
		}

	}

	// Date picker that keeps the chosen date on or after today when pickerTrueorFalse is set,
	// and on or before today otherwise.
	public class CustomDialog extends DatePickerDialog{
		/**
		 * Set once by the constructor; true holds the date on or after today, false on or before.
		 */
		private boolean pickerTrueorFalse;
		public CustomDialog(Context context, OnDateSetListener callBack,int year, int monthOfYear,int dayOfMonth,boolean pickerTrueorFalse) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			this.pickerTrueorFalse=pickerTrueorFalse;
		}

		/**
		 * Compares the picked date with today field by field: month is checked only when the years
		 * match, and day only when months match too. Example in future mode: with today as day 10,
		 * picking day 5 of the same month and year resets the picker to today, while picking any
		 * day of a later month is kept.
		 */
		@Override
		public void onDateChanged(DatePicker view, int year, int month,
				int day) {
			// Calendar.getInstance uses the device's time zone; Calendar.MONTH is zero-based like
			// the picker's month, so the two compare directly.
			Calendar cal = Calendar.getInstance();
			int current_year=cal.get(Calendar.YEAR);
			int current_month=cal.get(Calendar.MONTH);
			int current_day=cal.get(Calendar.DAY_OF_MONTH);
			if(pickerTrueorFalse){
				if(year<current_year){
					updateDate(current_year, current_month, current_day);
				}else if(year==current_year){
					if(month<current_month){
						updateDate(current_year, current_month, current_day);
					}else if(month==current_month){
						if(day<current_day){
							updateDate(current_year, current_month, current_day);
						}
					}
				}
			}else{
				if(year>current_year){
					updateDate(current_year, current_month, current_day);
				}else if(year==current_year){
					if(month>current_month){
						updateDate(current_year, current_month, current_day);
					}else if(month==current_month){
						if(day>current_day){
							updateDate(current_year, current_month, current_day);
						}
					}
				}
			}
		}
	}
	// Steps a seek bar up to the given value, pausing sleepTime ms between steps.
	public class moveSeekbar extends Thread {

		public final  SeekBar SB;
		/**
		 * The target progress, parsed once from Message in the constructor.
		 */
		public final  int max;
		public final  String Message;
		public final  int sleepTime;
		/**
		 * Added to the progress at each step; must be positive for the loop to end.
		 */
		public final  int increment;

		/**
		 * Integer.parseInt runs here, so empty or decimal text throws NumberFormatException before
		 * any thread exists; the dialog builders catch it and fall back.
		 */
		public moveSeekbar(SeekBar Sb,String message,int sleetTime,int increment)
		{
			super();
			SB=Sb;
			Message=message;
			max=Integer.parseInt(Message);
			sleepTime=sleetTime;
			this.increment=increment;
		}
		@Override
		public void run() {
			// Progress takes the values 1, 1+increment, and so on up to max: with increment 3 and
			// max 2370 the last loop value is 2368. A max of zero or less skips the loop.
			for (int j = 1; j <= max; j=j+increment) {
				try {
					// The pause comes before each step; an interrupt ends the thread without
					// setting the final value.
					sleep(sleepTime);
				} 
				catch (InterruptedException e) {
					return;
				}

				catch (Exception e) {
					return;
				}

				SB.setProgress(j);

			}
			// Sets max exactly when the steps don't land on it, as in the 2368 case above.
			SB.setProgress(max);

		}

	}
}
