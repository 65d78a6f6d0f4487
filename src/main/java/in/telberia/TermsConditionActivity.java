/*
 * Shows three HTML documents, passed in as intent extras, in one WebView, and records the user's
 * agreement to the terms. Tapping a tab loads its document and shows only that tab's indicator
 * image. The agree button either just closes the screen, when the stored status shows the terms
 * were already agreed, or shows a progress dialog and starts AgreeTermsThread. That thread reports
 * back through mHandler, which saves the agreement and closes the screen, or logs the user off and
 * shows an error. The back key stays inactive until the terms have been agreed.
 */
package in.telberia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import in.telberia.data.AppPref;
import in.telberia.data.DashboardDataManager;
import in.telberia.data.DbManager;
import in.telberia.threads.AgreeTermsThread;

public class TermsConditionActivity extends CommonActivity {

    private LinearLayout layTerms,layPrivacy,layDisclaimer;
    private ImageView tbTermView,tbPrivacyView,tbDisclaimerView;
    private WebView webView;
    /**
     * HTML bodies read from the intent extras keyed by the constants below; each is null if the
     * caller did not pass it.
     */
    private String terms,privacy,disclaimer;
    public static final String TERMS = "terms";
    public static final String PRIVACY = "privacy";
    public static final String DISCLAIMER = "disclaimer";
    private Button btnAgree;
    private ProgressDialog mProgressDialog;
    /**
     * Read once in onCreate: null or "0" (any case) means not yet agreed, and any other value
     * means agreed. Example: "1" relabels the button "OK" and lets back and the button simply
     * close the screen.
     */
    private String termsStatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_up, R.anim.empty_anim);
        setContentView(R.layout.activity_terms_condition);
        layTerms = (LinearLayout) findViewById(R.id.lay_terms);
        layPrivacy = (LinearLayout) findViewById(R.id.lay_privacy);
        layDisclaimer = (LinearLayout) findViewById(R.id.lay_disclaimer);
        tbTermView = (ImageView) findViewById(R.id.img_terms);
        tbPrivacyView = (ImageView) findViewById(R.id.img_privacy);
        tbDisclaimerView = (ImageView) findViewById(R.id.img_disclaimer);
        btnAgree = (Button) findViewById(R.id.btn_agree);
        layTerms.setOnClickListener(iconClickListener);
        layPrivacy.setOnClickListener(iconClickListener);
        layDisclaimer.setOnClickListener(iconClickListener);
        btnAgree.setOnClickListener(iconClickListener);
        webView = (WebView) findViewById(R.id.description_view);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setJavaScriptEnabled(true);

        terms = getIntent().getStringExtra(TERMS);
        privacy = getIntent().getStringExtra(PRIVACY);
        disclaimer = getIntent().getStringExtra(DISCLAIMER);
        // The terms document is loaded first, so the terms tab is the initial view.
        webView.loadDataWithBaseURL("", terms,"text/html", "UTF-8", "");
        termsStatus = DbManager.getInstance(getApplicationContext()).getTermsAndConditionStatus();
        if(termsStatus != null && !termsStatus.equalsIgnoreCase("0")) {
            btnAgree.setText("OK");
        }
    }
        private void showLogIn(){
            DbManager.getInstance(getApplicationContext()).logoff();
            DashboardDataManager.getInstance().reset();
            AppPref.updatePref(getApplicationContext(), "profile_pic", null);
            AppPref.updatePref(getApplicationContext(), "patientName", null);
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.putExtra("jumpto", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
    }
    /**
     * Created with the activity on the main thread, so results from AgreeTermsThread run here on
     * the UI thread. The dialog is dismissed first, so it is closed for both result codes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            // 1111: terms accepted, 1112: accepting failed
            if(msg.what== 1111)
            {
                // The agreement is saved locally before finishing, so a later status read returns
                // a non-"0" value.
                DbManager.getInstance(getApplicationContext()).updateTermsStatus();
                finish();

            } else if(msg.what== 1112)
            {
                // On failure the session is dropped and the cached profile picture and name are
                // cleared before the error alert is shown.
                DbManager.getInstance(getApplicationContext()).logoff();
                AppPref.updatePref(getApplicationContext(), "profile_pic", null);
                AppPref.updatePref(getApplicationContext(), "patientName", null);
                alertMessageGO(getResources().getString(R.string.lbl_error_terms),TermsConditionActivity.this);
            }
        }
    };
    /**
     * One listener serves all four views, and comparing the view's identity selects the branch.
     */
    final View.OnClickListener iconClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v == layTerms) {
                tbTermView.setVisibility(View.VISIBLE);
                tbPrivacyView.setVisibility(View.GONE);
                tbDisclaimerView.setVisibility(View.GONE);
                // Scrolling back to the top first makes the new document start at its beginning,
                // not at the previous document's scroll offset.
                webView.scrollTo(0, 0);
                webView.loadDataWithBaseURL("", terms, "text/html", "UTF-8", "");
            }
            else if(v == layPrivacy)
            {
                tbTermView.setVisibility(View.GONE);
                tbPrivacyView.setVisibility(View.VISIBLE);
                tbDisclaimerView.setVisibility(View.GONE);
                webView.scrollTo(0, 0);
                webView.loadDataWithBaseURL("", privacy, "text/html", "UTF-8", "");

            }
            else if(v == layDisclaimer)
            {
                tbTermView.setVisibility(View.GONE);
                tbPrivacyView.setVisibility(View.GONE);
                tbDisclaimerView.setVisibility(View.VISIBLE);
                webView.scrollTo(0, 0);
                webView.loadDataWithBaseURL("", disclaimer,"text/html", "UTF-8", "");
            }
            else if(v == btnAgree)
            {
                // Same agreed-status test as in onCreate, so an "OK" button only closes the screen
                // and sends no request.
                if (termsStatus != null && !termsStatus.equalsIgnoreCase("0")) {
                    finish();
                }
                else {
                    showProgress(getString(R.string.please_wait));
                    new AgreeTermsThread(getApplicationContext(), mHandler).start();
                }
            }
       }
    };

    private void showProgress(String message) {
        // A new dialog is created when the field is null, and also when the current dialog is
        // showing. In that second case the field then refers to the new dialog.
        if (mProgressDialog == null || mProgressDialog.isShowing()) {
            mProgressDialog = ProgressDialog.show(this, null, message, true, false);
        }
    }

    /**
     * super is not called, so while the status is null or "0" the back key does nothing and the
     * user must use the agree button.
     */
    @Override
    public void onBackPressed() {
        if (termsStatus != null && !termsStatus.equalsIgnoreCase("0")) {
            finish();
        }
    }
}
