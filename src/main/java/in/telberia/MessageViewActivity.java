/*
 * Shows one stored message, chosen by the record number in the launching intent's "recno" extra,
 * and offers actions on it. onStart loads the row from DbManager, and updateData fills the text
 * views and picks which action bars are visible from the row's postop_rectype, status and dcw_type
 * columns. Action handlers write the new task state to the local database, start a
 * MsgStatusUpdateTread with the matching state code, then move to another screen. Background
 * threads report back through mHandler, which closes any progress dialog before acting on the
 * message code. backupDatabase is a standalone static file-copy helper.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.telberia.business.PostOpCareSubHtmlBusiness;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.GetMessageTemplateThread;
import in.telberia.threads.MsgStatusUpdateTread;
import in.telberia.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageViewActivity extends CommonActivity {

	private static final String TITLE = "Message View";
	private static final String TAG = "MessageViewActivity";
	/**
	 * Intent extra key under which callers pass the message row number; onStart falls back to 0
	 * when it is absent.
	 */
	public static final String RECNO = "recno";
	private int Postopid;
	private int Rehab_type;
	private String Title;
	private String Que_order;
	/**
	 * Set by enable from the "enabled" preference; updateData and the click handlers do not read
	 * them.
	 */
	private boolean bApt = false;
	private boolean bMsg = false;
	private boolean bQna = false;
	private boolean bFeedback = false;

	private TextView tvMsgContent;
	private TextView tvSentDate;
	private TextView tvMsgTitle;
	private TextView tv_msg_type;
	private LinearLayout complete_lay;
	private LinearLayout done_lay;
	private LinearLayout update_lay;
	private LinearLayout ignore_lay;
	private LinearLayout visit_lay;
	private ImageView ivBack;
	private ImageView ivIcon;
	private TextView tvSubTitle;

	private ProgressDialog mProgressDialog;
	private LinearLayout book_lay;
	private int DCW_type;
	/**
	 * Both message ids are set from the same recno in onStart. Status updates from the done and
	 * ignore paths use Tracker_msg_id; the template path uses Template_msg_id.
	 */
	private int Tracker_msg_id;
	private int Template_msg_id;
	private int Tracker_id = 0;
	private LinearLayout titleLayout;
	private TextView tv_status;
	private String Care_id;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_messageview);

		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
		ivIcon.setOnClickListener(ivOnClickListener);
		ivBack.setOnClickListener(ivOnClickListener);

		tvSubTitle = (TextView) findViewById(R.id.sub_title);
		tvSubTitle.setText(R.string.message_details);

		tv_status = (TextView) findViewById(R.id.tv_task_completed);
		complete_lay = (LinearLayout) findViewById(R.id.complete_lay);
		done_lay = (LinearLayout) findViewById(R.id.done_lay);
		update_lay = (LinearLayout) findViewById(R.id.update_lay);
		ignore_lay = (LinearLayout) findViewById(R.id.ignore_lay);
		visit_lay = (LinearLayout) findViewById(R.id.visit_lay);
		book_lay = (LinearLayout) findViewById(R.id.book_lay);
		tv_msg_type = (TextView) findViewById(R.id.tv_title_type);
		tvMsgTitle = (TextView) findViewById(R.id.item_title);
		tvMsgContent = (TextView) findViewById(R.id.item_content_line);
		tvSentDate = (TextView) findViewById(R.id.item_senton);

		// The preference holds feature numbers joined by '*'. A null or empty value leaves every
		// feature flag false.
		String mEnabledFeatures = AppPref.getPref(getApplicationContext(),
				"enabled");
		if (mEnabledFeatures == null || mEnabledFeatures.equalsIgnoreCase("")) {
		} else {
			enable(mEnabledFeatures.split("\\*"));
		}
	}

	/**
	 * Each token must be a plain integer: "2*4" sets bMsg and bApt. An empty token, as from
	 * "2**4", or a non-numeric one throws NumberFormatException out of onCreate. Numbers other
	 * than 2 to 5 are ignored.
	 */
	public void enable(String[] items) {
		for (String sNum : items) {
			if (Integer.parseInt(sNum) == 4) {
				bApt = true;
			}
			if (Integer.parseInt(sNum) == 2) {
				bMsg = true;
			}

			if (Integer.parseInt(sNum) == 3) {
				bQna = true;
			}

			if (Integer.parseInt(sNum) == 5) {
				bFeedback = true;
			}
		}
	}

	protected void onStart() {
		super.onStart();
		// Reloaded on every start, so returning from another screen redraws the view from the
		// current database state. startManagingCursor hands the cursor's lifecycle to the
		// activity.
		int recno = getIntent().getIntExtra(RECNO, 0);
		Tracker_msg_id = recno;
		Template_msg_id = recno;
		DbManager db = DbManager.getInstance(getApplicationContext());
		Cursor c = db.getMessageItem(recno);
		startManagingCursor(c);
		updateData(c);
	}

	private void updateData(Cursor c) {
		// An empty cursor, such as for an unknown record number, leaves every view at its layout
		// default.
		if (c.moveToFirst()) {
			/** Process date field **/
			int indexSentOn = c.getColumnIndex("senton");
			String strSendDate = c.getString(indexSentOn);
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault());
				SimpleDateFormat sdf1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String Today;
				Date now = new Date();
				Today = sdf.format(now);
				SimpleDateFormat sdfmt = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault());

				// The date-only pattern parses just the leading "yyyy-MM-dd" of the stored
				// timestamp. Formatting and parsing it again yields midnight of that day, so whole
				// days can be compared with today's midnight.
				String formattedDOB = sdfmt.format(sdf.parse(strSendDate));
				Date d1 = null;

				d1 = sdf.parse(formattedDOB);

				long difD = 0;
				// Rounding absorbs 23- or 25-hour days: a 23-hour gap is 82,800,000 / 86,400,000 =
				// 0.96, which rounds to 1 and shows "Yesterday". A future date gives a negative
				// value that matches no branch, so the text view keeps its old text.
				difD = Math.round((sdf.parse(Today).getTime() - d1.getTime())
						/ (24.0 * 60 * 60 * 1000));
				if (difD == 0) {
					formattedDOB = new SimpleDateFormat("hh:mm a",
							Locale.getDefault()).format(sdf1
							.parse(strSendDate));
					tvSentDate.setText(formattedDOB);
				}
				if (difD == 1) {
					formattedDOB = new SimpleDateFormat("hh:mm a",
							Locale.getDefault()).format(sdf1
							.parse(strSendDate));
					tvSentDate.setText("Yesterday " + formattedDOB);
				}
				if (difD > 1 && difD <= 365) {
					formattedDOB = new SimpleDateFormat("MMM-dd hh:mm a",
							Locale.getDefault()).format(sdf1
							.parse(strSendDate));
					tvSentDate.setText(formattedDOB);
				}
				if (difD > 365) {
					formattedDOB = new SimpleDateFormat("MMM-dd-yyyy hh:mm a",
							Locale.getDefault()).format(sdf1
							.parse(strSendDate));
					tvSentDate.setText(formattedDOB);
				}

			} catch (ParseException e) {

				e.printStackTrace();
			}
			int indexContentLine = c.getColumnIndex("alerttxt");
			String strTxt = c.getString(indexContentLine);
			int indexOperation = c.getColumnIndex("operation");
			// The operation value is only test-parsed; a missing or non-numeric value blanks the
			// title, which the branches below then overwrite.
			try {
				Integer.parseInt(c.getString(indexOperation));
			} catch (Exception e) {
				tvMsgTitle.setText("");
			}
			int postopid = c.getColumnIndex("postopid");
			Postopid = c.getInt(postopid);
			int rehab_type = c.getColumnIndex("postop_rectype");
			Rehab_type = c.getInt(rehab_type);

			int dcw_type = c.getColumnIndex("dcw_type");
			DCW_type = c.getInt(dcw_type);

			int title = c.getColumnIndex("title");
			Title = c.getString(title);

			int task_status = c.getColumnIndex("status");
			int Task_Stats = c.getInt(task_status);
			// A nonzero postop_rectype marks a care alert, whose follow-up is the visit button.
			// Zero means a plain care message with a done button. Status 1 is treated as unseen:
			// opening it calls updateMsgTaskRead and sends state "3", so a later view takes the
			// status-3 branch.
			if (Rehab_type != 0) {
				tvMsgTitle.setText("Care Alert");
				tv_msg_type.setText("C");
				tv_msg_type.setBackgroundResource(R.drawable.pink);
				ignore_lay.setVisibility(View.VISIBLE);
				update_lay.setVisibility(View.GONE);
				if (Task_Stats == 1) {
					complete_lay.setVisibility(View.GONE);
					done_lay.setVisibility(View.GONE);
					visit_lay.setVisibility(View.VISIBLE);
					DbManager.getInstance(getApplicationContext())
							.updateMsgTaskRead(Tracker_msg_id);
					new MsgStatusUpdateTread(getApplicationContext(),
							Tracker_msg_id + "", "3").start();
				} else if (Task_Stats == 2) {
					complete_lay.setVisibility(View.GONE);
					tv_status.setText("Task\nCompleted");
					done_lay.setVisibility(View.GONE);
					visit_lay.setVisibility(View.VISIBLE);
				} else if (Task_Stats == 3) {
					complete_lay.setVisibility(View.GONE);
					done_lay.setVisibility(View.GONE);
					visit_lay.setVisibility(View.VISIBLE);
				}
			} else {
				tvMsgTitle.setText("Care Message");
				tv_msg_type.setText("M");
				tv_msg_type.setBackgroundResource(R.drawable.blue);
				update_lay.setVisibility(View.GONE);
				visit_lay.setVisibility(View.GONE);
				if (Task_Stats == 1) {
					complete_lay.setVisibility(View.GONE);
					done_lay.setVisibility(View.VISIBLE);
					ignore_lay.setVisibility(View.VISIBLE);
					DbManager.getInstance(getApplicationContext())
							.updateMsgTaskRead(Tracker_msg_id);
					new MsgStatusUpdateTread(getApplicationContext(),
							Tracker_msg_id + "", "3").start();
				} else if (Task_Stats == 2) {
					complete_lay.setVisibility(View.VISIBLE);
					tv_status.setText("Liked");
					done_lay.setVisibility(View.GONE);
					ignore_lay.setVisibility(View.VISIBLE);
				} else if (Task_Stats == 3) {
					complete_lay.setVisibility(View.GONE);
					done_lay.setVisibility(View.VISIBLE);
					ignore_lay.setVisibility(View.VISIBLE);
				}

			}
			// Runs after the status branches so that booking-type messages hide the done and visit
			// actions whatever the status set.
			if (DCW_type == 1 || DCW_type == 2) {
				book_lay.setVisibility(View.VISIBLE);
				done_lay.setVisibility(View.GONE);
				visit_lay.setVisibility(View.GONE);
			} else {
				book_lay.setVisibility(View.GONE);
			}
			// Falls back to raw text if HTML conversion throws; the scrolling movement method lets
			// long content scroll inside the text view.
			try {
				tvMsgContent.setText(Html.fromHtml(strTxt));
			} catch (Exception e) {
				tvMsgContent.setText(strTxt);
			}

			tvMsgContent.setTextColor(Color.DKGRAY);
			tvMsgContent.setMovementMethod(new ScrollingMovementMethod());
		}
	}

	/**
	 * The title icon returns to MainActivity, clearing activities above it; the back arrow only
	 * closes this screen.
	 */
	final View.OnClickListener ivOnClickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			if (v == ivIcon) {
				Intent intent = new Intent(MessageViewActivity.this,
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if (v == ivBack) {
				finish();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// super finishes this activity; the list screen is then restarted with CLEAR_TOP so that
		// an existing instance is reused rather than stacked.
		super.onBackPressed();
		Intent intent = new Intent(MessageViewActivity.this,
				NewMessageListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("flag", false);
		startActivity(intent);
		finish();
	}

	private void goToHome() {
		Util.backToHome(MessageViewActivity.this);
	}

	/**
	 * Creates and shows an indeterminate dialog with no title unless a dialog already exists that
	 * is not showing, in which case that dialog is dismissed instead. mHandler and onDestroy clear
	 * it.
	 */
	private void showProgress(String title) {
		if (mProgressDialog != null && !mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		else
			mProgressDialog = ProgressDialog.show(this, null, title, true);
	}

	/**
	 * Stores the completed state locally, sends state "2" on a background thread without waiting
	 * for a reply, and returns to the message list.
	 */
	public void doneOnClick(View v) {
		DbManager.getInstance(getApplicationContext()).updateMsgTaskCompleted(
				Tracker_msg_id);
		new MsgStatusUpdateTread(getApplicationContext(), Tracker_msg_id + "",
				"2").start();

		Intent intent = new Intent(MessageViewActivity.this,
				NewMessageListActivity.class);
		intent.putExtra("flag", false);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public void bookOnClick(View v) {
		// When offline nothing happens and no notice is shown.
		if (Util.isNetworkOnline(getApplicationContext())) {
			Intent newIntent = new Intent(getApplicationContext(),
					ConsultationPagerActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			newIntent.putExtra("flag", false);
			newIntent.putExtra("type", 2);
			startActivity(newIntent);
		}

	}

	/**
	 * The delete confirmation and its action come from CommonActivity; only the message id is
	 * supplied here.
	 */
	public void ignoreOnClick(View v) {
		Alert_msg_view_delete("This message will be deleted",
				MessageViewActivity.this, Tracker_msg_id);
	}

	/**
	 * The thread loads the care template for Postopid and the rehab type, then posts 520 with the
	 * result or 521 on failure to mHandler.
	 */
	public void visitOnClick(View v) {
		if (Util.isNetworkOnline(getApplicationContext())) {
			showProgress(getString(R.string.please_wait));
			new GetMessageTemplateThread(getApplicationContext(), mHandler,
					Postopid, Rehab_type + "").start();
		}
	}

	/**
	 * Marks the message completed before opening the template, so returning from
	 * PostOpViewActivity shows the task as done. This activity is not finished and stays under the
	 * new screen.
	 */
	private void showPostOpCareView(final PostOpCareSubHtmlBusiness business) {
		DbManager.getInstance(getApplicationContext()).updateMsgTaskCompleted(
				Template_msg_id);
		new MsgStatusUpdateTread(getApplicationContext(),
				Template_msg_id + "", "2").start();
		Intent newIntent = new Intent(getApplicationContext(),
				PostOpViewActivity.class);
		String webContent = business.getWebContent();
		newIntent.putExtra("title", business.getTitle());
		newIntent.putExtra("webcontent", webContent);
		newIntent.putExtra("image", R.drawable.post_care_white);
		startActivity(newIntent);

	}

	/**
	 * Created on the UI thread, so messages from the worker threads run there and can touch views.
	 * The dialog is released first so every outcome, error codes included, clears the spinner.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if (msg.what == 520) {
				showPostOpCareView((PostOpCareSubHtmlBusiness) msg.obj);

			} else if (msg.what == 521) {
				// sessionid_expired is a flag from CommonActivity. When it is set, a silent
				// re-login is tried once and the flag is reset so a later failure shows the error
				// text.
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					sessionExpire();
				} else
					alertMessage(getResources().getString(
							R.string.lbl_postopcare_error), false,
							MessageViewActivity.this);

			} else if (msg.what == 1) {
				/** Go to home screen **/
				Intent newIntent = new Intent(getApplicationContext(),
						MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();
			} else if (msg.what == 2) {
				alertMessage(
						getResources().getString(
								R.string.lbl_for_session_expire), false,
						MessageViewActivity.this);
			} else if (msg.what == 3) {
				alertMessage(
						getResources().getString(
								R.string.lbl_for_session_expire), false,
						MessageViewActivity.this);
			}

		}
	};

	/**
	 * Recounts unread messages from the database so the stored badge value reflects any read or
	 * completed changes made on this screen.
	 */
	protected void onDestroy() {
		int unread_in_db = DbManager.getInstance(getApplicationContext())
				.getMsgListUnreadCount();
		AppPref.updatePref(getApplicationContext(), "unreadmsg",
				unread_in_db);
		super.onDestroy();
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.cancel();
	}

	/**
	 * The re-login runs only when both a stored mobile number and a password hash exist and the
	 * network is up; otherwise it silently does nothing. Its result returns to mHandler.
	 */
	private void sessionExpire() {
		String mobile = null;
		String password = null;

		DbManager dbMgr = DbManager.getInstance(getApplicationContext());

		mobile = dbMgr.getMobile();
		password = dbMgr.getPasswordMD5();

		if (mobile != null && password != null) {
			// for login
			if (Util.isNetworkOnline(getApplicationContext())) {
				showProgress(getString(R.string.session_expiration));
				new CheckLoginThread(mobile, password, mHandler,
						getApplicationContext(), true).start();
			}
		}

	}

	/**
	 * Copies the database file byte for byte to external storage. folder_name is joined directly
	 * after the storage path, so it must start with a path separator.
	 */
	public static void backupDatabase(Context context) throws IOException {
		// Open your local db as the input stream
		String inFileName = "/data/data/in.smartrx/databases/smartrx_db";
		File dbFile = new File(inFileName);
		FileInputStream fis = new FileInputStream(dbFile);
		try {
			String outFileName = Environment.getExternalStorageDirectory()
					+ context.getResources().getString(R.string.folder_name)
					+ "/database.sqlite";

			// Open the empty db as the output stream
			OutputStream output = new FileOutputStream(outFileName);
			try {
				// Transfer bytes from the input file to the output file
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at end of file, which ends the loop. Chunks of at most 1024
				// bytes keep memory use fixed whatever the file size.
				while ((length = fis.read(buffer)) > 0) {
					output.write(buffer, 0, length);
				}

				output.flush();
			} finally {
				// Close the streams
				output.close();
			}
		} finally {
			// The outer finally closes the input even if opening the output file throws.
			fis.close();
		}

	}

}
