/*
 * Activity that gathers shared screen helpers: runtime-permission requests, a family of
 * non-cancelable alert dialogs, a file download that opens its result, a background login
 * re-check, and two date pickers that clamp the chosen date around today or tomorrow. The alerts
 * all share the single dialog field: each one dismisses whatever that field holds, inflates its
 * own layout, and on its button usually finishes this activity or reopens a target screen with
 * FLAG_ACTIVITY_CLEAR_TOP. DownloadFileFromURL copies a URL into a subfolder on external storage,
 * drives the managed progress dialog built by onCreateDialog, and then passes images to imgShow
 * and PDFs to PDFdisplay. checkSessionId copies stored credentials into static fields and starts a
 * login thread that reports to a Handler the caller supplies.
 */
package in.telberia;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.holders.SwipeMessageListHolder;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.MsgStatusUpdateTread;
import in.telberia.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CommonActivity extends Activity {

	/**
	 * Category codes kept as strings, each name mapped to a distinct value from "1" to "9"; the
	 * numbering does not follow declaration order, so compare against the constant rather than
	 * relying on position.
	 */
	public static final String LIFESTYLE = "6";

	public static final String MEDICINES = "5";

	public static final String NOTES = "4";

	public static final String EXCERSICE = "3";

	public static final String SURGERY = "2";

	public static final String ALARM = "1";

	public static final String WHAT_EXPECT = "8";

	public static final String FOLLOWUP = "7";

	public static final String DIET = "9";

	/**
	 * Static, so it is shared by every instance in the process; checkSessionId returns it, and
	 * nothing in this class assigns it after its initial false.
	 */
	private static boolean isSessionId = false;
	/**
	 * Public and static, so any class can read or reset the session state process-wide; nothing in
	 * this class writes it.
	 */
	public static String sessionId = null;
	/**
	 * Filled by checkSessionId from the last row of the logged-in cursor and handed to
	 * CheckLoginThread; when the cursor is empty they keep their previous values, which are null
	 * on first use.
	 */
	private static String mobilenumber, password;
	/**
	 * Shared by showProgress and mHandler: showProgress creates it, and mHandler dismisses it and
	 * sets it back to null before acting on any message.
	 */
	private ProgressDialog mProgressDialog;
	private static final String TAG = "CommonActivity";

	public static boolean sessionid_expired = false;

	/**
	 * Set to the caller's context by the homescreen, lab-report and post-op alerts; the context
	 * must be an Activity or the cast throws ClassCastException.
	 */
	private Activity activity2;

	/**
	 * Shared between the download task's background and UI steps: doInBackground records the
	 * subfolder and file name and clears both on failure, and onPostExecute reads them to decide
	 * how to open the result.
	 */
	private String DownloadFile = null;

	private String FileLocation = null;

	/**
	 * Reset to true in onPreExecute before each download and set to false by any exception in
	 * doInBackground, so the error toast reflects only the latest run.
	 */
	private boolean DownloadSuccess = true;
	/**
	 * Single slot used by every alert builder below: each one dismisses whatever is held here
	 * before creating its own, so at most one of these dialogs is tracked at a time.
	 */
	private Dialog dialog;
	/**
	 * Created anew by each showProgressDialog call; nothing in this class dismisses it, so the
	 * caller has to.
	 */
	private ProgressDialog progressDialog;

	public static int datasettingInteger = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns true at once on API 22 and below, where permissions come with the install, or when
	 * the permission is already held. Otherwise it fires an asynchronous request with request code
	 * 0 and returns false, so the caller learns the user's answer only later in
	 * onRequestPermissionsResult.
	 */
	public boolean isPermissionGranted(String perm_string)
	{
		boolean granted = false;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			if (checkSelfPermission(perm_string) != PackageManager.PERMISSION_GRANTED)
			{
				if (shouldShowRequestPermissionRationale(perm_string)) {

				}
				requestPermissions(new String[]{perm_string}, 0);
			}
			else {

				granted = true;
			}
		}
		else {

			granted = true;
		}

		return granted;
	}


	/**
	 * Gathers every storage and calendar permission not yet held and asks for them in one system
	 * prompt with request code 124. A label goes into permissionsNeeded only when addPermission
	 * returns false for that permission.
	 */
	public void insertDummyContactWrapper()
	{
		List<String> permissionsNeeded = new ArrayList<String>();

		final List<String> permissionsList = new ArrayList<String>();
		if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			permissionsNeeded.add("Storage");

		if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
			permissionsNeeded.add("Storage");

		if (!addPermission(permissionsList, Manifest.permission.READ_CALENDAR))
			permissionsNeeded.add("Read Calendar");

		if (!addPermission(permissionsList, Manifest.permission.WRITE_CALENDAR))
			permissionsNeeded.add("Write Calendar");

		// Are permissions missing?
		if (permissionsList.size() > 0) {

			// Both branches send the same array with code 124, so the system prompt is identical
			// whether or not any label was collected.
			if (permissionsNeeded.size() > 0) {


				// The message starts with the first label and the loop then appends every label
				// again from index 0; e.g. ["Storage", "Read Calendar"] gives "You need to grant
				// access to Storage, Storage, Read Calendar".
				String message = "You need to grant access to " + permissionsNeeded.get(0);
				for (int i = 0; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);

				requestPermissions(permissionsList
								.toArray(new String[permissionsList.size()]),
						REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			}
			else {
				requestPermissions(permissionsList
								.toArray(new String[permissionsList.size()]),
						REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			}
		}
	}

	/**
	 * On API 23 and above, appends the permission to permissionsList whenever it is not held, but
	 * returns false only when the system also reports that no rationale is due; when a rationale
	 * is due it still returns true. On API 22 and below it returns true and leaves the list
	 * unchanged.
	 */
	private boolean addPermission(List<String> permissionsList, String permission)
	{
		boolean granted = true;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
			{
				permissionsList.add(permission);
				if (!shouldShowRequestPermissionRationale(permission))
					granted =  false;
			}
		}
		return granted;
	}

	/**
	 * Request code for the batched request from insertDummyContactWrapper, which lets a results
	 * callback tell it apart from the single request in isPermissionGranted, which uses 0.
	 */
	private final static int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	/**
	 * Shows a one-button message built on the given context; OK dismisses it and, when toFinish is
	 * true, finishes this activity rather than the one behind context. setCancelable(false) blocks
	 * the back key, so the button is the only way out.
	 */
	public void alertMessage(final String message, boolean toFinish,
                             Context context) {

		// Copied into a local that the click listener captures, so the choice is fixed when the
		// dialog is built.
		boolean tofinish = toFinish;

		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.alert_dialog_layout);

		Button ok = (Button) this.dialog.findViewById(R.id.button1);

		TextView dialogTxt = (TextView) this.dialog
				.findViewById(R.id.textView1);
		dialogTxt.setText(message);
		dialog.setCancelable(false);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (tofinish)
					finish();
			}
		});

		// Any exception from show(), such as when the context's window is no longer valid, is
		// swallowed and the dialog simply does not appear.
		try {
			dialog.show();
		}

		catch (Exception e) {
		}
	}

	/**
	 * Loads url in the dialog's WebView with JavaScript enabled and a single-column layout, so the
	 * page is read inside the dialog; OK only dismisses and leaves this activity running.
	 */
	public void alertMessageForTermsCondition(String url,
                                              Context context) {

		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.terms_condition_layout);

		Button ok = (Button) this.dialog.findViewById(R.id.button1);

		WebView webView = (WebView) this.dialog
				.findViewById(R.id.webView1);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		dialog.setCancelable(false);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		try {
			dialog.show();
		}

		catch (Exception e) {
		}
	}

	/**
	 * Same frame as alertMessage, but the text goes into the Terms view of its own layout, and OK
	 * only dismisses.
	 */
	public void alertMessageForLoginTermsCondition(String Text,
                                                   Context context) {

		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.login_terms_condition_layout);

		Button ok = (Button) this.dialog.findViewById(R.id.button1);

		TextView textview = (TextView) this.dialog
				.findViewById(R.id.Terms);
		textview.setText(Text);
		dialog.setCancelable(false);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		try {
			dialog.show();
		}

		catch (Exception e) {
		}
	}

	/**
	 * Two-button dialog: the call button opens the dialer prefilled with "tel:" plus MobileNo and
	 * leaves the dialog open, since ACTION_DIAL only fills in the number and needs no call
	 * permission; cancel dismisses and finishes this activity when toFinish is true.
	 */
	public void AlertmsgToMakeCall(final String message, boolean toFinish,
                                   Context context, final String MobileNo) {

		boolean tofinish = toFinish;
		final String Mobile = MobileNo;

		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.alert_dialog_for_nocredits);

		Button call = (Button) this.dialog.findViewById(R.id.callbtn);
		Button cancel = (Button) this.dialog.findViewById(R.id.canclbtn);

		TextView dialogTxt = (TextView) this.dialog
				.findViewById(R.id.textView1);
		dialogTxt.setText(message);
		dialog.setCancelable(false);

		call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ Mobile)));
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (tofinish)
					finish();
			}
		});

		try {
			dialog.show();
		}

		catch (Exception e) {
		}
	}

	/**
	 * Reuses the no-credits layout and relabels its call button as OK; OK finishes this activity,
	 * while cancel only dismisses the dialog.
	 */
	public void AlertmsgToLogOut(final String message, Context context) {

		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.alert_dialog_for_nocredits);

		Button call = (Button) this.dialog.findViewById(R.id.callbtn);
		Button cancel = (Button) this.dialog.findViewById(R.id.canclbtn);

		TextView dialogTxt = (TextView) this.dialog
				.findViewById(R.id.textView1);
		dialogTxt.setText(message);
		dialog.setCancelable(false);

		call.setText("OK");

		call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		try {
			dialog.show();
		}

		catch (Exception e) {
		}
	}

	/**
	 * A new spinner is created when none exists or when the current one is still showing; a
	 * non-null instance that is not showing is left as it is. mHandler nulls the field after
	 * dismissing, so the next call creates one.
	 */
	private void showProgress(String message) {
		if (mProgressDialog == null || mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(this, null, message, true);
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs messages on the looper of the
	 * thread that constructs the activity. Every message first clears the spinner from
	 * showProgress. Only what == 1 does more: it reopens MainActivity with "dash" set to true on
	 * top of a cleared back stack and finishes this one. Any other value only clears the spinner.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			if (msg.what == 1) {

				Intent newIntent = new Intent(getApplicationContext(),
						MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent.putExtra("dash", true);
				startActivity(newIntent);
				finish();

			} else if (msg.what == 2) {

			} else if (msg.what == 3) {

			}
		}
	};

	/**
	 * OK always returns to MainActivity with "dash" set to true and finishes this activity;
	 * toFinish is not read.
	 */
	public void alertMessage_HomescreenNavigation(final String message,
                                                  boolean toFinish, Context context) {

		activity2 = (Activity) context;
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.alert_dialog_layout);

		Button ok = (Button) this.dialog.findViewById(R.id.button1);

		TextView dialogTxt = (TextView) this.dialog
				.findViewById(R.id.textView1);
		dialogTxt.setText(message);
		dialog.setCancelable(false);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				intent.putExtra("dash", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		try {
			dialog.show();
		}

		catch (Exception e) {
		}
	}

	/**
	 * OK opens ConsultationPagerActivity with "flag" true and aptType as the "type" extra, then
	 * finishes this activity; toFinish is not read, and the cast throws if context is not an
	 * Activity.
	 */
	public void alertMessage1(final String message, boolean toFinish,
                              Context context,int aptType) {

		Activity activity = (Activity) context;

		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.alert_dialog_layout);

		Button ok = (Button) this.dialog.findViewById(R.id.button1);

		TextView dialogTxt = (TextView) this.dialog
				.findViewById(R.id.textView1);
		dialogTxt.setText(message);
		dialog.setCancelable(false);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(getApplicationContext(),
						ConsultationPagerActivity.class);
				intent.putExtra("flag", true);
				intent.putExtra("type",aptType);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		try {
			dialog.show();
		}

		catch (Exception e) {
		}
	}

	/**
	 * OK reopens QAListActivity with "flag" fixed at true and finishes this activity.
	 */
	public void alertMessageQA(final String message, boolean toFinish,
                               Context context) {

		Activity activity = (Activity) context;

		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.alert_dialog_layout);

		Button ok = (Button) this.dialog.findViewById(R.id.button1);

		TextView dialogTxt = (TextView) this.dialog
				.findViewById(R.id.textView1);
		dialogTxt.setText(message);
		dialog.setCancelable(false);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				Intent intent = new Intent(getApplicationContext(),
						QAListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("flag", true);
				startActivity(intent);
				finish();
			}
		});

		try {
			dialog.show();
		}

		catch (Exception e) {
		}
	}

	/**
	 * Unlike alertMessageQA, toFinish is forwarded as the "flag" extra, so the caller decides
	 * whether the list screen receives true or false.
	 */
	public void alertMessageQAReply(final String message,
                                    boolean toFinish, Context context) {

		final boolean torefresh = toFinish;
		Activity activity = (Activity) context;

		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.alert_dialog_layout);

		Button ok = (Button) this.dialog.findViewById(R.id.button1);

		TextView dialogTxt = (TextView) this.dialog
				.findViewById(R.id.textView1);
		dialogTxt.setText(message);
		dialog.setCancelable(false);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				Intent intent = new Intent(getApplicationContext(),
						QAListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("flag", torefresh);
				startActivity(intent);
				finish();
			}
		});

		try {
			dialog.show();
		}

		catch (Exception e) {
		}
	}

	/**
	 * OK opens HospitalInfoActivity with no extras and finishes this activity; toFinish is not
	 * read.
	 */
	public void alertMessageForFeedBack(final String message,
                                        boolean toFinish, Context context) {

		Activity activity = (Activity) context;

		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.alert_dialog_layout);

		Button ok = (Button) this.dialog.findViewById(R.id.button1);

		TextView dialogTxt = (TextView) this.dialog
				.findViewById(R.id.textView1);
		dialogTxt.setText(message);
		dialog.setCancelable(false);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent newIntent = new Intent(getApplicationContext(),
						HospitalInfoActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();
			}
		});

		try {
			dialog.show();
		}

		catch (Exception e) {
		}
	}

	/**
	 * The custom layout is set after show(), because a ProgressDialog builds its own content when
	 * first shown and would replace a layout set earlier; the two text views are looked up only
	 * after that.
	 */
	public void showProgressDialog(String title, String message) {

		progressDialog = new ProgressDialog(CommonActivity.this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		progressDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		progressDialog.show();
		progressDialog.setContentView(R.layout.progress_dialog_layout);

		TextView tv1 = (TextView) progressDialog.findViewById(R.id.textView1);

		TextView tv2 = (TextView) progressDialog.findViewById(R.id.textView2);

		tv1.setText(title);
		tv2.setText(message);

	}

	/**
	 * OK sends the user to LoginActivity on a cleared back stack and finishes this activity.
	 */
	public void alertMessageGO(String message, Context context) {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.alert_dialog_layout);

		Button ok = (Button) dialog.findViewById(R.id.button1);

		TextView dialogTxt = (TextView) dialog.findViewById(R.id.textView1);
		dialogTxt.setText(message);
		dialog.setCancelable(false);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				Intent newIntent = new Intent(getApplicationContext(),
						LoginActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();
			}
		});

		try {
			dialog.show();
		}

		catch (Exception e) {
		}
	}

	/**
	 * Static, so it writes the shared mobilenumber and password fields. The loop walks every row
	 * and each pass overwrites them, so the last row wins. The thread is only started here, so the
	 * flag returned is read before the check finishes; the real outcome arrives through the
	 * Handler passed in.
	 */
	public static boolean checkSessionId(Handler mHandler, Context ctx) {

		DbManager mDbMgr = DbManager.getInstance(ctx);
		Cursor c;
		c = mDbMgr.getLoggedInValues();
		if (c.moveToFirst()) {
			do {
				mobilenumber = c.getString(c
						.getColumnIndex("primaryphone"));
				password = c.getString(c
						.getColumnIndex("password"));
			} while (c.moveToNext());
		}
		c.close();
		new CheckLoginThread(mobilenumber, password, mHandler, ctx).start();
		return isSessionId;

	}

	/**
	 * Id for the managed download dialog; showDialog with this id makes the framework call
	 * onCreateDialog once and reuse the returned dialog on later calls.
	 */
	public static final int progress_bar_type = 0;
	private ProgressDialog pDialog;

	/**
	 * Builds the horizontal bar from 0 to 100 that the download task fills; any other id returns
	 * null, so showDialog shows nothing for it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case progress_bar_type:
				pDialog = new ProgressDialog(this);
				pDialog.setMessage("Downloading file. Please wait...");
				pDialog.setIndeterminate(false);
				pDialog.setMax(100);
				pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pDialog.setCancelable(true);
				return pDialog;
			default:
				return null;
		}
	}

	/**
	 * Takes three strings: the source URL, a subfolder and a file name, and saves under external
	 * storage in folder_name, then the subfolder, then the file name. Progress reaches
	 * onProgressUpdate as a percentage string, and the outcome reaches onPostExecute through the
	 * outer DownloadSuccess, FileLocation and DownloadFile fields, since the return value is
	 * always null.
	 */
	public class DownloadFileFromURL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset before each run so a failure from an earlier download does not carry over.
			DownloadSuccess = true;
			showDialog(progress_bar_type);
		}

		@Override
		protected String doInBackground(String... f_url) {
			int count;
			InputStream input = null;
			OutputStream output = null;
			try {
				// Stored before any I/O so onPostExecute can rebuild the path; the catch clears
				// them again if anything below throws.
				FileLocation = f_url[1];
				DownloadFile = f_url[2];
				File baseDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.folder_name));
				// The subfolder must already exist, because nothing here creates it and
				// FileOutputStream fails when the parent directory is missing.
				File targetFile = new File(new File(baseDir, f_url[1]), f_url[2]);
				// Both paths are resolved to canonical form, which removes ".." segments and
				// follows links, and the target must still start with the base directory plus a
				// separator. A subfolder such as "../x" fails this test and the run ends in the
				// error branch, and the trailing separator keeps a sibling directory whose name
				// merely begins with folder_name from passing.
				String basePath = baseDir.getCanonicalPath() + File.separator;
				if (!targetFile.getCanonicalPath().startsWith(basePath)) {
					throw new IOException("Invalid download path");
				}
				URL url = new URL(f_url[0]);
				// Connecting first supplies the Content-Length used for the percentage;
				// getContentLength returns -1 when the server sends none, and the loop then skips
				// progress updates.
				URLConnection conection = url.openConnection();
				conection.connect();
				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				int lenghtOfFile = conection.getContentLength();
				// download the file
				input = new BufferedInputStream(url.openStream(),
						8192);
				// Output stream
				output = new FileOutputStream(targetFile);

				byte data[] = new byte[1024];

				long total = 0;

				// Reads 1 KB chunks. The percentage is total*100/lenghtOfFile in long arithmetic,
				// so large files do not overflow; e.g. after 3 of 4 chunks of a 4096-byte file,
				// 3072*100/4096 gives 75.
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					if (lenghtOfFile > 0)
						publishProgress(""
								+ (int) ((total * 100) / lenghtOfFile));
					// writing data to file
					output.write(data, 0, count);
				}
				// flushing output
				output.flush();
				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				// Any failure, including the path check above, clears the shared name fields and
				// sets the flag so onPostExecute takes its error branch.
				e.printStackTrace();
				DownloadSuccess = false;
				DownloadFile = null;
				FileLocation = null;
				pDialog.dismiss();
			} finally {
				Util.closeQuietly(output);
				Util.closeQuietly(input);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Parses the percentage string from doInBackground back to an int for the bar, whose
			// max is 100.
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String file_url) {
			// Reset to 0 because the managed dialog is reused by later downloads, which would
			// otherwise start at the last value.
			pDialog.setProgress(0);
			pDialog.dismiss();

			if (DownloadSuccess) {

				// Images, as judged by Util.checkImageExtension, go to the imgShow viewer; names
				// ending in ".pdf" or ".PDF" go to an external PDF app; anything else only gets a
				// toast naming the folder. A mixed-case ending such as ".Pdf" falls into the toast
				// branch.
				if (Util.checkImageExtension(DownloadFile)) {
					String imagePath = Environment.getExternalStorageDirectory()
							.toString()
							+ getString(R.string.folder_name) + "/"
							+ FileLocation
							+ "/"
							+ DownloadFile;
					imgShow(imagePath, CommonActivity.this);

				} else if (DownloadFile.endsWith(".pdf")
						|| DownloadFile.endsWith(".PDF")) {

					String PdfPath = Environment.getExternalStorageDirectory()
							.toString()
							+ getString(R.string.folder_name) + "/"
							+ FileLocation
							+ "/"
							+ DownloadFile;

					// When Util.canDisplayPdf returns false, the file stays on disk and only a
					// toast is shown.
					if (Util.canDisplayPdf(getApplicationContext())) {
						PDFdisplay(PdfPath, CommonActivity.this);
					}

					else {
						Toast.makeText(getApplicationContext(),
								"Pleast install the PDF reader",
								Toast.LENGTH_SHORT).show();
					}
				}

				else {

					Toast.makeText(
							getApplicationContext(),
							DownloadFile
									+ " downloaded to " + getString(R.string.folder_name) + " folder in SD card",
							Toast.LENGTH_LONG).show();
				}

			}

			else {
				Toast.makeText(getApplicationContext(),
						"Error in downloading ", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Decodes the file at the given path into the dialog's ImageView. BitmapFactory.decodeFile
	 * returns null rather than throwing for a missing or undecodable file, so such a path shows an
	 * empty image instead of reaching the catch. Unlike the alerts, this dialog closes with the
	 * back key as well as its close button.
	 */
	public void imgShow(String message, Context context) {

		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.dialog_img_view);

		ImageView Img = (ImageView) dialog.findViewById(R.id.img);
		dialog.setCancelable(true);

		Button close_btn = (Button) dialog.findViewById(R.id.btn_close);

		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		try {

			Bitmap bmp = BitmapFactory.decodeFile(message);
			Img.setImageBitmap(bmp);
			dialog.show();

		}

		catch (Exception e) {

			if (dialog != null) {
				dialog.dismiss();
			}
		}

	}

	public void PDFdisplay(String path, Context context) {
		File file = new File(path);
		try {
			if (file.isFile()) {
				if (Build.VERSION.SDK_INT > 23) {
					System.out.println("===inside oreo");
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Log.e(TAG, context.getApplicationContext().getPackageName() + ".provider");
					Uri uri = FileProvider.getUriForFile(context,
							context.getApplicationContext().getPackageName() + ".provider", file);

					intent.setDataAndType(uri, "application/pdf");
					List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolveInfo : resInfoList) {
						String packageName = resolveInfo.activityInfo.packageName;
						context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}

					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					context.startActivity(intent);

				} else {
					System.out.println("===insisde lollipop");
					// Older releases accept a plain file URI; any failure here, including no
					// viewer being installed, is printed and swallowed, so this path shows no
					// toast.
					try {
						Intent intent = new Intent();
						Uri uri = Uri.fromFile(file);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		} catch (Exception e) {
			// Reached on API 24 and later when no app can open the PDF, or when FileProvider
			// rejects the file because it lies outside the paths the provider is set up to share.
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					"Pleast install the PDF reader", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Non-cancelable dialog with three actions: tapping the message text opens
	 * EmergencyButtonActivity, tapping the call text opens the dialer with Number_to_call, and
	 * each dismisses the dialog after starting its activity; cancel only dismisses. This activity
	 * is not finished here.
	 */
	public void alertEmergencyDialog(Context context,final String Number_to_call)
	{
		if (dialog != null) {
			dialog.dismiss();
		}

		dialog = new Dialog(context, R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.alert_emergency);

		Button cancel = (Button) this.dialog
				.findViewById(R.id.cancel_btn);

		TextView tv_msg= (TextView) this.dialog.findViewById(R.id.tv_msg);

		TextView tv_call= (TextView) this.dialog.findViewById(R.id.tv_call);

		dialog.setCancelable(false);

		tv_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent newIntent = new Intent(getApplicationContext(),
						EmergencyButtonActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				dialog.dismiss();
			}
		});

		tv_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + Number_to_call)));
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		try {
			dialog.show();
		}

		catch (Exception e) {
		}
	}

	/**
	 * OK reopens LabReportsActivity with "refresh" set to true and finishes this activity.
	 */
	public void alertMessage_LabReportsNavigation(final String message,
                                                  Context context) {

		activity2 = (Activity) context;
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.alert_dialog_layout);

		Button ok = (Button) this.dialog.findViewById(R.id.button1);

		TextView dialogTxt = (TextView) this.dialog
				.findViewById(R.id.textView1);
		dialogTxt.setText(message);
		dialog.setCancelable(false);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(getApplicationContext(),
						LabReportsActivity.class);
				intent.putExtra("refresh", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		try {
			dialog.show();
		}

		catch (Exception e) {
		}
	}

	/**
	 * OK reopens PostOpCareActivity with the "boolean" extra set to true and finishes this
	 * activity.
	 */
	public void alertMessage_PostOpCareNavigation(final String message,
                                                  Context context) {

		activity2 = (Activity) context;
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(context, R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.alert_dialog_layout);

		Button ok = (Button) this.dialog.findViewById(R.id.button1);

		TextView dialogTxt = (TextView) this.dialog
				.findViewById(R.id.textView1);
		dialogTxt.setText(message);
		dialog.setCancelable(false);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(getApplicationContext(),
						PostOpCareActivity.class);
				intent.putExtra("boolean", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		try {
			dialog.show();
		}

		catch (Exception e) {
		}
	}

	/**
	 * Confirms deleting a message row from a list. On OK the holder's front and back layouts are
	 * hidden at once, database row RECNO is deleted, a background thread reports status "-1" for
	 * it, and the stored message count is refreshed. The count is read after the delete, so it
	 * already excludes the removed row, and this activity stays open.
	 */
	public void Alert_msg_list_delete(String message, final Context context,final SwipeMessageListHolder mHolder ,final int RECNO) {

		if(dialog!= null)
		{
			dialog.dismiss();

		}
		dialog = new Dialog(context,R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.alert_dialog_to_delete_msg);

		Button Ok = (Button) this.dialog
				.findViewById(R.id.ok_btn);
		Button Cancel = (Button) this.dialog
				.findViewById(R.id.cancel_btn);

		TextView dialogTxt = (TextView) this.dialog.findViewById(R.id.textView1);
		dialogTxt.setText(message);
		dialog.setCancelable(false);

		Ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHolder.front_lay.setVisibility(View.GONE);
				mHolder.back_lay.setVisibility(View.GONE);
				DbManager.getInstance(getApplicationContext()).DeleteMsgAtId(RECNO);

				new MsgStatusUpdateTread(getApplicationContext(),RECNO+"","-1").start();

				int msg_count =DbManager.getInstance(getApplicationContext()).getMessageListCount();
				AppPref.updatePref(getApplicationContext(),"msg_count",msg_count);
				dialog.dismiss();
			}
		});

		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		try{
			dialog.show();
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Same delete sequence as Alert_msg_list_delete but from a single-message screen: after the
	 * database delete, status thread and count update, it returns to NewMessageListActivity with
	 * "flag" false and finishes this activity.
	 */
	public void Alert_msg_view_delete(String message, final Context context, final int Tracker_msg_id) {

		if(dialog!= null)
		{
			dialog.dismiss();

		}
		dialog = new Dialog(context,R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.alert_dialog_to_delete_msg);

		Button Ok = (Button) this.dialog
				.findViewById(R.id.ok_btn);
		Button Cancel = (Button) this.dialog
				.findViewById(R.id.cancel_btn);

		TextView dialogTxt = (TextView) this.dialog.findViewById(R.id.textView1);
		dialogTxt.setText(message);
		dialog.setCancelable(false);

		Ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DbManager.getInstance(getApplicationContext()).DeleteMsgAtId(Tracker_msg_id);
				new MsgStatusUpdateTread(getApplicationContext(),Tracker_msg_id+"","-1").start();

				int msg_count =DbManager.getInstance(getApplicationContext()).getMessageListCount();
				AppPref.updatePref(getApplicationContext(),"msg_count",msg_count);

				Intent intent = new Intent(getApplicationContext(),NewMessageListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("flag",false);
				startActivity(intent);
				// finish() only schedules the teardown, so the dismiss on the next line still runs
				// while the dialog's window exists.
				finish();

				dialog.dismiss();
			}
		});

		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		try{
			dialog.show();
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Enforces its limit in onDateChanged by calling updateDate, so the clamp acts as the user
	 * scrolls, before any date is confirmed.
	 */
	public class CustomDialog extends DatePickerDialog {

		/**
		 * falseortrue is only stored; the initial year, month and day go straight to
		 * DatePickerDialog unchecked, so a starting date on the disallowed side is shown until the
		 * user changes it.
		 */
		public CustomDialog(Context context, OnDateSetListener callBack,
							int year, int monthOfYear, int dayOfMonth,boolean falseortrue) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			this.pickerTrueorFalse=falseortrue;
		}
		private boolean pickerTrueorFalse;
		// Keeps the picked date on or after today (true) or on or before today (false)
		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {

			// Today is read again on every change, so a dialog left open past midnight clamps to
			// the new day.
			Calendar cal= Calendar.getInstance();

			int current_year=cal.get(Calendar.YEAR);
			int current_month =cal.get(Calendar.MONTH);
			int current_day=cal.get(Calendar.DAY_OF_MONTH);

			// Comparing year, then month, then day orders the dates field by field; months are
			// zero-based on both sides, as Calendar.MONTH and DatePicker both count January as 0.
			// With true and today at day 15 of month index 5, picking day 10 of month index 5
			// resets to day 15, while day 10 of month index 6 is kept.
			if(pickerTrueorFalse){

				if(year<current_year){
					updateDate(current_year,current_month,current_day);
				}
				else if(year==current_year){
					if(month <current_month){
						updateDate(current_year,current_month,current_day);
					}
					else if(month==current_month){
						if(day<current_day){
							updateDate(current_year,current_month,current_day);
						}
					}
				}
			}
			else{
				// With false the test is mirrored, so any later date is reset to today; a date
				// equal to today passes untouched in both modes.
				if(year>current_year){
					updateDate(current_year,current_month,current_day);
				}
				else if(year==current_year){
					if(month >current_month){
						updateDate(current_year,current_month,current_day);
					}
					else if(month==current_month){
						if(day>current_day){
							updateDate(current_year,current_month,current_day);
						}

					}
				}
			}

		}
	}

	public class CustomDialog_nextday extends DatePickerDialog {

		public CustomDialog_nextday(Context context, OnDateSetListener callBack,
									int year, int monthOfYear, int dayOfMonth,boolean falseortrue) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			this.pickerTrueorFalse=falseortrue;
		}
		private boolean pickerTrueorFalse;
		// Same as CustomDialog, but the limit is tomorrow instead of today
		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {

			Calendar cal= Calendar.getInstance();

			int current_yearr=cal.get(Calendar.YEAR);
			int current_monthh =cal.get(Calendar.MONTH);
			int current_dayy=cal.get(Calendar.DAY_OF_MONTH);

			// Building a fresh GregorianCalendar from year, month and day and adding one DATE lets
			// the calendar carry over month and year ends; e.g. day 31 of month index 11 becomes
			// day 1 of month index 0 in the following year.
			Calendar c = new GregorianCalendar(current_yearr, current_monthh,current_dayy);

			c.add(Calendar.DATE, 1);

			int current_year=c.get(Calendar.YEAR);
			int current_month =c.get(Calendar.MONTH);
			int current_day=c.get(Calendar.DAY_OF_MONTH);

			// With true, tomorrow is the earliest allowed date, so choosing today snaps forward to
			// tomorrow; with false, tomorrow is the latest allowed date.
			if(pickerTrueorFalse){

				if(year<current_year){
					updateDate(current_year,current_month,current_day);
				}
				else if(year==current_year){
					if(month <current_month){
						updateDate(current_year,current_month,current_day);
					}
					else if(month==current_month){
						if(day<current_day){
							updateDate(current_year,current_month,current_day);
						}
					}
				}
			}
			else{
				if(year>current_year){
					updateDate(current_year,current_month,current_day);
				}
				else if(year==current_year){
					if(month >current_month){
						updateDate(current_year,current_month,current_day);
					}
					else if(month==current_month){
						if(day>current_day){
							updateDate(current_year,current_month,current_day);
						}

					}
				}
			}

		}
	}

}
