/*
 * Runs the home dashboard: it shows the stored display name, a drawer menu and tiles for messages,
 * appointments, care plans, records, services and emergency dialing, and it sends each choice to
 * another screen. Whether a session id is stored in DbManager at creation decides the whole
 * layout: with one, it refreshes counts from preferences and starts a dashboard refresh in
 * onStart; without one, it builds the short drawer and routes tiles to login. Slow work runs on
 * background threads that report back by numbered messages to mHandler. mHandler closes the
 * progress dialog, then opens the next screen, shows an error, or handles an expired session by
 * trying one silent re-login.
 */
package in.telberia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.adapters.NavDrawerListAdapter;
import in.telberia.business.NavDrawerItem;
import in.telberia.business.TermsCondition;
import in.telberia.data.AppPref;
import in.telberia.data.DashboardDataManager;
import in.telberia.data.DbManager;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.DashboardUpdateThread;
import in.telberia.threads.EditProfileThreadForFetchingDetails;
import in.telberia.threads.GetAppointmentListThread;
import in.telberia.threads.GetMultipleUserThread;
import in.telberia.threads.GetTermsAndConditionThread;
import in.telberia.threads.InfoImageDownloader;
import in.telberia.threads.LogoffThread;
import in.telberia.threads.MessageListThread;
import in.telberia.threads.NewPasswordSetThread;
import in.telberia.threads.PostOperateCareThread;
import in.telberia.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/****
 * This is the main dashboard activity of the application
 *
 ****/
public class MainActivity extends CommonActivity {
	/**
	 * Not assigned or read anywhere in this activity.
	 */
	AppDelegate delegate;
	/**
	 * Shared by every background request: showProgress creates it and mHandler dismisses and
	 * clears it before handling any reply, so at most one spinner is expected at a time.
	 */
	private ProgressDialog mProgressDialog;
	private static final String TAG = "MainActivity";
	/**
	 * Guard for silent re-login: sessionExpire sets it false when it starts a CheckLoginThread,
	 * and replies 1, 2 and 3 set it back to true, so repeated expiry replies do not start parallel
	 * attempts.
	 */
	private boolean CheckSession = true;
	private TextView tv_aptCount, tv_msgCount, tvDispname;
	/**
	 * Set from the "dash" intent extra and cleared in onPause, so only the first onStart after
	 * such a launch refreshes with a visible spinner and may fetch the terms in reply 21.
	 */
	private boolean dashrefresh = false;
	/**
	 * Set by enable when feature 4 is listed; bQna is the same for feature 3. Neither is read
	 * elsewhere in this activity.
	 */
	private boolean bApt = false;
	private boolean bQna = false;
	private ImageView ivIcon, profile_Button;
	private RelativeLayout titleLayout;
	private TextView tvTitle;
	/**
	 * Read once in onCreate to choose the logged-in or guest layout, and re-read when the name
	 * label is tapped; mainOnClick branches on its value.
	 */
	private String Session_Id = null;
	private int switch_to = 0;
	/**
	 * Passed unchanged to ConsultationPagerActivity, to DbManager.countAptList and to
	 * GetAppointmentListThread, so the cached count and the fetched list refer to the same type.
	 */
	private int apt_type = 2;
	private int enter_location_via = 2;
	private boolean income_flag = false;
	private int income_econ_id = 0;
	public static final String ECON_NOTIFY = "econ_call";
	public HashMap<String, String> PhrMap;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private NavDrawerListAdapter adapter;
	private TypedArray navMenuIcons;
	private FrameLayout layConnect;
	private LinearLayout layWithConnect;
	private LinearLayout layEmergency;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private String[] navMenuTitles;
	private Bitmap bitmap;
	public static boolean DO_MESSAGELIST_UPDATE = true;

	public ArrayList<String> postop_rehabName;
	public ArrayList<String> postopid_arrayList;
	/**
	 * Application context kept in a static field so the static make_toast can show toasts; it is
	 * null until the first onCreate runs.
	 */
	public static Context context;

