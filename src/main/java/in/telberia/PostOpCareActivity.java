/*
 * Shows the user's post-operative care plans as a list read from the local database, refreshes
 * that list from the server on a background thread, and prefetches each plan's detail entries one
 * at a time so they open without waiting. Background threads report back through two handlers:
 * mHandler receives list, unsubscribe, on-demand detail and re-login results, while
 * CareSubViewHandler receives only prefetch results and starts the next prefetch. Every list
 * reload goes through initPostOpListAdapter, which swaps the adapter's cursor and restarts the
 * prefetch chain unless one is already in flight. Tapping a plan opens PostOpCareSubActivity once
 * its details are stored, fetching them first if needed, and a session-expired flag on failure
 * triggers a re-login with stored credentials.
 */
package in.telberia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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

import in.telberia.adapters.PostOpCareAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.holders.PostOpHolder;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.PostOpCareSubViewThread;
import in.telberia.threads.PostOperateCareThread;
import in.telberia.threads.UnsubscribeCarePlanThread;
import in.telberia.util.Util;

import java.util.ArrayList;

public class PostOpCareActivity extends CommonActivity {

    private static final String TAG = "PostOpCareActivity";
    /**
     * Set false in onDestroy; updateCareSubView checks it so the prefetch chain stops once the
     * screen is gone.
     */
    private boolean ActivityStatus;

    private LinearLayout titleLayout;
    private ImageView ivIcon, ivBack;

    private ListView lstPostOp;

    public ArrayList<String> arrayListIconType,arrayListSubPostOpCare;

    private int listcount;
    public ArrayList<String> arrayList;

    private LinearLayout no_postopcares;

    private TextView tvSubTitle;
    private Toast m_currentToast;
    /**
     * title and postopid hold the name and id of the last tapped plan; showPostOpCareView passes
     * them as extras, so they must be set before any path that ends in that call.
     */
    private String title = null;
    private boolean flag_boolean = false;
    private int postopid,recno;

    private ProgressDialog mProgressDialog;

    private SwipeRefreshLayout swipeLayout;

    private Bitmap bitmap;
    private PostOpCareAdapter mpostOplistAdapter;

    //Enable features according to User

    private boolean pressed = false,pressed1 = false;
    private boolean bApt = false, bMsg = false, bQna = false, bFeedback = false;

    /**
     * Set when the user taps a plan whose details the prefetch chain is already downloading;
     * CareSubViewHandler then dismisses the progress dialog and opens the plan when that download
     * succeeds.
     */
    private boolean autoUpdateDisplay = false;
    /**
     * Id of the plan the prefetch chain is downloading, or 0 when none is in flight;
     * initPostOpListAdapter uses 0 to decide whether to restart the chain.
     */
    private int current_updating_careid;
    /**
     * careids is the ordered list the chain walks; careids_blockautoupdate holds ids fetched on
     * demand so the chain skips them. Both are recreated on every list reload.
     */
    private ArrayList<Integer> careids,careids_blockautoupdate;
    /**
     * Position in careids of the next plan for the chain to consider.
     */
    private int careIndex;

