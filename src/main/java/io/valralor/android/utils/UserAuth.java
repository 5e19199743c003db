/*
 * Keeps the signed-in user's email and token in the private "user" preferences. Being logged in
 * means only that a token is stored, so isLoggedIn and getToken read the same entry, and login
 * writes both values in one apply.
 */
package io.valralor.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserAuth {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static boolean isLoggedIn(Context context) {
        return getToken(context) != null;
    }

    public static String getToken(Context context) {
        return preferences(context).getString("token", null);
    }

    public static String getEmail(Context context) {
        return preferences(context).getString("email", null);
    }

    /** Keeps the user's token and email; a null token logs the user out. */
    public static void login(Context context, String email, String token) {
        preferences(context).edit().putString("email", email).putString("token", token).apply();
    }
}
