/*
 * Sends two kinds of app events to Firebase Analytics. Each public method picks an event name and
 * a parameter key, and log packs the single value into a Bundle and sends it through the Context's
 * analytics instance.
 */
package io.valralor.android.utils;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {

    public static void logHomePageCategory(Context context, String category) {
        log(context, "home_page_category", "category", category);
    }

    public static void sendScreen(Context context, String screen) {
        log(context, "screen_view", "screen_name", screen);
    }

    private static void log(Context context, String event, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }
}
