/*
 * Stand-in for the Facebook SDK's AppEventsLogger: keeps every app event it is given (name, value
 * to sum, parameters) instead of sending it, for the start and the tests to read. A purchase is
 * kept as the purchase event with its amount and currency.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    static final String EVENT_PURCHASED = "fb_mobile_purchase";
    static final String PARAM_CURRENCY = "fb_currency";

    /** Events logged, in order. */
    public static final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<>());
    /** Whether the app told the SDK it was activated. */
    public static volatile boolean appActivated;

    private AppEventsLogger() {
    }

    public static void activateApp(@NonNull Application application) {
        appActivated = true;
    }

    @NonNull
    public static AppEventsLogger newLogger(@NonNull Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(@NonNull String eventName) {
        loggedEvents.add(new LoggedEvent(eventName, null, new Bundle()));
    }

    public void logEvent(@NonNull String eventName, @Nullable Bundle parameters) {
        loggedEvents.add(new LoggedEvent(eventName, null, copy(parameters)));
    }

    public void logEvent(@NonNull String eventName, double valueToSum, @Nullable Bundle parameters) {
        loggedEvents.add(new LoggedEvent(eventName, valueToSum, copy(parameters)));
    }

    public void logPurchase(@NonNull BigDecimal purchaseAmount, @NonNull Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString(PARAM_CURRENCY, currency.getCurrencyCode());
        loggedEvents.add(new LoggedEvent(EVENT_PURCHASED, purchaseAmount.doubleValue(), parameters));
    }

    private static Bundle copy(Bundle parameters) {
        return parameters == null ? new Bundle() : new Bundle(parameters);
    }

    public static final class LoggedEvent {
        public final String name;
        /** The value to sum, or null when the event has none. */
        public final Double valueToSum;
        public final Bundle parameters;

        LoggedEvent(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }

        @NonNull
        @Override
        public String toString() {
            return name + (valueToSum == null ? "" : "(" + valueToSum + ")") + parameters;
        }
    }
}
