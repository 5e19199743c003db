/*
 * Holds the process-wide state that other classes reach through the static INSTANCE: the Volley
 * request queue made in onCreate, and the Settings that SplashActivity assigns later. The isX
 * checks compare the settings' app name with a fixed string, so they can only run once settings
 * has been set.
 */
package io.valralor.android;

import android.app.Application;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import io.valralor.android.controllers.SplashActivity;
import io.valralor.android.request.model.Settings;

public class App extends Application {
    public static App INSTANCE;
    public Settings settings;
    public RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        requestQueue = Volley.newRequestQueue(this);
    }

    /**
     * Starts the splash screen again on a fresh task and clears the current activities, so the
     * settings are fetched again, as SettingsFragment needs after a language change.
     */
    public void restartApp() {
        startActivity(new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Precondition: settings must already be assigned, because the dereference needs it; a null
     * settings.app only gives false.
     */
    private static boolean is(String app) {
        return app.equals(INSTANCE.settings.app);
    }

    public static boolean isMapApp() { return is("map"); }
    public static boolean isBoom93() { return is("boom93"); }
    public static boolean isDan() { return is("dan"); }
    public static boolean isGhana() { return is("ghana"); }
    public static boolean isTripFoumi() { return is("tripfoumi"); }
    public static boolean isFonet() { return is("fonet"); }
    public static boolean isVecer() { return is("vecer"); }
    public static boolean isVijesti() { return is("vijesti"); }
    public static boolean isRts() { return is("rts"); }
    public static boolean isPodcast() { return is("podcast"); }
    public static boolean isGnkDinamo() { return is("gnkdinamo"); }
    public static boolean isKrik() { return is("krik"); }
}
