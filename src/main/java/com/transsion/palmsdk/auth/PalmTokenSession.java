/*
 * Refreshes a token through a bound Palm auth service and reports the outcome to one API listener.
 * create binds with BIND_AUTO_CREATE; once connected, the service receives the refresh token, the
 * parameters and the response stub, whose setResult unbinds and turns the Bundle into onSuccess or
 * onFailure. Each remote failure, lost connection and, when a listener is set, each result also
 * submits an sdk_refresh_token_callback tracking event.
 */
package com.transsion.palmsdk.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.transsion.athenacust.AthenaCust;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.data.PalmTokenInfo;
import com.transsion.palmsdk.util.PalmUtil;

public class PalmTokenSession implements ServiceConnection {

    private final Context mContext;
    private final Intent mPalmIntent;
    private final String mRefreshToken;
    private final Bundle mParam;
    private final PalmID.IPalmApiListener<PalmTokenInfo> mPalmApiListener;
    private IPalmAuthService mAuthService;

    public PalmTokenSession(Context context, Intent palmIntent, String refreshToken, Bundle param, PalmID.IPalmApiListener<PalmTokenInfo> apiListener) {
        this.mContext = context;
        this.mPalmIntent = palmIntent;
        this.mRefreshToken = refreshToken;
        this.mParam = param;
        this.mPalmApiListener = apiListener;
    }

    /**
     * A false return, from a refused or throwing bind, lets the receiver retry; on true the
     * receiver drops its reference to this session.
     */
    public boolean create() {
        try {
            return mContext.bindService(mPalmIntent, PalmTokenSession.this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            PalmUtil.LOG.e(Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Only the first call after a connection unbinds; later calls find mAuthService null and do
     * nothing.
     */
    private void unbind() {
        if (mAuthService != null) {
            mAuthService = null;
            mContext.unbindService(PalmTokenSession.this);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PalmUtil.LOG.d("onServiceConnected");
        try {
            mAuthService = IPalmAuthService.Stub.asInterface(service);
            mAuthService.refreshToken(mRefreshToken, mParam, mPalmAuthResponse);

        } catch (Exception e) {
            PalmUtil.LOG.e(Log.getStackTraceString(e));
            unbind();
            if (mPalmApiListener != null) {
                mPalmApiListener.onFailure(40102, "remote exception");
            }
            Bundle eparam = new Bundle();
            eparam.putString("result", "failure");
            eparam.putInt("errcode", 40102);
            new AthenaCust("sdk_refresh_token_callback", 7710).trackCommon(eparam, null).submit();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // A lost connection is unbound, so the service is not started again to resend the
        // refresh, and is reported and tracked exactly like a failed remote call.
        unbind();
        if (mPalmApiListener != null) {
            mPalmApiListener.onFailure(40102, "service disconnected");
        }
        Bundle eparam = new Bundle();
        eparam.putString("result", "failure");
        eparam.putInt("errcode", 40102);
        new AthenaCust("sdk_refresh_token_callback", 7710).trackCommon(eparam, null).submit();
    }

    private final IPalmAuthResponse.Stub mPalmAuthResponse = new IPalmAuthResponse.Stub() {
        @Override
        public void onCancel() throws RemoteException {
            unbind();
        }

        @Override
        public void setResult(Bundle result) throws RemoteException {
            unbind();

            if (mPalmApiListener != null) {
                result.setClassLoader(getClass().getClassLoader());
                // The presence of token_info decides success; its string is passed to
                // PalmTokenInfo unchanged.
                if (result.containsKey("token_info")) {
                    String tokenStr = result.getString("token_info");
                    mPalmApiListener.onSuccess(new PalmTokenInfo(tokenStr));
                    Bundle eparam = new Bundle();
                    eparam.putString("result", "success");
                    new AthenaCust("sdk_refresh_token_callback", 7710).trackCommon(eparam, null).submit();
                } else {
                    // Missing fields fall back: a result with neither token_info nor error_code
                    // reports onFailure(0, null), since getString gives null for an absent key.
                    int errorCode = result.getInt("error_code", 0);
                    String errorMessage = result.getString("error_message");
                    mPalmApiListener.onFailure(errorCode, errorMessage);

                    Bundle eparam = new Bundle();
                    eparam.putString("result", "failure");
                    // The tracked errcode is the same code given to the listener, so 0 appears
                    // when the service sent none.
                    eparam.putInt("errcode", errorCode);
                    new AthenaCust("sdk_refresh_token_callback", 7710).trackCommon(eparam, null).submit();
                }
            }
        }
    };
}
