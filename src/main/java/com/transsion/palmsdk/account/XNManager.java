/*
 * Holds one process-wide account front end that forwards every account call to a pluggable
 * AccountProvider. Without a provider each call does nothing or answers false, null or 0.
 * enableLiteMode builds storage and prefs from PalmID.getContext() and installs a
 * LiteAccountProvider, which reads clientPrefs and storeManager directly; both stay null until
 * that call, so it must run before the lite provider is used.
 */
package com.transsion.palmsdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmID;

import java.io.Serializable;

public class XNManager {

    private static final String PREFS_NAME = "AccountPrefs";

    private final String KEY_ACCOUNT = "account";
    private final String KEY_CONFIG = "config";
    private final String IS_LOGGED_IN = "is_logged_in";
    private final String KEY_REFRESH_TIME = "key_refresh_time";
    /**
     * Package-private so the lite provider and its callbacks can read and write login state
     * directly.
     */
    SharedPreferences clientPrefs;
    StoreManager storeManager;

    private AccountProvider accountProvider;

    private XNManager() {
    }

    /**
     * The holder class is loaded on the first call, so the instance is built lazily and once,
     * under the JVM's class-initialization lock.
     */
    public static XNManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Replaces any earlier provider, including the one enableLiteMode installed; storeManager and
     * clientPrefs are kept.
     */
    public void setAccountProvider(AccountProvider accountProvider) {
        this.accountProvider = accountProvider;
    }

    /**
     * Calling again builds new storage handles and a fresh provider with the new authParam.
     */
    public void enableLiteMode(PalmAuthParam authParam) {
        storeManager = StoreManager.of(PalmID.getContext());
        clientPrefs = PalmID.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        setAccountProvider(new LiteAccountProvider(this, authParam));
    }

    public void applyKey(Context context, String key, int type) {
        if (accountProvider != null) {
            accountProvider.applyKey(context, key, type);
        }
    }

    public boolean isLogged(Context context) {
        return accountProvider != null && accountProvider.isLogged(context);
    }

    public boolean refreshToken(Context context, String force, PalmID.IPalmApiListener<String> listener) {
        // The provider's answer is returned as is; the lite provider always answers false because
        // its work finishes in a callback.
        return accountProvider != null && accountProvider.refreshToken(context, force, listener);
    }

    public void setToken(Context context, String token, String refreshToken) {
        if (accountProvider != null) {
            accountProvider.setToken(context, token, refreshToken);
        }
    }

    public String getToken(Context context) {
        // Gives null with no provider, while the lite provider gives "" when no token is stored.
        return accountProvider != null ? accountProvider.getToken(context) : null;
    }

    public long getTokenExpiredTs(Context context) {
        return accountProvider != null ? accountProvider.getTokenExpiredTs(context) : 0L;
    }

    public void getLoginRecord(Context context, int type, PalmID.IPalmApiListener<String> listener) {
        if (accountProvider != null) {
            accountProvider.getLoginRecord(context, type, listener);
        }
    }

    public String getAccountInfo(Context context) {
        // Does not force a fetch, though the provider still fetches when its cache is empty.
        return accountProvider != null ? accountProvider.getAccountInfo(context, false) : null;
    }

    public String getAccountInfo(Context context, boolean force) {
        return accountProvider != null ? accountProvider.getAccountInfo(context, force) : null;
    }

    public void setAccountInfo(Context context, String accountInfo) {
        if (accountProvider != null) {
            accountProvider.setAccountInfo(context, accountInfo);
        }
    }

    public void silentLogin(Context context, String requestId) {
        if (accountProvider != null) {
            accountProvider.silentLogin(context, requestId);
        }
    }

    public void silentLogout(Context context, boolean kick) {
        if (accountProvider != null) {
            accountProvider.silentLogout(context, kick);
        }
    }

    public void showBindPhoneDialog(Activity activity) {
        if (accountProvider != null) {
            accountProvider.showBindPhoneDialog(activity);
        }
    }

    /**
     * Contract for an account backend; XNManager calls it only after checking that one is set.
     */
    public interface AccountProvider {
        void applyKey(Context context, String appID, int type);

        boolean isLogged(Context context);

        boolean refreshToken(Context context, String force, PalmID.IPalmApiListener<String> listener);

        void setToken(Context context, String token, String refreshToken);

        String getToken(Context context);

        long getTokenExpiredTs(Context context);

        void getLoginRecord(Context context, int type, PalmID.IPalmApiListener<String> listener);

        String getAccountInfo(Context context, boolean update);

        void setAccountInfo(Context context, String accountInfo);

        void silentLogin(Context context, String requestId);

        void silentLogout(Context context, boolean kick);

        void showBindPhoneDialog(Activity activity);
    }

    private static class InstanceHolder {
        private static XNManager INSTANCE = new XNManager();
    }

    /**
     * Serialized with Gson under the "config" key; a field absent from the stored JSON reads as
     * null or false.
     */
    public static class Config implements Serializable {
        public String token;

        public String refreshToken;

        public boolean isKeyUploaded;

    }
}
