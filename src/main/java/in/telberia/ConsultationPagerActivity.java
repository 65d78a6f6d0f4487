/*
 * Hosts a three-page swipe screen of e-consult, appointment and service lists, each page a
 * fragment built by the inner adapter. The static apt_type ties the pieces together. The launching
 * intent's "type" extra sets it, and onResume turns it into the page to show. Page swipes write it
 * back, the title icon reads it to pick its action, and onDestroy uses it to choose which count to
 * store. Session renewal and profile fetching run on background threads that report back through
 * mHandler, which closes the progress dialog before acting on the message code.
 */
package in.telberia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.fragments.AppointmentListFragment;
import in.telberia.fragments.CommonFragmentActivity;
import in.telberia.fragments.EconsultListFragment;
import in.telberia.fragments.ServiceListFragment;
import in.telberia.holders.DashboardData;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.EditProfileThreadForFetchingDetails;
import in.telberia.util.Util;

public class ConsultationPagerActivity extends CommonFragmentActivity {
	private static final String TAG = "AppoinmentList";

	// ---------------------------------- Members of Consultation Fragment -----
	ViewPager mViewPager;
	PagerTabStrip mTitleStrip;
	ConsultationAdapter consultationListAdapter;
	private LinearLayout titleLayout;
	private TextView tv_subtitle;

	/**
	 * Static, so the last chosen type outlives this instance and is seen by the next one; 1 means
	 * appointments, 2 e-consult, 3 services, matching the page mapping in onResume and
	 * onPageSelected.
	 */
	private static int apt_type = 1;

	private boolean shake_flag_boolean = false;
	private Bitmap bitmap;
	private ImageView ivIcon, ivBack;
	private Toast m_currentToast;
	private Dialog dialog;
	private ProgressDialog mProgressDialog;

	/**
	 * Feature flags filled by enable from the stored feature list; they start false and are only
	 * ever set to true.
	 */
	private boolean bApt = false, bMsg = false, bQna = false, bFeedback = false;
	/**
	 * Guards sessionExpire against starting a second re-login while one is pending; sessionExpire
	 * clears it and mHandler sets it back.
	 */
	private boolean CheckSession = true;

	AppDelegate delegate;

	private DashboardData data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		setContentView(R.layout.activity_consultation);
		titleLayout = (LinearLayout) findViewById(R.id_aptlst.title_layout);
		tv_subtitle = (TextView) titleLayout.findViewById(R.id.sub_title);

		tv_subtitle.setText(getString(R.string.consultaion));

		consultationListAdapter = new ConsultationAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(consultationListAdapter);
		mTitleStrip = (PagerTabStrip) findViewById(R.id.pager_title_strip);

