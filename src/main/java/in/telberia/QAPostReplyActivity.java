/*
 * Lets the user reply to one stored question, optionally attach a camera photo, gallery image or
 * file, and mark the question answered with a comment and rating. onCreate reads the question id
 * from the intent, shows the question's title and a relative sent-on time from DbManager, and
 * wires up the buttons. PostReply checks the input and starts QAReplyThread, whose result comes
 * back through mHandler. When that result reports no attachment, the reply is also saved to the
 * local database. Attachments are picked through a chooser dialog and arrive in onActivityResult,
 * which keeps the chosen path in capturedImageFilePath for the next post.
 */
package in.telberia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.browsefile.FilePickerActivity;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.QAReplyThread;
import in.telberia.util.Util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QAPostReplyActivity extends CommonActivity {

	/**
	 * Intent extra key under which the caller passes the question id that onCreate reads.
	 */
	public static final String QID = "qid";

	protected static final String TAG = "QAPostReplyActivity";

	/**
	 * Set by enable from the feature list kept in preferences.
	 */
	private boolean bApt = false;
	private boolean bMsg = false;
	private boolean bQna = false;
	private boolean bFeedback = false;
	
	private Button btnBack;
	private Button btnReply;
	private Button btnAttachments;

	private TextView tvQTitle;
	private TextView tvQSenton;
	private TextView tvSubTitle;

	private LinearLayout titleLayout;
	private LinearLayout feedback;

	private ImageView ivIcon;
	private ImageView ivBack;

	private EditText edtReplyContent;
	private EditText edtComments,edtAttachment;;
		
	private CheckBox chkMarkAnswer;
	private RatingBar rating;

	private ProgressDialog mProgressDialog;
	
	/**
	 * Question id taken from the intent, or -1 when the extra is missing; every database lookup
	 * and the reply thread use it.
	 */
	private int qaid;
	
	private File selectedFile;
	
	/**
	 * Attachment path handed to QAReplyThread. It stays null until the user picks a camera shot,
	 * gallery image or file, and it keeps the last pick until the activity ends.
	 */
	private String capturedImageFilePath;
	
	private Dialog dialog;
	private ImageButton qa_Add;
	private ImageButton qa_Refresh;
	
	/**
	 * Content URI created for the camera to write into. It is kept across recreation in
	 * onSaveInstanceState so the camera result can still be resolved.
	 */
	private Uri imageUri;
	private Bitmap bitmap;
	
	/**
	 * Request codes that onActivityResult uses to tell the three attachment sources apart.
	 */
	private static final int CAMERA_PIC_REQUEST = 0;
	private static final int REQUEST_PICK_FILE = 1;
    private static final int RESULT_LOAD_IMAGE = 2;
	
	/**
	 * Receives results from QAReplyThread and CheckLoginThread on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Closing the spinner before branching means every result, success or failure, clears
			// the progress opened by showProgress.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// Code 340 is a successful reply, and arg1 tells whether an attachment was sent. Only
			// when arg1 is 0 is the reply copied into the local table before the alert.
			if (msg.what == 340) {
				int attachment = msg.arg1;
				if (attachment == 0) {
					updateQAViewTableLocally();
					alertMessageQAReply(getResources().getString(R.string.lbl_qareply_success),false, QAPostReplyActivity.this);
				} else
					alertMessageQAReply(getResources().getString(R.string.lbl_qareply_success),true, QAPostReplyActivity.this);
			} else if (msg.what == 341) {
				// On failure, if the inherited sessionid_expired flag is set, the flag is reset
				// and a silent re-login is tried instead of showing an error.
				if (sessionid_expired) {
					sessionid_expired = false;

					AppPref.getPref(getApplicationContext(), "custid");

					sessionExpire();
				} else {
					alertMessage(
							getResources().getString(R.string.lbl_qareply_error), false, QAPostReplyActivity.this);

				}
			} else if (msg.what == 1) {
				// FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity and drops the
				// activities above it.
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if (msg.what == 2) {
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, QAPostReplyActivity.this);
			} else if (msg.what == 3) {
				alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, QAPostReplyActivity.this);
			}
		}
	};
	
	// Re-enables the reply button after a short delay
	private Handler HandleReplyButton = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// Only message 1, sent 1500 ms after a reply tap, turns the button back on. This
			// blocks a double post while the first tap is still being handled.
			if (msg.what == 1) {
				
				btnReply.setEnabled(true);
				
			}
		}
	};
	
	/**  Parent View Button Click start here */
	final View.OnClickListener btnReplyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves all three bottom buttons; any view that is neither back nor
			// attachments is treated as the reply button.
			if(v.getId() == R.id.btn_back){

				clearAll();
			}
			else  if (v.getId() == R.id_qanew.btn_attachments) {
				alertMessage();
			}
			else{
			// The button is disabled before PostReply runs, so even a failed validation keeps it
			// off for the 1.5 s delay.
			btnReply.setEnabled(false);
			HandleReplyButton.sendEmptyMessageDelayed(1, 1500);
			PostReply();
			}
		}
	};
	/**  Parent View Button Click end here */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		setContentView(R.layout.qaview_1);
		
		// Tapping the attachment field opens the same chooser as the attachments button.
		edtAttachment = (EditText) findViewById(R.id_qanew.edt_attachment);
		edtAttachment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertMessage();
			}
		});
		
		// Retrieve qaid from intent
		qaid = getIntent().getIntExtra(QID, -1);

		// Get the TextView for Question text & time
		tvQTitle = (TextView) findViewById(R.id_qnaview.item_qtitle);
		tvQSenton = (TextView) findViewById(R.id_qnaview.item_qsenton);

		// Setup common title bar
		titleLayout = (LinearLayout) findViewById(R.id_qnaview.title_layout);
		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		ivIcon.setOnClickListener(iconClickListener);
		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
		ivBack.setOnClickListener(iconClickListener);

		tvSubTitle = (TextView) findViewById(R.id.sub_title);
		tvSubTitle.setText(getString(R.string.btn_postreply_title));

		// Get EditText for Reply Content
		edtReplyContent = (EditText) findViewById(R.id_qnaview.edt_reply);

		// Get CheckBox for Mark As Complete
		chkMarkAnswer = (CheckBox) findViewById(R.id_qnaview.chk_mark_answer);

		// Get common bottom buttons
		btnReply = (Button) findViewById(R.id.btn_reply);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnAttachments = (Button) findViewById(R.id_qanew.btn_attachments);

		// Setup on click listener for bottom buttons
		btnBack.setOnClickListener(btnReplyClickListener);
		btnReply.setOnClickListener(btnReplyClickListener);
		btnAttachments.setOnClickListener(btnReplyClickListener);

		// Needs qaid and both question TextViews set up, so it must come after the lookups above.
		updateQuestionDetails();
		
		// For Mark As Complete
		feedback = (LinearLayout) findViewById(R.id.feedback);

		// Get EditText for Comment Content & RatingBar
		edtComments = (EditText) findViewById(R.id_qnaview.edt_comment);
		rating = (RatingBar) findViewById(R.id.getRating);

		chkMarkAnswer
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The comment and rating block is shown only while the question is being
						// marked answered; PostReply reads those fields only in that case.
						if (isChecked)
							feedback.setVisibility(View.VISIBLE);
						else
							feedback.setVisibility(View.GONE);
					}
				});
		
		// get features on/off from appPref
		
		String mEnabledFeatures = AppPref.getPref(getApplicationContext(), "enabled");
		
		// The stored feature list is a '*'-separated string of numbers; an empty or missing value
		// leaves every flag false.
		if((mEnabledFeatures != null) && (!mEnabledFeatures.equalsIgnoreCase(""))){
			
			String[] mStrings = mEnabledFeatures.split("\\*");
			
			enable(mStrings);
		}
		
	}// End OnCreate
	
	/**
	 * Parses each token as an int and sets the matching flag, e.g. "2*3*5" sets bMsg, bQna and
	 * bFeedback. Unknown numbers are ignored, and a non-numeric token throws
	 * NumberFormatException.
	 */
	public void enable(String strings[]){
		
		for (String sNum : strings) {
		
			if(Integer.parseInt(sNum) == 4)
				bApt = true;
			if(Integer.parseInt(sNum) == 2)
				bMsg = true;
			if(Integer.parseInt(sNum) == 3)
				bQna = true;
			if(Integer.parseInt(sNum) == 5)
				bFeedback = true;
		}
		
	}

	// Update the Question's Title & sent on
	private void updateQuestionDetails() {
		
		DbManager dbmgr = DbManager.getInstance(getApplicationContext());
		Cursor c = dbmgr.getQAItem(qaid);
		// The activity then manages the cursor's lifecycle; an empty cursor leaves the title and
		// time views unchanged.
		startManagingCursor(c);
		if (c.moveToFirst()) {
			   int indexTitle = c.getColumnIndex("qtitle");
			   String strTitle = c.getString(indexTitle);
			   tvQTitle.setText(strTitle);
			   
			   int indexModified = c.getColumnIndex("modified");
			   String strModified = c.getString(indexModified);
			  
			   try {
				   String formattedDOB = "";
				
					 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					 SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					
					 Date now = new Date();
					 String Today = sdf.format(now);
				
				     // Both today and the modified timestamp are reduced to midnight dates so the
				     // difference counts whole calendar days, not 24-hour spans.
				     formattedDOB = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(sdf.parse(strModified));
					 Date d1 = sdf.parse(formattedDOB);
					 // E.g. modified "2020-01-03 22:10:00" viewed on 2020-01-05 gives difD 2, so
					 // the text is "03-Jan 10:10 PM". A future timestamp gives a negative difD
					 // that matches no branch, so the text is left as it was.
					 long difD = (sdf.parse(Today).getTime() - d1.getTime())/ (1000 * 60 * 60 * 24);
					
					 if(difD == 0){
						   formattedDOB = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(sdf1.parse(strModified));
						   tvQSenton.setText(formattedDOB);
					   }
					   
					 if(difD == 1) {
						formattedDOB = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(sdf1.parse(strModified));
						tvQSenton.setText("Yesterday "+formattedDOB);
					  }
					  
					  if(difD > 1 && difD <= 365) {
						formattedDOB = new SimpleDateFormat("dd-MMM hh:mm a", Locale.getDefault()).format(sdf1.parse(strModified));
						tvQSenton.setText(formattedDOB);
					  }
					  
					  if(difD > 365) {
						formattedDOB = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.getDefault()).format(sdf1.parse(strModified));
						tvQSenton.setText(formattedDOB);
					  }
					 
				  }
					
				  catch (ParseException e) {
					e.printStackTrace();
				  }
		}
		
		
		
	}

	/**
	 * Mirrors a successful reply into the local database so the thread view shows it without a
	 * refresh from the server.
	 */
	private void updateQAViewTableLocally() {
		
		DbManager dbmgr = DbManager.getInstance(getApplicationContext());

		int patientid = Integer.parseInt(dbmgr.getPatientId());
		String dispname = dbmgr.getDispname();
		String sentOn = new SimpleDateFormat("dd-MMM-yyyy h:mm a")
				.format(new Date());
		
		// The new reply id is one past the last stored id for this question, e.g. "7" becomes "8".
		int laseRepId = Integer.parseInt(dbmgr.getReplyIDForQid(qaid));

		// Reads edtReplyContent before it is cleared below, so this order matters.
		dbmgr.saveQAView(patientid, qaid, "" + (laseRepId + 1),
				edtReplyContent.getText().toString(), sentOn, dispname, 0, "");

		dbmgr.updateMarkCompleted(qaid, chkMarkAnswer.isChecked());

		updateQuestionDetails();
		// Reset the reply content
		edtReplyContent.setText("");
	}

	// Go back to the question list
	private void clearAll() 
	{
		Intent intent = new Intent(this, QAListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("flag", false);
		startActivity(intent);
		finish();
	}

	/** Post the reply for particular question start here */
	private void PostReply() {
		
		// When the device is offline nothing happens and no message is shown.
		if (Util.isNetworkOnline(getApplicationContext())) {
			String reply = edtReplyContent.getText().toString();

			// A reply of only whitespace counts as empty.
			if (!reply.trim().equals(""))	// Validate the reply content
			{
				int marked = 0;
				String rate = "",comment = "";
				
				// Marking the question answered requires a non-blank comment; the rating is then
				// sent as its float text, e.g. 4.0 becomes "4.0".
				if (chkMarkAnswer.isChecked()) {
					marked = 1;
					
					comment = edtComments.getText().toString();
					if (!comment.trim().equals("")) // Validate for Comment & Rating
					{
						rate = rating.getRating() + "";
					} else 
					{
						alertMessage(getResources().getString(R.string.lbl_qanew_comment), false, this);
						edtComments.setText("");
						edtComments.requestFocus();
						return;
					}
				}
				
				// if everything is fine, then start the thread for QA Reply
				showProgress(getString(R.string.please_wait));
				// The thread reports back through mHandler, which closes this progress dialog.
				// capturedImageFilePath may be null when nothing is attached.
				new QAReplyThread(getApplicationContext(), mHandler, qaid, reply, 
													marked, rate,comment,capturedImageFilePath).start();
			} else 
			{
				alertMessage(getResources().getString(R.string.lbl_qanew_reply),false, this);
				
				edtReplyContent.setText("");
				edtReplyContent.requestFocus();
			}
		}
	}

	/** OnClick function for common title bar start here */
	final View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The home icon returns to MainActivity; the back arrow only finishes, using the same
			// slide-out as onBackPressed.
			if (v == ivIcon) {
				Intent intent = new Intent(QAPostReplyActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if (v == ivBack) {
				finish();
				overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);
			}
		}

	};
	/** OnClick function for common title bar end here */

	// Go to home screen
	private void gotoHome() {
		Util.backToHome(QAPostReplyActivity.this);
		
	}

	// Show the progress dialog 
	private void showProgress(String title) {

		// A new dialog is created only when none is held; mHandler sets the field to null after
		// dismissing, so the next call can show again.
		if (mProgressDialog != null) {

			if (!mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} else {

			mProgressDialog = ProgressDialog.show(this, null, title, true);
		}
	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
	
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The camera writes to imageUri, so the result intent data is not used; the URI is
			// resolved to a file path instead.
			case CAMERA_PIC_REQUEST:
				if (requestCode == CAMERA_PIC_REQUEST
						&& resultCode == RESULT_OK) {
					if (imageUri != null) {
						capturedImageFilePath = getRealPathFromURI(imageUri);
						edtAttachment.setText(capturedImageFilePath);
					}
				}
				
				break;
			case REQUEST_PICK_FILE:
				
				if (requestCode == REQUEST_PICK_FILE
						&& resultCode == RESULT_OK) {
					// FilePickerActivity returns the chosen path in the "file_path" extra.
					if (data.hasExtra("file_path")) {
						try {
							selectedFile = new File(
									data.getStringExtra("file_path"));
							
							capturedImageFilePath = selectedFile.getPath();
							edtAttachment.setText(capturedImageFilePath);
						} catch (Exception e) {
							e.printStackTrace();
							alertMessage(
									getResources().getString(
									R.string.lbl_profile_pic_fail), false, this);
						}
					}
				}
				break;

				case RESULT_LOAD_IMAGE:
					
			}
			
			// Gallery picks are handled after the switch. The returned content URI is queried for
			// its MediaStore DATA column to get a file path.
			if (requestCode == RESULT_LOAD_IMAGE
					&& requestCode == RESULT_LOAD_IMAGE
					&& resultCode == RESULT_OK && null != data) {
				
				try {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					try {
						// If the query returns no cursor, the call here throws and the outer catch
						// shows the failure alert.
						cursor.moveToFirst();

						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						capturedImageFilePath = cursor.getString(columnIndex);
						
						edtAttachment.setText(capturedImageFilePath);
					} finally {
						if (cursor != null)
							cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					alertMessage(
							getResources().getString(
							R.string.lbl_profile_pic_fail), false, this);
				}
			}
		}

	}

	/**
	 * Turns a content URI into a file path through its DATA column; when the resolver returns no
	 * cursor, the URI's own path is used as is.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		String result;
		Cursor cursor = getContentResolver().query(contentURI, null, null,
				null, null);
		if (cursor == null) {
			result = contentURI.getPath();
		} else {
			try {
				cursor.moveToFirst();
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				result = cursor.getString(idx);
			} finally {
				cursor.close();
			}
		}
		return result;

	}
	
	/**
	 * Builds a fresh attachment chooser each time, first dismissing any earlier one so two dialogs
	 * never stack.
	 */
	public void alertMessage() {

		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(this, R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.edit_profile_custom_alertdialog);
		Button camera = (Button) dialog.findViewById(R.id.camera_btn);
		Button gallary = (Button) dialog.findViewById(R.id.gallary_button);
		Button sdcard = (Button) dialog.findViewById(R.id.sdcard_button);
		Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
		
		dialog.setCancelable(true);

		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Free external space in GiB times 1024 gives MiB, e.g. 1.907 GiB becomes about
				// 1953 MiB.
				double externalMemory = getAvailableExternalMemory() * 1024;
				String value = String.valueOf(externalMemory);

				int value_external = Integer.parseInt(value.substring(0, 1));
				if (externalMemory != 0) {
					if (value_external >= 1) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.TITLE, "New Picture");
						values.put(MediaStore.Images.Media.DESCRIPTION,
								"From your Camera");
						// An empty MediaStore row is inserted to get a URI for the camera app to
						// write the full-size image into.
						imageUri = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values);
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent, CAMERA_PIC_REQUEST);
						dialog.dismiss();
					} else {
						Toast.makeText(
								getApplicationContext(),
								"There is no enough space in sdcard, please remove some content",
								Toast.LENGTH_SHORT).show();
					}
				} else {

					Toast.makeText(getApplicationContext(),
							"Please insert memory card to use the camera.",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		gallary.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				// The result arrives in onActivityResult under RESULT_LOAD_IMAGE.
				startActivityForResult(i, RESULT_LOAD_IMAGE);
				dialog.dismiss();

			}


		});

		sdcard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(QAPostReplyActivity.this,FilePickerActivity.class);
				startActivityForResult(intent, REQUEST_PICK_FILE);
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		try {
			dialog.show();
		} catch (Exception e) {
		}

	}

    /**
     * Available bytes are blocks times block size, divided by 2^30 to give GiB, e.g. 500000 blocks
     * of 4096 bytes gives about 1.907.
     */
    private double getAvailableExternalMemory(){
		
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		double gigaAvailable = 0;
		
		double bytesAvailable = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize();
		gigaAvailable = bytesAvailable / 1073741824;

		return gigaAvailable;
	}
    
    /**
     * Same calculation as above, but for the internal data partition.
     */
    public static double getAvailableInternalMemorySize() {
		
    	double gigaAvailable = 0;
    	File path = Environment.getDataDirectory();
		
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		gigaAvailable = ((double)availableBlocks * (double)blockSize)/1073741824;	
		
		return gigaAvailable;
	}
    
    // Log in again with the stored credentials when the session has expired
	private void sessionExpire() {
		
		// A re-login needs both the stored mobile number and the stored password hash. If either
		// is missing, or the device is offline, nothing is done.
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());

		String mobile = dbMgr.getMobile();
		String passwordMD5 = dbMgr.getPasswordMD5();

		if (mobile != null && passwordMD5 != null) {

			if (Util.isNetworkOnline(getApplicationContext())) {
				showProgress(getString(R.string.session_expiration));
				// The result comes back to mHandler, where code 1 opens MainActivity and codes 2
				// and 3 show the session-expired alert.
				new CheckLoginThread(mobile, passwordMD5, mHandler,
						getApplicationContext(), true).start();
			} 
		} 
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keeps the pending camera URI when the activity is recreated while the camera app is in
		// front.
		if (imageUri != null)
			outState.putString("cameraImageUri", imageUri.toString());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState.containsKey("cameraImageUri")) {
			imageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
		}

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Uses the same slide-out transition as the back arrow in the title bar.
		overridePendingTransition(R.anim.empty_anim,R.anim.slide_out_right);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling a dialog that is still showing avoids leaking its window once the activity is
		// destroyed.
		if( (mProgressDialog != null) && (mProgressDialog.isShowing()) )
			mProgressDialog.cancel();
	}
	
}
