/*
 * Shows the user's appointments, or their e-consults when the "type" extra is 2, in a list fed by
 * a database cursor from DbManager. Background threads fetch the list or check e-consult credit
 * and report back through the one mHandler, which closes the progress UI and reloads from the
 * database. The count of rows is saved in preferences when the screen is destroyed, so the next
 * launch can show the empty-state layout before any data loads. A failed reply with the session
 * flag set starts a silent re-login with the stored mobile and password hash.
 */
package in.telberia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.adapters.AppointmentListAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.holders.AppListHolder;
import in.telberia.holders.DashboardData;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.GetAppointmentListThread;
import in.telberia.threads.checkAvailQaAndEconsultThread;
import in.telberia.util.Util;

public class AppointmentListActivity extends CommonActivity {

    private static final String TAG = "AppoinmentList";

    private Dialog dialog;

    AppDelegate delegate;
    private DashboardData data;
    private ImageView ivIcon;
    private ImageView ivBack;

    private LinearLayout titleLayout;
    private TextView tv_subtitle;
    private TextView tvInfo;
    private TextView tvSubscribe;

    private ListView lstApp;
    private AppointmentListAdapter mAdapter;
    /**
     * Holds the "flag" extra; when true, onCreate starts a server fetch even if rows are already
     * stored locally.
     */
    private boolean flag_boolean = false;
    private boolean shake_flag_boolean = false;
    private int count;
    private RelativeLayout bookLayout;
    private Button btnBook;
    private long mtime;
    /* Accelerometer sensor variables declaration */
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Bitmap bitmap;
    /**
     * These four flags start false and are set to true by enable when their feature number appears
     * in the stored "enabled" list.
     */
    private boolean bApt = false;
    private boolean bMsg = false;
    private boolean bQna = false;
    private boolean bFeedback = false;
    /**
     * 1 (the default) lists appointments and 2 lists e-consults; it picks the database rows, the
     * labels, the saved count key and where Back leads.
     */
    private int apt_type = 1;

    private LinearLayout no_apt_layout;
    private SwipeRefreshLayout swipeLayout;

