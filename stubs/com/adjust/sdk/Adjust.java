/*
 * Stand-in for the Adjust attribution SDK (not served here): it keeps what the app hands it
 * (config, events, third-party sharing, push token, resume/pause state) instead of sending it.
 */
package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static AdjustConfig config;
    public static final List<String> trackedEvents = new ArrayList<>();
    public static final List<AdjustThirdPartySharing> thirdPartySharing = new ArrayList<>();
    public static String pushToken;
    public static boolean resumed;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event.eventToken);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        thirdPartySharing.add(sharing);
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    /** The device's Adjust id: known once the SDK has been started. */
    public static String getAdid() {
        return config == null ? null : "adid-" + Integer.toHexString(config.appToken.hashCode());
    }
}
