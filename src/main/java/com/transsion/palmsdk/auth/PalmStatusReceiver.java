/*
 * Handles the two Palm ID broadcasts, account change and token refresh, for whatever sessions and
 * listeners were set on it. For each action a set session takes precedence: the receiver binds its
 * service and leaves the answer to the session's own callbacks. With no session, it reads the
 * token from XNManager and reports straight to the listener. The status path can fire on every
 * broadcast, while the token session and token listener are each used once and then cleared.
 */
package com.transsion.palmsdk.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.palmsdk.data.PalmAuthResult;
import com.transsion.palmsdk.data.PalmTokenInfo;
import com.transsion.palmsdk.util.PalmUtil;

public class PalmStatusReceiver extends BroadcastReceiver {

    private PalmID.IPalmStatusListener statusListener;
    private PalmStatusSession statusSession;
    private PalmTokenSession tokenSession;
    private PalmID.IPalmApiListener<PalmTokenInfo> tokenListener;

    public void setStatusListener(PalmID.IPalmStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setStatusSession(PalmStatusSession statusSession) {
        this.statusSession = statusSession;
    }

    public void setTokenSession(PalmTokenSession tokenSession) {
        this.tokenSession = tokenSession;
    }

    public void setTokenListener(PalmID.IPalmApiListener<PalmTokenInfo> tokenListener) {
        this.tokenListener = tokenListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        PalmUtil.LOG.d("onReceive action = "+action);

        if ("intent.action.PALM_ID_CHANGE".equals(action)) {
            if (statusListener == null && statusSession==null) {
                return;
            }

            // The status session is kept after binding, so every later change broadcast binds the
            // service again and asks for status afresh.
            if (statusSession != null) {
                // try binding at most twice
                int count = 0;
                while (count < 2 && !statusSession.create()) {
                    count++;
                }
            }else {

                // With no session the state is read locally: a non-empty token means signed in,
                // with the account info and token packed under user_info and token_info; an empty
                // or null token reports sign-out with -102.
                String token = XNManager.getInstance().getToken(context);

                if (!TextUtils.isEmpty(token)) {
                    String userInfo = XNManager.getInstance().getAccountInfo(context, true);

                    Bundle bundle = new Bundle();
                    bundle.putString("user_info", userInfo);
                    bundle.putString("token_info", token);

                    if (statusListener != null) {
                        statusListener.onSignIn(new PalmAuthResult(bundle));
                    }

                } else {
                    if (statusListener != null) {
                        statusListener.onSignOut(-102);
                    }
                }
            }

        } else if ("intent.action.REFRESH_TOKEN".equals(action)) {
            if (tokenListener == null  && tokenSession == null) {
                return;
            }

            if(tokenSession!=null){
                // try binding at most twice; the session is dropped only once bound
                int count = 0;
                while (count < 2) {
                    if (tokenSession.create()) {
                        tokenSession = null;
                        break;
                    }
                    count++;
                }
            }else {

                String token = XNManager.getInstance().getToken(context);

                if (!TextUtils.isEmpty(token)) {
                    if (tokenListener != null) {
                        tokenListener.onSuccess(new PalmTokenInfo(token));
                        // Clearing the listener after one callback means a second refresh
                        // broadcast with no session returns early at the null check and reports
                        // nothing.
                        tokenListener = null;
                    }

                } else {
                    if (tokenListener != null) {
                        // 40102 is the same code the token session reports when the remote call
                        // fails or the connection is lost.
                        tokenListener.onFailure(40102, "unknown error");
                        tokenListener = null;
                    }
                }
            }

        }
    }
}
