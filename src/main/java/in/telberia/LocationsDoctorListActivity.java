/*
 * Shows a searchable, pull-to-refresh list of the doctors at one location, read from the local
 * database, and opens a detail screen for the tapped doctor. onCreate takes the location id from
 * the launching intent, wires the search box, swipe layout and list, and builds the adapter
 * through updateSpecialityUI, which requeries the database with the current search text after each
 * edit. A refresh starts GetLocationDoctorThread, whose result code arrives at mHandler: 222
 * requeries the list, while the other codes close the screen, show a session alert or log in again
 * through CheckLoginThread. The progress dialog and the adapter's cursor are shared by these
 * callbacks and released in onDestroy.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.adapters.LocationDoctorListAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.holders.LocationDoctorHolder;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.GetLocationDoctorThread;
import in.telberia.util.Util;

public class LocationsDoctorListActivity extends CommonActivity {

	@SuppressWarnings("unused")
	private static final String TAG = "Specialties";

	/**
	 * Customer id read from preferences; it is passed to the doctor fetch thread on each refresh.
	 */
	private String custId;
	private ListView lstService;
	private TextView tvSubTitle;
	private EditText edt_search;
	private ImageView iv_backIcon,ivIcon;


	private ProgressDialog mProgressDialog;
	private LocationDoctorListAdapter mLocDoctorAdapter;
	private LinearLayout titleLayout;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * SpecialityId and DoctorId are overwritten by each list tap and forwarded to the detail
	 * screen.
	 */
	private String SpecialityId;
	private int LocationId;
	private int DoctorId;
	private String Doctor_name;
	private String Speciality_name;
	private Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right,R.anim.empty_anim);
		setContentView(R.layout.activity_locations_doctor_list);

		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		ivIcon = (ImageView) titleLayout.findViewById(R.id.img);
		iv_backIcon = (ImageView) titleLayout.findViewById(R.id.img_sub);
		tvSubTitle = (TextView) findViewById(R.id.sub_title);
		tvSubTitle.setText(getString(R.string.lbl_select_doctor));

		ivIcon.setOnClickListener(iconClickListener);
		iv_backIcon.setOnClickListener(iconClickListener);
		
		edt_search = (EditText) findViewById(R.id.edt_search);
		edt_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSpecialityUI();
			}
		});

		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws; a missing "location_id" key reads as 0.
		LocationId = getIntent().getExtras().getInt("location_id");
		custId = AppPref.getPref(getApplicationContext(), "custid");

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// When offline, the spinner is stopped at once and nothing is fetched, so the
				// gesture does not leave it spinning.
				if (Util.isNetworkOnline(getApplicationContext())) {
					showProgress(getString(R.string.refreshing));
					new GetLocationDoctorThread(getApplicationContext(), mHandler, LocationId, custId).start();
				} else {
					swipeLayout.setRefreshing(false);
				}
			}
		});

		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		lstService = (ListView) findViewById(R.id.lstService);
		// This must run before setAdapter, because the first call is what creates
		// mLocDoctorAdapter; swapping the two lines would attach a null adapter.
		updateSpecialityUI();

		lstService.setAdapter(mLocDoctorAdapter);

		lstService.setOnItemClickListener(lstItemClickListener);

		lstService.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// only allow pull-to-refresh when the list is scrolled to the top
				int topRowVerticalPosition =
						(lstService == null || lstService.getChildCount() == 0) ?
								0 : lstService.getChildAt(0).getTop();
				// getTop() goes negative once the first row is partly scrolled off, e.g. -40,
				// which disables the swipe so a downward drag scrolls the list instead of
				// refreshing.
				swipeLayout.setEnabled(topRowVerticalPosition >= 0);
			}
		});
	}

	/**
	 * Queries doctors by search text and location id; the first call creates the adapter, and
	 * later calls swap the new cursor into it so the ListView keeps the same adapter instance.
	 */
	private void updateSpecialityUI() {
		DbManager mDbMgr = DbManager.getInstance(getApplicationContext());
		Cursor c = mDbMgr.getLocDoctorList(edt_search.getText().toString(),LocationId);

		if (c.getCount() == 0 && mLocDoctorAdapter != null) {
			mLocDoctorAdapter.changeCursor(c);
			mLocDoctorAdapter.notifyDataSetChanged();
		} else if (mLocDoctorAdapter != null) {
			mLocDoctorAdapter.changeCursor(c);
			mLocDoctorAdapter.notifyDataSetChanged();
		} else {
			mLocDoctorAdapter = new LocationDoctorListAdapter(getApplicationContext(), c);
		}
	}

	public void Displaydoctor() {

		
	}

	/**
	 * The row's tag holds the LocationDoctorHolder that the adapter fills; its doctor fields and
	 * the current location id are copied into extras for DoctorDescriptionActivity.
	 */
	final AdapterView.OnItemClickListener lstItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
			LocationDoctorHolder mHolder = (LocationDoctorHolder) convertView.getTag();
			SpecialityId = mHolder.spec_id;
			DoctorId = mHolder.doc_id;
			
			String SpecilityName = mHolder.tv_Specility.getText().toString();
			String DoctorName  = mHolder.tv_Docname.getText().toString();
			String dspeciality = mHolder.dspeciality;
			String dsummary = mHolder.dsummary;
			String dbiography = mHolder.dbiography;
			String dexpertise = mHolder.dexpertise;
			String dexperience = mHolder.dexperience;
			String dqualification = mHolder.dqualification;
			String ImgUrl = mHolder.dprofilepic;
			String docdetails = mHolder.docdetails;
			int econ_flag = mHolder.econ_flag;

					Intent newIntent = new Intent(getApplicationContext(), DoctorDescriptionActivity.class);
					newIntent.putExtra("sname", SpecilityName);
					newIntent.putExtra("dname", DoctorName);
					newIntent.putExtra("dqual", dqualification);
					newIntent.putExtra("dbio", dbiography);
					newIntent.putExtra("dspec", dspeciality);
					newIntent.putExtra("dexpert", dexpertise);
					newIntent.putExtra("dimg", ImgUrl);
					newIntent.putExtra("location_id", LocationId);
					newIntent.putExtra("speciality_id", SpecialityId);
					newIntent.putExtra("doctor_id", DoctorId);
					newIntent.putExtra("doc_details", docdetails);
					newIntent.putExtra("decon_flag", econ_flag);
					startActivity(newIntent);
				}

	};

	/**
	 * The search icon toggles the search box; hiding it clears the text, which fires
	 * afterTextChanged and requeries the unfiltered list.
	 */
	final View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == ivIcon) {
				if (edt_search.getVisibility() == View.GONE) {
					edt_search.setVisibility(View.VISIBLE);
					edt_search.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(edt_search, InputMethodManager.SHOW_IMPLICIT);
				} else {
					edt_search.setText("");
					edt_search.setVisibility(View.GONE);
				}
			} else if (v == iv_backIcon) {
				finish();
				overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);
			}
		}
	};

	private void showProgress(String msg) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else
			mProgressDialog = ProgressDialog.show(this, null, msg, true);
	}


	protected void gotoHome() {
		Util.backToHome(LocationsDoctorListActivity.this);
	}

	/**
	 * Every message first dismisses any progress dialog, so no reply from either thread leaves the
	 * spinner on screen.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// 222 means the fetch thread updated the database, so the list is requeried with the
			// current search text.
			if (msg.what == 222) {
				swipeLayout.setRefreshing(false);
				updateSpecialityUI();
			} 
			else if (msg.what == 223) 
			{
				swipeLayout.setRefreshing(false);
				// sessionid_expired is inherited state; it is cleared before the re-login so a
				// later 223 without a new expiry takes the "No Doctors available" path.
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					sessionExpire();
				} 
				else {
					Toast.makeText(getApplicationContext(), "No Doctors available", Toast.LENGTH_SHORT).show();
					finish();
				}
			} 
			else if (msg.what == 1)
			{
				// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity
				// instead of stacking a new one, and this screen is finished too.
				Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(newIntent);
				finish();
			} 
			else if (msg.what == 2) {
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, LocationsDoctorListActivity.this);
			} 
			else if (msg.what == 3)
			{
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, LocationsDoctorListActivity.this);
			} 
			else {
				Toast.makeText(getApplicationContext(), "No Doctors available", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	/**
	 * Logs in again with the stored mobile number and MD5 password; if either is missing, or the
	 * device is offline, nothing happens and no dialog is shown. CheckLoginThread reports back
	 * through the same mHandler.
	 */
	private void sessionExpire() {
		DbManager mDbMgr = DbManager.getInstance(getApplicationContext());
		String mobileNo = mDbMgr.getMobile();
		String passwordNo = mDbMgr.getPasswordMD5();
		if (mobileNo != null && passwordNo != null) {

			if (Util.isNetworkOnline(getApplicationContext())) {
				showProgress(getString(R.string.session_expiration));
				new CheckLoginThread(mobileNo, passwordNo, mHandler, getApplicationContext(), true).start();
			}
		}
	}

	/**
	 * The slide-out transition mirrors the slide-in set in onCreate and has to follow finish() to
	 * apply to this exit.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);
	}

	/**
	 * A dialog still showing when the activity dies would leak its window, so it is cancelled;
	 * changeCursor(null) detaches the last query's cursor from the adapter.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
		if (mLocDoctorAdapter != null) {
			mLocDoctorAdapter.changeCursor(null);
		}
	}

}
