package com.transsion.palmsdk.auth;

import android.content.Context;
import android.content.Intent;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmDefaultImpl;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.StoreManager;
import com.transsion.palmsdk.account.XNManager;

/**
 * The SDK's own status receiver. On each account change it reads the stored session: signed out,
 * it answers the pending logout listener (logoutListener, one-shot) and tells the logged listeners once;
 * signed in with a new account JSON, it tells the profile listeners.
 */
public class SdkStatusReceiver extends PalmStatusReceiver {
    public PalmID.IPalmApiListener<Boolean> logoutListener;
    private boolean wasLogged = true;
    private String account;

    public SdkStatusReceiver(PalmAuthParam authParam) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PalmID palmID = PalmID.getInstance();
        if (palmID instanceof PalmDefaultImpl) {
            boolean logged = XNManager.getInstance().isLogged(context);
            if (logged) {
                String info = StoreManager.of(context).store.loadString("account");
                if (info != null && !info.isEmpty() && !info.equals(account)) {
                    account = info;
                    ((PalmDefaultImpl) palmID).notifyProfileListener(info);
                }
            } else {
                account = null;
                PalmID.IPalmApiListener<Boolean> listener = logoutListener;
                logoutListener = null;
                if (listener != null) {
                    listener.onSuccess(Boolean.TRUE);
                }
                if (wasLogged) {
                    ((PalmDefaultImpl) palmID).notifyLoggedListener(false);
                }
            }
            wasLogged = logged;
        }
        super.onReceive(context, intent);
    }
}
