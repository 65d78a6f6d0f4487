/*
 * Shows the locally stored message list and refreshes it from the network on a background
 * MessageListThread, which is handed mHandler. The results come back through mHandler, which
 * closes the progress dialog, rebuilds the list from DbManager and updates the empty-state layout.
 * onCreate decides whether to fetch at startup from the "flag" extra and the "msg_count"
 * preference. It then binds the list through updateMessageListUIFirst, and a footer row expands
 * the list once. A code 211 with sessionid_expired set starts a re-login on CheckLoginThread,
 * whose results also return to mHandler.
 */
package in.telberia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import in.telberia.adapters.MessageListAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.holders.MessageListHolder;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.MessageListThread;
import in.telberia.util.Util;

public class MessageListActivity extends CommonActivity {

	private static final String TAG = "MessageListActivity";

	private MessageListAdapter mMessageListAdapter;

	private int listcount = 0;

	private LinearLayout no_msg_layout;

	private boolean flag_boolean = false, shake_flag_boolean = false,
			pressed = false, pressedApt = false;

	private ListView lstMsg;

	private Dialog dialog;

	private ProgressDialog mProgressDialog;

	private View msgLstFooter;

	private TextView tv_subtitle;

	private ImageView ivIcon, ivBack;

	private LinearLayout titleLayout;

	private long mtime;

	private Bitmap bitmap;

	private SwipeRefreshLayout swipeLayout;

	private boolean bApt = false, bMsg = false, bQna = false, bFeedback = false;

