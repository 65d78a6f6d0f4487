package in.telberia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import in.telberia.data.AppPref;

/**
 * Emergency screen opened from the emergency dialog. It shows the "emergency_contact" stored with
 * the account, and its call button opens the dialer on that number (ACTION_DIAL, as the front
 * desk call does). With no number stored the button stays disabled.
 */
public class EmergencyButtonActivity extends CommonActivity {

	private ImageView ivBack;
	private TextView tvSubTitle, tvContact;
	private Button btnCall;
	private String Number_to_call;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.empty_anim);
		setContentView(R.layout.activity_emergency_button);

		tvSubTitle = (TextView) findViewById(R.id.emg_title);
		tvSubTitle.setText(getString(R.string.emg_title));
		ivBack = (ImageView) findViewById(R.id.emg_back);
		ivBack.setOnClickListener(ClickListener);
		tvContact = (TextView) findViewById(R.id.emg_contact);
		btnCall = (Button) findViewById(R.id.emg_call);
		btnCall.setOnClickListener(ClickListener);

		Number_to_call = AppPref.getPref(getApplicationContext(), "emergency_contact");
		// The literal string "null" is treated the same as a missing number.
		if (Number_to_call != null && !Number_to_call.equalsIgnoreCase("null") && Number_to_call.trim().length() > 0) {
			tvContact.setText(Number_to_call);
			btnCall.setEnabled(true);
		} else {
			Number_to_call = null;
			tvContact.setText(getString(R.string.emg_no_contact));
			btnCall.setEnabled(false);
		}
	}

	final View.OnClickListener ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btnCall && Number_to_call != null) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Number_to_call)));
			} else if (v == ivBack) {
				onBackPressed();
			}
		}
	};

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_right);
	}
}
