/*
 * Shows a list of locations read from the local database and, depending on the integer "type"
 * extra, opens a detail, doctor or service screen for the picked row. onCreate builds a cursor
 * adapter from DbManager, chooses one click listener by type, and when the list holds exactly one
 * row acts on it at once and sets flagFinish so this screen closes after navigating. Doctor and
 * service picks first look for cached rows; if none exist and the device is online, a background
 * thread is started that reports back through mHandler by message code. mHandler always clears the
 * progress dialog and refresh spinner, then routes by code to the next screen, a toast, an alert,
 * or a re-login via sessionExpire. The picked LocationId and custId are kept in fields so the
 * screen opened after an asynchronous fetch still knows which row was chosen.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.adapters.HospitalListAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.holders.HospitalListHolder;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.GetAppNewLocationThread;
import in.telberia.threads.GetHospitalServiceThread;
import in.telberia.threads.GetLocationDoctorThread;
import in.telberia.util.Util;

public class HospitalListActivity extends CommonActivity {

    private final static String TAG = "HospitalsListActivity";

    private LinearLayout titleLayout;
    private TextView tvSubTitle;

    private ImageView ivIcon;
    private ImageView ivBack;
    private ListView lstHospital;

    /**
     * Copied from the "type" extra; values 1 to 4 each select a click listener, and 1, 2 and 4
     * also set the subtitle.
     */
    private int type;

    private HospitalListAdapter HosAdapter;

    /**
     * custId and LocationId hold the last picked row and are read later by
     * showDoctorForParticularLocation and showHospitalService, so they must be set before any
     * fetch thread starts.
     */
    private String custId;
    private int LocationId;

    /**
     * At most one dialog is tracked; mHandler dismisses it and sets the field to null on every
     * message.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Set to true only by checkListViewCount when the list has a single row; the navigation
     * methods and the 223 and 413 handler branches then finish this activity.
     */
    private boolean flagFinish = false;
    private SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slides in from the right; the back paths use slide_out_right so the exit mirrors this
        // entry.
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.empty_anim);

        setContentView(R.layout.activity_hospital_list);

        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        tvSubTitle = (TextView) findViewById(R.id.sub_title);

        // getInt returns 0 when the key is absent, and 0 matches none of the type branches below,
        // so no item click listener would be attached.
        type = getIntent().getExtras().getInt("type");

        ivIcon = (ImageView) titleLayout.findViewById(R.id.img);
        ivIcon.setOnClickListener(iconOnClickListener);
        ivBack = (ImageView) titleLayout.findViewById(R.id.img_back);
        ivBack.setOnClickListener(iconOnClickListener);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, no thread runs and no message will reach mHandler, so the spinner must
                // be stopped here or it would keep spinning.
                if (Util.isNetworkOnline(getApplicationContext())) {
                    showProgress(getString(R.string.refreshing));
                    // The result arrives at mHandler, where code 120 rebuilds the adapter from the
                    // database and 121 shows an error or starts a re-login.
                    new GetAppNewLocationThread(getApplicationContext(),
                            mHandler).start();
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }
        });

        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        lstHospital = (ListView) findViewById(R.id.lst);

        // Must run before setAdapter and before checkListViewCount, since the single-row check
        // reads the adapter's row count.
        initHospitalListAdapter();

        lstHospital.setAdapter(HosAdapter);

        if (type == 1) {
            lstHospital.setOnItemClickListener(lstHospitalItemClickListener);
            // Reads "custtype" from preferences: 1 and 2 each get their own subtitle, any other
            // value gets the third one.
            if (AppPref.getPrefInt(getApplicationContext(), "custtype") == 1) {
                tvSubTitle.setText(getString(R.string.title_activity_hospital_description));
            } else if (AppPref.getPrefInt(getApplicationContext(), "custtype") == 2) {
                tvSubTitle.setText(getString(R.string.title_activity_college_description));
            } else {
                tvSubTitle.setText(getString(R.string.title_activity_corporate_description));
            }
        } else if (type == 2) {
            lstHospital.setOnItemClickListener(lstDoctorItemClickListener);
            tvSubTitle.setText(getString(R.string.lbl_select_location));
        } else if (type == 3) {
            lstHospital.setOnItemClickListener(lstTourItemClickListener);
        } else if (type == 4) {
            lstHospital.setOnItemClickListener(lstServiceItemClickListener);
            tvSubTitle.setText(getString(R.string.lbl_select_location));
        }

        // Called last so the adapter and the click listener chosen above are already in place.
        checkListViewCount();
    }

    // With a single entry in the list, act on it directly instead of waiting for a click
    private void checkListViewCount() {
        if (lstHospital.getCount() == 1) {

            // Set before any navigation so the later methods and handler branches know to close
            // this screen.
            flagFinish = true;

            // During onCreate the list has not laid out any children, so getViewByPosition builds
            // the row through the adapter; its tag carries the HospitalListHolder read below.
            View convertView = getViewByPosition(0, lstHospital);

            // Same extras as lstHospitalItemClickListener, but this path also finishes, so going
            // back skips a list with only one row.
            if (type == 1) {
                HospitalListHolder mHolder = (HospitalListHolder) convertView.getTag();

                String HospitalName = mHolder.tv_title.getText().toString();
                String HospitalAddress = mHolder.Hospital_address;
                String HospitalContact = mHolder.Hospital_contact;
                String ImgUrl = mHolder.ImhUrl;
                String MapUrl = mHolder.MapUrl;
                String VideoUrl = mHolder.VideoUrl;

                Intent newIntent = new Intent(getApplicationContext(), HospitalDescriptionActivity.class);
                newIntent.putExtra("name", HospitalName);
                newIntent.putExtra("address", HospitalAddress);
                newIntent.putExtra("contact", HospitalContact);
                newIntent.putExtra("img", ImgUrl);
                newIntent.putExtra("murl", MapUrl);
                newIntent.putExtra("vurl", VideoUrl);
                startActivity(newIntent);
                finish();
            } else if (type == 2) {
                HospitalListHolder mHolder = (HospitalListHolder) convertView.getTag();
                mHolder.tv_title.getText().toString();
                LocationId = mHolder.Hospital_id;
                custId = mHolder.CustId;

                DbManager dbmgr = DbManager.getInstance(getApplicationContext());
                // A cached location opens the doctor list at once; otherwise, offline, nothing
                // happens and this screen stays open with its single row.
                boolean checkLocIdExists = dbmgr.CheckLocationIdExistsInLocDrTabel(LocationId);
                if (!checkLocIdExists) {
                    if (Util.isNetworkOnline(getApplicationContext())) {
                        showProgress(getString(R.string.please_wait));
                        new GetLocationDoctorThread(getApplicationContext(),
                                mHandler, mHolder.Hospital_id, mHolder.CustId).start();
                    }
                } else {
                    showDoctorForParticularLocation();
                }

            } else if (type == 3) {
                HospitalListHolder mHolder = (HospitalListHolder) convertView.getTag();
                // For type 3 only the location id is recorded; no screen is opened.
                LocationId = mHolder.Hospital_id;
            } else if (type == 4) {
                HospitalListHolder mHolder = (HospitalListHolder) convertView.getTag();
                LocationId = mHolder.Hospital_id;

                DbManager dbmgr = DbManager.getInstance(getApplicationContext());
                boolean checkLocIdExists = dbmgr.CheckLocationIdExistsInHospitalServiceTabel(LocationId);
                if (!checkLocIdExists) {
                    if (Util.isNetworkOnline(getApplicationContext())) {
                        showProgress(getString(R.string.please_wait));
                        new GetHospitalServiceThread(getApplicationContext(),
                                mHandler, LocationId).start();
                    }
                } else {
                    showHospitalService();
                }
            }

        }
    }

    /**
     * Returns the on-screen child when the position is visible, else a new row built by the
     * adapter. Example: first visible 3 with 5 children gives last 7, so position 5 maps to child
     * index 2, while position 9 calls getView with no view to reuse. With no children, last is
     * first minus one, so any position uses the adapter.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Runs from onCreate and again on message 120 after a refresh. The first call creates the
     * adapter; later calls swap in the new cursor and notify the list.
     */
    private void initHospitalListAdapter() {
        Cursor cloc;
        DbManager mDbMgr = DbManager
                .getInstance(getApplicationContext());
        int customerType = AppPref.getPrefInt(getApplicationContext(),
                "custtype");

        String cid = AppPref.getPref(getApplicationContext(), "custid");

        // Customer type 1 reads every appointment location; other types filter by the stored
        // "custid", with type 2 reading appointment locations and every other type reading service
        // locations.
        if (customerType == 1) {
            cloc = mDbMgr.getAptLocation();
        } else {
            if (type == 2) {
                cloc = mDbMgr.getAptLocationForCollege(cid);
            } else {
                cloc = mDbMgr.getServiceLocationForCollege(cid);
            }
        }

        if (HosAdapter == null) {
            HosAdapter = new HospitalListAdapter(getApplicationContext(), cloc);
        } else {
            HosAdapter.changeCursor(cloc);
            HosAdapter.notifyDataSetChanged();
        }
    }

    final AdapterView.OnItemClickListener lstServiceItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View convertView,
                                int position, long id) {
            // Each row view carries its HospitalListHolder as its tag, which is where the row's
            // ids and links are read from.
            HospitalListHolder mHolder = (HospitalListHolder) convertView
                    .getTag();
            LocationId = mHolder.Hospital_id;
            DbManager dbmgr = DbManager
                    .getInstance(getApplicationContext());
            boolean checkLocIdExists = dbmgr
                    .CheckLocationIdExistsInHospitalServiceTabel(LocationId);
            // When nothing is cached and the device is offline, the click does nothing, with no
            // message shown.
            if (!checkLocIdExists) {
                if (Util
                        .isNetworkOnline(getApplicationContext())) {
                    showProgress(getString(R.string.please_wait));
                    // Reports back to mHandler, where 412 opens the service list and 413 handles
                    // the empty or expired cases.
                    new GetHospitalServiceThread(
                            getApplicationContext(), mHandler,
                            LocationId).start();
                }
            } else {
                showHospitalService();
            }
        }

    };

    /**
     * Relies on LocationId having been set by the click or single-row path before this runs.
     * CLEAR_TOP reuses an existing instance of the service screen if one is in the task.
     */
    private void showHospitalService() {
        Intent newIntent = new Intent(
                getApplicationContext(),
                HospitalServiceListActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newIntent.putExtra("location_id", LocationId);
        startActivity(newIntent);
        if (flagFinish) {
            finish();
        }

    }

    /**
     * Only stores the picked location id; it opens no screen and starts no fetch.
     */
    final AdapterView.OnItemClickListener lstTourItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View convertView,
                                int position, long id) {
            HospitalListHolder mHolder = (HospitalListHolder) convertView
                    .getTag();
            LocationId = mHolder.Hospital_id;
        }

    };

    /**
     * Passes the holder's name, address, contact and three link fields as extras; unlike the
     * single-row path it leaves this list open so back returns here.
     */
    final AdapterView.OnItemClickListener lstHospitalItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View convertView,
                                int position, long id) {

            HospitalListHolder mHolder = (HospitalListHolder) convertView.getTag();

            String HospitalName = mHolder.tv_title.getText().toString();
            String HospitalAddress = mHolder.Hospital_address;
            String HospitalContact = mHolder.Hospital_contact;
            String ImgUrl = mHolder.ImhUrl;
            String MapUrl = mHolder.MapUrl;
            String VideoUrl = mHolder.VideoUrl;

            Intent newIntent = new Intent(getApplicationContext(), HospitalDescriptionActivity.class);
            newIntent.putExtra("name", HospitalName);
            newIntent.putExtra("address", HospitalAddress);
            newIntent.putExtra("contact", HospitalContact);
            newIntent.putExtra("img", ImgUrl);
            newIntent.putExtra("murl", MapUrl);
            newIntent.putExtra("vurl", VideoUrl);
            startActivity(newIntent);
        }

    };

    final AdapterView.OnItemClickListener lstDoctorItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View convertView,
                                int position, long id) {
            HospitalListHolder mHolder = (HospitalListHolder) convertView.getTag();
            mHolder.tv_title.getText().toString();
            LocationId = mHolder.Hospital_id;
            custId = mHolder.CustId;
            DbManager dbmgr = DbManager.getInstance(getApplicationContext());
            // Mirrors the single-row type 2 path: the doctor list opens from cache, or after a
            // fetch that answers with 222 or 223.
            boolean checkLocIdExists = dbmgr.CheckLocationIdExistsInLocDrTabel(LocationId);
            if (!checkLocIdExists) {
                if (Util.isNetworkOnline(getApplicationContext())) {
                    showProgress(getString(R.string.please_wait));
                    new GetLocationDoctorThread(getApplicationContext(),
                            mHandler, mHolder.Hospital_id, mHolder.CustId).start();
                }
            } else {
                showDoctorForParticularLocation();
            }
        }

    };

    /**
     * Reached directly when doctors are cached, or from mHandler code 222 after a fetch, in which
     * case it reads the LocationId and custId stored before the thread started.
     */
    protected void showDoctorForParticularLocation() {

        Intent newIntent = new Intent(getApplicationContext(), LocationsDoctorListActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newIntent.putExtra("location_id", LocationId);
        newIntent.putExtra("cust_id", custId);
        startActivity(newIntent);

        if (flagFinish) {
            finish();
        }
    }

    /**
     * The home icon returns to MainActivity with CLEAR_TOP and closes this screen; the back icon
     * closes it with the slide-out animation.
     */
    final View.OnClickListener iconOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == ivIcon) {

                Intent intent = new Intent(
                        HospitalListActivity.this,
                        MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else if (v == ivBack) {
                finish();
                overridePendingTransition(R.anim.empty_anim,
                        R.anim.slide_out_right);
            }
        }
    };

    /**
     * A dialog that exists but is no longer showing is dismissed and no new one appears for this
     * call. With no dialog, or one still showing, a new indeterminate dialog with strTitle as its
     * message replaces the reference.
     */
    private void showProgress(String strTitle) {

        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        } else {
            mProgressDialog = ProgressDialog.show(HospitalListActivity.this,
                    null, strTitle, true);
        }
    }

    /**
     * Every code first clears the dialog and the refresh spinner, so each background request must
     * post a message here. 222 and 412 open the doctor and service lists; 223 and 413 lead to
     * re-login or a toast; 120 and 121 follow a location refresh; 1, 2 and 3 follow a login check.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            swipeLayout.setRefreshing(false);

            if (msg.what == 120) { // app-location

                initHospitalListAdapter();

            } else if (msg.what == 121) {
                // The inherited flag is cleared before re-login so a later failure code is not
                // taken as another expiry.
                if (sessionid_expired) {
                    sessionid_expired = false;
                    AppPref.getPref(getApplicationContext(), "custid");
                    sessionExpire();
                } else {
                    alertMessage(getResources().getString(R.string.lbl_aptlocation_error), false, HospitalListActivity.this);
                }
            } else if (msg.what == 222) {
                showDoctorForParticularLocation();
            } else if (msg.what == 223) {
                if (sessionid_expired) {
                    sessionid_expired = false;
                    AppPref.getPref(getApplicationContext(), "custid");
                    sessionExpire();
                } else if (flagFinish) {
                    finish();
                    Toast.makeText(getApplicationContext(),
                            "No Doctors available", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(getApplicationContext(), "No Doctors available in selected location",
                            Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 412) {
                showHospitalService();
            } else if (msg.what == 413) {
                if (sessionid_expired) {
                    sessionid_expired = false;
                    AppPref.getPref(getApplicationContext(), "custid");
                    sessionExpire();
                } else if (flagFinish) {

                    // Same rule as for doctors: the single-row path closes the list when its only
                    // location has no services.
                    finish();
                    Toast.makeText(getApplicationContext(),
                            "No Services available", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(getApplicationContext(), "No Services available in selected location",
                            Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 1) { // check-login
                // Code 1 sends the user to MainActivity, clearing screens above it, and closes
                // this list.
                Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                finish();
            } else if (msg.what == 2) {
                alertMessage(getResources().getString(
                        R.string.lbl_for_session_expire), false, HospitalListActivity.this);
            } else if (msg.what == 3) {

                alertMessage(getResources().getString(
                        R.string.lbl_for_session_expire), false, HospitalListActivity.this);
            }
        }
    };

    /**
     * Needs both stored credentials and a network connection; if either is missing nothing happens
     * and no message reaches mHandler. The login thread reports back to mHandler with codes 1, 2
     * or 3.
     */
    private void sessionExpire() {
        DbManager dbMgr = DbManager.getInstance(getApplicationContext());
        String mobile = dbMgr.getMobile();
        String passwordMD5 = dbMgr.getPasswordMD5();
        if (mobile != null && passwordMD5 != null) {
            if (Util.isNetworkOnline(getApplicationContext())) {
                showProgress(getString(R.string.session_expiration));
                new CheckLoginThread(mobile, passwordMD5, mHandler, getApplicationContext(), true).start();
            }
        }
    }

    /**
     * The transition is applied after finishing so the exit slides out to the right, matching the
     * back icon.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
    }
}
