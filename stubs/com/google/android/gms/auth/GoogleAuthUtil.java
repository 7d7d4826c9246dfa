package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Play services' GoogleAuthUtil (its tokens come from Google's servers through the
 * Play services app): the token Google would issue is the one kept in the "google_auth" settings
 * for the account kept there ("email", "token"). clearToken drops it, as Play services drops a
 * token that a server refused; with none left getToken fails as a bad authentication does.
 * Replaces the class of the served play-services-auth-base (classes in stubs/ come first).
 */
public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    private static SharedPreferences settings(Context context) {
        return context.getApplicationContext().getSharedPreferences("google_auth", Context.MODE_PRIVATE);
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        String token = settings(context).getString("token", null);
        if (accountName == null || !accountName.equals(settings(context).getString("email", null)) || token == null) {
            throw new GoogleAuthException("BadAuthentication");
        }
        return token;
    }

    public static String getToken(Context context, Account account, String scope) throws GoogleAuthException {
        return getToken(context, account == null ? null : account.name, scope);
    }

    public static void clearToken(Context context, String token) {
        if (token != null && token.equals(settings(context).getString("token", null))) {
            settings(context).edit().remove("token").commit();
        }
    }
}
