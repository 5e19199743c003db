/*
 * Stores the chosen language code in the private "language" preferences. Each getInstance call
 * wraps a fresh handle on the same preferences. When no code is stored, the first language in
 * App's settings is the default, so that array must not be empty.
 */
package io.valralor.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import io.valralor.android.App;

public class LanguageManager {
    private final SharedPreferences preferences;

    private LanguageManager(Context context) {
        preferences = context.getSharedPreferences("language", Context.MODE_PRIVATE);
    }

    public static LanguageManager getInstance(Context context) {
        return new LanguageManager(context);
    }

    public String getSelectedLanguage() {
        return preferences.getString("code", App.INSTANCE.settings.languages[0].code);
    }

    public void selectLanguage(String code) {
        preferences.edit().putString("code", code).apply();
    }
}
