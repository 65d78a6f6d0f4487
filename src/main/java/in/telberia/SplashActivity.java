/*
 * Shows the splash screen, then routes the user after a fixed delay. onCreate makes sure the
 * customer-type preference is set, reads the session id once, queues message 4 for SPLASH_TIMEOUT
 * and starts AppIconDownloader. When message 4 arrives, the handler opens MainActivity for a
 * stored customer id with a session and ValidateMobileActivity otherwise.
 */
package in.telberia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import in.telberia.data.AppPref;
import in.telberia.data.DbManager;
import in.telberia.threads.AppIconDownloader;
import in.telberia.util.Util;

public class SplashActivity extends Activity {
	/**
	 * Delay in milliseconds before message 4 routes away from the splash.
	 */
	private static final int SPLASH_TIMEOUT = 2000;
	private static final String TAG = "Splash";
	private String sessionId=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		int custType = AppPref.getPrefInt(getApplicationContext(), "custtype");
		
		//Update the patient/customer type to 1, in case if it is not updated properly
		if(custType == 0){
			AppPref.updatePref(getApplicationContext(), "custtype", 1);
		}
		
		AppPref.getPref(getApplicationContext(), "custid");

		ImageView ivLogo = (ImageView) findViewById(R.id.logo);
		Util.getAppSplash(getApplicationContext());
		
		// Read once here, so a session created during the two-second wait is not seen by the
		// routing step.
		sessionId=DbManager.getInstance(getApplicationContext()).getSessionId();
		mHandler.sendEmptyMessageDelayed(4, SPLASH_TIMEOUT);
		new AppIconDownloader(getApplicationContext()).start();
	}

	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				
			} else if (msg.what == 2) {
				
			} else if (msg.what == 3) {
				
			} else if (msg.what == 4) {
				String cid = AppPref.getPref(getApplicationContext(), "custid");
				Intent newIntent;
				// The stored value is compared case-insensitively with the literal text "null" as
				// well as Java null; either means no customer id and leads to mobile validation.
				if(cid != null && !cid.equalsIgnoreCase("null")){
					if(sessionId!=null){
						newIntent = new Intent(getApplicationContext(),MainActivity.class);
						// The dash extra is set to true only on the path with both a customer id
						// and a session.
						newIntent.putExtra("dash", true);
					}else{
						newIntent = new Intent(getApplicationContext(),ValidateMobileActivity.class);
					}
				}else{
					newIntent = new Intent(getApplicationContext(),ValidateMobileActivity.class);
				}
				finish();
				startActivity(newIntent);
			}
		}
	};

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Removing the pending message 4 stops the routing step from launching a screen after
			// the splash has already finished.
			mHandler.removeMessages(4);
			finish();
		}
		// Returning true consumes every key, so keys other than back are ignored while the splash
		// is showing.
		return true;
	}

}
