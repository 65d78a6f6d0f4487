/*
 * Shows a single doctor Q&A thread and lets the user post a reply from local database rows and a
 * background reply thread. onCreate binds the views and calls updateQuestionDetails, which fills
 * the question header, sets the footer and icon by completion and feedback state, then refreshes
 * the conversation through updateAnswerDetails. A reply click starts QAReplyThread and shows a
 * progress dialog; the thread answers through mHandler, which dismisses the dialog and, on
 * success, saves the reply locally and redraws the thread. Every redraw re-reads the database for
 * the current qaid, so the local save must happen before the refresh.
 */
package in.telberia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.data.DbManager;
import in.telberia.holders.QAConvHolder;
import in.telberia.threads.QAReplyThread;
import in.telberia.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QnAViewActivity extends Activity {
	private static final String TAG = "QnAViewActivity";
	private static final String TITLE = "Q&A With Doctor View";
	public static final String EXTRA_QAID = "qaid";
	public static final String EXTRA_COMPLETEDSTATUS = "qastatus";
	private int qaid;
	private String completed;
	private RelativeLayout titleLayout;
	private TextView tvTitle;
	private ImageView ivIcon;
	private EditText edtReplyContent;
	private ProgressDialog mProgressDialog;
	private Button btnReply;
	private Bitmap bitmap;
	private CheckBox chkMarkAnswer;
	private ImageView ivQImg;
	private TextView tvQTitle,tvQContent,tvQSenton;
	private ScrollView mScrollView;
	private LinearLayout contentLayout;
	private RelativeLayout footerLayout;
	private TextView tvMarkedAnswer;
	private boolean checkPaddingAdded;

	/**
	 * Created during activity construction on the main thread, so every message from QAReplyThread
	 * is handled on the UI thread and can touch views directly; the dialog is dismissed first for
	 * every message code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// Code 340 stores the sent reply locally and redraws, 341 only shows an error toast,
			// 320 redraws from the database, and 321 shows an invalid-view toast; any other code
			// just closes the dialog.
			if (msg.what == 340) {
				updateQAViewTableLocally();
			} else if (msg.what == 341) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.lbl_qareply_error),
						Toast.LENGTH_SHORT).show();
			}else if (msg.what == 320) {
				updateQuestionDetails();
			} else if (msg.what == 321) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.lbl_invalid_qaview),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	final View.OnClickListener btnReplyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no network the click does nothing at all, and an empty reply is also dropped
			// silently before any thread or dialog starts.
			if (Util.isNetworkOnline(getApplicationContext())) {
				String content = edtReplyContent.getText().toString();
				if(content.equals(""))
					return;
				
				// The mark-as-answer flag is sent to the thread as 1 when checked and 0 otherwise;
				// the same checkbox state is read again after success to update the local
				// completion flag.
				boolean checked = chkMarkAnswer.isChecked();
				if (checked) {
					new QAReplyThread(getApplicationContext(), mHandler, qaid, content, 1, "", "", null).start();
				} else {
					new QAReplyThread(getApplicationContext(), mHandler, qaid, content, 0, "", "", null).start();
				}
				showProgress();
			}
		}
	};
	final View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gotoHome();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qnaview);

		// qaid falls back to -1 when the extra is absent, and every database lookup in this
		// activity uses it as the key.
		qaid = getIntent().getIntExtra(EXTRA_QAID, -1);
		completed = getIntent().getStringExtra(EXTRA_COMPLETEDSTATUS);
		// Layouts
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		tvTitle = (TextView) titleLayout.findViewById(R.id.title);
		tvTitle.setText(TITLE);
		ivIcon = (ImageView) titleLayout.findViewById(R.id.img);
		ivIcon.setOnClickListener(iconClickListener);
		ivQImg = (ImageView) findViewById(R.id.item_qimg);
		tvQTitle = (TextView) findViewById(R.id.item_qtitle);
		tvQContent = (TextView) findViewById(R.id.item_qcontent);
		tvQSenton = (TextView) findViewById(R.id.item_qsenton);
		mScrollView = (ScrollView) findViewById(R.id.scroller);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		edtReplyContent = (EditText) findViewById(R.id.edt_reply);
		btnReply = (Button) findViewById(R.id.btn_reply);
		btnReply.setOnClickListener(btnReplyClickListener);
		footerLayout = (RelativeLayout) findViewById(R.id.footer_layout);
		tvMarkedAnswer = (TextView) findViewById(R.id.lbl_marked_answer);
		chkMarkAnswer = (CheckBox)findViewById(R.id.chk_mark_answer);
		updateQuestionDetails();
	}

	private void updateQuestionDetails() {
		DbManager dbManager = DbManager.getInstance(getApplicationContext());
		Cursor c = dbManager.getQAItem(qaid);
		// When no row exists for qaid the header, footer and conversation are left as they are and
		// only the cursor is closed.
		if(c.moveToFirst()){
			int indexTitle = c.getColumnIndex("qtitle");
			String qTitle = c.getString(indexTitle);
			tvQTitle.setText(qTitle);
			int indexDesc = c.getColumnIndex("qdesc");
			String qDesc = c.getString(indexDesc);
			tvQContent.setText(Html.fromHtml(qDesc));
			int indexModified = c.getColumnIndex("modified");
			String qSenton = c.getString(indexModified);
			tvQSenton.setText(qSenton);
			
			int indexMarkedAnswer = c.getColumnIndex("iscompleted");
			int isMarkedAnswer = c.getInt(indexMarkedAnswer);
			
			int indexFeed = c.getColumnIndex("askrfeed");
			int isFeedBack = c.getInt(indexFeed);
			boolean isFeedback = false;
			// Only an askrfeed value of exactly 2 selects the feedback icon; every other value
			// keeps the normal Q&A icon.
			if(isFeedBack == 2)
				isFeedback = true;
			
			updateMaskAsAnswered(isMarkedAnswer,isFeedback);
			updateAnswerDetails();
		}
		c.close();
	}
	
	private void updateMaskAsAnswered(final int isMarkedAnswer, final boolean isFeedBack){
		// A completed question (iscompleted equal to 1) hides the reply footer and checkbox and
		// shows the answered label; any other value reopens the footer for replies.
		if(isMarkedAnswer == 1){
			footerLayout.setVisibility(View.GONE);
			tvMarkedAnswer.setVisibility(TextView.VISIBLE);
			chkMarkAnswer.setVisibility(CheckBox.GONE);
			ivQImg.setImageResource(R.drawable.answered);
		}else{
			if(isFeedBack){
				ivQImg.setImageResource(R.drawable.feedback);
			}else{
				ivQImg.setImageResource(R.drawable.qna);
			}
			footerLayout.setVisibility(View.VISIBLE);
			tvMarkedAnswer.setVisibility(TextView.GONE);
			chkMarkAnswer.setVisibility(CheckBox.VISIBLE);
			//add 10dp, scaled by the screen density, to the left padding of the checkbox, only once
			if (!checkPaddingAdded) {
				checkPaddingAdded = true;
				float scale = getResources().getDisplayMetrics().density;
				chkMarkAnswer.setPadding(chkMarkAnswer.getPaddingLeft()+(int) (10.0f * scale + 0.5f), 
						chkMarkAnswer.getPaddingTop(), 
						chkMarkAnswer.getPaddingRight(),
						chkMarkAnswer.getPaddingBottom());
			}
		}
	}

	private void updateAnswerDetails() {
		DbManager dbManager = DbManager.getInstance(getApplicationContext());
		Cursor c = dbManager.getQAViewList(qaid);
		if (c.moveToFirst()) {
			
			// Rows map to children of contentLayout by position, so a refresh reuses the child at
			// index i and its QAConvHolder tag and inflates a new row only when that index has no
			// child yet.
			for(int i=0; i<c.getCount(); i++){
				c.moveToPosition(i);
				View itemLayout = contentLayout.getChildAt(i);
				QAConvHolder mHolder;
	    		if(itemLayout == null){
					LayoutInflater inflater = getLayoutInflater();
					itemLayout = inflater.inflate(R.layout.item_qaconv, null);
	    			mHolder = new QAConvHolder();
	    			mHolder.tvTitle = (TextView) itemLayout.findViewById(R.id.item_atitle);
	    			mHolder.tvReplyContent = (TextView) itemLayout.findViewById(R.id.item_areply);
	    			mHolder.tvSentOn = (TextView) itemLayout.findViewById(R.id.item_asenton);
	    			itemLayout.setTag(mHolder);
	    			contentLayout.addView(itemLayout);
	    		}else{
	    			mHolder = (QAConvHolder) itemLayout.getTag();
	    		}
				
				int indexDispname = c.getColumnIndex("dispname");
				String dispname = c.getString(indexDispname);
				mHolder.tvTitle.setText(dispname+" says:");
				int indexSenton = c.getColumnIndex("senton");
				String senton = c.getString(indexSenton);
				mHolder.tvSentOn.setText(senton);
				int indexContent = c.getColumnIndex("sentmsg");
				String content = c.getString(indexContent);
				mHolder.tvReplyContent.setText(Html.fromHtml(content));
				int indexQaid = c.getColumnIndex("qaid");
				// This local qaid is read from each conversation row and shadows the activity
				// field only inside the loop.
				int qaid = c.getInt(indexQaid);
				mHolder.qaid = qaid;
			}
			
			// Posting the scroll defers it until after the new rows are laid out, so fullScroll
			// reaches the real bottom of the thread.
			mScrollView.post(new Runnable() {
				@Override
				public void run() {
					mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
		c.close();
	}

	private void updateQAViewTableLocally(){
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		// The stored patient id must be a decimal integer string; anything else makes parseInt
		// throw NumberFormatException here.
		int patientid = Integer.parseInt(dbMgr.getPatientId());
		String dispname = dbMgr.getDispname();
		// The pattern gives day, short month name, four-digit year, 24-hour time and an AM/PM
		// marker, which matches nothing else in this file but is stored as the reply's sent time.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm aa");
		String sentOn = formatter.format(new Date());
		// The reply text is read from the edit box here, so clearing the box must come after this
		// save and after the refresh.
		dbMgr.saveQAView(patientid,qaid,"",edtReplyContent.getText().toString(),sentOn, dispname, 0,"");
		//Mark as Completed
		boolean isCompleted = chkMarkAnswer.isChecked();
		dbMgr.updateMarkCompleted(qaid, isCompleted);
		updateQuestionDetails();
		edtReplyContent.setText("");
	}
	private void showProgress() {
		if (mProgressDialog == null || mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(QnAViewActivity.this, null,
					getString(R.string.please_wait), true);
		}
	}

	private void gotoHome() {
		Util.backToHome(QnAViewActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the dialog here keeps it from outliving the activity's window when the reply
		// thread has not answered yet.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}

}
