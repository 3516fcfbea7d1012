/*
 * Completes a token refresh started by LiteAccountProvider.refreshToken. A success saves the new
 * access and refresh tokens through setToken, stamps key_refresh_time again and hands the access
 * token to the listener; a failure passes the error code and message on. The caller's Context is
 * held so setToken and silentLogout can send their broadcasts.
 */
package com.transsion.palmsdk.account;

import android.content.Context;

import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.data.PalmTokenInfo;
import com.transsion.palmsdk.http.PalmHttpCallback;
import com.transsion.palmsdk.http.PalmHttpClient;
import com.transsion.palmsdk.util.PalmUtil;

public class RefreshTokenCallback implements PalmHttpCallback {
    public final LiteAccountProvider provider;
    public final Context context;
    public final PalmID.IPalmApiListener listener;

    public RefreshTokenCallback(LiteAccountProvider provider, Context context, PalmID.IPalmApiListener listener) {
        this.provider = provider;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        PalmUtil.LOG.d("refreshToken errorCode = " + errorCode + ", errorMessage = " + errorMessage);
        // A TOKEN_TIMEOUT error signs the user out locally before the listener hears of it.
        if (errorCode == PalmHttpClient.TOKEN_TIMEOUT) {
            provider.silentLogout(context, true);
        }
        PalmID.IPalmApiListener callback = listener;
        if (callback != null) {
            callback.onFailure(errorCode, errorMessage);
        }
    }

    @Override
    public void onSuccess(Object object) {
        PalmTokenInfo model = (PalmTokenInfo) object;
        PalmUtil.LOG.d("refreshToken onSuccess");
        provider.setToken(context, model.access_token, model.refresh_token);
        // Stamped even when access_token is empty and setToken has just signed out.
        provider.manager.clientPrefs.edit().putLong("key_refresh_time",
                System.currentTimeMillis()).apply();
        PalmID.IPalmApiListener callback = listener;
        if (callback != null) {
            callback.onSuccess(model.access_token);
        }
    }
}