		// Defaults to 1 (appointments) when the extra is absent; onResume later moves the pager to
		// the page this value names.
		apt_type = getIntent().getIntExtra("type", 1);

		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);

		// Type 2 gets the info icon because its icon click shows the e-consult guidelines instead
		// of going home; any other value leaves the layout's own icon.
		switch (apt_type) {
		case 1:
		case 3:
			ivIcon.setImageResource(R.drawable.home);
			break;

		case 2:
			ivIcon.setImageResource(R.drawable.info_new);
			break;
		}

		// Page index to type is the inverse of onResume's mapping: page 0 gives 2, page 1 gives 1,
		// page 2 gives 3, so a swipe also changes what the title icon does and which count
		// onDestroy stores.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				if (position == 0) {
					apt_type = 2;
					ivIcon.setImageResource(R.drawable.info_new);
				} else if (position == 1) {
					apt_type = 1;
					ivIcon.setImageResource(R.drawable.home);
				} else if (position == 2) {
					apt_type = 3;
					ivIcon.setImageResource(R.drawable.home);
				}

			}
		});

		ivIcon.setOnClickListener(iconClickListener);
		ivBack.setOnClickListener(iconClickListener);

		// The stored value is a star-separated list of feature numbers, e.g. "2*4" sets bMsg and
		// bApt; null or empty skips enable and leaves all flags false.
		String mEnabledFeatures = AppPref.getPref(getApplicationContext(), "enabled");
		if (null != mEnabledFeatures && !mEnabledFeatures.equalsIgnoreCase("")) {
			enable(mEnabledFeatures.split("\\*"));
		}
	}

	/**
	 * Cancels the previous toast first so rapid calls replace the message instead of queuing
	 * several.
	 */
	void showToast(String text) {
		if (m_currentToast != null)
			m_currentToast.cancel();
		m_currentToast = Toast.makeText(ConsultationPagerActivity.this, text, Toast.LENGTH_SHORT);
		m_currentToast.show();
	}

	/**
	 * Each piece is parsed as an integer and matched against 2, 3, 4 and 5; other numbers are
	 * ignored, a duplicate just sets the same flag again, and a non-numeric piece makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public void enable(String[] items)
	{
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

	private void gotoHome() {
		Intent intent = new Intent(ConsultationPagerActivity.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

	}

	/**
	 * Shared by the title and back icons; the identity of the clicked view decides the branch.
	 */
	final View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// ---------------- Title icon: home for appointments/services, guidelines for e-consult.
			if (v == ivIcon) {
				// CLEAR_TOP brings an existing MainActivity to the front and closes activities
				// above it; this branch also finishes and plays the slide-out animation.
				if (apt_type == 1 || apt_type == 3) {
					Intent intent = new Intent(ConsultationPagerActivity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();

					overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);
				} else {
					alert_econ_guidelines(getString(R.string.econ_guidlines_notifi), "", ConsultationPagerActivity.this);
				}
			}

			// ---------------- Back icon, returns to the main screen.
			else if (v == ivBack) {
				// Unlike the title-icon branch, no finish call or exit animation follows here.
				Intent intent = new Intent(ConsultationPagerActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	};

	public void proceedEconsultBooking() {
		showNewEconsult();

	}

	/**
	 * Created while the activity is built, so handleMessage runs on that thread's looper and can
	 * touch views. Every message first closes the progress dialog. Codes 1 to 3 set CheckSession
	 * back to true, releasing the guard set in sessionExpire: 1 returns to MainActivity, while 2
	 * and 3 show the session-expired alert. 620 opens profile editing. 621 retries the session
	 * when CommonActivity marks it expired and otherwise shows a profile error toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			if (msg.what == 1) {
				CheckSession = true;
				Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();
			} else if (msg.what == 2) {
				CheckSession = true;
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, ConsultationPagerActivity.this);
			} else if (msg.what == 3) {
				CheckSession = true;
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, ConsultationPagerActivity.this);
			} else if (msg.what == 620) {
				showEditProfile();
			} else if (msg.what == 621) {
				if (CommonActivity.sessionid_expired) {
					// The flag is cleared before sessionExpire runs, so a later 621 falls to the
					// error toast unless the flag is set again.
					CommonActivity.sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					sessionExpire();

				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.lbl_profile_error), Toast.LENGTH_SHORT).show();

				}
			}
		}
	};

	public void showNewAppointment() {

		// Three cases: no stored id shows a toast only; "-1" also fetches profile details in the
		// background, with the reply going to mHandler; any other id opens the booking web view
		// with type 1.
		String quickwellId = AppPref.getPref(getApplicationContext(), "quickwellid");
		if (quickwellId == null) {
			MainActivity.make_toast("Please add emailid in your profile");
		} else if (quickwellId.equals("-1")) {
			MainActivity.make_toast("Please add emailid in your profile");
			showProgress(getString(R.string.please_wait));
			new EditProfileThreadForFetchingDetails(getApplicationContext(), mHandler).start();
		} else {
			Intent newIntent = new Intent(getApplicationContext(), BookAppointmentWebView.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			newIntent.putExtra("type", 1);
			startActivity(newIntent);
		}

	}

	private void showNewEconsult() {

		Intent newIntent = new Intent(getApplicationContext(), EconsultBookActivityNew.class);
		// The type travels as an int inside a nested Bundle stored under the same key, so the
		// receiver must read the Bundle extra first and then the int inside it.
		Bundle cont_type = new Bundle();
		cont_type.putInt("cont_type", 1);
		newIntent.putExtra("cont_type", cont_type);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(newIntent);
	}

	public void proceedServiceBooking() {
		showNewService();
	}

	private void showNewService() {
		Intent newIntent = new Intent(getApplicationContext(), ServiceBookActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(newIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Type 1 selects page 1 (appointments), 3 selects page 2 (services), and anything else,
		// including 2, selects page 0 (e-consult).
		if (apt_type == 1) {
			mViewPager.setCurrentItem(1);
		} else if (apt_type == 3) {
			mViewPager.setCurrentItem(2);
		} else {
			mViewPager.setCurrentItem(0);
		}
		// Clears the application-wide room and stream references each time this screen comes to
		// the front.
		delegate = (AppDelegate) getApplicationContext();
		delegate.mRoom = null;
		delegate.mStream = null;
		delegate.isStreamResume = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * selectedWeeks is "1", "2" or "3" and picks a cutoff 7, 14 or 21 days before now, which is
	 * passed to deleteAppointmentList. Other numbers do nothing, and a non-numeric string makes
	 * parseInt throw.
	 */
	public static void DataSettings(String selectedWeeks, Context context) {
		int value = Integer.parseInt(selectedWeeks);
		switch (value) {

		case 1:
			// The product is int arithmetic: 7 days is 604,800,000 ms and 21 days is 1,814,400,000
			// ms, both below Integer.MAX_VALUE, so nothing overflows before the subtraction widens
			// to long.
			long milliseconds_7 = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 7);
			DbManager.getInstance(context).deleteAppointmentList(milliseconds_7);
			break;
		case 2:
			long milliseconds_14 = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 14);
			DbManager.getInstance(context).deleteAppointmentList(milliseconds_14);
			break;
		case 3:
			long milliseconds_21 = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 21);
			DbManager.getInstance(context).deleteAppointmentList(milliseconds_21);
			break;
		default:
			break;
		}

	}

	/**
	 * The fragments' lists call this on a refused session. CheckSession stays false until a reply
	 * of 1, 2 or 3 arrives, so the other lists' refusals in the meantime start no second re-login.
	 */
	public void sessionExpire() {
		if (!CheckSession)
			return;
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		String mobile = dbMgr.getMobile();
		String password = dbMgr.getPasswordMD5();
		// Without a stored mobile and password hash, or without a network, nothing is started and
		// CheckSession stays true, so a later call can try again.
		if (null != mobile && null != password) {
			if (Util.isNetworkOnline(getApplicationContext())) {
				CheckSession = false;
				showProgress(getString(R.string.session_expiration));
				new CheckLoginThread(mobile, password, mHandler, getApplicationContext(), true).start();
			}
		}
	}

	/**
	 * Any dialog still showing is dismissed before the new one replaces the field, so only the
	 * latest is tracked; mHandler and onDestroy close it through that field.
	 */
	private void showProgress(String title) {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		mProgressDialog = ProgressDialog.show(ConsultationPagerActivity.this, null, title, false);
	}

	// --------------------------------Pager Adapter and Fragment
	// ------------------------------------------

	public class ConsultationAdapter extends FragmentPagerAdapter {

		public ConsultationAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls getItem only when the manager does not already hold a
		 * fragment for that position, so each page's list fragment is created the first time it is
		 * needed; positions outside 0 to 2 fall back to the e-consult list.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:

				fragment = new EconsultListFragment();
				break;
			case 1:
				fragment = new AppointmentListFragment();
				break;
			case 2:
				fragment = new ServiceListFragment();
				break;
			default:

				fragment = new EconsultListFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Must stay equal to the number of cases handled in getItem and getPageTitle.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions other than 0 to 2 get an empty title.
			String result = "";
			if (position == 0) {
				result = getResources().getString(R.string.e_consult);
			} else if (position == 1) {
				result = getResources().getString(R.string.appointment_list);
			} else if (position == 2) {
				result = getResources().getString(R.string.service_list);
			}
			return result;
		}

	}

	@Override
	public void onBackPressed() {

		// super finishes this activity; MainActivity is then started with CLEAR_TOP so the back
		// key lands on the main screen.
		super.onBackPressed();
		Intent intent = new Intent(ConsultationPagerActivity.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	// Calling edit profile activity.
	private void showEditProfile() {
		new Intent();

		Intent newIntent = new Intent(ConsultationPagerActivity.this, EditProfileActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(newIntent);
	}

	@Override
	protected void onDestroy() {

		// Stores the current list size under the key matching the type last shown. apt_count and
		// econ_count come from countAptList with that type. Any other type stores the row count of
		// getPatSerList under ser_count.
		if (apt_type == 1) {
			AppPref.updatePref(getApplicationContext(), "apt_count", DbManager.getInstance(getApplicationContext()).countAptList(apt_type));
		} else if (apt_type == 2) {
			AppPref.updatePref(getApplicationContext(), "econ_count", DbManager.getInstance(getApplicationContext()).countAptList(apt_type));

		} else {
			AppPref.updatePref(getApplicationContext(), "ser_count", DbManager.getInstance(getApplicationContext()).getPatSerList().getCount());
		}

		super.onDestroy();
		// Closes a progress dialog whose background reply had not yet arrived when the activity
		// went away.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.cancel();
	}
}