    /**
     * One reference is shared by showProgress, the handler and onDestroy; the handler sets it to
     * null after dismissing, so the next showProgress creates a new dialog.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
        setContentView(R.layout.activity_aptlist);
        // A missing "type" extra gives 1, so the screen falls back to appointments.
        apt_type = getIntent().getIntExtra("type", 1);

        // The fetch here runs only while "apt_flag" is unset, because the pref is written at once;
        // after that the launch paths below decide on fetching.
        String apt_flag = AppPref.getPref(getApplicationContext(), "apt_flag");
        if (apt_flag == null) {
            AppPref.updatePref(getApplicationContext(), "apt_flag", "true");
            new GetAppointmentListThread(getApplicationContext(), mHandler, apt_type).start();
        }
        no_apt_layout = (LinearLayout) findViewById(R.id.no_apt_layout);
        btnBook = (Button) findViewById(R.id.btn_book);
        btnBook.setOnClickListener(bookClickListener);

        titleLayout = (LinearLayout) findViewById(R.id_aptlst.title_layout);
        tv_subtitle = (TextView) titleLayout.findViewById(R.id.sub_title);
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        tvSubscribe = (TextView) findViewById(R.id.tvSubscribe);

        // This local count hides the field and reads the value onDestroy saved, so the empty
        // layout is shown or hidden before the list is built.
        int count;
        if (apt_type == 2) {
            tv_subtitle.setText(getString(R.string.e_consult));
            btnBook.setText(getString(R.string.book_econsult));
            count = AppPref.getPrefInt(getApplicationContext(), "econ_count");
            tvInfo.setText(getString(R.string.empty_econ_info));
            tvSubscribe.setText(getString(R.string.empty_econ_subscribe));
        } else {
            tv_subtitle.setText(getString(R.string.appointment_list));
            btnBook.setText(getString(R.string.book_appointment));
            count = AppPref.getPrefInt(getApplicationContext(), "apt_count");
        }

        if (count == 0) {
            no_apt_layout.setVisibility(View.VISIBLE);
        } else {
            no_apt_layout.setVisibility(View.GONE);
        }

        ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
        ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);

        // Both title icons share one listener, which tells them apart by comparing the clicked
        // view.
        ivIcon.setOnClickListener(iconClickListener);
        ivBack.setOnClickListener(iconClickListener);
        ivIcon.setOnClickListener(iconClickListener);

        //refresh Appointment List on swiping the swipe layout
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swiping while offline starts no fetch, so the spinner is cleared at once.
                // Otherwise it is cleared when a handler message arrives.
                if (Util.isNetworkOnline(getApplicationContext())) {
                    showProgress(getString(R.string.refreshing));
                    new GetAppointmentListThread(getApplicationContext(), mHandler, apt_type).start();
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }
        });

        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        lstApp = (ListView) findViewById(R.id_aptlst.lst);
        lstApp.setOnItemClickListener(lstOnItemClickListener);
        // mAdapter is still null here, so this call creates it; it must run before setAdapter or
        // the list would get a null adapter.
        updateList();
        lstApp.setAdapter(mAdapter);

        // When the flag is set and the device is offline, onCreate returns here and skips the
        // empty-layout check and the feature parsing below.
        flag_boolean = getIntent().getExtras().getBoolean("flag");
        if (flag_boolean) {
            if (!Util.isNetworkOnline(getApplicationContext())) {
                return;
            } else {
                no_apt_layout.setVisibility(View.GONE);
                showProgress(getString(R.string.refreshing));
                new GetAppointmentListThread(getApplicationContext(), mHandler, apt_type).start();
            }
        } else {
            // With no flag, stored rows are only reloaded into the adapter; a fetch starts only
            // when there are no rows for this type and the device is online.
            if (DbManager.getInstance(getApplicationContext()).countAptList(apt_type) != 0) {
                updateList();
            } else {
                if (Util.isNetworkOnline(getApplicationContext())) {
                    if (!Util.isNetworkOnline(getApplicationContext())) {
                        return;
                    } else {
                        showProgress(getString(R.string.refreshing));
                        new GetAppointmentListThread(getApplicationContext(), mHandler, apt_type).start();
                    }
                }
            }
        }

        // getCount reflects the adapter's current cursor, so with 0 rows the empty layout shows
        // even while a fetch is still running; the handler resets it when the reply arrives.
        if (lstApp.getCount() == 0) {
            no_apt_layout.setVisibility(View.VISIBLE);
        } else {
            no_apt_layout.setVisibility(View.GONE);
        }
        // The pref holds numbers joined by '*': for example "2*4" splits into "2" and "4", which
        // set bMsg and bApt.
        String mEnabledFeatures = AppPref.getPref(getApplicationContext(), "enabled");
        if (mEnabledFeatures != null && !(mEnabledFeatures.equalsIgnoreCase(""))) {
            enable(mEnabledFeatures.split("\\*"));
        }
    }

    /**
     * Keeps the last toast so that a new showToast cancels it instead of letting messages queue
     * up.
     */
    private Toast m_currentToast;

    void showToast(String text) {
        if (m_currentToast != null)
            m_currentToast.cancel();

        m_currentToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        m_currentToast.show();
    }

