/*
 * Fullscreen launch step that opens UnityPlayerActivity and finishes itself. It then starts
 * IronSourceManager initialization with this activity.
 */
package com.dravirel.xjhx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zalbezo.ironsourcesdk.IronSourceManager;

public class AuthorizationActivity extends Activity {



	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.i("SDKDelegate", "AuthorizationActivity onCreate...");
        
     
        // startActivity only queues the launch, so the IronSource init call below still runs
        // inside this same onCreate.
        StartMainActivity();
        
        //直接启动IronSource初始化
        IronSourceManager.getInstance().init(this);
	}
	

	private void StartMainActivity() {
		Intent i = new Intent(this, UnityPlayerActivity.class);
		startActivity(i);
		// finish removes this screen, so Back from the player activity does not return here.
		finish();
	}
	
}
