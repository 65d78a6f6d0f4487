/*
 * Shows the locally stored question-and-answer list from DbManager in a swipe-to-refresh ListView
 * and keeps it in step with the server through background threads that report to two Handlers.
 * mHandler receives the results of list downloads, the add-question check, item downloads the user
 * asked for, and re-login, and it dismisses the progress dialog before acting on any of them.
 * QaViewHandler drives a background walk over the stored question ids that downloads one item view
 * at a time. The item click listener shares current_updating_qid, i and the blocked-id list with
 * that walk. onDestroy saves the unread count, and the next onCreate compares it with the database
 * to decide whether to reload.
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
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.telberia.adapters.QAListAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.holders.QAlistHolder;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.QAListDownloadThread;
import in.telberia.threads.QAViewDownloadThread;
import in.telberia.threads.checkAvailQaAndEconsultThread;
import in.telberia.util.Util;

import java.util.ArrayList;

public class QAListActivity extends CommonActivity {
	private static final String TAG = QAListActivity.class.getSimpleName();
	private QAListAdapter mQAlistAdapter;
	private ListView lstView;
	private LinearLayout mTitleLayout;
	private ProgressDialog mProgressDialog;
	private RelativeLayout ref_qa_layout, add_qa_layout;
	private ImageView ivBack;
	private ImageView ivIcon;
	private TextView tv_subtitle;
	public  String completed;
	/**
	 * Taken from the launching intent's "flag" extra; when true, onCreate always downloads the
	 * list and back navigation returns to MainActivity instead of just finishing.
	 */
	private boolean flag_boolean = false;
	private boolean shake_flag_boolean = false;
	private Dialog dialog;
	private Bitmap bitmap;
	private int listcount = 0;
	private LinearLayout no_qa_layout;
    private boolean bApt = false;
    private boolean bMsg = false;
    private boolean bQna = false;
    private boolean bFeedback = false;
	private Button qa_Add;
	private SwipeRefreshLayout swipeLayout;
	 /**
	  * Id whose view the background walk is downloading right now; 0 means no walk download is
	  * running.
	  */
	 private int current_updating_qid;
	 /**
	  * Question ids from getQaListId, walked in order by updateQaView using the index i.
	  */
	 private ArrayList<Integer>Qids;
	 private int recno_qid;
	 /**
	  * Ids the user opened by tapping, so the background walk skips them; it is emptied on every
	  * list reload.
	  */
	 private ArrayList<Integer>Qids_blockautoupdate;
	 /**
	  * Position of the background walk in Qids; it is set to -1 when a reload happens during a
	  * download, so the walk's next i++ lands on 0.
	  */
	 private int i; 
	 /**
	  * Set when the user taps the item the walk is downloading, so QaViewHandler opens its view
	  * when that download ends.
	  */
	 private boolean autoUpdateDisplay=false;
	/**
	 * Cleared in onDestroy so updateQaView stops starting new downloads after the screen is gone.
	 */
	private boolean ActivityStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		setContentView(R.layout.activity_qalist);
		ActivityStatus=true;
		// A missing qa_flag preference is created as "true"; an existing value is left unchanged.
		String qa_flag = AppPref.getPref(getApplicationContext(), "qa_flag");
		if(qa_flag == null){ 
			AppPref.updatePref(getApplicationContext(), "qa_flag", "true");
		}
		no_qa_layout = (LinearLayout) findViewById(R.id.no_qa_layout);
		mTitleLayout = (LinearLayout) findViewById(R.id_qalist.title_layout);
		// The empty-list panel is decided here only when no unread count is stored; the list count
		// check further down can change it again.
		if(AppPref.getPrefInt(getApplicationContext(), "qna_count")==0){
			if(DbManager.getInstance(getApplicationContext()).countQAList()==0){
				no_qa_layout.setVisibility(View.VISIBLE);
				
			}else{
				no_qa_layout.setVisibility(View.GONE);
			}
		}
		
		tv_subtitle = (TextView) mTitleLayout.findViewById(R.id.sub_title);
		tv_subtitle.setText(getString(R.string.qa_list));

		ivIcon = (ImageView) mTitleLayout.findViewById(R.id_title.img);
		ivIcon.setOnClickListener(iconClickListener);
		ivBack = (ImageView) mTitleLayout.findViewById(R.id_title.img_back);
		ivBack.setOnClickListener(iconClickListener);

		qa_Add = (Button) findViewById(R.id.btn_add_qa);
		qa_Add.setOnClickListener(clickListener);
		swipeLayout=(SwipeRefreshLayout)findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				
				if (Util.isNetworkOnline(getApplicationContext())) {
					showProgress(getString(R.string.refreshing));
					new QAListDownloadThread(getApplicationContext(),mHandler).start();
				} else {
					swipeLayout.setRefreshing(false);
				}
				
			}
		});
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
		                android.R.color.holo_green_light, 
		                android.R.color.holo_orange_light, 
		                android.R.color.holo_red_light);
		
		lstView = (ListView) findViewById(R.id_qalist.lst);
		initQAListAdapter();
		lstView.setAdapter(mQAlistAdapter);
		lstView.setOnItemClickListener(lstOnItemClickListener);
		
		// getExtras() must not be null, so every launch of this screen has to carry extras.
		flag_boolean = getIntent().getExtras().getBoolean("flag");

		if (flag_boolean) {
			// if flag_boolean is true, send request to server to update new QA
			// list

			if (!Util.isNetworkOnline(getApplicationContext()))
				return;
			no_qa_layout.setVisibility(View.GONE);
			showProgress(getString(R.string.refreshing));
			new QAListDownloadThread(getApplicationContext(),mHandler).start();
		} else {
			// reload the list from the server when the stored unread count
			// differs or the last QA id is missing locally
			int lastQAId = AppPref.getPrefInt(getApplicationContext(), "lqa");
			boolean check = DbManager.getInstance(getApplicationContext())
					.CheckQAIdExists(lastQAId);
			// A reload is needed when the saved unread count (written in onDestroy) differs from
			// the database, or when the last known question id "lqa" is missing locally.
			if (AppPref.getPrefInt(getApplicationContext(), "qna_count") != DbManager
					.getInstance(getApplicationContext()).getQAListUnreadCount()
					|| !check) {
				if (!Util.isNetworkOnline(getApplicationContext()))
					return;
				showProgress(getString(R.string.please_wait));
				new QAListDownloadThread(getApplicationContext(),mHandler).start();
			}
		}
		listcount = lstView.getCount();
		if (listcount == 0) {
			no_qa_layout.setVisibility(View.VISIBLE);
		} else if (listcount != 0) {
			no_qa_layout.setVisibility(View.GONE);
		}
		String mEnabledFeatures = AppPref.getPref(getApplicationContext(),
				"enabled");
		if (mEnabledFeatures != null
				&& !mEnabledFeatures.equalsIgnoreCase("")) {
			// The preference is a '*'-separated list of numbers; for example "2*3" sets bMsg and
			// bQna.
			enable(mEnabledFeatures.split("\\*"));
		}
	}
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The add button first runs a background check whose result comes back to mHandler as
			// 215 or 216.
			if (v == qa_Add) {
				if (!Util.isNetworkOnline(getApplicationContext()))
					return;
				showProgress(getString(R.string.please_wait));
				new checkAvailQaAndEconsultThread(getApplicationContext(),
						mHandler).start();
				
			}

		}

	};
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message clears the progress dialog and the swipe spinner before the branch for
			// msg.what runs.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			swipeLayout.setRefreshing(false);
			if (msg.what == 320) {
				// 320 carries the downloaded question id in arg1, and its view is opened directly.
				int qaid = msg.arg1;
				showQAView(qaid);
			}
			else if(msg.what == 321)
			{
				// sessionid_expired is not declared in this class; when it is set, it is reset and
				// a re-login starts instead of showing the error.
				if(sessionid_expired){
					sessionid_expired = false;
			        String custid = AppPref.getPref(getApplicationContext(), "custid");
			        sessionExpire();
				}
				else{
					alertMessage( getResources().getString(R.string.lbl_invalid_qaview), false, QAListActivity.this);
				}
				
			}
			else if (msg.what == 310) {
				
				// After 310 the cursor is re-queried, which also restarts the background walk when
				// no walk download is running.
				initQAListAdapter();
				if (DbManager.getInstance(getApplicationContext())
						.countQAList() == 0) {
					no_qa_layout.setVisibility(View.VISIBLE);
				} else
					no_qa_layout.setVisibility(View.GONE);
			} 
			else if (msg.what == 311) {

				if(sessionid_expired){
					sessionid_expired = false;
			        String custid = AppPref.getPref(getApplicationContext(), "custid");
			        sessionExpire();
				}
				else{
					
			        int count=lstView.getCount();
			        
			        // The panel shows only when both the database and the list view are empty, so
			        // a failed refresh keeps any rows already shown.
			        if(DbManager.getInstance(getApplicationContext()).countQAList()==0 && count==0)
			        {
			        	no_qa_layout.setVisibility(View.VISIBLE);
			        	
			        }else
			        {
			        	no_qa_layout.setVisibility(View.GONE);
			        }
				}
				
			} 
			else 
			if(msg.what == 215){
				proceedQa();
			}
			else if(msg.what == 216){
				qa_Add.setVisibility(View.VISIBLE);
				if(sessionid_expired){
					sessionid_expired = false;
			        String custid = AppPref.getPref(getApplicationContext(), "custid");
			        sessionExpire();
				}
				else{
					alertMessage( getResources().getString(R.string.lbl_invalid_tryagain), false, QAListActivity.this);
				}
			} 
			else if (msg.what == 1) {
				// Code 1 returns to MainActivity with CLEAR_TOP, removing the screens above it,
				// and closes this one.
				Intent newIntent = new Intent(getApplicationContext(),
						MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();

			} else if (msg.what == 2) {
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, QAListActivity.this);
			} else if (msg.what == 3) {
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, QAListActivity.this);

			}
		}
	};
	
	
	
	
	public void proceedQa() {
		// An availqna_count above 0, or exactly -1, opens the new-question screen. Any other
		// value, such as 0, offers a call to the front-desk number instead.
		int AvailQa = AppPref.getPrefInt(getApplicationContext(),
				"availqna_count");
		if (AvailQa > 0 || AvailQa == -1) {
			Intent newIntent = new Intent(getApplicationContext(),
					QANewActivity.class);
			startActivity(newIntent);

		} else {
			DbManager dbMgr = DbManager.getInstance(getApplicationContext());
			String mobile = dbMgr.getFrontDeskNo();
			AlertmsgToMakeCall(getResources()
					.getString(R.string.no_credits_avail), false,
					QAListActivity.this,mobile);
		}
		// The add button is made visible again on both paths.
		qa_Add.setVisibility(View.VISIBLE);
	}

	public void enable(String[] items) {
		for (String sNum : items) {

			// Each piece is parsed separately; a piece that is not a number, including an empty
			// one, makes parseInt throw.
			if (Integer.parseInt(sNum) == new Integer("4")) {
				bApt = true;
			}
			if (Integer.parseInt(sNum) == new Integer("2")) {
				bMsg = true;

			}
			if (Integer.parseInt(sNum) == new Integer("3")) {
				bQna = true;
			}
			if (Integer.parseInt(sNum) == new Integer("5")) {
				bFeedback = true;
			}

		}
	}

	final OnClickListener iconClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The home icon clears the back stack down to MainActivity whatever flag_boolean
			// holds.
			if (v == ivIcon) {
				Intent intent = new Intent(QAListActivity.this,
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				QAListActivity.this.finish();
				QAListActivity.this.onDestroy();
			} else if (v == ivBack) {
				// Back follows the same rule as onBackPressed: it returns to MainActivity only
				// when the screen was opened with flag set.
				if (flag_boolean) {
					Intent intent = new Intent(QAListActivity.this,
							MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					QAListActivity.this.finish();
					QAListActivity.this.overridePendingTransition(
							R.anim.fadein, R.anim.slide_out_right);
				} else {
					QAListActivity.this.finish();
					QAListActivity.this.overridePendingTransition(
							R.anim.empty_anim, R.anim.slide_out_right);
				}
			}
		}
	};

	final OnItemClickListener lstOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View convertView,
				int position, long id) {
			DbManager dbmgr = DbManager.getInstance(getApplicationContext());
			// The row's holder is read from the clicked view's tag, so QAListAdapter must have set
			// a QAlistHolder tag on every row.
			QAlistHolder mHolder = (QAlistHolder) convertView.getTag();
			
			completed =  mHolder.completedStatus;
			int last_repid = mHolder.last_repid;
			
			boolean checkReplyIdExists=dbmgr.checkReplyIdExists(last_repid);
			// A non-zero last reply id that is not stored locally means the cached view is stale
			// and must be downloaded again; otherwise the view opens straight away.
			if ((!checkReplyIdExists) && (last_repid != 0)) {
				
				// If the walk is already downloading this question, no second download starts; the
				// dialog stays until QaViewHandler sees the result and opens the view.
				if(current_updating_qid==mHolder.recno)
				{
					autoUpdateDisplay=true;
					showProgress("Please wait....");
					return;
				}
				if (!Util.isNetworkOnline(getApplicationContext()))
					return;
				// Blocking the id stops the walk from downloading it again. The cached view is
				// cleared before this download, whose 320 result reaches mHandler and opens the
				// view.
				Qids_blockautoupdate.add(mHolder.recno);
				recno_qid =  mHolder.recno;
				dbmgr.clearQAViewItem(mHolder.recno);
				showProgress(getString(R.string.please_wait));
				new QAViewDownloadThread(getApplicationContext(), mHandler,mHolder.recno)
						.start();	
				
			} else {
				showQAView(mHolder.recno);
			}

		}
	};

	private void initQAListAdapter() {
		Cursor c = DbManager.getInstance(getApplicationContext())
				.getQAList();
		// The adapter is created once; later calls swap in a fresh cursor so the ListView keeps
		// the same adapter.
		if (mQAlistAdapter == null) {
			mQAlistAdapter = new QAListAdapter(c, getApplicationContext());
		} else {
			mQAlistAdapter.changeCursor(c);
			mQAlistAdapter.notifyDataSetChanged();
		}
		
		Qids= new ArrayList<Integer>();
		Qids_blockautoupdate = new ArrayList<Integer>();
		// Each list reload resets the index and the blocked ids, so the walk restarts from the
		// first id. A running download continues the walk from the first id when it finishes.
		i=(current_updating_qid==0) ? 0 : -1;
		// The id list is fetched again here, so the walk works on the ids from the latest reload.
		Qids = DbManager.getInstance(getApplicationContext()).getQaListId();
		// A new walk starts only when none is running; a running one continues through
		// QaViewHandler.
		if(current_updating_qid==0)
			updateQaView();
	}
	
	private void updateQaView()
	{
		// The walk ends when offline, when i is past the last id, or after onDestroy.
		if(!Util.isNetworkOnline(getApplicationContext()) || (Qids.size()<=i) || !ActivityStatus)
			return;
		DbManager dbmgr = DbManager.getInstance(getApplicationContext());
		boolean checkQidExists=dbmgr.QaIdExistsInDetails(Qids.get(i));
		String Status=dbmgr.getQaIdReplyStatus(Qids.get(i));
		int readStatus=dbmgr.getQaDocReadStatus(Qids.get(i));
		
		try
		{
			// An id is skipped when it already has details, has status "Pending", has a doc read
			// status of 0, or was opened by the user. Each skip advances i and recurses once more.
			if(checkQidExists || (Status.equalsIgnoreCase("Pending")) || (readStatus==0)  || Qids_blockautoupdate.contains(Qids.get(i)))
			{
				i++;
				updateQaView();
			}else
			{
				new QAViewDownloadThread(getApplicationContext(), QaViewHandler,Qids.get(i))
				.start();
				// Only one walk download runs at a time; the next id is handled when QaViewHandler
				// receives the result.
				current_updating_qid=Qids.get(i);
				
			}
		}catch(Exception e)
		{
			// Any exception here, including one from a null status, is printed and the walk stops
			// without advancing i.
			e.printStackTrace();
		}
		
	}
	
	
	private Handler QaViewHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 320){
				
				if(autoUpdateDisplay)
				{
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					int qaid = msg.arg1;
					autoUpdateDisplay=false;
					showQAView(qaid);
				}
				// A successful result clears the running id and moves the walk on to the next id.
				current_updating_qid=0;
				i++;
				updateQaView();
				
			}
			else if(msg.what == 321)
			{
				if(autoUpdateDisplay)
				{
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					autoUpdateDisplay=false;
				}
				// A failed download clears the running id but does not call updateQaView, so the
				// walk resumes only on the next list reload.
				current_updating_qid=0;
				
			}
	
		
		}
		
	};

	private void showQAView(int qaid) {
		
		Intent newIntent = new Intent(getApplicationContext(),
				QAViewActivity1.class);
		newIntent.putExtra("qaid", qaid);
		// completed is the status of the row last tapped in the list, read from the row holder in
		// the click listener.
		newIntent.putExtra("qacompleted", completed);
		startActivity(newIntent);
	}
	
	private void showProgress(String title) {

		// If a dialog exists but is not showing, it is only dismissed and nothing new is shown.
		// Otherwise a new indeterminate dialog replaces the reference.
		if (mProgressDialog != null && mProgressDialog.isShowing() == false) {
			mProgressDialog.dismiss();
		} else {

			mProgressDialog = ProgressDialog
					.show(this, null, title, true);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mQAlistAdapter != null) {
			Cursor c = DbManager.getInstance(getApplicationContext())
					.getQAList();
			// Re-querying on resume picks up database changes made while another screen was in
			// front.
			mQAlistAdapter.changeCursor(c);
			mQAlistAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * selectedWeeks must parse as an integer; values other than 1, 2 or 3 delete nothing.
	 */
	public static void DataSettings(String selectedWeeks, Context context) {
		final int value = Integer.parseInt(selectedWeeks);
		long milliseconds_7;
		long milliseconds_14;
		long milliseconds_21;
		switch (value) {
		case 1:
			milliseconds_7 = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000);
			DbManager.getInstance(context).deleteQAList(milliseconds_7);
			break;
		case 2:
			// For "2" the offset is 14 × 24 × 60 × 60 × 1000 = 1,209,600,000 ms. Even the 21-week
			// case, 1,814,400,000, still fits in int arithmetic.
			milliseconds_14 = System.currentTimeMillis() - (14 * 24 * 60 * 60 * 1000);
			DbManager.getInstance(context).deleteQAList(milliseconds_14);
			break;
		case 3:
			milliseconds_21 = System.currentTimeMillis() - (21 * 24 * 60 * 60 * 1000);
			DbManager.getInstance(context).deleteQAList(milliseconds_21);
			break;
		default:
			break;
		}
	}
	
	private void sessionExpire(){
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		String mobile = dbMgr.getMobile();
		String passwordMD5 = dbMgr.getPasswordMD5();
		// Without a stored mobile number and password hash, or while offline, no re-login is
		// attempted.
		if (mobile == null || passwordMD5 == null)
			return;
	    if (!Util.isNetworkOnline(getApplicationContext()))
	        return;
	    showProgress(getString(R.string.session_expiration));
	    // The login thread gets mHandler, so its result codes are handled in the same dispatch as
	    // the other replies.
	    new CheckLoginThread(mobile, passwordMD5, mHandler, getApplicationContext(),true).start();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (flag_boolean) {
			Intent intent = new Intent(QAListActivity.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			QAListActivity.this.finish();
			QAListActivity.this.overridePendingTransition(R.anim.fadein,
					R.anim.slide_out_right);
		} else {
			QAListActivity.this.finish();

			QAListActivity.this.overridePendingTransition(R.anim.empty_anim,
					R.anim.slide_out_right);
		}
	}

	@Override
	protected void onDestroy() {
		// The unread count saved here is what onCreate later compares with the database to decide
		// whether to download the list again.
		AppPref.updatePref(getApplicationContext(), "qna_count",
				DbManager.getInstance(getApplicationContext())
						.getQAListUnreadCount());
		ActivityStatus=false;
		// The adapter's cursor is detached so the list no longer holds it after the screen is
		// destroyed.
		if (mQAlistAdapter != null)
			mQAlistAdapter.changeCursor(null);
		super.onDestroy();
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.cancel();
	}
}
