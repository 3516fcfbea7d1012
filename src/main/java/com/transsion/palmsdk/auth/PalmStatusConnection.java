package com.transsion.palmsdk.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.XNManager;

/**
 * Asks the palm app once for its status through a PalmStatusSession. With followPalmApp set, the SDK's
 * session follows the palm app's: a sign-out there clears a session here, so a start without a
 * listener still drops a sign-in that the palm app no longer has.
 */
public class PalmStatusConnection {
    public boolean followPalmApp;
    private final PalmStatusSession session;

    public PalmStatusConnection(Context context, Intent palmIntent, PalmAuthParam authParam, PalmID.IPalmStatusListener listener) {
        Bundle param = new Bundle();
        param.putParcelable("auth_param", authParam.copy());
        session = new PalmStatusSession(context, palmIntent, param, new PalmID.IPalmStatusListener() {
            @Override
            public void onSignIn(int status, String openId) {
                if (listener != null) {
                    listener.onSignIn(status, openId);
                }
            }

            @Override
            public void onSignOut(int status) {
                // -109 is a failed connection, not a sign-out.
                if (followPalmApp && status != -109 && XNManager.getInstance().isLogged(context)) {
                    XNManager.getInstance().silentLogout(context, true);
                }
                if (listener != null) {
                    listener.onSignOut(status);
                }
            }
        });
    }

    public boolean connect() {
        return session.create();
    }
}