	private boolean loadmsg=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);

		setContentView(R.layout.activity_messagelist);

		String msg_flag = AppPref.getPref(getApplicationContext(), "msg_flag");
		
		// Writes "msg_flag" as "true" only when it has never been stored, so an existing value is
		// never overwritten.
		if(msg_flag==null)
			AppPref.updatePref(getApplicationContext(), "msg_flag", "true");

		no_msg_layout = (LinearLayout) findViewById(R.id.no_message_layout);
		
		// This first guess comes from the "msg_count" preference; it is recalculated from the real
		// list rows further down.
		if (AppPref.getPrefInt(getApplicationContext(),"msg_count")==0)
			no_msg_layout.setVisibility(View.VISIBLE);
		else
			no_msg_layout.setVisibility(View.GONE);

		titleLayout = (LinearLayout) findViewById(R.id.title_layout);

		tv_subtitle = (TextView) titleLayout.findViewById(R.id.sub_title);
		tv_subtitle.setText(getString(R.string.message_list));

		ivIcon = (ImageView) titleLayout.findViewById(R.id.img);
		ivBack = (ImageView) titleLayout.findViewById(R.id.img_back);

		ivIcon.setOnClickListener(iconOnClickListener);
		ivBack.setOnClickListener(iconOnClickListener);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// When offline no thread is started and no handler message will arrive, so the
				// spinner has to be stopped here or it would keep turning.
				if (Util.isNetworkOnline(getApplicationContext())) {
					showProgress(getString(R.string.refreshing));
					new MessageListThread(getApplicationContext(), mHandler)
							.start();
				} else {
					swipeLayout.setRefreshing(false);
				}
			}
		});

		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		lstMsg = (ListView) findViewById(R.id.lst);
		lstMsg.setOnItemClickListener(lstItemClickListener);

		// getExtras() is null when the intent carries no extras, so this activity must always be
		// started with a "flag" extra or it throws NullPointerException.
		flag_boolean = getIntent().getExtras().getBoolean("flag");

		if (flag_boolean) {
			if (Util.isNetworkOnline(getApplicationContext())) {
				no_msg_layout.setVisibility(View.GONE);
				showProgress(getString(R.string.refreshing));
				new MessageListThread(getApplicationContext(), mHandler).start();
			}
			} else {
				// Without the flag, a fetch runs when the database row count differs from
				// "msg_count", or when the database is empty. For example, counts of 0 and 0 still
				// fetch through the second branch.
				if (DbManager.getInstance(getApplicationContext())
						.getMessageListCount() != AppPref
						.getPrefInt(getApplicationContext(),"msg_count")) {
					if (Util.isNetworkOnline(getApplicationContext())) {
						no_msg_layout.setVisibility(View.GONE);
						showProgress(getString(R.string.please_wait));
						new MessageListThread(getApplicationContext(), mHandler)
								.start();
					}
				} else if (DbManager.getInstance(getApplicationContext())
						.getMessageListCount() == 0) {
					if (Util.isNetworkOnline(getApplicationContext())) {
						showProgress(getString(R.string.please_wait));
						new MessageListThread(getApplicationContext(), mHandler)
								.start();
					}
				}
			}

			// The footer must exist before updateMessageListUIFirst, which sets its visibility,
			// and it is added before setAdapter so the ListView wraps the adapter with the footer.
			msgLstFooter = getLayoutInflater().inflate(
					R.layout.message_listview_fotter, null);
			updateMessageListUIFirst();
			lstMsg.addFooterView(msgLstFooter);
			lstMsg.setAdapter(mMessageListAdapter);
			lstMsg.setOnItemClickListener(lstItemClickListener);

			// lstMsg.getCount() includes the footer row, so it is subtracted to get only message
			// rows.
			listcount = lstMsg.getCount() - lstMsg.getFooterViewsCount();

			if (listcount == 0)
				no_msg_layout.setVisibility(View.VISIBLE);
			else
				no_msg_layout.setVisibility(View.GONE);
			
			
			// "enabled" holds numbers separated by '*', for example "2*4", which enable() turns
			// into bMsg and bApt.
			String mEnabledFeatures = AppPref.getPref(getApplicationContext(),
					"enabled");

			if (mEnabledFeatures != null && !mEnabledFeatures.equalsIgnoreCase(""))
				enable(mEnabledFeatures.split("\\*"));
	}

	private Toast m_currentToast;
	
	/**
	 * Cancelling the previous toast makes a new text replace it at once instead of waiting in the
	 * queue.
	 */
	public void showToast(String text) {
		if (m_currentToast != null) {
			m_currentToast.cancel();
		}
		m_currentToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		m_currentToast.show();
	}
	
	
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The dialog is closed for every message code, so any thread reply ends the waiting
			// state.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			swipeLayout.setRefreshing(false);
			// On 210 the cursor is reloaded from the database and the empty layout follows the
			// database row count.
			if (msg.what == 210) {

				updateMessageListUIFirst();
				if (DbManager.getInstance(getApplicationContext())
						.countMessageList() == 0)
					no_msg_layout.setVisibility(View.VISIBLE);
				else
					no_msg_layout.setVisibility(View.GONE);
			} else if (msg.what == 211) {
				// The flag is cleared before re-login so a second 211 does not start another
				// CheckLoginThread.
				if (sessionid_expired) {
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					sessionExpire();
				} else {

					int count = lstMsg.getCount();
					if (DbManager.getInstance(getApplicationContext())
							.countMessageList() != 0) {
						if (count != 0)
							no_msg_layout.setVisibility(View.GONE);
						else
							no_msg_layout.setVisibility(View.VISIBLE);
					} else
						no_msg_layout.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 1) {
				// Code 1 returns to MainActivity, clearing activities above it, and closes this
				// screen.
				Intent newIntent = new Intent(getApplicationContext(),
						MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);

				finish();
			} else if (msg.what == 2) {
				alertMessage(
						getResources().getString(
								R.string.lbl_for_session_expire), false,
						MessageListActivity.this);
			} else if (msg.what == 3) {
				alertMessage(
						getResources().getString(
								R.string.lbl_for_session_expire), false,
						MessageListActivity.this);
			}
		}
	};

	final View.OnClickListener bookClickListener = new View.OnClickListener() {
		public void onClick(View v) {

		}
	};

	final View.OnClickListener iconOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The back arrow and the title icon both lead to MainActivity with the same exit
			// animation.
			if (v == ivBack || v == ivIcon) {
				Intent intent = new Intent(MessageListActivity.this,
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fadein,
						R.anim.slide_out_right);
			}

		}
	};

	final AdapterView.OnItemClickListener lstItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View convertView,
				int position, long id) {

			// A click on the footer loads more rows instead of opening a message. Other rows carry
			// a MessageListHolder tag whose recno is passed to MessageViewActivity.
			if (convertView != msgLstFooter) {
				MessageListHolder mHolder = (MessageListHolder) convertView
						.getTag();

				Intent newIntent = new Intent(getApplicationContext(),
						MessageViewActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent.putExtra("recno", mHolder.recno);
				startActivity(newIntent);
			}else
			{
				updateMessageListUIMore();
			}
		}
	};

	public void enable(String[] items) {

		for (String sNum : items) {
			// parseInt throws NumberFormatException on any non-numeric entry. Numbers other than
			// 2, 3, 4 and 5 are ignored.
			if (Integer.parseInt(sNum) == 4)
				bApt = true;

			if (Integer.parseInt(sNum) == 2)
				bMsg = true;

			if (Integer.parseInt(sNum) == 3) {
				bQna = true;
			}

			if (Integer.parseInt(sNum) == 5) {
				bFeedback = true;
			}
		}
	}

	private void showProgress(String title) {
		// When a dialog is held but not showing, this call only dismisses it and shows nothing. A
		// new dialog is created otherwise.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else {
			mProgressDialog = ProgressDialog.show(this, null, title, true);
		}

	}

	private void updateMessageListUIFirst() {
		Cursor c = DbManager.getInstance(getApplicationContext())
				.getMessageList();

		// With three rows or fewer there is nothing more to load, so the footer is hidden. With
		// more it reappears only while loadmsg is still true, so after one "more" click it stays
		// hidden on later refreshes.
		if (c.getCount() <= 3)
			msgLstFooter.setVisibility(View.GONE);
		else if(loadmsg)
			msgLstFooter.setVisibility(View.VISIBLE);

		// The adapter is built once. Later refreshes swap the cursor on the same adapter, so the
		// ListView binding set in onCreate stays valid.
		if (mMessageListAdapter == null) {
			mMessageListAdapter = new MessageListAdapter(
					getApplicationContext(), c, 3);
		} else {
			mMessageListAdapter.changeCursor(c);
			mMessageListAdapter.notifyDataSetChanged();
		}

	}

	private void updateMessageListUIMore() {

		// loadmsg is one-way: once the footer has been used it is hidden and never shown again by
		// this activity.
		if(loadmsg)
		{
			msgLstFooter.setVisibility(View.GONE);
			loadmsg=false;
		}
		mMessageListAdapter.updateMoremsg();
	}

	/**
	 * Computes a cutoff timestamp in milliseconds and passes it to deleteMessageList. A week is
	 * 7*24*60*60*1000 = 604800000 ms, so "2" gives now minus 1209600000. Values other than 1 to 3
	 * delete nothing, and non-numeric text throws NumberFormatException.
	 */
	public static void DataSettings(String selectedWeeks, Context context) {

		long milliseconds_7 = (long) 0;
		long milliseconds_14 = (long) 0;
		long milliseconds_21 = (long) 0;

		int value = Integer.parseInt(selectedWeeks);

		// value is the number of weeks of messages to keep
		switch (value) {
		case 1:
			milliseconds_7 = (long) (System.currentTimeMillis() - 604800000L);
			DbManager.getInstance(context).deleteMessageList(milliseconds_7);
			break;

		case 2:
			milliseconds_14 = (long) (System.currentTimeMillis() - 1209600000L);
			DbManager.getInstance(context).deleteMessageList(milliseconds_14);
			break;

		case 3:
			milliseconds_21 = (long) (System.currentTimeMillis() - 1814400000L);
			DbManager.getInstance(context).deleteMessageList(milliseconds_21);
			break;

		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void sessionExpire() {
		// Re-login uses the stored mobile and MD5 password. It is skipped when either is missing
		// or the device is offline, and then no dialog is shown.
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, MainActivity is started with CLEAR_TOP so back always
		// returns there rather than to an arbitrary earlier screen.
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.fadein,
				R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling a still-visible dialog avoids it outliving the activity window.
		// changeCursor(null) detaches the database cursor from the adapter.
		if(mProgressDialog!=null && mProgressDialog.isShowing())
			mProgressDialog.cancel();
		if (mMessageListAdapter != null)
			mMessageListAdapter.changeCursor(null);
	}

}
