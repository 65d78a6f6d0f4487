/*
 * Collects a feedback or enquiry from the user, optionally with one attached file, and submits it
 * on a background thread. onCreate prefills name and mobile from the stored session and picks
 * feedback or enquiry mode from the "type" extra. The attachment chooser dialog starts camera,
 * gallery or file-picker activities, and their results arrive in onActivityResult, which sets
 * capturedImageFilePath. sendFeedback checks the fields in order and starts CreateFeedbackThread;
 * its result, like that of the re-login thread started by sessionExpire, comes back as a message
 * to mHandler. The progress dialog is shared state: it is shown before each thread starts and
 * dismissed when any message arrives.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.telberia.browsefile.FilePickerActivity;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.CheckLoginThread;
import in.telberia.threads.CreateFeedbackThread;
import in.telberia.util.Util;

import java.io.File;

public class FeedbackActivity extends CommonActivity {

    /**
     * Request codes passed to startActivityForResult by the chooser dialog and matched again in
     * onActivityResult; their values only need to differ from one another.
     */
    private static final int CAMERA_PIC_REQUEST = 0;
    private static final int REQUEST_PICK_FILE = 1;
    private static final int RESULT_LOAD_IMAGE = 2;
    private ProgressDialog progressDialog;
    /**
     * capturedImageFilePath holds the attachment path from whichever source returned last. It is
     * passed to CreateFeedbackThread as is, and is null if nothing was attached.
     */
    private String response, title, desc, attachment, capturedImageFilePath;
    private Exception exception = null;
    private String SessionId = null;
    /**
     * Screen mode: 1 is feedback and 2 is enquiry. It selects the subtitle, the description hint,
     * the empty-description alert and the success message.
     */
    private int type = 1;
    private Dialog dialog;
    private ImageView _capture_image;
    private ImageButton footter_Msg,footter_Appointment,fotter_Qa,fotter_Post,footter_home;
    private Bitmap bitmap,bitmap_ivicon;
    private ImageView ivIcon;
    private ImageView ivBack;
    /**
     * MediaStore row created before the camera starts; the camera writes the photo into it and
     * onActivityResult reads its path back. It is saved and restored with instance state.
     */
    private Uri imageUri;
    private LinearLayout titleLayout;
    private final static String TAG = "FeedbackActivity";
    private TextView tvSubTitle;
    private RelativeLayout atch_lay;

    private File selectedFile;

    private EditText edt_name,edt_mobile, edtTitle, edtDesc, edtAttachment;

    private Button btnClear, btnSubmit, btnAttachment;
    private static byte[] data;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);

        setContentView(R.layout.activity_feedback);


        titleLayout = (LinearLayout) findViewById(R.id_feedback.title_layout);
        tvSubTitle = (TextView) findViewById(R.id.sub_title);
        tvSubTitle.setText(getString(R.string.feedback_sub_title));

        ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
        ivIcon.setOnClickListener(iconClickListener);

        ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
        ivBack.setOnClickListener(iconClickListener);

        edt_name = (EditText) findViewById(R.id_feedback.name);
        edt_mobile = (EditText) findViewById(R.id_feedback.mobile);

        atch_lay=(RelativeLayout)findViewById(R.id.atch_lay);

        // A stored session id means a logged-in user, so name and mobile are prefilled. Without
        // one the attachment row is hidden; INVISIBLE keeps its space in the layout.
        String session_id= DbManager.getInstance(getApplicationContext()).getSessionId();
        if(session_id!=null){

            String Name=DbManager.getInstance(getApplicationContext()).getDispname();
            edt_name.setText(Name);

            String Mobile=DbManager.getInstance(getApplicationContext()).getMobile();
            edt_mobile.setText(Mobile);
        }else{
            atch_lay.setVisibility(View.INVISIBLE);
        }

        // Without a "type" extra the mode stays 1. A value other than 1 or 2 keeps the feedback
        // subtitle set above but gets enquiry wording wherever the code tests type == 1.
        if (getIntent().hasExtra("type")) {
            type = getIntent().getExtras().getInt("type");
        }

        edtTitle = (EditText) findViewById(R.id_feedback.edt_title);
        edtDesc = (EditText) findViewById(R.id_feedback.edt_complaint);
        edtAttachment = (EditText) findViewById(R.id_feedback.edt_attach);

        btnClear = (Button) findViewById(R.id_feedback.btn_clear);
        btnSubmit = (Button) findViewById(R.id_feedback.btn_submit);
        btnAttachment = (Button) findViewById(R.id_feedback.btn_attachments);

        if (type == 1) {
            tvSubTitle.setText(getString(R.string.feedback_sub_title));
        } else if (type == 2) {
            tvSubTitle.setText(getString(R.string.enquiry_sub_title));
            edtDesc.setHint(getString(R.string.hint_enquiry_desc));
        }

        btnClear.setOnClickListener(btnOnClickListener);
        btnSubmit.setOnClickListener(btnOnClickListener);
        btnAttachment.setOnClickListener(btnOnClickListener);
        // Tapping the attachment field opens the same chooser as the attachment button.
        edtAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertMessage();
            }
        });


    }

    private void gotoHome() {
        Util.backToHome(this);
    }

    /**
     * A dialog is created only when none is held or the held one is showing. A held dialog that is
     * not showing is dismissed, and no new one appears. mHandler nulls the field, so the next call
     * creates a fresh dialog.
     */
    private void showProgress(String title) {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        } else {
            mProgressDialog = ProgressDialog.show(this, null, title, true);
        }
    }

    private void clearUI() {
        edtTitle.setText("");
        edtDesc.setText("");
    }

    /**
     * Does nothing when offline. Otherwise it checks the fields in a fixed order (name, name
     * pattern, mobile, mobile length, title, description) and stops at the first failure with an
     * alert and focus on that field. Only when all checks pass does it show progress and start the
     * submit thread.
     */
    private void sendFeedback() {

        if (Util.isNetworkOnline(getApplicationContext())) {

            title = edtTitle.getText().toString();
            desc = edtDesc.getText().toString();
            String name = edt_name.getText().toString();
            String mobile = edt_mobile.getText().toString();


            // A field holding only whitespace is emptied before focus returns to it.
            if (name.trim().equals("")) {
                alertMessage(getResources().getString(R.string.patient_name), false, this);
                edt_name.setText("");
                edt_name.requestFocus();
            }else if (! Util.isValidText(name)){
                alertMessage(getResources().getString(R.string.lbl_newreg_error_patternnamenotvalid), false, this);
                edt_name.requestFocus();
            }else if (mobile.trim().equals("")) {
                alertMessage(getResources().getString(R.string.mobile_number), false, this);
                edt_mobile.setText("");
                edt_mobile.requestFocus();
            }else if(mobile.length() < 10 ){
                alertMessage(getResources().getString(R.string.mobile_number_validation),false, this);
                edt_mobile.requestFocus();
            } else if (title.trim().equals("")) {
                alertMessage(getResources().getString(R.string.feedback_title), false, this);
                edtTitle.setText("");
                edtTitle.requestFocus();
            } else if (desc.trim().equals("")) {
                if (type == 1) {
                    alertMessage(getResources().getString(R.string.feedback_complaint), false, this);
                } else {
                    alertMessage(getResources().getString(R.string.feedback_enquiry), false, this);
                }
                edtDesc.setText("");
                edtDesc.requestFocus();
            } else {
                showProgress(getString(R.string.please_wait));
                // mHandler is passed so the thread can report back; the handler treats what 510 as
                // sent and 511 as failed.
                new CreateFeedbackThread(getApplicationContext(), mHandler, title, desc, capturedImageFilePath, name, mobile).start();
            }


        }
    }

    /**
     * Closes the screen with the slide-out animation; the clear button uses it.
     */
    private void clearAll() {
        finish();
        overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
    }

    /**
     * Created on the main thread, so it runs there and may touch views. It first dismisses any
     * progress dialog, then branches on msg.what. For 510 it shows the sent text through
     * alertMessage_HomescreenNavigation. For 511 it starts a re-login if the session expired, or
     * else shows a failure alert. For 1 it restarts MainActivity with CLEAR_TOP. For 2 or 3 it
     * shows the session-expired alert.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (msg.what == 510) {
                if (type == 1) {
                    alertMessage_HomescreenNavigation(getString(R.string.lbl_feedback_sent), true, FeedbackActivity.this);
                } else {
                    alertMessage_HomescreenNavigation(getString(R.string.lbl_enquiry_sent), true, FeedbackActivity.this);
                }
            } else if (msg.what == 511) {
                // sessionid_expired is not declared in this class. Clearing it before
                // sessionExpire means a later 511 shows the failure alert instead of starting
                // another re-login.
                if(sessionid_expired){
                    sessionid_expired=false;
                    AppPref.getPref(getApplicationContext(),"custid");
                    sessionExpire();
                }else {
                    alertMessage(getString(R.string.lbl_feedback_error), false, FeedbackActivity.this);
                }
            }
            else if(msg.what == 1 ){
                Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                finish();
            }else if(msg.what == 2){
                alertMessage(getResources().getString(R.string.lbl_for_session_expire),false,FeedbackActivity.this);
            }

            else if(msg.what == 3){
                alertMessage(getResources().getString(R.string.lbl_for_session_expire),false,FeedbackActivity.this);
            }
        }
    };

    final View.OnClickListener btnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast holds because only Buttons register this listener; they are told apart by
            // id.
            Button btn = (Button) v;

            if (btn.getId() == R.id_feedback.btn_attachments) {
                alertMessage();
            } else if (btn.getId() == R.id_feedback.btn_clear) {
                clearAll();
            } else if (btn.getId() == R.id_feedback.btn_submit) {
                sendFeedback();
            }

        }
    };

    final View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Views are compared by identity with the two fields set in onCreate. The home icon
            // brings MainActivity to the front, and CLEAR_TOP closes the activities above it. The
            // back icon only finishes this one.
            if (v == ivIcon) {
                Intent intent = new Intent(FeedbackActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.slide_out_right);
            } else if (v == ivBack) {
                finish();
                overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. The cases have no break, so control runs on
        // into the later cases. The requestCode test repeated in each condition keeps every block
        // from acting on another request's result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_PIC_REQUEST:

                    if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK && imageUri != null) {

                        // Because EXTRA_OUTPUT was set, the path is read from imageUri rather than
                        // from data.
                        capturedImageFilePath = getRealPathFromURI(imageUri);
                        edtAttachment.setText(capturedImageFilePath);

                    }
                case REQUEST_PICK_FILE:

                    if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK && data.hasExtra("file_path")) {
                        // FilePickerActivity hands back a plain path in the "file_path" extra.
                        selectedFile = new File(data.getStringExtra("file_path"));
                        capturedImageFilePath = selectedFile.getPath();
                        edtAttachment.setText(capturedImageFilePath);
                    }

                case RESULT_LOAD_IMAGE:
                    if (requestCode == RESULT_LOAD_IMAGE && requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
                        try {
                            Uri selectedImage = data.getData();
                            // Resolves the picked content URI to a file path through the
                            // MediaStore DATA column. The finally block closes the cursor even if
                            // reading fails. Any exception, including one from a null cursor, ends
                            // in a failure alert.
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};

                            // Get the cursor
                            Cursor cursor = getContentResolver().query(selectedImage,
                                    filePathColumn, null, null, null);
                            try {
                            // Move to first row
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                            capturedImageFilePath = cursor.getString(columnIndex);
                            edtAttachment.setText(capturedImageFilePath);
                            } finally {
                                cursor.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            alertMessage(getResources().getString(R.string.lbl_profile_pic_fail), false, FeedbackActivity.this);
                        }
                    }

            }

        }
    }

    /**
     * Queries the content resolver for the URI's row and returns the DATA column of the first row.
     * When the query yields no cursor, the URI's own path is returned.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result;
        Cursor cursor = getContentResolver().query(contentURI, null,
                null, null, null);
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
     * Shows the attachment-source chooser. Any earlier chooser is dismissed first so only one is
     * open. Each button's listener closes the shared dialog field after starting its activity.
     */
    public void alertMessage() {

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
                // getAvailableExternalMemory returns gigabytes, so this value is in megabytes.
                // Only its first character is tested: 2048.5 gives "2048.5" and digit 2, which
                // passes; 0.5 gives "0.5" and digit 0, which shows the no-space toast. Exactly 0
                // shows the insert-card toast.
                double externalMemory = getAvailableExternalMemory()*1024;
                String values=String.valueOf(externalMemory);
                int value_external=Integer.parseInt(values.substring(0, 1));
                if (externalMemory != 0) {
                    if(value_external>=1){
                        ContentValues values1 = new ContentValues();
                        values1.put(MediaStore.Images.Media.TITLE, "New Picture");
                        values1.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                        // An empty MediaStore row is inserted first so the camera has a URI to
                        // write to. That URI is kept in imageUri for onActivityResult.
                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values1);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, CAMERA_PIC_REQUEST);
                        dialog.dismiss();
                    }else{
                        Toast.makeText(getApplicationContext(), "There is no enough space in sdcard, please remove some content", Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(getApplicationContext(), "Please insert memory card to use the camera.", Toast.LENGTH_SHORT).show();
                }

            }
        });


        gallary.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Picks from the external images collection; the RESULT_LOAD_IMAGE case resolves
                // the result.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, RESULT_LOAD_IMAGE);
                dialog.dismiss();
            }
        });

        sdcard.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent intent = new Intent(FeedbackActivity.this, FilePickerActivity.class);
                startActivityForResult(intent, REQUEST_PICK_FILE);


                dialog.dismiss();

            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Any exception from show is swallowed, and the chooser then does not appear.
        try {
            dialog.show();
        }catch (Exception e){

        }


    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
    }

    /**
     * Re-logs in with the stored mobile and password hash when both exist and the network is up,
     * and CheckLoginThread reports through mHandler. Otherwise nothing happens and no alert is
     * shown.
     */
    private void sessionExpire() {
        DbManager dbMgr = DbManager.getInstance(getApplicationContext());
        String mobile = dbMgr.getMobile();
        String passwordMD5 = dbMgr.getPasswordMD5();
        if (mobile != null && passwordMD5 != null && Util.isNetworkOnline(getApplicationContext())) {
            showProgress(getString(R.string.session_expiration));
            new CheckLoginThread(mobile, passwordMD5, mHandler, getApplicationContext(),true).start();
        }
    }

    /**
     * Returns available external storage in gigabytes. Free blocks times block size gives bytes,
     * dividing by 1024 twice gives megabytes, and once more gives gigabytes. For example, 262144
     * free blocks of 4096 bytes give 1024 MB and return 1.0.
     */
    private double getAvailableExternalMemory() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        double megaAvailable = ((double) stat.getAvailableBlocks() * stat.getBlockSize()) / (1024 * 1024);
        double gigaAvailable = megaAvailable / 1024;
        return gigaAvailable;
    }


    /**
     * Same calculation for the data partition. blockSize and availableBlocks are longs, so their
     * product is computed in 64-bit arithmetic before the floating division.
     */
    public static double getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        double megaAvailable = (availableBlocks * blockSize) / (1024.0 * 1024);
        double gigaAvailable = megaAvailable / 1024;
        return gigaAvailable;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target across recreation of the activity while the camera app is in
        // front, so onActivityResult can still resolve it.
        if (imageUri != null) {
            outState.putString("cameraImageUri", imageUri.toString());
        }
    }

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
        // Cancels a progress dialog that is still showing so it is not left attached to the
        // destroyed activity's window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }
}
