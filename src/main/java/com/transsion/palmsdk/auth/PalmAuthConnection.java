/*
 * connect binds with BIND_AUTO_CREATE. Once bound, onServiceConnected calls authorize on the
 * remote service and hands it mResponse as the callback. Every path that ends the exchange unbinds
 * before it tells the listener. unbind clears mAuthService first, so a second call is a no-op and
 * unbindService runs at most once per binding.
 */
package com.transsion.palmsdk.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.data.PalmAuthResult;
import com.transsion.palmsdk.util.PalmUtil;

/**
 * Binds to an auth service, asks once for authorization with the param and reports the answer:
 * token_info is a success, anything else a failure with its error_code. A failed call or a lost
 * connection reports 40102.
 */
public class PalmAuthConnection implements ServiceConnection {

    private final Context mContext;
    private final Intent mIntent;
    private final Bundle mParam;
    private final PalmID.IPalmAuthListener mListener;
    private IPalmAuthService mAuthService;

    public PalmAuthConnection(Context context, Intent intent, Bundle param, PalmID.IPalmAuthListener listener,
                              boolean isMainProcess) {
        this.mContext = context;
        this.mIntent = intent;
        this.mParam = param;
        this.mListener = listener;
    }

    public boolean connect() {
        try {
            // False when the bind is refused or throws. Then no callback comes, so the caller must
            // report the failure itself.
            return mContext.bindService(mIntent, this, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            PalmUtil.LOG.e(Log.getStackTraceString(e));
        }
        return false;
    }

    private void unbind() {
        if (mAuthService != null) {
            mAuthService = null;
            mContext.unbindService(this);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            mAuthService = IPalmAuthService.Stub.asInterface(service);
            mAuthService.authorize(mParam, mResponse);
        } catch (Exception e) {
            PalmUtil.LOG.e(Log.getStackTraceString(e));
            // Unbinding before reporting means the listener runs with the binding already
            // released.
            unbind();
            mListener.onFailure(40102, "remote exception");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        unbind();
        mListener.onFailure(40102, "service disconnected");
    }

    private final IPalmAuthResponse.Stub mResponse = new IPalmAuthResponse.Stub() {
        @Override
        public void onCancel() {
            unbind();
            mListener.onCancel();
        }

        @Override
        public void setResult(Bundle result) {
            unbind();
            // Lets parcelable values in the result be unmarshalled with the SDK's class loader.
            result.setClassLoader(getClass().getClassLoader());
            if (result.containsKey("token_info")) {
                mListener.onSuccess(new PalmAuthResult(result));
            } else {
                // A missing error_code reads as 0 and a missing message as null.
                mListener.onFailure(result.getInt("error_code", 0), result.getString("error_message"));
            }
        }
    };
}
