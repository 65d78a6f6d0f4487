/*
 * Shows the patient's service list from the local database in a swipe-to-refresh list, and decides
 * when the view is created whether to fetch fresh data from the server on a background thread.
 * Fetch threads report back through mHandler, which dismisses the progress dialog, stops the
 * refresh spinner, and either reloads the list from the database or passes a session expiry to the
 * host. The list adapter lives in a static field; updateList and onResume swap a new database
 * cursor into it. An empty-state panel with a booking button is shown or hidden from the saved
 * service count, the list count and the database count. The host activity must be
 * ConsultationPagerActivity, because the handler and the booking button cast to it.
 */
package in.telberia.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.telberia.CommonActivity;
import in.telberia.ConsultationPagerActivity;
import in.telberia.R;
import in.telberia.ServicePostReplyActivity;
import in.telberia.adapters.PatSerListAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.holders.PatSerListHolder;
import in.telberia.threads.GetAppointmentListThread;
import in.telberia.threads.GetPatServiceListThread;
import in.telberia.util.Util;

public class ServiceListFragment extends Fragment {
    private static String TAG = "PatSerList";
    private LinearLayout no_apt_layout;
    private TextView tvInfo,tvSubscribe;
    private Button btnBook;
    private ImageView imgDemo;
    private static int apt_type=2;
    private int count;
    private boolean flag_boolean=false;
    private ProgressDialog mProgressDialog;
    /**
     * Static, so every instance of this fragment shares one adapter and its cursor; updateList
     * creates it only once and later calls only swap cursors.
     */
    private static PatSerListAdapter mAdapter;
    private ListView lstApp;
    private SwipeRefreshLayout swipeLayout;

