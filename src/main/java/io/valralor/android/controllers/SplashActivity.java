/*
 * Fetches the settings from the API. On success it caches them as JSON in the default shared
 * preferences; on failure it falls back to that cache and sets an offline flag. Both paths end in
 * open, which puts the settings on App before HomeActivity starts, because later screens read them
 * from there.
 */
package io.valralor.android.controllers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import io.valralor.android.App;
import io.valralor.android.R;
import io.valralor.android.request.RequestModel;
import io.valralor.android.request.model.Settings;

/** Loads the settings, or the cached ones when offline, and opens HomeActivity. */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        load();
    }

    private void load() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.INSTANCE);
        new RequestModel<>(this, Request.Method.GET, RequestModel.API + "settings", Settings.class, settings -> {
            // This cache is what the error path reads on a later start when there is no network.
            preferences.edit().putString("settings", new Gson().toJson(settings)).apply();
            open(settings);
        }, error -> {
            String cached = preferences.getString("settings", null);
            if (cached != null) {
                // Records that cached settings are in use instead of fresh ones.
                preferences.edit().putBoolean("offlineMode", true).apply();
                open(new Gson().fromJson(cached, Settings.class));
            } else {
                // With no cache there is nothing to open, so an indefinite snackbar waits, and its
                // retry action runs load again.
                Snackbar.make(findViewById(android.R.id.content), R.string.error_network_connection, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.retry, v -> load()).show();
            }
        });
    }

    private void open(Settings settings) {
        // This has to come before HomeActivity starts, because screens read App.INSTANCE.settings;
        // finish takes the splash off the back stack.
        App.INSTANCE.settings = settings;
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
