package com.adjust.sdk;

/* Stand-in for an Adjust SDK callback (not served here). */
public interface OnEventTrackingSucceededListener {
    void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData);
}
