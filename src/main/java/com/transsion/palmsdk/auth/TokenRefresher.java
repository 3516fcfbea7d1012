package com.transsion.palmsdk.auth;

import android.content.Context;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.XNManager;

/**
 * Refreshes the access token through XNManager. In the background (auto) only a signed-in
 * session is refreshed, and only when its token has 30 minutes or less left; a caller's refresh
 * always runs.
 */
public class TokenRefresher {
    private static TokenRefresher sInstance;
    private final Context mContext;
    public PalmAuthParam authParam;

    private TokenRefresher(Context context) {
        this.mContext = context;
    }

    public static synchronized TokenRefresher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TokenRefresher(context.getApplicationContext());
        }
        return sInstance;
    }

    public void refresh(PalmID.IPalmApiListener<String> listener, boolean auto) {
        if (auto && !XNManager.getInstance().isLogged(mContext)) {
            return;
        }
        XNManager.getInstance().refreshToken(mContext, auto ? null : "force", listener);
    }
}
