/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (not served here): it keeps what the app hands it
 * (settings, events with their values, the uninstall token) instead of sending it, and gives the
 * install its AppsFlyer id (made once, kept in the app's preferences).
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final String PREFS = "appsflyer_stand_in";
    private static final String KEY_UID = "appsflyer_uid";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Events logged, in order. */
    public static final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<>());

    public volatile String androidIdData;
    public volatile boolean debugLog;
    public volatile String currencyCode;
    public volatile String uninstallToken;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setAndroidIdData(String androidId) {
        androidIdData = androidId;
    }

    /**
     * Only stored here. Unlike in AppsFlyer, turning this on produces no log output.
     */
    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        loggedEvents.add(new LoggedEvent(eventName,
                eventValues == null ? new HashMap<>() : new HashMap<>(eventValues)));
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    @NonNull
    public String getAppsFlyerUID(@NonNull Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (this) {
            String uid = prefs.getString(KEY_UID, null);
            if (uid == null) {
                uid = System.currentTimeMillis() + "-" + Math.abs(new SecureRandom().nextLong() % 10_000_000_000_000_000L);
                prefs.edit().putString(KEY_UID, uid).commit();
            }
            return uid;
        }
    }

    public static final class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        @NonNull
        @Override
        public String toString() {
            return name + values;
        }
    }
}
