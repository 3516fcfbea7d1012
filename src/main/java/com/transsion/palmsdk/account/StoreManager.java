package com.transsion.palmsdk.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's string store over SharedPreferences: the account config and JSON, and the linked palm
 * app. A missing key loads as null.
 */
public class StoreManager {
    public final Store store;

    private StoreManager(Context context) {
        store = new Store(context.getSharedPreferences("palm_store", Context.MODE_PRIVATE));
    }

    public static StoreManager of(Context context) {
        return new StoreManager(context);
    }

    public static class Store {
        private final SharedPreferences prefs;

        Store(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String loadString(String key) {
            return prefs.getString(key, null);
        }

        public void saveString(String key, String value) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
