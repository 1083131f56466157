/*
 * Stand-in for the IronSource ads SDK (an ad service, not rebuilt): init keeps the app key and makes
 * a rewarded video available; showing it plays through the listener (opened, rewarded, closed).
 * Server parameters and user ids are kept as given.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

public class IronSource {
    public static String appKey;
    public static boolean trackNetworkState;
    public static boolean resumed;
    public static String userId;
    public static String dynamicUserId;
    public static Map<String, String> serverParameters = new HashMap<>();
    private static boolean videoAvailable;
    private static LevelPlayRewardedVideoListener listener;

    public static void init(Activity activity, String key) {
        appKey = key;
        // Availability comes only from a non-empty key, and at once, whereas the real SDK loads
        // ads over the network and reports them later.
        videoAvailable = key != null && !key.isEmpty();
        if (videoAvailable && listener != null) {
            listener.onAdAvailable(new AdInfo());
        }
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        trackNetworkState = track;
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener l) {
        listener = l;
    }

    public static void setRewardedVideoServerParameters(Map<String, String> params) {
        serverParameters = new HashMap<>(params);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static boolean setDynamicUserId(String id) {
        dynamicUserId = id;
        return true;
    }

    public static void onResume(Activity activity) {
        resumed = true;
    }

    public static void onPause(Activity activity) {
        resumed = false;
    }

    public static boolean isRewardedVideoAvailable() {
        return videoAvailable;
    }

    public static void showRewardedVideo(String placementName) {
        AdInfo adInfo = new AdInfo();
        if (!videoAvailable) {
            if (listener != null) listener.onAdShowFailed(new com.ironsource.mediationsdk.logger.IronSourceError("no video for " + placementName), adInfo);
            return;
        }
        // Callbacks run synchronously here and the video stays available, whereas in the real SDK
        // the reward may come before or after closing.
        if (listener != null) {
            Placement placement = new Placement(placementName);
            listener.onAdOpened(adInfo);
            listener.onAdRewarded(placement, adInfo);
            listener.onAdClosed(adInfo);
        }
    }
}
