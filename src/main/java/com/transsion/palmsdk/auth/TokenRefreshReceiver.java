package com.transsion.palmsdk.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On each clock tick and connectivity change, refreshes a token that is close to expiry.
 */
public class TokenRefreshReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TokenRefresher.getInstance(context).refresh(null, true);
    }
}
