/*
 * Lists a location's hospital services from the local database and opens a description screen for
 * the tapped row, fetching the description over the network when it is not stored. The location id
 * comes from the launching intent, and updateSpecialityUI loads the matching cursor into
 * HospitalServiceAdapter. Pull-to-refresh runs GetHospitalServiceThread, which reports back on
 * mHandler. After each load the screen walks every service id and fetches missing descriptions one
 * at a time in the background. That chain is driven by the index i and a second handler. mHandler
 * also handles description fetches started by a tap and the session re-login.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.adapters.HospitalServiceAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.holders.HospitalServiceHolder;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.GetHospitalServiceDescriptionThread;
import in.telberia.threads.GetHospitalServiceThread;
import in.telberia.util.Util;

import java.util.ArrayList;

	public class HospitalServiceListActivity extends CommonActivity {

		private static final String TAG = "Specialties";

		private ProgressDialog mProgressDialog;
		private LinearLayout titleLayout;


		private ImageView ivIcon;
		private ImageView ivBack;

		private Bitmap bitmap;

		/**
		 * Read from the launching intent's "location_id" extra. The intent must carry extras,
		 * because getExtras() returns null otherwise and onCreate fails.
		 */
		private int LocationId;
		private HospitalServiceAdapter mServiceAdapter;

		private ListView lstService;

		private SwipeRefreshLayout swipeLayout;
		private TextView tvSubTitle;
		/**
		 * Position in serviceIds of the next description to check; advanced by
		 * updateHospitalServiceDescription and by HospitalServiceDescriptionHandler.
		 */
		private int i;
		/**
		 * Cleared in onDestroy so that the description chain stops starting new fetches once the
		 * screen is gone.
		 */
		private boolean ActivityStatus = true;
		/**
		 * Set by the row click together with the two names below, and read by
		 * showServiceDescription, possibly later when code 522 arrives.
		 */
		public int	SERVICE_ID  = 0;

		private  ArrayList<Integer> serviceIds;
		public String Master_name,Service_name;

		/**
		 * Dismisses the dialog but keeps the field; showProgress checks isShowing before replacing
		 * it.
		 */
		private Handler mHandler = new Handler() {

			public void handleMessage(Message msg) {

				if(mProgressDialog!=null)
					mProgressDialog.dismiss();


				// Code 412 means the refresh succeeded and the list is reloaded. Code 413 stops
				// the spinner and then either re-logs in or closes the screen with a toast.
				if (msg.what == 412) {

					swipeLayout.setRefreshing(false);
					updateSpecialityUI();
				}else if (msg.what == 413)
				{
					swipeLayout.setRefreshing(false);

					if (sessionid_expired) {
						sessionid_expired = false;
						AppPref.getPref(getApplicationContext(), "custid");
						sessionExpire();

					}else{
						Toast.makeText(getApplicationContext(), "No Services available", Toast.LENGTH_SHORT).show();
						finish();
					}


				}
				else if(msg.what == 522)
				{
					// A description fetched after a tap has arrived, so it opens using the
					// SERVICE_ID and names saved by the click.
					showServiceDescription();
				}
				else if(msg.what == 523)
				{
					if (sessionid_expired) {
						sessionid_expired = false;
						AppPref.getPref(getApplicationContext(), "custid");
						sessionExpire();

					}else
					alertMessage(getResources().getString(R.string.lbl_service_description_error), false, HospitalServiceListActivity.this);

				}
				else if (msg.what == 1) {
					Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
					newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(newIntent);
					finish();

				}else  if ((msg.what == 2)) {

					alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, HospitalServiceListActivity.this);

				}else  if ((msg.what == 3)) {

					alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, HospitalServiceListActivity.this);

				}
				else {
					// Any code not handled above, including unexpected ones, shows the speciality
					// error.
					alertMessage(getResources().getString(R.string.lbl_speciality_error), false, HospitalServiceListActivity.this);
				}


			}
		};

		/**
		 * Used only by the background description chain. Each success (522) advances i and checks
		 * the next id, while a failure (523) ends the chain with i unchanged.
		 */
		private Handler HospitalServiceDescriptionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 522){
					i++;
					updateHospitalServiceDescription();
				}
				else if(msg.what == 523){

				}
			}
		};

		final AdapterView.OnItemClickListener lstItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {

				// The row's tag must be a HospitalServiceHolder, or the cast throws.
				HospitalServiceHolder mHolder= (HospitalServiceHolder) view.getTag();
				SERVICE_ID = mHolder.service_id;
				Master_name = mHolder.MasterTitle.getText().toString();
				Service_name  = mHolder.Title.getText().toString();
				String content = DbManager.getInstance(getApplicationContext()).getHospitalServiceDescription(SERVICE_ID);

				// A stored description longer than one character opens at once. Otherwise it is
				// fetched, and when offline nothing happens.
				if (content.length() > 1) {
					showServiceDescription();
				} else{
					if (Util.isNetworkOnline(getApplicationContext())) {
							showProgress(getString(R.string.please_wait));
							// The result goes to mHandler rather than the chain's handler, so code
							// 522 opens the description screen.
							new GetHospitalServiceDescriptionThread(getApplicationContext(), mHandler, SERVICE_ID).start();
						}
					}

				}
		};

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);

			setContentView(R.layout.activity_service_list);

			titleLayout = (LinearLayout) findViewById(R.id.title_layout);
			ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
			ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);

			tvSubTitle =(TextView)findViewById(R.id.sub_title);

			// Customer type 1, 2 or any other value selects one of three subtitle strings.
			if (AppPref.getPrefInt(getApplicationContext(),"custtype") ==1 ) {
				tvSubTitle.setText(getString(R.string.lbl_service));
			}else if (AppPref.getPrefInt(getApplicationContext(),"custtype") ==2){
				tvSubTitle.setText(getString(R.string.lbl_service_clg));
			}else{
				tvSubTitle.setText(getString(R.string.lbl_service_corp));
			}
			ivIcon.setOnClickListener(iconClickListener);
			ivBack.setOnClickListener(iconClickListener);

			LocationId=getIntent().getExtras().getInt("location_id");
			swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
			swipeLayout.setOnRefreshListener(
					new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// When offline the spinner is stopped at once; when online, code 412
							// or 413 on mHandler stops it.
							if (Util.isNetworkOnline(getApplicationContext())) {
									showProgress(getString(R.string.refreshing));
									new GetHospitalServiceThread(getApplicationContext(), mHandler,LocationId).start();
								} else {
									swipeLayout.setRefreshing(false);
								}

						}
					});
			swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
					android.R.color.holo_green_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_red_light);


			lstService = (ListView) findViewById(R.id.lstService);

			// The adapter is created inside updateSpecialityUI, so this call must come before
			// setAdapter.
			updateSpecialityUI();
			lstService.setAdapter(mServiceAdapter);
			lstService.setOnItemClickListener(lstItemClickListener);
			lstService.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Pull-to-refresh only while the list is scrolled to its top
					int topRowVerticalPosition =
							(lstService == null || lstService.getChildCount() ==0) ?
									0 : lstService.getChildAt(0).getTop();
					swipeLayout.setEnabled(topRowVerticalPosition >= 0);

				}
			});


		}

		/**
		 * Reuses an existing adapter by swapping cursors; CursorAdapter.changeCursor closes the
		 * previous cursor. An empty result shows a toast and finishes the screen.
		 */
		private void updateSpecialityUI() {

 			Cursor c=	DbManager.getInstance(getApplicationContext()).getHospitalServiceList(LocationId);
 			if(c.getCount()==0){
						Toast.makeText(getApplicationContext(), "No Services available", Toast.LENGTH_SHORT).show();
				c.close();
				finish();
			}
 			else if (mServiceAdapter != null) {
 				mServiceAdapter.changeCursor(c);
 				mServiceAdapter.notifyDataSetChanged();
 			} else {
 				mServiceAdapter = new HospitalServiceAdapter(getApplicationContext(), c);

 			}


			serviceIds =new ArrayList<>();
			// Restarts the description chain at the first id on every reload, including after a
			// refresh.
			i=0;
			serviceIds = DbManager.getInstance(getApplicationContext()).getHospitalServiceListId();
			updateHospitalServiceDescription();

		}

		// Fetches missing service descriptions one after another
		private void updateHospitalServiceDescription() {
			// Ids that already have a description are skipped by recursion without any network
			// call. For example, with ids [5, 7, 9] and only 7 missing: 5 is skipped (i=1), 7
			// starts a fetch, its 522 sets i=2, 9 is skipped, and the chain ends at i=3.
			if (Util.isNetworkOnline(getApplicationContext())) {
				if (serviceIds.size()>i  && ActivityStatus) {
					DbManager dbmgr = DbManager.getInstance(getApplicationContext());
					String Description = dbmgr.getHospitalServiceDescription(serviceIds.get(i));
					if (Description.length()==0) {
						new GetHospitalServiceDescriptionThread(getApplicationContext(), HospitalServiceDescriptionHandler,serviceIds.get(i)).start();

					}else{
						i ++;
						updateHospitalServiceDescription() ;
					}

				}
			}

		}

		/**
		 * The title icon returns to MainActivity and clears the screens above it; the back arrow
		 * only closes this screen with the slide-out animation.
		 */
		final View.OnClickListener iconClickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				if (v == ivIcon) {
					Intent intent = new Intent(HospitalServiceListActivity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					HospitalServiceListActivity.this.finish();
					HospitalServiceListActivity.this.onDestroy();
				}else if (v == ivBack) {
					finish();
					overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);
				}


			}
		};

		/**
		 * Dismisses any visible dialog first, so only one is on screen, and the field always ends
		 * up pointing at the new dialog.
		 */
		private void showProgress(String title) {
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			mProgressDialog = ProgressDialog.show(this, null, title, true);
		}

		protected void gotoHome() {
			Util.backToHome(this);
		}


		/**
		 * The extras serviceid, master and service all come from the row tapped last.
		 */
		private void showServiceDescription() {

			Intent newIntent = new Intent(getApplicationContext(), ServiceDescriptionActivity.class);
				newIntent.putExtra("serviceid", SERVICE_ID);
			newIntent.putExtra("master", Master_name);
			newIntent.putExtra("service", Service_name);
			startActivity(newIntent);


		}



		/**
		 * Re-login runs only with a stored mobile number, a stored MD5 password and a network
		 * connection, and its result is reported to mHandler.
		 */
		private void sessionExpire() {
			DbManager dbMgr = DbManager.getInstance(getApplicationContext());
			String mobile = dbMgr.getMobile();
			String password = dbMgr.getPasswordMD5();
			if (mobile != null && password != null && Util.isNetworkOnline(getApplicationContext())) {
				showProgress(getString(R.string.session_expiration));
				new CheckLoginThread(mobile, password, mHandler, getApplicationContext(), true).start();
			}

		}

		@Override
		public void onBackPressed() {
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);
		}

		@Override
		protected void onDestroy() {
			// Clearing the flag first stops the description chain, and the dialog is cancelled so
			// it does not outlive the window.
			ActivityStatus=false;
			super.onDestroy();
			if(mProgressDialog!=null && mProgressDialog.isShowing())
				mProgressDialog.cancel();
		}


	}
