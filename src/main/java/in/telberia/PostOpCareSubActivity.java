/*
 * Shows the post-op care sub-items for the record number passed in the intent, listed from a
 * DbManager cursor, and opens PostOpViewActivity with an item's stored HTML when it is tapped.
 * While the list is set up, updateCareContents walks the content ids one at a time and starts a
 * PostOpCareSubHtmlThread for each entry whose stored content is empty. Each 520 reply on
 * CareContentViewHandler advances index i and continues the walk. A tapped item whose content is
 * missing is fetched on mHandler, where 520 opens the viewer and 521 either re-logins through
 * CheckLoginThread or shows an error. Both threads report back to mHandler through message codes.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.adapters.PostOpCareSubAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.holders.PostOpSubHolder;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.PostOpCareSubHtmlThread;
import in.telberia.util.Util;

import java.util.ArrayList;

public class PostOpCareSubActivity extends CommonActivity {

	private static final String TAG = "PostOpCareSubActivity";
	/**
	 * Match the literal extra keys "title" and "recno" that onCreate reads.
	 */
	public static final String TITLE1 = "title";
	public static final String POSTTOPRECORDNUMBER = "recno";
	
	private LinearLayout titleLayout;
	private ImageView ivIcon;
	private ImageView ivBack;
	private String subtitle;
	private String title;
	private int recType;
	private int recno;
	private int img;
	private int careId;
	/**
	 * Current position in contentids and rehabtypeid for the prefetch walk; reset to 0 in
	 * initPostOpListAdapter.
	 */
	private int i;

	private TextView tvSubTitle;
	private String webContent = null;
	private ProgressDialog mProgressDialog;
	private PostOpCareSubAdapter mpostOplistAdapter;
	/**
	 * Content id of the last tapped item; showPostOpCareView reads the stored HTML by it, so it
	 * must be set before any fetch reply arrives.
	 */
	public int CONTENT_ID=0;
	private ListView lstPostOp;
	private Bitmap bitmap;
	private boolean bApt=false;
	private boolean bMsg=false;
	private boolean bQna=false;
	private boolean bFeedback=false;
	private Toast m_currentToast;
	/**
	 * Parallel to rehabtypeid by index i; updateCareContents checks only this list's size, so
	 * rehabtypeid needs at least as many entries.
	 */
	private ArrayList<Integer> contentids;
	private ArrayList<Integer> rehabtypeid;
	/**
	 * True from onCreate until onDestroy; a prefetch reply arriving after destruction starts no
	 * new thread.
	 */
	private boolean ActivityStatus;
	// loading listener
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Every reply ends the wait begun by showProgress, so the dialog is dropped before the
			// code is handled.
			if (PostOpCareSubActivity.this.mProgressDialog != null) {
				PostOpCareSubActivity.this.mProgressDialog.dismiss();
				PostOpCareSubActivity.this.mProgressDialog = null;
			}

			// 520: content loaded, 521: request failed
			if (msg.what == 520) {
				showPostOpCareView();
			} else if (msg.what == 521) {
				// When the shared flag marks the session expired, it is reset and a silent
				// re-login is tried instead of the error alert.
				if (CommonActivity.sessionid_expired) {
					CommonActivity.sessionid_expired = false;
					AppPref.getPref(getApplicationContext(), "custid");
					sessionExpire();
				} else {
					alertMessage(getResources()
									.getString(R.string.lbl_postopcare_error),
									false, PostOpCareSubActivity.this);
				}
			} else if (msg.what == 1) {
				// Code 1 returns to MainActivity, clearing activities above it; codes 2 and 3 show
				// the session-expired alert.
				Intent newIntent = new Intent(getApplicationContext(),
						MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();
			} else if (msg.what == 2) {
				alertMessage(
						getResources().getString(R.string.lbl_for_session_expire),
						false, PostOpCareSubActivity.this);
			} else if (msg.what == 3) {
				alertMessage(
						getResources().getString(R.string.lbl_for_session_expire),
						false, PostOpCareSubActivity.this);
			}
		}
	};

	// prefetches the remaining care contents one after another
	private Handler CareContentViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Only 520 continues the walk; a 521 starts no further thread, so prefetching stops at
			// the first failure.
			if (msg.what == 520) {
				i++;
				updateCareContents();
			} else if (msg.what == 521) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right,R.anim.empty_anim);
		setContentView(R.layout.postopcare_sub_activity);
		ActivityStatus = true;
		title = getIntent().getStringExtra("title");
		// Defaults to -1 when absent; the value is passed straight to the DbManager list queries.
		recno = getIntent().getIntExtra("recno", -1);

		titleLayout = (LinearLayout) findViewById(R.id_postop.title_layout);
		tvSubTitle = (TextView) findViewById(R.id.sub_title);
		if (title != null) {
			tvSubTitle.setText(title);
		} else {
			tvSubTitle.setText(getString(R.string.post_subtitle));
		}
		ivBack = (ImageView) titleLayout
				.findViewById(R.id_title.img_back);

		ivBack.setOnClickListener(iconClickListener);

		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		ivIcon.setOnClickListener(iconClickListener);
		

		/* Initialize post-op list */
		lstPostOp = (ListView) findViewById(R.id_postop.lst);

		// Also starts the prefetch, which needs ActivityStatus already set to true.
		initPostOpListAdapter();
		lstPostOp.setAdapter(mpostOplistAdapter);
		lstPostOp.setOnItemClickListener(lstOnItemClickListener);
		
		// The preference holds '*'-separated feature codes, e.g. "2*4" sets bMsg and bApt.
		String mEnabledFeatures = AppPref.getPref(getApplicationContext(),"enabled");
		if (mEnabledFeatures != null && !(mEnabledFeatures.equalsIgnoreCase(""))) {
			enable(mEnabledFeatures.split("\\*"));
		}
	}

	public void showToast(String text) {
		if (m_currentToast != null) {
			m_currentToast.cancel();
		}
		m_currentToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		m_currentToast.show();
	}
	
	/**
	 * Each item must be numeric or parseInt throws NumberFormatException; codes other than 2, 3, 4
	 * and 5 are ignored.
	 */
	public void enable(String[] items) {
		for (String sNum : items) {
			if(Integer.parseInt(sNum)==4)
			{
				bApt=true;
			}if(Integer.parseInt(sNum)==2)
			{
				bMsg=true;
			}if(Integer.parseInt(sNum)==3)
			{
				bQna=true;
			}if(Integer.parseInt(sNum)==5)
			{
				bFeedback=true;
			}
		}
		
	}
	
	final AdapterView.OnItemClickListener lstOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View convertView,
				int position, long id) {

			// The holder is the row's view tag, filled by PostOpCareSubAdapter.
			final PostOpSubHolder mHolder = (PostOpSubHolder) convertView.getTag();

			subtitle = mHolder.Name.getText().toString();
			careId =mHolder.postOpId;
			recType =mHolder.rectype;

			int Icon = mHolder.icontype;
			// Icon types 1 to 9 pick a header drawable; any other value falls back to unknown.
			switch (Icon) {
			case 1:
				img = R.drawable.alaram;
				break;
			case 2:
				img = R.drawable.surgery_info;

				break;
			case 3:
				img = R.drawable.excersice;
				break;

			case 4:
				img = R.drawable.note;

				break;
			case 5:
				img = R.drawable.medicine;
				break;
			case 6:
				img = R.drawable.lifestyle;
				break;
			case 7:
				img = R.drawable.follow_up;

				break;

			case 8:
				img = R.drawable.what_except;
				break;
			case 9:
				img = R.drawable.nutrision;

				break;
				
			default:
				img = R.drawable.unknown;
			}
			CONTENT_ID=mHolder.contentid;
			String content = DbManager.getInstance(
					getApplicationContext()).getCareContent(CONTENT_ID);
			// Content longer than one character counts as stored; otherwise it is fetched when
			// online, and nothing happens when offline.
			if(content.length()>1)
			{
				showPostOpCareView();	
			}
			else
			{
				if (Util.isNetworkOnline(getApplicationContext())) {
					showProgress(getString(R.string.please_wait));
					// The reply lands on mHandler, whose 520 opens the viewer using CONTENT_ID.
					new PostOpCareSubHtmlThread(getApplicationContext(),
							mHandler,mHolder.postOpId, ""+ mHolder.rectype).start();
				}
			}
		}
	};
	

	final View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == ivIcon) {
				Intent intent = new Intent(PostOpCareSubActivity.this,
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
	    		startActivity(intent);

	    		finish();
	    		PostOpCareSubActivity.this.overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);

			} else if (v == ivBack) {
				finish();
				PostOpCareSubActivity.this.overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
			}
		}
	};

	/**
	 * On a later call the existing adapter swaps to the new cursor instead of being rebuilt.
	 */
	private void initPostOpListAdapter() {

		Cursor c = DbManager.getInstance(getApplicationContext())
				.getPostOpSubList(recno);

		if (mpostOplistAdapter == null) {
			mpostOplistAdapter = new PostOpCareSubAdapter(
					getApplicationContext(), c);
		} else {
			mpostOplistAdapter.changeCursor(c);
			mpostOplistAdapter.notifyDataSetChanged();
		}
		contentids = new ArrayList<Integer>();
		rehabtypeid = new ArrayList<Integer>();
		
		i=0;
		contentids =DbManager.getInstance(
				getApplicationContext()).getContentIdList(recno);
		rehabtypeid = DbManager.getInstance(
				getApplicationContext()).getCareTypeIdList(recno);
		
		// Starts the prefetch once both id lists are loaded for recno.
		updateCareContents();
	}

	/**
	 * Recurses past entries that already have content and stops at the first empty one, resuming
	 * when that fetch replies. Example: contents "x", "", "y" with i=0 skip to i=1, start a
	 * thread, then on 520 move to i=2, skip it and end at size 3. The thread gets recno and the
	 * entry's rehab type id.
	 */
	private void updateCareContents() {
		if (Util.isNetworkOnline(getApplicationContext())) {
			if(contentids.size()>i)
			{
				if(ActivityStatus)
				{
				DbManager dbmgr = DbManager.getInstance(getApplicationContext());
				String content = dbmgr.getCareContent(contentids.get(i));
				if(content.length()==0)
				{	
					String eprehabid = String.valueOf(rehabtypeid.get(i));
					new PostOpCareSubHtmlThread(getApplicationContext(),
							CareContentViewHandler, recno, "" + eprehabid).start();
				}else{
					i++;
					updateCareContents();
					}
				}
			}
		}
	}


	/**
	 * Creates a new indeterminate dialog unless a dialog is held that is not showing, in which
	 * case that one is only dismissed.
	 */
	private void showProgress(String title) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else {
			mProgressDialog = ProgressDialog.show(this, null, title, true);
		}
	}
	

	/**
	 * Re-reads the content from the database so HTML stored by a just-finished fetch is included.
	 */
	private void showPostOpCareView() {
		Intent newIntent = new Intent(getApplicationContext(),PostOpViewActivity.class);
				webContent = DbManager.getInstance(
				getApplicationContext()).getCareContent(CONTENT_ID);
		newIntent.putExtra("title", subtitle);
		newIntent.putExtra("webcontent", webContent);
		newIntent.putExtra("image",img);
		startActivity(newIntent);
	}

	/**
	 * Logs in again with the stored mobile and MD5 password; does nothing if either is null or the
	 * device is offline.
	 */
	private void sessionExpire() {
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());

		String mobile = dbMgr.getMobile();
		String passwordMD5 = dbMgr.getPasswordMD5();

		if ((mobile != null) && (passwordMD5 != null)) {
			if (Util.isNetworkOnline(getApplicationContext())) {
				showProgress(getString(R.string.session_expiration));
				new CheckLoginThread(mobile, passwordMD5, mHandler,
						getApplicationContext(), true).start();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared first so a pending prefetch reply cannot start another thread; the adapter is
		// then detached from its cursor.
		ActivityStatus = false;
		if (mpostOplistAdapter != null) {
			mpostOplistAdapter.changeCursor(null);
		}
		super.onDestroy();
		// A dialog still showing is cancelled so it does not outlive the activity window.
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
			}
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();
		PostOpCareSubActivity.this.overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}
}
