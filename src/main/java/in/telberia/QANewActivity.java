/*
 * Lets a patient write a question with a subject, send it to the hospital or to a referral doctor,
 * and attach an image or file before it is submitted on a background thread. Attachments come from
 * the camera, the gallery or a file picker. Each of these ends in onActivityResult, which stores
 * the path in capturedImageFilePath and shows it in edtAttachment. askQa checks the text, maps the
 * spinner position to an id from DbManager and starts CreateNewQuestionThread, whose result codes
 * arrive in mHandler. mHandler dismisses the shared progress dialog and then shows a success,
 * no-credit, error or session-expiry outcome.
 */
package in.telberia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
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
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.browsefile.FilePickerActivity;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.CreateNewQuestionThread;
import in.telberia.util.Util;

import java.io.File;
import java.util.ArrayList;

public class QANewActivity extends CommonActivity {
    protected static final String TAG = "QANewActivity";

    private static final String TITLE = "New Q&A With Doctor";

    private Button btnCancel;
    private Button btnAsk;

    private Button btnAttachments;
    /**
     * Thumbnail kept across configuration changes through onRetainNonConfigurationInstance and
     * read back at the start of onCreate.
     */
    private Bitmap mAttachmentThumb = null;
    private File mAttachmentFile = null;

    private EditText edtTitle;
    private EditText edtDesc;
    private EditText edtAttachment;
    private EditText edtUrl;   

    private LinearLayout mTitleLayout;
    private TextView tvSubTitle;
    private ImageView ivIcon;
    private ImageView ivBack;

    private ProgressDialog mProgressDialog;

    private AlertDialog anAlertDialog;
    private ProgressBar pbrDoctor;
    private Spinner mDocSpinner;
    /**
     * Spinner entries: index 0 is always the hospital name and index 1, when present, is the
     * referral doctor. askQa relies on this order to choose the id.
     */
    private ArrayList<String> Doctor;

    private Dialog dialog;
    /**
     * Content URI that the camera writes into. It is saved in onSaveInstanceState so the result
     * can still be resolved if the activity is recreated while the camera is open.
     */
    private Uri imageUri;

    /**
     * Request codes that onActivityResult switches on. Each must stay distinct.
     */
    private static final int CAMERA_PIC_REQUEST = 0;
    private static final int REQUEST_PICK_FILE =1;
    private static final int RESULT_LOAD_IMAGE = 2;

    private Bitmap bitmap;
    /**
     * Attachment path handed to CreateNewQuestionThread. It stays null when no attachment was
     * chosen.
     */
    private String capturedImageFilePath;
    private File selectedFile;
   