    /**
     * Runs on the main thread for replies from the list, on-demand detail, unsubscribe and login
     * threads; any open progress dialog is closed before the message is handled.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            // The list download succeeded: reload the adapter from the database, which also
            // restarts the detail prefetch, and show the empty layout only if no plans are stored.
            if (msg.what == 420) {

                swipeLayout.setRefreshing(false);
                initPostOpListAdapter();
                if (DbManager.getInstance(getApplicationContext()).countPostOpList() == 0) {
                    no_postopcares.setVisibility(View.VISIBLE);
                }
                else{
                    no_postopcares.setVisibility(View.GONE);
                }
            }

            else if (msg.what == 421) {

                swipeLayout.setRefreshing(false);
                // The shared sessionid_expired flag is reset before re-login so a later failure is
                // not taken for an expired session.
                if (CommonActivity.sessionid_expired == true) {
                    CommonActivity.sessionid_expired = false;
                    AppPref.getPref(getApplicationContext(), "custid");
                    sessionExpire();
                }

                else {
                    // Without a session problem the stored list stays shown; the empty layout
                    // appears only when both the database and the list view are empty.
                    int count = lstPostOp.getCount();
                    if ((DbManager.getInstance(getApplicationContext()).countPostOpList() == 0) && (count == 0)) {
                        no_postopcares.setVisibility(View.VISIBLE);
                    }
                    else{
                        no_postopcares.setVisibility(View.GONE);
                    }
                }
            }

            else if (msg.what == 211) {
                // arg1 carries the plan id, whose list row and detail entries are removed before
                // the list is reloaded.
                DbManager dbMgr = DbManager.getInstance(getApplicationContext());
                dbMgr.clearPostOpItem(msg.arg1);
                dbMgr.clearPostOpSubItem(msg.arg1);
                initPostOpListAdapter();
                Toast.makeText(getApplicationContext(),"Unsubscribed Successfully", Toast.LENGTH_LONG).show();
            }

            else if (msg.what == 222) {
                if (CommonActivity.sessionid_expired == true) {
                    CommonActivity.sessionid_expired = false;
                    AppPref.getPref(getApplicationContext(), "custid");
                    sessionExpire();
                }
                else {
                    alertMessage(getResources().getString(
                            R.string.lbl_postopcare_unsub_error), false,
                            PostOpCareActivity.this);
                }

            }

            else if(msg.what == 520) {
                // The on-demand detail download for the tapped plan finished; open it with the
                // title and id stored by the click listener.
                showPostOpCareView();
            }
            else if(msg.what == 521){
                if (CommonActivity.sessionid_expired == true) {
                    CommonActivity.sessionid_expired = false;
                    AppPref.getPref(getApplicationContext(), "custid");
                    sessionExpire();
                }
                else {
                    alertMessage(getResources().getString(
                            R.string.lbl_postopcare_error), false,
                            PostOpCareActivity.this);
                }
            }

            else if (msg.what == 1) {
                // Return to MainActivity, clearing activities above it in the task, and close this
                // screen.
                Intent newIntent = new Intent(getApplicationContext(),
                        MainActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                finish();
            }

            else if (msg.what == 2) {
                alertMessage(getResources().getString(
                        R.string.lbl_for_session_expire),false,PostOpCareActivity.this);
            }
            else if(msg.what == 3) {
                alertMessage(getResources().getString(
                        R.string.lbl_for_session_expire),false,PostOpCareActivity.this);
            }

            else {
                // Any other message code falls back to the generic care-plan error.
                alertMessage(getResources().getString(R.string.lbl_postopcare_error),false,PostOpCareActivity.this);
            }
        }
    };

    /**
     * Handles replies from prefetch downloads only; each success starts the next download, so at
     * most one prefetch thread runs at a time.
     */
    private Handler CareSubViewHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == 520){

                // If the user tapped this plan while it was downloading, end that wait by opening
                // it now.
                if(autoUpdateDisplay){
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    autoUpdateDisplay = false;
                    showPostOpCareView();
                }

                // Clearing the in-flight id before advancing lets updateCareSubView record the
                // next one and lets a later list reload restart the chain.
                current_updating_careid = 0;
                careIndex++;
                updateCareSubView();
            }
            else if(msg.what == 521){

                // On failure the chain stops here without advancing; the next list reload starts
                // it again from the first id, skipping plans already stored.
                if(autoUpdateDisplay){
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    autoUpdateDisplay = false;
                }

                current_updating_careid = 0;
            }
        };
    };

    /**
     * Both the title icon and the back arrow return to MainActivity with the same exit animation.
     */
    final View.OnClickListener iconClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            if (v == ivIcon) {

                Intent intent = new Intent(PostOpCareActivity.this,MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);
            } else if (v == ivBack) {

                Intent intent = new Intent(PostOpCareActivity.this,MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);

            }
        }
    };

    final AdapterView.OnItemClickListener lstOnItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {

            // The row view's tag holds a PostOpHolder with the plan id and its name view.
            PostOpHolder mHolder = (PostOpHolder) convertView.getTag();

            postopid = mHolder.postOpId;
            title = mHolder.Name.getText().toString();

            DbManager dbmgr = DbManager.getInstance(getApplicationContext());
            boolean checkQidExists = dbmgr
                    .CheckPostOpIdExistsInSubView(mHolder.postOpId);

            // Details not stored yet: either wait on the running prefetch for this plan or
            // download them directly; when offline and not being prefetched, the tap does nothing.
            if (!checkQidExists){

                if(current_updating_careid == mHolder.postOpId){
                    autoUpdateDisplay = true;
                    showProgress("Please wait....");
                }
                else if (Util.isNetworkOnline(getApplicationContext())) {
                    // Marks the plan so the prefetch chain will not download it again while this
                    // request runs, and clears any partial detail rows before the download.
                    careids_blockautoupdate.add(mHolder.postOpId);
                    dbmgr.clearPostOpSubItem(mHolder.postOpId);
                    showProgress(getString(R.string.please_wait));
                    // Replies go to mHandler rather than CareSubViewHandler, so success opens the
                    // plan without advancing the prefetch chain.
                    new PostOpCareSubViewThread(getApplicationContext(), mHandler, ""+mHolder.postOpId)
                            .start();

                }
            } else {
                showPostOpCareView();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
        this.setContentView(R.layout.activity_postopcare);
        ActivityStatus = true;
        titleLayout=(LinearLayout)findViewById(R.id_postop.title_layout);


        no_postopcares = (LinearLayout) findViewById(R.id.no_postopcaree_layout);
        // When the stored care count is 0 the empty layout follows the database at once; it is set
        // again after the list is built.
        if (AppPref.getPrefInt(getApplicationContext(), "carecount") == 0) {
            if (DbManager.getInstance(getApplicationContext()).countPostOpList() == 0) {
                no_postopcares.setVisibility(View.VISIBLE);
            }
            else{
                no_postopcares.setVisibility(View.GONE);
            }
        }

        tvSubTitle = (TextView) findViewById(R.id.sub_title);
        tvSubTitle.setText(getString(R.string.post_subtitle));

        ivIcon=(ImageView)titleLayout.findViewById(R.id_title.img);
        ivIcon.setOnClickListener(iconClickListener);

        ivBack=(ImageView)titleLayout.findViewById(R.id_title.img_back);
        ivBack.setOnClickListener(iconClickListener);

        //swipe_containers
        swipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                if (Util.isNetworkOnline(getApplicationContext())) {
                    DbManager dbMgr = DbManager.getInstance(getApplicationContext());
                    // Clearing every stored detail makes the prefetch chain, restarted when the
                    // list reply reloads the adapter, download each plan again.
                    dbMgr.clearPostOpSubList();
                    showProgress(getString(R.string.refreshing));
                    new PostOperateCareThread(getApplicationContext(), mHandler).start();
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }
        });



        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        lstPostOp = (ListView) findViewById(R.id_postop.lst);
        // Builds the adapter from stored rows and, through initPostOpListAdapter, starts
        // prefetching details before any network refresh.
        initPostOpListAdapter();
        lstPostOp.setAdapter(mpostOplistAdapter);

        listcount = lstPostOp.getCount();
        // The launching intent must carry extras; with the flag true the list is always downloaded
        // when online, otherwise only when the database looks stale.
        flag_boolean = getIntent().getExtras().getBoolean("boolean");
        if(flag_boolean){
            if (Util.isNetworkOnline(getApplicationContext())){
                no_postopcares.setVisibility(View.GONE);
                showProgress(getString(R.string.please_wait));
                new PostOperateCareThread(getApplicationContext(), mHandler).start();
            }
        }
        else{
            int lastCareId = AppPref.getPrefInt(getApplicationContext(),
                    "lcareid");

            boolean check = DbManager.getInstance(getApplicationContext())
                    .CheckPostOpIdExists(lastCareId);

            // The list counts as stale when the stored care count differs from the database row
            // count or the remembered last care id is missing; e.g. carecount 3 with 2 stored rows
            // triggers a download.
            if( ((AppPref.getPrefInt(getApplicationContext(), "carecount")) !=
                    (DbManager.getInstance(getApplicationContext()).countPostOpList())) || (!check)){

                if (Util.isNetworkOnline(getApplicationContext())) {
                    showProgress(getString(R.string.please_wait));
                    new PostOperateCareThread(getApplicationContext(), mHandler).start();
                }
            }
        }

        lstPostOp.setOnItemClickListener(lstOnItemClickListener);

        // Counted after the adapter is attached; a download started above cannot reply until
        // onCreate returns, so this reflects the stored rows only.
        listcount = lstPostOp.getCount();
        if(listcount == 0){
            no_postopcares.setVisibility(View.VISIBLE);
        }
        else if (listcount != 0) {
            no_postopcares.setVisibility(View.GONE);
        }

        // Enabled features arrive as a string of numbers separated by '*'.
        String mEnabledFeatures = AppPref.getPref(getApplicationContext(),
                "enabled");
        if (mEnabledFeatures != null && !mEnabledFeatures.equalsIgnoreCase("")) {
            enable(mEnabledFeatures.split("\\*"));
        }
    }//onCreate close


    public void getcareplan(View v) {
        if (v.getId() == R.id.btn_get) {
            Intent intent = new Intent(getApplicationContext(),
                    GetCarePlanActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }


    /**
     * Cancels the previous toast first so only the latest message stays on screen.
     */
    public void showToast(String text) {

        if (m_currentToast != null) {
            m_currentToast.cancel();
        }

        m_currentToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        m_currentToast.show();
    }


    /**
     * Each token must parse as an integer or parseInt throws; e.g. "2*4" sets bMsg and bApt, and
     * numbers other than 2, 3, 4 and 5 change nothing.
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

    /**
     * The dialog is indeterminate with no title; the handlers dismiss it and null the field when a
     * thread replies.
     */
    private void showProgress(String title) {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        } else {
            mProgressDialog = ProgressDialog.show(this, null, title, true);
        }
    }

    /**
     * Depends on title and postopid set by the last list tap.
     */
    private void showPostOpCareView() {
        Intent newIntent = new Intent(getApplicationContext(),
                PostOpCareSubActivity.class);
        newIntent.putExtra("title", title);
        newIntent.putExtra("recno", postopid);
        startActivity(newIntent);

    }

    /**
     * Public entry to unsubscribe a plan; nothing is sent until the user confirms in the dialog.
     */
    public void unsubscribeCarePlan(final int postopId){

        buildAlertMessageForUnsubscribe(postopId);

    }

    private void buildAlertMessageForUnsubscribe(final int postopId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to Unsubscribe?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showProgress(getString(R.string.please_wait));
                                // The result arrives on mHandler, which removes the plan's rows on
                                // success or shows an error or re-login on failure.
                                new UnsubscribeCarePlanThread(getApplicationContext(), mHandler, postopId)
                                        .start();


                            }
                        }
                )
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Re-login uses the mobile number and password hash kept in the database, and does nothing
     * when either is missing or the device is offline; the reply goes to mHandler.
     */
    private void sessionExpire() {
        DbManager dbMgr = DbManager.getInstance(getApplicationContext());
        String mobile = dbMgr.getMobile();
        String passwordMD5 = dbMgr.getPasswordMD5();
        if (mobile != null && passwordMD5 != null) {
            if (Util.isNetworkOnline(getApplicationContext())) {
                showProgress(getString(R.string.session_expiration));
                new CheckLoginThread(mobile, passwordMD5, mHandler,
                        getApplicationContext(), true).start();
            }
        }
    }

    /**
     * Also resets the prefetch state, so each list reload walks the care ids from the start.
     */
    private void initPostOpListAdapter() {
        Cursor cursor = DbManager.getInstance(getApplicationContext())
                .getPostValues();

        if (mpostOplistAdapter == null) {
            mpostOplistAdapter=new PostOpCareAdapter(getApplicationContext(),cursor,this);
        } else {
            mpostOplistAdapter.changeCursor(cursor);
            mpostOplistAdapter.notifyDataSetChanged();
        }

        careids = new ArrayList<>();
        careids_blockautoupdate = new ArrayList<>();
        // A prefetch still running continues the chain from its reply, which moves careIndex to 0.
        careIndex = (current_updating_careid == 0) ? 0 : -1;
        // Plan ids in the order the database returns them, which is the order prefetching follows.
        careids = DbManager.getInstance(getApplicationContext()).getCareIdList();
        if (current_updating_careid == 0) {
            updateCareSubView();
        }
    }

    // Loads the sub view of each care plan in turn, skipping those already stored or being loaded on demand
    private void updateCareSubView(){
        // Stops when offline, past the last id, or once the screen is destroyed; e.g. with ids [7,
        // 9, 12] and 9 already stored, it fetches 7, on that reply skips 9 and fetches 12, and
        // after that reply careIndex 3 ends the chain.
        if (Util.isNetworkOnline(getApplicationContext())
                && ((careids.size() > careIndex)) && ActivityStatus) {

            DbManager dbmgr = DbManager.getInstance(getApplicationContext());

            boolean checkQidExists = dbmgr
                    .CheckPostOpIdExistsInSubView(careids.get(careIndex));

            try {
                if (!checkQidExists && !careids_blockautoupdate.contains(careids.get(careIndex))) {
                    new PostOpCareSubViewThread(getApplicationContext(),
                            CareSubViewHandler, ""+careids.get(careIndex))
                            .start();

                    current_updating_careid = careids.get(careIndex);

                } else {
                    // Already stored or fetched on demand: advance and recurse, so a run of
                    // skipped ids is passed within one call.
                    careIndex++;
                    updateCareSubView();
                }

            } catch (Exception e) {
                // Exceptions are only logged, leaving the chain stopped until the next list
                // reload.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed(){
        // After the default back handling, MainActivity is brought to the front with activities
        // above it cleared.
        super.onBackPressed();
        Intent intent = new Intent(PostOpCareActivity.this,MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fadein,R.anim.slide_out_right );

    }

    @Override
    protected void onDestroy() {
        // Cleared first so no further prefetch starts from a reply that arrives late.
        ActivityStatus = false;
        super.onDestroy();

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }

        if (mpostOplistAdapter != null) {
            // Detaches the database cursor from the adapter as the screen goes away.
            mpostOplistAdapter.changeCursor(null);
        }
    }
}
