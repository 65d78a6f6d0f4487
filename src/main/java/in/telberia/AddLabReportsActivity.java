/*
 * Collects a lab report (a category, a description and one attachment path) and uploads it. The
 * attachment comes from the camera, the gallery or FilePickerActivity, chosen in a custom dialog.
 * Each source reports back through onActivityResult, which stores a file path in
 * capturedImageFilePath and shows it in edtAttachment. addReport requires that path and hands
 * everything to LabReportsUpdateThread with mHandler. mHandler shows the outcome, or re-logs in
 * through CheckLoginThread when the session has expired. The camera target URI is kept in the
 * saved instance state, so a result that arrives after the activity is recreated can still be
 * resolved.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.browsefile.FilePickerActivity;
import in.telberia.data.DbManager;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.LabReportsUpdateThread;
import in.telberia.util.Util;

import java.io.File;

public class AddLabReportsActivity extends CommonActivity {

	protected static final String TAG = "QANewActivity";

	private TextView tvSubTitle;
	private LinearLayout mTitleLayout;
	private ImageView ivIcon, ivBack;
	private Button btnCancel, btnAdd, btnAttachments;
	private EditText edtDescription, edtAttachment;
	private Spinner mCategorySpinner;
	private ProgressDialog mProgressDialog;
	private Bitmap bitmap;
	private Uri imageUri;
	private Dialog dialog;

	/**
	 * Request codes passed to startActivityForResult, used in onActivityResult to tell which
	 * source produced the result.
	 */
	private static final int CAMERA_PIC_REQUEST = 0;
	private static final int REQUEST_PICK_FILE = 1;
	private static final int RESULT_LOAD_IMAGE = 2;
	/**
	 * Holds the single attachment path that addReport checks; whichever source reported last
	 * replaces the earlier value.
	 */
	private String capturedImageFilePath;
	private File selectedFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_lab_reports);

		mTitleLayout = (LinearLayout) findViewById(R.id_addreports.title_layout);
		tvSubTitle = (TextView) findViewById(R.id.sub_title);
		tvSubTitle.setText(R.string.add_reports);

		ivIcon = (ImageView) mTitleLayout.findViewById(R.id_title.img);
		ivBack = (ImageView) mTitleLayout.findViewById(R.id_title.img_back);
		ivBack.setOnClickListener(iconClickListener);
		ivIcon.setOnClickListener(iconClickListener);

		btnCancel = (Button) findViewById(R.id_addreports.btn_cancel);
		btnAdd = (Button) findViewById(R.id_addreports.btn_add);
		btnAttachments = (Button) findViewById(R.id_addreports.btn_attachments);
		btnCancel.setOnClickListener(btnClickListener);
		btnAdd.setOnClickListener(btnClickListener);
		btnAttachments.setOnClickListener(btnClickListener);

		edtDescription = (EditText) findViewById(R.id_addreports.edt_description);
		edtAttachment = (EditText) findViewById(R.id_addreports.edt_attachment);
		edtAttachment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertMessage();

			}
		});
		

		// Items come from the labcategory array; addReport turns the selected position into the
		// category number.
		mCategorySpinner = (Spinner) findViewById(R.id_addreports.spinner_category);
		// lab report categories
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item, getApplicationContext()
						.getResources().getStringArray(R.array.labcategory));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCategorySpinner.setAdapter(adapter);

	}
	private void showProgress(String title) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else {
			mProgressDialog = ProgressDialog.show(this, null, title, true);
		}
	}

	private void gotoHome() {
		Util.backToHome(AddLabReportsActivity.this);
	}

	private void clearAll() {
		finish();
	}

	/**
	 * Results with any result code other than RESULT_OK, such as a cancelled camera or picker, are
	 * ignored and the previous attachment stays.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_PIC_REQUEST:
				if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK && imageUri != null) {

					// The camera wrote to imageUri, which was created before launch, so the file
					// path is resolved from that URI and not from the returned intent.
					capturedImageFilePath = getRealPathFromURI(imageUri);

					edtAttachment.setText(capturedImageFilePath);

				}
			case REQUEST_PICK_FILE:
			
				if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK && data.hasExtra("file_path")) {
					try {
						// FilePickerActivity returns a plain filesystem path in the file_path
						// extra; it is used as-is.
						selectedFile = new File(data.getStringExtra("file_path"));
						capturedImageFilePath = selectedFile.getPath();
						edtAttachment.setText(capturedImageFilePath);					

					} catch (Exception e) {
						e.printStackTrace();
						alertMessage(getResources().getString(R.string.lbl_profile_pic_fail),false, AddLabReportsActivity.this);
						
					}
				}	
				break;
			case RESULT_LOAD_IMAGE:
				if (requestCode == RESULT_LOAD_IMAGE && requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
					try {
						Uri selectedImage = data.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						// Asks the MediaStore for the DATA column of the picked image to get a
						// file path; the cursor is closed in the finally block even if reading it
						// fails.
						Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
						try {
							cursor.moveToFirst();

							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							capturedImageFilePath = cursor.getString(columnIndex);
							edtAttachment.setText(capturedImageFilePath);				
						} finally {
							cursor.close();
						}
					} catch (Exception e) {
						e.printStackTrace();						
						alertMessage(getResources().getString(R.string.lbl_profile_pic_fail),false, AddLabReportsActivity.this);
						
					}
				}
			}
		}	
	}

	final View.OnClickListener iconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == ivIcon) {
				Intent intent = new Intent(AddLabReportsActivity.this,
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);

			} else if (v == ivBack) {
				finish();
				overridePendingTransition(R.anim.empty_anim,
						R.anim.slide_out_right);
			}

		}

	};

	/**
	 * Only cancel and attachments are matched by id; any other button this listener is attached
	 * to, here only btnAdd, submits the report.
	 */
	final View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Button btn = (Button) v;

			if (btn.getId() == R.id_addreports.btn_cancel) {
				clearAll();
			}  else if (btn.getId() == R.id_addreports.btn_attachments) {
				alertMessage();

			} else {

				addReport();
			}

		}

	};
	/**
	 * Offline, the method does nothing and shows no message.
	 */
	private void addReport() {
		if (Util.isNetworkOnline(getApplicationContext())) {


			// ArrayAdapter gives each item an id equal to its position, so the first category
			// gives id 0 and is sent as "1", the second as "2".
			int category = (int) mCategorySpinner.getSelectedItemId()+1;
			String files_desc = edtDescription.getText().toString();

			// A missing or whitespace-only path blocks the upload with an alert asking for an
			// attachment.
			if (capturedImageFilePath == null || capturedImageFilePath.trim().length() == 0) {

				alertMessage(getResources().getString(R.string.lbl_report_need_attach), false, AddLabReportsActivity.this);
				
			} else {
				showProgress(getString(R.string.please_wait));
				new LabReportsUpdateThread(getApplicationContext(), mHandler, category+"" , files_desc, capturedImageFilePath).start();
			}


		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// Code 340 shows a completion alert through alertMessage_LabReportsNavigation; code
			// 341 either re-logs in or reports the error.
			if (msg.what == 340) {
				alertMessage_LabReportsNavigation(getResources().getString(
						R.string.lbl_report_added), AddLabReportsActivity.this);

			} else if (msg.what == 341) {

				// The inherited flag is cleared before retrying the login, so a later failure
				// shows the error alert unless the flag is set again.
				if (sessionid_expired) {
					sessionid_expired = false;

					sessionExpire();
				} else {

					alertMessage(
							getResources().getString(
									R.string.lbl_report_add_error), false,
							AddLabReportsActivity.this);
				}

			} else if (msg.what == 1) {
				// Clearing the top returns to an existing MainActivity instance and closes this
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
						AddLabReportsActivity.this);

			} else if (msg.what == 3) {
				alertMessage(
						getResources().getString(
								R.string.lbl_for_session_expire), false,
						AddLabReportsActivity.this);
			}
		}
	};
	/**
	 * Dismisses any earlier chooser first, so only one attachment dialog is open at a time; each
	 * of the three source buttons dismisses the dialog after launching its picker.
	 */
	public void alertMessage() {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(this, R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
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

				// The free space in gigabytes times 1024 gives megabytes, and the first character
				// of its text form is read as a digit; for example, 2.5 GB gives 2560.0, then
				// "2560.0", then 2, so the camera opens.
				double externalMemory = getAvailableExternalMemory() * 1024;
				String s_external = String.valueOf(externalMemory);
				int value_external = Integer.parseInt(s_external.substring(0, 1));

				// A result of exactly zero is treated as no memory card and only shows a toast.
				if (externalMemory != 0) {
					if (value_external >= 1) {
						// Inserting an empty MediaStore entry first gives a URI to pass as
						// EXTRA_OUTPUT, so the camera writes the full image there and
						// onActivityResult reads the path back from imageUri.
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.TITLE, "New Picture");
						values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
						imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent, CAMERA_PIC_REQUEST);
 						dialog.dismiss();

 					} else {

						Toast.makeText(getApplicationContext(), "There is no enough space in sdcard, please remove some content", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(getApplicationContext(), "Please insert memory card to use the camera.", Toast.LENGTH_SHORT).show();
				}
 			}
		});

		// The gallery result comes back under RESULT_LOAD_IMAGE and is resolved through the
		// MediaStore DATA column.
		gallary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_LOAD_IMAGE);
 				dialog.dismiss();
			}

		});

		// The file picker result comes back under REQUEST_PICK_FILE with the chosen path in the
		// file_path extra.
		sdcard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddLabReportsActivity.this,FilePickerActivity.class);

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
	 * Free bytes are available blocks times block size, divided by 1024³ to give gigabytes; for
	 * example, 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, about 3.81 GB.
	 */
	private double getAvailableExternalMemory() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		double gigaAvailable = (stat.getAvailableBlocks() * (double) stat.getBlockSize()) / (1024 * 1024 * 1024);
		return gigaAvailable;
	}

	/**
	 * Uses the same block arithmetic as getAvailableExternalMemory, applied to the data directory
	 * instead of external storage.
	 */
	public static double getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		double gigaAvailable = (availableBlocks * (double) blockSize) / (1024 * 1024 * 1024);
		return gigaAvailable;
	}

	/**
	 * Re-login runs only when both the stored mobile number and the password hash exist and the
	 * network is up; its reply reaches mHandler under codes 1 to 3.
	 */
	private void sessionExpire() {
		DbManager dbMgr = DbManager.getInstance(getApplicationContext());

		String u_name = dbMgr.getMobile();
		String p_word = dbMgr.getPasswordMD5();

		if (u_name != null && p_word != null) {
			if (Util.isNetworkOnline(getApplicationContext())) {
				showProgress(getString(R.string.session_expiration));
				new CheckLoginThread(u_name, p_word, mHandler,
						getApplicationContext(), true).start();
			}
		}
	}

	/**
	 * When the resolver returns no cursor, the URI's own path is returned; otherwise the
	 * MediaStore DATA column of the first row is returned.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		Cursor cursor = getContentResolver().query(contentURI, null, null,null, null);
		if (cursor == null) {
			return contentURI.getPath();
		} else {
			try {
				cursor.moveToFirst();
				int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				return cursor.getString(idx);
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Keeps the pending camera target, since the activity may be recreated while the camera app is
	 * in front, and without it the camera result could not be resolved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (imageUri != null) {
			outState.putString("cameraImageUri", imageUri.toString());

		}
	}

	/**
	 * Restores imageUri before onActivityResult needs it for the camera branch.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("cameraImageUri")) {
			imageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.cancel();
	}

}
