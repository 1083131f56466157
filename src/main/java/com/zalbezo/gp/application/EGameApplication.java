/*
 * Starts the app by initializing GameIdConstant and then, only when
 * GameIdConstant.INSTANCE.isAdjustModel returns false, setting up the Adjust attribution SDK.
 * Setup builds an AdjustConfig from string resources and attaches listeners that only log results.
 * It then starts the SDK and reports third-party sharing options, the stored push token and an
 * init event. It ends by registering lifecycle callbacks that forward activity resume and pause to
 * Adjust, so session tracking runs only when setup ran.
 */
package com.zalbezo.gp.application;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.zalbezo.eyousdklib.R;
import com.zalbezo.gp.adjust.GameIdConstant;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.SpUtils;

public class EGameApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // init is called before isAdjustModel is asked, so every app start performs it whether or
        // not Adjust is set up.
        GameIdConstant.INSTANCE.init();
        if (!GameIdConstant.INSTANCE.isAdjustModel(this)) {
            LogUtil.d("initAdjust");
            initAdjust();
        } else {
            LogUtil.d("Not initAdjust");
        }
    }

    private void initAdjust() {
        String ADJUST_TOKEN = getString(R.string.adjust_token);
        String ADJUST_MOD = getString(R.string.adjust_mode);
        // The app token and environment both come from string resources, so they are changed
        // through resources rather than code.
        AdjustConfig config = new AdjustConfig(this, ADJUST_TOKEN, ADJUST_MOD);
        // VERBOSE makes the SDK log every message, which suits the logging-only listeners below.
        config.setLogLevel(LogLevel.VERBOSE);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                LogUtil.d("Attribution callback called!");
                LogUtil.d("Attribution: " + attribution.toString());
            }
        });
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                LogUtil.d("Event success callback called!");
                LogUtil.d("Event success data: " + eventSuccessResponseData.toString());
            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                LogUtil.d("Event failure callback called!");
                LogUtil.d("Event failure data: " + eventFailureResponseData.toString());
            }
        });
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                LogUtil.d("Session success callback called!");
                LogUtil.d("Session success data: " + sessionSuccessResponseData.toString());
            }
        });
        config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                LogUtil.d("Session failure callback called!");
                LogUtil.d("Session failure data: " + sessionFailureResponseData.toString());
            }
        });

        // Returning true lets Adjust open the deferred deep link itself after it is logged;
        // returning false would leave opening it to the app.
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                LogUtil.d("Deferred deep link callback called!");
                LogUtil.d("Deep link URL: " + deeplink);
                return true;
            }
        });
        // Lets the SDK keep sending tracked data while the app is in the background instead of
        // holding it until the next resume.
        config.setSendInBackground(true);
        // Starts the SDK with the finished config; the sharing, push token and event calls after
        // it act on the SDK that this call creates.
        Adjust.onCreate(config);
        // Passing null leaves the overall sharing switch unset, so only the three granular options
        // under the partner key google_dma, each set to "1", are reported.
        AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
        adjustThirdPartySharing.addGranularOption("google_dma", "eea", "1");
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "1");
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1");
        Adjust.trackThirdPartySharing(adjustThirdPartySharing);

        // Reads the token saved under fcm_token in shared preferences; when none was saved, the
        // empty default is passed.
        Adjust.setPushToken(SpUtils.INSTANCE.getSpValue(this, "fcm_token", ""), this);

        AdjustEvent adjustEvent = new AdjustEvent(getResources().getString(R.string.adjust_sdk_init));
        Adjust.trackEvent(adjustEvent);

        // Registered last and only on this path, so onResume and onPause reach Adjust only after
        // Adjust.onCreate has run.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }


    /**
     * Forwards only resume and pause to Adjust; the other callbacks are empty. The constructor is
     * private, but the enclosing class can still create the callbacks.
     */
    public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private AdjustLifecycleCallbacks() {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }

}
