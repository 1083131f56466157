package Common;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * The engine's view of a platform SDK: EngineActivity creates one, hands it the activity in Init,
 * forwards its lifecycle to it, and the engine calls it by method name.
 */
public abstract class PlatformBase {
	protected EngineActivity mActivity;

	public void Init(EngineActivity aActivity) {
		mActivity = aActivity;
	}

	public abstract void callMethodCallback(String method_name, String param_data);

	public abstract Boolean CallBoolFunc(String method_name, String methon_param);

	public abstract int CallIntFunc(String method_name, String methon_param);

	public abstract String CallStringFunc(String method_name, String methon_param);

	public void onResume() {
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent newIntent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void onWindowFocusChanged(boolean hasFocus);
}
