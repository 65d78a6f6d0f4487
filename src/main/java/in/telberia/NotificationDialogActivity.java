/*
 * Shows a pushed notification's message and time in a dialog-style screen, and on OK either just
 * closes or logs in again before routing onward. onCreate reads the "msg", "date" and "type"
 * extras into fields. A press of OK calls initsession, which reads the stored mobile and password
 * hash and starts CheckLoginThread off the UI thread. The thread's result reaches mHandler, which
 * uses MsgType and stored preferences to pick the next screen. The type field is the shared state
 * that links the intent, the OK button and the handler.
 */
package in.telberia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.CheckLoginThread;
import in.telberia.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("unused")
public class NotificationDialogActivity extends CommonActivity {

	private TextView Message,time;
	private Button OK;

	private String sessionId = null;
	private String TAG = "NotificationActivity";
	private String MsgType = null;
	private String Msh=null;
	private String time1=null;
	ProgressBar pbr;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage may touch views and start activities.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg)
		{


			// A what value of 1 leads to routing. A custid preference that is missing, or holds
			// the literal text "null", sends the user to ValidateMobileActivity instead.
			if (msg.what == 1) {

				String cid1 = AppPref.getPref(getApplicationContext(), "custid");

				if (cid1 != null && !cid1.equalsIgnoreCase("null")) {
					sessionId = DbManager.getInstance(getApplicationContext()).getSessionId();

					if (sessionId != null)

					{
						// A non-empty type other than "0" and "null" selects a target: "1" opens
						// NewMessageListActivity, "2" opens QAListActivity, and "3" opens
						// ConsultationPagerActivity with type 2. Any other value, such as "7",
						// only closes the dialog.
						if (MsgType !=null && !MsgType.equalsIgnoreCase("0") && !MsgType.equals("") && !MsgType.equalsIgnoreCase("null"))
						{
							if (MsgType.equalsIgnoreCase("1")) {
								Intent newIntent = new Intent(getApplicationContext(), NewMessageListActivity.class);
								newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								newIntent.putExtra("flag",true);
								startActivity(newIntent);
								finish();

							}
							else if (MsgType.equalsIgnoreCase("2"))
							{
								Intent newIntent = new Intent(getApplicationContext(), QAListActivity.class);
								newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								newIntent.putExtra("flag",true);
								startActivity(newIntent);
								finish();
							}
							else if (MsgType.equalsIgnoreCase("3"))
							{

								Intent newIntent = new Intent(getApplicationContext(), ConsultationPagerActivity.class);
								newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								newIntent.putExtra("flag",true);
								newIntent.putExtra("type",2);
								startActivity(newIntent);
								finish();
							}
							else {

								finish();
							}
						}

						else {
							// With no usable type, MainActivity opens only when no main_flag
							// preference is stored. Otherwise the dialog just closes and leaves
							// the screen beneath it.
							String main_flag = AppPref.getPref(getApplicationContext(), "main_flag");

							if (main_flag == null) {
								Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
								newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(newIntent);
								finish();
							}
							else {

								finish();
							}
						}

					}


					else {
						// No session id after the login means the user goes to LoginActivity,
						// again unless main_flag is stored.
						String main_flag = AppPref.getPref(getApplicationContext(), "main_flag");

						if (main_flag == null) {
							Intent newIntent = new Intent(getApplicationContext(), LoginActivity.class);
							newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(newIntent);
							finish();
						} else {

							finish();
						}


					}

				}
				else {
					Intent newIntent = new Intent(getApplicationContext(), ValidateMobileActivity.class);
					newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					finish();
					startActivity(newIntent);
				}
			}


			else if (msg.what == 2)
			{
				finish();

			}
			else if (msg.what ==3)
			{
				finish();

			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_dialog);
		setTitle(Util.getAppTitle(getApplicationContext()));
		pbr=(ProgressBar)findViewById(R.id.pbrnotify);
		Message=(TextView)findViewById(R.id.NotifiMsg);
		time=(TextView)findViewById(R.id.date);

		// The intent must carry extras; Html.fromHtml renders any markup in the message text.
		Msh=this.getIntent().getExtras().getString("msg");
		Message.setText(Html.fromHtml(Msh));
		time1 = this.getIntent().getExtras().getString("date");
		MsgType = this.getIntent().getExtras().getString("type");

			try {
				// The date extra is read as milliseconds since the epoch and shown in the device
				// locale as hour, minute and AM/PM, for example "09:05 PM". A null or non-numeric
				// value lands in the catch and leaves the time blank.
				Long time2 = Long.parseLong(time1);

				Date date = new Date(time2);
				SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());

				String dateFormatted = formatter.format(date);

				time.setText(dateFormatted);
			}catch (Exception e)
					{
						 e.printStackTrace();
						 time.setText("");

				}


		OK=(Button)findViewById(R.id.buttonOKI);
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The constant comes first so that a null MsgType gives false here rather than
				// throwing. Type "10" closes without logging in.
				if("10".equalsIgnoreCase(MsgType))
					finish();
				else {
					pbr.setVisibility(View.VISIBLE);

					initsession();
				}
			}
		});

	}


	private void initsession() {
                  // The button is hidden while the login runs so it cannot start a second thread.
                  OK.setVisibility(View.INVISIBLE);
		final DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		final String mobile = dbMgr.getMobile();
		final String passwordMD5 = dbMgr.getPasswordMD5();

		// Without stored credentials no login is possible, so the user goes straight to
		// LoginActivity.
		if (mobile == null || passwordMD5 == null) {
			Intent newIntent = new Intent(getApplicationContext(), LoginActivity.class);

			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(newIntent);

		} else if (Util.isNetworkOnline(getApplicationContext())) {
            CheckLoginThread loginThread = new CheckLoginThread(mobile,
					passwordMD5, mHandler, getApplicationContext(), true);
			loginThread.start();
		} else {
			// When offline, the spinner is hidden and the button comes back so the user can retry;
			// no message is shown.
			pbr.setVisibility(View.INVISIBLE);
			OK.setVisibility(View.VISIBLE);
		}
	}

}
