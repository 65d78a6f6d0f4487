/*
 * Lists care plans from a server search and lets the user pick one row and subscribe to it. Plans
 * with a cost go through a payment screen first. Every thread, including the login retry, reports
 * to one Handler, which dismisses the progress dialog before anything else. The chosen plan is
 * only an index into the current adapter and is reset whenever a new list arrives, so a
 * subscription always refers to the latest search results. The payment outcome arrives as a
 * broadcast, and a success calls subscribeCarePlan again with the payment flag set, which skips
 * the payment step.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.adapters.SearchCarePlanAdapter;
import in.telberia.business.CarePlanSearchResponse;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.CarePlanSearchThread;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.GetCarePlanThread;
import in.telberia.util.Util;

import java.util.ArrayList;

/**
 * Care plan search and subscription. The search runs CarePlanSearchThread with the typed keyword
 * (an empty one lists every plan, as on opening); a tapped row is the plan that the subscribe
 * button hands to GetCarePlanThread. A plan priced above 0 ("cost" from the search reply) is paid
 * first through PaymentPagerActivity, whose result comes back as the payment broadcast.
 */
public class GetCarePlanActivity extends CommonActivity {
	// The mode every other request of the app sends.
	private static final int SEARCH_MODE = 1;

	private ImageView ivBack;
	private EditText edtSearch;
	private Button btnSearch, btnSubscribe;
	private ListView lstCarePlan;
	private TextView tvSubTitle, tvEmpty, tvSelected, tvFee;
	private ProgressDialog mProgressDialog;
	private SearchCarePlanAdapter mAdapter;
	/**
	 * -1 means no plan is chosen. It is reset with each new list so that an old index cannot point
	 * into a new adapter.
	 */
	private int selectedPosition = -1;
	/**
	 * Read once at creation, and used only to choose which dialog follows a successful
	 * subscription.
	 */
	private String SessionId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		setContentView(R.layout.activity_get_care_plan);

		tvSubTitle = (TextView) findViewById(R.id.gcp_title);
		tvSubTitle.setText(getString(R.string.gcp_title));
		ivBack = (ImageView) findViewById(R.id.gcp_back);
		ivBack.setOnClickListener(ClickListener);
		edtSearch = (EditText) findViewById(R.id.gcp_search);
		btnSearch = (Button) findViewById(R.id.gcp_search_btn);
		btnSearch.setOnClickListener(ClickListener);
		btnSubscribe = (Button) findViewById(R.id.gcp_subscribe_btn);
		btnSubscribe.setOnClickListener(ClickListener);
		tvEmpty = (TextView) findViewById(R.id.gcp_empty);
		tvSelected = (TextView) findViewById(R.id.gcp_selected);
		tvFee = (TextView) findViewById(R.id.gcp_fee);
		lstCarePlan = (ListView) findViewById(R.id.gcp_list);
		lstCarePlan.setOnItemClickListener(lstOnItemClickListener);

		SessionId = DbManager.getInstance(getApplicationContext()).getSessionId();
		// Registered before any search so that a payment finished on the pushed screen reaches
		// this activity; onDestroy removes it.
		registerReceiver(mPaymentReceiver, new IntentFilter(ServiceBookActivity.PAYMENT_NOTIFY));

