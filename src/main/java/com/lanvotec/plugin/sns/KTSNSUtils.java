/*
 * Stores one account per plug-in name in a private SharedPreferences file as two strings, keyed
 * name + ".uid" and name + ".access_token"; a later save under the same name overwrites both.
 */
package com.lanvotec.plugin.sns;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in account of each plug-in, under the plug-in's name.
 */
public class KTSNSUtils {

    private static final String PREFERENCES = "kt_sns_accounts";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void saveAccount(Context context, String name, KTSNSAccount account) {
        // apply writes to disk in the background, but the in-memory preferences hold the values at
        // once, so a loadAccount just after sees them.
        preferences(context).edit()
                .putString(name + ".uid", account.getUid())
                .putString(name + ".access_token", account.getAccessToken())
                .apply();
    }

    /**
     * @return null when no account is saved under the name
     */
    public static KTSNSAccount loadAccount(Context context, String name) {
        SharedPreferences preferences = preferences(context);
        // Only the uid decides whether an account exists; the token may come back null.
        String uid = preferences.getString(name + ".uid", null);
        if (uid == null) {
            return null;
        }
        return new KTSNSAccount(uid, preferences.getString(name + ".access_token", null));
    }

    public static void clearAuthorization(Context context, String name) {
        // Both keys are removed in one edit, so the uid and token are cleared together.
        preferences(context).edit().remove(name + ".uid").remove(name + ".access_token").apply();
    }
}
