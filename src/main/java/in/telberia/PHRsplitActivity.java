/*
 * Lists personal health record categories and fetches the chosen category's data before showing it
 * in a graph screen. Tapping a row while online shows a progress dialog and starts GetPhrThread
 * with a category code, which is also kept in Type. mHandler takes every thread result on the main
 * thread. It dismisses the dialog first, then opens HealthRecordGraphActivity for code 535,
 * retries the login for an expired session on 536, and handles the what values 1, 2 and 3 that
 * come back to the same handler after a re-login through CheckLoginThread. onCreate also makes
 * sure a folder for lab reports exists on external storage.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.adapters.PhrSplitAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.GetPhrThread;
import in.telberia.util.Util;

import java.io.File;

public class PHRsplitActivity extends CommonActivity {

    private LinearLayout titleLayout;
    private ImageView ivIcon, ivsubIcon, ivBack;
    private TextView tvSubTitle;
    private ListView lstHealthRcrd;
    // Progress Dialog Object
    private ProgressDialog mProgressDialog = null;
    private Bitmap bitmap;
    private static final String TAG = "PHR_split_List";
    /**
     * This holds the last requested category code and defaults to 1. It is set on the main thread
     * inside the click handler, before any thread result can be handled there, so
     * showPhrListActivity always sees the code of the current request.
     */
    private int Type=1;


    // This is responsible for getting response from the threads used in this
    // activity
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            // Each result closes the pending dialog first, whatever its code, and clears the field
            // so showProgress later starts fresh.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            // Code 535 means the data is ready, so the graph screen opens for the remembered Type.
            if (msg.what == 535)
                showPhrListActivity();
            else if (msg.what == 536) {
                // The flag is cleared before the re-login starts. A later 536 then shows the error
                // toast instead of starting yet another login.
                if (sessionid_expired) {
                    sessionid_expired = false;
                    String cid = AppPref.getPref(getApplicationContext(),
                            "custid");
                    sessionExpire();
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.lbl_for_phr_error),
                            Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 1) {
                // A what value of 1 opens MainActivity and clears the activities above it, this
                // one included.
                Intent newIntent = new Intent(getApplicationContext(),
                        MainActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                finish();
            } else if (msg.what == 2) {
                // The what values 2 and 3 both show the same session-expired alert.
                alertMessage(getResources().getString(
                        R.string.lbl_for_session_expire), false,
                        PHRsplitActivity.this);
            } else if (msg.what == 3) {
                alertMessage(getResources().getString(
                        R.string.lbl_for_session_expire), false,
                        PHRsplitActivity.this);
            }
        }
    };


    final AdapterView.OnItemClickListener lstItemClickListener= new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View convertView,
                                int position, long id) {


            // Taps made while offline do nothing and give no feedback.
            if (Util.isNetworkOnline(getApplicationContext())) {

                // Row positions map to codes in this order: 0→1, 1→2, 2→4, 3→5, 4→6 and 5→3. For
                // example, the third row (position 2) requests code 4, and rows past position 5
                // are ignored. The row labels come from the phr_list string array in the same
                // order.
                if (position == 0) {
                    showProgress(getString(R.string.please_wait));
                    GetPhrThread gphrThread = new GetPhrThread(
                            getApplicationContext(), mHandler, 1);
                    gphrThread.start();
                    Type=1;
                }
                else
                if (position == 1) {
                    showProgress(getString(R.string.please_wait));
                    GetPhrThread gphrThread = new GetPhrThread(
                            getApplicationContext(), mHandler, 2);
                    gphrThread.start();
                    Type=2;
                }
                else
                if (position == 2) {
                    showProgress(getString(R.string.please_wait));
                    GetPhrThread gphrThread = new GetPhrThread(
                            getApplicationContext(), mHandler, 4);
                    gphrThread.start();
                    Type=4;
                }
                else
                if (position == 3) {
                    showProgress(getString(R.string.please_wait));
                    GetPhrThread gphrThread = new GetPhrThread(
                            getApplicationContext(), mHandler, 5);
                    gphrThread.start();
                    Type=5;
                }
                else if (position == 4) {
                    showProgress(getString(R.string.please_wait));
                    GetPhrThread gphrThread = new GetPhrThread(
                            getApplicationContext(), mHandler, 6);
                    gphrThread.start();
                    Type=6;
                }
                else if (position == 5) {
                    showProgress(getString(R.string.please_wait));
                    GetPhrThread gphrThread = new GetPhrThread(
                            getApplicationContext(), mHandler, 3);
                    gphrThread.start();
                    Type=3;
                }
            }
        }
    };


    /**
     * The home icon goes back to MainActivity and the back arrow only closes this screen, each
     * with its own exit animation.
     */
    final View.OnClickListener iconOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == ivIcon) {
                Intent intent = new Intent(PHRsplitActivity.this,
                        MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

                // Calling this right after finish applies the animation to this activity's exit.
                overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);

            } else if (v == ivBack) {
                finish();
                overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          // Set before the layout so the slide-in animation covers this screen's entrance.
          overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
          setContentView(R.layout.activity_health_record_list);

          titleLayout = (LinearLayout) findViewById(R.id_healthrcrd.title_layout);

          // Setting title to the Text View
          tvSubTitle = (TextView) findViewById(R.id.sub_title);
          tvSubTitle.setText(getString(R.string.title_activity_phrsplit));

          ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
          ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);

          ivIcon.setOnClickListener(iconOnClickListener);
          ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
          ivBack.setOnClickListener(iconOnClickListener);

          String cid1 = AppPref.getPref(getApplicationContext(), "enabled");

          // Creating folder for storing lab reports
          File f = new File(
                  Environment.getExternalStorageDirectory()
                          + getResources()
                          .getString(
                                  R.string.check_lab_reports_exists));
          // The path is the external storage root joined to a string resource. mkdirs also creates
          // any missing parent folders, and its result is not checked.
          if (!f.isDirectory()) {
              File SmartRxDirectory = new File(
                      f.getPath());

              SmartRxDirectory.mkdirs();
          }

          lstHealthRcrd = (ListView) findViewById(R.id_healthrcrd.lst);
          // The adapter gets the application context and the category labels from resources.
          lstHealthRcrd.setAdapter(new PhrSplitAdapter(
                  getApplicationContext(), getApplicationContext()
                  .getResources().getStringArray(R.array.phr_list)));
          lstHealthRcrd.setOnItemClickListener(lstItemClickListener);

    }

    // This will display the progress dialog
    private void showProgress(String title) {

        // Any open dialog is dismissed before a new one is shown, so at most one exists at a time.
        // The four-argument show makes it indeterminate and not cancelable by the user.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        mProgressDialog = ProgressDialog
                    .show(PHRsplitActivity.this, null, title,
                            true);
    }

    private  void showPhrListActivity()
    {

        Intent newIntent = new Intent(
                getApplicationContext(), HealthRecordGraphActivity.class);
        // CLEAR_TOP lets an existing graph screen in the stack be brought forward rather than
        // stacked again. The refresh extra is always false from here.
        newIntent
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newIntent.putExtra("type", Type);
        newIntent.putExtra("refresh",false);
        startActivity(newIntent);
    }

    private void gotoHome() {
        Util.backToHome(this);

    }


    /**
     * The re-login runs only with a stored mobile, a stored password hash and a network
     * connection. Otherwise nothing happens, and the dialog has already been dismissed by the
     * handler.
     */
    private void sessionExpire() {
        final DbManager dbMgr = DbManager.getInstance(getApplicationContext());
        final String mobile = dbMgr.getMobile();
        final String passwordMD5 = dbMgr.getPasswordMD5();

        if (mobile != null && passwordMD5 != null
                && Util.isNetworkOnline(getApplicationContext())) {

            // Session Expiration Message if in case the session has expired.
            showProgress(getString(R.string.session_expiration));

            CheckLoginThread loginThread = new CheckLoginThread(mobile,
                    passwordMD5, mHandler, getApplicationContext(), true);

            loginThread.start();
        }
    }


    // If the user press the back button, fade the images properly
    // as specified in the animation files.
    public void onBackPressed() {
        // The slide-out transition is set after the activity finishes so it applies to this exit.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
    }

    protected void onDestroy() {
        super.onDestroy();

        // A dialog still showing is cancelled so that it does not outlive its activity's window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

}
