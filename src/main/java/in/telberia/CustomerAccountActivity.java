/*
 * Lets the user pick one of the accounts held in the application's validateResponce list, shown as
 * rows by CustomerAccountAdapter. Picking a row copies that account's id, type, hospital name,
 * image paths, contact numbers and maternity flag into AppPref. It clears local data when the
 * account differs from the one stored before, starts an icon download and moves on to
 * LoginActivity. The back icon and the back key both return to ValidateMobileActivity.
 */
package in.telberia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.telberia.adapters.CustomerAccountAdapter;
import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.AppIconDownloader;

public class CustomerAccountActivity extends Activity {
    private String TAG = "Customer Account Activity";
    private LinearLayout titleLayout;
    private AppDelegate delegate;
    private CustomerAccountAdapter mAdapter;
    private ListView lstAccount;
    private ImageView ivAppIcon, ivBack;
    private TextView tvSubTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_left, R.anim.empty_anim);
        setContentView(R.layout.activity_customer_account);
        delegate = (AppDelegate) getApplicationContext();
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        tvSubTitle = (TextView) titleLayout.findViewById(R.id.sub_title);
        tvSubTitle.setText(R.string.title_activity_customer_account);
        ivAppIcon = (ImageView) titleLayout.findViewById(R.id_title.img);
        // The title icon stays hidden on this screen, and only the back icon gets a click
        // listener.
        ivAppIcon.setVisibility(View.INVISIBLE);
        ivBack = (ImageView) titleLayout.findViewById(R.id_title.img_back);

        lstAccount = (ListView) findViewById(R.id.lst);

        ivBack.setOnClickListener(iconClickListener);
        lstAccount.setOnItemClickListener(lstOnItemClickListener);

        // -------------- Customer Account List Update.
        mAdapter = new CustomerAccountAdapter(getApplicationContext(), delegate.validateResponce);
        lstAccount.setAdapter(mAdapter);

        lstAccount.setOnItemClickListener(lstOnItemClickListener);
    }

    /**
     * The row position indexes straight into delegate.validateResponce, the same list the adapter
     * shows, so the list must stay unchanged between display and click.
     */
    final AdapterView.OnItemClickListener lstOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
            // The previous customer id must be read before the new one is written just below;
            // reading it afterwards would always match and skip the logoff.
            String CID = AppPref.getPref(getApplicationContext(), "custid");
            String cid = delegate.validateResponce.get(position).getCustId();
            AppPref.updatePref(getApplicationContext(), "custid", cid);
            int customerType = delegate.validateResponce.get(position).getCustomerType();
            AppPref.updatePref(getApplicationContext(), "custtype", customerType);

            String hname = delegate.validateResponce.get(position).getHospitalName();
            AppPref.updatePref(getApplicationContext(), "hospitalName", hname);
            String logo_path = delegate.validateResponce.get(position).getLogoPath();
            AppPref.updatePref(getApplicationContext(), "mlogo", logo_path);
            String splash_path = delegate.validateResponce.get(position).getsplashPath();
            AppPref.updatePref(getApplicationContext(), "splash_screen", splash_path);
            String front_desk = delegate.validateResponce.get(position).getFrontDeskNo();
            AppPref.updatePref(getApplicationContext(),"frontDeskNo", front_desk);
            String emergency_contact = delegate.validateResponce.get(position).getEmergencyContact();
            AppPref.updatePref(getApplicationContext(),"emergency_contact", emergency_contact);
            // Store the maternity flag of the selected account
            int maternity = delegate.validateResponce.get(position).getMaternity();
            AppPref.updatePref(getApplicationContext(),"is_maternity", maternity);

            // Only a change of account wipes local data through logoff; picking the same id again,
            // compared without regard to case, keeps it.
            if (!cid.equalsIgnoreCase(CID)) {
                DbManager.getInstance(getApplicationContext()).logoff();
            }
            // The icon download runs as its own thread while LoginActivity opens at once, and this
            // activity then finishes.
            new AppIconDownloader(getApplicationContext()).start();
            Intent newIntent = new Intent(getApplicationContext(), LoginActivity.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newIntent);
            finish();
        }
    };

    final View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == ivAppIcon) {

                // ---------------- Go to the main screen and close the
                // current activity.
                Intent intent = new Intent(CustomerAccountActivity.this,
                        MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

                overridePendingTransition(R.anim.fadein,
                        R.anim.slide_out_right);

            } else if (v == ivBack) {
                // ---------------- Return to mobile validation and close the
                // current activity.

                Intent newIntent = new Intent(getApplicationContext(),
                        ValidateMobileActivity.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                finish();

                overridePendingTransition(R.anim.empty_anim,
                        R.anim.slide_out_left);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // super already finishes the activity; the explicit finish and slide-out animation then
        // match the back icon's exit.
        super.onBackPressed();
        // ---------------- Return to mobile validation and close the
        // current activity.

        Intent newIntent = new Intent(getApplicationContext(), ValidateMobileActivity.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newIntent);
        finish();

        overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_left);
    }

}
