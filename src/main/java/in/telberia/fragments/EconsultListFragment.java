/*
 * Lists appointments of type apt_type from the local database through a shared cursor adapter, and
 * decides whether to start GetAppointmentListThread to fetch them from the server. It fetches on
 * the very first run, when the host intent's "flag" extra is true, on swipe-to-refresh, or when
 * values stored in AppPref ("econ_count", "elupdt", "lcon") no longer match the database. The
 * thread reports back through mHandler. The handler clears the progress dialog and the swipe
 * spinner, then reloads the list, handles session expiry or passes booking on to the host
 * ConsultationPagerActivity. Tapping a list row opens the reply screen, and the book button starts
 * booking through the host.
 */
package in.telberia.fragments;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.CommonActivity;
import in.telberia.ConsultationPagerActivity;
import in.telberia.EconsultPostReplyActivity;
import in.telberia.R;
import in.telberia.adapters.AppointmentListAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.holders.AppListHolder;
import in.telberia.threads.GetAppointmentListThread;
import in.telberia.util.Util;

public class EconsultListFragment extends Fragment
{
	
	private static String TAG = "AppointmentList";
	/**
	 * Passed to every appointment query and fetch thread in this fragment, so the list and the
	 * server fetch use the same type.
	 */
	private static int apt_type=2;
	private LinearLayout no_apt_layout;
	private SwipeRefreshLayout swipeLayout;
	private ListView lstApp;
	/**
	 * Static, so it outlives the fragment instance; updateList only creates it once and later
	 * swaps in new cursors.
	 */
	private static AppointmentListAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	private boolean flag_boolean=false;
	private int count;
	private Button btnBook;
	private TextView tvInfo,tvSubscribe;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.fragment_consultation_list, container, false);
		
		//Check if it is the very first time,if it is then call the thread to fetch appointments from server 
		String apt_flag=AppPref.getPref(getActivity().getApplicationContext(), "apt_flag");
		// A missing preference marks the first run. It is set before the fetch starts, so later
		// views skip this step.
		if(apt_flag==null){
			
			AppPref.updatePref(getActivity().getApplicationContext(), "apt_flag", "true");
			new GetAppointmentListThread(getActivity().getApplicationContext(), mHandler,apt_type).start();
		}
		
		no_apt_layout=(LinearLayout)rootView.findViewById(R.id.no_apt_layout);
		
		btnBook = (Button) rootView.findViewById(R.id.btn_book);
		btnBook.setOnClickListener(bookClickListener);
		tvInfo = (TextView) rootView.findViewById(R.id.tvInfo);
		tvSubscribe = (TextView) rootView.findViewById(R.id.tvSubscribe);
		btnBook.setText(getString(R.string.book_econsult));
		// This local count hides the field. Visibility is set again at the end of the method from
		// the loaded list.
		int count=AppPref.getPrefInt(getActivity().getApplicationContext(), "econ_count");
		tvInfo.setText(getString(R.string.empty_econ_info));
		tvSubscribe.setText(getString(R.string.empty_econ_subscribe));
		if(count==0){
			no_apt_layout.setVisibility(View.VISIBLE);
		}else{
			no_apt_layout.setVisibility(View.GONE);
		}
		
		swipeLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
		// Refreshes only when online. Offline, the spinner is stopped at once because no handler
		// message will come.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (Util.isNetworkOnline(getActivity().getApplicationContext())){
					
					showProgress(getString(R.string.refreshing));
					new GetAppointmentListThread(getActivity().getApplicationContext(), mHandler, apt_type).start();
					
				}else{
					swipeLayout.setRefreshing(false);
				}
			}
		});
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		
		lstApp=(ListView)rootView.findViewById(R.id_aptlst.lst);
		lstApp.setOnItemClickListener(lstOnItemClickListener);
	    
		// Builds or refreshes mAdapter before it is attached; if the database returns a null
		// cursor the adapter stays null.
		updateList();
		lstApp.setAdapter(mAdapter);
		// Needs extras on the host intent. A true "flag" forces a server fetch when online;
		// offline the list keeps its database content.
		flag_boolean=getActivity().getIntent().getExtras().getBoolean("flag");
		if(flag_boolean){
			if (Util.isNetworkOnline(getActivity().getApplicationContext())) {
				showProgress(getString(R.string.refreshing));
				new GetAppointmentListThread(getActivity().getApplicationContext(), mHandler, apt_type).start();
				}
		}else{
			// Without the flag, local data is used when the stored count is 0, or when it equals
			// the database count, the stored last id "lcon" still exists and the time comparison
			// gives anything other than 1. Otherwise a fetch runs even offline, after the list is
			// loaded from the database.
			String lastEconModifiedTime = AppPref.getPref(getActivity().getApplicationContext(), "elupdt");
			int compareTime = Util.compateTime(lastEconModifiedTime,DbManager.getInstance(getActivity().getApplicationContext()).getEconsultLastModifideDate());
			int lastEconId=AppPref.getPrefInt(getActivity().getApplicationContext(), "lcon");
			boolean check=DbManager.getInstance(getActivity().getApplicationContext()).CheckEconIdExists(lastEconId);
			
			if(AppPref.getPrefInt(getActivity().getApplicationContext(), "econ_count")==0){
				updateList();
			}	
			else if (AppPref.getPrefInt(getActivity().getApplicationContext(), "econ_count") == DbManager.getInstance(getActivity().getApplicationContext()).countAptList(apt_type)
					&& check && compareTime != 1) {
				updateList();
			}
			else{
				if (!Util.isNetworkOnline(getActivity().getApplicationContext())){
					updateList();
				}
				showProgress(getString(R.string.please_wait));
				new GetAppointmentListThread(getActivity().getApplicationContext(), mHandler, apt_type).start();
			}
		}
		// Checks only what is loaded right now; a fetch that is still running updates this layout
		// later in mHandler.
		if(lstApp.getCount()==0){
			no_apt_layout.setVisibility(View.VISIBLE);
		}else{
			no_apt_layout.setVisibility(View.GONE);
		}
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Queries again on each resume so the list shows changes made on other screens.
		if (mAdapter != null) {
			Cursor c=DbManager.getInstance(getActivity().getApplicationContext()).getAptList(apt_type);
		mAdapter.changeCursor(c);mAdapter.notifyDataSetChanged();
		}
	}
	
	
	private void updateList(){
		Cursor c = DbManager.getInstance(getActivity().getApplicationContext()).getAptList(apt_type);
		if(c!= null){
			if(mAdapter == null){
		    mAdapter =new AppointmentListAdapter(getActivity().getApplicationContext(), c);}
			else{
				
				mAdapter.changeCursor(c);
				mAdapter.notifyDataSetChanged();
			}}
	}
	
	final AdapterView.OnItemClickListener lstOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View convertView,int position, long id) 
		{
			
			// Taps are ignored when offline. The holder comes from the row's tag, and types 2 and
			// 3 open the reply screen with the row's appid, while type 1 does nothing.
			if (Util.isNetworkOnline(getActivity().getApplicationContext())){
				AppListHolder mHolder=(AppListHolder)convertView.getTag();
				if(mHolder.appType==2 || mHolder.appType==3){
					Intent cLIntent = new Intent(getActivity().getApplicationContext(),EconsultPostReplyActivity.class);
					cLIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cLIntent.putExtra("appid", mHolder.appid);
					startActivity(cLIntent);
				}
				if(mHolder.appType==1){
					
				}
			
			}
		}
	};
	
	/**
	 * Opens a new dialog when none exists or the current one is showing; when a dialog exists but
	 * is hidden, it is dismissed and no new one is shown.
	 */
	private void showProgress(String title){
		if(mProgressDialog == null || mProgressDialog.isShowing()){
		mProgressDialog = ProgressDialog.show(getActivity(), null, title, false);
	}else mProgressDialog.dismiss(); }

	/**
	 * Clears the progress dialog and swipe spinner before the getActivity check, so they stop even
	 * after the fragment is detached.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(mProgressDialog!=null){
			mProgressDialog.dismiss();mProgressDialog = null;}
			swipeLayout.setRefreshing(false);
			if(getActivity()==null)
				return;
			// Message 110 reloads the list and shows the empty layout only when the database has
			// no appointments of this type.
			if(msg.what == 110){
			updateList();
				if(DbManager.getInstance(getActivity().getApplicationContext()).countAptList(apt_type)==0){
					no_apt_layout.setVisibility(View.VISIBLE);
				}else{
					no_apt_layout.setVisibility(View.GONE);
				}
			}
			else if (msg.what == 111){
				
				// The static expiry flag is reset before the host handles the expiry, so a later
				// message is not treated as expired again. Otherwise the empty layout is shown
				// only when both the database's total appointment count and the list count are 0.
				if(CommonActivity.sessionid_expired){
					
					CommonActivity.sessionid_expired=false;
					AppPref.getPref(getActivity().getApplicationContext(), "custid");
					((ConsultationPagerActivity)getActivity()).sessionExpire();
					
				}
				else{
	                 int count=lstApp.getCount();
	                 if(DbManager.getInstance(getActivity().getApplicationContext()).countAppointmentList()==0 && count==0){
	                	 no_apt_layout.setVisibility(View.VISIBLE);
	                 }
	                 else{
	                	 no_apt_layout.setVisibility(View.GONE);
	                 }
				
				}
			}
			else if(msg.what==215){
				
				((ConsultationPagerActivity)getActivity()).proceedEconsultBooking();
				
			}
			else if(msg.what==216){
				// Message 216 also handles session expiry; any other failure shows a retry toast.
				if(CommonActivity.sessionid_expired){
				
				CommonActivity.sessionid_expired=false;
				AppPref.getPref(getActivity().getApplicationContext(), "custid");
				((ConsultationPagerActivity)getActivity()).sessionExpire();
			}
			else
			Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.lbl_invalid_tryagain), Toast.LENGTH_LONG).show();
		}
	}};
	
	final View.OnClickListener bookClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			// Does nothing when offline; the cast needs the host to be a
			// ConsultationPagerActivity.
			if (Util.isNetworkOnline(getActivity().getApplicationContext())){
				if (v == btnBook){

					((ConsultationPagerActivity)getActivity()).proceedEconsultBooking();

				}
			}
		}
	};
	
}
