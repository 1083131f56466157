package com.adjust.sdk;

/* Stand-in for an Adjust SDK callback (not served here). */
public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(android.net.Uri deeplink);
}
