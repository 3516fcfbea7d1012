/*
 * Asks a bound Palm auth service for the current sign-in status and reports it to a status
 * listener. create binds with BIND_AUTO_CREATE; on connection the service gets the stored
 * parameters and the response stub, whose callbacks release the binding and turn the returned
 * Bundle into onSignIn or onSignOut, each with a tracking event. Failing to reach the service
 * reports sign-out with -109.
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
import com.transsion.palmsdk.data.PalmAuthResult;
import com.transsion.palmsdk.util.PalmUtil;

public class PalmStatusSession implements ServiceConnection {

    private final Context mContext;
    private final Intent mPalmIntent;
    private final Bundle mParam;
    private final PalmID.IPalmStatusListener mPalmStatusListener;
    private IPalmAuthService mAuthService;


    public PalmStatusSession(Context context, Intent palmIntent,Bundle param,PalmID.IPalmStatusListener statusListener) {
        this.mContext = context;
        this.mPalmIntent = palmIntent;
        this.mParam = param;
        this.mPalmStatusListener = statusListener;
    }

    /**
     * Returns false both when bindService refuses and when it throws, so the receiver's retry loop
     * treats both alike.
     */
    public boolean create() {
        try {
            return mContext.bindService(mPalmIntent, PalmStatusSession.this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            PalmUtil.LOG.e(Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * The null check makes unbinding happen once per connection: whichever callback runs first
     * clears the service, and later calls do nothing.
     */
    private void unbind() {
        if (mAuthService != null) {
            mAuthService = null;
            mContext.unbindService(PalmStatusSession.this);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PalmUtil.LOG.d("onServiceConnected");
        try {
            mAuthService = IPalmAuthService.Stub.asInterface(service);
            mAuthService.getPalmStatus(mParam, mPalmAuthResponse);

        } catch (Exception e) {
            PalmUtil.LOG.e(Log.getStackTraceString(e));
            unbind();
            if (mPalmStatusListener != null) {
                mPalmStatusListener.onSignOut(-109);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Unbound, so the service is not started again to ask a second time.
        unbind();
        if (mPalmStatusListener != null) {
            mPalmStatusListener.onSignOut(-109);
        }
    }

    private final IPalmAuthResponse.Stub mPalmAuthResponse = new IPalmAuthResponse.Stub() {
        @Override
        public void onCancel() throws RemoteException {
            unbind();
        }

        @Override
        public void setResult(Bundle result) throws RemoteException {
            // Unbinding comes before the listener runs, so the connection is released even if the
            // listener throws; with no listener the result is dropped and nothing is tracked.
            unbind();

            if (mPalmStatusListener != null) {
                // The class loader is set before any key is read so the Bundle unparcels its
                // contents with this SDK's classes.
                result.setClassLoader(getClass().getClassLoader());
                if (result.containsKey("token_info")) {
                    mPalmStatusListener.onSignIn(new PalmAuthResult(result));

                    Bundle eparam = new Bundle();
                    eparam.putString("result", "in");
                    new AthenaCust("sdk_listen_callback", 7710).trackCommon(eparam,null).submit();
                } else {
                    // A result without token_info is a sign-out; if it also lacks status, the code
                    // falls back to -109, the same code used for connection failures.
                    int status = result.getInt("status", -109);
                    mPalmStatusListener.onSignOut(status);

                    Bundle eparam = new Bundle();
                    eparam.putString("result", "out");
                    eparam.putInt("status", status);
                    new AthenaCust("sdk_listen_callback", 7710).trackCommon(eparam,null).submit();
                }

            }
        }
    };
}
