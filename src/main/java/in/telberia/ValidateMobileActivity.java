/*
 * Collects a name and a mobile number, checks them locally, and sends them with the app code
 * through ValidateMobileThread. The same checks run from the validate button and from Enter on the
 * mobile field. Results come back to ValidateMobileHandler on the main thread. Codes 3 and 5 save
 * the mobile number, app code and name to AppPref and then open the login or customer account
 * screen. Codes 4 and 6 show an alert. mProgressDialog is shared between showProgress, the handler
 * and onDestroy.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.telberia.data.AppPref;
import in.telberia.threads.AppIconDownloader;
import in.telberia.threads.ValidateMobileThread;
import in.telberia.util.Util;

public class ValidateMobileActivity extends CommonActivity{

    private Button btnValidate;
    private ProgressDialog mProgressDialog;

    private EditText edtName,edtMobile;

    private ImageView ivBack,ivIcon;
    private LinearLayout titleLayout;
    private TextView tv_subtitle,tv_sampleCode;
    /**
     * Stored customer id. When it is null or empty, onResume hides the title icon and swaps the
     * back image for a blank drawable.
     */
    private String Cid = null ;
    private AppDelegate delegate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_left, R.anim.empty_anim);
        setContentView(R.layout.activity_validatemobile);

        // Application object. Its validateResponce field is read after a code 3 result to choose
        // the next screen.
        delegate = (AppDelegate) getApplicationContext();

        titleLayout = (LinearLayout) findViewById(R.id_validmob.title_layout);
        tv_subtitle = (TextView) titleLayout.findViewById(R.id.sub_title);
        tv_subtitle.setText(getString(R.string.validate_subtitle));

        Cid= AppPref.getPref(getApplicationContext(), "custid");

        ivIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
        ivIcon.setVisibility(View.GONE);
        ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);
        ivBack.setOnClickListener(iconClickListener);

        edtName = (EditText) findViewById(R.id_validmob.edt_name);
        edtMobile = (EditText) findViewById(R.id_validmob.edt_mobile);

        AppPref.getPref(getApplicationContext(), "mobile");
        // Pressing Enter on the mobile field submits the form through the same checks as the
        // button.
        edtMobile.setOnKeyListener(validateMobileListner);

        btnValidate = (Button)findViewById(R.id_validmob.btn_validate);
        btnValidate.setOnClickListener(btnOnClickListener);
        insertDummyContactWrapper();

    }

    @Override
    protected void onResume(){
        super.onResume();
        if (Cid == null || Cid.length() == 0) {
            ivIcon.setVisibility(View.INVISIBLE);
            ivBack.setImageResource(R.drawable.blank);
        }
    }

    final View.OnKeyListener validateMobileListner=new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            {
                // Only the ACTION_DOWN half of Enter submits, so one key press sends one request
                // and not two.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Offline, Enter does nothing, with no alert, and the field checks are
                        // skipped.
                        if(Util.isNetworkOnline(getApplicationContext()))
                        {
                            String pname=edtName.getText().toString();
                            // App code from string resources. It is sent with the request and
                            // later saved as "cust_code".
                            String mpcode=getString(R.string.app_code);
                            String mobile=edtMobile.getText().toString();
                            // Trimming makes a name of only spaces count as empty, and the field
                            // is then cleared.
                            if(pname.trim().equals(""))
                            {
                                alertMessage(getResources().getString(R.string.patient_name), false,ValidateMobileActivity.this);
                                edtName.setText("");
                                edtName.requestFocus();
                                return false;
                            }
                            if(!Util.isValidText(pname))
                            {
                                alertMessage(getResources().getString(R.string.lbl_newreg_error_patternnamenotvalid), false,ValidateMobileActivity.this);
                                edtName.requestFocus();
                                return false;
                            }
                            if(mobile.trim().equals(""))
                            {
                                alertMessage(getResources().getString(R.string.mobile_number), false,ValidateMobileActivity.this);
                                edtMobile.setText("");
                                edtMobile.requestFocus();
                                return false;
                            }
                            // The untrimmed length is checked: "98765" has length 5, which is
                            // under 10, so it is rejected. Ten or more characters pass, and no
                            // upper limit is checked here.
                            if(mobile.length()<10)
                            {
                                alertMessage(getResources().getString(R.string.mobile_number_validation), false,ValidateMobileActivity.this);
                                edtMobile.requestFocus();
                                return false;
                            }
                            showProgress();
                            new ValidateMobileThread(getApplicationContext(),new ValidateMobileHandler(),pname,mpcode,mobile).start();

                        }

                    }
                }
            }
            // Every path returns false, so the key event also goes on to the EditText's default
            // handling.
            return false;
        }
    };
    final View.OnClickListener btnOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            String pname=edtName.getText().toString();
            String mpcode=getString(R.string.app_code);
            String mobile=edtMobile.getText().toString();
            if(pname.trim().equals(""))
            {
                alertMessage(getResources().getString(R.string.patient_name), false,ValidateMobileActivity.this);
                edtName.setText("");
                edtName.requestFocus();
                return;
            }
            if(!Util.isValidText(pname))
            {
                alertMessage(getResources().getString(R.string.lbl_newreg_error_patternnamenotvalid), false,ValidateMobileActivity.this);
                edtName.requestFocus();
                return;
            }
            if(mobile.trim().equals(""))
            {
                alertMessage(getResources().getString(R.string.mobile_number), false,ValidateMobileActivity.this);
                edtMobile.setText("");
                edtMobile.requestFocus();
                return;
            }
            if(mobile.length()<10)
            {
                alertMessage(getResources().getString(R.string.mobile_number_validation), false,ValidateMobileActivity.this);
                edtMobile.requestFocus();
                return;
            }
            // In the button path the field checks run first, and only then the network test.
            // Offline, the click stops silently after passing the checks.
            if(Util.isNetworkOnline(getApplicationContext()))
            {
                // The soft keyboard is hidden before the progress dialog appears.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtMobile.getWindowToken(), 0);
                showProgress();
                new ValidateMobileThread(getApplicationContext(),new ValidateMobileHandler(),pname,mpcode,mobile).start();

            }

        }

    };
    final View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == ivIcon){
                Intent intent = new Intent(ValidateMobileActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                ValidateMobileActivity.this.finish();
                ValidateMobileActivity.this.overridePendingTransition(R.anim.fadein, R.anim.slide_out_left);
            }
            else if(v == ivBack)
            {
                ValidateMobileActivity.this.finish();
                ValidateMobileActivity.this.overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_left);
            }
        }
    };

    /**
     * Non-static inner class, so it can read the activity's fields and views. It is created inside
     * the main-thread listeners, so its messages are handled on the UI thread.
     */
    private final class ValidateMobileHandler extends Handler {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            // 3: validated, 5: account created, 4: invalid number, 6: network error
            if(msg.what== 3)
            {
                persistValidationData();
                // Example: a null validateResponce starts the icon download and opens
                // LoginActivity. A non-null value opens CustomerAccountActivity instead, with no
                // icon download.
                if(delegate.validateResponce == null) {
                    new AppIconDownloader(getApplicationContext()).start();
                    Intent newIntent = new Intent(getApplicationContext(), LoginActivity.class);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(newIntent);
                    ValidateMobileActivity.this.finish();
                }
                else {
                    Intent newIntent = new Intent(getApplicationContext(), CustomerAccountActivity.class);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(newIntent);
                    ValidateMobileActivity.this.finish();
                }
            }
            else if(msg.what== 5)
            {
                // Code 5 always starts the icon download and opens LoginActivity with
                // "account_created" set to true, and adds no CLEAR_TOP flag.
                persistValidationData();
                new AppIconDownloader(getApplicationContext()).start();
                Intent newIntent = new Intent(getApplicationContext(),LoginActivity.class);
                newIntent.putExtra("account_created", true);
                startActivity(newIntent);
                ValidateMobileActivity.this.finish();
            }
            else if(msg.what==4)
            {
                alertMessage(getResources().getString(R.string.lbl_validmob_invalid), false,ValidateMobileActivity.this);
            }
            else if(msg.what== 6)
            {
                alertMessage(getResources().getString(R.string.lbl_network_error), false,ValidateMobileActivity.this);
            }
        }
    }
    /**
     * Values are read from the fields when the response arrives, so any edits made after
     * submitting are what get saved.
     */
    private void persistValidationData(){
        AppPref.updatePref(getApplicationContext(), "mobile",edtMobile.getText().toString());
        AppPref.updatePref(getApplicationContext(), "cust_code", getString(R.string.app_code));
        AppPref.updatePref(getApplicationContext(), "patientName", edtName.getText().toString());

    }
    /**
     * A new dialog is created when the field is null, or when the current one is showing, in which
     * case the field is replaced.
     */
    private void showProgress(){
        if (mProgressDialog == null || mProgressDialog.isShowing()) {
            mProgressDialog= ProgressDialog.show(this, null, getString(R.string.please_wait), true, false);
        }
    }
    private void animateSlideIn(View v){
        Animation mAnimation=AnimationUtils.loadAnimation(this, R.anim.enter_anim);
        v.setVisibility(View.VISIBLE);
        v.setAnimation(mAnimation);
        mAnimation.start();
    }
    private void animateSlideOut(View v){
        Animation mAnimation= AnimationUtils.loadAnimation(this, R.anim.exit_anim);
        mAnimation.setDuration(1000);
        v.setVisibility(View.GONE);
        v.setAnimation(mAnimation);
        mAnimation.start();
    }
    /**
     * After the default back handling, finish runs explicitly so the slide-out transition can be
     * set right after it.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_left);
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Closes the dialog if the activity is destroyed while a request is still running.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

}