	/**
	 * Builds the header and reads the session. With a session it formats the name, keeps the
	 * front-desk number for the emergency tile and fills in the dashboard; otherwise it only
	 * builds the guest drawer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before super.onCreate and setContentView, because
		// Android refuses window features once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
		setContentView(R.layout.activity_new_main);
		context = getApplicationContext();
		// main_flag is written as "true" only when absent; the exit and upgrade dialogs reset it,
		// with the other screen flags, to null.
		String main_flag = AppPref.getPref(getApplicationContext(), "main_flag");
		if (main_flag == null)
			AppPref.updatePref(getApplicationContext(), "main_flag", "true");
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		ivIcon = (ImageView) titleLayout.findViewById(R.id.img);
		profile_Button = (ImageView) titleLayout.findViewById(R.id.img_profile);
		tvDispname = (TextView) titleLayout.findViewById(R.id.lbl_name);
		tvTitle = (TextView) titleLayout.findViewById(R.id.title);
		tvTitle.setText(Util.getAppTitle(getApplicationContext()));
		profile_Button.setOnClickListener(clickListener);
		tvDispname.setOnClickListener(clickListener);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		tv_msgCount = (TextView) findViewById(R.id.tv_msg_count);
		tv_aptCount = (TextView) findViewById(R.id.tv_apt_count);

		Session_Id = DbManager.getInstance(getApplicationContext()).getSessionId();
		if (Session_Id != null) {
			String front_desk = DbManager.getInstance(getApplicationContext()).getFrontDeskNo();
			// Cached in preferences so both branches of mainOnClick can dial it without a database
			// read.
			AppPref.updatePref(getApplicationContext(), "frontDeskNo", front_desk);
			String pName = DbManager.getInstance(getApplicationContext()).getDispname();
			try {
				// Title-cases each word, splitting on runs of whitespace or dots and dropping
				// empty tokens, e.g. "AB.cd  ef" becomes "Ab Cd Ef"; the patient name in
				// preferences is the fallback when the database name is null or empty.
				if (pName != null && !pName.equalsIgnoreCase("")) {
					pName = pName.toLowerCase();
					tvDispname.setText("");
					String[] tokens = pName.split("[\\s\\.]+");
					for (String token : tokens) {

						if (token.trim().length() > 0) {
							token = Character.toUpperCase(token.charAt(0)) + token.substring(1, token.length());
							// The label was cleared above, so its length is zero only before the
							// first word; later words get a single leading space.
							if (tvDispname.length() != 0)
								tvDispname.append(" " + token);
							else
								tvDispname.append(token);
						}
					}
				} else {
					String dispname = AppPref.getPref(getApplicationContext(), "patientName");
					if (dispname != null && !dispname.equalsIgnoreCase("")) {
						dispname = dispname.toLowerCase();
						tvDispname.setText("");
						String[] tokens = dispname.split("[\\s\\.]+");
						for (String token : tokens) {
							if (token.trim().length() > 0) {
								token = Character.toUpperCase(token.charAt(0)) + token.substring(1, token.length());
								if (tvDispname.length() != 0)
									tvDispname.append(" " + token);
								else
									tvDispname.append(token);
							}
						}
					}
				}
			} catch (Exception e) {
				if (pName != null && !pName.equalsIgnoreCase(""))
					tvDispname.setText(pName);
				else {
					pName = DbManager.getInstance(getApplicationContext()).getDispname();
					if (pName != null && !pName.equalsIgnoreCase(""))
						tvDispname.setText(pName);
				}
			}
			if (getIntent().hasExtra("dash"))
				dashrefresh = getIntent().getExtras().getBoolean("dash");

			// Must run after the name is set, because it also builds the logged-in drawer and may
			// open the upgrade dialog.
			updateUIFromDataFromServer();

		} else {
			update_drawer_menu(false);
		}
	}

	/**
	 * Shows the logo named by the "mlogo" preference: a cached bitmap is used if present,
	 * otherwise InfoImageDownloader fetches it and reports through mHandler (522 carries the
	 * bitmap in msg.obj, 523 falls back to the launcher icon). Paths of five characters or fewer
	 * get the launcher icon at once.
	 */
	private void updateCustomerLogo() {
		String Logo_path = AppPref.getPref(this, "mlogo");
		if (Logo_path != null && Logo_path.length() > 5) {
			String icon_name = Util.getIconName(Logo_path);
			Bitmap bitmap_old = Util.getInfoImage(getApplicationContext(), icon_name);
			if (bitmap_old != null) {
				ivIcon.setImageBitmap(bitmap_old);
			} else {
				new InfoImageDownloader(Logo_path, getString(R.string.api_base), icon_name, getApplicationContext(), mHandler).start();
			}
		} else {
			ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
		}
	}

