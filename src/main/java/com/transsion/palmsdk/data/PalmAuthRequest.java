/*
 * Pairs a PalmAuthParam and a full-SDK flag with the binder response that answers the caller.
 * silentMode starts false and must be set before PalmAuthManager.handleAuthRequest, which reads it
 * to choose silent login. setException builds the error_code and error_message Bundle that
 * PalmAuthConnection reads as a failure.
 */
package com.transsion.palmsdk.data;

import android.os.Bundle;
import android.os.RemoteException;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.IPalmAuthResponse;
import com.transsion.palmsdk.util.PalmUtil;

/**
 * One authorization request and the response that gets its answer.
 */
public class PalmAuthRequest {
    private final PalmAuthParam authParam;
    private final boolean isFullSDK;
    private final IPalmAuthResponse response;
    private boolean silentMode;

    public PalmAuthRequest(PalmAuthParam authParam, boolean isFullSDK, IPalmAuthResponse response) {
        this.authParam = authParam;
        this.isFullSDK = isFullSDK;
        this.response = response;
    }

    public PalmAuthParam getAuthParam() {
        return authParam;
    }

    public boolean isSilentMode() {
        return silentMode;
    }

    public void setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
    }

    public void setResult(Bundle result) {
        try {
            response.setResult(result);
        } catch (RemoteException e) {
            PalmUtil.LOG.e(e.getMessage());
        }
    }

    public void setException(int errorCode, String errorMessage) {
        Bundle result = new Bundle();
        result.putInt("error_code", errorCode);
        result.putString("error_message", errorMessage);
        setResult(result);
    }
}
