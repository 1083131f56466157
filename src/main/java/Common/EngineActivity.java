/*
 * Relays Android activity callbacks to a PlatformBase: each override runs the Activity's own
 * handling first, then passes the same arguments to mPlatform when one is set. Subclasses choose
 * and initialise the platform; this class only forwards.
 */
package Common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The engine's activity: it holds the platform SDK and forwards its lifecycle, activity results,
 * new intents, configuration and focus changes to it.
 */
public class EngineActivity extends Activity {
	/**
	 * Null until a subclass assigns it (UnityPlayerActivity does so in onCreate), so every forward
	 * below checks it, and a callback that arrives earlier reaches only the Activity.
	 */
	public PlatformBase mPlatform;

	@Override
	protected void onResume() {
		// The super call comes before the platform's, so the platform sees an activity whose own
		// resume handling has already run.
		super.onResume();
		if (mPlatform != null) mPlatform.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mPlatform != null) mPlatform.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mPlatform != null) mPlatform.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPlatform != null) mPlatform.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mPlatform != null) mPlatform.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPlatform != null) mPlatform.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mPlatform != null) mPlatform.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mPlatform != null) mPlatform.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mPlatform != null) mPlatform.onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mPlatform != null) mPlatform.onWindowFocusChanged(hasFocus);
	}
}
