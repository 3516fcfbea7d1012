package com.transsion.palmsdk.account;

import android.content.Context;

/**
 * The sign-in of the older TUDC SDK, kept in the SharedPreferences file of the given name. A
 * palm sign-in replaces it, so that file is cleared.
 */
public class TudcAccount {
    private final String spName;

    private TudcAccount(String spName) {
        this.spName = spName;
    }

    public static TudcAccount of(String tudcSpName) {
        return new TudcAccount(tudcSpName);
    }

    public void clear(Context context) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