		// Opening lists every plan, as an empty search does.
		searchCarePlan();
	}

	final View.OnClickListener ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btnSearch) {
				searchCarePlan();
			} else if (v == btnSubscribe) {
				subscribeCarePlan(false, "");
			} else if (v == ivBack) {
				finish();
				overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
			}
		}
	};

	final AdapterView.OnItemClickListener lstOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A tap only records the position and shows the plan name; nothing is sent until the
			// subscribe button is pressed.
			selectedPosition = position;
			tvSelected.setText(mAdapter.getCarePLanName(position));
			tvSelected.setVisibility(View.VISIBLE);
		}
	};

	private void searchCarePlan() {
		// When offline the search is skipped and the current list stays.
		if (!Util.isNetworkOnline(getApplicationContext()))
			return;
		showProgress(getString(R.string.please_wait));
		// The keyword is trimmed, so whitespace alone searches like an empty field.
		new CarePlanSearchThread(getApplicationContext(), mHandler,
				edtSearch.getText().toString().trim(), SEARCH_MODE).start();
	}

	/**
	 * Subscribes the chosen plan. A priced plan not yet paid opens the payment screen instead; its
	 * broadcast calls back here with the gateway's reply.
	 */
	private void subscribeCarePlan(boolean flagPayment, String paymentResponse) {
		// Stops a subscription before any list has arrived, with no row chosen, or with an index
		// past the current list.
		if (mAdapter == null || selectedPosition < 0 || selectedPosition >= mAdapter.getCount()) {
			alertMessage(getString(R.string.gcp_select_plan), false, this);
			return;
		}
		// cost is a stored preference read on each call, not a value taken from the chosen row.
		// Example: with cost 500 and flagPayment false, the payment screen opens with amount 500.
		// Its broadcast then calls back with flagPayment true, so the same cost no longer blocks
		// the request.
		int cost = AppPref.getPrefInt(getApplicationContext(), "cost");
		if (cost > 0 && !flagPayment) {
			Intent newIntent = new Intent(getApplicationContext(), PaymentPagerActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			newIntent.putExtra("amount", cost);
			startActivity(newIntent);
			return;
		}
		// When offline nothing is sent.
		if (!Util.isNetworkOnline(getApplicationContext()))
			return;

		// Name, mobile and email come from the login first, then from the preferences.
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		String name = dbMgr.getDispname();
		if (name == null || name.length() == 0)
			name = AppPref.getPref(getApplicationContext(), "patientName");
		String mobile = dbMgr.getMobile();
		if (mobile == null || mobile.length() == 0)
			mobile = AppPref.getPref(getApplicationContext(), "mobile");
		String email = dbMgr.getEmailId();
		if (email == null || email.length() == 0)
			email = AppPref.getPref(getApplicationContext(), "mail");

		showProgress(getString(R.string.please_wait));
		// getRecno gives the chosen row's record number. The payment flag and the gateway reply go
		// along with it, so a paid subscription carries its payment.
		new GetCarePlanThread(getApplicationContext(), mHandler, name, mobile, email,
				mAdapter.getRecno(selectedPosition), flagPayment, paymentResponse, 0).start();
	}

	private void showCarePlanList(ArrayList<CarePlanSearchResponse> carePlanList) {
		// Each result gets a new adapter, which is why the selection index is reset with it.
		mAdapter = new SearchCarePlanAdapter(this, carePlanList);
		lstCarePlan.setAdapter(mAdapter);
		selectedPosition = -1;
		tvSelected.setVisibility(View.GONE);
		tvEmpty.setVisibility(carePlanList.size() == 0 ? View.VISIBLE : View.GONE);

		// The fee line uses the same stored cost that subscribeCarePlan checks; a cost of 0 or
		// less shows gcp_free.
		int cost = AppPref.getPrefInt(getApplicationContext(), "cost");
		if (cost > 0)
			tvFee.setText(getString(R.string.gcp_fee, cost));
		else
			tvFee.setText(getString(R.string.gcp_free));
		tvFee.setVisibility(View.VISIBLE);
	}

	/**
	 * Codes: 120/121 search, 333/444/555 subscription, 1/2/3 re-login.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Every code, including one matched by no branch, closes the dialog first.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if (msg.what == CarePlanSearchThread.CAREPLAN_LIST_SUCCESS) {
				showCarePlanList((ArrayList<CarePlanSearchResponse>) msg.obj);
			} else if (msg.what == CarePlanSearchThread.CAREPLAN_LIST_FAIL) {
				// A search that failed because the session expired starts one login retry instead
				// of showing the error.
				if (sessionid_expired) {
					sessionid_expired = false;
					sessionExpire();
				} else
					alertMessage(getString(R.string.gcp_search_error), false, GetCarePlanActivity.this);
			} else if (msg.what == GetCarePlanThread.GETCAREPLAN_SUCCESS_SEND) {
				// The care plan list reloads from the server only with a session; without one the
				// way goes back home.
				if (SessionId != null)
					alertMessage_PostOpCareNavigation(getString(R.string.gcp_subscribed), GetCarePlanActivity.this);
				else
					alertMessage_HomescreenNavigation(getString(R.string.gcp_subscribed), true, GetCarePlanActivity.this);
			} else if (msg.what == GetCarePlanThread.GETCAREPLAN_AlREADY_ASSIGNED_SEND) {
				alertMessage(getString(R.string.gcp_already_subscribed), false, GetCarePlanActivity.this);
			} else if (msg.what == GetCarePlanThread.GETCAREPLAN_FAIL_SEND) {
				if (sessionid_expired) {
					sessionid_expired = false;
					sessionExpire();
				} else
					alertMessage(getString(R.string.gcp_subscribe_error), false, GetCarePlanActivity.this);
			} else if (msg.what == 1) {
				Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();
			} else if (msg.what == 2) {
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, GetCarePlanActivity.this);
			} else if (msg.what == 3) {
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, GetCarePlanActivity.this);
			}
		}
	};

	private BroadcastReceiver mPaymentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A status that is false or missing counts as failure. A success subscribes again with
			// flagPayment true and the gateway's "payment" text.
			if (intent.getBooleanExtra("status", false)) {
				Toast.makeText(getApplicationContext(), "Payment Successful", Toast.LENGTH_LONG).show();
				subscribeCarePlan(true, intent.getStringExtra("payment"));
			} else {
				alertMessage(getResources().getString(R.string.lbl_payment_error), false, GetCarePlanActivity.this);
			}
		}
	};

	private void showProgress(String title) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else {
			mProgressDialog = ProgressDialog.show(this, null, title, true);
		}
	}

	private void sessionExpire() {
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		String mobile = dbMgr.getMobile();
		String passwordMD5 = dbMgr.getPasswordMD5();
		// Both stored credentials and a network are needed. Otherwise the failure ends without an
		// alert or a retry.
		if (mobile != null && passwordMD5 != null && Util.isNetworkOnline(getApplicationContext())) {
			showProgress(getString(R.string.session_expiration));
			new CheckLoginThread(mobile, passwordMD5, mHandler, getApplicationContext(), true).start();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate, so the receiver does not outlive this
		// activity.
		unregisterReceiver(mPaymentReceiver);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}
}
