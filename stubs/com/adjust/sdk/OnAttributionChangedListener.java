package com.adjust.sdk;

/* Stand-in for an Adjust SDK callback (not served here). */
public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