    /**
     * Every message first closes the progress dialog and the swipe spinner, so each started thread
     * must post exactly one reply for the UI to settle.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            swipeLayout.setRefreshing(false);

            // 110 reloads the cursor and sets the empty layout from the database count for the
            // current type.
            if (msg.what == 110) {
                updateList();

                if (DbManager.getInstance(getApplicationContext()).countAptList(apt_type) == 0) {
                    no_apt_layout.setVisibility(View.VISIBLE);
                } else {
                    no_apt_layout.setVisibility(View.GONE);
                }
            } else if (msg.what == 111) {
            /* To check the session is expired    */
                if (sessionid_expired) {
                    sessionid_expired = false;
                    AppPref.getPref(getApplicationContext(), "custid");
                    sessionExpire();
                } else {
                    int count = lstApp.getCount();

                    // The empty layout shows only if the database has no appointments of any type
                    // and the list is also empty.
                    if ((DbManager.getInstance(getApplicationContext()).countAppointmentList()) == 0
                            && (count == 0)) {
                        no_apt_layout.setVisibility(View.VISIBLE);
                    } else {
                        no_apt_layout.setVisibility(View.GONE);
                    }
                }
            } else if (msg.what == 215) {
                // 215 comes from the credit check started by the book button and continues the
                // e-consult booking.
                proceedEconsultBooking();
            } else if (msg.what == 216) {
            /* To check the session is expired    */
                if (sessionid_expired) {
                    sessionid_expired = false;
                    AppPref.getPref(getApplicationContext(), "custid");
                    sessionExpire();
                } else {
                    alertMessage(getResources().getString(R.string.lbl_invalid_tryagain), false, AppointmentListActivity.this);
                }
            } else if (msg.what == 1) {
                Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                finish();
            } else if (msg.what == 2) {
                alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, AppointmentListActivity.this);
            } else if (msg.what == 3) {
                alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, AppointmentListActivity.this);
            }
        }
    };

    /**
     * Taps while offline are ignored with no message; type 1 opens booking at once, other types
     * first check e-consult availability on a thread whose reply reaches mHandler.
     */
    final View.OnClickListener bookClickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            if (Util.isNetworkOnline(getApplicationContext())) {
                if (v == btnBook) {
                    if (apt_type == 1) {
                        showNewAppointment();
                    } else {
                        showProgress(getString(R.string.lbl_econsult_check));
                        new checkAvailQaAndEconsultThread(getApplicationContext(), mHandler).start();
                    }
                }
            }
        }
    };

    /**
     * Each item goes through Integer.parseInt, so a non-numeric item throws NumberFormatException;
     * numbers other than 2, 3, 4 and 5 are ignored and no flag is ever reset to false.
     */
    public void enable(String[] items) {
        for (final String sNum : items) {
            if (Integer.parseInt(sNum.toString()) == (4)) {
                bApt = true;
            }

            if (Integer.parseInt(sNum.toString()) == (2)) {
                bMsg = true;
            }
            if (Integer.parseInt(sNum.toString()) == (3)) {
                bQna = true;
            }
            if (Integer.parseInt(sNum.toString()) == (5)) {
                bFeedback = true;
            }
        }
    }

    /**
     * The row's AppListHolder comes from the view tag set by the adapter; types 2 and 3 open the
     * reply screen with that row's appid, and type 1 rows do nothing.
     */
    final AdapterView.OnItemClickListener lstOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
            if (!Util.isNetworkOnline(getApplicationContext())) {
                return;
            }

            AppListHolder mHolder = (AppListHolder) convertView.getTag();
            if (mHolder.appType == 2 || mHolder.appType == 3) {
                System.out.println("mHolder$$$$$$$$$$$$$$$$$$$$$$=" + mHolder);
                Intent intent = new Intent(getApplicationContext(), EconsultPostReplyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("appid", mHolder.appid);
                startActivity(intent);
            }
            if (mHolder.appType == 1) {
            }
        }
    };

    /**
     * A dialog that exists but is not showing is only dismissed and no new one appears; in every
     * other case a new dialog is shown and stored in the field.
     */
    private void showProgress(String title) {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        } else {
            mProgressDialog = ProgressDialog.show(this, null, title, false);
        }
    }

    /**
     * On the first call the adapter is built around the cursor; later calls swap in a fresh cursor
     * so rows written by the fetch thread show up.
     */
    private void updateList() {
        Cursor c = DbManager.getInstance(getApplicationContext()).getAptList(apt_type);
        if (mAdapter == null) {
            mAdapter = new AppointmentListAdapter(getApplicationContext(), c);
        } else {
            mAdapter.changeCursor(c);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The home icon always goes to MainActivity; Back does so only for type 1, while other types
     * just finish and reveal the previous screen.
     */
    final View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == ivIcon) {
                Intent intent = new Intent(AppointmentListActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);
            } else if (v == ivBack) {
                if (apt_type == 1) {
                    Intent intent = new Intent(AppointmentListActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);
            }
        }
    };

    private void gotoHome() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The credit count comes from the "availeconsult_count" pref; above 0 opens e-consult booking,
     * otherwise an alert offers the front-desk number to call.
     */
    public void proceedEconsultBooking() {
        int AvailEconsult = AppPref.getPrefInt(getApplicationContext(), "availeconsult_count");

        if (AvailEconsult > 0) {
            showNewEconsult();
        } else {
            DbManager dbMgr = DbManager.getInstance(getApplicationContext());
            String mobile = dbMgr.getFrontDeskNo();
            AlertmsgToMakeCall((getResources().getString(R.string.no_econsultcredits_avail)), false, AppointmentListActivity.this, mobile);
        }
    }


    private void showNewAppointment() {
        Intent newIntent = new Intent(getApplicationContext(), AppointmentBookActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Type 1 tells the booking screen it is booking an appointment.
        newIntent.putExtra("type", 1);
        startActivity(newIntent);
    }

    private void showNewEconsult() {
        Intent newIntent = new Intent(getApplicationContext(), EconsultBookActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(newIntent);
    }

    /**
     * Clears the application's mRoom and mStream each time the screen returns, then reloads the
     * cursor so bookings made on other screens appear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        delegate = (AppDelegate) getApplicationContext();
        delegate.mRoom = null;
        delegate.mStream = null;
        if (mAdapter != null) {
            Cursor c = DbManager.getInstance(getApplicationContext()).getAptList(apt_type);
            mAdapter.changeCursor(c);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Deletes stored appointments older than a cutoff chosen by "1", "2" or "3" weeks; any other
     * number deletes nothing and a non-number throws NumberFormatException.
     */
    public static void DataSettings(String selectedWeeks, Context context) {
        int value = Integer.parseInt(selectedWeeks);

        switch (value) {
            case 1:
                // 7 * 86400000 = 604,800,000 ms, and the largest case, 21 * 86400000 =
                // 1,814,400,000, still fits in an int before it is subtracted from the current
                // time.
                long milliseconds_7 = System.currentTimeMillis() - 7 * 86400000;
                DbManager.getInstance(context).deleteAppointmentList(milliseconds_7);
                break;
            case 2:
                long milliseconds_14 = System.currentTimeMillis() - 14 * 86400000;
                DbManager.getInstance(context).deleteAppointmentList(milliseconds_14);
                break;
            case 3:
                long milliseconds_21 = System.currentTimeMillis() - 21 * 86400000;
                DbManager.getInstance(context).deleteAppointmentList(milliseconds_21);
                break;
        }
    }

    /**
     * Re-login needs a stored mobile, a stored password hash and a network; if any is missing
     * nothing happens and no progress dialog appears.
     */
    private void sessionExpire() {
        DbManager dbMgr = DbManager.getInstance(getApplicationContext());
        String mobile = dbMgr.getMobile();
        String passwordMD5 = dbMgr.getPasswordMD5();

        if (mobile != null && passwordMD5 != null && Util.isNetworkOnline(getApplicationContext())) {
            showProgress(getString(R.string.session_expiration));
            // The login thread reports to mHandler, whose branches 1, 2 and 3 handle the result.
            new CheckLoginThread(mobile, passwordMD5, mHandler, getApplicationContext(), true).start();
        }
    }

    @Override
    public void onBackPressed() {
        // The back press finishes the screen; type 1 then also brings MainActivity forward,
        // matching the Back icon.
        super.onBackPressed();
        if (apt_type == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // The count is saved under "apt_count" or "econ_count" by type, which onCreate reads on
        // the next launch to set the empty layout early.
        if (apt_type == 1) {
            AppPref.updatePref(getApplicationContext(), "apt_count", DbManager.getInstance(getApplicationContext()).countAptList(apt_type));
        } else {
            AppPref.updatePref(getApplicationContext(), "econ_count", DbManager.getInstance(getApplicationContext()).countAptList(apt_type));
        }
        super.onDestroy();
        //cancel progress bar
        if ((mProgressDialog != null)
                && mProgressDialog.isShowing())
            mProgressDialog.cancel();
    }
}
