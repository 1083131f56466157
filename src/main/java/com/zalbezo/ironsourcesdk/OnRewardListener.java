package com.zalbezo.ironsourcesdk;

/**
 * Whether a rewarded video started to play.
 */
public interface OnRewardListener {
    void onSuccess();

    void onFaile();
}