	/**
	 * Rebuilds the drawer list from scratch. Each item takes its title and icon from the same
	 * index of two parallel resource arrays and is also given that index as its third argument;
	 * the click listener switches on adapter.getaction. Logged-in users get eight items, or nine
	 * when "mcount" exceeds 1; guests get four.
	 */
	private void update_drawer_menu(boolean is_loggedin) {
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
		navDrawerItems = new ArrayList<NavDrawerItem>();
		if (is_loggedin) {
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[10], navMenuIcons.getResourceId(10, -1), 10));
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[8], navMenuIcons.getResourceId(8, -1), 8));
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[11], navMenuIcons.getResourceId(11, -1), 11));
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, -1), 4));
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[1], navMenuIcons.getResourceId(1, -1), 1));
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[7], navMenuIcons.getResourceId(7, -1), 7));
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[9], navMenuIcons.getResourceId(9, -1), 9));
			if (AppPref.getPrefInt(getApplicationContext(), "mcount") > 1)
				navDrawerItems.add(new NavDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1), 2));
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[6], navMenuIcons.getResourceId(6, -1), 6));
		} else {
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1), 0));
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[10], navMenuIcons.getResourceId(10, -1), 10));
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, -1), 4));
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[11], navMenuIcons.getResourceId(11, -1), 11));
		}
		// A TypedArray must be recycled after use; all resource ids were read above, so recycling
		// here is safe for the adapter.
		navMenuIcons.recycle();
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
		adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
		mDrawerList.setAdapter(adapter);
		layConnect = (FrameLayout) findViewById(R.id.lay_connect);
		layEmergency = (LinearLayout) findViewById(R.id.lay_emergency);
		layWithConnect = (LinearLayout) findViewById(R.id.linearLayout_with_connect);
		// For "custtype" above 1 the connect and emergency tiles are removed and the remaining row
		// gets weight 10 so it fills the freed space.
		if (AppPref.getPrefInt(getApplicationContext(), "custtype") > 1) {
			layConnect.setVisibility(View.GONE);
			layEmergency.setVisibility(View.GONE);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 10.0f);
			layWithConnect.setLayoutParams(param);
		}
	}

	/**
	 * The dashboard refresh runs on every start, not only on creation, so counts are current when
	 * the user returns from another screen; guests get no refresh.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (Session_Id != null) {

			if (dashrefresh)
				updateDash();
			else
				updateDashWithoutProgress();
		}
	}

	/**
	 * Applies data last stored by a dashboard refresh: the enabled-feature list, the logged-in
	 * drawer, the unread badge and a one-time upgrade prompt. mHandler calls it again after each
	 * refresh reply 21.
	 */
	private void updateUIFromDataFromServer() {
		String mEnabledFeatures = AppPref.getPref(getApplicationContext(), "enabled");
		if (mEnabledFeatures != null && !mEnabledFeatures.equalsIgnoreCase("")) {
			// Features are stored as numbers joined by '*', e.g. "3*4" gives {"3","4"}; enable
			// parses each with Integer.parseInt, so a non-numeric entry throws.
			String mCurrentFeature[] = mEnabledFeatures.split("\\*");

			enable(mCurrentFeature);
		}
		update_drawer_menu(true);
		int unread_msg = AppPref.getPrefInt(getApplicationContext(), "unreadmsg");
		// A count of zero leaves the badge empty instead of showing "0".
		if (unread_msg != 0) {
			tv_msgCount.setText(unread_msg + "");
		} else
			tv_msgCount.setText("");

		// If the package lookup fails, version stays 0, so any positive server version counts as
		// newer.
		int version = 0;
		try {
			PackageInfo pInfo;
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The prompt shows only when the server's version is newer than the installed one and was
		// not prompted before; the version is saved as alerted before the dialog opens, so each
		// new version prompts once.
		if (AppPref.getPrefInt(getApplicationContext(), "android_app_version") > version && AppPref.getPrefInt(getApplicationContext(), "android_app_version") != AppPref.getPrefInt(getApplicationContext(), "alerted_android_app_version")) {

			AppPref.updatePref(getApplicationContext(), "alerted_android_app_version", AppPref.getPrefInt(getApplicationContext(), "android_app_version"));
			buildAlertMessageForUpgrade();
		}
	}

	/**
	 * Clearing dashrefresh here means that returning to this screen later refreshes without a
	 * spinner.
	 */
	@Override
	protected void onPause() {
		dashrefresh = false;
		super.onPause();
		switch_to = 0;
	}

	/**
	 * Does nothing when offline; otherwise shows a spinner and starts a DashboardUpdateThread
	 * whose result comes back to mHandler, which dismisses the spinner.
	 */
	private void updateDash() {
		if (Util.isNetworkOnline(getApplicationContext())) {
			showProgress(getString(R.string.updating_dashboard));
			new DashboardUpdateThread(getApplicationContext(), mHandler).start();
		}
	}

	private void updateDashWithoutProgress() {
		if (Util.isNetworkOnline(getApplicationContext())) {
			new DashboardUpdateThread(getApplicationContext(), mHandler).start();
		}
	}

	/**
	 * mHandler sets mProgressDialog to null on each reply, so after a completed request this
	 * normally takes the else branch and shows a new indeterminate dialog. Exceptions from showing
	 * are printed and ignored.
	 */
	private void showProgress(String title) {
		try {
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			} else {
				mProgressDialog = ProgressDialog.show(this, null, title, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The "flag" extra is false here; the screens opened by the following show methods also get
	 * false under "flag" or "boolean". CLEAR_TOP reuses an existing instance of the target screen
	 * in the task.
	 */
	private void showMessageList() {
		Intent newIntent = new Intent(getApplicationContext(), NewMessageListActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		newIntent.putExtra("flag", false);
		startActivity(newIntent);
	}

	private void showQAList() {
		Intent newIntent = new Intent(getApplicationContext(), QAListActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		newIntent.putExtra("flag", false);
		startActivity(newIntent);
	}

	private void showPostOpCareList() {
		Intent newIntent = new Intent(getApplicationContext(), PostOpCareActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		newIntent.putExtra("boolean", false);
		startActivity(newIntent);
	}

	private void showEditProfile() {
		Intent intent = new Intent();
		intent = new Intent(this, EditProfileActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void showMultipleUser() {
		Intent intent = new Intent();
		intent = new Intent(this, MultipleUserActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * The type extra carries apt_type, the same value used when counting and fetching the list in
	 * mainOnClick.
	 */
	private void showAppList() {
		insertDummyContactWrapper();
		Intent newIntent = new Intent(getApplicationContext(), ConsultationPagerActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		newIntent.putExtra("flag", false);
		newIntent.putExtra("type", apt_type);
		startActivity(newIntent);
	}

	/**
	 * Opens booking with con_type 1; used by drawer action 8 and by reply 215.
	 */
	public void proceedEconsultBooking() {
		Intent newIntent = new Intent(getApplicationContext(), EconsultBookActivityNew.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		newIntent.putExtra("con_type", 1);
		startActivity(newIntent);
	}


	/**
	 * The dialog cannot be cancelled, so the only way out is the Update button. It opens the store
	 * page, finishes this activity and resets the same four screen flags as the exit dialog.
	 */
	private void buildAlertMessageForUpgrade() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("App update available take me to store for update").setCancelable(false).setPositiveButton("Update", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=in.rxdx")));
				finish();
				AppPref.updatePref(getApplicationContext(), "main_flag", null);
				AppPref.updatePref(getApplicationContext(), "apt_flag", null);
				AppPref.updatePref(getApplicationContext(), "msg_flag", null);
				AppPref.updatePref(getApplicationContext(), "qa_flag", null);
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Only the Yes button contacts the server: LogoffThread reports to mHandler, where 323423
	 * calls showLogIn and 323424 shows a logout error toast.
	 */
	private void buildAlertMessageForLogout() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to Logoff?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				showProgress(getString(R.string.log_out));
				new LogoffThread(getApplicationContext(), mHandler).start();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * On Yes the activity finishes and the four screen flags are reset to null; No only closes the
	 * dialog.
	 */
	private void buildAlertMessageForExit() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to Exit?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				finish();
				AppPref.updatePref(getApplicationContext(), "main_flag", null);
				AppPref.updatePref(getApplicationContext(), "apt_flag", null);
				AppPref.updatePref(getApplicationContext(), "msg_flag", null);
				AppPref.updatePref(getApplicationContext(), "qa_flag", null);
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Back first closes an open drawer; only with the drawer closed does it ask whether to exit.
	 */
	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(mDrawerList))
			mDrawerLayout.closeDrawer(mDrawerList);
		else
			buildAlertMessageForExit();
	}

	/**
	 * Only the numbers 4 and 3 change state; other numbers are parsed and ignored, and an empty
	 * array leaves both flags as they were.
	 */
	public void enable(String[] items) {
		for (String sNum : items) {
			final int num = Integer.parseInt(sNum);
			if (num == 4)
				bApt = true;
			if (num == 3)
				bQna = true;
		}
	}

	/**
	 * slide menu item click listener
	 */
	private class SlideMenuClickListener implements ListView.OnItemClickListener {
		/**
		 * Runs the drawer action chosen by adapter.getaction(position) and then closes the drawer.
		 * Actions that need the network return early when offline, so the drawer stays open and
		 * nothing happens.
		 */
		@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (adapter.getaction(position)) {
                case 0:
                    Intent newIntent = new Intent(getApplicationContext(), LoginActivity.class);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.putExtra("jumpto",0 );
                    startActivity(newIntent);
                    break;
                case 1:
                    showProgress(getString(R.string.please_wait));
                    new EditProfileThreadForFetchingDetails(getApplicationContext(), mHandler).start();
                    break;
                case 2:
                    // If the stored member count equals the locally cached one, the cached list is
                    // shown at once; otherwise GetMultipleUserThread refreshes it and reply 58
                    // opens the list.
                    int mcount = AppPref.getPrefInt(getApplicationContext(), "mcount");
                    if (mcount == DbManager.getInstance(getApplicationContext()).getMultiUserCount())
                        showMultipleUser();
                    else {
                        showProgress(getString(R.string.please_wait));
                        new GetMultipleUserThread(getApplicationContext(), mHandler).start();
                    }
                    break;
                case 3:
                    if (Util.isNetworkOnline(getApplicationContext())) {
                        Intent FeedIntent = new Intent(getApplicationContext(), FeedbackActivity.class);
                        FeedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        FeedIntent.putExtra("type", 1);
                        startActivity(FeedIntent);
                    } else {
                        return;
                    }
                    break;
                case 4:
                    if (Util.isNetworkOnline(getApplicationContext())) {
                        // A missing or "-1" quickwellid blocks booking: the user is told to add an
                        // email and the profile is fetched, so reply 620 opens the profile editor.
                        if (AppPref.getPref(getApplicationContext(), "quickwellid") == null || AppPref.getPref(getApplicationContext(), "quickwellid").equals("-1")) {
                            make_toast("Please add emailid in your profile");
                            showProgress(getString(R.string.please_wait));
                            new EditProfileThreadForFetchingDetails(getApplicationContext(), mHandler).start();
                        } else {
                            Intent AptIntent = new Intent(getApplicationContext(), EconsultBookActivityNew.class);
                            AptIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            AptIntent.putExtra("con_type", 1);
                            startActivity(AptIntent);
                        }
                    } else {
                        return;
                    }
                    break;
                case 5:
                    if (Util.isNetworkOnline(getApplicationContext())) {
                        Intent CallIntent = new Intent(getApplicationContext(), CallBackActivity.class);
                        CallIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(CallIntent);
                    } else {
                        return;
                    }
                    break;
                case 6:
                    if (Util.isNetworkOnline(getApplicationContext())) {
                        buildAlertMessageForLogout();
                    } else {
                        return;
                    }
                    break;
                case 7:
                    // Passes the activity rather than the application context, because the Dialog
                    // needs a window token from an activity.
                    alertResetPwdDialog(MainActivity.this);
                    break;
                case 8:
                    if (Util.isNetworkOnline(getApplicationContext())) {
                        proceedEconsultBooking();
                    } else {
                        return;
                    }
                    break;
                case 9:
                    showProgress(getString(R.string.please_wait));
                    // The terms arrive as reply 1121 with a TermsCondition in msg.obj, or as 1122,
                    // which logs off.
                    new GetTermsAndConditionThread(mHandler, getApplicationContext()).start();
                    break;
                case 10:
                    Intent intent = new Intent(getApplicationContext(), GetCarePlanActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case 11:
                    Intent newintent = new Intent(getApplicationContext(), ServiceBookActivity.class);
                    newintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(newintent);
                    break;
            }
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

	/**
	 * Tries one silent re-login with the stored mobile number and MD5 password. CheckSession stays
	 * false until a reply of 1, 2 or 3 arrives, so other expiry replies in the meantime do not
	 * start a second attempt. Without a stored mobile, a stored password or a network, nothing is
	 * started and CheckSession stays true, so a later refusal may try again.
	 */
	private void sessionExpire() {
		// Reads the stored credentials; a null for either one means no re-login attempt is made.
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		String mobile = dbMgr.getMobile();
		String passwordMD5 = dbMgr.getPasswordMD5();
		if (mobile != null && passwordMD5 != null && Util.isNetworkOnline(getApplicationContext())) {
			CheckSession = false;
			showProgress(getString(R.string.session_expiration));
			new CheckLoginThread(mobile, passwordMD5, mHandler, getApplicationContext(), true).start();
		}
	}

	/**
	 * Logs out locally: it clears the database session, the shared dashboard data and the cached
	 * profile picture, then opens login with jumpto 0 and finishes this screen. The spinner is
	 * cancelled last so it does not outlive the activity.
	 */
	private void showLogIn() {
		DbManager.getInstance(getApplicationContext()).logoff();
		DashboardDataManager.getInstance().reset();
		AppPref.updatePref(getApplicationContext(), "profile_pic", null);
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		intent.putExtra("jumpto", 0);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.cancel();
	}

	/**
	 * Cancels any open spinner so its window does not outlive the destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		}
	}

	/**
	 * Handles the two header views: the profile image toggles the drawer, but only when online,
	 * and the name label opens login when the database has no session.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == profile_Button) {
				if (Util.isNetworkOnline(getApplicationContext())) {
					if (mDrawerLayout.isDrawerOpen(mDrawerList))  mDrawerLayout.closeDrawer(mDrawerList);
					else
					mDrawerLayout.openDrawer(mDrawerList);
				}
			} else if (v == tvDispname) {
				// Re-read here rather than trusting the field, so a session created since onCreate
				// is seen.
				Session_Id = DbManager.getInstance(getApplicationContext()).getSessionId();
				if (Session_Id == null) {
					Intent newIntent = new Intent(getApplicationContext(), LoginActivity.class);
					newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					newIntent.putExtra("jumpto",0 );
					startActivity(newIntent);
				}
			}
		}
	};

	/**
	 * Shared onClick for the dashboard tiles; each view is matched by identity against
	 * findViewById. With a session, list tiles open cached data when it is current and otherwise
	 * fetch from the server first; without one, most tiles go to login with a jumpto code, e.g. 1
	 * for records and 2 for messages.
	 */
	public void mainOnClick(View v) {

		if (Session_Id != null) {
			if (v == (LinearLayout) findViewById(R.id.msg_lay)) {
				int lastMsgId = AppPref.getPrefInt(getApplicationContext(), "lmsg");
				boolean check = DbManager.getInstance(getApplicationContext()).CheckMsgIdExists(lastMsgId);
				// The cached list is used when the server reports no messages, or when the counts
				// match and the last message id is already stored; offline it is always used.
				// Otherwise MessageListThread runs and reply 210 or 211 opens the list.
				if (AppPref.getPrefInt(getApplicationContext(), "msg_count") == 0) {
					showMessageList();
				} else if ((AppPref.getPrefInt(getApplicationContext(), "msg_count") == DbManager.getInstance(getApplicationContext()).getMessageListCount()) && check) {
					showMessageList();
				} else {
					if (!Util.isNetworkOnline(getApplicationContext()))
						showMessageList();
					else {
						showProgress(getString(R.string.please_wait));
						new MessageListThread(getApplicationContext(), mHandler).start();
					}
				}
			} else if (v == (LinearLayout) findViewById(R.id.connect_lay)) {
				Intent newIntent = new Intent(getApplicationContext(), ConnectActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
			} else if (v == (LinearLayout) findViewById(R.id.record_lay)) {
				Intent newIntent = new Intent(getApplicationContext(), HealthRecordListActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
			} else if (v == (LinearLayout) findViewById(R.id.service_lay)) {
				Intent newIntent = new Intent(getApplicationContext(), HospitalServiceActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);

			} else if (v == (RelativeLayout) findViewById(R.id.emergency_lay)) {
				String Number_to_call = AppPref.getPref(getApplicationContext(), "frontDeskNo");
				// A stored literal "null" string is treated like a missing number. ACTION_DIAL
				// only opens the dialer with the number filled in, so the user still places the
				// call.
				if (Number_to_call != null && !Number_to_call.equalsIgnoreCase("null") && Number_to_call.length() > 0)
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Number_to_call)));
				else
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:000 00000000")));
			} else if (v == (LinearLayout) findViewById(R.id.apt_lay)) {
				// The appointment tile reacts only when online. The cached list is used when the
				// server count is zero, or when the count matches the local count for apt_type,
				// the last consultation id is stored and compateTime does not return 1; otherwise
				// GetAppointmentListThread fetches it and reply 110 or 111 opens the list.
				if (Util.isNetworkOnline(getApplicationContext())) {
					String lastEconModifiedTime = AppPref.getPref(getApplicationContext(), "elupdt");
					int compareTime = Util.compateTime(lastEconModifiedTime, DbManager.getInstance(getApplicationContext()).getEconsultLastModifideDate());
					int lastEconId = AppPref.getPrefInt(getApplicationContext(), "lcon");
					boolean check = DbManager.getInstance(getApplicationContext()).CheckEconIdExists(lastEconId);
					if (AppPref.getPrefInt(getApplicationContext(), "econ_count") == 0) {
						showAppList();
					} else if (AppPref.getPrefInt(getApplicationContext(), "econ_count") == DbManager.getInstance(getApplicationContext()).countAptList(apt_type) && check && compareTime != 1) {
						showAppList();
					} else {
						if (!Util.isNetworkOnline(getApplicationContext()))
							showAppList();
						showProgress(getString(R.string.please_wait));
						new GetAppointmentListThread(getApplicationContext(), mHandler, apt_type).start();
					}
				}
			}else if (v == (LinearLayout) findViewById(R.id.template_lay)) {
				int lastCareId = AppPref.getPrefInt(getApplicationContext(), "lcareid");
				boolean check = DbManager.getInstance(getApplicationContext()).CheckPostOpIdExists(lastCareId);
				// The care list is cached when the stored count matches and the last care id
				// exists; offline it is always shown from the cache. Otherwise
				// PostOperateCareThread fetches it and reply 420 opens it, while 421 shows an
				// error or starts re-login.
				if ((AppPref.getPrefInt(getApplicationContext(), "carecount")) == (DbManager.getInstance(getApplicationContext()).countPostOpList()) && check) {
					showPostOpCareList();
				} else if (!Util.isNetworkOnline(getApplicationContext())) {
					showPostOpCareList();
				} else {
					showProgress(getString(R.string.please_wait));
					new PostOperateCareThread(getApplicationContext(), mHandler).start();
				}
			} else if (v == (ImageView) findViewById(R.id.fb)) {
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.facebook.com/exampleclinic")));
			} else if (v == (ImageView) findViewById(R.id.linkedin)) {
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.linkedin.com/company/1000000")));
			}
		} else {
			// One login intent is prepared for the branches that need it; the tiles that open
			// other screens build their own intents.
			Intent newIntent = new Intent(getApplicationContext(), LoginActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (v == (LinearLayout) findViewById(R.id.record_lay)) {

               newIntent.putExtra("jumpto",1);
                startActivity(newIntent);
			} else if (v == (LinearLayout) findViewById(R.id.msg_lay)) {

                newIntent.putExtra("jumpto",2 );
                startActivity(newIntent);
			} else if (v == (LinearLayout) findViewById(R.id.apt_lay)) {
				// Same booking check as drawer action 4, done only when online.
				if (Util.isNetworkOnline(getApplicationContext())) {
					if (AppPref.getPref(getApplicationContext(), "quickwellid") == null || AppPref.getPref(getApplicationContext(), "quickwellid").equals("-1")) {
						make_toast("Please add emailid in your profile");
						showProgress(getString(R.string.please_wait));
						new EditProfileThreadForFetchingDetails(getApplicationContext(), mHandler).start();
					} else {
						Intent AptIntent = new Intent(getApplicationContext(), EconsultBookActivityNew.class);
						AptIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						AptIntent.putExtra("con_type", 1);
						startActivity(AptIntent);
					}
				}
			} else if (v == (LinearLayout) findViewById(R.id.template_lay)) {
				Intent intent = new Intent(getApplicationContext(), GetCarePlanActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if (v == (LinearLayout) findViewById(R.id.service_lay)) {

                Intent newIntent1 = new Intent(getApplicationContext(), HospitalServiceActivity.class);
                newIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent1);
			} else if (v == (LinearLayout) findViewById(R.id.connect_lay)) {

                Intent newIntent1 = new Intent(getApplicationContext(), ConnectActivity.class);
                newIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent1);
			} else if (v == (RelativeLayout) findViewById(R.id.emergency_lay)) {
				String Number_to_call = AppPref.getPref(getApplicationContext(), "frontDeskNo");
				if (Number_to_call != null && !Number_to_call.equalsIgnoreCase("null") && Number_to_call.length() > 0)
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Number_to_call)));
				else
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:000 00000000")));
			} else if (v == (ImageView) findViewById(R.id.fb)) {
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.facebook.com/exampleclinic")));
			} else if (v == (ImageView) findViewById(R.id.linkedin)) {
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.linkedin.com/company/1000000")));

			}
		}
	}

	/**
	 * Forwards the three texts as string extras for the terms screen; the TermsCondition must not
	 * be null.
	 */
	private void ShowTermsAndCondition(TermsCondition mTermsCondition) {
		Intent newIntent = new Intent(getApplicationContext(), TermsConditionActivity.class);
		String terms = mTermsCondition.getTermsContent();
		String privacy = mTermsCondition.getPrivacyContent();
		String disclaimer = mTermsCondition.getDisclaimerContent();
		newIntent.putExtra("terms", terms);
		newIntent.putExtra("privacy", privacy);
		newIntent.putExtra("disclaimer", disclaimer);
		startActivity(newIntent);
	}

	/**
	 * Uses the static context, so it works from any thread only after onCreate has set that field;
	 * before then the context is null.
	 */
	public static void make_toast(String content_msg) {
		Toast.makeText(context, content_msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Holds the current reset-password dialog so a second call dismisses the old one before
	 * creating another.
	 */
	private Dialog dialog;
	/**
	 * Shows a two-field password dialog. Checks run in order: first field empty, length outside 6
	 * to 12, second field empty, then equality. E.g. "abc12" has 5 characters and clears both
	 * fields. On a match NewPasswordSetThread starts and the dialog closes; reply 121 logs off
	 * locally with a success alert, 122 shows an error.
	 */
	public void alertResetPwdDialog(final Context mContext) {
		if (dialog != null)
			dialog.dismiss();
		dialog = new Dialog(mContext, R.style.CustomDialogTheme);
		dialog.requestWindowFeature((int) Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		dialog.setContentView(R.layout.alert_reenter_password);
		Button submit = (Button) dialog.findViewById(R.id.submit_btn);
		final EditText edt_pwd = (EditText) dialog.findViewById(R.id.edt_pwd);
		final EditText edt_retype_pwd = (EditText) dialog.findViewById(R.id.edt_retype_pwd);
		dialog.setCancelable(true);

		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String pwd = edt_pwd.getText().toString();
				String pwd_retype = edt_retype_pwd.getText().toString();
				if (pwd.length() == 0) {
					Toast toast = Toast.makeText(getApplicationContext(), "please enter the password.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					edt_pwd.setText("");
					edt_pwd.requestFocus();
				} else if (pwd.length() < 6 || pwd.length() > 12) {
					Toast toast = Toast.makeText(getApplicationContext(), "your password should have minimum of 6 and maximum of 12 characters", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					edt_pwd.setText("");
					edt_retype_pwd.setText("");
					edt_pwd.requestFocus();
				} else if (pwd_retype.length() == 0) {
					Toast toast = Toast.makeText(getApplicationContext(), "please reenter the password.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					edt_retype_pwd.setText("");
					edt_retype_pwd.requestFocus();
				} else if (pwd.equals(pwd_retype)) {
					showProgress(getString(R.string.please_wait));
					new NewPasswordSetThread(getApplicationContext(), mHandler, pwd).start();
					dialog.dismiss();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), "Password mismatch.\nplease retype password.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					edt_pwd.setText("");
					edt_retype_pwd.setText("");
					edt_pwd.requestFocus();
				}
			}
		});
		try {
			dialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Created on the main thread during construction, so background threads can post results that
	 * are handled on the UI thread. Every reply first dismisses the shared spinner. Most failure
	 * codes check the inherited sessionid_expired flag, clear it and, while CheckSession allows,
	 * start one silent re-login; otherwise they show the related screen or error.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// 522 and 523 are the logo download outcomes from updateCustomerLogo.
			if (msg.what == 522) {
				ivIcon.setImageBitmap((Bitmap) msg.obj);
			} else if (msg.what == 523) {
				ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
			} else if (msg.what == 21) {
				// After a dashboard refresh, a terms status of "0" triggers a terms fetch only on
				// the spinner-driven refresh, i.e. while dashrefresh is set; the UI is refreshed
				// from preferences in every case.
				String termsStatus = DbManager.getInstance(getApplicationContext()).getTermsAndConditionStatus();
				if (termsStatus != null) {
					if (termsStatus.equalsIgnoreCase("0") && dashrefresh) {
						showProgress(getString(R.string.please_wait));
						new GetTermsAndConditionThread(mHandler, getApplicationContext()).start();
					}
				}
				updateUIFromDataFromServer();
			} else if (msg.what == 22) {
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					if (CheckSession)
						sessionExpire();
				}
			} else if (msg.what == 323423) {
				showLogIn();

			} else if (msg.what == 323424) {
				Toast.makeText(getApplicationContext(), getString(R.string.lbl_logout_error), Toast.LENGTH_SHORT).show();
			} else if (msg.what == 210) {
				showMessageList();
			} else if (msg.what == 211) {
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					if (CheckSession)
						sessionExpire();
				} else {
					showMessageList();
				}
			} else if (msg.what == 110) {
				showAppList();
			} else if (msg.what == 111) {
				if (sessionid_expired) {
					sessionid_expired = false;
					if (CheckSession)
						sessionExpire();
				} else {
					showAppList();
				}
			} else if (msg.what == 310) {
				showQAList();
			} else if (msg.what == 311) {
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					if (CheckSession)
						sessionExpire();
				} else {
					showQAList();
				}
			} else if (msg.what == 420) {
				showPostOpCareList();
			} else if (msg.what == 421) {
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					if (CheckSession)
						sessionExpire();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.lbl_postopcare_error), Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 620) {
				showEditProfile();
			} else if (msg.what == 621) {
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					if (CheckSession)
						sessionExpire();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.lbl_profile_error), Toast.LENGTH_SHORT).show();
				}
			}else if (msg.what == 58) {
				showMultipleUser();
			} else if (msg.what == 59) {
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					if (CheckSession)
						sessionExpire();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.lbl_profile_error), Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 1121) {
				ShowTermsAndCondition((TermsCondition) msg.obj);
			} else if (msg.what == 1122) {
				// Terms failure logs off locally and clears the profile picture before
				// alertMessageGO shows the error.
				DbManager.getInstance(getApplicationContext()).logoff();
				AppPref.updatePref(getApplicationContext(), "profile_pic", null);
				alertMessageGO(getResources().getString(R.string.lbl_error_terms), MainActivity.this);
			} else if (msg.what == 121) {
				DbManager.getInstance(getApplicationContext()).logoff();
				AppPref.updatePref(getApplicationContext(), "profile_pic", null);
				alertMessageGO(getResources().getString(R.string.lbl_pwd_reset_success), MainActivity.this);
			} else if (msg.what == 122) {
				alertMessage(getResources().getString(R.string.lbl_pwd_reset_error), false, MainActivity.this);
			} else if (msg.what == 215) {
				proceedEconsultBooking();
			} else if (msg.what == 216) {
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					sessionExpire();
				} else {
					alertMessage(getResources().getString(R.string.lbl_invalid_tryagain), false, MainActivity.this);
				}
			} else if (msg.what == 1) {
				// Re-login succeeded: CheckSession is re-enabled and MainActivity is started again
				// with CLEAR_TOP, and this instance finishes, so onCreate reads the new session.
				CheckSession = true;
				Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();
			} else if (msg.what == 2) {
				// Re-login failed: CheckSession is re-enabled so a later expiry can retry, and the
				// expired-session alert is shown; reply 3 does exactly the same.
				CheckSession = true;
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, MainActivity.this);
			} else if (msg.what == 3) {
				CheckSession = true;
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, MainActivity.this);
			}
		}
	};

}
