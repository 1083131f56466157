package com.dravirel.xjhx;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.zalbezo.gp.lang.LanContextWrapper;

import Common.EngineActivity;

/**
 * The game's main activity, started by AuthorizationActivity; the engine runs in it and talks to the SDK
 * through its SDKDelegate.
 */
public class UnityPlayerActivity extends EngineActivity {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LanContextWrapper.wrap(base));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("SDKDelegate", "UnityPlayerActivity onCreate...");
		mPlatform = new SDKDelegate();
		mPlatform.Init(this);
	}
}
