/*
 * Gson model for the app settings that the splash screen loads: the app name, options, languages,
 * and the weather and stream values. getSelectedLanguage matches the code stored by
 * LanguageManager against the languages.
 */
package io.valralor.android.request.model;

import io.valralor.android.App;
import io.valralor.android.utils.LanguageManager;

public class Settings {
    public String app;
    public Options options;
    public Language[] languages;
    public String temperature;
    public String weather;
    public String stream;

    public static class Options {
        public boolean has_bottom;
        public boolean showSearchButton;
    }

    /**
     * Falls back to the first language when no code matches, so the array needs at least one
     * entry.
     */
    public Language getSelectedLanguage() {
        String code = LanguageManager.getInstance(App.INSTANCE).getSelectedLanguage();
        for (Language language : languages) {
            if (language.code.equals(code)) {
                return language;
            }
        }
        return languages[0];
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeather() {
        return weather;
    }
}
