/*
 * Screen that shows an institution's description as HTML in a WebView and, on request, a list of
 * its locations read from the local database. Tapping a list row opens a detail screen with that
 * row's data. When the database has no locations, a background thread fetches them. A shared
 * handler dismisses the progress dialog and reacts to that thread's reply and to a re-login
 * attempt started when the session has expired.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.telberia.adapters.HospitalListAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.holders.HospitalListHolder;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.GetAppNewLocationThread;
import in.telberia.util.Util;

public class AboutHospitalActivity extends CommonActivity {

    /**
     * Holds the current indeterminate dialog, or null when none; the handler and showProgress read
     * and reset it.
     */
    private String TAG = "About Care Activity";
    private ProgressDialog mProgressDialog;

    private TextView tvSubTitle;
    private LinearLayout titleLayout;
    private LinearLayout lay_keyFeatures, lay_contact;
    private WebView webView;
    private ListView lstHospital;
    private HospitalListAdapter HosAdapter;
    private ImageView ivIcon, ivBack, tbmView, tbvView;

    /**
     * Every message first dismisses any progress dialog and clears the reference, whatever its
     * code, so each background reply ends the spinner before its own branch runs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            if (msg.what == 120) { // locations loaded from the network

                // Switches the screen to the contact view: the mission image shows, the vision
                // image hides, the list is rebuilt from the freshly stored rows and replaces the
                // web view.
                tbvView.setVisibility(View.GONE);
                tbmView.setVisibility(View.VISIBLE);
                initHospitalListAdapter();
                webView.setVisibility(View.GONE);
                lstHospital.setVisibility(View.VISIBLE);
            } else if (msg.what == 121) { // location loading failed

                // The flag is not declared here; it is cleared before the re-login starts, so a
                // later failure message triggers another attempt only if the flag is set again.
                if (sessionid_expired) {
                    sessionid_expired = false;
                    AppPref.getPref(getApplicationContext(), "custid");
                    sessionExpire();
                } else {
                    alertMessage(getResources().getString(R.string.lbl_aptlocation_error), false, AboutHospitalActivity.this);
                }
            } else if (msg.what == 1) {

                // Reopens this activity with CLEAR_TOP and finishes the current instance, so a
                // fresh instance reloads its data from the database.
                Intent newIntent = new Intent(getApplicationContext(), AboutHospitalActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                finish();
            } else if (msg.what == 2) {

                // Codes 2 and 3 are handled identically, each showing the session-expired alert.
                alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, AboutHospitalActivity.this);
            } else if (msg.what == 3) {

                alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, AboutHospitalActivity.this);
            }
        }
    };

    final AdapterView.OnItemClickListener lstHospitalItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View convertView, final int position, long id) {

            // The adapter stores a holder in each row's tag. The name comes from the visible title
            // view and the other details from holder fields, and all are passed as extras under
            // the keys the detail screen reads.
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

    /**
     * One listener serves the home icon, back arrow, key-features tab and contact tab, branching
     * on which view was clicked.
     */
    final View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == ivIcon) {
                Intent intent = new Intent(AboutHospitalActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fadein,
                        R.anim.slide_out_right);
            } else if (v == lay_keyFeatures) {

                // The key-features tab shows the vision image and the HTML description, and hides
                // the mission image and the location list.
                tbvView.setVisibility(View.VISIBLE);
                tbmView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                lstHospital.setVisibility(View.GONE);
            } else if (v == lay_contact) {

                // The same customer-type choice as initHospitalListAdapter: type 1 reads
                // getAptLocation, and any other type reads the service locations for the stored
                // customer id. Only the row count is needed here.
                DbManager mDbMgr = DbManager.getInstance(getApplicationContext());
                int customerType = AppPref.getPrefInt(getApplicationContext(),
                        "custtype");
                String cid = AppPref.getPref(getApplicationContext(),
                        "custid");
                Cursor cloc;
                if (customerType == 1)
                    cloc = mDbMgr.getAptLocation();
                else
                    cloc = mDbMgr.getServiceLocationForCollege(cid);
                int locCount = cloc.getCount();
                // Closed right after counting, because initHospitalListAdapter opens its own
                // cursor when rows exist.
                cloc.close();
                if (locCount > 0) {

                    tbvView.setVisibility(View.GONE);
                    tbmView.setVisibility(View.VISIBLE);
                    initHospitalListAdapter();
                    webView.setVisibility(View.GONE);
                    lstHospital.setVisibility(View.VISIBLE);
                } else {

                    // With zero rows the locations are fetched in the background; the thread gets
                    // mHandler, whose 120 and 121 branches handle loaded and failed fetches.
                    showProgress(getString(R.string.please_wait));
                    new GetAppNewLocationThread(getApplicationContext(), mHandler).start();
                }
            } else if (v == ivBack) {
                finish();
                overridePendingTransition(R.anim.empty_anim,
                        R.anim.slide_out_right);
            }
        }
    };

    /**
     * Called when the activity is starting. First we call the super class
     * onCreate() method. Then we set the layout for the activity to
     * activity_about_hospital.xml.
     *
     * @param savedInstanceState Bundle object that contains the Activity's previous state
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.empty_anim);
        setContentView(R.layout.activity_about_hospital);

        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        tvSubTitle = (TextView) findViewById(R.id.sub_title);
        // The subtitle is built at runtime from the app title, for example "About " followed by
        // that title.
        tvSubTitle.setText("About " + Util.getAppTitle(getApplicationContext()));
        ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
        ivIcon.setOnClickListener(iconClickListener);
        ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
        ivBack.setOnClickListener(iconClickListener);

        lay_keyFeatures = (LinearLayout) findViewById(R.id.lay_keyfeatures);
        lay_contact = (LinearLayout) findViewById(R.id.lay_contactus);
        tbvView = (ImageView) findViewById(R.id.img_vision);
        tbmView = (ImageView) findViewById(R.id.img_mission);

        lay_keyFeatures.setOnClickListener(iconClickListener);
        lay_contact.setOnClickListener(iconClickListener);

        webView = (WebView) findViewById(R.id.description_view);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // JavaScript is enabled for the HTML loaded from the database below.
        webView.getSettings().setJavaScriptEnabled(true);

        lstHospital = (ListView) findViewById(R.id_hospital.lst);
        // The HTML description is stored locally under key 2 and rendered with an empty base URL.
        String strServices = DbManager.getInstance(getApplicationContext()).getHInfoData(2);
        webView.loadDataWithBaseURL("", strServices, "text/html", "UTF-8", "");

        // Must run before setAdapter, because HosAdapter is null until the first call creates it;
        // later calls only swap its cursor.
        initHospitalListAdapter();
        lstHospital.setAdapter(HosAdapter);
        lstHospital.setOnItemClickListener(lstHospitalItemClickListener);
    }

    /**
     * Picks the cursor by customer type (1 for getAptLocation, otherwise the college service
     * locations for the stored id). It creates the adapter on the first call and afterwards hands
     * it the new cursor and refreshes the list.
     */
    private void initHospitalListAdapter() {

        DbManager mDbMgr = DbManager.getInstance(getApplicationContext());
        int customerType = AppPref.getPrefInt(getApplicationContext(), "custtype");
        String cid = AppPref.getPref(getApplicationContext(), "custid");
        Cursor cloc;
        if (customerType == 1) {
            cloc = mDbMgr.getAptLocation();
        } else {
            cloc = mDbMgr.getServiceLocationForCollege(cid);
        }

        if (HosAdapter == null) {
            HosAdapter = new HospitalListAdapter(getApplicationContext(), cloc);
        } else {
            HosAdapter.changeCursor(cloc);
            HosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * If a dialog exists but is not showing, it is only dismissed and no new dialog appears. In
     * every other case a new indeterminate, cancelable dialog is shown and stored in
     * mProgressDialog.
     */
    private void showProgress(String title) {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();

        } else {
            mProgressDialog = ProgressDialog.show(this, null, title, true);
        }
    }

    /**
     * Re-login is attempted only when both the stored mobile number and password hash exist and
     * the network is online; otherwise nothing happens and no dialog is shown. The login thread
     * reports back through mHandler.
     */
    private void sessionExpire() {
        DbManager dbMgr = DbManager.getInstance(getApplicationContext());
        String mobile = dbMgr.getMobile();
        String passwordMD5 = dbMgr.getPasswordMD5();
        if (mobile != null && passwordMD5 != null
                && Util.isNetworkOnline(getApplicationContext())) {
            showProgress(getString(R.string.session_expiration));
            new CheckLoginThread(mobile, passwordMD5, mHandler,
                    getApplicationContext(), true).start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The exit animation is overridden after finishing, so the screen slides out to the right.
        overridePendingTransition(R.anim.empty_anim,
                R.anim.slide_out_right);
    }

}
