/*
 * Implements every PalmID operation as a no-op that only logs an error asking for the
 * initialization method to be called first.
 */
package com.transsion.palmsdk;

import android.app.Activity;

import com.transsion.palmsdk.data.PalmTokenInfo;
import com.transsion.palmsdk.util.PalmUtil;

/**
 * No listener passed to these methods is ever called, so a caller waiting on a callback gets none;
 * authorize and openPalmCenter also leave the activity untouched.
 */
public class PalmEmptyImpl extends PalmID {

    @Override
    public void authorize(Activity activity, IPalmAuthListener authListener) {
        PalmUtil.LOG.e("Please call the initialization method first");
    }

    @Override
    public void listenPalmAppStatus(IPalmStatusListener statusListener) {
        PalmUtil.LOG.e("Please call the initialization method first");
    }

    @Override
    public void callOpenApi(String apiPath, String accessToken, IPalmApiListener<String> apiListener) {
        PalmUtil.LOG.e("Please call the initialization method first");
    }

    @Override
    public void refreshToken(String refresh, IPalmApiListener<PalmTokenInfo> apiListener) {
        PalmUtil.LOG.e("Please call the initialization method first");
    }

    @Override
    public void openPalmCenter(Activity activity, String accessToken) {
        PalmUtil.LOG.e("Please call the initialization method first");
    }
}
