/*
 * Lets the user view and change the stored profile: name, email, mobile, birth date or, for
 * maternity accounts, expected delivery date, gender, data period, notification choice and
 * picture, plus a location and referral doctor for some customer types. onCreate wires the views
 * and fills them from the first profile row in the local database through updateProfile. It then
 * loads locations and doctors from the database, or through background threads when the tables are
 * empty. Every thread reports back through mHandler, which runs on the UI thread, dismisses any
 * progress dialog and dispatches on msg.what. Saving validates the form in editProfile, converts
 * dates back to dd-MM-yyyy and hands the values, with the chosen picture's file path, to
 * EditProfileThread; message 510 then updates preferences and the stored doctor.
 */
package in.telberia;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.EditProfileThread;
import in.telberia.threads.GetAppNewLocationThread;
import in.telberia.threads.GetLocationDoctorThread;
import in.telberia.threads.InfoImageDownloader;
import in.telberia.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class EditProfileActivity extends CommonActivity {
	private static final String TAG = "EditProfileActivity";

	private Button button_update, button_back;
	private EditText edt_Name, edt_Email, edt_Mobile;
	private TextView tv_Dob, tv_Edd, tv_Edd_lable;
	private RadioGroup notification_group; 
	private RadioButton checkedRadioButton;
	/**
	 * Each picker is built lazily on its first opening and then reused, so later openings show the
	 * date last picked rather than the stored one.
	 */
	private CustomDialog BirthdatePickDialog, EDDdatePickDialog;
	private ProgressDialog mProgressDialog;
	/**
	 * RefDoctorId and LocationId are read from the profile row in updateProfile. A value of 0
	 * means none is saved, which stops preselection in the spinners and makes updateLocation show
	 * the placeholder list.
	 */
	private int  notification, RefDoctorId, LocationId; 
	private LinearLayout titleLayout;
	private ImageView ivBack, ivIcon, profileImg;
	private RelativeLayout layLocation, layDoctors;
	private ProgressBar pbrLocation, pbrRefDoc, pbr_downloadimg;
	private static boolean updated_Image_Boolean = false;
	private Spinner gender_Spinner, datasetting_spinner, SpnLocation, SpnDoctor;
	private TextView tvSubTitle;
	/**
	 * Holds the picture last decoded by onPhotoTaken, rotated when its EXIF data asks for it.
	 */
	private Bitmap bitmap;
	private String[] ProfileNameSplit;
	private String selectedRadioValue,	data_settings;
	
	private Map<String, Integer> ReferalDoc = new HashMap<String, Integer>();
	private Bitmap profileBitmap;
	private DbManager mDbMgr;
	private boolean isMaternity = false;
	/**
	 * File path of the camera shot or gallery pick, resolved in onActivityResult. It stays null
	 * until a picture is chosen and is passed as-is to EditProfileThread.
	 */
	private String capturedImageFilePath;
	/**
	 * MediaStore row the camera writes into. It is kept across activity recreation by
	 * onSaveInstanceState so the result can still be resolved after the camera returns.
	 */
	private Uri imageUri;

	private Dialog dialog;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult ignores any other code.
	 */
	private static final int CAMERA_PIC_REQUEST = 0;
	private static final int RESULT_LOAD_IMAGE = 1;
	
	/**
	 * Day, month and year parsed from the stored dates in that order, for example "07-03-1990"
	 * gives {7, 3, 1990}. Each array stays null when no date is stored, and the click listener
	 * then opens the picker on today.
	 */
	private int[] items_dob,items_edd ;
	/**
	 * Position of the checked notification radio button, sent to EditProfileThread as the
	 * notification choice.
	 */
	private int checkedIndex;

	/**
	 * Created on the main thread, so every message posted by the worker threads runs here on the
	 * UI thread. Any progress dialog is dismissed before dispatching, whatever the code.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// 522 carries the profile Bitmap in msg.obj, and 523 falls back to the camera
			// placeholder. Either way the image progress bar is hidden.
			if (msg.what == 522) {
				profileImg.setImageBitmap((Bitmap) msg.obj);
				pbr_downloadimg.setVisibility(View.INVISIBLE);
			} else if (msg.what == 523) {

				profileImg.setImageDrawable(getResources().getDrawable(R.drawable.camera_btn_click));
				pbr_downloadimg.setVisibility(View.INVISIBLE);
			} else if (msg.what == 510) {
				// On 510 the doctor name and id are looked up for the row currently selected in
				// the doctor spinner and written back through UpdateDrName, before the success
				// alert and the name and email preferences.
				String DoctorName= DbManager.getInstance(getApplicationContext()).getRefralDocName(SpnDoctor.getSelectedItemId());
				int DoctorId = DbManager.getInstance(getApplicationContext()).getRefralDocId(SpnDoctor.getSelectedItemId());
				UpdateDrName(DoctorName,DoctorId);
				alertMessage_HomescreenNavigation(
						getResources().getString(R.string.lbl_profile_sucessful), false, EditProfileActivity.this);
				String pname = edt_Name.getText().toString();
				String email = edt_Email.getText().toString();	
				if(pname != null && pname.trim() != "") {
				AppPref.updatePref(getApplicationContext(), "patientName", pname);
				} else {
					AppPref.updatePref(getApplicationContext(), "patientName", null);
				}
				if(email != null && email.trim() != "") { 
					AppPref.updatePref(getApplicationContext(), "mail", email);
				} else {
					AppPref.updatePref(getApplicationContext(), "mail", null);
				}
			}
			else if (msg.what == 511) {
				// On 511 the inherited sessionid_expired flag picks the path. When it is set, the
				// flag is cleared and a silent re-login is tried through sessionExpire; otherwise
				// the profile-failure alert is shown.
				if(sessionid_expired){
					sessionid_expired=false;
					String custid = AppPref.getPref( getApplicationContext(), "custid");
					sessionExpire();
				}
				else{
					alertMessage(
							getResources().getString(R.string.lbl_profile_fail), false, EditProfileActivity.this);
				}
			}else if (msg.what == 1) {
				// Code 1 returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so the activities
				// above it, this one included, are removed from the back stack.
				Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();

			} else if (msg.what == 2) {
				alertMessage(
						getResources().getString(R.string.lbl_for_session_expire), false, EditProfileActivity.this);

			} else if (msg.what == 3) {
				alertMessage(
						getResources().getString(R.string.lbl_for_session_expire), false, EditProfileActivity.this);
			}	else if (msg.what == 120) {
				// Codes 120 to 223 drive the location and doctor spinners. The success codes
				// refill them from the database, while the failure codes hide the progress bar and
				// show the placeholder lists.
				updateLocation();
			} else if (msg.what == 121) {
				pbrLocation.setVisibility(View.GONE);
				alertMessage( getResources().getString( R.string.lbl_aptlocation_error ), false, EditProfileActivity.this );
				showEmptyLocation();
			} else if (msg.what == 222) {
				updateDoctors();
			} else if (msg.what == 223) {
				Toast.makeText(getApplicationContext(), "No Doctors available in selected location", Toast.LENGTH_SHORT).show();
				showEmptyDocs();
				pbrRefDoc.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Runs whenever a location row is selected, including the selection made by updateLocation. It
	 * maps the adapter row id to the location's recno and customer id through mDbMgr, so
	 * updateProfile must have set mDbMgr first.
	 */
	final AdapterView.OnItemSelectedListener locationItemSelectedListener =
            new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent,View v, int position, long id) {
        	int locationid = mDbMgr.getAptLocationRecno( id ) ;
        	String cid = mDbMgr.getAptLocationCustId( id ) ;
                // A recno of 0 means the row did not resolve to a location, so the doctor spinner
                // is left as it is. When the doctors are not cached and the device is offline,
                // nothing happens either.
                if (locationid != 0) {
                	DbManager dbmgr  = DbManager.getInstance(getApplicationContext());
                	boolean checkLocIdExists = dbmgr.CheckLocationIdExistsInLocDrTabel(locationid);
                	if(checkLocIdExists == false) {
                		if (Util.isNetworkOnline(getApplicationContext())) {
                        	pbrRefDoc.setVisibility(View.VISIBLE);
                        	new GetLocationDoctorThread(getApplicationContext(),
                        			mHandler,locationid,cid).start();
                    	} 
                	}  else {
                		updateDoctors();
                	}
                	
                }
            }
           
            public void onNothingSelected(AdapterView<?> parent) {
            }
    };

	/**
	 * RadioGroup.check in updateProfile also fires this listener, so checkedIndex reflects the
	 * stored choice even if the user never touches the group.
	 */
	RadioGroup.OnCheckedChangeListener rg_listener = new RadioGroup.OnCheckedChangeListener(){
		public void onCheckedChanged(RadioGroup group, int checkedId){
			selectedRadioValue = ((RadioButton) EditProfileActivity.this.findViewById(group.getCheckedRadioButtonId())).getText().toString();
			checkedRadioButton = (RadioButton) group.findViewById(checkedId);
			checkedIndex = group.indexOfChild(checkedRadioButton);
		}
	};

	/**
	 * The home icon clears everything above MainActivity, and the back arrow simply finishes with
	 * the slide-out animation.
	 */
	final View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == ivIcon) {
				Intent intent = new Intent(EditProfileActivity.this,
						MainActivity.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if (v == ivBack) {
				finish();
				overridePendingTransition( R.anim.empty_anim, R.anim.slide_out_left );
			}
		}

	};

	View.OnClickListener updateClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// One listener serves the update and back buttons, the two date fields, the profile
			// image and the mobile field, and it tells them apart by view identity.
			if (v == button_update) {
				editProfile();
			} else if (v == tv_Dob ) {
				// A stored DOB opens the picker on that day, month and year; without one the
				// picker opens on today.
				if(items_dob!= null) {
				if(items_dob.length > 0) {
					showBirthDateDialog(items_dob[0] , items_dob[1],items_dob[2]);
				}
				} else {
					 showCurrentBirthDateDialog();
				}
			} else if (v == tv_Edd) {
				if(items_edd!= null) {
				if(items_edd.length > 0) {
					showEddDateDialog(items_edd[0] , items_edd[1],items_edd[2]);
				}
				} else {
					 showCurrentEddDateDialog();
				}
			} else if(v == button_back) {
				finish();
				overridePendingTransition( R.anim.empty_anim, R.anim.slide_out_left );
	    	} else if (v == profileImg) {
	    		alertMessage();
			} else if (v == edt_Mobile) {

				// Tapping the mobile field only shows a toast chosen by custtype: 1 and 2 have
				// their own messages, and any other value gets the third.
				if(AppPref.getPrefInt(getApplicationContext(),"custtype") == 1)
				{
					Toast.makeText(getApplicationContext(),
							getString(R.string.non_editable_hospita), Toast.LENGTH_SHORT).show();
				} else if(AppPref.getPrefInt(getApplicationContext(),"custtype") ==  2){
					Toast.makeText(getApplicationContext(),
							getString(R.string.non_editable_college), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.non_editable_corporate), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Both listeners write the date as dd-MMM-yyyy, for example "07-Mar-1990", which is the
	 * pattern editProfile parses back before converting to dd-MM-yyyy.
	 */
	final DatePickerDialog.OnDateSetListener BirthdateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, monthOfYear, dayOfMonth);
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy",Locale.getDefault());
			tv_Dob.setText(sdf.format(cal.getTime()));
		}

	};
	final DatePickerDialog.OnDateSetListener EdddateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, monthOfYear, dayOfMonth);
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy",Locale.getDefault());
			tv_Edd.setText(sdf.format(cal.getTime()));
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_left, R.anim.empty_anim);
		setContentView(R.layout.edit_profile_activity);
		titleLayout = (LinearLayout) findViewById(R.id_main.title_layout);
		datasetting_spinner=(Spinner)findViewById(R.id.spinner_datasettings);
		final ArrayAdapter<String> datasetting_adapter=new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item,
				getResources().getStringArray(R.array.datasettings));
		datasetting_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		datasetting_spinner.setAdapter(datasetting_adapter);
		// Position 2 is only a default; updateProfile overrides it from the stored mweek value.
		datasetting_spinner.setSelection(2);
		notification_group = (RadioGroup) findViewById(R.id.radiogroup_for_datasettings);
		notification_group.setOnCheckedChangeListener(rg_listener);
		button_update = (Button) findViewById(R.id.btn_update);
		button_back =(Button) findViewById(R.id.btn_back);
		button_update.setOnClickListener(updateClickListener);
		button_back.setOnClickListener(updateClickListener);
		edt_Name = (EditText) findViewById(R.id.edt_name);
		edt_Email = (EditText)findViewById(R.id.edt_email);
		edt_Mobile = (EditText)findViewById(R.id.edt_mobile);
		tv_Dob = (TextView)findViewById(R.id.tv_dob);
		tv_Edd = (TextView)findViewById(R.id.tv_edd);
		tv_Edd_lable = (TextView)findViewById(R.id.tv_edd_lable);
		edt_Mobile.setOnClickListener(updateClickListener);
		gender_Spinner = (Spinner) findViewById(R.id.spn_gender);
		final ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item,
				getResources().getStringArray(R.array.gender));
		genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gender_Spinner.setAdapter(genderAdapter);
		ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
		profileImg = (ImageView) findViewById(R.id.profile_img); 
		profileImg.setOnClickListener(updateClickListener);
		pbr_downloadimg = (ProgressBar) findViewById(R.id.prg_img);
		profileImg.setImageDrawable(getResources().getDrawable(R.drawable.camera_btn_click));
		ivIcon.setOnClickListener(iconClickListener);
		ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
		ivBack.setOnClickListener(iconClickListener);
		tvSubTitle = (TextView) findViewById(R.id.sub_title);
		tvSubTitle.setText(getString(R.string.edit_profile_subtitle));
		tv_Dob.setOnClickListener(updateClickListener);
		tv_Edd.setOnClickListener(updateClickListener);
		// A maternity account is always saved as gender 2 in editProfile, so the gender spinner is
		// hidden and the due-date field is shown instead.
		int  maternity = AppPref.getPrefInt(getApplicationContext(), "is_maternity");
		if(maternity == 1) {
			isMaternity = true;
			gender_Spinner.setVisibility(View.GONE);
			tv_Edd.setVisibility(View.VISIBLE);
			tv_Edd_lable.setVisibility(View.VISIBLE);
		} else {
			isMaternity = false;
		}
		// FETCH PROFILE IMAGE FROM LOCAL OR DOWNLOAD FROM SERVER
				String profile_path = AppPref.getPref(this, "profile_pic");
				// Paths of 5 characters or fewer are treated as no picture. Otherwise a copy
				// cached under the icon name is used, or InfoImageDownloader fetches it and
				// reports to mHandler.
				if (profile_path != null && profile_path.length()>5) 
				{

					String Profile_name = Util.getIconName(
							profile_path);
					Bitmap bitmap_old = Util.getInfoImage(getApplicationContext(),
							Profile_name);
					if (bitmap_old != null) 
					{
						profileImg.setImageBitmap(bitmap_old);
						pbr_downloadimg.setVisibility(View.INVISIBLE);

					} 
					else {
						new InfoImageDownloader(profile_path,
								getString(R.string.api_base), Profile_name,
								getApplicationContext(), mHandler).start();
						pbr_downloadimg.setVisibility(View.VISIBLE);
					}

				} 
				else 
				{
					
					profileImg.setImageDrawable(getResources().getDrawable(R.drawable.camera_btn_click));
					pbr_downloadimg.setVisibility(View.INVISIBLE);
				}
				layLocation = (RelativeLayout) findViewById(R.id.lay_location);
				layDoctors = (RelativeLayout) findViewById(R.id.lay_doctors);
				SpnLocation = (Spinner) findViewById(R.id_newreg.spn_location);
				SpnLocation.setOnItemSelectedListener(locationItemSelectedListener);
				// Both spinners start disabled and are filled later by updateLocation and
				// updateDoctors.
				SpnLocation.setEnabled(false);
				pbrLocation = (ProgressBar) findViewById(R.id_newreg.pbr_location);
				SpnDoctor = (Spinner) findViewById(R.id_newreg.spn_selectdoc);
				SpnDoctor.setEnabled(false);
				pbrRefDoc = (ProgressBar) findViewById(R.id_newreg.pbr_refdoc);
				// Has to run before initLocation, because it sets mDbMgr, LocationId and
				// RefDoctorId, which the location and doctor code read.
				updateProfile();
				// Customer types above 1 get no location or doctor section, so initLocation runs
				// only for types 1 and below.
				if(AppPref.getPrefInt(getApplicationContext(),"custtype") >  1) {
					layLocation.setVisibility(View.GONE);
					layDoctors.setVisibility(View.GONE);
				} else {
					initLocation();
				}	
	}
	
	/**
	 * Saves the doctor name and id through DbManager.updateReferalDoc after a successful update.
	 */
	private void UpdateDrName(String Drname,int DrId ){
		DbManager dbmgr  = DbManager.getInstance(getApplicationContext());
	    dbmgr.updateReferalDoc(Drname,DrId);
	}
	/**
	 * Picks the location source by custtype: appointment locations for type 1, and the service
	 * locations for the stored custid for any other type. The cursor is only used to count rows
	 * and is closed at once.
	 */
	private void initLocation() {
		int customerType = AppPref.getPrefInt(getApplicationContext(),"custtype");
               String cid=AppPref.getPref(getApplicationContext(),"custid");
		Cursor cloc = null;
        if( customerType ==  1)
        	cloc= mDbMgr.getAptLocation();
        else
                cloc=mDbMgr.getServiceLocationForCollege(cid);
		boolean hasRows = cloc.getCount() > 0;
		cloc.close();
		// With cached rows the spinner is filled straight away. Otherwise GetAppNewLocationThread
		// fetches them and reports back through mHandler while the progress bar shows.
		if (hasRows) {
			updateLocation();
		} else {
			pbrLocation.setVisibility(View.VISIBLE);
			new GetAppNewLocationThread(getApplicationContext(), mHandler)
					.start();
		}
	}
	/**
	 * Runs the same query as initLocation, hands the cursor to the activity to manage, and binds
	 * its locationname column to the spinner.
	 */
	private void updateLocation() {
		int customerType = AppPref.getPrefInt(getApplicationContext(),"custtype");
               String cid=AppPref.getPref(getApplicationContext(),"custid");		
		Cursor cloc = null;
        if( customerType ==  1)
        	cloc= mDbMgr.getAptLocation();
        else
                cloc=mDbMgr.getServiceLocationForCollege(cid);
		// A saved LocationId of 0 shows the placeholder lists even when locations exist, so a
		// profile without a location gets no location list.
		if (cloc.getCount() == 0 || LocationId == 0) {
			startManagingCursor(cloc);
			showEmptyLocation();
			showEmptyDocs();
		} else {
			startManagingCursor(cloc);
			SimpleCursorAdapter mLocAdapter = new SimpleCursorAdapter(this,
					R.layout.custom_spn_location, cloc,
					new String[] { "locationname" },
					new int[] { android.R.id.text1 }, 1);
			mLocAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			SpnLocation.setAdapter(mLocAdapter);
		}
		pbrLocation.setVisibility(View.GONE);
		// Scans the recno column for the saved LocationId and selects that row. Setting the
		// selection fires locationItemSelectedListener, which then loads that location's doctors.
		if (LocationId > 0) {
			while (cloc.moveToNext()) {
				int loc = cloc.getColumnIndex("recno");
				if (cloc.getInt(loc) == LocationId) {
					SpnLocation.setSelection(cloc.getPosition());
				}
			}
		}
	}
	
	/**
	 * Shows the fixed emptylocations string array in place of database rows.
	 */
	private void showEmptyLocation() {
		final ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spn_location,
				getResources().getStringArray(R.array.emptylocations));
		emptyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SpnLocation.setAdapter(emptyAdapter);
	}
	/**
	 * Loads the doctors of the location currently selected in SpnLocation. The cursor is bound to
	 * the spinner only when it has at least one row and a referral doctor is saved.
	 */
	private void updateDoctors() {
		
		int locationid = mDbMgr.getAptLocationRecno( SpnLocation.getSelectedItemId() ) ;
		Cursor c = mDbMgr.getDocList_ByLocId(locationid);
		startManagingCursor(c);
		if (c.moveToNext() && RefDoctorId !=0 ) {
			SimpleCursorAdapter mDocAdapter = new SimpleCursorAdapter(this,
					R.layout.custom_spinner_dr, c,
					new String[] {"dispname"},
					new int[] { android.R.id.text1 }, 1);
			mDocAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			SpnDoctor.setAdapter(mDocAdapter);		
		} else {
			showEmptyDocs();
		}
		pbrRefDoc.setVisibility(View.GONE);
		// The saved doctor is preselected only when the selected location is the saved one. A
		// separate cursor is scanned for its recno and closed afterwards.
		if (RefDoctorId > 0 && locationid == LocationId) {
			Cursor cdoc = mDbMgr.getDocList_ByLocId(LocationId);
			while (cdoc.moveToNext()) {
				int doc = cdoc.getColumnIndex("recno");
				if (cdoc.getInt(doc) == RefDoctorId) {
					SpnDoctor.setSelection(cdoc.getPosition());
				}
			}
			cdoc.close();
		} 
	}
	/**
	 * Shows the fixed emptydocs string array in place of database rows.
	 */
	private void showEmptyDocs() {
		final ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_dr,
				getResources().getStringArray(R.array.emptydocs));
		emptyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SpnDoctor.setAdapter(emptyAdapter);
	}
	/**
	 * Copies the first row of the local profile table into the form. It also sets mDbMgr,
	 * notification, items_dob, items_edd, RefDoctorId and LocationId, which later code depends on.
	 */
	private void updateProfile() {
		mDbMgr = DbManager.getInstance(getApplicationContext());
		Cursor c = DbManager.getInstance(getApplicationContext())
				.getProfileList();
		c.moveToFirst();
		if (c != null && c.getCount() > 0) {
			int nameId = c.getColumnIndex("name");
			String name = c.getString(nameId);
			edt_Name.setText(name);
			int emailId = c.getColumnIndex("email");
			String email = c.getString(emailId);
				edt_Email.setText(email);
			int phoneId = c
					.getColumnIndex("primaryphone");
			String phone = c.getString(phoneId);
			String mobile = null;
			// An empty or null primaryphone falls back to the mobile number DbManager keeps apart
			// from the profile.
			if(phone == null || phone.equalsIgnoreCase("")) {
				mobile = DbManager.getInstance(getApplicationContext())
						.getMobile();
				edt_Mobile.setText(mobile);
			} else {
				edt_Mobile.setText(phone);
			}
			int dobId = c.getColumnIndex("dob");
			String dob = c.getString(dobId);
			String formattedDOB;
			// The stored date is dd-MM-yyyy and is shown as dd-MMM-yyyy, for example "07-03-1990"
			// shows as "07-Mar-1990" in an English locale. If it cannot be parsed, the raw text is
			// shown.
			if(dob.equalsIgnoreCase("")) {
				tv_Dob.setText("");
			} else {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",
							Locale.getDefault());
					SimpleDateFormat sdfNew = new SimpleDateFormat("dd-MMM-yyyy",
							Locale.getDefault());
					formattedDOB = sdfNew.format(sdf.parse(dob));
				} catch (ParseException e) {
					formattedDOB = dob;
					e.printStackTrace();
				}
				tv_Dob.setText(formattedDOB);

				// Splits the stored date on '-' into day, month and year for the picker. The same
				// split is repeated for the due date below.
				StringTokenizer tokenizer = new StringTokenizer(dob,"-");
				int count = tokenizer.countTokens();
				// define the size of the array
				items_dob = new int[count];
				// count of the token indexer
				int i = 0;
				//Using the while-loop to iterate each token.
				while(tokenizer.hasMoreElements()){
					// hold the token
					String item1 = tokenizer.nextToken().toString();
					// put the parsed value into the specified array position
					items_dob[i] =   Integer.parseInt(item1);
					i++;
				}

			}
			// The due date comes from the "dod" column and goes through the same conversion and
			// tokenizing as the birth date.
			int eddId = c.getColumnIndex("dod");
			String edd = c.getString(eddId);
			String formattedEdd ;
			if(edd.equalsIgnoreCase("")) {
				tv_Edd.setText("");
			} else {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",
							Locale.getDefault());
					SimpleDateFormat sdfNew = new SimpleDateFormat("dd-MMM-yyyy",
							Locale.getDefault());
					formattedEdd = sdfNew.format(sdf.parse(edd));
				} catch (ParseException e) {
					formattedEdd = edd;
					e.printStackTrace();
				}
				tv_Edd.setText(formattedEdd);
				StringTokenizer tokenizer = new StringTokenizer(edd,"-");
				int count = tokenizer.countTokens();
				items_edd = new int[count];
				// count of the token indexer
				int i = 0;
				//Using the while-loop to iterate each token.
				while(tokenizer.hasMoreElements()){
					// hold the token
					String item1 = tokenizer.nextToken().toString();
					// put the parsed value into the specified array position
					items_edd[i] =   Integer.parseInt(item1);
					i++;
				}

			}
			int notificationId = c
					.getColumnIndex("mnotify");
			String notify = c.getString(notificationId);
			// "0" checks the No button, and any other value checks Yes.
			notification = Integer.parseInt(notify);
			if (notify.equalsIgnoreCase("0")) {
				notification_group.check(R.id.rb_no);
			} else {
				notification_group.check(R.id.rb_yes);
			}
			int genderId = c.getColumnIndex("gender");
			String gender = c.getString(genderId);
			// A null gender leaves the spinner as it is. "1" (Male) and "2" (Female) select
			// positions 0 and 1, and anything else selects position 0.
			if(gender != null) {
				if (gender.equalsIgnoreCase("1")) {
					gender_Spinner.setSelection(0);
				} else if (gender.equalsIgnoreCase("2")) {
					gender_Spinner.setSelection(1);
				} else {
					gender_Spinner.setSelection(0);
				}
			}
			// Reverses the save mapping in editProfile: 4 selects position 0, 8 selects position
			// 1, and any other non-null value selects position 2.
			int weekId = c
					.getColumnIndex("mweek");
			String weeks = c.getString(weekId);
			if(weeks != null) {
				if (weeks.equalsIgnoreCase("4")) {
					datasetting_spinner.setSelection(0);
				} else if (weeks.equalsIgnoreCase("8")) {
					datasetting_spinner.setSelection(1);
				} else {
					datasetting_spinner.setSelection(2);
				}
			}
			int refdoc = c
					.getColumnIndex("referal_doc");
			RefDoctorId= c.getInt(refdoc);
			int location = c
					.getColumnIndex("location");
			LocationId= c.getInt(location);
		}
		c.close();
	}

	/**
	 * Leaves for the home screen through Util.backToHome.
	 */
	private void gotoHome() {
		Util.backToHome(this);
	}

	/**
	 * Arguments are day, month and year as stored, with a 1-based month. Only the first call
	 * builds the dialog and applies them.
	 */
	private void showBirthDateDialog(int  day,int month , int year) {
		if (BirthdatePickDialog == null) {
			Calendar cal = Calendar.getInstance();

			BirthdatePickDialog = new CustomDialog(this, BirthdateSetListener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
					.get(Calendar.DAY_OF_MONTH), false);

			// The month is made zero-based for the picker, so {7, 3, 1990} becomes
			// updateDate(1990, 2, 7). All three at 0 keep today.
			if(day !=0 || month !=0 || year!=0)
				BirthdatePickDialog.updateDate(year, month-1, day);
		}
		BirthdatePickDialog.show();

	}
	/**
	 * Opens the birth-date picker on today when no DOB is stored, reusing the dialog if it was
	 * already built.
	 */
	private void showCurrentBirthDateDialog() {
		if (BirthdatePickDialog == null) {
			Calendar cal = Calendar.getInstance();
				BirthdatePickDialog = new CustomDialog(this, BirthdateSetListener,
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
						.get(Calendar.DAY_OF_MONTH), false);


		} 
		BirthdatePickDialog.show();

	}

	/**
	 * Works like showBirthDateDialog for the due date, except that the last CustomDialog argument
	 * is true.
	 */
	private void showEddDateDialog(int  day,int month , int year) {
		if (EDDdatePickDialog == null) {

			Calendar cal = Calendar.getInstance();
			EDDdatePickDialog = new CustomDialog(this, EdddateSetListener, 
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
					.get(Calendar.DAY_OF_MONTH), true);

			if(day !=0 || month !=0 || year!=0)
				EDDdatePickDialog.updateDate(year, month-1, day);

		}
		EDDdatePickDialog.show();

	}
	/**
	 * Opens the due-date picker on today when no due date is stored, reusing the dialog if it was
	 * already built.
	 */
	private void showCurrentEddDateDialog() {
		if (EDDdatePickDialog == null) {

			Calendar cal = Calendar.getInstance();
			EDDdatePickDialog = new CustomDialog(this, EdddateSetListener, 
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
					.get(Calendar.DAY_OF_MONTH), true);


		} 
		EDDdatePickDialog.show();

	}


	/**
	 * When no dialog is held, or the held one is showing, a new indeterminate dialog is shown and
	 * stored. mHandler dismisses and clears it on the next message.
	 */
	private void showProgress(String title) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else {
			mProgressDialog = ProgressDialog.show(this, null, title, true);
		}
	}

	/**
	 * Does nothing at all while offline. Otherwise it collects the form, saves a non-blank name
	 * locally at once, and then validates before starting EditProfileThread.
	 */
	private void editProfile() {
		if (Util.isNetworkOnline(getApplicationContext())) {
			String pname = edt_Name.getText().toString();
			String mobile = edt_Mobile.getText().toString();
			String email = edt_Email.getText().toString();
			String formattedDOB,formattedEdd;
			if(pname != null && !pname.trim().equals("")) {
				AppPref.updatePref(getApplicationContext(), "patientName", pname);
				mDbMgr.updatePatientName(pname);
			}
			String dob = tv_Dob.getText().toString();
			String edd = tv_Edd.getText().toString();
			// Spinner positions 0 and 1 become gender codes 1 and 2, and maternity accounts are
			// always sent as 2.
			int gender = (int) (gender_Spinner.getSelectedItemId() + 1);
			if(isMaternity) {
			gender = 2;  
			}
			// Maps the data-settings position to a number of weeks: 0 gives 4, 1 gives 8, and
			// anything else gives 12. This matches the mweek reading in updateProfile.
			int dataId = (int) (datasetting_spinner.getSelectedItemId()+1) ;

			if(dataId == 1) {
				dataId = 4;
			}else if(dataId == 2) {
				dataId = 8;
			} else {

				dataId = 12;
			}
		// Checks run in order and stop at the first failure: blank name, then a non-blank invalid
		// email, blank email, invalid email, blank mobile, and a mobile shorter than 10
		// characters. Email is therefore required.
		if (pname.trim().equals("")) {
			alertMessage(getResources().getString(R.string.patient_name), false, this);
			edt_Name.setText("");
			edt_Name.requestFocus();
		} else if(email.trim().length() != 0 && !Util.isValidEmail(email)) {
			alertMessage(getResources().getString(R.string.email_validation), false, this);
				edt_Email.requestFocus();
		} else if (email.trim().equals("")) {
				alertMessage(getResources().getString(R.string.email_id), false, this);
				edt_Email.setText("");
				edt_Email.requestFocus();
			}  else if (!Util.isValidEmail(email)) {
				alertMessage(getResources().getString(R.string.email_validation), false, this);
				edt_Email.requestFocus();
		} else if (mobile.trim().equals("")) {
				alertMessage(getResources().getString(R.string.mobile_number), false, this);
				edt_Mobile.setText("");
				edt_Mobile.requestFocus();
			} else if (mobile.length() < 10) {
				alertMessage(
						getResources().getString(R.string.mobile_number_validation), false, this);
				edt_Mobile.requestFocus();
			} else {
				
				  // Converts the displayed dd-MMM-yyyy birth date to dd-MM-yyyy, for example
				  // "07-Mar-1990" becomes "07-03-1990". Unparseable text, such as an empty field,
				  // is sent unchanged.
				  try {
					  SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy",
							  Locale.getDefault());
			    		SimpleDateFormat sdfNew= new SimpleDateFormat("dd-MM-yyyy",
					  Locale.getDefault());
			    		formattedDOB=sdfNew.format(sdf.parse(dob));
					  // A birth date after the current moment stops the save with an alert. A date
					  // that fails to parse skips this check.
					  if(sdf.parse(dob).after(Calendar.getInstance().getTime()))
					  {
						  alertMessage(getResources().getString(R.string.lbl_newreg_invalid_dob), false, this);
						  return;
					  }
			    		
				  } catch (ParseException e) {
					  formattedDOB = dob;
			    		e.printStackTrace();
			    	}
				  try {
					  SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy",
							  Locale.getDefault());
			    		SimpleDateFormat sdfNew= new SimpleDateFormat("dd-MM-yyyy",
					  Locale.getDefault());
			    		formattedEdd=sdfNew.format(sdf.parse(edd));
			    		
				  } catch (ParseException e) {
					  formattedEdd = edd;
			    		e.printStackTrace();
			    	}
					updated_Image_Boolean = true;
					showProgress(getString(R.string.please_wait));
  
					// The profile is sent in this argument order. capturedImageFilePath is null
					// when no new picture was chosen in this session.
					new EditProfileThread(getApplicationContext(), mHandler,
							pname, mobile, email, formattedDOB,formattedEdd,gender,capturedImageFilePath,dataId,checkedIndex).start();

			}
		}
	}


	/**
	 * Builds a fresh picture-source dialog each time, dismissing any earlier one, and offers
	 * camera, gallery and cancel.
	 */
	public void alertMessage() {
		if (dialog != null)
			dialog.dismiss();

		dialog = new Dialog(this,R.style.CustomDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(R.layout.custom_alertdialog_for_editprofile);
		Button camera = (Button) dialog.findViewById(R.id.camera_btn);
		Button gallery = (Button) dialog.findViewById(R.id.sdcard_button);
		Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
		dialog.setCancelable(true);

		camera.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Free space in GB is scaled to MB, and the first character of that number decides
				// the check. For example, 2.5 GB gives 2560.0, whose "2" passes, while 0.0 gives
				// "0" and is refused.
				double externalMemory = getAvailableExternalMemory()*1024;
				int value_external = Integer.parseInt(String.valueOf(externalMemory).substring(0,1));
				if(externalMemory != 0) {
					if(value_external >=1 ) {
				
						// Inserts an empty MediaStore row so the camera writes its picture to a
						// known Uri, which onActivityResult later resolves to a file path.
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.TITLE, "New Picture");
						values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
						imageUri = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent, CAMERA_PIC_REQUEST);
						dialog.dismiss();
					
					} else {
						Toast.makeText(getApplicationContext(),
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

		gallery.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Lets the user pick an existing image from external media, and the result arrives
				// with RESULT_LOAD_IMAGE.
				Intent i = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(i, RESULT_LOAD_IMAGE);

				dialog.dismiss();

			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Any exception thrown while showing the dialog is swallowed, so the tap then has no
		// visible effect.
		try {
			dialog.show();

		} catch (Exception e) {

		}
	}

	/**
	 * Only RESULT_OK results for the two picture request codes are handled, and the switch returns
	 * early for any other code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case CAMERA_PIC_REQUEST:
				break;
			case RESULT_LOAD_IMAGE:
				break;
			default:
				return;

			}

			if (requestCode == CAMERA_PIC_REQUEST
					&& resultCode == RESULT_OK) {
				// The camera result carries no data, so the path comes from the imageUri stored
				// before launch.
				capturedImageFilePath = getRealPathFromURI(imageUri);
				profileImg.setImageBitmap(onPhotoTaken(capturedImageFilePath));
			}

			if (requestCode == RESULT_LOAD_IMAGE && requestCode == RESULT_LOAD_IMAGE
					&& resultCode == RESULT_OK && null != data) {
				try {
					updated_Image_Boolean = true;
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					// Reads the DATA column of the picked Uri to get a file path. Any failure here
					// shows the picture-failure alert and keeps the previous picture.
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					try {
						cursor.moveToFirst();

						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						capturedImageFilePath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}
                    profileImg.setImageBitmap(onPhotoTaken(capturedImageFilePath));

				} catch (Exception e) {
					e.printStackTrace();

					alertMessage( getResources().getString( R.string.lbl_profile_pic_fail ), false, EditProfileActivity.this );
				}

			}
		}
	}

	/**
	 * Returns the DATA column of the first row. When the resolver returns no cursor, it falls back
	 * to the Uri's own path.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		String result;
		Cursor cursor = getContentResolver().query(contentURI, null, null, null,
				null);
		if (cursor == null) {
			result = contentURI.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			result = cursor.getString(idx);
			cursor.close();
		}
		return result;
	}
	/**
	 * Recycles the bitmap and then asks for a garbage collection. The bitmap cannot be drawn after
	 * this.
	 */
	public static void clearBitmap(Bitmap bm) {
		bm.recycle();

		System.gc();
	}

	/**
	 * Saves the camera output Uri, which is needed if the activity is recreated while the camera
	 * app is in front.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(imageUri!=null)
			outState.putString("cameraImageUri", imageUri.toString());
	}
	/**
	 * Restores the camera output Uri saved in onSaveInstanceState.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("cameraImageUri")) {
			imageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
		}
	}
	/**
	 * Scales to fit inside width by height while keeping the aspect ratio. For example, 4000×3000
	 * into 800×800 gives a scale of min(0.2, 0.267) = 0.2 and a result of 800×600.
	 */
	public static Bitmap scaleBimtap(Bitmap bitmap , int width , int height)
	{
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float scale = Math.min((float)width / bitmapWidth, (float)height / bitmapHeight);
       
        int scaledWitdh  = (int) (bitmapWidth * scale);
        int scaledHeight = (int) (bitmapHeight * scale);
          
        Bitmap decoded = Bitmap.createScaledBitmap(bitmap, scaledWitdh, scaledHeight, true);

        return decoded;
	}
	/**
	 * Decodes in two passes: first only the bounds, to find the longer side, then the real image
	 * with a sample size taken from that side. Any exception yields null.
	 */
	public Bitmap getThumbnail(Uri uri) throws FileNotFoundException, IOException{
	    Bitmap bitmap = null;
	    try {
		    InputStream input = this.getContentResolver().openInputStream(uri);

		    BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		    onlyBoundsOptions.inJustDecodeBounds = true;
		    onlyBoundsOptions.inDither=true;//optional
		    onlyBoundsOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;//optional
		    BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		    input.close();
		    if ((onlyBoundsOptions.outWidth != -1) && (onlyBoundsOptions.outHeight != -1))
		    {
		        int originalSize;
		        if(onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth)
		            originalSize = onlyBoundsOptions.outHeight;
		        else
		            originalSize = onlyBoundsOptions.outWidth;

		        // The longer side is divided by 1000 in integer arithmetic, so 4000 gives 4 and
		        // 2500 gives 2. Sides of 1000 or less keep a ratio of 1.
		        double ratio = (originalSize > 1000) ? (originalSize / 1000) : 1.0;

		        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		        bitmapOptions.inDither=true; //optional
		        bitmapOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;//optional
		        input = this.getContentResolver().openInputStream(uri);
		        bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		        input.close();

		    }
	    } catch (Exception e) {
		    bitmap = null;
	    }
	    return bitmap;
	}
	/**
	 * Rounds the ratio down to a power of two, so 6.0 gives 4 and 0.5 gives 1, since a zero result
	 * is mapped to 1.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio)
	{
	    int k = Integer.highestOneBit((int)Math.floor(ratio));
	    if(k==0)
	        return 1;
	    else
	        return k;
	}
	/**
	 * Tries a silent re-login with the stored mobile and MD5 password. When either value is
	 * missing or the device is offline, it does nothing.
	 */
	private void sessionExpire() {

		DbManager dbMgr = DbManager.getInstance(getApplicationContext());
		String mobile = dbMgr.getMobile();
		String passwordMD5 = dbMgr.getPasswordMD5();      
		if (mobile != null && passwordMD5 != null
				&& Util.isNetworkOnline(getApplicationContext())) {
			showProgress(getString(R.string.session_expiration));
			new CheckLoginThread(mobile, passwordMD5, mHandler,
					getApplicationContext(), true).start();
		}	

	}


	/**
	 * Decodes the file and rotates it upright from its EXIF orientation. The result is also stored
	 * in the bitmap field.
	 */
	protected Bitmap onPhotoTaken(String _path) {

 	    BitmapFactory.Options options = new BitmapFactory.Options();
 	    // A sample size of 4 decodes each side at a quarter, so 4000×3000 becomes 1000×750.
 	    options.inSampleSize = 4;

       System.out.println( ".........." + _path);
	    Bitmap bmp = BitmapFactory.decodeFile(_path,options);
	    bitmap = bmp;

 	    Matrix mat = new Matrix();
 	    try {
			ExifInterface exif = new ExifInterface(_path);
			// Orientations other than 90, 180 and 270 leave the angle at 0, so the image is copied
			// unrotated.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

			int angle = 0;

			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			   angle = 90;
			} 
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			    angle = 180;
			} 
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			    angle = 270;
			}

			mat.postRotate(angle);
           if (bmp != null)
               bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);

 	    }
        catch (IOException e)
        {

        }
        catch (OutOfMemoryError e)
        {

        }
        // On an IOException or OutOfMemoryError this returns the new image unrotated, or null
        // if it could not be decoded.
        return bitmap;

	}

	/**
	 * Available external storage in GB, computed as available blocks times block size divided by
	 * 2^30. For example, 524288 blocks of 4096 bytes give 2.0.
	 */
	private double getAvailableExternalMemory() {

		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());


		double gigaAvailable;

		double sdAvailSize = (double)stat.getAvailableBlocks() * (double)stat.getBlockSize();

		gigaAvailable = sdAvailSize / 1073741824;

		return gigaAvailable;

	}

	/**
	 * Works the same way as getAvailableExternalMemory, but for the data directory on internal
	 * storage.
	 */
	public static double getAvailableInternalMemorySize() {

		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		double gigaAvailable = (double)availableBlocks * (double)blockSize / 1073741824;

		return gigaAvailable;

	}

	/**
	 * Cancels a progress dialog that is still showing, so it is not left attached to the destroyed
	 * activity's window.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.cancel();
	}



}
