/*
 * Shows the stored message list in a swipeable list backed by a database cursor, and reloads it
 * from the network through background threads that report back to mHandler. onCreate chooses
 * whether to fetch at startup from the "flag" extra and from how the stored row count compares
 * with the "msg_count" preference. Each handler message first closes the progress dialog and stops
 * the refresh spinner, then acts on its code: list loaded or failed, template loaded or failed, or
 * a login-check result. Tapping a row or swiping it right opens that message by record number.
 * Public methods such as CompleatReadingMessage and openTemplate mark messages completed locally
 * and send a status update, sharing mProgressDialog, mMessageListAdapter and the template fields
 * with the handler.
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
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import in.telberia.adapters.newMessageListAdapter;
import in.telberia.business.PostOpCareSubHtmlBusiness;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.GetMessageTemplateThread;
import in.telberia.threads.MessageListThread;
import in.telberia.threads.MsgStatusUpdateTread;
import in.telberia.util.Util;

public class NewMessageListActivity extends CommonActivity {
	
	private static final String TAG = "NewMessageListActivity";
	
	private LinearLayout no_msg_layout,titleLayout;
	private TextView tv_subtitle;
	private SwipeListView lstMsg;
	private ImageView ivIcon, ivBack;
	private Toast m_currentToast;
	private Dialog dialog;
	private Bitmap bitmap; 
	private int listcount = 0;
	private boolean flag_boolean = false;
	private boolean shake_flag_boolean = false;
	private boolean pressed = false;
	private boolean pressedApt = false;
	private boolean bApt = false;
	private boolean bMsg = false;
	private boolean bQna = false;
	private boolean bFeedback = false;
	private long mtime;
	private int Tracker_id = 0;
	private int Tracker_msg_id ;
	private String Title;
	private int Template_msg_id;
	private String Que_order;
	private String Care_id;
	private ProgressDialog mProgressDialog;
	private SwipeRefreshLayout swipeLayout;
	private newMessageListAdapter mMessageListAdapter;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so worker threads can post results here and the UI work runs on the main thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Nulling the dialog after dismissing lets the next showProgress call build a fresh
			// one.
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
				mProgressDialog=null;
			}
			swipeLayout.setRefreshing(false);
			// Code 210 rebuilds the cursor first, so the empty view is decided from the database
			// count after the reload.
			if(msg.what==210){
				updateMessageListUI();
				if(DbManager.getInstance(getApplicationContext()).countMessageList()==0)
					no_msg_layout.setVisibility(View.VISIBLE);
				else
					no_msg_layout.setVisibility(View.GONE);
			}else if(msg.what==211){
				// sessionid_expired is inherited from CommonActivity; it is reset before re-login
				// so a later expiry triggers again.
				if(sessionid_expired){
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					sessionExpire();
				}else{
					int count=lstMsg.getCount();
					// The empty view is shown only when both the database and the list are empty.
					if ( DbManager.getInstance(getApplicationContext()).countMessageList()== 0 && count == 0) {
						no_msg_layout.setVisibility(View.VISIBLE);
					}else
						no_msg_layout.setVisibility(View.GONE);
				}
			}
			// This is a separate if chain, so codes 210 and 211 pass through it without matching.
			if(msg.what == 520){
				// Code 520 carries the loaded template in msg.obj.
				showPostOpCareView((PostOpCareSubHtmlBusiness)msg.obj);
			}else if(msg.what == 521){
				if(sessionid_expired){
					sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					sessionExpire();
				}else{
					alertMessage(getResources().getString(R.string.lbl_postopcare_error), false,NewMessageListActivity.this);
				}
			}else if(msg.what==1){
				Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();
			}else if(msg.what == 2){
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, NewMessageListActivity.this);
			}else if(msg.what == 3){
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, NewMessageListActivity.this);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_message_list);
		
		// msg_flag is seeded only when absent, so an existing value is never overwritten.
		String msg_flag = AppPref.getPref(getApplicationContext(), "msg_flag");
		if(msg_flag==null){
			AppPref.updatePref(getApplicationContext(), "msg_flag", "true");
		}
		
		no_msg_layout = (LinearLayout) findViewById(R.id.no_message_layout);
		// This first guess at the empty view comes from the preference and is replaced once the
		// list is bound.
		if(AppPref.getPrefInt(getApplicationContext(),"msg_count")==0)
			no_msg_layout.setVisibility(View.VISIBLE);
		else
			no_msg_layout.setVisibility(View.GONE);
		
		//-----------------------------Top Title Bar Setting-------------------------------
		titleLayout = (LinearLayout)findViewById(R.id_msglst.title_layout);
		tv_subtitle = (TextView)titleLayout.findViewById(R.id.sub_title);
		tv_subtitle.setText(getString(R.string.message_list));
		ivIcon = (ImageView)titleLayout.findViewById(R.id_title.img);
		ivBack = (ImageView)titleLayout.findViewById(R.id_title.img_back);
		ivIcon.setOnClickListener(iconOnClickListener);
		ivBack.setOnClickListener(iconOnClickListener);
		
		//----------------------------Swipe Layout--------------------------------------
		swipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

			@Override
			public void onRefresh() {
				// When offline no thread is started and nothing reaches the handler, so the
				// spinner has to be stopped here.
				if(Util.isNetworkOnline(getApplicationContext())){
					showProgress(getString(R.string.refreshing));
					new MessageListThread(getApplicationContext(), mHandler).start();
				}else{
					swipeLayout.setRefreshing(false);
				}
			}
		});
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, 
				android.R.color.holo_red_light);
		
		//--------------------------List View Setting------------------------------------
		
		lstMsg = (SwipeListView) findViewById(R.id_msglst.lst);
		lstMsg.setSwipeListViewListener(new BaseSwipeListViewListener(){
			@Override
			public void onOpened(int position, boolean toRight) {
				if(toRight){
					lstMsg.closeOpenedItems();
					// List positions start at 0 and the record lookup starts at 1, so the first
					// row (position 0) asks for index 1; parseInt throws if the lookup returns no
					// number.
					String RECNO = DbManager.getInstance(getApplicationContext()).getMsgRecno(position+1);
					Intent newIntent = new Intent(getApplicationContext(), MessageViewActivity.class);
					newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					newIntent.putExtra("recno", Integer.parseInt(RECNO));
					startActivity(newIntent);
				}
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
				// This undoes onStartOpen: pull-to-refresh is switched back on once a row closes.
				swipeLayout.setClickable(true);
				swipeLayout.setEnabled(true);
			}

			@Override
			public void onListChanged() {}

			@Override
			public void onMove(int position, float x) {}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				// While a row is being swiped open, other rows close and pull-to-refresh is
				// disabled so the gesture is not taken as a refresh.
				lstMsg.closeOpenedItems();
				swipeLayout.setClickable(false);
				swipeLayout.setEnabled(false);
			}

			@Override
			public void onStartClose(int position, boolean right) {}

			@Override
			public void onClickFrontView(int position) {
				String RECNO = DbManager.getInstance(getApplicationContext()).getMsgRecno(position+1);
				Intent newIntent = new Intent(getApplicationContext(), MessageViewActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent.putExtra("recno", Integer.parseInt(RECNO));
				startActivity(newIntent);
			}

			@Override
			public void onClickBackView(int position) {}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {}
		});
		// getExtras() must not be null, so this activity has to be started with an extras bundle.
		flag_boolean = getIntent().getExtras().getBoolean("flag");
		// A fetch starts in three cases: a forced refresh, a stored count differing from msg_count
		// (for example 5 rows against 7 expected), or an empty table. Each case fetches only when
		// online.
		if(flag_boolean){
			if(Util.isNetworkOnline(getApplicationContext())){
				no_msg_layout.setVisibility(View.GONE);
				showProgress(getString(R.string.refreshing));
				new MessageListThread(getApplicationContext(), mHandler).start();
			}
		}else if(DbManager.getInstance(getApplicationContext()).getMessageListCount()!=AppPref.getPrefInt(getApplicationContext(),"msg_count")){
			if(Util.isNetworkOnline(getApplicationContext())){
				no_msg_layout.setVisibility(View.GONE);
				showProgress(getString(R.string.please_wait));
				new MessageListThread(getApplicationContext(), mHandler).start();
			}
		}else if(DbManager.getInstance(getApplicationContext()).getMessageListCount()==0){
			if(Util.isNetworkOnline(getApplicationContext())){
				showProgress(getString(R.string.please_wait));
				new MessageListThread(getApplicationContext(), mHandler).start();
			}
		}
		// The adapter is created here from the cached rows, before setAdapter, so stored messages
		// show while any fetch runs.
		updateMessageListUI();
		lstMsg.setSwipeMode(1);
		lstMsg.setSwipeActionLeft(0);
		lstMsg.setSwipeActionRight(0);
		// Offsets come from the screen width: on a 1080 px screen the left offset is 360 and the
		// right is 1080.
		lstMsg.setOffsetLeft(convertOneByThree());
		lstMsg.setOffsetRight(convertOneByThree()*3);
		lstMsg.setAnimationTime(250);
		lstMsg.setSwipeOpenOnLongPress(false); 
		lstMsg.setAdapter(mMessageListAdapter);
		listcount=lstMsg.getCount();
		if(listcount==0)
			no_msg_layout.setVisibility(View.VISIBLE);
		else
			no_msg_layout.setVisibility(View.GONE);
		// "enabled" holds numeric codes joined by "*", for example "2*4" sets bMsg and bApt; the
		// asterisk is escaped because split takes a regex.
		String mEnabledFeatures = AppPref.getPref(getApplicationContext(), "enabled");
		if(mEnabledFeatures!=null){
			if(!mEnabledFeatures.equalsIgnoreCase("")){
				String[] st=mEnabledFeatures.split("\\*");
				enable(st);
			}
		}
	}
	
	public int convertDpToPixel(float dp){
	    DisplayMetrics metrics = getResources().getDisplayMetrics();
	    // DENSITY_DEFAULT is 160 dpi, so 2 dp on a 320 dpi screen gives 2 × 320 / 160 = 4 px.
	    float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);       
	    return (int) px;
	}
	
	public int convertOneByThree() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The division is integer before the float conversion, so a width of 1000 gives 333.
		float px = metrics.widthPixels/3 ;
		return (int) px;
	}
	
	public void showToast(String text){
		// Cancelling the previous toast keeps rapid calls from queuing several toasts.
		if(m_currentToast != null)
			m_currentToast.cancel();
		m_currentToast = Toast.makeText(this, text, Toast.LENGTH_SHORT); 
		m_currentToast.show();
	}
	
	public void enable(String[] items){
		for(String sNum:items){
			// Codes other than 2, 3, 4 and 5 are ignored, and a non-numeric entry throws
			// NumberFormatException.
			if(Integer.parseInt(sNum)==4){
				bApt = true;
			}
			if(Integer.parseInt(sNum)==2){
				bMsg = true;
			}
			if(Integer.parseInt(sNum)==3){
				bQna = true;
			}
			if(Integer.parseInt(sNum)==5){
				bFeedback = true;
			}
		}
	}
	private void showProgress(String title) {
		// A new indeterminate dialog is created when mProgressDialog is null; the title argument
		// is shown as the dialog's message.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else {
			mProgressDialog = ProgressDialog.show(this, null, title, true);
		}
	}
	
	private void updateMessageListUI(){
		Cursor c = DbManager.getInstance(getApplicationContext()).getMessageList();
		// The first call creates the adapter, and later calls swap in the new cursor and notify
		// the list.
		if(mMessageListAdapter == null){
			mMessageListAdapter = new newMessageListAdapter(getApplicationContext(), c, this);
		}else{
			mMessageListAdapter.changeCursor(c);
			mMessageListAdapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * Maps a week choice of 1, 2 or 3 to a cutoff 7, 14 or 21 days before now and passes it to
	 * deleteMessageList; other numbers do nothing, and non-numeric text throws.
	 */
	public static void DataSettings(String selectedWeeks,Context context) 
	{
		int value=Integer.parseInt(selectedWeeks);
		switch(value){
		 case 1:
		 {
			// The int product fits before widening: 21 days is 1,814,400,000 ms, below the int
			// limit of 2,147,483,647; for 7 days the cutoff is now minus 604,800,000 ms.
			long milliseconds_7=System.currentTimeMillis()-(7 * 24 * 3600 * 1000);
			DbManager.getInstance(context).deleteMessageList(milliseconds_7);
			break;
		 }
		 case 2:
		 {
			long milliseconds_14=System.currentTimeMillis()-(14 * 24 * 3600 * 1000);
			DbManager.getInstance(context).deleteMessageList(milliseconds_14);
			break;
		 }
		 case 3:
		 {
			long milliseconds_21=System.currentTimeMillis()-(21 * 24 * 3600 * 1000);
			DbManager.getInstance(context).deleteMessageList(milliseconds_21);
			break;
		 }
		 default:
		 {
		  	break;
		 }
		 
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so it reflects database changes made while this
		// screen was hidden.
		updateMessageListUI();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	private void sessionExpire(){
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		String mobile = dbMgr.getMobile();
		String passwordMD5 = dbMgr.getPasswordMD5();
		// Re-login needs a stored mobile number, a stored password hash and a network; otherwise
		// nothing happens and the session stays expired.
		if (mobile != null && passwordMD5!=null && Util.isNetworkOnline(getApplicationContext())) {
			showProgress(getString(R.string.session_expiration));
			new CheckLoginThread(mobile, passwordMD5, mHandler, getApplicationContext(), true).start();
		}
	}
	public void onBackPressed(){
		// super finishes this activity; MainActivity is then started with activities above it
		// cleared.
		super.onBackPressed();
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		DbManager.getInstance(getApplicationContext()).getMsgListUnreadCount();
		super.onDestroy();
		// A dialog still showing is cancelled so it does not outlive the activity window.
		if(mProgressDialog!=null&&mProgressDialog.isShowing()){
			mProgressDialog.cancel();
		}
		if(mMessageListAdapter!=null){
			// Passing a null cursor detaches the adapter from the database result.
			mMessageListAdapter.changeCursor(null);
		}
	}

	final View.OnClickListener iconOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back arrow and the title icon both return to MainActivity.
			if(v==ivBack||v==ivIcon){
				Intent intent = new Intent(NewMessageListActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
	};
	public void IgnoreMessage() {
		// Closes whichever row is swiped open and leaves the message untouched.
		lstMsg.closeOpenedItems();
	}
	public void ViewBook() {
		// Opens the consultation pager, only when online, with type 2 and flag false.
		if(Util.isNetworkOnline(getApplicationContext())){
			Intent newIntent = new Intent(getApplicationContext(), ConsultationPagerActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			newIntent.putExtra("flag", false);
			newIntent.putExtra("type", 2);
			startActivity(newIntent);
		}
		
	}
	/**
	 * Marks the record completed locally, sends status "2" for it on a background thread, and
	 * reloads the list from a fresh cursor.
	 */
	public void CompleatReadingMessage(int RECNO) {
		lstMsg.closeOpenedItems();
		DbManager.getInstance(getApplicationContext()).updateMsgTaskCompleted(RECNO);
		new MsgStatusUpdateTread(getApplicationContext(),""+RECNO,"2").start();
		Cursor c = DbManager.getInstance(getApplicationContext()).getMessageList();
		mMessageListAdapter.Refresh_using_notify(c);
	}
	/**
	 * The title and message id are kept because the code-520 result arrives later and needs them
	 * to mark this message completed.
	 */
	public void openTemplate(int postopid, int rehab_type, int msgid, String title) {
		Title = title;
		Template_msg_id = msgid;
		if(Util.isNetworkOnline(getApplicationContext())){
			showProgress(getString(R.string.please_wait));
			new GetMessageTemplateThread(getApplicationContext(), mHandler, postopid, ""+rehab_type).start();
		}
	}
	/**
	 * Uses Template_msg_id from the latest openTemplate call to mark that message done, then opens
	 * the template's title and HTML in PostOpViewActivity.
	 */
	private void showPostOpCareView(PostOpCareSubHtmlBusiness business){
		DbManager.getInstance(getApplicationContext())
		.updateMsgTaskCompleted(Template_msg_id);
		new MsgStatusUpdateTread(getApplicationContext(),""+Template_msg_id,"2").start();
		Intent newIntent = new Intent(getApplicationContext(), PostOpViewActivity.class);
		String webContent = business.getWebContent();
		newIntent.putExtra("title", business.getTitle());
		newIntent.putExtra("webcontent", webContent);
		newIntent.putExtra("image", R.drawable.post_care_white);
		startActivity(newIntent);
	}
}
