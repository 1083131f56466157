package com.zalbezo.ironsourcesdk;

/**
 * Rewarded-video events: rewarded, closed, failed to show.
 */
public interface OnAdRewardListener {
    void onSuccess();

    void onFinish();

    void onFaile(String msg);
}
