package com.adjust.sdk;

/* Stand-in for an Adjust SDK callback (not served here). */
public interface OnSessionTrackingSucceededListener {
    void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData);
}