    private boolean bApt = false;
    private boolean bMsg = false;
    private boolean bQna = false;
    private boolean bFeedback = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
        // Restores the thumbnail returned by onRetainNonConfigurationInstance when the activity is
        // recreated after a configuration change.
        if (getLastNonConfigurationInstance() != null) {
            mAttachmentThumb = (Bitmap) getLastNonConfigurationInstance();
        }
        setContentView(R.layout.activity_qanew);
        mTitleLayout = (LinearLayout)findViewById(R.id_qanew.title_layout);
        tvSubTitle = (TextView) findViewById(R.id.sub_title);
        tvSubTitle.setText(R.string.ask_question);
        ivIcon = (ImageView) mTitleLayout.findViewById(R.id_title.img);
        ivIcon.setOnClickListener(iconClickListener);
        ivBack = (ImageView) mTitleLayout.findViewById(R.id_title.img_back);
        ivBack.setOnClickListener(iconClickListener);
        btnCancel = (Button) findViewById(R.id_qanew.btn_cancel);
        btnAsk = (Button) findViewById(R.id_qanew.btn_ask);
        btnAttachments = (Button) findViewById(R.id_qanew.btn_attachments);
        btnCancel.setOnClickListener(btnClickListener);
        btnAsk.setOnClickListener(btnClickListener);
        btnAttachments.setOnClickListener(btnClickListener);        
        edtTitle = (EditText) findViewById(R.id_qanew.edt_subject);
        edtDesc = (EditText) findViewById(R.id_qanew.edt_question);
        edtAttachment = (EditText) findViewById(R.id_qanew.edt_attachment);
        // Tapping the attachment field opens the same source chooser as the attachments button.
        edtAttachment.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                alertMessage();
            }
        });
        pbrDoctor = (ProgressBar) findViewById(R.id_qanew.pbr_doctor);
        mDocSpinner = (Spinner)findViewById(R.id_qanew.spinner_docs);
        initDocs();
        String mEnabledFeatures = AppPref.getPref(QANewActivity.this.getApplicationContext(), 
            "enabled");
        // The enabled preference is a list of feature numbers joined by "*", for example "2*3*5".
        // It is only parsed when the preference is present and non-empty.
        if(mEnabledFeatures!= null && !mEnabledFeatures.equalsIgnoreCase("")){
            String mEnabled[] = mEnabledFeatures.split("\\*");
            enable(mEnabled);
        }        
    }

    // Feature ids: 4 appointment, 2 message, 3 Q&A, 5 feedback
    public void enable(String[] items) {
        // Each token is parsed as an integer, so a non-numeric token throws NumberFormatException
        // out of onCreate. Numbers other than 2, 3, 4 and 5 are ignored.
        for(String sNum:items) {
            if(Integer.parseInt(sNum) == 4)
               bApt = true ;
            if(Integer.parseInt(sNum) == 2)
               bMsg = true ;        
            if(Integer.parseInt(sNum) == 3)
               bQna = true;
            if(Integer.parseInt(sNum) == 5)
               bFeedback = true;
        }
    }
    
    private void initDocs() {
        DbManager dbMgr = DbManager.getInstance(
                getApplicationContext());
        String Hospitalname = dbMgr.getHospitalName();
        String ReferalDoc = dbMgr.getPatReferalDocName();
        Doctor = new ArrayList<String>();
        Doctor.add(Hospitalname);
        // A referral doctor is only offered when the stored name is non-blank and is not the
        // literal text "null".
        if(ReferalDoc != null && !(ReferalDoc.trim().length() == 0) && !(ReferalDoc.trim() == "null") && !(ReferalDoc.equalsIgnoreCase("null")))
        {
            Doctor.add(ReferalDoc);
        }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(QANewActivity.this, R.layout.custom_spinner_item, Doctor);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mDocSpinner.setAdapter(adapter);
        // When a referral doctor exists, it is preselected instead of the hospital.
        if(Doctor.size() == 2)
        {
            mDocSpinner.setSelection(1);
        }
    }
    

    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the thumbnail to the next instance, which reads it back with
        // getLastNonConfigurationInstance in onCreate.
        return mAttachmentThumb;
    }

    private void showProgress(String title) {
        // If a dialog object exists but is not showing, it is only dismissed and nothing new
        // appears. In every other case a new indeterminate dialog replaces the field. mHandler
        // nulls the field after each result, so the next call shows a fresh dialog.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        } else {
            mProgressDialog = ProgressDialog.show(
                    this, null, title, true);
        }
    }
    
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.lbl_qanew_sent)
                .setTitle(null);        
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // Confirming the sent message returns to the home screen through Util.
                       gotoHome();
                   }
               });
        anAlertDialog = builder.create();
        anAlertDialog.show();
    }
    
    private void gotoHome() {
        Util.backToHome(this);
    }
    
    private void clearAll() {
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing QAListActivity in the back stack and removes
        // the activities above it. The "flag" extra is set to false for that screen.
        Intent intent = new Intent(QANewActivity.this, QAListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("flag", false);
        startActivity(intent);
        finish();        
    }
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Cancelled or failed picks are ignored, leaving any earlier attachment path in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_PIC_REQUEST:
                    if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK && imageUri !=  null) {      
                        
                        // Resolves the camera content URI to a file path through
                        // getRealPathFromURI, which falls back to the URI path if the query
                        // returns no cursor.
                        capturedImageFilePath = getRealPathFromURI(imageUri);
                        edtAttachment.setText(capturedImageFilePath);                  
                              
                    }
                case REQUEST_PICK_FILE:
                    // FilePickerActivity returns the chosen file's path in the "file_path" extra.
                    if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK && data.hasExtra("file_path")) {
                        try {
                            selectedFile = new File(data.getStringExtra("file_path"));
                            capturedImageFilePath = selectedFile.getPath();
                            edtAttachment.setText(capturedImageFilePath);        
                        } catch (Exception e) {
                            e.printStackTrace();
                            alertMessage(getResources().getString(R.string.lbl_profile_pic_fail), false, this);
                        }

                    }
                    break;
                case RESULT_LOAD_IMAGE:
                    if (requestCode == RESULT_LOAD_IMAGE && requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
                        try{
                        Uri selectedImage = data.getData();
                        // Asks the media provider for the DATA column, which holds the image's
                        // file path, and reads it from the first row.
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };                      
                        Cursor cursor = getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        try {
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                capturedImageFilePath = cursor.getString(columnIndex);
                                edtAttachment.setText(capturedImageFilePath);
 
                        } finally {
                        // The cursor is closed even when reading the path throws. The outer catch
                        // then shows the failure alert.
                        cursor.close();
                        }
                        
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                            alertMessage(getResources().getString(R.string.lbl_profile_pic_fail), false, this);
                        }

                    }
            }
        }
    }

    final OnClickListener iconClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The title icon jumps to MainActivity and clears the activities above it. The back
            // arrow only closes this screen with the slide-out animation.
            if (v == ivIcon) {
                Intent intent = new Intent(QANewActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else if (v == ivBack) {
                finish();
                overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
            }
        }
    };
    
    final OnClickListener btnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any button other than cancel or attachments is treated as the ask button.
            Button btn = (Button) v;
            if (btn.getId() == R.id_qanew.btn_cancel) {
                clearAll();
            } else if (btn.getId() == R.id_qanew.btn_attachments) {
                alertMessage();
            } else {
                // Re-enable the ask button after a short delay to avoid double submits
                btnAsk.setEnabled(false);
                // The re-enable timer runs whatever askQa does, so the button also comes back
                // after a validation alert or when the device is offline.
                HandleAskButton.sendEmptyMessageDelayed(1,1500);
                askQa();
            }
        }
    };
    
    private void askQa() {
        // With no network, nothing happens and no message is shown.
        if (Util.isNetworkOnline(getApplicationContext())) {            
            String title = edtTitle.getText().toString();
            String question = edtDesc.getText().toString();
            // Text made only of spaces counts as empty. The field is then cleared and focused so
            // the user starts over.
            if (title.trim().equals("")) {
                alertMessage(getResources().getString(R.string.lbl_qanew_sub_invalid), false, this);
                edtTitle.setText("");
                edtTitle.requestFocus();
            } else if (question.trim().equals("")) {
                alertMessage(getResources().getString(R.string.lbl_qanew_question_invalid), false, this);                
                edtDesc.setText("");
                edtDesc.requestFocus();
            } else {
                DbManager dbMgr = DbManager.getInstance(
                        getApplicationContext());
                // If the spinner position is neither 0 nor 1 (for example -1 when nothing is
                // selected), docid stays null and is passed on as is.
                String docid = null;
                if(mDocSpinner.getSelectedItemPosition()== 0)
                {
                     docid = dbMgr.getHospitalId();
                }             
               
                else if(mDocSpinner.getSelectedItemPosition() == 1)
                {
                      docid = dbMgr.getPatReferalDocId();
                }
                showProgress(getString(R.string.please_wait));
                CreateNewQuestionThread th = new CreateNewQuestionThread(
                        this.getApplicationContext(), mHandler,docid, title, question
                        , capturedImageFilePath);
                // The thread reports back through mHandler. The progress dialog shown just before
                // it stays up until that message arrives.
                th.start();
            }
        }
    }
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
            // Every result first dismisses and nulls the progress dialog, so a later showProgress
            // call creates a new one.
            if(mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (msg.what == 350) {
                alertMessageQA(getResources().getString(R.string.lbl_qanew_sent), false, QANewActivity.this);
               
            }else if(msg.what == 352){
                DbManager dbMgr = DbManager.getInstance(
                        getApplicationContext());
                String mobile = dbMgr.getFrontDeskNo();
                 // 352 means there are no credits left. The alert offers a call to the front-desk
                 // number stored in DbManager.
                 AlertmsgToMakeCall(getResources().getString(R.string.no_credits_avail),false,QANewActivity.this,mobile);
            }
            
            else if (msg.what == 351) {
                // When sessionid_expired is set, the flag is cleared before the re-login starts,
                // so a second 351 shows the plain error instead of looping.
                if (sessionid_expired) {
                    sessionid_expired = false;
                    AppPref.getPref(getApplicationContext(), "custid");
                    sessionExpire();
                }else{
                    alertMessage(getResources().getString(R.string.lbl_qacreate_error), false, QANewActivity.this);
                }
            } else if (msg.what == 1) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else if (msg.what == 2) {
                alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, QANewActivity.this);
            } else if (msg.what == 3) {
                alertMessage(getResources().getString(R.string.lbl_for_session_expire), false, QANewActivity.this);
            }
        }
    };

    public void alertMessage() {
        // Dismisses any chooser that is still open before replacing it, so only one chooser is
        // ever held in the field.
        if (dialog != null) {
            dialog.dismiss();
        }       
        dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(R.layout.edit_profile_custom_alertdialog);

        Button camera = (Button) dialog.findViewById(R.id.camera_btn);
        Button gallary = (Button) dialog.findViewById(R.id.gallary_button);
        Button sdcard = (Button) dialog.findViewById(R.id.sdcard_button);     
        Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
        dialog.setCancelable(true);
        camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {   
                // Multiplying gigabytes by 1024 gives megabytes. The first character of that
                // number's decimal text is then read as a digit. For example, 512.0 MB gives 5 and
                // the camera starts, while 0.5 MB gives 0 and the low-space toast appears.
                double  externalMemory =  getAvailableExternalMemory() * 1024;
                int value_external = Integer.parseInt(String.valueOf(externalMemory).substring(0, 1));
                if(externalMemory == 0){
                    Toast.makeText(getApplicationContext(), "Please insert memory card to use the camera.", Toast.LENGTH_SHORT).show();
                }else if(value_external >= 1){
                    
                    // Inserting an empty row in the external image store produces a URI for the
                    // camera to write the full-size picture into. onActivityResult later resolves
                    // that URI to a path.
                    ContentValues values = new ContentValues();
                    values.put(Media.TITLE, "New Picture");
                    values.put(Media.DESCRIPTION, "From your Camera");
                    imageUri = getContentResolver().insert(
                            Media.EXTERNAL_CONTENT_URI, values);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, CAMERA_PIC_REQUEST);
                    dialog.dismiss();
                }else{
                    Toast.makeText(getApplicationContext(), "There is no enough space in sdcard, please remove some content", Toast.LENGTH_SHORT).show();
                }        
                              
            }
        });
        gallary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery result carries a content URI. onActivityResult turns it into a path
                // with a DATA-column query.
                Intent i = new Intent(Intent.ACTION_PICK,
                        Media.EXTERNAL_CONTENT_URI);
                
                startActivityForResult(i, RESULT_LOAD_IMAGE);
                dialog.dismiss();
            }
        });
        sdcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QANewActivity.this,
                                FilePickerActivity.class);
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
        
        try{
            dialog.show();         
        }
        catch(Exception e){
            
        }
        
       

    }
    private double getAvailableExternalMemory() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Available blocks times block size gives free bytes, and dividing by 2^30 gives
        // gigabytes. For example, 262144 blocks of 4096 bytes give 1.0. The cast to double comes
        // before the multiplication, so the byte count is computed in floating point.
        double gigaAvailable = (double) stat.getAvailableBlocks() * stat.getBlockSize() / 1073741824; 
        return gigaAvailable;
     
        }
     
     public static double getAvailableInternalMemorySize() {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // The product is computed as a long before the division, so large volumes do not
            // overflow int arithmetic.
            double gigaAvailable = (double)(availableBlocks * blockSize) / 1073741824;
            return gigaAvailable;
        }
    
    private void sessionExpire() {
        DbManager dbMgr = DbManager.getInstance(
                getApplicationContext());
        String mobile = dbMgr.getMobile();
        String passwordMD5 = dbMgr.getPasswordMD5();
        // A re-login needs both a stored mobile number and a password hash and an online network.
        // Otherwise nothing is started and no message appears.
        if ((mobile != null) && (passwordMD5 != null)) {
            if (Util.isNetworkOnline(getApplicationContext())) {
                showProgress(getString(R.string.session_expiration));
                // The login thread reports to mHandler, the same handler used for question
                // results.
                CheckLoginThread th = new CheckLoginThread(mobile,
                        passwordMD5, mHandler, getApplicationContext(), true);
                th.start();
            }
        }
    }    
    
    private String getRealPathFromURI(Uri contentURI) {

        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        String result;
        // Without a cursor, the URI's own path is used, which suits plain file URIs.
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                // Reads the DATA column of the first row. For a media-store image, this column
                // holds its file path.
                result = cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }

        return result;

    }
    
    private Handler HandleAskButton  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1, sent 1500 ms after a tap on ask, re-enables the button.
            if (msg.what ==  1) {
               btnAsk.setEnabled(true);
            }
                 
        }
    };
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();   
        finish();
        // Uses the same slide-out animation as the back arrow in the title bar.
        overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
       if (imageUri != null) {
           // Stored as text because a Bundle holds the URI's string form, which
           // onRestoreInstanceState parses back with the same key.
           outState.putString("cameraImageUri", imageUri.toString());
       }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
   super.onRestoreInstanceState(savedInstanceState);
       // Recover camera URI as soon as possible
       if (savedInstanceState.containsKey("cameraImageUri")) {
           imageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
       }
   }
   
   @Override
   protected void onDestroy() {
       super.onDestroy();
       // Cancels a progress dialog that is still showing so it does not outlive the activity's
       // window.
       if (mProgressDialog != null && mProgressDialog.isShowing()) {
           mProgressDialog.cancel();
       }
   }
   
}