    public ServiceListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_consultation_list, container, false);
        // apt_flag is written the first time this runs, so the appointment list fetch with
        // apt_type starts only while that preference is unset; its thread is given the same
        // mHandler as the service fetches.
        String apt_flag=AppPref.getPref(getActivity().getApplicationContext(),"apt_flag");
        if(apt_flag==null) {
            AppPref.updatePref(getActivity().getApplicationContext(), "apt_flag", "true");
            GetAppointmentListThread mThread = new GetAppointmentListThread(getActivity().getApplicationContext(), mHandler,apt_type);
            mThread.start();
        }
        no_apt_layout=(LinearLayout)rootView.findViewById(R.id.no_apt_layout);
        btnBook=(Button) rootView.findViewById(R.id.btn_book);
        btnBook.setOnClickListener(bookClickListener);
        tvInfo=(TextView)rootView.findViewById(R.id.tvInfo);
        tvSubscribe=(TextView)rootView.findViewById(R.id.tvSubscribe);
        imgDemo=(ImageView)rootView.findViewById(R.id.demo_img);
        imgDemo.setVisibility(View.GONE);
        btnBook.setText(getString(R.string.book_service));
        // The saved ser_count decides the empty panel before any list is loaded; the check after
        // the list is attached decides it again from the list itself.
        int count=AppPref.getPrefInt(getActivity().getApplicationContext(),"ser_count");
        tvInfo.setText(getString(R.string.empty_service_info));
        tvSubscribe.setText(getString(R.string.empty_service_info_more));
        if(count==0)
            no_apt_layout.setVisibility(View.VISIBLE);
        else
            no_apt_layout.setVisibility(View.GONE);


        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the spinner is stopped at once, because no thread is started that could
                // post to mHandler and stop it.
                if (Util.isNetworkOnline(getActivity().getApplicationContext())) {
                    showProgress(getString(R.string.refreshing));
                    new GetPatServiceListThread(getActivity().getApplicationContext(), mHandler).start();
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }
        });
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        lstApp = (ListView) rootView.findViewById(R.id_aptlst.lst);
        lstApp.setOnItemClickListener(lstOnItemClickListener);
        // updateList runs before setAdapter so that mAdapter already exists when it is attached on
        // a first creation; if the database cursor is null, mAdapter stays null and the list shows
        // nothing.
        updateList();
        lstApp.setAdapter(mAdapter);
        // A true "flag" extra forces a server fetch when online; otherwise the cached data is
        // checked below to see if it is stale.
        flag_boolean = getActivity().getIntent().getExtras().getBoolean("flag");
        if(flag_boolean){
            if (Util.isNetworkOnline(getActivity().getApplicationContext())) {
                showProgress(getString(R.string.refreshing));
                new GetPatServiceListThread(getActivity().getApplicationContext(), mHandler).start();
            }
        }
        else {
            // compareTime compares the saved msupdated time with the newest modified date in the
            // database, and a result of 1 causes a fetch; check tells whether the saved service id
            // scon exists locally.
            String lastSerModifiedTime= AppPref.getPref(getActivity().getApplicationContext(),"msupdated");
            int compareTime= Util.compateTime(lastSerModifiedTime, DbManager.getInstance(getActivity().getApplicationContext()).getPatSerLastModifideDate());
            int lastServId=AppPref.getPrefInt(getActivity().getApplicationContext(),"scon");
            boolean check= DbManager.getInstance(getActivity().getApplicationContext()).CheckPatSerIdExists(lastServId);
            // There are three cases. A saved count of 0 shows local rows only. A saved count equal
            // to the database row count fetches only when compareTime is 1 or the id is missing.
            // Any other count always fetches; for example, a saved 5 with 4 local rows takes the
            // last branch.
            if(AppPref.getPrefInt(getActivity().getApplicationContext(),"ser_count")==0)
                updateList();
            else if(AppPref.getPrefInt(getActivity().getApplicationContext(),"ser_count")== DbManager.getInstance(getActivity().getApplicationContext()).countPatSerList()){
                if(!check ||  compareTime == 1){
                    // Offline, the local rows are shown first; the dialog and the thread still
                    // start, and mHandler dismisses the dialog on the next message it gets.
                    if(!Util.isNetworkOnline(getActivity().getApplicationContext()))
                        updateList();
                    showProgress(getString(R.string.please_wait));
                    new GetPatServiceListThread(getActivity().getApplicationContext(), mHandler).start();
                }
                else{
                    updateList();
                }

            }
            else{
                if(!Util.isNetworkOnline(getActivity().getApplicationContext()))
                    updateList();
                showProgress(getString(R.string.please_wait));
                new GetPatServiceListThread(getActivity().getApplicationContext(), mHandler).start();
            }
        }
        // Decided from the list as built so far; a later fetch result updates it again in
        // mHandler.
        if(lstApp.getCount()==0)
            no_apt_layout.setVisibility(View.VISIBLE);
        else
            no_apt_layout.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queries the database again each time the fragment comes back to the front, so rows
        // changed while it was paused appear; skipped until updateList has created an adapter.
        if (mAdapter!=null) {
            Cursor c = DbManager.getInstance(getActivity().getApplicationContext()).getPatSerList();
            mAdapter.changeCursor(c);
            mAdapter.notifyDataSetChanged();
        }
    }

    // 110 = list loaded, 111 = request failed
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Runs on the main thread for messages from the fetch threads. The dialog and spinner are
        // stopped before the getActivity check, so they end even when the fragment is already
        // detached.
        public void handleMessage(Message msg) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            swipeLayout.setRefreshing(false);
            if (getActivity() == null)
                return;
            // On success, the list and the empty panel both follow the rows now in the database.
            if (msg.what == 110) {
                updateList();
                if (DbManager.getInstance(getActivity().getApplicationContext()).countPatSerList() == 0) {
                    no_apt_layout.setVisibility(View.VISIBLE);
                } else
                    no_apt_layout.setVisibility(View.GONE);
            } else if (msg.what == 111) {
                // The shared expiry flag is cleared before the host's sessionExpire runs, so a
                // later failure is not treated as an expiry again.
                if (CommonActivity.sessionid_expired) {
                    CommonActivity.sessionid_expired = false;
                    AppPref.getPref(getActivity().getApplicationContext(), "custid");
                    ((ConsultationPagerActivity) getActivity()).sessionExpire();
                } else {
                    // On any other failure, the panel shows only when both the database and the
                    // current list are empty.
                    int count = lstApp.getCount();
                    if (DbManager.getInstance(getActivity().getApplicationContext()).countPatSerList() == 0 && count == 0)
                        no_apt_layout.setVisibility(View.VISIBLE);
                    else
                        no_apt_layout.setVisibility(View.GONE);
                }
            }
        }
    };

    private void updateList() {
        // A null cursor leaves the adapter as it was. The first non-null cursor creates the
        // adapter with the application context, and later cursors replace the adapter's cursor in
        // place.
        Cursor c = DbManager.getInstance(getActivity().getApplicationContext()).getPatSerList();
        if (c != null) {
            if (mAdapter == null) {
                mAdapter = new PatSerListAdapter(getActivity().getApplicationContext(), c);
            } else {
                mAdapter.changeCursor(c);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A new dialog opens when none is held or the held one is visible, which is dismissed first. A
     * held but hidden dialog is only dismissed, and nothing is shown on that call.
     */
    private void showProgress(String title) {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        else{
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            // Not cancelable by the user, so it goes away only when showProgress or mHandler
            // dismisses it; mHandler also clears the field, so the next call opens a fresh dialog.
            mProgressDialog = ProgressDialog.show(getActivity(), null, title, false);
        }
    }

    final AdapterView.OnItemClickListener lstOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View convertView, int position, long arg3) {
            // Taps are ignored while offline. The row's holder is read from the view's tag, and
            // its serid is sent under the key appid.
            if (Util.isNetworkOnline(getActivity().getApplicationContext())) {
                PatSerListHolder mHolder = (PatSerListHolder) convertView.getTag();
                Intent intent = new Intent(getActivity().getApplicationContext(), ServicePostReplyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("appid", mHolder.serid);
                startActivity(intent);
            }
        }

    };
    final View.OnClickListener bookClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Booking needs a network connection and acts only when the clicked view is btnBook.
            if (Util.isNetworkOnline(getActivity().getApplicationContext())) {
                if(v==btnBook){
                    ((ConsultationPagerActivity) getActivity()).proceedServiceBooking();
                }
            }
        }
    };
}
