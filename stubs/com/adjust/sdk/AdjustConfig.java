/* Stand-in for the Adjust SDK's start-up settings (not served here); it keeps what it is given. */
package com.adjust.sdk;

import android.content.Context;

/**
 * This stub only stores these settings. It calls none of the listeners, and the log level changes
 * no logging, whereas the Adjust SDK calls the listeners and applies the level.
 */
public class AdjustConfig {
    public final Context context;
    public final String appToken;
    public final String environment;
    public LogLevel logLevel;
    public boolean sendInBackground;
    public OnAttributionChangedListener attributionListener;
    public OnEventTrackingSucceededListener eventSucceededListener;
    public OnEventTrackingFailedListener eventFailedListener;
    public OnSessionTrackingSucceededListener sessionSucceededListener;
    public OnSessionTrackingFailedListener sessionFailedListener;
    public OnDeeplinkResponseListener deeplinkListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel level) { logLevel = level; }

    public void setSendInBackground(boolean send) { sendInBackground = send; }

    public void setOnAttributionChangedListener(OnAttributionChangedListener l) { attributionListener = l; }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener l) { eventSucceededListener = l; }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener l) { eventFailedListener = l; }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener l) { sessionSucceededListener = l; }

    public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener l) { sessionFailedListener = l; }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener l) { deeplinkListener = l; }
}
