/*
 * Lets WebView page scripts read the cloud client config string saved in the app's private
 * "palm_config" preferences.
 */
package com.transsion.palmsdk.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

public class PalmJsInterface {
    private final Context mContext;

    public PalmJsInterface(Context context) {
        mContext = context;
    }

    /**
     * Without this annotation, page scripts on Android 4.2 and later cannot call the method.
     */
    @JavascriptInterface
    public String getPalmCloudConfig() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("palm_config", Context.MODE_PRIVATE);
        // Returns an empty string when no config has been stored.
        return sharedPreferences.getString("cloudClientConfigs", "");
    }
}
