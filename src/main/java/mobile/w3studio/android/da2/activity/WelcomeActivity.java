/*
 * Runs once at launch: all work happens in onCreate, with the move to MainActivity posted on the
 * main thread's queue to run after SPLASH_TIME.
 */
package mobile.w3studio.android.da2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import mobile.w3studio.android.da2.R;
import mobile.w3studio.android.da2.services.CheckVersionService;
import mobile.w3studio.android.da2.util.HttpUtil_W3;

/**
 * The launcher: shows the splash, fills the request headers before the first request, starts
 * CheckVersionService (MainActivity stops it on exit) and then opens the main screen.
 */
public class WelcomeActivity extends Activity {

	/** How long the splash stays, in milliseconds. */
	public static final long SPLASH_TIME = 1500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// Must come before the service starts, so any request the service makes already carries
		// the phone headers.
		HttpUtil_W3.initialPhoneInfo(this);
		startService(new Intent(this, CheckVersionService.class));
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				// finish takes the splash off the back stack, so going back from the main screen
				// does not return here.
				finish();
			}
		}, SPLASH_TIME);
	}
}
