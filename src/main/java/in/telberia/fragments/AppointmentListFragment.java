/*
 * Shows the user's appointments in a pull-to-refresh list, filled by a GetAppointmentListThread
 * that reports back by posting a Message to mHandler. Refreshes started by a swipe, or on creation
 * when online, show a progress dialog. mHandler dismisses that dialog and stops the swipe spinner,
 * then either rebuilds the adapter from the list in a code 110 message or handles a code 111
 * failure. A placeholder layout with a booking button appears whenever there is nothing to list,
 * and network checks gate refreshing, booking and opening an item.
 */
package in.telberia.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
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
import in.telberia.EconsultPostReplyActivity;
import in.telberia.R;
import in.telberia.adapters.newAppointmentListAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.AppointmentModel;
import in.telberia.holders.AppListHolder;
import in.telberia.threads.GetAppointmentListThread;
import in.telberia.util.Util;

import java.util.ArrayList;

public class AppointmentListFragment extends Fragment{
	
	/**
	 * Static, so the adapter outlives this fragment and is shared by every instance; it stays null
	 * until the first code 110 message, so on first creation the list starts empty.
	 */
	private static  newAppointmentListAdapter mAdapter=null;
	private ImageView imgDemo;
	private ListView lstApp;
	private LinearLayout no_apt_layout;
	private ProgressDialog mProgressDialog;
	private static int apt_type=1;
	private SwipeRefreshLayout swipeLayout;
	private static String TAG= "AppointmentList";
	private TextView tvInfo;
	private Button btnBook;
	private TextView tvSubscribe;
	private int count;
	private boolean flag_boolean=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_consultation_list, container, false);
		
		new GetAppointmentListThread(getActivity().getApplicationContext(), mHandler).start();

		no_apt_layout=(LinearLayout)rootView.findViewById(R.id.no_apt_layout);
		btnBook=(Button)rootView.findViewById(R.id.btn_book);
		btnBook.setOnClickListener(bookClickListener);
		tvInfo=(TextView)rootView.findViewById(R.id.tvInfo);
		tvSubscribe=(TextView)rootView.findViewById(R.id.tvSubscribe);
		
		imgDemo=(ImageView)rootView.findViewById(R.id.demo_img);
		imgDemo.setVisibility(View.GONE);
		
		btnBook.setText(getString(R.string.book_appointment));
		
		// The saved appointment count decides the placeholder's visibility before any fetch
		// returns; a zero count shows it, and mHandler later resets it from the fetched list.
		int count=AppPref.getPrefInt(getActivity().getApplicationContext(), "apt_count");
		tvInfo.setText(getString(R.string.empty_apps_info));
		tvSubscribe.setText(getString(R.string.empty_apps_subscribe));

		
		
		if(count==0){
			no_apt_layout.setVisibility(View.VISIBLE);
		}else{
			no_apt_layout.setVisibility(View.GONE);
		}
		// Now find the SwipeRefreshLayout to setup
		swipeLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
		swipeLayout
		.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// An offline swipe only stops the spinner and leaves the current list in place.
				if(Util.isNetworkOnline(getActivity().getApplicationContext())){
					showProgress(getString(R.string.refreshing));
					new GetAppointmentListThread(getActivity().getApplicationContext(), mHandler).start();
				}else{
					swipeLayout.setRefreshing(false);
				}
			}
		});

		// Set the color scheme of the SwipeRefreshLayout by providing
		// 4 color resource ids
		swipeLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, 
				android.R.color.holo_red_light);

		lstApp = (ListView)rootView.findViewById(R.id_aptlst.lst);
		lstApp.setAdapter(mAdapter);	
		lstApp.setOnItemClickListener(lstOnItemClickListener);
		
		
		if(Util.isNetworkOnline(getActivity().getApplicationContext())){
			showProgress(getString(R.string.refreshing));
			new GetAppointmentListThread(getActivity().getApplicationContext(), mHandler).start();
		}
		
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		 super.onResume();
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Replaces the shared adapter with a new one over the fetched list and rebinds it, so onResume
	 * and later instances see the latest data.
	 */
	private void updateList(ArrayList<AppointmentModel>  aptlist){        
		mAdapter = new newAppointmentListAdapter(getActivity().getApplicationContext(), aptlist);

		lstApp.setAdapter(mAdapter);
		
	}
	/**
	 * A dialog that is held but not showing is dismissed; otherwise a new dialog is created with
	 * the given text as its message. mHandler nulls the field after each fetch, so the next
	 * refresh reaches the create branch.
	 */
	private void showProgress(String title) {

		if ((mProgressDialog != null) && (!mProgressDialog.isShowing())) {
			mProgressDialog.dismiss();
		} else {
			mProgressDialog = ProgressDialog.show(getActivity(), null, title, false);
		}

	}
	
	/**
	 * Booking needs a network connection and a host that is a ConsultationPagerActivity; any other
	 * host makes the cast throw ClassCastException.
	 */
	final View.OnClickListener bookClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if(Util.isNetworkOnline(getActivity().getApplicationContext())){
				if(v==btnBook){
					((ConsultationPagerActivity) getActivity()).showNewAppointment();
				}
			}
		}
	};


	final AdapterView.OnItemClickListener lstOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(final AdapterView<?> parent, final View convertView, final int position, final long id) {
			if(Util.isNetworkOnline(getActivity().getApplicationContext())){
				// Each row's tag must be an AppListHolder; appType 2 rows open the reply screen
				// with their appid, and the flag clears any activities stacked above an existing
				// instance of that screen.
				AppListHolder mHolder=(AppListHolder)convertView.getTag();
				
				
				if(mHolder.appType== 2 ){
					Intent i =new Intent(getActivity().getApplicationContext(),EconsultPostReplyActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("appid", mHolder.appid);
					startActivity(i);
				}
				
				if(mHolder.appType==1){
				}
				
			}
		}
	};

	
	
	
	
	/**
	 * Runs on the Looper of the thread that built this fragment, which is why it can touch the
	 * views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleanup comes first so the dialog and spinner stop on success and failure alike,
			// even when the fragment has already detached.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			swipeLayout.setRefreshing(false);
			if (getActivity() == null)
				return;
			if (msg.what == 110) {
				
				// Code 110 carries the fetched ArrayList; an empty list shows the placeholder
				// instead of rows.
				ArrayList<AppointmentModel>  aptlist=(ArrayList<AppointmentModel>)msg.obj;
				System.out.println("aptlist"+aptlist);
			    updateList(aptlist);
			    if(aptlist.size()==0){
			    	no_apt_layout.setVisibility(View.VISIBLE);
			    }else{
			    	no_apt_layout.setVisibility(View.GONE);
			    }
			}else if (msg.what == 111) {
				// On code 111 with the shared session-expired flag set, the flag is cleared before
				// handing control to the host's session expiry, so a later failure is not read as
				// another expiry; any other failure just shows the placeholder.
				if(CommonActivity.sessionid_expired){
					CommonActivity.sessionid_expired=false;
					AppPref.getPref(getActivity().getApplicationContext(), "custid");
					((ConsultationPagerActivity) getActivity()).sessionExpire();
				}else{
					no_apt_layout.setVisibility(View.VISIBLE);
				}
			}

		}
	};
}
